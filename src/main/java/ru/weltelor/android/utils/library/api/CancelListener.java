/*
 * BaseApi implements it by cancelling its executor's requests under the same tag.
 */
package ru.weltelor.android.utils.library.api;

/**
 * Told the tag of a task that was cancelled, so the requests under that tag can be cancelled too.
 */
public interface CancelListener {
    void onCancelled(Object tag);
}
