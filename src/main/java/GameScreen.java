import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game: the player's car is driven in 8-pixel steps past rows of barriers and parked cars into
 * the parking bay before the level's time runs out. The art is missing, so everything is drawn
 * with plain filled shapes. A worker thread counts the seconds, ends the game and repaints.
 */
final class GameScreen extends Canvas implements Runnable {

    static final int LAST_LEVEL = 20, STEP = 8, CAR_W = 16, CAR_H = 24, ROW_H = 16,
            BAY_W = 32, BAY_H = 40, BAY_Y = 32, START_X = 112, START_Y = 264, FIELD_TOP = 24, FIELD_BOTTOM = 296;
    private DriftNPark midlet;
    private GameSettings settings;
    Thread thread;
    int width = getWidth(), height = 320;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int level, lives, score, secondsLeft, carX, carY, bayX, rowCount;
    /**
     * Milliseconds counted towards the next second; the clock counts only while a game runs.
     */
    int elapsed;
    long lastTick;
    /**
     * Each row is a block on either side of its gap: barriers on even rows, parked cars on odd.
     */
    int[] blockX = new int[6], blockY = new int[6], blockW = new int[6];
    boolean started, paused, gameOver, allCleared;

    public GameScreen(DriftNPark m, GameSettings s) {
        midlet = m;
        settings = s;
        midlet.setFullScreen(this);
    }

    /**
     * Starts a new game at level n. One row blocks the way on levels 1 to 7, two on 8 to 14 and
     * three on 15 to 20, and within each group the gaps narrow from 80 to 32 pixels. The corridors
     * between the rows stay at least 32 pixels tall, so the 24-pixel car can reach every gap.
     */
    public final synchronized void startLevel(int n) {
        level = n;
        lives = 5;
        score = 0;
        settings.gameInProgress = true;
        secondsLeft = settings.normalMode ? 60 : 45;
        elapsed = 0;
        lastTick = System.currentTimeMillis();
        started = true;
        paused = false;
        gameOver = false;
        allCleared = false;
        rowCount = 1 + (n - 1) / 7;
        int gap = 80 - ((n - 1) % 7) * 8;
        int corridor = (176 - rowCount * ROW_H) / (rowCount + 1) / STEP * STEP;
        for (int i = 0; i < rowCount; i++) {
            // The gaps alternate sides, so the car has to weave from one to the next.
            int margin = STEP * (2 + n % 4);
            int gapX = (i + n) % 2 == 0 ? margin : width - gap - margin;
            blockY[2 * i] = blockY[2 * i + 1] = 80 + corridor + i * (ROW_H + corridor);
            blockX[2 * i] = 0;
            blockW[2 * i] = gapX;
            blockX[2 * i + 1] = gapX + gap;
            blockW[2 * i + 1] = width - gapX - gap;
        }
        bayX = STEP * (n * 7 % 27);
        carX = START_X;
        carY = START_Y;
        midlet.playSound(2);
        repaint();
    }

    public final synchronized void resumeGame() {
        paused = false;
        midlet.playSound(2);
    }

    /**
     * Stops the clock; a paused game takes no moves.
     */
    public final synchronized void pauseGame() {
        paused = true;
    }

    public final void showNotify() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify() {
        midlet.stopSounds();
    }

    /**
     * Ticks every 100 ms: counts the seconds of a running game and ends it when the lives or the
     * time are used up or the last level is cleared. A score above the lowest record of the mode's
     * table goes in at its rank under RACER and the lower records move down.
     */
    public final void run() {
        while (thread == Thread.currentThread()) {
            synchronized (this) {
                long now = System.currentTimeMillis();
                if (started && !paused && !gameOver) {
                    elapsed += (int) (now - lastTick);
                    for (; elapsed >= 1000 && secondsLeft > 0; elapsed -= 1000) {
                        secondsLeft--;
                    }
                    if (lives == 0 || secondsLeft == 0 || allCleared) {
                        gameOver = true;
                        settings.gameInProgress = false;
                        int first = settings.normalMode ? 0 : 5;
                        for (int i = first; i < first + 5; i++) {
                            if (score > settings.recordScores[i]) {
                                for (int k = first + 4; k > i; k--) {
                                    settings.recordNames[k] = settings.recordNames[k - 1];
                                    settings.recordScores[k] = settings.recordScores[k - 1];
                                }
                                settings.recordNames[i] = "RACER";
                                settings.recordScores[i] = score;
                                break;
                            }
                        }
                        midlet.playSound(allCleared ? 3 : 5);
                    }
                }
                lastTick = now;
                try {
                    this.wait(100L);
                } catch (Exception e) {
                }
            }
            repaint();
        }
    }

    /**
     * Arrows or 2/8/4/6 move the car one step. A crash into a block costs a life and puts the car
     * back at the start; the car wholly inside the bay clears the level. The right soft key goes
     * to the main menu with the game kept, and after the game any key returns there.
     */
    public final synchronized void keyPressed(int keyCode) {
        if (gameOver) {
            midlet.refreshMenu();
            return;
        }
        if (keyCode == -7) {
            pauseGame();
            midlet.refreshMenu();
            return;
        }
        if (!started || paused || lives == 0 || allCleared) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == UP || keyCode == KEY_NUM2) {
            carY = Math.max(carY - STEP, FIELD_TOP);
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            carY = Math.min(carY + STEP, FIELD_BOTTOM - CAR_H);
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            carX = Math.max(carX - STEP, 0);
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            carX = Math.min(carX + STEP, width - CAR_W);
        } else {
            return;
        }
        for (int i = 0; i < rowCount * 2; i++) {
            if (carX < blockX[i] + blockW[i] && blockX[i] < carX + CAR_W
                    && carY < blockY[i] + ROW_H && blockY[i] < carY + CAR_H) {
                lives--;
                carX = START_X;
                carY = START_Y;
                repaint();
                return;
            }
        }
        if (carX >= bayX && carX + CAR_W <= bayX + BAY_W && carY >= BAY_Y && carY + CAR_H <= BAY_Y + BAY_H) {
            score += secondsLeft * (settings.normalMode ? 10 : 20);
            if (settings.normalMode) {
                settings.normalModeUnlocked = Math.max(settings.normalModeUnlocked, Math.min(level + 1, LAST_LEVEL));
            } else {
                settings.altModeUnlocked = Math.max(settings.altModeUnlocked, Math.min(level + 1, LAST_LEVEL));
            }
            if (level == LAST_LEVEL) {
                allCleared = true;
            } else {
                // The next level keeps the lives and the score.
                int keptLives = lives, keptScore = score;
                startLevel(level + 1);
                lives = keptLives;
                score = keptScore;
                midlet.playSound(4);
            }
        }
        repaint();
    }

    /**
     * Holding a direction key moves the car on.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(70, 70, 70);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.setColor(255, 255, 0);
        g.drawRect(bayX, BAY_Y, BAY_W - 1, BAY_H - 1);
        g.drawString("P", bayX + BAY_W / 2, BAY_Y + 12, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < rowCount * 2; i++) {
            if (i / 2 % 2 == 0) {
                // a barrier in red and white stripes
                g.setColor(220, 30, 30);
                g.fillRect(blockX[i], blockY[i], blockW[i], ROW_H);
                g.setColor(255, 255, 255);
                for (int x = blockX[i] + 8; x < blockX[i] + blockW[i]; x += 16) {
                    g.fillRect(x, blockY[i], 8, ROW_H);
                }
            } else {
                // parked cars side by side, 24 pixels each
                for (int x = blockX[i]; x < blockX[i] + blockW[i]; x += 24) {
                    g.setColor(40, 90, 220);
                    g.fillRect(x + 1, blockY[i] + 1, Math.min(22, blockX[i] + blockW[i] - x - 2), ROW_H - 2);
                }
            }
        }
        g.setColor(40, 200, 40);
        g.fillRect(carX, carY, CAR_W, CAR_H);
        g.setColor(20, 40, 20);
        g.fillRect(carX + 3, carY + 4, CAR_W - 6, 5);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, FIELD_TOP);
        g.fillRect(0, FIELD_BOTTOM, width, height - FIELD_BOTTOM);
        g.setColor(255, 255, 255);
        g.drawString("Level " + level + "  Lives " + lives, 4, 4, Graphics.TOP | Graphics.LEFT);
        g.drawString(secondsLeft + " s  Score " + score, width - 4, 4, Graphics.TOP | Graphics.RIGHT);
        if (gameOver) {
            g.setColor(0, 0, 0);
            g.fillRect(30, 120, width - 60, 70);
            g.setColor(255, 255, 0);
            g.drawRect(30, 120, width - 61, 69);
            g.drawString("Game Over", width / 2, 132, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Score " + score, width / 2, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Ok", 4, height - 4, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString("Menu", width - 4, height - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
