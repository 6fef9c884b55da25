/*
 * Note banner that inflates a layout with one label, whose text callers get and set as a String.
 * When built from XML it applies android:clickable and android:background only if they are
 * present. On Lollipop and later it keeps a rectangular outline that matches its current size.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.weltelor.android.auto.r74.R;

public class NoteView extends LinearLayout {

    private TextView labelView;

    public NoteView(Context context) {
        super(context,null);
        initView();
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

        // Each attribute is applied only when present in the XML; otherwise the view keeps
        // whatever the superclass constructor set up.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoteView);

        if (typedArray.hasValue(R.styleable.NoteView_android_clickable)) {
           setClickable(typedArray.getBoolean(R.styleable.NoteView_android_clickable,false));
        }

        if (typedArray.hasValue(R.styleable.NoteView_android_background)) {
            setBackgroundResource(typedArray.getResourceId(R.styleable.NoteView_android_background,0));
        }

        // The TypedArray must be recycled after its last read.
        typedArray.recycle();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_note, this);
        labelView = (TextView) findViewById(R.id.note_label);
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    public String getText() {
        return labelView.getText().toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The provider captures fixed dimensions, so a new one is installed on every size change;
        // e.g. a resize to 320x48 gives the outline rect (0, 0, 320, 48).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new NoteRectOutlineProvider(w, h));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final class NoteRectOutlineProvider extends ViewOutlineProvider {
        int width;
        int height;

        NoteRectOutlineProvider(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, width, height);
        }
    }
}
