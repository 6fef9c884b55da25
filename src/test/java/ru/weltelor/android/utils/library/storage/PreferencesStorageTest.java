/*
 * Saves an Address through one AddressStore and reads it back through another on the same file.
 * The test checks the code and the name, and that isCachedFor accepts only the saved code.
 */
package ru.weltelor.android.utils.library.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.weltelor.android.auto.app.location.Address;
import ru.weltelor.android.auto.app.location.AddressStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesStorageTest {

    @Test
    public void addressStoreReadsBackTheSavedAddressAndKnowsItIsFresh() {
        Context context = RuntimeEnvironment.getApplication();
        Address address = new Address("0010010220000010000000");
        address.name = "Челябинск";
        new AddressStore(context, "location_prefs").saveAddress(address);

        // A second store is used, so the result does not rest on state kept in the first object.
        AddressStore store = new AddressStore(context, "location_prefs");
        Address loaded = store.loadAddress();
        assertEquals("0010010220000010000000", loaded.code);
        assertEquals("Челябинск", loaded.name);
        assertTrue(store.isCachedFor("0010010220000010000000"));
        // A different code of the same length gives false.
        assertFalse(store.isCachedFor("0010010010000000000000"));
    }
}
