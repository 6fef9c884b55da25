/*
 * Field showing a text value in one TextView; a click asks the DialogController to open the editor
 * from createDialog. Colours follow validity: a gray hint and blue text normally, and red for both
 * when the field is flagged invalid and still invalid.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.dialogs.TextValueDialog;
import ru.weltelor.android.utils.library.view.TextViewUtils;

public class TextFieldView extends InputField implements View.OnClickListener {

	protected TextView valueText;

	public TextFieldView(Context context) {
		super(context);
	}

	@Override
	public final void initControl() {
		valueText = new TextView(getContext());
		TextViewUtils.setTextAppearance(valueText, getContext(), R.style.field_row_value_text);
		valueText.setHint(R.string.sf_default_value);
		valueText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.basic_gray));
		controlContainer.addView(valueText);
		// The whole field reacts to clicks, not just the text.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Needs a controller set through setDialogController before the first click.
		dialogController.onFieldClicked(this);
	}

	@Override
	protected final void refreshValue() {
		valueText.setText(value);
		// Recolours after the text changes, since validity may differ.
		refreshStar();
	}

	@Override
	protected final void updateStarVisibility() {
		super.updateStarVisibility();

		if (valueText != null) {
			boolean valid = !isShowInvalid() || isValid();

			int hintColor = valid ? R.color.basic_gray : R.color.basic_red;
			int textColor = valid ? R.color.basic_blue : R.color.basic_red;

			valueText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
			valueText.setTextColor(ContextCompat.getColor(getContext(), textColor));
		}
	}

	@Override
	public DialogFragment createDialog() {
		// Passes the name, current value, label and important flag to the dialog.
		return TextValueDialog.newInstance(name, value, label, important);
	}
}
