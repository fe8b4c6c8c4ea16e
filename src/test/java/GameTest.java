import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    static ExtendTorpedoMidlet m;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        m = Phone.startToMainMenu();
        game = m.gameScreen;
    }

    /** Each test starts from the main menu, with a game left running taken off the screen. */
    @Before
    public void mainMenu() {
        if (Phone.current() == game) {
            Phone.press(Phone.RIGHT_SOFT);
        } else {
            m.refreshMenu();
        }
        Phone.waitForMenu();
    }

    static void newGame() {
        Phone.select("New Game");
        Phone.waitFor(() -> Phone.current() == game);
    }

    static void crash() {
        int lives = game.lives;
        for (int i = 0; i < 40 && game.lives == lives; i++) {
            Phone.press(Phone.UP);
        }
    }

    @Test
    public void newGameStartsLevelOne() {
        newGame();
        assertEquals(1, game.level);
        assertEquals(5, game.lives);
        assertEquals(0, game.score);
        assertTrue(game.secondsLeft >= 59);
        assertTrue(m.settings.gameInProgress);
        assertEquals(GameScreen.START_X, game.carX);
        assertEquals(GameScreen.START_Y, game.carY);
    }

    /** Driving into a barrier costs a life and puts the car back at the start. */
    @Test
    public void crashCostsALife() {
        newGame();
        Phone.press(Phone.LEFT);
        crash();
        assertEquals(4, game.lives);
        assertEquals(GameScreen.START_X, game.carX);
        assertEquals(GameScreen.START_Y, game.carY);
        assertFalse(game.gameOver);
    }

    /** Parking scores the seconds left times 10 and starts the next level with lives and score kept. */
    @Test
    public void parkingScoresAndStartsNextLevel() {
        newGame();
        crash();
        int seconds = game.secondsLeft;
        Phone.park(game);
        assertEquals(2, game.level);
        assertEquals(4, game.lives);
        assertEquals(0, game.score % 10);
        assertTrue(game.score <= seconds * 10 && game.score >= (seconds - 10) * 10);
        assertEquals(60, game.secondsLeft);
        assertEquals(2, m.settings.normalModeUnlocked);
    }

    /** Resume carries on with the same level, lives and car, and the clock runs again. */
    static void resume(int seconds) {
        Phone.select("Resume");
        Phone.waitFor(() -> Phone.current() == game);
        assertEquals(1, game.level);
        assertEquals(4, game.lives);
        assertEquals(GameScreen.START_X + GameScreen.STEP, game.carX);
        Phone.waitFor(() -> game.secondsLeft < seconds);
    }

    /** The right soft key leaves for the menu with Resume; Resume carries on with the same game. */
    @Test
    public void resumeCarriesOnAfterTheMenu() throws Exception {
        newGame();
        crash();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
        assertEquals("Resume", m.menu.items[0]);
        int seconds = game.secondsLeft;
        Thread.sleep(1500);
        assertEquals(seconds, game.secondsLeft);

        resume(seconds);

        // A system pause stops the clock and the car; the resume keeps the game on the screen, paused.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        int paused = game.secondsLeft;
        Phone.press(Phone.RIGHT);
        MIDletBridge.getMIDletAccess(m).startApp();
        Thread.sleep(1500);
        assertSame(game, Phone.current());
        assertEquals(paused, game.secondsLeft);
        assertEquals(GameScreen.START_X + GameScreen.STEP, game.carX);

        Phone.press(Phone.RIGHT_SOFT);
        resume(paused);
    }

    /** A system pause and resume on the main menu leave it shown and taking keys. */
    @Test
    public void systemPauseKeepsTheMenu() throws Exception {
        MIDletBridge.getMIDletAccess(m).pauseApp();
        MIDletBridge.getMIDletAccess(m).startApp();
        Phone.settle();
        Phone.waitForMenu();
        Phone.menuKey(Phone.DOWN);
        assertEquals(1, m.menu.getSelectedIndex());
    }

    /** The lives run out: a score above the lowest record goes in at its rank, the rest move down. */
    @Test
    public void gameOverPutsTheScoreInTheRecords() {
        newGame();
        Phone.park(game);
        int score = game.score;
        for (int i = 0; i < 5; i++) {
            crash();
        }
        Phone.waitFor(() -> game.gameOver);
        assertFalse(m.settings.gameInProgress);
        assertEquals(score, m.settings.recordScores[0]);
        assertArrayEquals(new int[] {score, 50, 40, 30, 20, 50, 40, 30, 20, 10}, m.settings.recordScores);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        assertEquals("New Game", m.menu.items[0]);
        Phone.select("Info", 13);
        Phone.select("High Scores", 130);
        Phone.waitFor(() -> Phone.current() == m.infoScreen);
    }

    /** Hard mode gives 45 seconds, scores 20 a second and opens its own levels. */
    @Test
    public void hardModeHasLessTimeAndDoubleScore() {
        Phone.select("Settings", 14);
        Phone.select("Modes", 141);
        Phone.select("Hard", 14);
        m.refreshMenu();
        try {
            newGame();
            assertTrue(game.secondsLeft == 45 || game.secondsLeft == 44);
            int seconds = game.secondsLeft;
            Phone.park(game);
            assertEquals(0, game.score % 20);
            assertTrue(game.score <= seconds * 20 && game.score >= (seconds - 10) * 20);
            assertEquals(45, game.secondsLeft);
            assertEquals(2, m.settings.altModeUnlocked);
        } finally {
            Phone.press(Phone.RIGHT_SOFT);
            Phone.select("Settings", 14);
            Phone.select("Modes", 141);
            Phone.select("Normal", 14);
        }
    }

    /** When the time runs out with a score below every record, the game ends and no record moves. */
    @Test
    public void timeOutWithLowScoreLeavesTheRecords() {
        int[] records = m.settings.recordScores.clone();
        newGame();
        game.secondsLeft = 2;
        Phone.waitFor(() -> game.gameOver);
        assertEquals(0, game.secondsLeft);
        assertFalse(m.settings.gameInProgress);
        assertArrayEquals(records, m.settings.recordScores);
    }

    /** Clearing level 20 ends the game. */
    @Test
    public void lastLevelClearedEndsTheGame() {
        Phone.select("Levels", 12);
        Phone.select("Level 20");
        Phone.waitFor(() -> Phone.current() == game);
        assertEquals(20, game.level);
        assertEquals(3, game.rowCount);
        Phone.park(game);
        Phone.waitFor(() -> game.gameOver);
        assertEquals(20, game.level);
        assertTrue(game.score > 0);
        assertFalse(m.settings.gameInProgress);
    }
}
