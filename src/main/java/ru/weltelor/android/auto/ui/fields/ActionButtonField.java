/*
 * Renders a field as a single button whose caption is the field label, and a press on it asks the
 * controller to refresh. initLayout inflates the button layout and wires the click listener.
 * setLabel and refreshStar keep the caption in step with the label, and the field's value is never
 * displayed.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.form.field.binder.ChoiceCodec;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

public class ActionButtonField extends FieldView<String> {
    protected Button actionButton;

    protected ValueBinder<String> binder;

    public ActionButtonField(Context context) {
        super(context);
    }

    @Override
    public ValueBinder<String> getValueBinder() {
        // Created on first request; every later call returns the same ChoiceCodec.
        if (binder == null) binder = new ChoiceCodec();
        return binder;
    }

    @Override
    protected void initLayout() {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.field_action_button, this, true);

        actionButton = (Button) view.findViewById(R.id.control_action_button);
        actionButton.setOnClickListener(new ActionClickListener());
    }

    @Override
    public void setLabel(final String label) {
        super.setLabel(label);
        // refreshStar is what writes the label onto the button, so it runs after every label
        // change.
        refreshStar();
    }

    @Override
    protected void initControl() {

    }

    @Override
    protected final void refreshValue() {
    }

    @Override
    protected final void refreshStar() {
        // The button exists only after initLayout has run; before that the label is only stored.
        if (actionButton != null) {
            actionButton.setText(getLabel());
        }
    }

    protected final void onActionClicked() {
        // Without a controller the press is ignored.
        if (this.controller != null) {
            controller.onRefresh();
        }
    }

    public final class ActionClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            onActionClicked();
        }
    }
}
