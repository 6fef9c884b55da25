/*
 * Runs the feedback screen: a form with name, email, phone, description and a photo gallery, plus
 * a support-phone row and a terms-of-use link. Saved form values from form-cache slot 4 are merged
 * with device-derived values in onCreate, bound to the views on first resume, and written back in
 * onStop. Each picked photo is checked, added to the gallery, and uploaded through the
 * SessionPresenter once its thumbnail is decoded. Presenter callbacks then move each path between
 * three path-keyed maps: selectedPhotos, removedPhotos and uploadedInfo. submitFeedback sends the
 * uploaded file keys in gallery order. Lifecycle stages set bits 1, 2, 4, 8 and 16 through
 * setFlag, and onStop relies on bit 16 to know a resume happened.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.weltelor.android.auto.App;
import ru.weltelor.android.auto.model.objects.CachedFile;
import ru.weltelor.android.auto.model.objects.ExtraInfo;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.callbacks.ContentView;
import ru.weltelor.android.auto.ui.callbacks.ProgressHost;
import ru.weltelor.android.auto.ui.fragments.dialogs.InfoDialog;
import ru.weltelor.android.auto.ui.presenter.Presenter;
import ru.weltelor.android.auto.ui.presenter.PresenterFactory;
import ru.weltelor.android.auto.ui.presenter.SessionPresenter;
import ru.weltelor.android.auto.ui.views.PhonesView;
import ru.weltelor.android.utils.library.KeyboardUtils;
import ru.weltelor.android.utils.library.analytics.Analytics;
import ru.weltelor.android.utils.library.analytics.AnalyticsEvent;
import ru.weltelor.android.utils.library.forms.EditTextField;
import ru.weltelor.android.utils.library.forms.FormDataObject;
import ru.weltelor.android.utils.library.forms.FormField;
import ru.weltelor.android.utils.library.forms.FormModel;
import ru.weltelor.android.utils.library.forms.FormSource;
import ru.weltelor.android.utils.library.image.cache.loader.ImageLoader;
import ru.weltelor.android.utils.library.mcc.DeviceInfo;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.mcc.api.file.FileError;
import ru.weltelor.android.utils.library.mcc.view.FeedbackView;
import ru.weltelor.android.utils.library.media.MediaCallbacks;
import ru.weltelor.android.utils.library.media.MediaChooser;
import ru.weltelor.android.utils.library.media.PhotoHost;
import ru.weltelor.android.utils.library.view.gallery.AddingGalleryItem;
import ru.weltelor.android.utils.library.view.gallery.GalleryItem;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryAddingItemView;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryView;
import ru.weltelor.android.utils.library.view.gallery.PhotoGalleryItem;

/**
 * The fragment acts as the presenter's view, the media chooser's callback target and the
 * FeedbackView's send executor and photo-count validator, so most work arrives here as callbacks
 * rather than direct calls.
 */
public class FeedbackFragment extends BaseFragment
                              implements ContentView.ProgressListener,
                                         ProgressHost,
                                         SessionPresenter.SessionView,
                                         MediaCallbacks,
                                         PhotoHost,
                                         FeedbackView.PostFeedbackExecutor,
                                         FeedbackView.GalleryValidator {
    /**
     * Created lazily on the first showContent and reused afterwards; dismissProgressDialog cancels
     * it only while it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts empty, so a newly created dialog is first given an empty message and then immediately
     * gets the feedback_sending text.
     */
    private String progressMessage;
    private FeedbackView feedbackView;
    private LinearGalleryView gallery;
    private LinearLayout formLayout;
    private TextView galleryMessage;
    private TextView remarkView;
    /**
     * Holds no fields until collectFields runs, so hasData doubles as a "views already bound"
     * marker.
     */
    private FormDataHolder formHelper;
    /**
     * May end up null when both the saved form and the device data are empty, since onCreate then
     * falls back to the saved form.
     */
    private FormDataObject formData;
    private MediaChooser mediaProvider;
    /**
     * A decoded bitmap per file path. Having an entry means the thumbnail is ready, which is one
     * of the two points where an upload can start.
     */
    private Map<String, Bitmap> thumbnails;
    /**
     * Insertion-ordered map of the photos currently shown. Its order sets the order of fileKeys in
     * submitFeedback, so onItemsReordered replaces the whole map.
     */
    private Map<String, GalleryItem> selectedPhotos;
    /**
     * Photos taken off the gallery after their upload finished. They stay here until showWarning
     * drops them or showNotice puts them back, and addPhoto refuses these paths meanwhile.
     */
    private Map<String, GalleryItem> removedPhotos;
    /**
     * Upload result per path, filled by showEvent. A present entry means the upload completed,
     * which blocks re-uploads and supplies the key sent with the feedback.
     */
    private Map<String, CachedFile> uploadedInfo;
    /**
     * The trailing "add photo" tile. It is disabled whenever five photos are shown.
     */
    private AddingGalleryItem addPhotoItem;
    private String tag = "FeedbackFragment";

    @Override
    public final String getScreenName() { return tag; }

    @Override
    protected final void setPresenter(Presenter presenter) {
        // The factory from createPresenterFactory yields a SessionPresenter, so this cast holds.
        // Any other presenter type throws ClassCastException.
        this.presenter = (SessionPresenter) presenter;
    }
    SessionPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The host activity must implement ContentView. The original cast failure is replaced with
        // one whose message names the activity.
        try {
            this.errorHandler = (ContentView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IAuthController");
        }
        setFlag(1);
    }

    @Override
    public void onDetach() {
        // The errorHandler reference is released so the fragment does not keep the detached
        // activity.
        super.onDetach();
        this.errorHandler = null;
        toggleFlag(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressMessage = "";
        this.thumbnails = new HashMap<>();
        this.selectedPhotos = new LinkedHashMap<>();
        this.removedPhotos = new LinkedHashMap<>();
        this.uploadedInfo = new LinkedHashMap<>();

        // Merge rules: if the saved form is missing or empty, the device data is used, unless it
        // is also empty, in which case the saved form (possibly null) is kept. Example: saved
        // {name:"A", desc:"x"} merged with device {name:"B", email:"e"} gives {name:"B", desc:"x",
        // email:"e"}.
        final FormSource formSource = App.getFormCache();
        final FormDataObject savedData = formSource.getForm(4);
        final FormDataObject deviceData = formSource.buildFormData();
        if (savedData == null || savedData.getValues().size() == 0) {
            formData = deviceData;
            if (formData.getValues().size() <= 0) {
                formData = savedData;
            }
        } else {
            // device data overrides the saved values
            formData = savedData;
            for (String s : deviceData.getValues().keySet()) {
                formData.putValue(s, deviceData.getValue(s));
            }
        }

        formHelper = new FormDataHolder();
        setHasOptionsMenu(true);
        // The chooser reports picked media back to this fragment through MediaCallbacks. Its
        // pending state survives recreation through the "mediaProviderState" bundle written in
        // onSaveInstanceState.
        mediaProvider = new MediaChooser(getActivity(), App.getMediaStorage());
        mediaProvider.callbacks = this;
        mediaProvider.itemLayout = android.support.design.R.layout.select_dialog_item_material;
        addPhotoItem = new AddingGalleryItem(getString(R.string.add_photo),
                new AddPhotoListener());
        // The key must match the one used in onSaveInstanceState, otherwise the chooser loses its
        // in-flight state after recreation.
        if (savedInstanceState != null) {
            final Bundle state = savedInstanceState.getBundle("mediaProviderState");
            mediaProvider.restoreState(state);
        }
        setFlag(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bound field wrappers so they stop referring to views of the destroyed screen.
        formHelper.clearFields();
        toggleFlag(2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 51 must match the case in onOptionsItemSelected, which turns the tap into
        // feedbackView.send.
        MenuItem sendItem = menu.add(Menu.NONE, 51, Menu.NONE, R.string.ab_send);
        sendItem.setIcon(R.drawable.ic_send_white_24dp);
        MenuItemCompat.setShowAsAction(sendItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case 51:
                // The keyboard is hidden first so validation toasts and the progress dialog are
                // not covered. feedbackView is null only before onCreateView has run.
                hideKeyboard();
                if (feedbackView != null) {
                    feedbackView.send();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.common_feedback, container, false);

        formLayout = (LinearLayout) rootView.findViewById(R.id.form);
        final ExtraInfo info = App.getExtraInfo();
        // Without a support phone the whole phones section is hidden. Otherwise one row is
        // inflated and filled with the title, phone and an optional description.
        if (TextUtils.isEmpty(info.getSupportPhone())) {
            formLayout.findViewById(R.id.phones_section).setVisibility(View.GONE);
        } else {
            final PhonesView phonesView = (PhonesView) formLayout.findViewById(R.id.phones);
            final String title = getString(R.string.support_service);
            final String phone = info.getSupportPhone();
            final String description = info.text;
            final View view = LayoutInflater.from(phonesView.getContext())
                    .inflate(R.layout.phone_item_view, phonesView, true);
            final PhonesView.PhoneViewHolder phoneViewHolder = phonesView.new PhoneViewHolder(view);
            phoneViewHolder.titleView.setText(title);
            phoneViewHolder.phoneView.setText(phone);
            if (TextUtils.isEmpty(description)) {
                phoneViewHolder.descriptionView.setVisibility(View.GONE);
                phoneViewHolder.descriptionView.setText("");
            } else {
                phoneViewHolder.descriptionView.setVisibility(View.VISIBLE);
                phoneViewHolder.descriptionView.setText(description);
            }
            // The row's click goes to the PhonesView itself, which finds the holder through the
            // view tag. The call listener only logs an analytics event.
            phoneViewHolder.contentView.setOnClickListener(phonesView);
            phoneViewHolder.contentView.setTag(phoneViewHolder);
            phonesView.setCallListener(new PhonesView.CallListener() {
                @Override
                public void onCallPlaced() {
                    Analytics analytics = Analytics.getInstance();
                    analytics.send(new AnalyticsEvent("Feedback")
                            .put("Action", "Phone"));
                }
            });
        }

        feedbackView = (FeedbackView) formLayout.findViewById(R.id.feedback_view);
        // These hooks make FeedbackView call back into submitFeedback and isPhotoCountValid during
        // send.
        feedbackView.setPostFeedbackExecutor(this);
        feedbackView.setGalleryValidator(this);
        feedbackView.setToastLimiter(App.getToastThrottle());
        gallery = feedbackView.getGallery();
        gallery.setOnGalleryItemsChangeListener(new GalleryChangeListener());
        gallery.setAddItem(addPhotoItem);
        galleryMessage = feedbackView.getGalleryMessage();
        galleryMessage.setVisibility(View.GONE);

        remarkView = (TextView) formLayout.findViewById(R.id.feedback_remark);
        // start and end bracket only the terms-of-use text, so the color and underline spans cover
        // just that phrase. Example: remark "R", agreement "A" and terms "T" give "R\nA T.", with
        // start 4 and end 5, leaving the newline, space and final period unstyled.
        final StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.forms_remark)).append("\n");
        builder.append(getString(R.string.forms_remark_agreement)).append(" ");
        final int start = builder.length();
        builder.append(getString(R.string.forms_remark_terms_of_use));
        final int end = builder.length();
        builder.append(".");
        final SpannableString urlString = new SpannableString(builder.toString());
        final int color = ContextCompat.getColor(getContext(), R.color.url_color);
        urlString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        urlString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        remarkView.setText(urlString);
        remarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes. With current terms, the view's hideLoading runs, which here
                // shows the terms InfoDialog. With outdated terms while online, showSuccess runs
                // and, unless SessionPresenter.isEnabled(), the terms are loaded for device type 2
                // on large screens and 1 otherwise. Offline, the cached terms are shown if
                // present, otherwise showFailure runs.
                final SessionPresenter p = presenter;
                final boolean isLargeScreen = largeScreen;
                if (!App.getMccPreferences().isTermsOfUseOutdated()) {
                    if (p.view != null) {
                        p.view.hideLoading();
                    }
                } else if (App.getNetworkChecker().checkConnection(false)) {
                    if (p.view != null) {
                        p.view.showSuccess();
                    }
                    if (!SessionPresenter.isEnabled()) {
                        App.getInfoManager().loadTermsOfUse(isLargeScreen ? 2 : 1);
                    }
                } else if (p.view != null) {
                    // offline: show the cached terms if there are any
                    if (!TextUtils.isEmpty(App.getMccPreferences().getTermsOfUse())) {
                        p.view.hideLoading();
                    } else {
                        p.view.showFailure();
                    }
                }
            }
        });
        // True only when this fragment outlived its previous view, for example when it returns
        // from the back stack. Fields are rebound to the new views and refilled; on a first
        // creation onResume does this instead.
        if (formHelper.hasData()) {
            formHelper.collectFields();
            formHelper.applyFormData(formData);
        }
        setFlag(4);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden while the views still exist, so it does not stay open over the
        // next screen.
        hideKeyboard();
        toggleFlag(4);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever field inside the feedback form already holds focus gets the soft keyboard
        // shown implicitly.
        View view = feedbackView.findFocus();
        if (view != null) {
            final Context activity = getActivity();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        setTitleRes(R.string.title_feedback);
        setFlag(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the fields only when onCreateView has not already done it, so the saved values are
        // applied exactly once per view.
        if (!formHelper.hasData()) {
            formHelper.collectFields();
            formHelper.applyFormData(formData);
        }
        setFlag(16);
    }

    @Override
    public final void hideProgress() {
        // Refills only a blank name or email from freshly built device data. Values the user typed
        // are kept. Example: name "" and email "a@b" become the device name and "a@b".
        final FormDataObject defaults = App.getFormCache().buildFormData();
        formData = formHelper.toFormData();
        if (TextUtils.isEmpty(formData.getValue("name"))) {
            formData.putValue("name", defaults.getValue("name"));
        }
        if (TextUtils.isEmpty(formData.getValue("email"))) {
            formData.putValue("email", defaults.getValue("email"));
        }
        formHelper.applyFormData(formData);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bit 16 is set only in onResume, so an onStop without a preceding resume does not
        // overwrite the cache with unbound fields. The whole form goes to slot 4, while saveFields
        // receives only name, email and phone.
        if (hasFlag(16)) {
            formData = formHelper.toFormData();
            final FormSource formSource = App.getFormCache();
            formSource.setForm(4, formData);
            formSource.saveFields(formData, formHelper.getFieldNames());
            toggleFlag(16);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = mediaProvider.saveState();
        outState.putBundle("mediaProviderState", state);
    }

    @Override
    protected final PresenterFactory<SessionPresenter> createPresenterFactory() {
        return SessionPresenter.getFactory();
    }

    /**
     * getCurrentFocus returns null when nothing is focused, and in that case there is no keyboard
     * target to close.
     */
    private void hideKeyboard() {
        final FragmentActivity activity = getActivity();
        View view = activity.getCurrentFocus();
        if (view != null) {
            KeyboardUtils.hideKeyboard(activity, view);
        }
    }

    @Override
    @SuppressLint("ShowToast")
    public final void addPhoto(String path) {
        // Checks run in this order: count limit, size limit (under 10 * 1024 * 1024 = 10485760
        // bytes), already selected, pending removal, then existence. File.length returns 0 for a
        // missing file, so a missing path passes the size check and is filtered by fileExists. The
        // count check uses equality with 5.
        final int maxCount = 5;
        if (selectedPhotos.size() == maxCount) {
            final String message = getString(R.string.photos_max_count_reached, maxCount);
            final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
            return;
        }
        final File file = new File(path);
        final double fileSize = file.length();
        final boolean isCorrectSize = fileSize < 10 * 1024 * 1024;
        if (!isCorrectSize) {
            final Toast toast = Toast.makeText(getActivity(), R.string.photo_size_too_large,
                    Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
            return;
        }
        if (selectedPhotos.containsKey(path)) {
            final Toast toast = Toast.makeText(getActivity(), R.string.photo_already_added,
                    Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
        } else if (removedPhotos.containsKey(path)) {
            final Toast toast = Toast.makeText(getActivity(), R.string.photo_already_removed,
                    Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
        } else if (fileExists(path)) {
            // The item goes into the gallery before it is put into selectedPhotos. onItemAdded
            // starts the upload only if a thumbnail is already cached; otherwise
            // PhotoLoadListener.onDecoded starts it, once the path is in selectedPhotos.
            GalleryItem item = new GalleryPhoto(path);
            gallery.addItem(item);
            selectedPhotos.put(path, item);
        }
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    @Override
    public final void submitFeedback(final FeedbackData requestData) {
        // Any photo whose upload failed blocks sending until retry clears the flag. More than five
        // photos is also refused.
        boolean loaded = true;
        for (GalleryItem item : selectedPhotos.values()) {
            if (((GalleryPhoto) item).failed) {
                loaded = false;
                break;
            }
        }
        int maxCount = 5;
        if (!loaded) {
            Toast toast = Toast.makeText(getActivity(), R.string.photos_not_uploaded, Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
        } else if (selectedPhotos.size() > maxCount) {
            final String message = getString(R.string.feedback_many_photos, maxCount);
            final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
            App.getToastThrottle().showThrottled(toast, 0);
        } else {
            if (App.getAuthManager().store.hasAuth()) {
                requestData.authorized = true;
                requestData.userId = App.getAuthManager().store.getAuthData().userId;
            }
            requestData.deviceType = largeScreen ? 2 : 1;
            requestData.deviceInfo = DeviceInfo.getDeviceInfoJson(getActivity());
            if (selectedPhotos.size() > 0) {
                requestData.uuid = presenter.connection.getUuid();
                // Keys follow selectedPhotos order, and a photo whose upload has not finished gets
                // "". Example: three photos with the second still uploading give ["k1", "", "k3"].
                String[] keys = new String[selectedPhotos.size()];
                int pos = 0;
                for (String path : selectedPhotos.keySet()) {
                    CachedFile info = uploadedInfo.get(path);
                    keys[pos] = info != null ? info.key : "";
                    pos++;
                }
                requestData.fileKeys = keys;
            }
            final SessionPresenter p = presenter;
            // While the connection still has pending work, the request is parked in
            // channelCallback.pendingRequest instead of being sent, and the view's showContent
            // brings up the progress dialog.
            if (!p.connection.hasPending()) {
                p.sendFeedback(requestData);
            } else {
                if (p.view != null) {
                    p.view.showContent();
                }
                p.channelCallback.pendingRequest = requestData;
            }
        }
    }

    @Override
    public final void addMedia(Uri uri) {
        // Both forwards are no-ops if the chooser has not been created yet.
        if (mediaProvider != null) {
            mediaProvider.handleResult(uri);
        }
    }

    @Override
    public final void onCameraResult(boolean enabled) {
        if (mediaProvider != null) {
            mediaProvider.onCameraResult(enabled);
        }
    }

    @Override
    public final boolean isPhotoCountValid() {
        // The photo count comes from the gallery adapter, not from selectedPhotos, and is compared
        // with the add tile's minCount.
        return gallery.adapter.getPhotoCount() >= addPhotoItem.minCount;
    }

    @Override
    public final String getPhotoCountError() {
        return getString(R.string.feedback_incorrect_photos_count);
    }

    @Override
    public final MediaChooser getProgress() {
        return mediaProvider;
    }

    @Override
    public final void showContent() {
        // Builds the spinner dialog only once and never lets it be cancelled by the user. After
        // showing it, the message is switched to feedback_sending.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }
        progressMessage = getResources().getString(R.string.feedback_sending);
        if (progressDialog != null) {
            progressDialog.setMessage(progressMessage);
        }
    }

    @Override
    public final void hideLoading() {
        // Opens InfoDialog under the "terms" tag. The terms-link click handler reaches this
        // through the presenter's view.
        final InfoDialog infoDialog = new InfoDialog();
        final FragmentManager manager = getFragmentManager();
        infoDialog.show(manager, "terms");
    }

    @Override
    public final void showSuccess() {

    }

    @Override
    @SuppressLint("ShowToast")
    public final void showFailure() {
        dismissProgressDialog();
        final Context context = getActivity();
        final String message = context.getString(R.string.offline);
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        App.getToastThrottle().showThrottled(toast, 0);
    }

    @Override
    public final void onId(long id) {
        // The id is not used; only the load-failed toast is shown.
        Toast.makeText(getActivity(), R.string.feedback_load_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showEmpty() {
        final Context context = getActivity();
        dismissProgressDialog();
        Toast.makeText(context, R.string.feedback_send_success, Toast.LENGTH_LONG).show();
        // The visible values are captured before resetForm wipes the form, photos and upload
        // state, and are applied again afterwards, so a successful send clears the photos but
        // keeps the values from toVisibleFormData.
        FormDataObject presetValues = formHelper.toVisibleFormData();
        resetForm();
        formHelper.applyFormData(presetValues);
    }

    @Override
    public final void showLoading() {
        final Context context = getActivity();
        // On a send failure only the dialog is closed and a toast shown; the form and uploaded
        // photos are kept for another attempt.
        dismissProgressDialog();
        Toast.makeText(context, R.string.feedback_send_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void showEvent(String path, FileError error) {
        // Stores the upload result with the current time, which parsePhotos later uses for its
        // one-day expiry. Results for paths no longer selected, such as photos removed mid-upload,
        // are ignored.
        GalleryItem item = selectedPhotos.get(path);
        if (item != null) {
            final long current = System.currentTimeMillis();
            uploadedInfo.put(path, new CachedFile(error, current));
            gallery.stopProgress(item);
            updateGalleryMessage();
        }
    }

    @Override
    public final void showMessage(String path) {
        // A null path means a general failure, so the whole form is reset. For a known path, the
        // photo is only marked failed, which makes submitFeedback refuse to send until retry.
        if (path == null) {
            Toast.makeText(getActivity(), R.string.error_add_common_photo, Toast.LENGTH_LONG).show();
            resetForm();
        } else {
            GalleryPhoto item = (GalleryPhoto) selectedPhotos.get(path);
            if (item != null) {
                Toast.makeText(getActivity(), R.string.error_add_upload_photo, Toast.LENGTH_LONG).show();
                item.failed = true;
                gallery.stopProgress(item);
            }
        }
    }

    @Override
    public final void showProgress(String path, int value) {
        GalleryItem item = selectedPhotos.get(path);
        if (item != null) {
            gallery.setProgress(item, value);
        }
    }

    @Override
    public final void showWarning(String path) {
        // Upload info and the pending-removal entry are dropped first, so the path is fully
        // forgotten before any gallery removal notifies GalleryChangeListener.
        uploadedInfo.remove(path);
        removedPhotos.remove(path);
        GalleryItem item = selectedPhotos.get(path);
        if (item != null) {
            gallery.removeItem(item);
        }
    }

    @Override
    public final void showNotice(String path) {
        if (path == null) {
            Toast.makeText(getActivity(), R.string.error_add_common_photo, Toast.LENGTH_LONG).show();
            resetForm();
        } else {
            // Removal failed, so the photo moves from removedPhotos back into the selection and
            // the gallery. Its uploadedInfo entry was kept, so onItemAdded does not upload it
            // again.
            GalleryItem item = removedPhotos.remove(path);
            if (item != null) {
                Toast.makeText(getActivity(), R.string.error_add_delete_photo, Toast.LENGTH_LONG).show();
                selectedPhotos.put(path, item);
                gallery.addItem(item);
            }
        }
    }

    @Override
    public final void showRetry() {
        dismissProgressDialog();
    }

    /**
     * Uses cancel rather than dismiss and checks isShowing first, so calling it with no dialog or
     * a hidden one does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private final class AddPhotoListener implements LinearGalleryAddingItemView.OnAddClickListener {
        @Override
        public void onAddClick() {
            // The chooser is null only before onCreate, when the add tile does not exist yet.
            if (mediaProvider != null) {
                mediaProvider.showChooser();
            }
        }
    }

    private boolean canAddMorePhotos() {
        // The limit of 5 matches the one in addPhoto and submitFeedback. The add tile is disabled
        // as soon as this turns false.
        return gallery.adapter.getPhotoCount() < 5;
    }

    private void updateGalleryMessage() {
        // Does nothing until the gallery reports ready. After that, the hint is shown at two or
        // more items and hidden otherwise.
        if (gallery.isReady()) {
            final int visibility = gallery.getItemCount() >= 2 ? View.VISIBLE : View.GONE;
            galleryMessage.setVisibility(visibility);
        }
    }

    private final class GalleryChangeListener implements LinearGalleryView.OnGalleryItemsChangeListener {
        @Override
        public void onItemAdded(GalleryItem item) {
            final String path = item.getKey();
            // Starts the upload only when the thumbnail is decoded and no upload result exists
            // yet. Otherwise PhotoLoadListener.onDecoded starts it, so each photo is sent once.
            if (thumbnails.containsKey(path) && !uploadedInfo.containsKey(path)) {
                gallery.startProgress(item);
                presenter.sendWithPriority(path, item.getType());
            }
            final boolean canAdd = canAddMorePhotos();
            addPhotoItem.setEnabled(canAdd);
            updateGalleryMessage();
        }

        @Override
        public void onItemRemoved(GalleryItem item) {
            if (item != null) {
                final String path = item.getKey();
                selectedPhotos.remove(path);
                // A finished upload passes its path, key and uuid to presenter.sendRequest and
                // waits in removedPhotos for showWarning or showNotice. An unfinished one has its
                // progress stopped and its path handed to presenter.sendCommand.
                if (uploadedInfo.containsKey(path)) {
                    final CachedFile info = uploadedInfo.get(path);
                    presenter.sendRequest(path, info.key, info.uuid);
                    removedPhotos.put(path, item);
                } else {
                    gallery.stopProgress(item);
                    presenter.sendCommand(path);
                }
                final boolean canAdd = canAddMorePhotos();
                addPhotoItem.setEnabled(canAdd);
                updateGalleryMessage();
            }
        }

        @Override
        public void onItemsReordered(List<GalleryItem> list) {
            // The selection is rebuilt in display order, so the file keys in submitFeedback follow
            // the order the user arranged.
            Map<String, GalleryItem> map = new LinkedHashMap<>();
            for (GalleryItem item : list) {
                map.put(item.getKey(), item);
            }
            selectedPhotos = map;
        }
    }

    /**
     * Gallery item for a local file. Equality and hash depend on the path alone, so two items for
     * the same file are equal.
     */
    private final class GalleryPhoto extends PhotoGalleryItem {
        protected String path;

        public GalleryPhoto(String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void loadThumbnail(ImageView imageView, View progress) {
            // The first display loads and decodes through the ImageLoader. Later displays reuse
            // the cached bitmap through the base class.
            if (!thumbnails.containsKey(path)) {
                App.getImageLoader().load(path, imageView, new PhotoLoadListener());
            } else {
                super.loadThumbnail(imageView, progress);
            }
        }

        @Override
        protected Bitmap getThumbnail() {
            return thumbnails.get(path);
        }

        @Override
        protected Drawable getErrorDrawable() {
            final Context context = getActivity();
            return ContextCompat.getDrawable(context, android.R.drawable.stat_notify_error);
        }

        @Override
        protected void retry() {
            // The failed flag is cleared before re-sending, so submitFeedback stops blocking while
            // the new upload runs. Type 1 matches getType.
            failed = false;
            gallery.startProgress(this);
            presenter.sendWithPriority(path, 1);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o != null && getClass() == o.getClass()) {
                    GalleryPhoto that = (GalleryPhoto) o;
                    return path != null ? path.equals(that.path) : that.path == null;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }
    }

    private final class PhotoLoadListener implements ImageLoader.LoadingListener {
        @Override
        public void onLoadStarted(String path) {
            gallery.startLoading(path);
        }

        @Override
        public void onDecoded(String path, Bitmap bitmap) {
            gallery.stopLoading(path);
            thumbnails.put(path, bitmap);
            GalleryItem item = selectedPhotos.get(path);
            if (item != null && !uploadedInfo.containsKey(path)) {
                gallery.startProgress(item);
                presenter.sendWithPriority(path, item.getType());
            }
        }

        @Override
        public void onLoadCanceled(String path) {
            gallery.stopLoading(path);
        }

        @Override
        public void onDecodeFailed(String path) {
            // An undecodable photo is removed from the gallery, which goes through onItemRemoved,
            // and the user is told by toast.
            GalleryItem item = selectedPhotos.get(path);
            if (item != null) {
                gallery.removeItem(item);
                Context context = getActivity();
                Toast.makeText(context, R.string.photo_decode_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps the form keys to field wrappers. collectFields reads feedbackView and gallery, so it
     * must run after onCreateView.
     */
    private final class FormDataHolder extends FormModel {
        public FormDataHolder() {
        }

        public void collectFields() {
            fields.put("name", new EditTextField(feedbackView.getName()));
            fields.put("email", new EditTextField(feedbackView.getEmail()));
            fields.put("phone", new EditTextField(feedbackView.getPhone()));
            fields.put("desc", new EditTextField(feedbackView.getDescription()));
            fields.put("gallery", new GalleryFormField(gallery));
        }

        @Override
        public List<String> getFieldNames() {
            return new ArrayList<String>() {
                {
                    add("name");
                    add("email");
                    add("phone");
                }
            };
        }

        public boolean hasData() {
            return fields.size() > 0;
        }
    }

    private final class GalleryFormField implements FormField {
        /**
         * Serializes photo state as {"uuid": connection uuid, "arr": [{"path", "info": {uuid, key,
         * url, urlThumb, timeMillis}}]}. It is restored through setValue when the form data is
         * applied.
         */
        protected LinearGalleryView gallery;

        public GalleryFormField(LinearGalleryView gallery) {
            this.gallery = gallery;
        }

        @Override
        public String getValue() {
            String result;
            try {
                JSONArray array = new JSONArray();
                // Selected photos come first, then those pending removal. With org.json, putting a
                // null info removes the key, so photos without an upload result carry only "path".
                Map<String, GalleryItem> items = new LinkedHashMap<>();
                items.putAll(selectedPhotos);
                items.putAll(removedPhotos);
                for (String path : items.keySet()) {
                    final CachedFile info = uploadedInfo.get(path);
                    JSONObject obj = new JSONObject();
                    obj.put("path", path);
                    final JSONObject infoObj;
                    if (info == null) {
                        infoObj = null;
                    } else {
                        infoObj = new JSONObject();
                        infoObj.put("uuid", info.uuid);
                        infoObj.put("key", info.key);
                        infoObj.put("url", info.url);
                        infoObj.put("urlThumb", info.urlThumb);
                        infoObj.put("timeMillis", info.timeMillis);
                    }
                    obj.put("info", infoObj);
                    array.put(obj);
                }
                JSONObject holder = new JSONObject();
                holder.put("uuid", presenter.connection.getUuid());
                holder.put("arr", array);
                result = holder.toString();
            } catch(Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        public void setValue(String data) {
            try {
                JSONObject holder = new JSONObject(data);
                String uuid = holder.optString("uuid");
                JSONArray array = holder.optJSONArray("arr");
                // Restoring needs both a non-empty uuid and non-empty array. The connection uuid
                // is adopted only if at least one upload result came back. refreshGallery runs
                // even when parsing throws, so the gallery always matches selectedPhotos.
                if (!TextUtils.isEmpty(uuid) && array != null && array.length() > 0) {
                    parsePhotos(array);
                    if (uploadedInfo.size() > 0) {
                        presenter.connection.setUuid(uuid);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            refreshGallery();
        }

        private void parsePhotos(JSONArray array) throws JSONException {
            final long currentTimeMillis = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                String path = obj.optString("path");
                JSONObject info = obj.optJSONObject("info");
                if (info != null) {
                    CachedFile cache = new CachedFile(info);
                    // Example: saved at time T and restored at T plus 3 hours gives 10800000 ms,
                    // well under 86400000, so the entry is kept.
                    long time = currentTimeMillis - cache.timeMillis;
                    // uploads older than a day are dropped
                    if (time < 86400000) {
                        if (fileExists(path)) {
                            // A surviving file goes back to removedPhotos if the connection is
                            // still removing its key, otherwise to selectedPhotos. A vanished file
                            // has its path, key and uuid passed to presenter.sendRequest.
                            if (presenter.connection.isRemoving(cache.key)) {
                                removedPhotos.put(path, new GalleryPhoto(path));
                            } else {
                                selectedPhotos.put(path, new GalleryPhoto(path));
                            }
                            uploadedInfo.put(path, cache);
                        } else {
                            presenter.sendRequest(path, cache.key, cache.uuid);
                        }
                    }
                } else if (presenter.connection.isUploading(path)) {
                    if (fileExists(path)) {
                        selectedPhotos.put(path, new GalleryPhoto(path));
                    } else {
                        presenter.sendCommand(path);
                    }
                }
            }
        }

        @Override
        public void clear() {
            // Clears only the selection; removedPhotos and uploadedInfo are left as they are.
            if (selectedPhotos.size() > 0) {
                selectedPhotos.clear();
                refreshGallery();
            }
        }
    }

    private void refreshGallery() {
        // Rebuilds the gallery from the selection in map order, then recomputes the add tile's
        // enabled state and the hint visibility.
        List<GalleryItem> items = new ArrayList<>(selectedPhotos.values());
        gallery.setItems(items);
        final boolean canAdd = canAddMorePhotos();
        addPhotoItem.setEnabled(canAdd);
        updateGalleryMessage();
    }

    /**
     * Used after a successful send and on null-path failures. It clears views and all three photo
     * maps without notifying the presenter, then refreshGallery re-enables the add tile for the
     * empty selection.
     */
    private void resetForm() {
        //hide progress
        dismissProgressDialog();
        //clear form
        feedbackView.clear();
        uploadedInfo.clear();
        //clear gallery
        gallery.clear();
        gallery.setAddItem(addPhotoItem);
        selectedPhotos.clear();
        removedPhotos.clear();
        refreshGallery();
    }
}
