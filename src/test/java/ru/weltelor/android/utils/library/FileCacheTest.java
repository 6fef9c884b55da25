/*
 * Checks that FileCache finds an entry by prefix and number in the app's cache directory, and that
 * config_7 is not taken for number 70. It also checks that readEntry drops the leading empty lines
 * and the final newline.
 */
package ru.weltelor.android.utils.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileCacheTest {

    @Test
    public void readsEntryFromCacheDirWithoutLeadingEmptyLines() throws Exception {
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication(), "config_", null);
        // Checked before the file is written, so the later true comes from the file written below.
        assertFalse(cache.exists(7));

        FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getCacheDir(), "config_7"));
        writer.write("\n\n{\"a\":1}\nsecond\n");
        writer.close();

        assertTrue(cache.exists(7));
        assertFalse(cache.exists(70));
        assertEquals("{\"a\":1}\nsecond", cache.readEntry(7));
    }
}
