/*
 * Drives the shared menu through Phone as a keypad would, starting each test from the main menu.
 * The tests check that Up and Down keep moving after selections, that the Levels list starts a
 * game, that Info opens the records and help texts, and that a screen shown again as its worker is
 * about to wait still works.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    static ExtendTorpedoMidlet m;

    @BeforeClass
    public static void start() {
        m = Phone.startToMainMenu();
    }

    /**
     * A game left on screen is taken off with the right soft key, which pauses it and goes to the
     * menu; otherwise refreshMenu brings the menu back.
     */
    @Before
    public void mainMenu() {
        if (Phone.current() == m.gameScreen) {
            Phone.press(Phone.RIGHT_SOFT);
        } else {
            m.refreshMenu();
        }
        Phone.waitForMenu();
    }

    /** Up and Down keep moving the selection after a row was selected, in every menu. */
    @Test
    public void upAndDownMoveAfterEverySelection() {
        Phone.menuKey(Phone.DOWN);
        assertEquals(1, m.menu.getSelectedIndex());
        Phone.select("Info", 13);
        assertEquals("Info", m.menu.title);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        assertEquals(2, m.menu.getSelectedIndex());
        Phone.menuKey(Phone.UP);
        assertEquals(1, m.menu.getSelectedIndex());
        Phone.select("Help", 131);
        assertEquals("Help", m.menu.title);
        // Each right soft key goes back one menu: Help to Info (13), then Info to the main menu
        // (1).
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> m.screenId == 13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> m.screenId == 1);
        Phone.waitForMenu();
        // Up on the newly shown main menu lands on its last row.
        Phone.menuKey(Phone.UP);
        assertEquals(m.menu.getItemCount() - 1, m.menu.getSelectedIndex());
    }

    /** Levels lists twenty; row 13 is screen 1213 and starts level 14. */
    @Test
    public void levelsRowThirteenStartsLevelFourteen() {
        Phone.select("Levels", 12);
        assertEquals(20, m.menu.getItemCount());
        Phone.select("Level 14");
        Phone.waitFor(() -> Phone.current() == m.gameScreen);
        assertEquals(14, m.gameScreen.level);
        assertEquals(120, m.screenId);
    }

    @Test
    public void highScoresShowTheRecordsTable() {
        Phone.select("Info", 13);
        Phone.select("High Scores", 130);
        Phone.waitFor(() -> Phone.current() == m.infoScreen);
        assertEquals("Рекорды", m.infoScreen.title);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> m.screenId == 13);
        Phone.waitForMenu();
    }

    /** A help text scrolls through and returns to the Help menu on its own. */
    @Test
    public void helpTextScrollsAndReturns() {
        Phone.select("Info", 13);
        Phone.select("Help", 131);
        Phone.select("Keys");
        Phone.waitFor(() -> Phone.current() == m.infoScreen);
        assertEquals("Keys", m.infoScreen.title);
        // The text must scroll first, and afterwards it brings back the Help menu by itself, with
        // no key pressed.
        Phone.waitFor(() -> m.infoScreen.scrollY > 0);
        Phone.waitForMenu();
        assertEquals(131, m.screenId);
        assertSame(m.menu, Phone.current());
        assertEquals("Help", m.menu.title);
    }

    /** A text shown again just as its worker goes idle still scrolls. */
    @Test
    public void textShownAsItsWorkerGoesIdleScrolls() throws Exception {
        Phone.select("Info", 13);
        Phone.select("Help", 131);
        Phone.select("Keys");
        ScrollScreen text = m.infoScreen;
        Phone.waitFor(() -> Phone.current() == text);
        // The worker is held just before its wait while the text is hidden and shown again; the
        // scroll must still start afterwards.
        Phone.showAsWorkerGoesIdle(text, text.thread, text::hideNotify, text::showNotify);
        Phone.waitFor(() -> text.scrollY > 0);
    }

    /** The menu shown again just as its worker goes idle still runs a selected row. */
    @Test
    public void menuShownAsItsWorkerGoesIdleRunsARow() throws Exception {
        // select waits for commandTicks to reach 0, so it returns only if the worker still runs
        // the chosen row.
        Phone.showAsWorkerGoesIdle(m.menu, m.menu.thread, m.menu::hideNotify, m.menu::showNotify);
        Phone.select("Info", 13);
    }
}
