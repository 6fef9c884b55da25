/*
 * Fills a FormDataObject for the motors/rus form with JSON-encoded field values, and checks the
 * pairs Params builds from them.
 */
package ru.weltelor.android.auto.api.auto.param;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.weltelor.android.utils.library.forms.FormDataObject;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamsTest {

    /**
     * Sorting makes the check independent of the order Params emits its pairs in; duplicate pairs
     * are kept.
     */
    static List<String> sorted(Params params) {
        List<String> list = new ArrayList<>();
        for (Pair<String, String> pair : params.pairs) {
            list.add(pair.first + "=" + pair.second);
        }
        Collections.sort(list);
        return list;
    }

    @Test
    public void formValuesBecomeRequestPairs() {
        FormDataObject form = new FormDataObject();
        form.setFormId("motors/rus");
        form.putValue("Brand", "{\"ID\":\"12\",\"Value\":\"Лада\"}");
        form.putValue("Models", "{\"IDS\":[\"3\",\"4\"],\"Values\":[\"2107\",\"Нива\"]}");
        form.putValue("Price", "{\"min\":\"100000\",\"max\":\"\"}");
        form.putValue("Fuel", "[\"1\",\"4\"]");
        form.putValue("dubles_2_Options", "[\"7\"]");
        form.putValue("Options", "[\"9\"]");
        form.putValue("Phone", "[{\"Code\":\"351\",\"Number\":\"2000000\"}]");

        // Brand sends its ID, and Models sends each ID as Model[]. An empty max is dropped while
        // min becomes min_Price. dubles_2_Options joins Options[], and a phone row gains an empty
        // Extra.
        assertEquals(Arrays.asList("Brand=12", "Fuel[]=1", "Fuel[]=4", "Model[]=3", "Model[]=4",
                "Options[]=7", "Options[]=9", "Phone[0][Code]=351", "Phone[0][Extra]=",
                "Phone[0][Number]=2000000", "min_Price=100000"), sorted(new Params(form)));
    }
}
