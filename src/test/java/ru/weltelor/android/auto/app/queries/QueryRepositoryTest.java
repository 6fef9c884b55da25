/*
 * Loads a saved query's details from CarServer through QueryRepository. Then, as the search form
 * does, it puts the rubric path and conditions into a FormDataObject and checks the Params built
 * from them. The repository gets its own preference and history names for the test.
 */
package ru.weltelor.android.auto.app.queries;

import static org.junit.Assert.assertEquals;

import android.support.v4.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.weltelor.android.auto.api.auto.CarServer;
import ru.weltelor.android.auto.api.auto.SearchQueriesApi;
import ru.weltelor.android.auto.api.auto.param.Params;
import ru.weltelor.android.auto.app.search.SearchHistory;
import ru.weltelor.android.auto.model.objects.QueryDetails;
import ru.weltelor.android.utils.library.forms.FormDataObject;

@RunWith(RobolectricTestRunner.class)
public class QueryRepositoryTest {

    private CarServer server;

    @Before
    public void start() throws Exception {
        server = new CarServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void savedQueryConditionsBecomeSearchParams() throws Exception {
        // Each condition is either an [operator, value] pair or a plain value. Per the expected
        // pairs below, BETWEEN gives min_ and max_, >= gives min_, in gives one Fuel[] per value,
        // and = gives the plain key.
        server.answer("QueryDetails", new JSONObject().put("Query", new JSONObject()
                .put("QueryID", 7).put("Name", "Лады").put("Rubric", "motors").put("Subrubric", "rus")
                .put("QueryParams", new JSONObject()
                        .put("Price", new JSONArray().put("BETWEEN").put(new JSONArray().put(100000).put(300000)))
                        .put("Year", new JSONArray().put(">=").put(2005))
                        .put("Fuel", new JSONArray().put("in").put(new JSONArray().put(1).put(4)))
                        .put("Rudder", new JSONArray().put("=").put("1"))
                        .put("Exchange", "0")
                        .put("min_Mileage", "1000"))));
        QueryRepository repository = new QueryRepository(new SearchQueriesApi(server.executor()),
                new QueryPreferences(RuntimeEnvironment.getApplication(), "query_test"),
                new SearchHistory(RuntimeEnvironment.getApplication(), "history_test", 50));

        repository.loadDetails(7);
        // await returns null after about 10 s without a result; the next lines then fail on
        // details.
        QueryDetails details = CarServer.await(repository.detailsLoader.observable).response;
        assertEquals(Arrays.asList("QueryDetails"), server.last().get("action"));
        // The id passed to loadDetails goes out as id.
        assertEquals(Arrays.asList("7"), server.last().get("id"));
        assertEquals("rus", details.getSubrubric());

        // as the search form takes the saved conditions and sends them again
        FormDataObject form = new FormDataObject();
        form.setFormId(details.getRubric() + "/" + details.getSubrubric());
        form.setValues(details.getParams());
        List<String> sent = new ArrayList<>();
        for (Pair<String, String> pair : new Params(form).pairs) {
            sent.add(pair.first + "=" + pair.second);
        }
        Collections.sort(sent);
        // Exchange with "0" sends no pair, and min_Mileage passes through unchanged.
        assertEquals(Arrays.asList("Fuel[]=1", "Fuel[]=4", "Rudder=1", "max_Price=300000",
                "min_Mileage=1000", "min_Price=100000", "min_Year=2005"), sent);
    }
}
