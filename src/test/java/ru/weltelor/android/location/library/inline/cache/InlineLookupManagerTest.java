/*
 * Checks InlineLookupManager against a LoopbackServer handler that filters PLACES by parent, by
 * type list, by a case-insensitive name query and, when asked, by importance. A full lookup of the
 * region's subordinates is read from fullNotifier, and a typed query run through an
 * InlineLookupTask is read from detailsNotifier. One observer on both notifiers puts their events
 * into a single list, so the order of arrival decides which index each check reads.
 */
package ru.weltelor.android.location.library.inline.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.location.library.api.inline.InlineService;
import ru.weltelor.android.location.library.inline.LocationClient;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupRequest;
import ru.weltelor.android.location.library.inline.cache.task.InlineLookupTask;
import ru.weltelor.android.location.library.model.InlineSubordinate;
import ru.weltelor.android.location.library.model.Landmark;
import ru.weltelor.android.utils.library.api.ApiExecutor;
import ru.weltelor.android.utils.library.api.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InlineLookupManagerTest {

    /**
     * This is the parent code of the first three places; Курган has a different parent, so it
     * never matches a lookup of this region.
     */
    private static final String REGION = "0010010220000000000000";

    /** code, name, parent code, type, important */
    private static final String[][] PLACES = {
            {"0010010220000010000000", "Челябинск", REGION, "2", "1"},
            {"0010010220000020000000", "Магнитогорск", REGION, "2", "1"},
            {"0010010220000000010000", "Кременкуль", REGION, "24", "0"},
            {"0010010230000010000000", "Курган", "0010010230000000000000", "2", "1"},
    };

    @Rule
    public final LoopbackServer server = new LoopbackServer();
    private final List<Object> events = new ArrayList<>();

    /** Children of parent whose type is asked for, filtered by text or by importance. */
    @Before
    public void answerChildren() {
        server.handle("/service/api/location/inline", new LoopbackServer.Answer() {
            @Override
            protected JSONObject answer(final String path, final Map<String, List<String>> params) throws Exception {
                // The handler requires parent and type_in; a request without them throws
                // NullPointerException, which Answer wraps in an IOException.
                String parent = params.get("parent").get(0);
                List<String> types = Arrays.asList(params.get("type_in").get(0).split(","));
                // With no query the text is the empty string, which every name contains, so only
                // parent, type and importance filter.
                String text = params.containsKey("query") ? params.get("query").get(0).toLowerCase() : "";
                JSONArray list = new JSONArray();
                for (String[] place : PLACES) {
                    if (place[2].equals(parent) && types.contains(place[3])
                            && place[1].toLowerCase().contains(text)
                            && (!params.containsKey("important") || place[4].equals("1"))) {
                        list.put(new JSONObject().put("id", place[0]).put("name", place[1])
                                .put("parent", new JSONArray().put("Россия стр").put("Челябинская обл")));
                    }
                }
                return new JSONObject().put("error", 0).put("count", list.length()).put("list", list);
            }
        });
    }

    @Test
    public void regionSubordinatesAndTypedQueryComeBackAsAddresses() throws Exception {
        InlineLookupManager lookup = new InlineLookupManager(new InlineService(new ApiExecutor(null)));
        Observer observer = new Observer() {
            @Override
            public void update(final Observable observable, final Object data) {
                events.add(data);
            }
        };
        lookup.fullNotifier.addObserver(observer);
        lookup.detailsNotifier.addObserver(observer);

        // as AddressPresenter.loadAddresses
        lookup.startLookup(REGION, "", LocationClient.DEFAULT_SCOPE, 4L, true);
        // Waits for the background task, then idles the main looper so the event posted there is
        // in events before it is read.
        lookup.fullLookupTask.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        InlineLookupManager.InlineResultEvent full = (InlineLookupManager.InlineResultEvent) events.get(0);
        assertEquals(0, full.errorCode);
        List<String> names = new ArrayList<>();
        for (InlineSubordinate item : full.result.getItems()) {
            names.add(new Address(item).name);
        }
        // Of the three places under REGION only the first two are expected, and in the order they
        // have in PLACES.
        assertEquals(Arrays.asList("Челябинск", "Магнитогорск"), names);

        // as AddressPresenter.searchAddresses
        lookup.lookupTask = new InlineLookupTask();
        // The task is built by hand with the manager's api and dispatcher, and its event is the
        // second one in the shared list.
        lookup.lookupTask.execute(new InlineLookupRequest(lookup.api, lookup.dispatcher, REGION, "магн", LocationClient.DEFAULT_SCOPE));
        lookup.lookupTask.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        InlineLookupManager.InlineDetailsEvent found = (InlineLookupManager.InlineDetailsEvent) events.get(1);
        assertEquals(0, found.errorCode);
        // "магн" matches only Магнитогорск as a lowercase substring, so exactly one landmark is
        // expected.
        assertEquals(1, found.details.getItems().size());
        Landmark landmark = found.details.getItems().get(0);
        Address address = new Address(landmark);
        assertEquals("0010010220000020000000", address.code);
        assertEquals("Магнитогорск", address.name);
        assertEquals(Arrays.asList("Россия стр", "Челябинская обл"), address.parents);
    }
}
