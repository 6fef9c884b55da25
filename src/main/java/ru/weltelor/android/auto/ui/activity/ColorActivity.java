/*
 * Shows color choice in a dialog-sized window. It passes a rubric and an add-mode flag to
 * ColorFragment, and returns the chosen color's id and parcelable item, which getResultColor reads
 * back.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;

import ru.weltelor.android.auto.model.objects.ColorItem;
import ru.weltelor.android.auto.ui.fragments.ColorFragment;

public class ColorActivity extends BaseDialogActivity implements ColorFragment.OnColorSelectedListener {

    public static Intent createIntent(Context context, String rubric, int width, int height) {
        Intent intent = new Intent(context, ColorActivity.class);
        Bundle args = createArgs(width, height);
        args.putString("ColorActivity.rubric", rubric);
        // createIntent always sets the add-mode flag to true; createContentFragment falls back to
        // false only when the extra is absent.
        args.putBoolean("ColorActivity.important", true);
        intent.putExtras(args);
        return intent;
    }

    public static Pair<String, ColorItem> getResultColor(Intent data) {
        if (data != null && data.hasExtra("ColorId")) {
            // The color item travels as a Parcelable under ColorValue and is cast back to
            // ColorItem.
            return new Pair<>(data.getStringExtra("ColorId"), (ColorItem) data.getParcelableExtra("ColorValue"));
        }

        // Returns null when no ColorId is present.
        return null;
    }

    @Override
    protected final Fragment createContentFragment() {
        String rubric = this.getIntent().getStringExtra("ColorActivity.rubric");
        boolean isAddMode = this.getIntent().getBooleanExtra("ColorActivity.important", false);
        return ColorFragment.newInstance(rubric, isAddMode);
    }

    @Override
    public final void onColorSelected(String colorId, ColorItem colorItem) {
        Intent resultIntent = new Intent();

        // Extras are written only when both id and item are non-null. Otherwise the result is
        // RESULT_OK with no data, and getResultColor returns null.
        if (colorId != null && colorItem != null) {
            resultIntent.putExtra("ColorId", colorId);
            resultIntent.putExtra("ColorValue", colorItem);
        }
        this.setResult(RESULT_OK, resultIntent);
        this.supportFinishAfterTransition();
    }
}
