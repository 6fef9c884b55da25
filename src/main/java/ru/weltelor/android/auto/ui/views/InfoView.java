/*
 * Displays one text label inflated from a common layout and, on Lollipop and later, gives itself a
 * rectangular outline sized to its current bounds. setText accepts either a string or a string
 * resource id.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;

public class InfoView extends LinearLayout {
    private TextView label;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.common_info, this);

        this.label = ((TextView) this.findViewById(R.id.info_label));
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setText(int text) {
        label.setText(text);
    }

    /**
     * Replaces the outline provider on each size change so the outline rectangle matches the new
     * width and height; below Lollipop nothing is set.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new RectOutlineProvider(w, h));
        }
    }

    /**
     * Holds the size captured at creation, so it must be replaced whenever the view is resized.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final class RectOutlineProvider extends ViewOutlineProvider {
        int width;
        int height;

        RectOutlineProvider(int w, int h) {
            width = w;
            height = h;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, width, height);
        }
    }
}
