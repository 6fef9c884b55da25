/*
 * Lets the user pick one of several phone numbers from a list dialog and then runs an
 * ActionHandler on the chosen number. The constructor gives the handler its context through
 * attach; showChoices builds the AlertDialog on its first call, and a click cancels the dialog and
 * calls performAction with the chosen text. DialAction opens the dialer and SmsAction opens an SMS
 * composer for that number.
 */
package ru.weltelor.android.auto.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import ru.weltelor.android.auto.r74.R;

/**
 * Диалог выбора номера телефона, к которому применяется действие.
 */
public final class PhoneActionDialog {

    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private ActionHandler action;

    public PhoneActionDialog(Context context, ActionHandler action) {
        this.context = context;
        this.action = action;

        // The handler needs this context before any execute, since both actions start an activity
        // from it.
        action.attach(context);
    }

    /**
     * Показать диалог со списком телефонов.
     * @param phoneNumbers список телефонов
     */
    public final void showChoices(ArrayList<String> phoneNumbers) {
        // The dialog is built only on the first call; later calls reshow it with the numbers from
        // that call and ignore the list passed in.
        if (builder == null) {
            builder = new AlertDialog.Builder(context);

            builder.setTitle(context.getString(R.string.choose_the_number));

            // The numbers are copied into an array in list order, so the index a click reports
            // matches the position in phoneNumbers.
            CharSequence[] items = new CharSequence[phoneNumbers.size()];
            for (int i = 0; i < phoneNumbers.size(); i++) {
                items[i] = phoneNumbers.get(i);
            }

            builder.setItems(items, new ChoiceClickListener(items));

            dialog = builder.create();
        }

        dialog.show();
    }

    public final void dismiss() {
        // Does nothing before the first showChoices, when no dialog exists yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void performAction(String number) {
        if (action != null) {
            action.execute(number);
        }
    }

    private final class ChoiceClickListener implements DialogInterface.OnClickListener {

        private CharSequence[] choices;

        public ChoiceClickListener(CharSequence[] choices) {
            this.choices = choices;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            // The list dialog is cancelled before the action runs, so it is already closing when
            // the dial or SMS screen is started.
            dialogInterface.cancel();
            performAction(choices[i].toString());
        }
    }

    public abstract static class ActionHandler {
        protected Context context;
        public abstract void execute(String number);

        /**
         * Final and called from the PhoneActionDialog constructor; execute relies on the context
         * set here.
         */
        public final void attach(Context context) {
            this.context = context;
        }
    }

    /**
     * Открывает набор номера.
     */
    public static final class DialAction extends ActionHandler {

        @Override
        public final void execute(String number) {
            // ACTION_DIAL with a tel: uri opens the dialer with the number filled in but does not
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignore
            }
        }
    }

    /**
     * Открывает отправку sms.
     */
    public static final class SmsAction extends ActionHandler {

        @Override
        public final void execute(String number) {
            // ACTION_SENDTO with an smsto: uri targets the messaging apps; an empty sms_body
            // starts the message blank, and a device without such an app falls into the ignored
            // ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", "");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // ignore
            }
        }
    }
}
