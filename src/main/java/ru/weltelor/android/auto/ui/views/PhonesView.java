/*
 * Container of phone rows that dials a number when a row is clicked. Each row view is expected to
 * carry a PhoneViewHolder as its tag and this view as its click listener. onClick reads the number
 * from the holder, opens the dialer and then notifies an optional CallListener.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;

public class PhonesView extends LinearLayout implements View.OnClickListener {

    private CallListener callListener;

    public PhonesView(Context context) {
        super(context);
    }

    public PhonesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhonesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public void onClick(View v) {
        // Precondition: the clicked view's tag is a PhoneViewHolder; any other tag fails the cast.
        TextView phoneView = ((PhoneViewHolder) v.getTag()).phoneView;
        String phone_number = phoneView.getText().toString();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
        try {
            getContext().startActivity(intent);
            // Reached only when startActivity returned normally; with no dialer installed the
            // exception is swallowed and the listener is not told.
            if (callListener != null) {
                callListener.onCallPlaced();
            }
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Non-static inner class, so instances must be created through a PhonesView instance.
     */
    public final class PhoneViewHolder {
        public View contentView;
        public TextView titleView;
        public TextView phoneView;
        public TextView descriptionView;

        public PhoneViewHolder(View view) {
            contentView = view.findViewById(R.id.content_view);
            titleView = (TextView) view.findViewById(android.support.design.R.id.title);
            phoneView = (TextView) view.findViewById(R.id.phone);
            descriptionView = (TextView) view.findViewById(R.id.description);
        }
    }

    public interface CallListener {
        void onCallPlaced();
    }
}
