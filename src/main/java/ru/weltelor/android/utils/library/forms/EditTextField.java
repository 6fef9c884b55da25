/*
 * Binds a form field to an EditText, so the form reads and writes the widget's text directly.
 */
package ru.weltelor.android.utils.library.forms;

import android.widget.EditText;

/**
 * Поле формы над {@link EditText}.
 */
public class EditTextField implements FormField {
    protected final EditText editText;

    public EditTextField(EditText editText) {
        this.editText = editText;
    }

    @Override
    public String getValue() {
        // Converts the widget's text to a String on each call, so the value is a snapshot that
        // later typing does not change.
        return editText.getText().toString();
    }

    @Override
    public void setValue(String value) {
        editText.setText(value);
    }

    @Override
    public void clear() {
        // Clears by setting an empty string, the same as setValue("").
        editText.setText("");
    }
}
