/*
 * Checks that AndroidPreferences keeps typed values through a commit and that its visitor reports
 * each stored key exactly once. Each test launches the game through GamePlayer with consent
 * skipped and ends the process afterwards. The visitor's calls are read from the list that
 * GamePlayer.engine() returns, counting only entries added after the visit starts, in the form
 * "Preferences.onInt(3, i, 1)".
 */
package com.zf3.preferences;

import com.zf.GamePlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidPreferencesTest {

    @Before
    public void setUp() {
        GamePlayer.skipConsent();
        GamePlayer.launch();
    }

    @After
    public void tearDown() {
        GamePlayer.endProcess();
    }

    @Test
    public void typedValuesSurviveACommitAndReachTheVisitorOnceEach() {
        // Values are written and committed through one instance but read back through a second, so
        // the checks cover what the commit stored and not only what the writer holds.
        AndroidPreferences preferences = new AndroidPreferences();
        preferences.setInt("i", 1);
        preferences.setLong("l", 2L);
        preferences.setFloat("f", 1.5f);
        // 0.1 + 0.2 is 0.30000000000000004, not 0.3, so a value that passed through float or a
        // rounded text form would fail the raw-bits comparison below.
        preferences.setDouble("d", 0.1 + 0.2);
        preferences.setBool("b", true);
        preferences.setString("s", "text");
        preferences.commit();

        AndroidPreferences loaded = new AndroidPreferences();
        assertEquals(1, loaded.getInt("i", 0));
        assertEquals(2L, loaded.getLong("l", 0));
        assertEquals(1.5f, loaded.getFloat("f", 0), 0f);
        assertEquals(Double.doubleToRawLongBits(0.1 + 0.2), Double.doubleToRawLongBits(loaded.getDouble("d", 0)));
        assertTrue(loaded.getBool("b", false));
        assertEquals("text", loaded.getString("s", ""));
        // A key read under another type is expected to give the default: "l" holds a long, so
        // getInt returns 9, and "d" holds a double, so getLong returns 9.
        assertEquals(9, loaded.getInt("l", 9));
        assertEquals(9L, loaded.getLong("d", 9));
        assertEquals("none", loaded.getString("missing", "none"));
        // allKeys promises no order, so the keys are sorted before they are compared.
        String[] keys = loaded.allKeys();
        Arrays.sort(keys);
        assertArrayEquals(new String[] {"b", "d", "f", "i", "l", "s"}, keys);

        // Remembering the list's size first leaves out calls logged during launch.
        int before = GamePlayer.engine().size();
        loaded.acceptVisitor(3);
        List<String> visited = GamePlayer.engine().subList(before, GamePlayer.engine().size());
        // The first argument of each call is the 3 passed to acceptVisitor, and the double is
        // printed in Java's shortest exact form.
        for (String call : new String[] {"onInt(3, i, 1)", "onLong(3, l, 2)", "onFloat(3, f, 1.5)",
                "onDouble(3, d, 0.30000000000000004)", "onBool(3, b, true)", "onString(3, s, text)"}) {
            assertEquals(call, 1, Collections.frequency(visited, "Preferences." + call));
        }
        // Exactly six entries means no key was reported twice and nothing else was logged.
        assertEquals(6, visited.size());
    }

    @Test
    public void eraseAndClear() {
        AndroidPreferences preferences = new AndroidPreferences();
        preferences.setDouble("score", 2.5);
        preferences.setInt("level", 4);
        preferences.commit();
        // hasKey already sees the erase before any commit.
        preferences.erase("score");
        assertFalse(preferences.hasKey("score"));
        // The same key now holds a long instead of a double, and a fresh instance is expected to
        // read it as 7.
        preferences.setLong("score", 7L);
        preferences.commit();
        assertEquals(7L, new AndroidPreferences().getLong("score", 0));

        // Like erase, clear is visible at once, but only the commit makes a new instance see zero
        // keys.
        preferences.clear();
        assertFalse(preferences.hasKey("level"));
        preferences.commit();
        assertEquals(0, new AndroidPreferences().allKeys().length);
    }
}
