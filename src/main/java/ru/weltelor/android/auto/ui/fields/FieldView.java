/*
 * Base form field view: it inflates a label, a required-star marker and a container, then lets
 * subclasses add their control and draw the value. setValue stores the value, recomputes the
 * invalid flag, redraws and then reports the formatted value to the ValueChangeListener, in that
 * order. Validity depends on the important flag and on isEmpty, which subclasses redefine, and the
 * star and colour updates hang off updateStarVisibility. Clicks and dialogs go through
 * DialogController and createDialog, which returns null here.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.model.form.FormViewCallback;
import ru.weltelor.android.auto.r74.R;

public abstract class FieldView<T> extends LinearLayout implements ValueBindable<T> {

	public static interface DialogController {
		void onFieldClicked(FieldView<?> fragmentName);
	}

	public static interface ValueChangeListener {
		void onValidityChanged(String formName, boolean invalid, boolean isScrollToTarget);
		void onValueChanged(String formName, String value);
	}

	protected static final int FIELD_HORIZONTAL_ITEM = 0;
	protected static final int FIELD_ITEM = 1;

	protected FormViewCallback controller;
	protected ValueChangeListener valueChangedListener = null;
	protected DialogController dialogController;

	//Params
	protected String name = "";
	protected String label = "";
	protected boolean dependsResolved = true;
	protected boolean important = false;
	protected boolean showInvalid = false;

	protected View view;

	protected T value;

	/**
	 * initLayout must run first because initControl adds views to controlContainer; both run
	 * inside this constructor, before any subclass field initializers.
	 */
	protected FieldView(Context context) {
		super(context);
		initLayout();
		initControl();
	}

	protected abstract void initControl();

	public FormViewCallback getController() {
		return controller;
	}

	public void setController(FormViewCallback controller) {
		this.controller = controller;
	}

	public boolean isValid() {
		// A field that is not important is always valid; an important one is valid only when it is
		// not empty.
		return !getImportant() || !isEmpty();
	}

	public boolean isEmpty() {
		// Null and the empty string count as empty; any other value, even an empty collection,
		// does not.
		return value == null || (value instanceof String && value.equals(""));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	protected TextView labelView;

	public void setLabel(String label) {
		this.label = label;
		if (labelView != null) {
			labelView.setText(label);
		}
	}

	public String getLabel() {
		return label;
	}

	protected void setValueInternal(T object) {
		value = object;
	}

	public void setValue(T object) {
		setValueInternal(object);
		// The invalid flag is recomputed from the new value before redrawing, so refreshValue
		// already sees it, and the listener hears last.
		setShowInvalid(!isValid());
		refreshValue();
		notifyValueChanged();
	}

	public T getValue() {
		return value;
	}

	public void setImportant(boolean important) {
		this.important = important;
		updateStarVisibility();
	}

	public boolean getImportant() {
		return important;
	}

	public final boolean isShowInvalid() {
		return showInvalid;
	}

	public void setShowInvalid(boolean showInvalid) {
		// The star is updated only when the flag changes, but the listener below is told on every
		// call.
		if (this.showInvalid != showInvalid) {
			this.showInvalid = showInvalid;
			updateStarVisibility();
		}

		if (valueChangedListener != null) {
			valueChangedListener.onValidityChanged(getName(), this.showInvalid, false);
		}
	}

	public void setDependsResolved(boolean dependsResolved) {
		// Redraws only when the flag actually flips.
		boolean needsRefresh = this.dependsResolved != dependsResolved;
		this.dependsResolved = dependsResolved;
		if (needsRefresh) {
			refreshValue();
		}
	}

	public View getView() {
		return view;
	}

	protected FrameLayout controlContainer;

	protected void initLayout() {
		inflateLayout(FIELD_ITEM);
	}

	protected void inflateLayout(int viewType) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only FIELD_ITEM and FIELD_HORIZONTAL_ITEM pick a layout; any other viewType leaves 0.
		int layout = 0;
		switch (viewType) {
			case FIELD_ITEM:
				layout = R.layout.field_item;
				break;
			case FIELD_HORIZONTAL_ITEM:
				layout = R.layout.field_horizontal_item;
				break;
		}

		// With attachToRoot true, inflate returns this view, so view is the field itself rather
		// than the inflated root.
		view = inflater.inflate(layout, this, true);
		view.setBackgroundResource(getSelectableItemBackground());
		setLayoutParams(getMatchParentLayoutParams());

		labelView = (TextView) view.findViewById(R.id.field_label_text);
		starView = view.findViewById(R.id.field_star);
		controlContainer = (FrameLayout) view.findViewById(R.id.control_container);
	}

	protected int getSelectableItemBackground() {
		Resources.Theme theme = getContext().getTheme();
		TypedValue attr = new TypedValue();
		if (theme.resolveAttribute(android.support.design.R.attr.selectableItemBackground, attr, true)) {
			// Falls back to 0, which clears the background, when the theme lacks the attribute.
			return attr.resourceId;
		} else return 0;
	}

	protected ViewGroup.LayoutParams getMatchParentLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	protected abstract void refreshValue();

	protected View starView;

	protected void refreshStar() {
		updateStarVisibility();
	}

	protected void updateStarVisibility() {
		if (starView != null) {
			starView.setVisibility(important ? View.VISIBLE : View.GONE);
		}
	}

	protected void notifyValueChanged() {
		if (valueChangedListener != null) {
			// The subclass's ValueBinder turns the value into a string before it reaches the
			// listener.
			valueChangedListener.onValueChanged(getName(), getValueBinder().format(value));
		}
	}

	public ValueChangeListener getOnValueChangedListener() {
		return valueChangedListener;
	}

	public void setOnValueChangedListener(ValueChangeListener valueChangeListener) {
		this.valueChangedListener = valueChangeListener;
	}

	public void setDialogController(DialogController dialogController) {
		this.dialogController = dialogController;
	}

	public DialogFragment createDialog() {
		// Fields without a dialog keep this null.
		return null;
	}
}
