/*
 * Draws a full-screen menu list and animates a car sprite that drives between the visible rows as
 * the selection changes, with an attract demo that takes over after a stretch without input.
 * showNotify loads images, starts one worker thread and wakes it. While the canvas is visible, run
 * steps the car through updateSelection, counts down a launch before sending the primary command
 * to the listener, and switches into the demo, which updateDemo advances and paint draws.
 * keyPressed changes the selection, focusIndex and animation flags that updateSelection and paint
 * then read. hideNotify drops most images and clears visible, so the thread blocks in wait until
 * the next showNotify.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable { 
    /**
     * Width comes from the canvas at construction, but the height is fixed at 320, so every layout
     * below assumes a 320-pixel-tall screen.
     */
    public int screenWidth = getWidth(); 
    public int screenHeight = 320; 
    /**
     * The items array is sized from this value once, during field initialisation, so changing
     * maxItems later does not resize it.
     */
    public int maxItems = 25; 
    /**
     * Y of the first text row; each later row sits one lineHeight plus rowGap below the one before
     * it.
     */
    public int listTop = 78; 
    public int rowGap = 30; 
    Thread thread; 
    CommandListener commandListener; 
    DriftNPark game; 
    String title; 
    int itemCount = 0; 
    int selectedIndex = 0; 
    int anchor = Graphics.TOP | Graphics.LEFT; 
    /**
     * firstVisible and lastVisible bound the inclusive range of item indices that paint draws,
     * kept around selectedIndex by updateScroll.
     */
    int firstVisible = 0; 
    int lastVisible = 0; 
    String[] items = new String[this.maxItems];
    Command primaryCommand, secondaryCommand; 
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); 
    int lineHeight = this.font.getHeight(); 
    /**
     * Field initialisers run in declaration order, so font and lineHeight are already set here.
     * Example: a 14-pixel font gives (320 - 78) / (14 + 30) = 242 / 44 = 5 rows.
     */
    int visibleRows = (this.screenHeight - this.listTop) / (this.lineHeight + this.rowGap); 
    boolean visible; 
    /**
     * True while the attract demo runs; the next key press only clears it and is otherwise
     * ignored.
     */
    boolean demoMode = false; 
    /**
     * frameCounter paces the outro (angle every 3rd frame, countdown every 4th); animStage counts
     * demo laps, and the outro starts when it reaches 4 and ends at 6.
     */
    public int frameCounter = 1; 
    public int animStage = 1; 
    long lastInputTime; 
    long now, elapsed; 
    public Image greenPointImage, redPointImage, greenBlockImage, redBlockImage, 
                 menuBackground, carSelectionImage, logoImage, levelImage, 
                 helpImage, infoImage, lockImage, arrowUpImage, arrowDownImage, 
                 modesImage, settingsImage, carImage; 
    public Image[] countdownImages; 
    public boolean launching = false, highlightVisible = false, animating = false, 
                   scrolling = false, reversing = false, settling = false, moving = false, 
                   outroPlaying = false, outroReversing = false; 
    /**
     * launchTicks delays the primary command after a launch; carFrame selects a 49-pixel-wide
     * frame in carSelectionImage, and 7 is the resting frame used whenever motion ends.
     */
    public int launchTicks = 1, carX = 170, carY = 60, carFrame = 7; 
    /**
     * stopYs gives the y at which a car driving down starts turning back to rest, per focusIndex
     * 0..4; targetYs is the matching stop line for a car driving up.
     */
    public int[] stopYs = new int[]{70, 100, 145, 190, 240}; 
    public int[] targetYs = new int[]{70, 115, 160, 200, 240}; 
    /**
     * demoAngle is both the frame in carImage's 32-frame strip and the heading that
     * updateDemoAngle turns into a step; halfTurn and turnStep are 16 and 8 on that 32-step
     * circle.
     */
    int demoX = 0, demoY = 0, demoAngle = 8, halfTurn = 16, turnStep = 8, 
        angleDelta = 0, carLength = 39, carWidth = 39; 
    /**
     * Frame of the countdown images shown during the outro; updateDemo moves it back and forth
     * between 0 and 6.
     */
    byte countdownIndex = 0; 
    int titleOffset = 150; 
    int bannerOffset = 25; 
    int colorMax = 255; 
    int colorMaxAlt = 255; 
    /**
     * The demo banner's top edge and height; paint moves bannerY by 1 and bannerHeight by 2 in
     * opposite directions each frame.
     */
    int bannerY = 165; 
    int bannerHeight = 1; 
    boolean bannerGrowing = false; 
    boolean bannerAltColor = false; 
    /**
     * Row of the visible window where the car sits, normally 0..4; keyPressed can briefly push it
     * to -1 (above the top) or 5 (past the bottom), and updateSelection folds those values back.
     */
    int focusIndex; 
    boolean finished; 
    /**
     * keyPressed sets this to -6 to mark a pending launch; run sends the primary command once and
     * puts it back to 0 so it does not fire again.
     */
    int commandTicks; 
    int previousIndex; 

    /**
     * Called from every showNotify, because hideNotify drops these images. The first failing load
     * aborts the rest silently and leaves later fields null. Only menuBackground has a drawing
     * fallback in paint.
     */
    public final void loadImages() { 
        try { 
            this.greenPointImage = Image.createImage("/green_point.png"); 
            this.redPointImage = Image.createImage("/red_point.png"); 
            this.greenBlockImage = Image.createImage("/green_block.png"); 
            this.redBlockImage = Image.createImage("/red_block.png"); 
            this.menuBackground = Image.createImage("/menu.png"); 
            this.carSelectionImage = Image.createImage("/selection_cars.png"); 
            this.logoImage = Image.createImage("/driftnpark.png"); 
            this.levelImage = Image.createImage("/level.png"); 
            this.helpImage = Image.createImage("/help.png"); 
            this.infoImage = Image.createImage("/info.png"); 
            this.lockImage = Image.createImage("/lock.png"); 
            this.arrowUpImage = Image.createImage("/menuup.png"); 
            this.arrowDownImage = Image.createImage("/menudown.png"); 
            this.modesImage = Image.createImage("/modes.png"); 
            this.settingsImage = Image.createImage("/settings.png"); 
            this.carImage = Image.createImage(""); 
            this.countdownImages = new Image[7]; 
            // Countdown image names are built from the loop index followed by .png.
            for(int i = 0; i < 7; ++i) { 
                this.countdownImages[i] = Image.createImage(new StringBuffer().append("").append(i).append(".png").toString()); 
            } 
        } catch (Exception e) {} 
    } 

    /**
     * Draws frame carFrame of the 49x41 car strip at the car's current position.
     */
    public final void paintCars(Graphics g) { 
        this.drawClippedSprite(g, this.carSelectionImage, 49, 41, this.carX, this.carY, this.carFrame, true); 
    } 

    /**
     * Run once per tick from run while animating. Going down, carY grows by 5 per tick while
     * scrolling turns the car from frame 7 to 5; once carY reaches stopYs[focusIndex], the frame
     * climbs back to 7 and the animation ends. Example: DOWN from the top row sets focusIndex 1;
     * after 8 ticks carY is 100, and two more ticks restore frame 7 with carY at 105. Going up,
     * reversing and then settling move carY down by 5 per tick until it reaches targetYs.
     */
    public final void updateSelection() { 
        try { 
            // Reversing backs the car up while its frame counts down to 1, then hands over to the
            // settling phase.
            if(this.reversing) { 
                if(this.focusIndex >= 0) { 
                    this.carY -= 5; 
                } 

                --this.carFrame; 
                if(this.carFrame == 1) { 
                    this.reversing = false; 
                    this.settling = true; 
                } 
            } 

            // A focusIndex of -1 means the car has gone above the top row. This pass pins it to
            // row 0 with frame 0, and the check near the end restores -1 so the next tick goes
            // through the same branch.
            if(this.settling || this.focusIndex == -1) { 
                if(this.focusIndex >= 0) { 
                    this.carY -= 5; 
                } 

                if(this.focusIndex == -1) { 
                    this.finished = true; 
                    this.focusIndex = 0; 
                    this.carFrame = 0; 
                } 

                // Once the car is at or above its target line, frames 1 and 0 lead to the resting
                // frame 7 and end every motion flag. Frames above that just step down, and
                // settling stops at frame 5.
                if(this.carY <= this.targetYs[this.focusIndex]) { 
                    if(this.carFrame == 1) { 
                        this.carFrame = 0; 
                    } else if(this.carFrame == 0) { 
                        this.carFrame = 7; 
                        this.settling = false; 
                        this.animating = false; 
                        this.highlightVisible = true; 
                        this.moving = false; 
                        return; 
                    } else { 
                        --this.carFrame; 
                        if(this.carFrame == 5) { 
                            this.settling = false; 
                        } 
                    } 
                } 
            } else if(this.focusIndex < 5) { 
                this.carY += 5; 
            } 

            if(this.carFrame > 5 && this.scrolling) { 
                --this.carFrame; 
                if(this.carFrame == 5) { 
                    this.scrolling = false; 
                } 
            } 

            // A focusIndex of 5 comes from DOWN on the last visible row. It is clamped to 4 and
            // movement stops, so the car stays on the bottom row while the list scrolls under it.
            if(this.focusIndex == 5) { 
                this.focusIndex = 4; 
                this.moving = false; 
            } 

            // Arrival going down: the frame counts back up to 7 each tick, and reaching 7 clears
            // the animation and shows the highlight again.
            if(this.focusIndex != -1 && this.carY >= this.stopYs[this.focusIndex] && this.carFrame < 7 && !this.reversing && !this.settling) { 
                ++this.carFrame; 
                if(this.carFrame == 7) { 
                    this.animating = false; 
                    this.highlightVisible = true; 
                    this.moving = false; 
                } 
            } 

            if(this.finished && this.focusIndex == 0) { 
                this.focusIndex = -1; 
                this.finished = false; 
            } 

        } catch (Exception e) {} 
    } 

    /**
     * Turns demoAngle into a step whose |dx| + |dy| is always 8, with dy positive in the first
     * half-turn and negative in the second. Examples: angle 0 gives dx -8, dy 0; angle 8 gives 0,
     * +8; angle 16 gives +8, 0; angle 24 gives 0, -8; angle 31 gives -7, -1.
     */
    public final void updateDemoAngle() { 
        if(this.demoAngle <= this.halfTurn) { 
            this.angleDelta = this.demoAngle - this.turnStep; 
            this.demoX += this.angleDelta; 
            if(this.angleDelta < 1) { 
                this.demoY += this.turnStep + this.angleDelta; 
            } else { 
                this.demoY += this.turnStep - this.angleDelta; 
            } 
        } else { 
            this.angleDelta = this.turnStep - this.demoAngle % this.halfTurn; 
            this.demoX += this.angleDelta; 
            if(this.angleDelta > -1) { 
                this.demoY += this.angleDelta - this.turnStep; 
            } else { 
                this.demoY += -this.turnStep - this.angleDelta; 
            } 
        } 
    } 

    /**
     * Moves the demo car one step on every call. In lap mode it turns one angle step whenever it
     * nears the edge that matches its heading, so it circles the screen. Each wrap from 32 to 0
     * counts a lap, and the third lap starts the outro. In the outro the angle falls every third
     * frame: starting from 16 the first wrap takes 17 decrements (51 frames), and the second takes
     * 32 more (96 frames), which then restores lap mode.
     */
    public final void updateDemo() { 
        if(!this.outroPlaying) { 
            // The bounds use twice the car size ahead of the car and one size behind, so the turn
            // starts early enough to keep the sprite on screen.
            if(this.demoY + 2 * this.carLength > this.screenHeight && this.demoAngle < 16) { 
                ++this.demoAngle; 
            } else if(this.demoX + 2 * this.carWidth > this.screenWidth && this.demoAngle < 24) { 
                ++this.demoAngle; 
            } else if(this.demoY - this.carLength < 0 && this.demoAngle >= 24 && this.demoAngle < 32) { 
                ++this.demoAngle; 
            } else if(this.demoX - this.carLength < 0 && this.demoAngle >= 0 && this.demoAngle < 8) { 
                ++this.demoAngle; 
            } 

            if(this.demoAngle == 32) { 
                this.demoAngle = 0; 
                ++this.animStage; 
                if(this.animStage == 4) { 
                    this.outroPlaying = true; 
                    this.demoY = 50; 
                    this.demoX = 95; 
                    this.demoAngle = 16; 
                    this.frameCounter = 1; 
                } 
            } 
        } else if(this.outroPlaying) { 
            if(this.frameCounter % 3 == 0) { 
                --this.demoAngle; 
            } 

            if(this.demoAngle == -1) { 
                this.demoAngle = 31; 
                ++this.animStage; 
                if(this.animStage == 6) { 
                    this.outroPlaying = false; 
                    this.demoY = 0; 
                    this.demoX = 0; 
                    this.demoAngle = 8; 
                    this.animStage = 1; 
                } 
            } 

            // Every fourth outro frame the countdown frame moves one step; outroReversing flips at
            // 0 and 6, so it cycles 0→6→0.
            if(this.frameCounter % 4 == 0) { 
                if(this.countdownIndex < 6 && this.outroPlaying && !this.outroReversing) { 
                    ++this.countdownIndex; 
                } else if(this.countdownIndex > 0 && this.outroPlaying && this.outroReversing) { 
                    --this.countdownIndex; 
                } 
            } 

            if(this.countdownIndex == 0) { 
                this.outroReversing = false; 
            } else if(this.countdownIndex == 6) { 
                this.outroReversing = true; 
            } 

            ++this.frameCounter; 
        } 

        this.updateDemoAngle(); 
    } 

    // Draws one frame of a horizontal sprite strip.
    public final void drawClippedSprite(Graphics g, Image img, int w, int h, int x, int y, int offset, boolean horizontal) { 
        // The clip is one frame wide, and the strip is drawn shifted left by offset * w so the
        // wanted frame lands at x. Example: offset 3 with w 49 draws the strip at x - 147. The
        // clip is two pixels taller than h, and the full-screen clip restored afterwards again
        // assumes a height of 320.
        g.setClip(x, y, w, h + 2); 
        g.drawImage(img, x - offset * w, y, 0); 
        g.setClip(0, 0, this.getWidth(), 320); 
    } 

    /**
     * Keeps selectedIndex inside a window of visibleRows items. Example with 5 rows and a window
     * of 0..4: selecting 5 gives a window of 1..5, and wrapping UP to item 24 of 25 gives 20..24.
     * If the window is shorter than visibleRows and the selection is already inside it, the window
     * grows upward by one. Both ends are then clamped to the list.
     */
    private void updateScroll() { 
        if(this.selectedIndex < this.firstVisible) { 
            this.firstVisible = this.selectedIndex; 
            this.lastVisible = this.firstVisible + this.visibleRows - 1; 
        } else if(this.selectedIndex > this.lastVisible) { 
            this.lastVisible = this.selectedIndex; 
            this.firstVisible = this.lastVisible - this.visibleRows + 1; 
        } else if(this.lastVisible - this.firstVisible < this.visibleRows - 1) { 
            --this.firstVisible; 
        } 

        if(this.lastVisible >= this.itemCount) { 
            this.lastVisible = this.itemCount - 1; 
        } 

        if(this.firstVisible < 0) { 
            this.firstVisible = 0; 
        } 

    } 

    /**
     * Any key records the input time for the idle timer. While the car is moving, game-action keys
     * and the soft keys are ignored.
     */
    public final void keyPressed(int keyCode) { 
        this.lastInputTime = System.currentTimeMillis(); 
        if(this.demoMode) { 
            this.demoMode = false; 
        } else { 
            if(!this.moving) { 
                switch(this.getGameAction(keyCode)) { 
                case UP: 
                    if(this.itemCount > 0 && !this.launching) { 
                        this.previousIndex = this.selectedIndex; 
                        // The extra + itemCount keeps the modulo non-negative when wrapping up
                        // from the top. Example with 5 items: ((0 - 1) % 5 + 5) % 5 = 4.
                        this.selectedIndex = ((this.selectedIndex - 1) % this.itemCount + this.itemCount) % this.itemCount; 
                        this.highlightVisible = false; 
                        if(this.focusIndex == 5) { 
                            this.focusIndex = 4; 
                        } 

                        if(this.focusIndex >= 0) { 
                            --this.focusIndex; 
                        } 

                        // A normal move up leaves the index smaller, so the car reverses. A wrap
                        // from the top to the bottom makes the difference positive, and the car
                        // jumps to the bottom row: row 4 when there are more than 4 items,
                        // otherwise the selected index.
                        if(this.selectedIndex - this.previousIndex < 1) { 
                            this.reversing = true; 
                            this.scrolling = false; 
                        } else { 
                            this.scrolling = true; 
                            if(this.itemCount > 4) { 
                                this.focusIndex = 4; 
                            } else { 
                                this.focusIndex = this.selectedIndex; 
                            } 

                            this.reversing = false; 
                        } 

                        this.finished = false; 
                        this.updateScroll(); 
                        this.game.playSound(4); 
                        if(this.itemCount > 1) { 
                            this.moving = true; 
                        } 

                        this.animating = true; 
                    } 
                    break; 
                case DOWN: 
                    if(this.itemCount > 0 && !this.launching) { 
                        this.selectedIndex = (this.selectedIndex + 1) % this.itemCount; 
                        // With a single item, the selection cannot change, so no sound or
                        // animation is started.
                        if(this.itemCount == 1) { 
                            return; 
                        } 

                        this.scrolling = true; 
                        this.highlightVisible = false; 
                        if(this.focusIndex == -1) { 
                            this.focusIndex = 0; 
                        } 

                        if(this.focusIndex < 5) { 
                            ++this.focusIndex; 
                        } 

                        this.reversing = false; 
                        // A wrap from the last item back to item 0 sends the car back to the top
                        // row by reversing.
                        if(this.selectedIndex == 0) { 
                            this.reversing = true; 
                            this.scrolling = false; 
                            this.focusIndex = 0; 
                        } 

                        this.finished = false; 
                        this.updateScroll(); 
                        this.game.playSound(4); 
                        if(this.itemCount > 1) { 
                            this.moving = true; 
                        } 

                        this.animating = true; 
                    } 
                    break; 
                case FIRE: 
                    // For the title that paint also checks for lock icons, a launch starts only if
                    // the selected row is below the unlock count of the current mode:
                    // altModeUnlocked when normalMode is false, normalModeUnlocked when it is
                    // true. For any other title the launch always starts. Starting means run waits
                    // a few ticks and then sends the primary command.
                    if(this.title != "" || this.title == "" && this.selectedIndex < this.game.settings.altModeUnlocked && !this.game.settings.normalMode) { 
                        this.launching = true; 
                        this.commandTicks = -6; 
                        this.launchTicks = 1; 
                    } 

                    if(this.title == "" && (this.title != "" || this.selectedIndex >= this.game.settings.normalModeUnlocked || !this.game.settings.normalMode)) { 
                        break; 
                    } 

                    this.launching = true; 
                    this.commandTicks = -6; 
                    this.launchTicks = 1; 
                    break; 
                } 

                // Raw key codes -7 and -6 act as the two soft keys, matching the right-hand
                // secondary and left-hand primary labels drawn by paint.
                switch(keyCode) { 
                case -7: 
                    // The car is put back in its starting pose before the secondary command is
                    // sent, so the menu looks reset when it is shown again.
                    this.focusIndex = 0; 
                    this.carX = 170; 
                    this.carY = 60; 
                    this.carFrame = 7; 
                    if(this.secondaryCommand != null && this.commandListener != null) { 
                        this.commandListener.commandAction(this.secondaryCommand, this); 
                    } 
                    break; 
                case -6: 
                    if(this.title != "" || this.title == "" && this.selectedIndex < this.game.settings.altModeUnlocked && !this.game.settings.normalMode) { 
                        this.launching = true; 
                        this.commandTicks = -6; 
                        this.launchTicks = 1; 
                    } 

                    if(this.title == "" && (this.title != "" || this.selectedIndex >= this.game.settings.normalModeUnlocked || !this.game.settings.normalMode)) { 
                        break; 
                    } 

                    this.launching = true; 
                    this.commandTicks = -6; 
                    this.launchTicks = 1; 
                    return; 
                } 
            } 

        } 
    } 

    public MenuCanvas(DriftNPark midlet, String title) { 
        this.focusIndex = 0; 
        this.finished = false; 
        this.commandTicks = 0; 
        this.title = title; 
        this.game = midlet; 
        midlet.setFullScreen(this); 
    } 

    public final void run() { 
        Thread thread = Thread.currentThread(); 

        // Each pass is one frame. The loop runs only while this thread is still the one stored in
        // the thread field.
        while(thread == this.thread) { 
            if(this.visible) { 
                if(this.animating) { 
                    this.updateSelection(); 
                } 

                // After a launch, launchTicks climbs from 1 to 5 over four ticks. On the next tick
                // the primary command is sent once, about 250 ms later at the 50 ms frame wait.
                if(this.launching && this.launchTicks <= 4) { 
                    ++this.launchTicks; 
                } else if(this.commandTicks == -6 && this.primaryCommand != null && this.commandListener != null) { 
                    this.commandListener.commandAction(this.primaryCommand, this); 
                    this.commandTicks = 0; 
                } 

                this.now = System.currentTimeMillis(); 
                this.elapsed = this.now - this.lastInputTime; 
                // Start the attract demo after 20 seconds without input.
                if(this.elapsed >= 20000L && !this.demoMode) { 
                    // Adding elapsed sets lastInputTime to now. The demo starts at animStage 4, in
                    // the outro, so it opens with two spins and the countdown before any laps.
                    this.lastInputTime += this.elapsed; 
                    this.demoMode = true; 
                    this.outroPlaying = true; 
                    this.demoY = 50; 
                    this.demoX = 95; 
                    this.demoAngle = 16; 
                    this.frameCounter = 1; 
                    this.animStage = 4; 
                    this.outroReversing = false; 
                } 

                if(this.demoMode) { 
                    this.updateDemo(); 
                } 

                if(!this.demoMode) { 
                    try { 
                        // Waiting on this monitor acts as the frame delay, 50 ms in the menu and
                        // 30 ms in the demo; a notify from showNotify can cut it short.
                        synchronized(this) { 
                            this.wait(50L); 
                        } 
                    } catch (Exception e) { 
                    } 
                } else { 
                    try { 
                        synchronized(this) { 
                            this.wait(30L); 
                        } 
                    } catch (Exception e) { 
                    } 
                } 

                this.repaint(); 
            } else { 
                try { 
                    synchronized(this) { 
                        // A showNotify since the check above has set visible and notified already.
                        if(!this.visible) { 
                            this.wait(); 
                        } 
                    } 
                } catch (Exception e) { 
                } 
            } 
        } 

    } 

    /**
     * Images are reloaded first because hideNotify released them. The idle timer is reset so the
     * demo does not start at once, and the notify wakes a run loop blocked in wait.
     */
    public final void showNotify() { 
        this.loadImages(); 
        this.highlightVisible = true; 

        try { 
            // Only one worker thread is ever created; later calls reuse it.
            if(this.thread == null) { 
                this.thread = new Thread(this); 
                this.thread.start(); 
            } 
        } catch (Exception e) { 
        } 

        this.visible = true; 
        this.lastInputTime = System.currentTimeMillis(); 

        try { 
            synchronized(this) { 
                this.notify(); 
            } 
        } catch (Exception e) { 
        } 

    } 

    public final void hideNotify() { 
        // carImage and countdownImages are not released here, unlike the other images.
        this.game.stopSounds(); 

        try { 
            this.greenPointImage = null; 
            this.redPointImage = null; 
            this.greenBlockImage = null; 
            this.redBlockImage = null; 
            this.menuBackground = null; 
            this.carSelectionImage = null; 
            this.logoImage = null; 
            this.levelImage = null; 
            this.helpImage = null; 
            this.infoImage = null; 
            this.lockImage = null; 
            this.arrowUpImage = null; 
            this.arrowDownImage = null; 
            this.modesImage = null; 
            this.settingsImage = null; 
        } catch (Exception e) { 
        } 

        System.gc(); 
        // With visible false, the run loop stops animating and blocks in wait until showNotify.
        this.visible = false; 
    } 

    /**
     * Draws either the menu or the demo, depending on demoMode. In demo mode it also changes the
     * banner state, so the banner's speed follows the repaint rate.
     */
    public final void paint(Graphics g) { 
        if(!this.demoMode) { 
            g.setFont(this.font); 
            int rowIndex = 0; 
            if(this.menuBackground != null) { 
                g.drawImage(this.menuBackground, 0, 0, this.anchor); 
            } else { 
                g.setColor(198, 237, 231); 
                g.fillRect(0, 0, this.screenWidth, this.screenHeight); 
            } 

            g.setColor(114, 129, 155); 
            if(this.title != null) { 
                if(this.title == "Drift N Park") { 
                    g.drawImage(this.logoImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } else if(this.title == "") { 
                    g.drawImage(this.levelImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } else if(this.title == "") { 
                    g.drawImage(this.infoImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } else if(this.title == "") { 
                    g.drawImage(this.helpImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } else if(this.title == "") { 
                    g.drawImage(this.modesImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } else if(this.title == "") { 
                    g.drawImage(this.settingsImage, 120, 32, Graphics.HCENTER | Graphics.VCENTER); 
                } 
            } 

            if(this.itemCount <= 0) { 
                g.drawString("No Data", (this.screenWidth - this.font.stringWidth("No Data")) / 2 + 1, this.listTop, this.anchor); 
            } else { 
                int itemIndex = 0; 
                // rowIndex and itemIndex both count on-screen rows from 0, while listIndex walks
                // firstVisible..lastVisible. Row y is listTop + rowIndex * (lineHeight + rowGap);
                // with a 14-pixel font, row 2 lands at 78 + 88 = 166.
                for(int listIndex = this.firstVisible; listIndex <= this.lastVisible; ++itemIndex) { 
                    if(this.selectedIndex == listIndex) { 
                        g.setColor(191, 211, 246); 
                    } 

                    // The highlight follows focusIndex, the car's row on screen, not the list
                    // index. It is red while idle with the highlight shown and green during a
                    // launch, and its block uses its own fixed 45-pixel row pitch.
                    if(this.focusIndex == itemIndex && !this.launching && this.highlightVisible) { 
                        g.drawImage(this.redPointImage, 24, 2, Graphics.TOP | Graphics.LEFT); 
                        g.drawImage(this.redBlockImage, 19, 74 + 45 * itemIndex, Graphics.TOP | Graphics.LEFT); 
                    } else if(this.focusIndex == itemIndex && this.launching) { 
                        g.drawImage(this.greenPointImage, 42, 2, Graphics.TOP | Graphics.LEFT); 
                        g.drawImage(this.greenBlockImage, 19, 74 + 45 * itemIndex, Graphics.TOP | Graphics.LEFT); 
                    } else if(this.selectedIndex != listIndex || !this.highlightVisible) { 
                        g.setColor(114, 129, 155); 
                    } 

                    g.drawString(this.items[listIndex], this.screenWidth / 3, this.listTop + rowIndex * (this.lineHeight + this.rowGap), Graphics.TOP | Graphics.HCENTER); 

                    // Locked entries get a lock icon on both sides.
                    if(this.title == "" && listIndex >= this.game.settings.altModeUnlocked && !this.game.settings.normalMode) { 
                        g.drawImage(this.lockImage, 35, this.listTop + 2 + rowIndex * (this.lineHeight + this.rowGap), Graphics.TOP | Graphics.HCENTER); 
                        g.drawImage(this.lockImage, 135, this.listTop + 2 + rowIndex * (this.lineHeight + this.rowGap), Graphics.TOP | Graphics.HCENTER); 
                    } else if(this.title == "" && listIndex >= this.game.settings.normalModeUnlocked && this.game.settings.normalMode) { 
                        g.drawImage(this.lockImage, 35, this.listTop + 2 + rowIndex * (this.lineHeight + this.rowGap), Graphics.TOP | Graphics.HCENTER); 
                        g.drawImage(this.lockImage, 135, this.listTop + 2 + rowIndex * (this.lineHeight + this.rowGap), Graphics.TOP | Graphics.HCENTER); 
                    } 

                    if(this.title == "") { 
                        if(this.firstVisible < 15 && this.lastVisible > 3) { 
                            g.drawImage(this.arrowDownImage, 8, 265, Graphics.TOP | Graphics.LEFT); 
                        } 

                        if(this.firstVisible > 0 && this.lastVisible > 3) { 
                            g.drawImage(this.arrowUpImage, 8, 81, Graphics.TOP | Graphics.LEFT); 
                        } 
                    } 

                    ++rowIndex; 
                    ++listIndex; 
                } 

                // The car is drawn only when the list has items.
                this.paintCars(g); 
            } 

            g.setColor(112, 212, 212); 
            // Soft-key labels are drawn bottom left for the primary command and bottom right for
            // the secondary one, matching the sides handled in keyPressed.
            if(this.primaryCommand != null) { 
                g.drawString(this.primaryCommand.getLabel(), 10, this.screenHeight - 10, Graphics.LEFT | Graphics.BOTTOM); 
            } 
            if(this.secondaryCommand != null) { 
                g.drawString(this.secondaryCommand.getLabel(), this.screenWidth - 10, this.screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM); 
            } 

        } else { 
            g.setColor(0, 0, 0); 
            g.fillRect(0, 0, this.screenWidth, this.screenHeight); 

            if(!this.outroPlaying) { 
                // The banner moves down to y 160 and back up to 50, changing height by 2 pixels
                // for each pixel it moves, and changes colour each time it reaches the bottom.
                if(this.bannerY < 50) { 
                    this.bannerGrowing = true; 
                } else if(this.bannerY > 160) { 
                    this.bannerGrowing = false; 
                    if(!this.bannerAltColor) { 
                        this.bannerAltColor = true; 
                    } else { 
                        this.bannerAltColor = false; 
                    } 
                } 

                if(this.bannerGrowing) { 
                    ++this.bannerY; 
                    this.bannerHeight -= 2; 
                } else { 
                    --this.bannerY; 
                    this.bannerHeight += 2; 
                } 

                if(this.bannerAltColor) { 
                    g.setColor(255, 249, 128); 
                } else { 
                    g.setColor(255, 128, 255); 
                } 

                g.setClip(0, 0, this.screenWidth, this.screenHeight); 
                g.fillRoundRect(41, this.bannerY, 154, this.bannerHeight, 20, 20); 
                this.drawClippedSprite(g, this.carImage, 39, 39, this.demoX, this.demoY, this.demoAngle, true); 
                g.drawImage(this.logoImage, 43, 150, 0); 
                ++this.titleOffset; 
                if(this.titleOffset >= 170) { 
                    this.titleOffset = 150; 
                } 

                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); 
            } else { 
                // The outro shows the current countdown frame centred on screen, with the spinning
                // car on top.
                g.drawImage(this.countdownImages[this.countdownIndex], this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER); 
                this.drawClippedSprite(g, this.carImage, 39, 39, this.demoX, this.demoY, this.demoAngle, true); 
            } 
        } 

    } 

    /**
     * A slot is cleared only when it holds this exact Command object; unknown commands are
     * ignored.
     */
    public final void removeCommand(Command command) { 
        if(command == this.primaryCommand) { 
            this.primaryCommand = null; 
        } else if(command == this.secondaryCommand) { 
            this.secondaryCommand = null; 
        } 

    } 

    /**
     * Each soft key holds one command, so adding another of the same kind replaces the earlier
     * one.
     */
    public final void addCommand(Command command) { 
        int commandType = command.getCommandType(); 
        // BACK, CANCEL and EXIT go to the right soft key.
        if(commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT) { 
            this.secondaryCommand = command; 
        } else { 
            this.primaryCommand = command; 
        } 

    } 

    public final void setCommandListener(CommandListener listener) { 
        this.commandListener = listener; 
    } 

    /**
     * The image is not stored; only the label is added.
     */
    public final void addItem(String title, Image img) { 
        this.addItem(title); 
    } 

    /**
     * The visible window grows with the list until it holds visibleRows items. Example with 5
     * rows: the first five adds set lastVisible to 0..4, and later adds leave it at 4.
     */
    public final void addItem(String title) { 
        this.items[this.itemCount] = title; 
        ++this.itemCount; 
        if(this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) { 
            ++this.lastVisible; 
        } 

    } 

    public final void setTitle(String title) { 
        this.title = title; 
    } 

    public final int getSelectedIndex() { 
        return this.selectedIndex; 
    } 

    /**
     * The window, focusIndex and car are not updated to match the new index, and the select flag
     * is not used.
     */
    public final void setSelectedIndex(int index, boolean select) { 
        this.selectedIndex = index; 
    } 

    public final int getItemCount() { 
        return this.itemCount; 
    } 

    /**
     * Later items shift down one slot to fill the gap. If the removed item was the last and
     * selected at the window's bottom, the selection moves up one, and updateScroll then shrinks
     * or shifts the window.
     */
    public final void removeItem(int index) { 
        if(index < this.itemCount && this.itemCount > 0) { 
            int i; 
            for(i = index; i < this.itemCount; ++i) { 
                this.items[i] = this.items[i + 1]; 
            } 

            this.items[this.itemCount] = null; 
            --this.itemCount; 
            if(this.selectedIndex >= this.itemCount && this.selectedIndex != 0 && this.lastVisible == this.selectedIndex) { 
                --this.selectedIndex; 
            } 

            this.updateScroll(); 
            this.repaint(); 
        } 
    } 
}
