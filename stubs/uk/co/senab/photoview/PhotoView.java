package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView: a plain ImageView that reports taps and does not zoom.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A tap on the view reaches listener; null stops that.
	 */
	public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
		if (listener == null) {
			setOnClickListener(null);
		} else {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the library's listener, which receives the tapped view and the tap's
					// coordinates, this call passes nothing.
					listener.onViewTap();
				}
			});
		}
	}

	/**
	 * A plain ImageView has no zoom, so the flag changes nothing.
	 */
	public void setZoomable(boolean zoomable) {
	}
}
