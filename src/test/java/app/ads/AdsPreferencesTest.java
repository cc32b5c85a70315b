/*
 * Checks two rules of AdsPreferences: the old-user check turns true once the flag has been stored
 * at all, even as false, and an int written through one instance is read back by a new one.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsPreferencesTest {

    @Test
    public void oldUserIsKnownByPresenceAndValuesPersistAcrossInstances() {
        // Empties the backing file first so isOldUser starts with no stored flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdsPreferences", 0).edit().clear().commit();
        AdsPreferences prefs = new AdsPreferences(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isOldUser());
        prefs.setOldUser(false);
        assertTrue(prefs.isOldUser());

        prefs.putInt(AdKey.values()[0], 7);
        assertEquals(7, new AdsPreferences(RuntimeEnvironment.getApplication())
                .getInt(AdKey.values()[0], 0));
    }
}
