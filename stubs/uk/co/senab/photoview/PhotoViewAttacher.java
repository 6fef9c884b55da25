package uk.co.senab.photoview;

/**
 * Stand-in for PhotoView's PhotoViewAttacher: only its tap listener type.
 */
public class PhotoViewAttacher {

	/**
	 * The library's onViewTap takes the view and the tap's x and y; this one takes no arguments.
	 */
	public interface OnViewTapListener {
		void onViewTap();
	}
}
