/*
 * Checks that PreferenceStore.encode, given a key name, turns text with a non-ASCII letter and an
 * emoji into a different code. The same input must give the same code each time, and decode must
 * turn that code back into the text.
 */
package util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void storedTextDecodesBackAndTheSameTextAlwaysGivesTheSameCode() {
        String question = "Wie hieß mein erstes Haustier? 🐶";
        String code = PreferenceStore.encode("pattern_lock", question);
        assertNotEquals(question, code);
        assertEquals(code, PreferenceStore.encode("pattern_lock", question));
        assertEquals(question, PreferenceStore.decode("pattern_lock", code));
        assertEquals("", PreferenceStore.decode("pattern_lock", ""));
    }
}
