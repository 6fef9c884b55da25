/*
 * Drives MyAdsManager's favourite and own-advert actions against CarServer. Each step queues the
 * answer for one action, calls the manager and awaits that task's observable. It then checks both
 * the TimedResult and the query the server got. The shared RubricParams carries rubric and token
 * into every request, and assertSent checks them.
 */
package ru.weltelor.android.auto.app.myads;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ru.weltelor.android.auto.api.auto.AdsManagementApi;
import ru.weltelor.android.auto.api.auto.CarServer;
import ru.weltelor.android.auto.api.auto.param.RubricParams;
import ru.weltelor.android.auto.app.TimedResult;
import ru.weltelor.android.auto.model.objects.RubricFilter;
import ru.weltelor.android.auto.model.objects.Span;

@RunWith(RobolectricTestRunner.class)
public class MyAdsManagerTest {

    private CarServer server;
    private MyAdsManager manager;
    /**
     * Its fields are set in start, before each test.
     */
    private final RubricParams rubric = new RubricParams();
    private final List<Long> ids = Arrays.asList(11L, 12L);

    @Before
    public void start() throws Exception {
        server = new CarServer();
        manager = new MyAdsManager(new AdsManagementApi(server.executor()));
        rubric.rubric = "motors";
        rubric.subrubric = "rus";
        rubric.token = "t1";
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Checks the action, token and rubric values; subrubric is not checked.
     */
    private void assertSent(String action) {
        assertEquals(Arrays.asList(action), server.last().get("action"));
        assertEquals(Arrays.asList("t1"), server.last().get("token"));
        assertEquals(Arrays.asList("motors"), server.last().get("rubric"));
    }

    @Test
    public void favouritesAreAddedAndRemoved() throws Exception {
        server.answer("Favorites_Add", new JSONObject().put("count", 3));
        manager.addToFavorites(rubric, 11L, "DetailsPresenter");
        // The count of 3 in the answer comes back as the response, and the result's param holds
        // the single id as a one-element list.
        TimedResult<RubricFilter, Long> added = CarServer.await(manager.addFavTask.observable);
        assertEquals(0, added.errorCode);
        assertEquals(3L, (long) added.response);
        assertEquals(Arrays.asList(11L), added.param.ids);
        assertSent("Favorites_Add");
        // A single id goes as AdvID, while a list goes as AdvIDs[] with one value per id, in
        // order.
        assertEquals(Arrays.asList("11"), server.last().get("AdvID"));

        server.answer("Favorites_Remove", new JSONObject().put("count", 1));
        manager.removeFromFavorites(rubric, ids, "FavListPresenter");
        TimedResult<RubricFilter, Long> removed = CarServer.await(manager.removeFavTask.observable);
        assertEquals(1L, (long) removed.response);
        // The label passed to removeFromFavorites comes back in the result's param.
        assertEquals("FavListPresenter", removed.param.label);
        assertSent("Favorites_Remove");
        assertEquals(Arrays.asList("11", "12"), server.last().get("AdvIDs[]"));
    }

    @Test
    public void ownAdvertsAreHiddenShownProlongedAndDeleted() throws Exception {
        server.answer("My_Hide", new JSONObject());
        manager.hideAds(rubric, ids, "MyListPresenter");
        // The hide and show answers carry no fields, so an errorCode of 0 is all there is to
        // check.
        assertEquals(0, CarServer.await(manager.hideTask.observable).errorCode);
        assertSent("My_Hide");
        assertEquals(Arrays.asList("11", "12"), server.last().get("AdvIDs[]"));

        server.answer("My_Show", new JSONObject());
        manager.showAds(rubric, ids, "MyListPresenter");
        assertEquals(0, CarServer.await(manager.showTask.observable).errorCode);
        assertSent("My_Show");
        assertEquals(Arrays.asList("11", "12"), server.last().get("AdvIDs[]"));

        server.answer("My_Prolong", new JSONObject().put("prolonged", 2).put("updated", 2));
        manager.prolongAds(rubric, ids, 30L, "MyListPresenter");
        // The answer sets both prolonged and updated to 2, and span.start must be 2.
        Span span = CarServer.await(manager.prolongTask.observable).response;
        assertEquals(2, span.start);
        assertSent("My_Prolong");
        // The period of 30 goes out as Period.
        assertEquals(Arrays.asList("30"), server.last().get("Period"));

        server.answer("My_Delete", new JSONObject().put("deleted", 2));
        manager.deleteAds(rubric, ids, "MyListPresenter");
        // The deleted count of 2 comes back as the response.
        assertEquals(2L, (long) CarServer.await(manager.deleteTask.observable).response);
        assertSent("My_Delete");
        assertEquals(Arrays.asList("11", "12"), server.last().get("AdvIDs[]"));
    }
}
