/*
 * Checks paged search through SearchController against CarServer. The first SearchSnapshot call
 * goes without ss_key. The key the server returns is carried in the result's description and sent
 * with the next page. Each call blocks on the Rx Single, so the looper is never idled.
 */
package ru.weltelor.android.auto.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.weltelor.android.auto.api.auto.AutoSearchApi;
import ru.weltelor.android.auto.api.auto.CarServer;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.model.objects.ExtendedAdvGroup;

@RunWith(RobolectricTestRunner.class)
public class SearchControllerTest {

    private CarServer server;

    @Before
    public void start() throws Exception {
        server = new CarServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a page with one ad; Page becomes the group's id, and ss_key k1 is the key the next
     * call must repeat.
     */
    private static JSONObject page(long page, long advId) throws Exception {
        return new JSONObject().put("Page", page).put("Total", 2).put("TotalFound", 2).put("ss_key", "k1")
                .put("Ads", new JSONArray().put(new JSONObject().put("AdvID", advId).put("opt_Title", "Лада 2107")));
    }

    @Test
    public void nextPageCarriesTheSnapshotKeyOfTheFirst() throws Exception {
        SearchController controller = new SearchController(new AutoSearchApi(server.executor()));
        RubricParams rubric = new RubricParams();
        rubric.rubric = "motors";
        rubric.subrubric = "rus";
        Params filter = new Params();
        filter.addParam("Brand", "12");

        // as SearchListPresenter.loadPage
        server.answer("SearchSnapshot", page(1, 11));
        // Each page starts from new Params built from the filter's pairs, then adds its own page
        // number.
        Params first = new Params(filter.pairs);
        first.addLongParam("page", 1);
        // An empty string as the third argument sends no ss_key, as the assertNull below shows.
        ExtendedAdvGroup result = controller.search(rubric, first, "").toObservable().toBlocking().single();
        assertEquals(1, result.id);
        assertEquals(11, result.items.get(0).advId);
        assertEquals(Arrays.asList("SearchSnapshot"), server.last().get("action"));
        assertEquals(Arrays.asList("12"), server.last().get("Brand"));
        assertNull(server.last().get("ss_key"));

        server.answer("SearchSnapshot", page(2, 12));
        Params second = new Params(filter.pairs);
        second.addLongParam("page", 2);
        // Passing result.description back is what puts ss_key k1 into the second request.
        result = controller.search(rubric, second, result.description).toObservable().toBlocking().single();
        assertEquals(2, result.id);
        assertEquals(12, result.items.get(0).advId);
        assertEquals(Arrays.asList("2"), server.last().get("page"));
        assertEquals(Arrays.asList("k1"), server.last().get("ss_key"));
        assertEquals(Arrays.asList("motors"), server.last().get("rubric"));
    }
}
