/*
 * Signed-in account header with avatar, name, email and an arrow that toggles an account menu.
 * Name and email are hidden when empty. The avatar comes either from a URL through Universal Image
 * Loader or directly as a Bitmap. Both paths end in drawAvatar, which crops to a centered square,
 * scales to nd_avatar_item_size and clips to a circle. The expanded flag is shared by the frame
 * click listener, which flips it, and onToggled, which can only collapse it; both update the arrow
 * and notify the VisibilityListener.
 */
package ru.weltelor.android.auto.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import ru.weltelor.android.auto.r74.R;

public class ProfileView extends LinearLayout implements AccountViewListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView emailView;
    private ImageView arrowView;
    /**
     * Optional; every notification checks it for null.
     */
    private VisibilityListener listener;
    private DisplayImageOptions displayOptions;

    /**
     * True while the arrow shows the rotated triangle; the view starts collapsed.
     */
    private boolean expanded = false;

    public ProfileView(Context context) {
        super(context);
        initViews();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(11)
    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.nd_auth_view, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        emailView = (TextView) findViewById(R.id.email);
        arrowView = (ImageView) findViewById(R.id.profile_menu);
        // The whole frame, not just the arrow, toggles the menu.
        findViewById(R.id.frame).setOnClickListener(new ArrowClickListener());
        displayOptions = getDisplayImageOptions();
    }

    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // AvatarLoadCallback is the displayer, so loaded images go through setAvatar(Bitmap) and
        // drawAvatar instead of being set on the view directly.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.displayer(new AvatarLoadCallback());
        return builder.build();
    }

    public void setName(String name) {
        setTextOrHide(nameView, name);
    }

    public void setEmail(String email) {
        setTextOrHide(emailView, email);
    }

    private static void setTextOrHide(TextView view, String text) {
        // Both null and "" hide the view.
        view.setVisibility(!TextUtils.isEmpty(text) ? VISIBLE : GONE);
        view.setText(text);
    }

    public void setAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            hideAvatar();
        } else {
            // The listener hides the avatar while loading, after a failure or after a cancel, and
            // shows it on completion.
            ImageLoader.getInstance().displayImage(url, avatarView, displayOptions,
                    new ImageLoadVisibilityListener(avatarView));
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            hideAvatar();
        } else {
            drawAvatar(bitmap, true);
        }
    }

    private void hideAvatar() {
        avatarView.setVisibility(View.GONE);
    }

    /**
     * With resize false the bitmap is shown as is; the view is made visible either way.
     */
    public final void drawAvatar(Bitmap bitmap, boolean resize) {
        avatarView.setVisibility(View.VISIBLE);
        final int newLong = getResources().getDimensionPixelSize(R.dimen.nd_avatar_item_size);

        if (resize) {
            // crop to a centered square, scale it and clip it to a circle
            float scaleX = 1f;
            float scaleY = 1f;

            // A portrait or square bitmap keeps its full width and trims its height. newLong
            // cancels out, leaving short side over long side. E.g. 400x600 gives scaleY = 400/600
            // and scaled height 400, so the crop starts at y = (600 - 400) / 2 = 100.
            if (bitmap.getWidth() <= bitmap.getHeight()) {
                scaleY = (float) (bitmap.getWidth() * newLong) / (float) (bitmap.getHeight() * newLong);
            } else {
                scaleX = (float) (bitmap.getHeight() * newLong) / (float) (bitmap.getWidth() * newLong);
            }

            int scaledWidth = (int) (bitmap.getWidth() * scaleX);
            int scaledHeight = (int) (bitmap.getHeight() * scaleY);

            Bitmap cropped = Bitmap.createBitmap(bitmap,
                    scaleX == 1f ? 0 : (bitmap.getWidth() - scaledWidth) / 2,
                    scaleY == 1f ? 0 : (bitmap.getHeight() - scaledHeight) / 2,
                    scaledWidth, scaledHeight);
            // The square crop is stretched to newLong on both sides, without filtering.
            cropped = Bitmap.createScaledBitmap(cropped, newLong, newLong, false);

            Bitmap output = Bitmap.createBitmap(cropped.getWidth(),
                    cropped.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());
            paint.setAntiAlias(true);
            // The canvas starts fully transparent, so the anti-aliased circle is its only opaque
            // area.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(cropped.getWidth() / 2,
                    cropped.getHeight() / 2,
                    Math.min(cropped.getWidth() / 2, cropped.getHeight() / 2),
                    paint);
            // SRC_IN keeps bitmap pixels only where the circle was drawn, leaving the corners
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cropped, rect, rect, paint);

            bitmap = output;
        }

        avatarView.setImageBitmap(bitmap);
    }

    public Bitmap getDefaultBitmap() {
        Resources resources = getResources();
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.ic_photo_placeholder);
        // Width is used for both sides, so the result is always square; e.g. a 96 px wide
        // placeholder becomes 64x64.
        int size = Math.round(bm.getWidth() / 1.5f);
        return Bitmap.createScaledBitmap(bm, size, size, false);
    }

    public void setAccountDataVisibilityChangedListener(VisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onToggled() {
        // Only collapses: when already collapsed, nothing changes and the listener is not called.
        if (expanded) {
            arrowView.setImageResource(R.drawable.spinner_triangle);
            expanded = false;
            if (listener != null) {
                listener.onCollapsed();
            }
        }
    }

    public interface VisibilityListener {
        void onExpanded();
        void onCollapsed();
    }

    private final class AvatarLoadCallback implements BitmapDisplayer {
        @Override
        public final void display(android.graphics.Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            setAvatar(bitmap);
        }
    }

    private final class ArrowClickListener implements OnClickListener {
        @Override
        public final void onClick(View v) {
            expanded = !expanded;
            if (expanded) {
                ImageView imageView = arrowView;
                // The expanded arrow is the triangle drawable rotated by 180 degrees, decoded and
                // rotated afresh on each expand.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spinner_triangle);
                Matrix matrix = new Matrix();
                matrix.postRotate(180f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onExpanded();
                }
            } else {
                // Collapsing restores the original drawable, the same as onToggled does.
                arrowView.setImageResource(R.drawable.spinner_triangle);
                if (listener != null) {
                    listener.onCollapsed();
                }
            }
        }
    }
}
