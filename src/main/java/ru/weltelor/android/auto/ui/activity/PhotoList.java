/*
 * Opens a photo gallery screen. createIntent stores a title and a copy of the Photos list in the
 * intent, and createContentFragment hands both to PhotoGalleryFragment inside the
 * activity_photo_list layout.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.weltelor.android.auto.model.objects.Photos;
import ru.weltelor.android.auto.r74.R;
import ru.weltelor.android.auto.ui.fragments.PhotoGalleryFragment;

public class PhotoList extends BaseAppBarActivity {

	public static Intent createIntent(Context context, String city, List<Photos> advertisements) {
		Intent intent = new Intent(context, PhotoList.class);
		intent.putExtra("PhotoList.title", city);
		// The list is copied into a new ArrayList, so later changes to the caller's list do not
		// reach the intent.
		intent.putExtra("PhotoList.photos", new ArrayList<>(advertisements));
		return intent;
	}

	@Override
	protected final int getLayoutRes() {
		return R.layout.activity_photo_list;
	}

	@Override
	protected final Fragment createContentFragment() {
		return PhotoGalleryFragment.newInstance(getIntent().getStringExtra("PhotoList.title"), getIntent().<Photos>getParcelableArrayListExtra("PhotoList.photos"));
	}

}
