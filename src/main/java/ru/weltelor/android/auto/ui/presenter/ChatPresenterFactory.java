/*
 * Factory that builds a new ChatPresenter on every create call.
 */
package ru.weltelor.android.auto.ui.presenter;

import android.support.annotation.NonNull;

public final class ChatPresenterFactory implements PresenterFactory<ChatPresenter> {
    @NonNull
    @Override
    public final ChatPresenter create() {
        return new ChatPresenter();
    }
}
