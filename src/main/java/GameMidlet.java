/*
 * Entry MIDlet that builds the single GameScreen, shows it, and drives it with a Timer running a
 * RepaintTask every delay milliseconds. The constructor opens the "DeviRecords" store. If the
 * store holds records with both fields set, field 0 is parsed as the level index and field 1
 * decides whether Continue is offered ("0" disables it). quitApp writes the level and continue
 * flag back, cancels the timer and notifies the platform. Any failure during construction is
 * printed and the remaining setup steps are skipped.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public static GameScreen gameScreen;
    private Timer timer;
    public static Display display;

    /**
     * Read only once when the timer is scheduled, so changing it later does not alter the repaint
     * period.
     */
    public int delay = 50;
    public boolean isSoundPlaying = false;
    public SaveData records;
    public Flag loadSavedLevel = new Flag();

    public GameMidlet() {
        try {
            records = new SaveData("DeviRecords");

            instance = this;
            display = Display.getDisplay(this);
            gameScreen = new GameScreen(this);
            gameScreen.gameMode = GameScreen.START;

            timer = new Timer();
            timer.schedule(new RepaintTask(gameScreen), 0, delay);

            setScreen(gameScreen);

            if (records.getRecordCount() > 0) {
                if (records.fields[1] != null && records.fields[0] != null) {
                    if (records.fields[1].equals("0")) {
                        gameScreen.menuScreen.continueEnabled = false;
                    } else {
                        gameScreen.menuScreen.continueEnabled = true;
                    }

                    loadSavedLevel.enabled = gameScreen.menuScreen.continueEnabled;

                    gameScreen.levelIndex = (byte)Integer.parseInt(records.fields[0]);
                }
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" exception in GameMidlet  ").append(e).toString());
        }
    }

    private static void setScreen(Displayable screen) {
        display.setCurrent(screen);
    }

    public final void destroyApp(boolean unconditional) {
        timer.cancel();
    }

    public final void pauseApp() {
    }

    public final void startApp() {
    }

    public final void quitApp() {
        records.save(gameScreen.levelIndex, gameScreen.menuScreen.continueEnabled);
        instance.destroyApp(true);
        instance.notifyDestroyed();

        instance = null;
    }
}
