import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GameMidlet in MicroEmulator's headless device and sends it the device's key codes. */
public final class GameDriver {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, OK = -5, CLEAR = -8;

    public interface Condition {
        boolean holds();
    }

    public static GameScreen start() {
        GameMidlet.state = null;
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        waitFor("the MIDlet to start", () -> GameMidlet.state != null, 5000);
        return GameMidlet.state;
    }

    /** Starts the game and answers the sound prompt with No; returns when the menu's buttons are shown. */
    public static GameScreen startToMenu() {
        GameScreen game = start();
        waitFor("the sound prompt", () -> game.gameMode == GameScreen.SOUND_PROMPT, 5000);
        key(RIGHT_SOFT);
        waitFor("the splash", () -> game.gameMode == GameScreen.SPLASH && game.uiRenderer.menuMode >= 8, 5000);
        key('5');
        waitFor("the menu", () -> game.gameMode == GameScreen.MENU || game.gameMode == GameScreen.MAIN_MENU, 5000);
        return game;
    }

    public static void waitFor(String what, Condition c, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    public static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    public static void key(int keyCode) {
        press(keyCode);
        sleep(60);
        release(keyCode);
        sleep(60);
    }

    public static void hold(int keyCode, long ms) {
        press(keyCode);
        sleep(ms);
        release(keyCode);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
