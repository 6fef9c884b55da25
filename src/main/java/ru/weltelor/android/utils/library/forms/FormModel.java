package ru.weltelor.android.utils.library.forms;

import java.util.HashMap;
import java.util.List;

/**
 * Обёртка над некоторой моделью данных формы, обеспечивающая взаимодействие с формой.
 *
 * Для каждого поля ввода в форме существует поле в модели, в котором хранится его значение.
 */
public abstract class FormModel {
    protected HashMap<String, FormField> fields = new HashMap<>();

    public abstract List<String> getFieldNames();
    protected long timestamp = 0;

    /** @return {@link FormDataObject} с данными из формы */
    public final FormDataObject toFormData() {
        FormDataObject formDataObject = new FormDataObject();
        // Covers every registered field, including ones not listed by getFieldNames.
        for (String fieldName : fields.keySet()) {
            formDataObject.putValue(fieldName, fields.get(fieldName).getValue());
        }
        return formDataObject;
    }

    /** @return {@link FormDataObject} только с видимыми данными в форме */
    public final FormDataObject toVisibleFormData() {
        FormDataObject formDataObject = new FormDataObject();
        // Only the listed names are copied. Each one must be a key in fields, or fields.get
        // returns null and getValue throws.
        for (String fieldName : getFieldNames()) {
            formDataObject.putValue(fieldName, fields.get(fieldName).getValue());
        }
        return formDataObject;
    }

    /** Заполняем форму данными из {@link FormDataObject} */
    public final void applyFormData(FormDataObject formDataObject) {
        // A null argument leaves every field unchanged.
        if (formDataObject != null) {
            String fieldValue;
            for (String fieldName : fields.keySet()) {
                fieldValue = formDataObject.getValue(fieldName);
                // Fields with no value in the data are cleared rather than left as they were.
                if (fieldValue != null) {
                    fields.get(fieldName).setValue(fieldValue);
                } else {
                    fields.get(fieldName).clear();
                }
            }
        }
    }

    /** Очищает список полей */
    public final void clearFields() {
        fields.clear();
    }
}
