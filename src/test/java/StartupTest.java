import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {

    /** Advert, then after a key the intro, the sound question, the prompt and the main menu. */
    @Test
    public void startShowsAdvertThenIntroThenMainMenu() throws Exception {
        ExtendTorpedoMidlet m = Phone.start();
        // The screen to come back to after the advert is the one the game's constructor set.
        assertSame(m.splashScreen, m.originCanvas);
        Phone.waitFor(() -> Phone.current() == m.advSlip);
        Thread.sleep(1000);
        // The intro waits behind the advert.
        assertEquals(0, m.splashScreen.carX);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.current() == m.splashScreen);
        Phone.waitFor(() -> m.splashScreen.frame == 6);
        Phone.waitFor(() -> m.splashScreen.soundMenu);
        assertFalse(m.splashScreen.muteSelected);
        Phone.press(Phone.DOWN);
        assertTrue(m.splashScreen.muteSelected);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(m.splashScreen.promptShown);
        assertTrue(m.settings.soundMuted);

        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        assertEquals(1, m.screenId);
        assertEquals("Drift N Park", m.menu.title);
        assertEquals(4, m.menu.getItemCount());
        assertEquals("New Game", m.menu.items[0]);
    }
}
