/*
 * Runs the game's MIDlet shell: it builds the splash, menu, game and text screens, sends every
 * softkey command through one numeric screen id, and owns the five MIDI players. commandAction
 * turns the current screenId and the highlighted row into a child id (screenId * 10 + index, or a
 * four-digit form for rows 10 and up) and passes it to navigate. navigate then rebuilds the shared
 * menu canvas through buildMenu, starts or resumes the game, or fills the shared text screen,
 * while Back goes to screenId / 10. GameSettings is read and changed throughout and is saved on
 * exit. playSound stops the other tracks before starting the requested one.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public  class DriftNPark extends MIDlet implements CommandListener
{
    public  Display display;
    public  GameScreen gameScreen;
    ConfirmScreen splashScreen;
    GameSettings settings;
    /**
     * Encodes the position in the menu tree in decimal: 1 is the main menu, its children are 10 to
     * 14, theirs are 12x, 13x and 14x, and so on. Dividing by 10 gives the parent that Back
     * returns to.
     */
    int screenId;
    /**
     * Copied from settings.gameInProgress when the main menu is built; it decides whether "Resume"
     * is listed, and so shifts every main-menu index in commandAction.
     */
    boolean hasResume = false;


    MenuCanvas menu;
    Command okCommand = new Command("Ok", Command.OK, 2);
    Command backCommand = new Command("Back", Command.BACK, 1);
    Command exitCommand = new Command("Exit", Command.BACK, 2);
    Command selectCommand = new Command("Select",Command.OK, 1);
    Command proceedCommand = new Command("Proceed", Command.OK,1);


    /**
     * Index i here matches players[i]; playSound takes a 1-based number, so playSound(1) plays
     * welcome.mid.
     */
    String[] soundFiles = { "welcome.mid", "background.mid", "congratulations.mid",
                            "stage_clear.mid", "game_over.mid" };

    Player[] players = new Player[soundFiles.length];
    ScrollScreen infoScreen = null;
    /**
     * When set, Back or Ok returns straight to the game screen instead of the parent menu, and the
     * flag is cleared after one use.
     */
    boolean returnToGame = false;

    /**
      * Creates the MIDlet, its screens and its sound players.
      */
    public DriftNPark()
    {
        display = Display.getDisplay(this);

        settings = new GameSettings();
        settings.load();

        // The splash must exist before navigate(0), which touches only splashScreen and display,
        // so that call can run before gameScreen and menu are created; any other id would need
        // them.
        splashScreen = new ConfirmScreen(this);
        loadSounds();
        navigate(0);
        gameScreen = new GameScreen(this, settings);
        menu = new MenuCanvas(this,"Menu");
        menu.setCommandListener(this);
        infoScreen = new ScrollScreen(this, "High scores");
        infoScreen.setCommandListener(this);
    }

    public final void refreshMenu()
    {
        hasResume = settings.gameInProgress;

        navigate(1);
    }

    /**
     * Refills the single MenuCanvas for the given id instead of creating a new screen: each case
     * clears the items, sets the title and items, and swaps Exit for Back on submenus. Unless a
     * case returns early, the tail adds Select and puts the car cursor back on the first row.
     */
    final void buildMenu(int menuId)
    {
        int count;

        switch (menuId)
        {
            // main menu
            case 1:

                // The count is taken once because each removeItem(0) shifts the rest up; removing
                // index 0 count times empties the list.
                count = menu.getItemCount();
                for (int i = 0; i < count; i++)
                    menu.removeItem(0);

                menu.setTitle("Drift N Park");
                // Any exception while adding items is swallowed, leaving the menu with whatever
                // was added before it.
                try
                {
                    if (hasResume)
                        menu.addItem("Resume");

                    menu.addItem("New Game");
                    menu.addItem("Levels");
                    menu.addItem("Info");
                    menu.addItem("Settings");
                }
                catch (Exception ex)
                {
                }
                // Only the main menu offers Exit; the submenus below remove it and offer Back.
                menu.removeCommand(backCommand);
                menu.addCommand(exitCommand);
                break;

            // levels list
            case 12:

                count = menu.getItemCount();
                for (int i = 0; i < count; i++)
                    menu.removeItem(0);

                menu.setTitle("Levels");
                try
                {
                    // Twenty entries; commandAction maps row 13 (Level 14) to id 1213, since rows
                    // 10 and up use the four-digit form.
                    for (int i = 1; i <= 20; i++)
                        menu.addItem("Level " + i);
                }
                catch (Exception ex)
                {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;

            // info submenu
            case 13:

                count = menu.getItemCount();
                for (int i = 0; i < count; i++)
                    menu.removeItem(0);

                menu.setTitle("Info");
                try
                {
                    menu.addItem("High Scores");
                    menu.addItem("Help");
                    menu.addItem("About Us");
                    menu.addItem("Disclaimer");
                }
                catch (Exception ex)
                {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;

            // settings submenu
            case 14:

                count = menu.getItemCount();
                for (int i = 0; i < count; i++)
                    menu.removeItem(0);

                menu.setTitle("Settings");
                try
                {

                    // The label shows the current state, not the action: while unmuted the row
                    // reads "Sound-On".
                    if (!settings.soundMuted)
                        menu.addItem("Sound-On", null);
                    else
                        menu.addItem("Sound-Off", null);

                    menu.addItem("Modes");
                    menu.addItem("Reset Scores");
                }
                catch (Exception ex)
                {
                }

                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;

             // help submenu
             case 15:

                count = menu.getItemCount();
                for (int i = 0; i < count; i++)
                    menu.removeItem(0);

                menu.setTitle("Help");
                try
                {
                    menu.addItem("Theme");
                    menu.addItem("Strategy");
                    menu.addItem("Keys");
                    menu.addItem("Scoring");
                }
                catch (Exception ex)
                {
                }
                menu.removeCommand(exitCommand);
                menu.addCommand(backCommand);
                break;

            // toggle sound and rebuild the settings submenu
            case 140:
                 // Flips the flag and rebuilds the settings list so the label updates; the tail
                 // then runs again after the recursive call returns.
                 settings.soundMuted = !settings.soundMuted;

                 buildMenu(14);

                 break;


            // game modes
            case 141 :

                 count = menu.getItemCount();
                 for (int i = 0; i < count; i++)
                     menu.removeItem(0);

                 menu.setTitle("Modes");

                 try
                 {
                     menu.addItem("Normal");
                     menu.addItem("Hard");
                 }
                 catch(Exception ex)
                 {
                 }

                 // The highlighted row shows the mode currently set.
                 if(settings.normalMode)
                 {
                     menu.setSelectedIndex(0,true);

                     menu.removeCommand(exitCommand);
                     menu.addCommand(backCommand);
                 }
                 else
                 {
                     // Hard mode highlights the second row and moves the car to y 105, then
                     // returns before the tail, which would put both back on row 0. Select and
                     // Back are left as the settings submenu set them, and the settings submenu is
                     // where commandAction produces id 141.
                     menu.setSelectedIndex(1,true);
                     menu.focusIndex = 1;

                     menu.carX = 170;
                     menu.carY = 105;
                     menu.carFrame = 7;
                     menu.launching = false;

                     return;
                 }
                 break;


            case 142:
                  buildMenu(142);
                  break;
        }

        // Select is added on every rebuild; addCommand has no effect when the same command object
        // is already on the screen, so it is not duplicated.
        menu.addCommand(selectCommand);
        // Resets the car cursor to the first row: x 170, y 60, frame 7, with focusIndex 0.
        menu.launching = false;
        menu.carX = 170;
        menu.carY = 60;
        menu.focusIndex = 0;
        menu.carFrame = 7;
    }

    /**
     * Switches to the screen for an id and records an id in screenId, which the next command
     * builds on. Some cases store a different id than the one requested, so that Back lands on the
     * intended parent.
     */
    public final void navigate(int screenId)
    {
        switch (screenId)
        {
            case 0:
                 display.setCurrent(splashScreen);
                 this.screenId = 0;
                 break;

            // menu screens built by buildMenu
            case 1:
            case 12:
            case 13:
            case 14:
            case 140:
            case 141:
                 buildMenu(screenId);
                 if (screenId == 1)
                 {
                     // Setting the shown menu current again would hide it and stop its worker.
                     if (display.getCurrent() != menu)
                         display.setCurrent(menu);
                     menu.setSelectedIndex(0,true);
                 }
                 else if ((screenId == 13) || ((screenId / 100) != 0))
                 {
                     if (display.getCurrent() != menu)
                         display.setCurrent(menu);
                 }
                 else
                 {
                     if (display.getCurrent() != menu)
                         display.setCurrent(menu);
                     menu.setSelectedIndex(0,true);
                 }
                 this.screenId = screenId;

                 // Toggling sound is one-shot: storing 14 keeps the user in the settings submenu,
                 // so the next selection computes 140 to 142 again and Back goes to the main menu.
                 if(this.screenId ==140)
                   this.screenId = 14;

                 break;

            // resume the running game
            case 10:
                 // Id 10 is only computed while "Resume" is listed, because without it row 0 is
                 // bumped to index 1.
                 gameScreen.resumeGame();
                 display.setCurrent(gameScreen);

                 this.screenId = 10;
                 break;

            // new game from level 1
            case 11:
                 gameScreen.startLevel(1);
                 display.setCurrent(gameScreen);
                 this.screenId = 11;

                 break;

                 case 110:
                 // Also starts level 1 and records 11, so Back from the game goes to the main
                 // menu.
                 gameScreen.startLevel(1);
                 display.setCurrent(gameScreen);
                 this.screenId = 11;

                 break;


            // level chosen from the levels list
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 1210:
            case 1211:
            case 1212:
            case 1213:
            case 1214:
            case 1215:
            case 1216:
            case 1217:
            case 1218:
            case 1219:
                 // Both id forms map to a level: 125 % 120 = 5 gives level 6, and 1213 % 120 = 13
                 // gives level 14, because 1200 is a multiple of 120.
                 int levelId = (screenId % 120) + 1;
                 gameScreen.startLevel(levelId);
                 display.setCurrent(gameScreen);

                 // Every level records 120, whose parent 12 is the levels list.
                 this.screenId = 120;
                 break;

            case 130:
                 infoScreen.setTitle("Рекорды");
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =130;
                 break;

            case 131:
                 // Help reuses the menu canvas with the list for id 15, but screenId stays 131, so
                 // its rows compute 1310 to 1313 and Back returns to Info (13).
                 buildMenu(15);
                 if (display.getCurrent() != menu)
                     display.setCurrent(menu);
                 menu.setSelectedIndex(0,true);
                 this.screenId = 131;
                 break;

                 case 132:
                 infoScreen.setTitle( "About Us");
                 infoScreen.wrapText("Copyright 2007. Brightfield Games Company. Sampletown, Exampleland.");
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =132;
                 break;

                 case 133:

                 infoScreen.setTitle( "Disclaimer");
                 infoScreen.wrapText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =132;
                 break;

                 // reset scores
                 case 142:
                 // The reset is handed to the splash screen through its resetPrompt flag. The
                 // settings menu is rebuilt behind it with screenId 14, so a later Back from the
                 // settings list goes to the main menu.
                 splashScreen.resetPrompt = true;
                 display.setCurrent(splashScreen);

                 this.screenId = 14;

                 buildMenu(this.screenId);
                 menu.setSelectedIndex(0, true);
                 break;

                 case 1310:
                 infoScreen.setTitle("Theme");
                 infoScreen.wrapText("Drift N Park your car! Show your agility! Enjoy the fun and thrill while moving your car strategically. But, beware smashing into the other cars and barriers that block your way. Park your car moving through different genre of puzzles within the given time to prove yourself. Show others how to Drift N Park!");
                 // The help pages drop proceedCommand before adding Ok, so Proceed is not offered
                 // beside Ok.
                 infoScreen.removeCommand(proceedCommand);
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =1310;
                 break;


                 case 1311:
                 infoScreen.setTitle("Strategy");
                 infoScreen.wrapText("Two Modes: Normal and Hard\nTime Limit: 60 Sec in each level (Normal Mode)\nTime Limit: 45 Sec in each level (Hard Mode)\nLife lines: \nThere would be 5 lives given in the game(In each Mode). Smashing on to the hurdles for each time reduces one life.\nGame Over: \nGame gets over when lives are exhausted or when time lapses.");
                 infoScreen.removeCommand(proceedCommand);
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =1311;
                 break;

                 case 1312:
                 infoScreen.setTitle("Keys");
                 infoScreen.wrapText("To move the car: Up/Down/Left/Right Arrow Keys or Keys 2/8/4/6");
                 infoScreen.removeCommand(proceedCommand);
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =1313;
                 break;

            case 1313:
                 infoScreen.setTitle("Scoring");
                 infoScreen.wrapText("Remaining time multiplied by10 (Normal Mode)\nRemaining time multiplied by20 (Hard Mode)\nReset the High Score in both the modes.");
                 infoScreen.removeCommand(proceedCommand);
                 infoScreen.addCommand(okCommand);
                 display.setCurrent(infoScreen);
                 this.screenId =1312;
                 break;

            // mode chosen: normal or hard
            case 1410:
            case 1411:

                // The case value is not used; the chosen mode comes from the highlighted row, and
                // screenId goes back to 14 so the settings list is shown again.
                this.screenId = 14;

                if (menu.getSelectedIndex() == 0)
                {
                    // Changing mode ends a game in progress, so Resume disappears, while choosing
                    // the current mode keeps it. Example: in normal mode with a game running,
                    // picking Hard sets gameInProgress false, normalMode false and hasResume
                    // false.
                    if (!settings.normalMode)
                        settings.gameInProgress = false;

                    settings.normalMode = true;
                }
                else
                {
                    if (settings.normalMode)
                        settings.gameInProgress = false;

                    settings.normalMode = false;
                }

                hasResume = settings.gameInProgress;

                buildMenu(this.screenId);
                if (display.getCurrent() != menu)
                    display.setCurrent(menu);
                menu.setSelectedIndex(0,true);
                break;
        }
    }

    protected void startApp()
    {
    }

    protected void pauseApp()
    {
        // The game is paused on a system pause unless settings.pauseSuppressed is set.
        if (!settings.pauseSuppressed)
            gameScreen.pauseGame();
    }

    protected void destroyApp(boolean unconditional)
    {
        // Clearing gameInProgress first means save() sees no game in progress. A 50 ms sleep comes
        // before the save, and an interrupted sleep is ignored.
        settings.gameInProgress = false;

        try
        {
            Thread.sleep(50);
        }
        catch (Exception ex)
        {
        }

        settings.save();
        notifyDestroyed();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Ok is taken off the shared text screen before handling, so the next text page can add it
        // afresh.
        if(command==okCommand)
          infoScreen.removeCommand(okCommand);

        if ((command == List.SELECT_COMMAND) || (command == selectCommand) || (command == proceedCommand))
        {
            int index = 0;

            // Ids 0 to 9 mean the main menu or splash. Without Resume, New Game at row 0 becomes
            // index 1, so the ids stay 11 to 14 either way, and index 4 is Settings in both
            // layouts, which has its values prepared first.
            if ((screenId / 10) == 0)
            {
                index = menu.getSelectedIndex();
                // without a "Resume" entry the items shift up by one
                if (!hasResume)
                    index++;

                if (index == 4)
                    settings.prepareSettings();

            }
            else
            {
                index = menu.getSelectedIndex();
            }

            // Rows 10 and up would overflow one digit, so they use (screenId * 10 + 1) * 10 +
            // index % 10: in the levels list (12), row 13 gives 121 * 10 + 3 = 1213.
            if (index >= 10)
                navigate((screenId * 10 + 1) * 10 + index % 10);
            else
                navigate((screenId * 10) + index);
        }

       else if ((command == backCommand) || (command == okCommand))
        {
           // Back and Ok share one path and normally go to the parent id, for example 1311 to 131
           // (Help) or 14 to 1 (main menu). With returnToGame set, the game screen is shown with
           // screenId 11, so the next Back leads to the main menu.
           if (returnToGame)
            {
                display.setCurrent(gameScreen);
                screenId = 11;
                returnToGame = false;
           }
           else navigate(screenId / 10);
        }

       else if (command == exitCommand)
            destroyApp(true);
    }

    public final void setFullScreen(Canvas canvas)
    {
        // Gives the canvas the whole display, hiding the title and softkey area.
        canvas.setFullScreenMode(true);
    }

    // SplashCanvas, a publisher splash from another version that nothing here starts, reads its
    // image from xBbt and then hands on to the game's own start. No image is shipped.
    byte[] xBbt;

    /**
     * Shows the splash screen by way of navigate(0).
     */
    final void xConst() { navigate(0); }

    /**
     * Calls startApp through normal dispatch, so an override in a subclass runs rather than this
     * empty body.
     */
    final void xCont() { startApp(); }


    /**
     * Creates every player up front from /sound/ resources as MIDI. One exception ends the loop,
     * leaving that entry and all later ones null, which stopSounds and the loop in playSound skip.
     */
    final void loadSounds()
    {
        try
        {
            for (int i = 0; i < players.length; i++)
                players[i] = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/" + soundFiles[i])), "audio/midi");
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Releases and stops every loaded player; null entries from a failed load are skipped, and any
     * exception ends the loop silently.
     */
    public final void stopSounds()
    {
        try
        {
            for (int i = 0; i < players.length; i++)
            {
                if (players[i] != null)
                {
                    players[i].deallocate();
                    players[i].stop();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Takes a 1-based track number, and does nothing at all while muted, not even stopping other
     * tracks.
     */
    public final void playSound(int index)
    {
        if (!settings.soundMuted)
        {
            try
            {
                // Every other track is released and stopped first, so only the requested one is
                // left to play.
                for (int i = 0; i < players.length; i++)
                    if ((index - 1) != i)
                    {
                        if (players[i] != null)
                        {
                            players[i].deallocate();
                            players[i].stop();
                        }
                    }

                // A track that is already playing is left running rather than restarted; otherwise
                // its old player is closed and replaced by a fresh one from the resource, then
                // realized and started. An index outside 1 to 5 throws here after the others are
                // stopped, and the exception is swallowed.
                if (players[index - 1].getState() != Player.STARTED)
                {
                    players[index - 1].close();
                    players[index - 1] = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream(
                            "/sound/" + soundFiles[index - 1])), "audio/midi");

                    players[index - 1].realize();
                    players[index - 1].start();
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
