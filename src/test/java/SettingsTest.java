/*
 * Drives one shared game MIDlet through its Settings menu with simulated key presses and checks
 * both the menu text and the settings fields behind it. The MIDlet is started once for the class,
 * so each test relies on the per-test setup to return to Settings, and on earlier tests leaving no
 * state it cannot rebuild.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    static ExtendTorpedoMidlet m;

    @BeforeClass
    public static void start() {
        m = Phone.startToMainMenu();
    }

    @Before
    public void settingsMenu() {
        // Rebuilds the menu first, because the shared MIDlet may still show whatever screen or
        // selection the previous test left.
        m.refreshMenu();
        Phone.select("Settings", 14);
    }

    @Test
    public void soundFlipsOnAndOff() {
        assertEquals("Sound-On", m.menu.items[0]);
        Phone.select("Sound-On");
        assertEquals("Sound-Off", m.menu.items[0]);
        assertTrue(m.settings.soundMuted);
        Phone.select("Sound-Off");
        assertEquals("Sound-On", m.menu.items[0]);
        assertFalse(m.settings.soundMuted);
        // Toggling sound relabels the item in place rather than leaving the Settings screen.
        assertEquals(14, m.screenId);
    }

    /** Picking the other mode drops the game in progress; picking the same one keeps it. */
    @Test
    public void modesPickNormalOrHard() {
        m.refreshMenu();
        Phone.select("New Game");
        // Starting a game and backing out makes a game in progress, shown by Resume, so the mode
        // changes below can show whether it is kept or dropped.
        Phone.waitFor(() -> Phone.current() == m.gameScreen);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
        assertEquals("Resume", m.menu.items[0]);

        Phone.select("Settings", 14);
        Phone.select("Modes", 141);
        assertEquals(0, m.menu.getSelectedIndex());
        Phone.select("Normal", 14);
        assertTrue(m.settings.normalMode);
        assertTrue(m.settings.gameInProgress);

        Phone.select("Modes", 141);
        Phone.select("Hard", 14);
        assertFalse(m.settings.normalMode);
        assertFalse(m.settings.gameInProgress);

        // Modes opens on Hard, and Up still moves the selection.
        Phone.select("Modes", 141);
        assertEquals(1, m.menu.getSelectedIndex());
        Phone.menuKey(Phone.UP);
        assertEquals(0, m.menu.getSelectedIndex());
        Phone.select("Normal", 14);
        assertTrue(m.settings.normalMode);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> m.screenId == 1);
        Phone.waitForMenu();
        assertEquals("New Game", m.menu.items[0]);
    }

    @Test
    public void resetScoresAsksAndResets() {
        // A seeded record lets the declined reset be checked as keeping the score 900.
        m.settings.recordNames[0] = "ACE";
        m.settings.recordScores[0] = 900;
        Phone.select("Reset Scores");
        Phone.waitFor(() -> Phone.current() == m.splashScreen);
        assertTrue(m.splashScreen.resetPrompt);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
        assertEquals(900, m.settings.recordScores[0]);

        Phone.select("Reset Scores");
        Phone.waitFor(() -> Phone.current() == m.splashScreen);
        // Right soft declined the reset above; Up then Fire accepts it here.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        assertSame(m.menu, Phone.current());
        assertEquals(14, m.screenId);
        for (int i = 0; i < 10; i++) {
            assertEquals("RACER", m.settings.recordNames[i]);
            // Parsed as 50 - ((i % 5) * 10), so i=0 gives 50, i=3 gives 20, i=7 gives 30; the
            // scores run 50 down to 10 twice.
            assertEquals(50 - i % 5 * 10, m.settings.recordScores[i]);
        }
    }
}
