/*
 * Edits a list of phone numbers in which the first phone sits in a fixed main row and each later
 * phone gets a row inflated into phonesContainer, with divider views between the rows. Every
 * clickable view carries its list index as a tag. A row tap stores that index in selectedIndex and
 * asks dialogController to open the field, and createDialog then builds a PhoneEditDialog for that
 * index. A remove tap deletes the phone at the tagged index and redraws all rows, which tags them
 * again from 0. A phone counts as valid when its code and number together have 10 characters.
 */
package ru.weltelor.android.auto.ui.fields;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.weltelor.android.auto.model.objects.PhoneItem;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.dialogs.PhoneEditDialog;
import ru.weltelor.android.auto.ui.form.field.binder.PhoneListBinder;
import ru.weltelor.android.auto.ui.form.field.binder.ValueBinder;

/**
 * Поле для ввода телефонов в подаче
 */
public final class PhoneListField extends FieldView<ArrayList<PhoneItem>> {
    private PhoneRowClickListener rowClickListener;
    private PhoneRemoveListener removeListener;
    private TextView addPhoneButton;
    private LinearLayout mainPhoneRow;
    private LinearLayout phonesContainer;
    protected PhoneListBinder phoneBinder;
    /**
     * Index of the phone to edit in the dialog. It stays -1 until a row or the add button is
     * tapped.
     */
    private int selectedIndex = -1;

    public PhoneListField(final Context context) {
        super(context);
        // setValue also maps null to an empty list, so methods here can call value.size() without
        // a null check.
        value = new ArrayList<>();
    }

    @Override
    public boolean isEmpty() {
        return (value == null || value.size() == 0);
    }

    @Override
    public ValueBinder<ArrayList<PhoneItem>> getValueBinder() {
        if (phoneBinder == null) {
            phoneBinder = new PhoneListBinder();
        }
        return phoneBinder;
    }

    @Override
    protected void initLayout() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.field_phones, this, true);
    }

    @Override
    protected void initControl() {
        mainPhoneRow = (LinearLayout) findViewById(R.id.main_phone);
        starView = mainPhoneRow.findViewById(R.id.field_star);
        addPhoneButton = (TextView) findViewById(R.id.button_control_phone_add);
        phonesContainer = (LinearLayout) findViewById(R.id.control_phones_container);

        rowClickListener = new PhoneRowClickListener();
        removeListener = new PhoneRemoveListener();

        mainPhoneRow.setOnClickListener(rowClickListener);
        // Tag 0 marks the main row as the first phone in value.
        mainPhoneRow.setTag(0);

        addPhoneButton.setOnClickListener(rowClickListener);
        // Stays hidden until refreshValue finds at least one phone.
        addPhoneButton.setVisibility(GONE);

        final View removeButton = mainPhoneRow.findViewById(R.id.control_phone_remove);
        removeButton.setTag(0);
        removeButton.setOnClickListener(removeListener);
    }

    @Override
    protected void refreshStar() {
        super.refreshStar();
        // The add button is tagged with the next free index. With two phones its tag is 2, so
        // tapping it opens the dialog on a new third slot. This runs at the end of each
        // refreshValue, so the tag follows every change.
        addPhoneButton.setTag(value.size());
    }

    @Override
    protected void refreshValue() {
        // Three phones hide the add button, and then no trailing divider is added.
        final boolean fullList = value.size() == 3;
        if (value.size() > 0) {
            addPhoneButton.setVisibility(fullList ? GONE : VISIBLE);
            mainPhoneRow.findViewById(R.id.control_phone_remove).setVisibility(VISIBLE);

            final TextView phoneText = (TextView) mainPhoneRow.findViewById(R.id.control_phone_text);
            phoneText.setText(formatPhone(value.get(0)));

            // The container is rebuilt on each refresh as divider, row, divider, row, and so on.
            // With three phones that gives 4 children and no trailing divider; with two phones it
            // gives 3 children, including the trailing divider.
            phonesContainer.removeAllViews();
            LayoutInflater inflater;
            for (int i = 1; i < value.size(); i++) {
                addDivider();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View phoneRow = inflater.inflate(R.layout.item_phone, phonesContainer, false);
                // Only the main row shows the required-field star.
                phoneRow.findViewById(R.id.field_star).setVisibility(GONE);
                phonesContainer.addView(phoneRow);
                // The tag matches this phone's index in value, so the click and remove listeners
                // act on the right entry.
                phoneRow.setTag(i);
                phoneRow.setOnClickListener(rowClickListener);

                final TextView phoneText1 = (TextView) phoneRow.findViewById(R.id.control_phone_text);
                phoneText1.setText(formatPhone(value.get(i)));

                final View phoneRemoveButton = phoneRow.findViewById(R.id.control_phone_remove);
                phoneRemoveButton.setTag(i);
                phoneRemoveButton.setOnClickListener(removeListener);
            }
            // divider above the visible add button
            if (!fullList) {
                addDivider();
            }
        } else {
            addPhoneButton.setVisibility(GONE);
            mainPhoneRow.findViewById(R.id.control_phone_remove).setVisibility(GONE);

            final TextView phoneText = (TextView) mainPhoneRow.findViewById(R.id.control_phone_text);
            phoneText.setText("");

            phonesContainer.removeAllViews();
        }

        refreshStar();
    }

    private String formatPhone(final PhoneItem phoneItem) {
        // Code and number fill phone_format_main; a non-empty extra is appended through
        // phone_format_extra.
        String result = getResources().getString(R.string.phone_format_main, phoneItem.code, phoneItem.number);
        if (!TextUtils.isEmpty(phoneItem.extra)) {
            result += getResources().getString(R.string.phone_format_extra, phoneItem.extra);
        }
        return result;
    }

    @Override
    protected void updateStarVisibility() {
        super.updateStarVisibility();

        final TextView phoneText = (TextView) mainPhoneRow.findViewById(R.id.control_phone_text);
        if (phoneText != null) {
            // The main row turns red when invalid marking is on and either the list is empty or
            // the first phone is invalid; otherwise it uses gray hint and blue text.
            final boolean color = !isShowInvalid() || (value.size() > 0 && isValidPhone(value.get(0)));
            final int hintColor = color ? R.color.basic_gray : R.color.basic_red;
            final int textColor = color ? R.color.basic_blue : R.color.basic_red;
            phoneText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
            phoneText.setTextColor(ContextCompat.getColor(getContext(), textColor));
        }

        // Two phones give divider, row, trailing divider, which is 3 children and so 3/2 = 1
        // sub-row. The min() below keeps i within value.
        final int subRowCount = phonesContainer.getChildCount() / 2;

        for (int i = 1; i < Math.min(value.size(), subRowCount + 1); i++) {
            // Rows sit at odd child positions between dividers: i = 1 gives child 1 and i = 2
            // gives child 3.
            final int rowIndex = ((i - 1) * 2) + 1; // нужно для учета добавляемых линий
            final PhoneItem item = value.get(i);
            // Only invalid sub-rows are recolored. The rows are inflated fresh on each refresh, so
            // valid rows keep their layout colors.
            if (!isValidPhone(item)) {
                final View phoneRow = phonesContainer.getChildAt(rowIndex);
                setPhoneViewInvalid(phoneRow);
            }
        }
    }

    private void setPhoneViewInvalid(final View view) {
        final TextView phoneText = (TextView) view.findViewById(R.id.control_phone_text);
        if (phoneText != null) {
            phoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.basic_red));
        }
    }

    @Override
    public boolean isValid() {
        // The base check is combined with every phone, and the loop stops at the first invalid
        // one.
        boolean valid = super.isValid();

        for (final PhoneItem phoneItem : value) {
            valid = valid & isValidPhone(phoneItem);
            if (!valid) {
                break;
            }
        }
        return valid;
    }

    public static boolean isValidPhone(final PhoneItem phoneItem) {
        // For example, code "912" plus number "3456789" gives 3 + 7 = 10 characters and is valid,
        // while a total of 9 or 11 characters is not.
        return (phoneItem.code.length() + phoneItem.number.length()) == 10;
    }

    private void addDivider() {
        // horizontal line
        final View horizontalLine = new View(getContext());
        horizontalLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.basic_light_gray));
        final int height = getResources().getDimensionPixelOffset(R.dimen.divider_height);
        phonesContainer.addView(horizontalLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void setValue(final ArrayList<PhoneItem> value) {
        // null becomes an empty list so that size() and iteration work elsewhere.
        super.setValue(null == value ? new ArrayList<PhoneItem>(0) : value);
    }

    @Override
    public DialogFragment createDialog() {
        // Passes the index saved by the last row or add-button tap, which is -1 if none has been
        // tapped yet.
        return PhoneEditDialog.newInstance(this.name, this.label, this.value, this.selectedIndex, this.important);
    }

    //
    // Listeners
    //

    /**
     * Удаление телефона
     */
    private final class PhoneRemoveListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The tag is the phone's current index. Removing it shifts later phones down one
            // place, and refreshValue then tags them again.
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                value.remove(position.intValue());
                // Invalid marking is recalculated for the shortened list before listeners are
                // notified and the rows redrawn.
                setShowInvalid(!isValid());
                notifyValueChanged();
                refreshValue();
            }
        }
    }

    private final class PhoneRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                // The index is stored before onFieldClicked so that createDialog reads the tapped
                // position.
                selectedIndex = position;
                dialogController.onFieldClicked(PhoneListField.this);
            }
        }
    }
}
