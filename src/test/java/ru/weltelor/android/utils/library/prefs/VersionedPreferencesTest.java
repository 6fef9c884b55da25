/*
 * Checks that QueryPreferences still reads counters from a version-1 file, where they were ints,
 * and that a saved count reads back through a new instance on the same file.
 */
package ru.weltelor.android.utils.library.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.weltelor.android.auto.app.queries.QueryPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionedPreferencesTest {

    @Test
    public void queryCountsOfAnOlderFileAreMigratedAndSavedCountsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // A file of version 1 kept the counters as int.
        context.getSharedPreferences("queries", Context.MODE_PRIVATE).edit()
                .putInt("v", 1).putInt("countNew7", 3).commit();

        QueryPreferences preferences = new QueryPreferences(context, "queries");
        assertEquals(3, preferences.getCountNew(7));

        // Only the count 12 for 8 is checked; the 1000 is not read back.
        preferences.saveCount(8, 12, 1000);
        assertEquals(12, new QueryPreferences(context, "queries").getCountNew(8));
    }
}
