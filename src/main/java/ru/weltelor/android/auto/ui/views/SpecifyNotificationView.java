/*
 * Notification card with a message and two buttons, specify and cancel, whose click listeners the
 * owner supplies; it handles no clicks itself. Like NoteView, on Lollipop and later it keeps a
 * rectangular outline sized to its current dimensions.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;

public class SpecifyNotificationView extends LinearLayout {

    private TextView messageView;
    private Button specifyButton;
    private Button cancelButton;

    public SpecifyNotificationView(Context context) {
        // Delegating with null attributes keeps all inflation in the two-argument constructor.
        this(context, null);
    }

    public SpecifyNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.common_specify_notification, this);
        messageView = (TextView) findViewById(R.id.message);
        specifyButton = (Button) findViewById(R.id.specify);
        cancelButton = (Button) findViewById(R.id.cancel);
    }

    public void setText(String text) {
        messageView.setText(text);
    }

    public CharSequence getText() {
        return messageView.getText();
    }

    /**
     * Until a listener is set here, this class gives the button no click handling.
     */
    public void setCancelClickListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setSpecifyClickListener(OnClickListener listener) {
        specifyButton.setOnClickListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new provider is installed on each size change because it stores the dimensions passed
        // in; e.g. a resize to 720x200 makes the outline (0, 0, 720, 200).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new SpecifyRectOutlineProvider(w, h));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final class SpecifyRectOutlineProvider extends ViewOutlineProvider {
        int width;
        int height;

        SpecifyRectOutlineProvider(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, width, height);
        }
    }
}
