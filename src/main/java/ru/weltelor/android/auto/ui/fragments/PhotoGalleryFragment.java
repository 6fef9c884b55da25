/*
 * Shows a swipeable full-screen gallery of the Photos list passed in the fragment arguments, with
 * the title and a share action following the current page. newInstance packs the title and list;
 * onCreate reads them back and restores the selected index from the saved state. Each pager page
 * inflates a zoomable PhotoView and loads the large photo URL through Universal Image Loader, with
 * a per-page EmptyView showing progress or a load error. Tapping a page flips the low-profile
 * system UI bit on API 14 and above, and SystemUiVisibilityListener then shows or hides the action
 * bar to match. Below API 14, tapping toggles the action bar directly.
 */
package ru.weltelor.android.auto.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.weltelor.android.auto.model.objects.Photos;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.utils.library.view.EmptyView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public final class PhotoGalleryFragment extends Fragment {
    private ViewPager pager;
    private String title;
    /**
     * Zero-based index of the page on screen. PageChangeListener updates it, it is saved under
     * "ord", and the title and share action both read it.
     */
    private int position = 0;
    /**
     * onCreate replaces this list with the one from the arguments.
     */
    private ArrayList<Photos> photos = new ArrayList<Photos>();
    private PageChangeListener pageListener;
    private DisplayImageOptions imageOptions;

    /**
     * The fragment expects to be created here, because onCreate reads both values back from these
     * arguments.
     */
    public static PhotoGalleryFragment newInstance(String title, ArrayList<Photos> data) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("photos", data);
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init screen vars
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Images are cached in memory and on disk and scaled with ImageScaleType.EXACTLY, so pages
        // that are paged back into view can be served from cache.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        imageOptions = builder.build();
        photos = getArguments().getParcelableArrayList("photos");
        title = getArguments().getString("title");

        //restore state
        if (savedInstanceState != null) {
            // Restores the page index saved in onSaveInstanceState; without saved state it stays
            // at 0.
            position = savedInstanceState.getInt("ord", 0);
        }

        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_photos_list, container, false);
        pager = (ViewPager) root.findViewById(android.R.id.list);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pageListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageListener);
        // The adapter is already set, so moving to the restored index takes effect here.
        pager.setCurrentItem(position);

        if (Build.VERSION.SDK_INT >= 14) {
            // Registers the visibility listener on the activity's decor view; onDestroyView clears
            // it again.
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener());
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pager.removeOnPageChangeListener(pageListener);

        if (Build.VERSION.SDK_INT >= 14) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no photos, the pager is hidden and the action bar forced visible; otherwise the
        // title shows the current page.
        if (photos.size() == 0) {
            getActionBar().show();
            pager.setVisibility(View.GONE);
        } else {
            updateTitle();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ord", position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is added only when there is a photo, because its listener indexes photos
        // at position.
        if (photos.size() > 0) {
            MenuItem shareItem = menu.add(R.string.photo_list_share);
            shareItem.setIcon(R.drawable.ic_share_white_24dp);
            MenuItemCompat.setShowAsAction(shareItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            shareItem.setOnMenuItemClickListener(new ShareMenuItemListener());
        }
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void updateTitle() {
        // Adds one to the index for display. For example, position 2 in a list of 5 passes 3, 5
        // and the gallery title into the string format.
        getActionBar().setTitle(getString(R.string.photo_list_title, position + 1, photos.size(), title));
    }

    /**
     * One instance handles both a click on a page's root view and a tap on its PhotoView, with the
     * same action for each.
     */
    private final class GalleryTapListener implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= 14) {
                // XOR flips only the low-profile bit and leaves the rest of the visibility flags
                // as they were. The action bar then follows through SystemUiVisibilityListener.
                int newVis = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= 14) {
                    newVis ^= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(newVis);
            } else {
                if (getActionBar().isShowing()) {
                    getActionBar().hide();
                } else {
                    getActionBar().show();
                }
            }
        }

        @Override
        public void onViewTap() {
            if (Build.VERSION.SDK_INT >= 14) {
                int newVis = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= 14) {
                    newVis ^= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(newVis);
            } else {
                if (getActionBar().isShowing()) {
                    getActionBar().hide();
                } else {
                    getActionBar().show();
                }
            }
        }
    }

    private final class GalleryImageListener extends SimpleImageLoadingListener {
        /**
         * Held weakly, so a pending image load does not keep a page's EmptyView in memory after
         * the page is destroyed; every callback checks the reference for null.
         */
        private Reference<EmptyView> viewRef;

        public GalleryImageListener(EmptyView view) {
            viewRef = new WeakReference<EmptyView>(view);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            final EmptyView emptyView = viewRef.get();
            if (emptyView != null) {
                emptyView.showProgress("");
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
            final EmptyView view = viewRef.get();
            if (view != null) {
                // Keeps the failure message visible over the page in place of the image.
                view.showText(view.getContext().getString(R.string.error_load_details_gallery));
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
            final EmptyView view = viewRef.get();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates one page view per photo and reads the fragment's photos list, so the page count
     * always equals the list size.
     */
    protected final class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = inflater.inflate(R.layout.item_pager_image, container, false);
            PhotoView view = (PhotoView) root.findViewById(android.support.design.R.id.image);
            EmptyView emptyView = (EmptyView) root.findViewById(R.id.empty);
            // Each page gets its own tap listener, registered on both the root and the PhotoView
            // so that taps reach it whether or not they land on the image.
            GalleryTapListener listener = new GalleryTapListener();
            root.setOnClickListener(listener);
            view.setOnViewTapListener(listener);
            view.setZoomable(true);

            //load image
            ImageLoader.getInstance().displayImage(photos.get(position).largePhoto.url, view, imageOptions,
                    new GalleryImageListener(emptyView));

            // The returned root is the page key; isViewFromObject matches it with equals.
            container.addView(root, 0);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View root = (View) object;
            // Listeners are detached before the view is removed, so a destroyed page holds no
            // reference back to the fragment.
            root.setOnClickListener(null);

            PhotoView view = (PhotoView) root.findViewById(android.support.design.R.id.image);
            if (view != null) {
                view.setOnViewTapListener(null);
            }

            container.removeView(root);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v.equals(obj);
        }
    }

    public final class ShareMenuItemListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shares plain text built from the gallery title and the current photo's large URL,
            // through a chooser dialog.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo,
                    title, photos.get(position).largePhoto.url));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            return true;
        }
    }

    protected final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Saves the new index before updateTitle reads it.
            PhotoGalleryFragment.this.position = position;
            updateTitle();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // With the low-profile bit cleared, the system UI is fully shown, so the action bar is
            // shown as well; with the bit set, it is hidden.
            if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
    }
}
