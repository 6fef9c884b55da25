/*
 * Hosts a ModelFragment as a dialog for picking one model or several and returns the pick to the
 * caller as an activity result. createIntent writes rubric, brand, mode and start values under
 * "ModelActivity.*" keys, and createContentFragment reads them back. The two listener callbacks
 * pack the choice into a result intent, which the static getters decode on the caller's side.
 */
package ru.weltelor.android.auto.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.weltelor.android.auto.model.objects.Model;
import ru.weltelor.android.auto.ui.fragments.ModelFragment;

public class ModelActivity extends BaseDialogActivity implements ModelFragment.ModelSelectionListener {

	@Override
	protected final Fragment createContentFragment() {
		// Mode defaults to 1 and important to false when absent; missing strings and the start
		// list arrive as null.
		return ModelFragment.newInstance(getIntent().getStringExtra("ModelActivity.rubric"), getIntent().getStringExtra("ModelActivity.subrubric"), getIntent().getBooleanExtra("ModelActivity.important", false), getIntent().getIntExtra("ModelActivity.mode", 1), getIntent().getStringExtra("ModelActivity.brand"), getIntent().getStringArrayListExtra("ModelActivity.start_values"));
	}

	@Override
	public final void onModelChosen(Model model) {
		Intent data = new Intent();
		// A null model still finishes with RESULT_OK but without "ModelId", so getSelectedModel
		// then returns null.
		if (model != null) {
			data.putExtra("ModelId", model.id);
			data.putExtra("ModelValue", model.title);
		}
		finishWithResult(data);
	}

	@Override
	public final void onModelsChosen(List<Model> models) {
		Intent data = new Intent();
		if (models != null) {
			// Ids and titles go into two parallel lists in the same order, which getSelectedModels
			// zips back together by index.
			ArrayList<String> ids = new ArrayList<>();
			ArrayList<String> values = new ArrayList<>();
			for (Model model : models) {
				ids.add(model.id);
				values.add(model.title);
			}
			data.putExtra("ModelIds", ids);
			data.putExtra("ModelValues", values);
		}
		finishWithResult(data);
	}

	public static Intent createIntent(Context context, String rubricSlug, String subrubricSlug, boolean important, int mode, String brandOption, ArrayList<String> modelOptions, int width, int height, boolean hasAbs) {
		Intent result = new Intent(context, ModelActivity.class);
		Bundle bundle = createArgs(width, height, hasAbs);
		bundle.putString("ModelActivity.rubric", rubricSlug);
		bundle.putString("ModelActivity.subrubric", subrubricSlug);
		bundle.putBoolean("ModelActivity.important", important);
		bundle.putInt("ModelActivity.mode", mode);
		bundle.putString("ModelActivity.brand", brandOption);
		bundle.putStringArrayList("ModelActivity.start_values", modelOptions);
		result.putExtras(bundle);
		return result;
	}

	public static Pair<String, String> getSelectedModel(Intent intent) {
		// Only the single-pick result carries "ModelId", so a multi-pick result returns null here.
		if (intent != null && intent.hasExtra("ModelId")) {
			return new Pair<>(intent.getStringExtra("ModelId"), intent.getStringExtra("ModelValue"));
		}
		return null;
	}

	public static LinkedHashMap<String, String> getSelectedModels(Intent intent) {
		if (intent != null && intent.hasExtra("ModelIds")) {
			ArrayList<String> filterIds = intent.getStringArrayListExtra("ModelIds");
			ArrayList<String> filterValues = intent.getStringArrayListExtra("ModelValues");
			// LinkedHashMap keeps the pick order. The loop is bounded by filterIds, so both lists
			// must be present and of equal length, as onModelsChosen writes them. For example,
			// ["5","9"] with ["A","B"] gives {5=A, 9=B}, and an empty pick gives an empty map
			// rather than null.
			LinkedHashMap<String, String> filter = new LinkedHashMap<>();
			for (int i = 0; i < filterIds.size(); i++) {
				filter.put(filterIds.get(i), filterValues.get(i));
			}
			return filter;
		}
		return null;
	}

	private void finishWithResult(Intent data) {
		// The result has to be set before finishing to reach the caller.
		setResult(RESULT_OK, data);
		supportFinishAfterTransition();
	}

}
