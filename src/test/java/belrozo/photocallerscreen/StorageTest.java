/*
 * Round-trips storage without any screen. TinyDB lists holding commas, an empty string, quotes,
 * brackets and non-ASCII text must come back equal and in order, even through a new instance.
 * PrefLoader must give 0 before anything is stored and the stored number afterwards.
 */
package belrozo.photocallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import belrozo.photocallerscreen.Utilities.PrefLoader;
import belrozo.photocallerscreen.util.TinyDB;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void storedListsAndPreferencesReadBackAsStored() {
        Context context = RuntimeEnvironment.getApplication();
        TinyDB db = new TinyDB(context);
        assertTrue(db.getListString("Calculation").isEmpty());
        ArrayList<String> frames = new ArrayList<>(Arrays.asList("content://a?x=1,2", "", "‚‗‚ \"quoted\" [é]", "b"));
        db.putListString("Calculation", frames);
        // A fresh instance reads from preferences, not from the object that stored the list.
        assertEquals(frames, new TinyDB(context).getListString("Calculation"));
        db.remove("Calculation");
        assertTrue(db.getListString("Calculation").isEmpty());

        // Nothing is stored yet, so LoadPref parses its "0" default.
        assertEquals(0, PrefLoader.LoadPref("Theme", context));
        PrefLoader.SavePref("Theme", "12", context);
        assertEquals(12, PrefLoader.LoadPref("Theme", context));
    }
}
