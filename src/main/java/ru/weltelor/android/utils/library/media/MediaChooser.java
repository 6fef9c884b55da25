/*
 * Drives photo selection for an activity. showChooser or pickPhoto offers the gallery or the
 * camera, startPicker and startPhotoCapture launch the system screens, and the activity's results
 * come back into addImage and onCameraResult. Both paths end in a local file whose path deliver
 * hands to callbacks and to the listener or picker. Between launch and result, the camera path
 * keeps the target file and the output uri in currentPath and pendingUri. saveState and
 * restoreState carry these across the activity being recreated.
 */
package ru.weltelor.android.utils.library.media;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.weltelor.android.utils.library.R;
import ru.weltelor.android.utils.library.photo.PhotoReceiver;

/**
 * Gets photos from the system's picker (request code 1) or camera (request code 2). The activity
 * receives the result in onActivityResult and hands it back through {@link #addImage} and
 * {@link #onCameraResult}; the chooser turns it into a local file and passes its path to the
 * callbacks, the listener or the picker. Permission requests use code 5 for the camera and 6 for
 * storage, answered through the activity's onRequestPermissionsResult.
 */
public class MediaChooser {
    /**
     * This is the same object as activity, kept under the Context type for resource, resolver and
     * permission calls.
     */
    public final Context context;
    protected final Activity activity;
    /**
     * Folder for the camera's shots and the copies of picked files; null means the app's own.
     */
    protected final File storage;
    /**
     * listener, picker and callbacks are set by the owner; any of them may be null, and deliver
     * skips the null ones.
     */
    public MediaPicker picker;
    public PhotoReceiver listener;
    public PhotoHost callbacks;
    /**
     * Layout of a row of the gallery-or-camera dialog, a TextView.
     */
    public int itemLayout = android.R.layout.select_dialog_item;
    /**
     * Code of the last permission request, -1 when none is pending.
     */
    public int requestCode = -1;
    /**
     * Where the camera writes the shot in progress.
     */
    public Uri pendingUri;
    /**
     * Path of the file that the current shot ends in. startPhotoCapture sets it and onCameraResult
     * clears it; it is null when no shot is pending.
     */
    protected String currentPath;

    public MediaChooser(Activity activity, File storage) {
        this.activity = activity;
        this.context = activity;
        this.storage = storage;
    }

    /**
     * Counts cameras through android.hardware.Camera; showChooser requires both this and hasCamera
     * to be true.
     */
    public static boolean isCameraSupported() {
        return Camera.getNumberOfCameras() > 0;
    }

    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the camera (code 5) or for storage (any other code).
     */
    public void requestPermission(int code) {
        // The code is recorded before the request so the owner can tell which request an answer
        // belongs to; it also goes to the system as the request code.
        requestCode = code;
        final String permission = code == 5 ? Manifest.permission.CAMERA
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    /**
     * Offers the gallery and the camera, or opens the gallery at once on a device without a
     * camera.
     */
    public void showChooser() {
        // Without a usable camera, the dialog is skipped and the gallery opens directly with code
        // 1.
        if (hasCamera() && isCameraSupported()) {
            startAction(MediaStore.ACTION_IMAGE_CAPTURE, 2, "image/*", 1, context.getString(R.string.choose_photo));
        } else {
            startPicker("image/*", 1);
        }
    }

    public void pickPhoto() {
        showChooser();
    }

    /**
     * Asks whether to pick a file of this type (pickCode) or to capture one with this action
     * (captureCode).
     */
    public void startAction(final String action, final int captureCode, final String mimeType,
                            final int pickCode, String title) {
        final String[] choices = {context.getString(R.string.media_gallery),
                context.getString(R.string.media_camera)};
        // Row 0 of the dialog is the gallery and row 1 is the camera, matching the order of
        // choices.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setAdapter(new ArrayAdapter<>(activity, itemLayout, choices),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startPicker(mimeType, pickCode);
                                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                                    startPhotoCapture();
                                } else {
                                    start(new Intent(action), captureCode);
                                }
                            }
                        })
                .show();
    }

    public void startPicker(String mimeType, int code) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_ALLOW_MULTIPLE exists from API 18 on, so older systems get a single-choice picker.
        if (Build.VERSION.SDK_INT >= 18) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        start(intent, code);
    }

    /**
     * Starts the camera on a new file of the storage folder, once the camera is permitted.
     */
    public void startPhotoCapture() {
        // Without camera permission this only requests it and returns. Nothing here resumes the
        // capture, so it must be started again once permission is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission(5);
            return;
        }
        // The name comes from the current time in milliseconds, as photo_<millis>.jpg, inside the
        // folder chosen by getDirectory.
        final File file = new File(getDirectory(), "photo_" + System.currentTimeMillis() + ".jpg");
        // Stored before launching, so that onCameraResult, possibly after restoreState, knows
        // where the shot belongs.
        currentPath = file.getPath();
        pendingUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= 24) {
            // A file uri may not leave the app from API 24, so the camera writes to the media
            // store and the shot is copied into the file afterwards.
            try {
                final Uri uri = context.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                // A null insert result keeps the file uri as the output.
                if (uri != null) {
                    pendingUri = uri;
                }
            } catch (SecurityException e) {
                // Without storage access the file uri stays.
            }
        }
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
        // Lets the camera app write to the output uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, 2);
    }

    /**
     * Every launch goes through here, so a missing handler app shows a toast instead of throwing.
     */
    private void start(Intent intent, int code) {
        try {
            activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.media_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes a file chosen in the picker.
     */
    public void addImage(Uri uri) {
        // A null path covers a null uri, an unreadable provider and a failed copy; all of them
        // show the same toast.
        final String path = toLocalFile(uri);
        if (path != null) {
            deliver(path);
        } else {
            Toast.makeText(context, R.string.media_read_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void handleResult(Uri uri) {
        addImage(uri);
    }

    /**
     * Takes the camera's answer: the shot is delivered on success and deleted otherwise.
     */
    public void onCameraResult(boolean success) {
        // Both fields are cleared before any work, so a second call for the same shot returns at
        // once.
        final String path = currentPath;
        final Uri uri = pendingUri;
        currentPath = null;
        pendingUri = null;
        if (path == null) {
            return;
        }
        final File file = new File(path);
        // A content uri means the camera wrote into the media store. On success the shot is copied
        // into the local file, and the store entry is deleted either way.
        if (uri != null && "content".equals(uri.getScheme())) {
            if (success) {
                copy(uri, file);
            }
            context.getContentResolver().delete(uri, null, null);
        }
        // Length 0 covers a cancelled shot, a missing file and a failed copy, since copy deletes
        // the file on failure. Such a file is removed rather than delivered.
        if (success && file.length() > 0) {
            deliver(path);
        } else {
            file.delete();
        }
    }

    /**
     * @return the shot in progress under "current_path" and its uri under "pending_uri"
     */
    public Bundle saveState() {
        // The activity may be recreated while the camera is open. Passing this bundle through its
        // saved state and back into restoreState keeps the pending shot.
        final Bundle state = new Bundle();
        state.putString("current_path", currentPath);
        state.putParcelable("pending_uri", pendingUri);
        return state;
    }

    public Bundle getState() {
        return saveState();
    }

    /**
     * A null bundle leaves the fields as they are.
     */
    public void restoreState(Bundle state) {
        if (state != null) {
            currentPath = state.getString("current_path");
            pendingUri = state.getParcelable("pending_uri");
        }
    }

    /**
     * callbacks and one of listener or picker can both receive the same path; listener wins over
     * picker when both are set.
     */
    protected void deliver(String path) {
        if (callbacks != null) {
            callbacks.addPhoto(path);
        }
        final MediaPicker target = listener != null ? listener : picker;
        if (target != null) {
            target.onPhotoPicked(path);
        }
    }

    protected File getDirectory() {
        // Falls back from the given folder to the app's external pictures folder, and then to the
        // cache folder when external storage gives null. mkdirs creates any missing parents, and
        // its result is ignored.
        File dir = storage != null ? storage : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * A file uri gives its own path; any other content is copied into the storage folder, under
     * a name made from the uri, so the same choice gives the same path.
     */
    private String toLocalFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri is used in place, with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String extension = null;
        try {
            extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } catch (RuntimeException e) {
            // A provider that can't be asked leaves the default.
        }
        // An unknown or unreadable MIME type falls back to jpg.
        if (extension == null) {
            extension = "jpg";
        }
        // The file is named after the hex of the uri string's hash; for example, a hash of -1
        // gives media_ffffffff.jpg. Picking the same uri again overwrites the same file.
        final File file = new File(getDirectory(),
                "media_" + Integer.toHexString(uri.toString().hashCode()) + "." + extension);
        return copy(uri, file) ? file.getPath() : null;
    }

    private boolean copy(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream may return null; that counts as a failed copy.
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            final byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException | SecurityException e) {
            // The partial file is removed, so callers see either a full copy or no file at all.
            file.delete();
            return false;
        } finally {
            // Both streams are closed on every path, including the early return.
            close(in);
            close(out);
        }
    }

    /**
     * Errors while closing are swallowed, so a failure on one stream doesn't stop the other from
     * closing.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
