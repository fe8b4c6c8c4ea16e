/*
 * Shows either a block of text that scrolls upward by itself or, when the title is the records
 * title, a fixed table of five names and scores. wrapText splits the text into the lines array by
 * measured width. showNotify loads the images and wakes a worker started in the constructor, which
 * every 20 ms repaints, sets the scroll speed from the held arrow keys, and moves scrollY and
 * scrollIndex. Commands never reach the platform: addCommand, removeCommand and setCommandListener
 * keep them in fields, and keyPressed fires them for key codes -6 and -7. hideNotify stops the
 * animation, and the worker then sleeps on the canvas monitor until showNotify notifies it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollScreen extends Canvas implements Runnable {

    String title;
    /**
     * Wrapped lines; starts with room for five and grows by five in growLines. wrapText sets the
     * first lineCount entries.
     */
    String lines[] = {null, null, null, null, null};
    /**
     * lineCount is the number of wrapped lines, scrollIndex the first one drawn, drawnLines the
     * index just past the last line drawn in the latest paint, and totalLines the count the worker
     * compares against to stop.
     */
    byte lineCount, scrollIndex, totalLines, drawnLines, padding = 6, lineHeight;
    /**
     * The layout assumes a 320 px tall screen.
     */
    int width = getWidth(), height = 320;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Command okCommand, backCommand;
    CommandListener comList;
    DriftNPark midlet;
    Thread thread = null;
    int scrollY = 0;
    /**
     * ScrollStart makes the worker animate, active gates the speed and scroll update, loaded picks
     * what stopScroll does, and paused (set while hidden) blocks the command keys except on the
     * records screen.
     */
    boolean active, ScrollStart = false, loaded = false, paused;
    public Image arrowUp, arrowDown, background = null, ok;
    // extra pixels added to the base scroll step of 2 per frame
    byte speed;
    /**
     * Key state from keyPressed and keyReleased; the momentum flags let speed decay back to 0
     * after a key is released. hasScrolled records that a line has left the top, which holding up
     * needs before it can scroll back.
     */
    boolean hasScrolled, downHeld, upHeld, downMomentum, upMomentum;

    public ScrollScreen(DriftNPark m, String s) {
        hasScrolled = false;
        title = s;
        midlet = m;
        midlet.setFullScreen(this);
        // Line pitch: with a 13 px font this is 13 + 6 - 3 = 16 px.
        lineHeight = (byte) (font.getHeight() + padding - 3);
        // The worker starts at once but idles in wait until showNotify sets ScrollStart and
        // notifies it.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void setTitle(String s) {
        title = s;
    }

    public final void paint(Graphics g) {
        try {
            if (background != null) {
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
            if (title != null) {
                g.setColor(0xffffff);
                g.drawString(title, width / 2, 29, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(235, 205, 205);
            g.setFont(font);
            // Compared by reference, so this branch runs only when title is the same String object
            // as this literal, which a caller passing the same literal provides.
            if (title == "Рекорды") {
                int k;
                // The bold header font replaces the field. Both branches below set it back to the
                // plain small font that wrapText measures with.
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(font);
                g.drawString("ИМЯ", width / 5, 100, Graphics.TOP | Graphics.LEFT);
                g.drawString("ОЧКИ", width * 2 / 3 - 20, 100, Graphics.TOP | Graphics.LEFT);
                g.setColor(217, 232, 254);
                // Six 23 px rows from y 97: a header and five entries. After the loop k is 6, so
                // the divider runs from 97 to 235.
                for (k = 0; k < 6; k++) {
                    g.drawRect(40, 97 + k * 23, width - 80, 23);
                }
                g.drawLine(width / 2, 97, width / 2, 97 + k * 23);
                // normalMode selects entries 0-4; otherwise entries 5-9 are drawn in the same five
                // rows, 24 px apart from y 122.
                if (midlet.settings.normalMode) {
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    g.setFont(font);
                    g.drawString("Легкий режим", width / 2, 65, Graphics.TOP | Graphics.HCENTER);
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(235, 205, 205);
                    for (k = 0; k < 5; k++) {
                        g.drawString(midlet.settings.recordNames[k], width / 5, 122 + k * 24, Graphics.TOP | Graphics.LEFT);
                        g.drawString(String.valueOf(midlet.settings.recordScores[k]), width * 2 / 3 - 20, 122 + k * 24, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    g.setFont(font);
                    g.drawString("Тяжелый режим", width / 2, 65, Graphics.TOP | Graphics.HCENTER);
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.setColor(235, 205, 205);
                    for (k = 5; k < 10; k++) {
                        g.drawString(midlet.settings.recordNames[k], width / 5, 122 + (k - 5) * 24, Graphics.TOP | Graphics.LEFT);
                        g.drawString(String.valueOf(midlet.settings.recordScores[k]), width * 2 / 3 - 20, 122 + (k - 5) * 24, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // Text is clipped to y 55 to 290, so lines appear and vanish inside the panel.
                g.setClip(0, 55, width, 235);
                // A single line is drawn centred instead of scrolling.
                if (lineCount == 1) {
                    g.drawString(lines[0], width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                    drawnLines = lineCount;
                } else {
                    // scrollY moves the text up. showNotify sets it to -50, so the first line
                    // starts at y 287, just above the clip's bottom edge, and each tick raises the
                    // text by 2 + speed.
                    int y = 237 - scrollY,
                            index;
                    // Draws from scrollIndex while each line would end above y 310. The index
                    // after the loop becomes drawnLines, so drawnLines == lineCount means the last
                    // line is on screen.
                    for (index = scrollIndex; index < lineCount && y + lineHeight < height - 10; index++) {
                        g.drawString(lines[index], 45, y, Graphics.TOP | Graphics.LEFT);
                        y += lineHeight;
                    }
                    drawnLines = (byte) index;
                }
                g.setClip(0, 0, width, height);
                // The down arrow shows while lines remain below; the up arrow shows once more than
                // 11 lines are counted or all are drawn.
                if (drawnLines != lineCount) {
                    g.drawImage(arrowDown, this.getWidth() - 45, 280, Graphics.TOP | Graphics.LEFT); //arrow down
                }
                if (drawnLines > 11 || drawnLines == lineCount) {
                    g.drawImage(arrowUp, this.getWidth() - 45, 57, Graphics.TOP | Graphics.LEFT); //arrow up
                }
            }
            g.setColor(0xffffff);
            // Only the ok command gets an on-screen marker; the back command has none.
            if (okCommand != null) {
                g.drawImage(ok, 0, height - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Loops while the thread field still refers to this worker, so replacing the field ends it at
     * its next check. Any exception, including an interrupt while waiting, leaves the loop,
     * because the catch is outside it.
     */
    public final void run() {
        try {
            Thread t = Thread.currentThread();
            do {
                if (t != thread) {
                    break;
                }
                if (ScrollStart) {
                    synchronized (this) {
                        this.wait(20L);
                    }
                    // serviceRepaints makes the paint finish now, so the drawnLines read below
                    // reflects this tick's frame.
                    repaint();
                    serviceRepaints();
                    if (active) {
                        // Holding down raises speed to at most 3, a step of 5 px per 20 ms tick.
                        // After release, speed falls by one per tick while downMomentum is set.
                        if (downHeld) {
                            if (speed < 3) {
                                speed = (byte) (speed + 1);
                            }
                        } else {
                            if (!(speed > 0) || !downMomentum) {
                                downMomentum = false;
                            } else {
                                speed = (byte) (speed - 1);
                            }
                        }
                        // Holding up scrolls back only after a line has left the top and while
                        // scrollIndex > 0, with speed falling to -8, a step of -6 px. Otherwise,
                        // with no up momentum and at most 11 drawn lines, holding up sets speed
                        // -2, a step of 0 that holds the text still. Holding no key sets speed 0,
                        // the plain 2 px drift.
                        if (!upHeld || !hasScrolled || scrollIndex == 0) {
                            if (!upMomentum && drawnLines <= 11 && upHeld) {
                                speed = -2;
                            } else {
                                if (!upMomentum && drawnLines <= 11 && !upHeld && !downHeld) {
                                    speed = 0;
                                }
                            }
                            // After up is released, a negative speed climbs by one per tick while
                            // upMomentum is set; once speed is not negative, the flag is cleared.
                            if (speed < 0 && upMomentum) {
                                speed = (byte) (speed + 1);
                            } else {
                                upMomentum = false;
                            }
                        } else {
                            if (speed > -8) {
                                speed = (byte) (speed - 1);
                            }
                        }
                        scrollY += 2 + speed;
                        // Line swaps keep the text in place. When scrollY reaches lineHeight +
                        // 175, the top line is dropped and scrollY falls by lineHeight. With
                        // lineHeight 16 the top line sits at 237 - 191 = 46 and the next at 62;
                        // after the swap the new top line is drawn at 237 - 175 = 62, where it
                        // already was. Holding up below lineHeight + 150 brings the previous line
                        // back the same way.
                        if (this.scrollY <= lineHeight + 150 && scrollIndex > 0) {
                            if (upHeld) {
                                scrollIndex--;
                                scrollY += lineHeight;
                            }
                        } else if (this.scrollY >= lineHeight + 175) {
                            hasScrolled = true;
                            scrollIndex++;
                            this.scrollY -= lineHeight;
                        }
                        // Scrolling goes on while totalLines is greater than drawnLines - 1;
                        // otherwise stopScroll ends it.
                        if (totalLines > drawnLines - 1) {
                            continue;
                        }
                        stopScroll();
                    }
                } else {
                    synchronized (this) {
                        // Arrows are dropped while idle; showNotify reloads them. A showNotify
                        // that ran since the check above has set ScrollStart, so the worker goes on.
                        if (!ScrollStart) {
                            arrowUp = null;
                            arrowDown = null;
                            this.wait();
                        }
                    }
                }
            } while (true);
        } catch (Exception e) {
        }
    }

    /**
     * Two endings: with loaded set, it only frees the background and stops the animation.
     * Otherwise it also navigates to midlet.screenId / 10, so screen 23 leads to 2.
     */
    public final void stopScroll() {
        if (loaded) {
            background = null;
            System.gc();
            ScrollStart = false;
            loaded = false;
        } else {
            ScrollStart = false;
            midlet.navigate(midlet.screenId / 10);
        }
    }

    /**
     * Overrides the Displayable method without calling it, so only this canvas's own fields
     * change; any other command is ignored.
     */
    public final void removeCommand(Command command) {
        if (command == okCommand) {
            okCommand = null;
            return;
        }
        if (command == backCommand) {
            backCommand = null;
            return;
        }
    }

    /**
     * Sorts by type: BACK, CANCEL and EXIT go to the back slot, and every other type to the ok
     * slot. Each slot holds one command, so a later one replaces the earlier.
     */
    public final void addCommand(Command command) {
        int commandType = command.getCommandType();
        if (commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT) {
            backCommand = command;
            return;
        } else {
            okCommand = command;
        }
    }

    /**
     * Kept for keyPressed, which calls commandAction itself.
     */
    public final void setCommandListener(CommandListener commandlistener) {
        comList = commandlistener;
    }

    /**
     * Splits s into lines by measured width in the current font. wordWidth sums the word being
     * read, lineWidth is the width already on the line, and start marks the first character not
     * yet copied. A line breaks at CR or LF, or when a word would push past maxWidth - 30; a word
     * alone on its line is split at that character instead. For a 240 px screen with a 10 px M,
     * maxWidth is 180 and lines break past 150 px.
     */
    public final void wrapText(String s) {
        char chars[];
        int i, wordWidth, lineWidth, start, maxWidth;
        boolean last = false;
        i = wordWidth = lineWidth = start = 0;
        maxWidth = width - font.stringWidth("M") - 50;
        scrollIndex = 0;
        lineCount = 0;
        lines[lineCount] = "";
        // The appended space ends the last word, so it is copied in like the others.
        for (chars = (s + " ").toCharArray(), i = 0; i < chars.length; i++) {
            wordWidth += font.charWidth(chars[i]);
            // 13 and 10 are CR and LF.
            if (chars[i] == 13 || chars[i] == 10) {
                lines[lineCount] += new String(chars, start, i - start);
                lineCount++;
                growLines(lineCount);
                lines[lineCount] = "";
                start = i + 1;
                lineWidth = wordWidth = 0;
                continue;
            }
            // 32 is a space: the word and the space are appended, and lineWidth is re-measured
            // from the whole line.
            if (chars[i] == 32) {
                lines[lineCount] += new String(chars, start, i - start) + " ";
                start = i + 1;
                lineWidth = font.stringWidth(lines[lineCount]);
                wordWidth = 0;
                last = true;
            } else if (wordWidth + lineWidth > maxWidth - 30) {
                if (last) {
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = new String(chars, start, i - start);
                    last = false;
                } else {
                    lines[lineCount] += new String(chars, start, i - start);
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = "";
                }
                // Character i is carried into the new line, so measuring restarts from it.
                wordWidth = font.charWidth(chars[i]);
                lineWidth = font.stringWidth(lines[lineCount]);
                start = i;
            }
        }
        // Counts the line still being built, so even an empty string gives lineCount 1.
        lineCount++;
        growLines(lineCount);
        // totalLines is what the worker's stop test reads.
        totalLines = lineCount;
    }

    /**
     * Called with the index about to be written. When it equals the array length, the array is
     * copied into one five entries longer, so writing index 5 of a 5-entry array grows it to 10.
     */
    public final void growLines(int i) {
        int size;
        String grown[];
        if (i == lines.length) {
            size = lines.length;
            grown = new String[size + 5];
            System.arraycopy(lines, 0, grown, 0, size);
            lines = grown;
            System.gc();
        }
    }

    /**
     * Any key release clears both directions, letting the momentum logic in run slow the scroll.
     */
    public final void keyReleased(int i) {
        downHeld = false;
        upHeld = false;
    }

    /**
     * Key codes -2 and -1 mark down and up as held for the worker. -6 and -7 play a sound, fire
     * the ok or back command through the listener, and stop the scroll animation; they are ignored
     * while paused, except on the records screen.
     */
    public final void keyPressed(int i) {
        if (i == -2) {
            downHeld = true;
            downMomentum = true;
        }
        if (i == -1) {
            upHeld = true;
            upMomentum = true;
        }
        if (!paused || title == "Рекорды") {
            if (i == -6) {
                if (okCommand != null && comList != null) {
                    midlet.playSound(5);
                    comList.commandAction(okCommand, this);
                    ScrollStart = false;
                }
            } else if (i == -7) {
                if (backCommand != null && comList != null) {
                    midlet.playSound(5);
                    comList.commandAction(backCommand, this);
                    ScrollStart = false;
                }
            }
        }
        repaint();
    }

    /**
     * Reloads the images hideNotify dropped and resets the key state. Text screens restart
     * scrolling from scrollY -50 and wake the worker; the records screen stays static with fixed
     * scroll values.
     */
    public final void showNotify() {
        try {
            background = Image.createImage("/dataform.png");
            ok = Image.createImage("/ok.png");
            arrowUp = Image.createImage("/up.png");
            arrowDown = Image.createImage("/down.png");
        } catch (Exception e) {
        }
        downHeld = false;
        upHeld = false;
        if (title != "Рекорды") {
            scrollY = -50;
            ScrollStart = true;
            // notify must be called while holding the monitor the worker waits on.
            synchronized (this) {
                this.notify();
            }
        } else {
            scrollY = 78;
            scrollIndex = 0;
            totalLines = 2;
            drawnLines = 2;
            hasScrolled = false;
        }
        active = true;
        paused = false;
        repaint();
    }

    /**
     * Pauses and stops the animation, drops the images, clears hasScrolled and requests garbage
     * collection. The worker falls back to its idle wait on its next pass.
     */
    public final void hideNotify() {
        midlet.stopSounds();
        paused = true;
        ScrollStart = false;
        active = false;
        arrowUp = null;
        arrowDown = null;
        background = null;
        ok = null;
        hasScrolled = false;
        System.gc();
    }
}
