import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public static GameScreen state;
    private Timer timer;
    public static Display display;

    public int delay = 50;
    public boolean isSoundPlaying = false;
    public SaveData records;
    public Flag settings = new Flag();

    public GameMidlet() {
        try {
            records = new SaveData("DeviRecords");

            instance = this;
            display = Display.getDisplay(this);
            state = new GameScreen(this);
            state.gameMode = 0;

            timer = new Timer();
            timer.schedule(new RepaintTask(state), 0, delay);

            setScreen(state);

            if (records.getRecordCount() > 0) {
                if (records.fields[1] != null && records.fields[0] != null) {
                    if (records.fields[1].equals("0")) {
                        state.menuScreen.continueEnabled = false;
                    } else {
                        state.menuScreen.continueEnabled = true;
                    }

                    settings.enabled = state.menuScreen.continueEnabled;

                    state.levelIndex = (byte)Integer.parseInt(records.fields[0]);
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
        records.save(state.levelIndex, state.menuScreen.continueEnabled);
        instance.destroyApp(true);
        instance.notifyDestroyed();

        instance = null;
    }
}
