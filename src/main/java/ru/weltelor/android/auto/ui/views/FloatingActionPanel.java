/*
 * Builds a vertical column of floating action buttons whose count and last-button bottom margin
 * come from XML attributes. Each button gets its index as a tag and this panel as its click
 * listener, and onClick forwards to the matching slot in listeners, which callers fill by index.
 * HideRunnable and ShowRunnable wrap a button's hide and show so they can be posted or scheduled.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ru.weltelor.android.auto.r74.R;

public class FloatingActionPanel extends LinearLayout implements View.OnClickListener {
    /**
     * Number of buttons inflated from attribute index 0; stays 0 when the attribute or attrs are
     * absent.
     */
    public int buttonCount;
    /**
     * One slot per button, indexed by the button's tag; null when no count was given, and empty
     * slots are skipped on click.
     */
    public OnClickListener[] listeners;
    /**
     * Extra bottom margin in pixels from attribute index 1, added only to the last button.
     */
    private int lastButtonMargin;

    public FloatingActionPanel(final Context context) {
        super(context);
        init(null);
    }

    public FloatingActionPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FloatingActionPanel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);

        // Code-only construction passes null, so no buttons are created then.
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, ru.weltelor.android.auto.r74.R.styleable.FloatingActionPanel);
            // The margin is read before the buttons are built, because the loop adds it to the
            // last one.
            if (a.hasValue(1)) {
                this.lastButtonMargin = a.getDimensionPixelOffset(1, 0);
            }
            if (a.hasValue(0)) {
                final int count = a.getInteger(0, 0);
                this.buttonCount = count;
                this.listeners = new OnClickListener[buttonCount];
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int i = 0; i < count; i++) {
                    // Inflated without attaching so its layout params can be changed before
                    // addView.
                    FloatingActionButton button = (FloatingActionButton) inflater.inflate(R.layout.fap_button, this, false);
                    button.setOnClickListener(this);
                    // The tag is the index used by onClick to find the listener; with a count of 3
                    // the tags are 0, 1 and 2, and button 2 gets the extra margin.
                    button.setTag(i);
                    if (i == count - 1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
                        lp.bottomMargin += lastButtonMargin;
                    }
                    addView(button);
                }
            }
            a.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer tag set in init.
        final int tag = (int) view.getTag();
        if (listeners[tag] != null) {
            listeners[tag].onClick(view);
        }
    }

    /**
     * Hides the given button when run.
     */
    public static final class HideRunnable implements Runnable {
        final FloatingActionPanel panel;
        final FloatingActionButton button;

        public HideRunnable(FloatingActionPanel panel, FloatingActionButton button) {
            this.panel = panel;
            this.button = button;
        }

        @Override
        public final void run() {
            button.hide();
        }
    }

    /**
     * Runnable that shows the given button when run, the counterpart of HideRunnable.
     */
    public static final class ShowRunnable implements Runnable {
        final FloatingActionPanel panel;
        final FloatingActionButton button;

        public ShowRunnable(FloatingActionPanel panel, FloatingActionButton button) {
            this.panel = panel;
            this.button = button;
        }

        @Override
        public final void run() {
            button.show();
        }
    }
}
