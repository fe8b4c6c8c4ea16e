/*
 * Runs a start-up sequence on one canvas: two car sprites cross the screen, then a seven-frame
 * animation plays forward and back, then a sound on/off choice appears, then a blinking prompt
 * waits for one more key. A single worker thread runs three loops in turn, each repainting every
 * 200 ms. The boolean flags introShown, soundMenu and promptShown carry the phase in that order,
 * and keyPressed sets the flags that end each loop. When resetPrompt is true, the same canvas
 * instead asks whether to reset the record tables. In that mode showNotify does not start the
 * worker, and keyPressed alone settles the choice and navigates to midlet.screenId. Images are
 * loaded in the constructor and showNotify and dropped by releaseResources.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ConfirmScreen extends Canvas implements Runnable {

    private DriftNPark midlet;
    /**
     * Created once with the canvas. A Java Thread can be started only once, so showNotify guards
     * the start with isAlive and running.
     */
    Thread thread = new Thread(this);
    Image[] animFrames;
    Image car;
    /**
     * Flags read by run, paint and keyPressed. resetPrompt selects the record-reset dialog,
     * muteSelected and resetSelected hold each dialog's highlighted answer, and reversing marks
     * the animation playing backwards.
     */
    boolean muteSelected, promptShown, soundMenu, introShown, resetPrompt, resetSelected, running, reversing;
    /**
     * Index into animFrames, 0 to 6; the constructor and releaseResources also use it as a loop
     * counter, and releaseResources leaves it at 7.
     */
    byte frame;
    Image scoreboard, lineImage;
    /**
     * carX and carX2 are the x positions of the two intro cars, which start at the left and right
     * edges and move 30 px per tick. blink is a tick counter that drives flashing and colour
     * cycling in paint.
     */
    int width, height, carX, carX2, blink;
    Font font;

    public ConfirmScreen(DriftNPark m) {
        promptShown = false;
        soundMenu = false;
        introShown = true;
        resetPrompt = false;
        resetSelected = false;
        running = false;
        reversing = false;
        width = getWidth();
        // The layout assumes a 320 px tall screen; only the width is read from the canvas.
        height = 320;
        blink = 0;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        midlet = m;
        midlet.setFullScreen(this);
        blink = 1;
        // Loads /m4masti0.png to /m4masti6.png in order. A failure stops loading silently, leaving
        // the later entries null.
        try {
            animFrames = new Image[7];
            frame = 0;
            while (frame < 7) {
                animFrames[frame] = Image.createImage("/m4masti" + frame + ".png");
                frame++;
            }
            car = Image.createImage("/car.png");
        } catch (Exception e) {
        }
        frame = 0;
        carX = 0;
        // The second car starts at the right edge and moves left.
        carX2 = this.getWidth();
    }

    public final void showNotify() {
        // Preselects the sound answer from the stored setting each time the screen is shown.
        muteSelected = midlet.settings.soundMuted;
        try {
            // The scoreboard and line images are kept once loaded, but car is reloaded every time
            // because releaseResources clears it.
            if (scoreboard == null) {
                scoreboard = Image.createImage("/scoreboard.png");
            }
            if (lineImage == null) {
                lineImage = Image.createImage("/line.png");
            }
            car = Image.createImage("/car.png");
        } catch (Exception e) {
        }
        try {
            // Thread.start may be called only once per Thread object; a repeated call throws, and
            // the catch below prints it. The reset dialog never starts the worker.
            if (!running && !thread.isAlive() && !resetPrompt) {
                thread.start();
            }
        } catch (Exception ex) {
            System.out.println("Exception here");
            ex.printStackTrace();
        }
    }

    /**
     * Stops sounds and drops every image reference so the memory can be reclaimed; both exits of
     * the reset dialog call it before navigating.
     */
    public final void releaseResources() {
        midlet.stopSounds();
        scoreboard = null;
        lineImage = null;
        frame = 0;
        for (; frame < 7; frame++) {
            animFrames[frame] = null;
        }
        car = null;
    }

    /**
     * Runs the three phases as consecutive loops on the worker, each ticking by waiting 200 ms on
     * the canvas monitor. A loop exits when its flags change, and clearing running ends all of
     * them.
     */
    public final void run() {
        running = true;
        do {
            if (!running || soundMenu) {
                break;
            }
            // The intro waits while another screen, such as the start-up advert, is shown.
            if (isShown()) {
                // After eight shown ticks carX reaches 240 and paint switches from the cars to the
                // frame animation. Frame stepping starts on the ninth tick, when carX is 270.
                carX += 30;
                carX2 -= 30;
                if (carX > 240) {
                    // Ticks 9 to 14 raise frame from 1 to 6, and the next six lower it back to 0
                    // with reversing set. The tick after that, the 21st (over 4 s at 200 ms each),
                    // moves on to the sound menu.
                    if (frame < 6 && !reversing) {
                        frame++;
                    } else if (frame > 0 && !promptShown) {
                        frame--;
                        reversing = true;
                    } else if (reversing) {
                        soundMenu = true;
                        introShown = false;
                    }
                }
            }
            repaint();
            try {
                synchronized (this) {
                    this.wait(200L);
                }
            } catch (Exception e) {
            }
            continue;
        } while (true);
        // Sound-menu phase: blink rises by one per tick, so paint's even/odd test flashes the
        // highlighted answer every 200 ms. The loop ends when the answer is confirmed
        // (promptShown) or running is cleared.
        do {
            if (!running || !soundMenu || promptShown) {
                break;
            }
            blink++;
            repaint();
            try {
                synchronized (this) {
                    this.wait(200L);
                }
            } catch (Exception e) {
            }
        } while (true);
        // Prompt phase: blink cycles 1, 2, 3 to rotate the prompt colours, and sound 1 plays on
        // every tick until a key press clears running.
        do {
            if (running && promptShown) {
                blink++;
                if (blink == 4) {
                    blink = 1;
                }
                repaint();
                midlet.playSound(1);
                try {
                    synchronized (this) {
                        this.wait(200L);
                    }
                    continue;
                } catch (Exception e) {
                    continue;
                }
            }
            break;
        } while (true);
    }

    /**
     * In the sound menu, the first FIRE or key code -6 stores the choice in settings.soundMuted
     * and shows the prompt; once the prompt is up, any key reaches the final block and finishes
     * the sequence. In the reset dialog, FIRE or -6 confirms and -7 cancels; both leave through
     * releaseResources and navigate.
     */
    public final void keyPressed(int i) {
        int action;
        if (soundMenu) {
            // getGameAction maps device key codes to the UP, DOWN and FIRE actions; the raw code
            // -6 is checked separately below.
            action = getGameAction(i);
            switch (action) {
                case UP:
                case DOWN:
                    // Either direction flips between the two answers, and blink = 1 restarts the
                    // flash cycle.
                    if (muteSelected) {
                        muteSelected = false;
                    } else {
                        muteSelected = true;
                    }
                    blink = 1;
                    break;

                case FIRE:
                    if (!promptShown) {
                        promptShown = true;
                        midlet.settings.soundMuted = muteSelected;
                        blink = 1;
                        // Returning here keeps the final block from running on the same press, so
                        // the prompt stays up until the next key.
                        return;
                    }
                    break;
            }
            // Key code -6 repeats the FIRE branch, for keys that getGameAction does not report as
            // FIRE.
            switch (i) {
                case -6:
                    if (!promptShown) {
                        promptShown = true;
                        midlet.settings.soundMuted = muteSelected;
                        blink = 1;
                        return;
                    }
                    break;
            }
        }
        if (resetPrompt) {
            action = getGameAction(i);
            switch (action) {
                case UP:
                case DOWN:
                    // repaint is called directly because no worker runs while the reset dialog is
                    // shown.
                    if (resetSelected) {
                        resetSelected = false;
                    } else {
                        resetSelected = true;
                    }
                    blink = 1;
                    repaint();
                    break;

                case FIRE:
                    // Restores the default tables: every name becomes RACER, and both five-entry
                    // tables (indices 0-4 and 5-9) get scores 50, 40, 30, 20, 10. ScrollScreen
                    // shows 0-4 in normal mode and 5-9 otherwise.
                    if (resetSelected) {
                        midlet.settings.recordNames[0] = "RACER";
                        midlet.settings.recordNames[1] = "RACER";
                        midlet.settings.recordNames[2] = "RACER";
                        midlet.settings.recordNames[3] = "RACER";
                        midlet.settings.recordNames[4] = "RACER";
                        midlet.settings.recordNames[5] = "RACER";
                        midlet.settings.recordNames[6] = "RACER";
                        midlet.settings.recordNames[7] = "RACER";
                        midlet.settings.recordNames[8] = "RACER";
                        midlet.settings.recordNames[9] = "RACER";
                        midlet.settings.recordScores[0] = 50;
                        midlet.settings.recordScores[1] = 40;
                        midlet.settings.recordScores[2] = 30;
                        midlet.settings.recordScores[3] = 20;
                        midlet.settings.recordScores[4] = 10;
                        midlet.settings.recordScores[5] = 50;
                        midlet.settings.recordScores[6] = 40;
                        midlet.settings.recordScores[7] = 30;
                        midlet.settings.recordScores[8] = 20;
                        midlet.settings.recordScores[9] = 10;
                    }
                    // Runs whether or not the reset was chosen, so confirming while resetSelected
                    // is false just closes the dialog.
                    releaseResources();
                    midlet.navigate(midlet.screenId);
                    break;
            }
            switch (i) {
                // -7 cancels without touching the records.
                case -7:
                    releaseResources();
                    midlet.navigate(midlet.screenId);
                    break;

                case -6:
                    // Same as the FIRE case, for key code -6.
                    if (resetSelected) {
                        midlet.settings.recordNames[0] = "RACER";
                        midlet.settings.recordNames[1] = "RACER";
                        midlet.settings.recordNames[2] = "RACER";
                        midlet.settings.recordNames[3] = "RACER";
                        midlet.settings.recordNames[4] = "RACER";
                        midlet.settings.recordNames[5] = "RACER";
                        midlet.settings.recordNames[6] = "RACER";
                        midlet.settings.recordNames[7] = "RACER";
                        midlet.settings.recordNames[8] = "RACER";
                        midlet.settings.recordNames[9] = "RACER";
                        midlet.settings.recordScores[0] = 50;
                        midlet.settings.recordScores[1] = 40;
                        midlet.settings.recordScores[2] = 30;
                        midlet.settings.recordScores[3] = 20;
                        midlet.settings.recordScores[4] = 10;
                        midlet.settings.recordScores[5] = 50;
                        midlet.settings.recordScores[6] = 40;
                        midlet.settings.recordScores[7] = 30;
                        midlet.settings.recordScores[8] = 20;
                        midlet.settings.recordScores[9] = 10;
                    }
                    releaseResources();
                    midlet.navigate(midlet.screenId);
                    break;
            }
        }
        // Reached by a key press after the prompt is shown. It clears the phase flags, which ends
        // the worker's last loop, and asks the midlet to refresh its menu.
        if (promptShown && !resetPrompt) {
            introShown = false;
            midlet.refreshMenu();
            running = false;
            soundMenu = false;
            promptShown = false;
        }
    }

    /**
     * Draws the current phase, checked in the order promptShown, soundMenu, resetPrompt,
     * introShown; with none set, nothing is drawn. An IOException from loading front.jpg ends the
     * paint early.
     */
    public final void paint(Graphics g) {
        try {
            if (promptShown) {
                if (blink == 4) {
                    blink = 1;
                }
                g.setFont(font);
                // The prompt background is loaded anew on each paint of this phase; it is not kept
                // in a field.
                g.drawImage(Image.createImage("/front.jpg"), 0, 0, Graphics.LEFT | Graphics.TOP);
                g.setColor(0, 200, 255);
                // Frame for the prompt text; with height 320 it spans y 298 to 318.
                g.drawRect(1, height - 22, width - 3, 20);
                // The text is drawn three times through clips starting at y 300, 305 and 308. Each
                // later clip covers the lower part of the earlier one, giving bands 300-304,
                // 305-307 and 308 onward. As blink goes 1, 2, 3, each of the three blues moves
                // down one band, so the colours shimmer downward.
                if (blink == 1) {
                    g.setColor(0, 255, 255);
                } else if (blink == 2) {
                    g.setColor(0, 139, 248);
                } else if (blink == 3) {
                    g.setColor(0, 172, 255);
                }
                g.setClip(2, height - 20, width - 10, height - 15);
                g.drawString("Нажмите ОК", getWidth() / 2, 315, Graphics.BOTTOM | Graphics.HCENTER);
                if (blink == 1) {
                    g.setColor(0, 172, 255);
                } else if (blink == 2) {
                    g.setColor(0, 255, 255);
                } else if (blink == 3) {
                    g.setColor(0, 139, 248);
                }
                g.setClip(2, height - 15, width - 10, height - 12);
                g.drawString("Нажмите ОК", getWidth() / 2, 315, Graphics.BOTTOM | Graphics.HCENTER);
                if (blink == 1) {
                    g.setColor(0, 139, 248);
                } else if (blink == 2) {
                    g.setColor(0, 172, 255);
                } else if (blink == 3) {
                    g.setColor(0, 255, 255);
                }
                g.setClip(2, height - 12, width - 10, height);
                g.drawString("Нажмите ОК", getWidth() / 2, 315, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (soundMenu) {
                // Only blink's parity matters here; wrapping above 1000 keeps it small.
                if (blink > 1000) {
                    blink = 1;
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), 320);
                // A centred panel with two divider lines, which sit at y 115 and 138 when height
                // is 320.
                g.drawImage(scoreboard, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(lineImage, width / 2, height / 2 - 45, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(lineImage, width / 2, height / 2 - 22, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 255, 0);
                g.drawString("Нужен звук?", width / 2, 135, Graphics.BOTTOM | Graphics.HCENTER);
                // The car icon (frame 16 of the sprite strip) marks the selected row, whose text
                // flashes on even blink values; the other row is drawn in grey. muteSelected false
                // selects the upper row.
                if (!muteSelected) {
                    g.setColor(191, 211, 246);
                    drawCar(g, car, 39, 39, 60, 144, 16, true);
                    if (blink % 2 == 0) {
                        g.drawString("Да", width / 2, 170, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    g.setColor(114, 129, 155);
                    g.drawString("Нет", width / 2, 195, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.setColor(114, 129, 155);
                    drawCar(g, car, 39, 39, 60, 168, 16, true);
                    g.drawString("Да", width / 2, 170, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(191, 211, 246);
                    if (blink % 2 == 0) {
                        g.drawString("Нет", width / 2, 195, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                g.setColor(191, 211, 246);
                g.drawString("Ок", 0, height, Graphics.BOTTOM | Graphics.LEFT);

            } else if (resetPrompt) {
                if (blink > 1000) {
                    blink = 1;
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), 320);
                g.drawImage(scoreboard, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(lineImage, width / 2, height / 2 - 45, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(lineImage, width / 2, height / 2 - 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(255, 255, 0);
                g.drawString("Вы точно хотите", width / 2, 135, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("сбросить рекорды?", width / 2, 155, Graphics.BOTTOM | Graphics.HCENTER);
                // The reset answer does not flash. The car marks the selected row (y 155 for the
                // upper row when resetSelected is true, 180 for the lower row otherwise), and the
                // selected text uses the lighter colour.
                if (!resetSelected) {
                    g.setColor(114, 129, 155);
                    drawCar(g, car, 39, 39, 60, 180, 16, true);
                    g.drawString("Да", width / 2, 182, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(191, 211, 246);
                    g.drawString("Нет", width / 2, 207, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.setColor(191, 211, 246);
                    drawCar(g, car, 39, 39, 60, 155, 16, true);
                    g.drawString("Да", width / 2, 182, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(114, 129, 155);
                    g.drawString("Нет", width / 2, 207, Graphics.BOTTOM | Graphics.HCENTER);
                }
                g.setColor(191, 211, 246);
                g.drawString("Ок", 0, height, Graphics.BOTTOM | Graphics.LEFT);
                // Soft-key labels: the left one confirms and the right one cancels, matching key
                // codes -6 and -7 in keyPressed.
                g.drawString("Назад", width, height, Graphics.BOTTOM | Graphics.RIGHT);

            } else if (introShown) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                // Until carX reaches 240, the two cars are drawn on separate rows: frame 16 moving
                // right at y 151 and frame 0 moving left at y 130. After that the current
                // animation frame is centred.
                if (carX < 240) {
                    drawCar(g, car, 39, 39, carX, 151, 16, true);
                    drawCar(g, car, 39, 39, carX2, 130, 0, true);
                } else {
                    // frame % 7 keeps the index inside the seven-entry array.
                    g.drawImage(animFrames[frame % 7], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            return;
        } catch (IOException ex) {
            return;
        }
    }

    // draws one frame of a horizontal sprite strip by clipping to the frame's area
    public final void drawCar(Graphics g, Image img, int frameWidth, int frameHeight, int x, int y, int frameIndex, boolean enabled) {
        g.setClip(x, y, frameWidth, frameHeight + 2);
        // Shifting the image left by frameIndex * frameWidth puts the wanted frame under the clip;
        // frame 16 at width 39 shifts it 624 px. The clip is 2 px taller than the frame, and is
        // then reset to the full 320 px screen.
        g.drawImage(img, x - frameIndex * frameWidth, y, 0);
        g.setClip(0, 0, getWidth(), 320);
    }
}
