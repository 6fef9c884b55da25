/*
 * Abstract base for form data sources that share an AuthManager and a PreferencesFormStorage
 * passed at construction. Subclasses read and write forms by integer id. buildFormData prefills
 * "name" and "email" from the signed-in user, then overlays the saved "name", "email" and "phone"
 * values from storage. saveFields writes the chosen fields back to that same storage.
 */
package ru.weltelor.android.utils.library.forms;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.weltelor.android.utils.library.authorization.session.AuthManager;

public abstract class FormSource {
    protected AuthManager authorizer;
    protected PreferencesFormStorage storage;

    public FormSource(@NonNull AuthManager authorizer, @NonNull PreferencesFormStorage storage) {
        this.authorizer = authorizer;
        this.storage = storage;
    }

    /** Возвращает {@link FormDataObject} с данными формы. */
    public abstract FormDataObject getForm(int formId);

    /** Заполняет {@link FormDataObject} с данными из формы */
    public abstract void setForm(int formId, FormDataObject fields);

    /** Возвращает {@link FormDataObject} для которого заполнены поля авторизованным пользователем */
    public final FormDataObject buildFormData() {
        FormDataObject formDataObject = new FormDataObject();

        // User-derived values are added only when the auth store reports a session; otherwise only
        // stored values fill the form.
        if (authorizer.store.hasAuth()) {
            String senderName = authorizer.getFullName();
            if (TextUtils.isEmpty(senderName)) {
                // An empty full name yields "", which putValue stores rather than removes.
                senderName = "";
            } else {
                // Only the first space-separated word is kept, so "first last" becomes "first".
                String[] parts = senderName.split(" ");
                if (parts != null && parts.length > 0) {
                    senderName = parts[0];
                }
            }

            formDataObject.putValue("name", senderName);
            formDataObject.putValue("email", authorizer.store.getLastEmail());
        }

        // Stored values are applied after the user-derived ones, so a saved name or email
        // overrides them. loadValues skips empty stored strings, so these can't blank a prefilled
        // field.
        Map<String, String> savedStorageValues = storage.loadValues(new ArrayList<String>() {
            {
                add("name");
                add("email");
                add("phone");
            }
        });
        for (String key : savedStorageValues.keySet()) {
            formDataObject.putValue(key, savedStorageValues.get(key));
        }

        return formDataObject;
    }

    /** Сохраняет данные полей в хранилище */
    public final void saveFields(FormDataObject formData, List<String> fieldList) {
        // A null form saves nothing and leaves the stored values untouched.
        if (formData != null) {
            storage.saveValues(formData.getValues(), fieldList);
        }
    }
}
