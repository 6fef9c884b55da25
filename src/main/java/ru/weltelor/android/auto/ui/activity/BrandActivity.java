/*
 * Shows brand choice in a dialog-sized window. createIntent packs the window size, rubric,
 * subrubric and list flag for BrandFragment. When a brand is picked, the activity returns its id
 * and title and closes, and getResultBrand reads them back.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;

import ru.weltelor.android.auto.model.objects.Brand;
import ru.weltelor.android.auto.ui.fragments.BrandFragment;

public class BrandActivity extends BaseDialogActivity implements BrandFragment.BrandSelectListener {

    public static Intent createIntent(Context context, String rubric, String subrubric, boolean largeList, int width, int height, boolean finishDualPane) {
        Intent intent = new Intent(context, BrandActivity.class);
        // The size and finish_dual_pane extras are shared with BaseDialogActivity; the keys below
        // are read only by createContentFragment.
        Bundle args = createArgs(width, height, finishDualPane);
        args.putString("BrandActivity.rubric", rubric);
        args.putString("BrandActivity.subrubric", subrubric);
        args.putBoolean("BrandActivity.important", largeList);
        intent.putExtras(args);
        return intent;
    }

    public static Pair<String, String> getResultBrand(Intent data) {
        // Returns null when no BrandId is present, which is also the case when the fragment
        // reported a null brand.
        if (data != null && data.hasExtra("BrandId")) {
            return new Pair<>(data.getStringExtra("BrandId"), data.getStringExtra("BrandValue"));
        }
        return null;
    }

    @Override
    protected final Fragment createContentFragment() {
        String rubric = this.getIntent().getStringExtra("BrandActivity.rubric");
        String subrubric = this.getIntent().getStringExtra("BrandActivity.subrubric");
        // The largeList value passed to createIntent arrives here as the fragment's add-mode flag;
        // it defaults to false if absent.
        boolean isAddMode = this.getIntent().getBooleanExtra("BrandActivity.important", false);
        return BrandFragment.newInstance(rubric, subrubric, isAddMode);
    }

    @Override
    public final void onBrandSelected(Brand brand) {
        Intent resultIntent = new Intent();
        // A null brand still returns RESULT_OK, but with no extras, so getResultBrand yields null.
        if (brand != null) {
            resultIntent.putExtra("BrandId", brand.id);
            resultIntent.putExtra("BrandValue", brand.title);
        }
        this.setResult(RESULT_OK, resultIntent);
        this.supportFinishAfterTransition();
    }
}
