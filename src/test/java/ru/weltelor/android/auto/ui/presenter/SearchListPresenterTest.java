/*
 * Drives SearchListPresenter against the StandInServerRule's server through a recording view from
 * Calls, and reads each result by the order of its showPage calls. One test checks that
 * loadNextPage yields page 2, and that new sort params restart at page 1 with prices in ascending
 * order. The other test signs in a seeded user, adds a favourite and removes it, and reloads in
 * between to see the flag set.
 */
package ru.weltelor.android.auto.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.weltelor.android.auto.SignIn;
import ru.weltelor.android.auto.StandInServerRule;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.sort.SortController;
import ru.weltelor.android.auto.model.objects.AdvShort;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;

/**
 * The search list against the stand-in server: paging, the sort switch and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListPresenterTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Signs out after each test so that the seeded user does not carry over into other tests.
     */
    @After
    public void signOut() {
        SignIn.out();
    }

    @Test
    public void nextPageFollowsTheFirstAndANewSortStartsFromPageOne() throws Exception {
        SearchListPresenter presenter = SearchListPresenter.getFactory().create();
        Calls calls = new Calls();
        presenter.attachView(calls.view(SearchListPresenter.SearchListView.class));
        RubricParams rubric = RubricParams.createFromRubrics("motors", "");
        presenter.updateParams(rubric, new Params());
        presenter.restoreOrLoad(false);
        ExtendedAdvGroup first = (ExtendedAdvGroup) calls.await("showPage", 1);
        assertEquals(1, first.id);
        assertTrue(first.items.size() > 1);

        presenter.loadNextPage();
        // showPage calls accumulate across loads on one Calls, so the next page is the second call
        // and the re-sorted first page below is the third.
        assertEquals(2, ((ExtendedAdvGroup) calls.await("showPage", 2)).id);

        SortController sort = new SortController(RuntimeEnvironment.getApplication());
        // The field and direction are read back from SortController after the toggle, so the
        // request carries the values the app itself would put in the params.
        sort.toggleSort(23);
        Params sorted = new Params();
        sorted.addParam("order", sort.getActiveField());
        sorted.addParam("dir", sort.getSortOrder());
        presenter.updateParams(rubric, sorted);
        presenter.restoreOrLoad(false);
        ExtendedAdvGroup page = (ExtendedAdvGroup) calls.await("showPage", 3);
        assertEquals(1, page.id);
        // Sorting must keep the page size; the loop then compares prices pairwise from index 1,
        // each one no lower than the one before it.
        assertEquals(first.items.size(), page.items.size());
        for (int i = 1; i < page.items.size(); i++) {
            assertTrue(page.items.get(i - 1).price <= page.items.get(i).price);
        }
        presenter.destroy();
    }

    @Test
    public void favouriteIsAddedAndRemovedForTheSignedInUser() throws Exception {
        SignIn.seededUser();
        SearchListPresenter presenter = SearchListPresenter.getFactory().create();
        Calls calls = new Calls();
        presenter.attachView(calls.view(SearchListPresenter.SearchListView.class));
        RubricParams rubric = RubricParams.createFromRubrics("moto", "bikes");
        presenter.updateParams(rubric, new Params());
        presenter.restoreOrLoad(true);
        AdvShort advert = ((ExtendedAdvGroup) calls.await("showPage", 1)).items.get(0);
        assertFalse(advert.favorite);

        presenter.toggleFavorite(rubric, advert.advId, true);
        // Adding a favourite reports the advert id through showRubricById, and removing it below
        // reports the id through showCategoryById; each is awaited as its first call.
        assertEquals(advert.advId, calls.await("showRubricById", 1));
        presenter.restoreOrLoad(true);
        assertTrue(((ExtendedAdvGroup) calls.await("showPage", 2)).items.get(0).favorite);

        presenter.toggleFavorite(rubric, advert.advId, false);
        assertEquals(advert.advId, calls.await("showCategoryById", 1));
        presenter.destroy();
    }
}
