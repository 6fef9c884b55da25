/*
 * Builds a vertical feedback form in code: four text fields, a message line and a photo gallery,
 * added in that order. send trims the fields and marks each faulty one with an error. It then asks
 * the optional GalleryValidator about the photos, and it passes a FeedbackData to the
 * PostFeedbackExecutor only when everything holds. The executor, validator and toast throttle are
 * set after construction and may stay null.
 */
package ru.weltelor.android.utils.library.mcc.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.weltelor.android.utils.library.ToastThrottle;
import ru.weltelor.android.utils.library.mcc.api.feedback.FeedbackData;
import ru.weltelor.android.utils.library.view.gallery.LinearGalleryView;

/**
 * Форма обратной связи: имя, e-mail, телефон, сообщение и галерея прикладываемых фото.
 * Проверяет поля и передаёт данные формы исполнителю отправки.
 */
public class FeedbackView extends LinearLayout {

    /**
     * Отправляет заполненную форму.
     */
    public interface PostFeedbackExecutor {
        void submitFeedback(FeedbackData data);
    }

    /**
     * Проверяет набор фото в галерее.
     */
    public interface GalleryValidator {
        boolean isPhotoCountValid();

        String getPhotoCountError();
    }

    private final EditText nameField;
    private final EditText emailField;
    private final EditText phoneField;
    private final EditText descriptionField;
    private final TextView galleryMessage;
    private final LinearGalleryView gallery;

    private PostFeedbackExecutor executor;
    private GalleryValidator validator;
    private ToastThrottle toastLimiter;

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameField = addField(context, "Имя", InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        emailField = addField(context, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phoneField = addField(context, "Телефон", InputType.TYPE_CLASS_PHONE);
        descriptionField = addField(context, "Сообщение", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionField.setMinLines(3);
        galleryMessage = new TextView(context);
        addView(galleryMessage);
        gallery = new LinearGalleryView(context);
        addView(gallery);
    }

    /**
     * Creates the field, applies the hint and input type, and appends it at full width, so the
     * order of calls in the constructor is the order on screen.
     */
    private EditText addField(Context context, String hint, int type) {
        EditText field = new EditText(context);
        field.setHint(hint);
        // Phone keeps its own class; the other flags are text variations.
        field.setInputType(type == InputType.TYPE_CLASS_PHONE ? type : InputType.TYPE_CLASS_TEXT | type);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public void setPostFeedbackExecutor(PostFeedbackExecutor executor) {
        this.executor = executor;
    }

    public void setGalleryValidator(GalleryValidator validator) {
        this.validator = validator;
    }

    public void setToastLimiter(ToastThrottle toastLimiter) {
        this.toastLimiter = toastLimiter;
    }

    /**
     * These are the same views that send reads, exposed so the owner can prefill or inspect them.
     */
    public EditText getName() {
        return nameField;
    }

    public EditText getEmail() {
        return emailField;
    }

    public EditText getPhone() {
        return phoneField;
    }

    public EditText getDescription() {
        return descriptionField;
    }

    public LinearGalleryView getGallery() {
        return gallery;
    }

    public TextView getGalleryMessage() {
        return galleryMessage;
    }

    /**
     * Проверяет форму и, если она заполнена верно, передаёт её исполнителю. Имя и сообщение
     * обязательны, e-mail проверяется только если введён.
     */
    public void send() {
        // All three values are trimmed, so a name made only of spaces counts as empty and gets the
        // error.
        String author = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String description = descriptionField.getText().toString().trim();

        // The checks don't stop at the first failure, so every faulty field shows its error at
        // once.
        boolean valid = true;
        if (TextUtils.isEmpty(author)) {
            nameField.setError("Укажите имя");
            valid = false;
        }
        // An empty e-mail passes. A non-empty one such as "abc" fails the platform pattern and
        // gets an error.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Неверный e-mail");
            valid = false;
        }
        if (TextUtils.isEmpty(description)) {
            descriptionField.setError("Введите сообщение");
            valid = false;
        }
        // Photos are checked only when the text fields passed, so the user sees either field
        // errors or the photo toast, never both.
        if (valid && validator != null && !validator.isPhotoCountValid()) {
            Toast toast = Toast.makeText(getContext(), validator.getPhotoCountError(), Toast.LENGTH_LONG);
            if (toastLimiter != null) {
                toastLimiter.showThrottled(toast, 0);
            } else {
                toast.show();
            }
            valid = false;
        }
        // The phone is never validated and is read only here. Without an executor, a valid form is
        // simply not sent.
        if (valid && executor != null) {
            executor.submitFeedback(new FeedbackData(author, email,
                    phoneField.getText().toString().trim(), description));
        }
    }

    /**
     * Очищает поля; галерею очищает владелец формы.
     */
    public void clear() {
        nameField.setText("");
        emailField.setText("");
        phoneField.setText("");
        descriptionField.setText("");
    }
}
