/*
 * EditTextField implements it over an EditText; clear empties the value.
 */
package ru.weltelor.android.utils.library.forms;

/**
 * Поле формы, значение которого хранится в {@link FormModel} в виде строки.
 */
public interface FormField {

    String getValue();

    void setValue(String value);

    void clear();
}
