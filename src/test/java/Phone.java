import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real ExtendTorpedoMidlet in MicroEmulator in this JVM, built as its Headless runner
 * builds it, on the game's 240x320 device, and hands keys to it as the phone's keypad would.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static ExtendTorpedoMidlet midlet;

    static ExtendTorpedoMidlet start() {
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--device", "device/device.xml", "ExtendTorpedoMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = (ExtendTorpedoMidlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the MIDlet and goes past the advert, the intro and its sound question. */
    static ExtendTorpedoMidlet startToMainMenu() {
        start();
        waitFor(() -> current() == midlet.advSlip);
        press(LEFT_SOFT);
        waitFor(() -> midlet.splashScreen.soundMenu);
        press(FIRE);
        press(FIRE);
        waitForMenu();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** A key press and release, then a wait until the display has handled them. */
    static void press(int key) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(key);
        access.keyReleased(key);
        settle();
    }

    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        await(done);
    }

    static void await(CountDownLatch done) {
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the shared menu is shown and takes keys again. */
    static void waitForMenu() {
        waitFor(() -> current() == midlet.menu && !midlet.menu.moving && !midlet.menu.launching);
    }

    /** A key on the shown menu, then a wait until its highlight has moved. */
    static void menuKey(int key) {
        press(key);
        waitForMenu();
    }

    /**
     * Moves the menu's selection down to the row with this label and selects it with FIRE, then
     * waits until the menu's worker has run the command: it may show the next screen before it
     * records the screen id, and a key pressed in between would be mapped from the old id.
     */
    static void select(String label) {
        waitForMenu();
        int row = Arrays.asList(midlet.menu.items).indexOf(label);
        while (midlet.menu.getSelectedIndex() != row) {
            press(DOWN);
            waitFor(() -> !midlet.menu.moving);
        }
        press(FIRE);
        waitFor(() -> midlet.menu.commandTicks == 0);
    }

    /** Selects a row and waits until the screen id is the one expected. */
    static void select(String label, int screenId) {
        select(label);
        waitFor(() -> midlet.screenId == screenId);
    }

    /**
     * Hides and shows a screen again just as its worker goes idle: a thread holds the display's
     * event queue, so the worker stops in a repaint call, outside the screen's monitor. Holding the
     * monitor, this runs hide, lets the worker read its idle flag and stand blocked before the
     * synchronized block of its wait(), and runs show there, as the event thread could.
     */
    static void showAsWorkerGoesIdle(Object screen, Thread worker, Runnable hide, Runnable show)
            throws Exception {
        Field queue = Display.class.getDeclaredField("eventDispatcher");
        queue.setAccessible(true);
        Object events = queue.get(Display.getDisplay(midlet));
        CountDownLatch release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (events) {
                await(release);
            }
        }).start();
        String queueClass = events.getClass().getName();
        waitFor(() -> worker.getState() == Thread.State.BLOCKED
                && Arrays.stream(worker.getStackTrace()).anyMatch(f -> f.getClassName().equals(queueClass)));
        synchronized (screen) {
            hide.run();
            release.countDown();
            waitFor(() -> worker.getState() == Thread.State.BLOCKED
                    && worker.getStackTrace()[0].getClassName().equals(screen.getClass().getName()));
            show.run();
        }
    }

    /** Drives the car through the gap of each row, from the bottom up, and into the bay. */
    static void park(GameScreen game) {
        int level = game.level;
        for (int row = game.rowCount - 1; row >= 0 && game.level == level; row--) {
            int gapX = game.blockX[2 * row] + game.blockW[2 * row];
            drive(game, gapX + 8, game.blockY[2 * row] - GameScreen.CAR_H);
        }
        drive(game, game.bayX + 8, GameScreen.BAY_Y + 8);
    }

    /** Steps the car horizontally, then vertically, to a point; stops when the level is cleared. */
    static void drive(GameScreen game, int x, int y) {
        int level = game.level;
        for (int i = 0; i < 40 && game.carX != x && game.level == level && !game.allCleared; i++) {
            press(game.carX < x ? RIGHT : LEFT);
        }
        for (int i = 0; i < 40 && game.carY != y && game.level == level && !game.allCleared; i++) {
            press(game.carY < y ? DOWN : UP);
        }
    }
}
