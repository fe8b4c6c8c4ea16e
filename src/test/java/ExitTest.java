/*
 * Checks that settings survive a restart: a fresh GameSettings first loads the starting values,
 * then sound, Hard mode, a record and an opened level are changed, the right soft key is pressed
 * on the way back and on the main menu, and a second fresh GameSettings must load the changed
 * values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    /** Exit saves sound, mode and records, and the next start loads them from the RecordStore. */
    @Test
    public void exitKeepsSettingsForTheNextStart() {
        ExtendTorpedoMidlet m = Phone.startToMainMenu();
        GameSettings first = new GameSettings();
        first.load();
        assertFalse(first.soundMuted);
        // Slot 9 is the last hard mode row: 50 - (9 % 5) * 10 = 10.
        assertEquals(10, first.recordScores[9]);

        Phone.select("Settings", 14);
        Phone.select("Sound-On");
        Phone.select("Modes", 141);
        Phone.select("Hard", 14);
        m.settings.recordScores[5] = 700;
        m.settings.altModeUnlocked = 3;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> m.screenId == 1);
        Phone.waitForMenu();
        Phone.press(Phone.RIGHT_SOFT);

        GameSettings next = new GameSettings();
        next.load();
        assertTrue(next.soundMuted);
        assertFalse(next.normalMode);
        assertEquals(700, next.recordScores[5]);
        assertEquals(3, next.altModeUnlocked);
        assertEquals(1, next.normalModeUnlocked);
        assertEquals("RACER", next.recordNames[5]);
    }
}
