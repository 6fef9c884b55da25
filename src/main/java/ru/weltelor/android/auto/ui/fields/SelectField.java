/*
 * A single-choice field over string keys and labels. A click goes to the dialog controller, and
 * createDialog builds a ChoiceDialog from the field's name, label, neutral value, options,
 * selected key and importance flag. getValueBinder and getSelectedBinder return the same
 * ChoiceCodec, which is created on first use.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;

import ru.weltelor.android.auto.ui.form.field.binder.ChoiceCodec;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;
import ru.weltelor.android.auto.ui.fragments.dialogs.ChoiceDialog;

/**
 * 
 * Class represents single select field that handles
 * values handling by binder
 * 
 */
public final class SelectField extends SingleSelectFieldView<String, String> implements View.OnClickListener {
	protected ValueBinder<String> binder;

	public SelectField(Context context) {
		super(context);
	}

	@Override
	public final ValueBinder<String> getValueBinder() {
		return getSelectedBinder();
	}

	public final ValueBinder<String> getSelectedBinder() {
		if (binder == null) {
			binder = new ChoiceCodec();
		}
		return binder;
	}

	@Override
	public final void initControl() {
		super.initControl();
		setOnClickListener(this);
	}

	@Override
	protected final void refreshValue() {
		// keyList and valueList are read at the same index, so they must stay parallel. A key
		// missing from keyList gives -1, and the text stays empty.
		int selectedIndex = keyList.indexOf(selectedKey);
		String valueText = "";
		if (selectedIndex >= 0) {
			valueText = valueList.get(selectedIndex);
			// Example: if the neutral value is "Any" and the selected label is "Any", the text
			// shows empty, just as with no selection.
			if (valueText.equals(neutralValue)) {
				valueText = "";
			}
		}
		this.valueText.setText(valueText);
		this.valueText.setEnabled(dependsResolved && valueList.size() > 0);
		refreshStar();
	}

	@Override
	public final void onClick(View v) {
		dialogController.onFieldClicked(this);
	}

	@Override
	public final DialogFragment createDialog() {
		return ChoiceDialog.newInstance(name, label, neutralValue, values, selectedKey, important);
	}
}
