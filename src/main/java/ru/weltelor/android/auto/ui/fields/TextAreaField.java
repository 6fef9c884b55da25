/*
 * A multi-line text field that inflates its own layout and writes the editor's text into the field
 * value when the editor loses focus. A focus listener set from outside is wrapped in
 * FocusCommitListener, so that listener runs first and the commit still happens. refreshValue puts
 * the value back into the editor and keeps the old selection where it still fits.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.KeyboardUtils;

/**
 * 
 * Class represents input field that handles text
 * 
 */
public final class TextAreaField extends InputField {
	protected EditText textEditor;

	public TextAreaField(Context context) {
		super(context);
	}

	@Override
	protected final void inflateLayout(int layoutId) {
		view = LayoutInflater.from(getContext()).inflate(R.layout.field_text_area, this, true);
		textEditor = (EditText) view.findViewById(R.id.et_str_value);
	}

	@Override
	public final void initControl() {
		// A listener already installed through setOnFocusChangeListener is kept, not replaced by
		// one without a delegate.
		if (textEditor.getOnFocusChangeListener() == null) {
			textEditor.setOnFocusChangeListener(new FocusCommitListener());
		}
	}

	private final class FocusCommitListener implements OnFocusChangeListener {
		private OnFocusChangeListener delegate;

		public FocusCommitListener() {
		}

		public FocusCommitListener(OnFocusChangeListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			if (delegate != null) {
				delegate.onFocusChange(v, hasFocus);
			}
			if (!hasFocus) {
				KeyboardUtils.hideKeyboard(getContext(), v);
				setValue(textEditor.getText().toString());
			}
		}
	}

	@Override
	protected final void refreshValue() {
		int selectionStart = textEditor.getSelectionStart();
		int selectionEnd = textEditor.getSelectionEnd();
		textEditor.setText(value);
		int length = textEditor.length();
		// Example: with selection 5..5 and a new value "abc" of length 3, the test fails and the
		// cursor moves to 3, the end. A selection sitting exactly at the end also takes this
		// branch.
		if (selectionStart < length && selectionEnd < length) {
			textEditor.setSelection(selectionStart, selectionEnd);
		} else {
			textEditor.setSelection(length);
		}
		refreshStar();
	}

	@Override
	public final void setOnFocusChangeListener(OnFocusChangeListener listener) {
		textEditor.setOnFocusChangeListener(new FocusCommitListener(listener));
	}
}
