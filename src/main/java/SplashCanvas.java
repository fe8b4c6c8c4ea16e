/*
 * Shows a full-screen splash: start2 starts a worker thread and makes this canvas current. paint
 * rebuilds an image from the midlet's byte array on every call and draws it at a position derived
 * from the screen size and key digits; if the image is missing or the checks fail, it ends the
 * midlet instead. The thread sleeps for a delay parsed from a stored string, then calls xConst and
 * xCont on the midlet. Any exception on that path also ends the app.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    private DriftNPark game;
    /**
     * Each character read from this key through digitValue must be a decimal digit. The digits act
     * as indices into the key itself, shift amounts and byte offsets.
     */
    private String scrambleKey = SplashCanvas.decodedStrings[1];
    /**
     * Filled once at class initialisation by running each string through stringToXorChars and
     * decodeXor.
     */
    private static final String[] decodedStrings = new String[]{decodeXor(stringToXorChars("")), decodeXor(stringToXorChars(""))};

    public SplashCanvas(DriftNPark game) {
        this.setFullScreenMode(true);
        this.game = game;
    }

    public void start2() {
        (new Thread(this)).start();
        // The thread is started before the canvas is shown, so the sleep counts from the start of
        // the splash rather than from the first paint.
        Display.getDisplay(this.game).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        Image img = this.loadImage();
        int x;
        int y;
        int anchor;
        // x and y are half-size values from shiftRight. Each must be above a threshold digit, and
        // the anchor must equal a value taken from the key; otherwise the midlet is ended.
        if(img == null || (x = this.shiftRight(this.getWidth())) <= this.digitValue(this.scrambleKey.charAt(this.digitValue(this.scrambleKey.charAt(0)))) || (y = this.shiftRight(this.getHeight())) <= this.digitValue(this.scrambleKey.charAt(this.digitValue(this.scrambleKey.charAt(0)))) || (anchor = this.shiftRight(this.digitValue(this.scrambleKey.charAt(0)) * this.digitValue(this.scrambleKey.charAt(1)))) != this.digitValue(this.scrambleKey.charAt(this.digitValue(this.scrambleKey.charAt(3))))) {
            this.exitApp();
            return;
        }

        g.drawImage(img, x, y, anchor);
    }

    /**
     * The shift amount comes from three nested lookups into the key, each digit choosing the next
     * position.
     */
    private int shiftRight(int value) {
        return value >> this.digitValue(this.scrambleKey.charAt(this.digitValue(this.scrambleKey.charAt(this.digitValue(this.scrambleKey.charAt(3))))));
    }

    // Unscrambles the embedded splash image bytes using digits of the key.
    private Image loadImage() {
        Image image = null;

        try {
            byte[] source = this.game.xBbt;
            byte[] decoded = new byte[source.length];

            for(int i = 0; i < decoded.length; ++i) {
                // Each byte is complemented and reduced by one key digit. Bytes whose index modulo
                // a second digit equals a third get one added back.
                byte value = (byte)(~source[i] - this.digitValue(this.scrambleKey.charAt(1)));
                if(i % this.digitValue(this.scrambleKey.charAt(0)) == this.digitValue(this.scrambleKey.charAt(2))) {
                    ++value;
                }

                decoded[i] = value;
            }

            image = Image.createImage(decoded, 0, decoded.length);
        } catch (Exception e) {
            this.exitApp();
        }

        return image;
    }

    /**
     * Integer.parseInt throws NumberFormatException for any character that is not a digit.
     */
    public int digitValue(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exitApp() {
        this.game.notifyDestroyed();
    }

    public void run() {
        try {
            Thread.sleep(Long.parseLong(decodedStrings[0]));
            this.game.xConst();
            this.game.xCont();
        } catch (Exception e) {
            this.exitApp();
        }

    }

    private static char[] stringToXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 71;
        }

        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, changing the
     * array in place before wrapping it in a String.
     */
    private static String decodeXor(char[] chars) {
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 71;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }
}
