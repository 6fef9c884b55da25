/*
 * Checks that CommonSearchResultFragment.createArguments picks the result list from the search
 * type. With the same rubric, empty params and empty descriptions, the bundle's "fragment" entry
 * holds MyAdsFragment's class name for type 2 and FavoritesFragment's class name for type 3.
 */
package ru.weltelor.android.auto.ui.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.weltelor.android.auto.api.auto.param.DescParams;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;

/**
 * The search form's types: 2 is a search in the user's adverts (MyAdsFragment asks for it), 3 one
 * in favourites (FavoritesFragment); the results open in the list of the same kind.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTypesTest {

    @Test
    public void searchesInMyAdvertsAndInFavouritesOpenTheirOwnLists() {
        RubricParams rubric = RubricParams.createFromRubrics("motors", "");
        // The entry is compared as a string because the bundle is read with getString, so it holds
        // the class name rather than the class.
        assertEquals(MyAdsFragment.class.getName(), CommonSearchResultFragment
                .createArguments(2, rubric, new Params(), new DescParams()).getString("fragment"));
        assertEquals(FavoritesFragment.class.getName(), CommonSearchResultFragment
                .createArguments(3, rubric, new Params(), new DescParams()).getString("fragment"));
    }
}
