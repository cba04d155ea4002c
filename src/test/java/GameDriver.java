import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GameMidlet in MicroEmulator's headless device and sends it the device's key codes. */
public final class GameDriver {

    /**
     * Soft key and select codes as the emulated device reports them; digit keys are sent as their
     * character codes.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, OK = -5, CLEAR = -8;

    public interface Condition {
        boolean holds();
    }

    public static GameScreen start(String... args) {
        // Cleared first so the wait below sees the new screen, not one left by an earlier start in
        // the same JVM.
        GameMidlet.gameScreen = null;
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        // Emulator options go first and the MIDlet class last; the system class loader makes
        // GameMidlet.gameScreen the field this test reads.
        all[args.length] = "--usesystemclassloader";
        all[args.length + 1] = "GameMidlet";
        Headless.main(all);
        waitFor("the MIDlet to start", () -> GameMidlet.gameScreen != null, 5000);
        return GameMidlet.gameScreen;
    }

    /** Starts the game and answers the sound prompt with No; returns when the menu's buttons are shown. */
    public static GameScreen startToMenu(String... args) {
        GameScreen game = start(args);
        waitFor("the sound prompt", () -> game.gameMode == GameScreen.SOUND_PROMPT, 5000);
        key(RIGHT_SOFT);
        // Waits for menuMode 8 or above before pressing 5, because an earlier press might be lost.
        waitFor("the splash", () -> game.gameMode == GameScreen.SPLASH && game.menuScreen.menuMode >= 8, 5000);
        key('5');
        // MAIN_MENU appears when a saved game offers Continue, and MENU when it does not.
        waitFor("the menu", () -> game.gameMode == GameScreen.MENU || game.gameMode == GameScreen.MAIN_MENU, 5000);
        return game;
    }

    /** Saves a game at the level as Exit does, restarts the emulator and continues it; returns in play. */
    public static GameScreen continueAt(int levelIndex) {
        // Gives a fresh record store; the file-backed store lives under the user's .microemulator
        // folder.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        // The first emulator only writes the record, and the second reads it when it starts.
        start("--rms", "file").midlet.records.save(levelIndex, true);
        GameScreen game = startToMenu("--rms", "file");
        // 5 picks Continue, the item selected first on that menu.
        key('5');
        waitFor("play", () -> game.gameMode == GameScreen.GAME && game.levelIndex == levelIndex, 15000);
        // The tests take animState 0 with a nonzero height to mean the hero has landed.
        waitFor("the hero on the floor", () -> game.hero.animState == 0 && game.hero.position.height > 0, 3000);
        return game;
    }

    public static void deleteAll(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        // Children are deleted first because a directory must be empty to go; a failed delete is
        // ignored.
        f.delete();
    }

    /** From the menu, turns hints off in Options and comes back to New Game. */
    public static void hintsOff(GameScreen game) {
        // Two downs move the cursor from New Game to Options.
        key('8');
        key('8');
        key('5');
        waitFor("options", () -> game.gameMode == GameScreen.OPTIONS, 5000);
        // One down and 5 change the hints setting; the right soft key then leaves Options.
        key('8');
        key('5');
        key(RIGHT_SOFT);
        waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
        // Two ups undo the two downs, so New Game is selected again.
        key('2');
        key('2');
    }

    /** From the menu, starts a new game and returns when level 1 is being played. */
    public static void newGame(GameScreen game) {
        key('5');
        waitFor("the level intro", () -> game.gameMode == GameScreen.LEVEL_TRANS, 10000);
        // Gives the intro time to take keys before 5 dismisses it.
        sleep(500);
        key('5');
        waitFor("play", () -> game.gameMode == GameScreen.GAME, 10000);
        waitFor("the hero on the floor", () -> game.hero.animState == 0 && game.hero.position.height > 0, 3000);
    }

    /** Holds a key until the hero dies, then answers Game Over with Try again; returns the new hero on the floor. */
    public static Hero dieAndTryAgain(GameScreen game, int keyCode, String death) {
        press(keyCode);
        // The key stays held through the death and is released only once Game Over shows.
        waitFor(death, () -> game.gameMode == GameScreen.GAME_OVER, 20000);
        release(keyCode);
        key('5');
        waitFor("the restart", () -> game.gameMode == GameScreen.GAME, 10000);
        // Read after the restart, so the returned hero is the one now in play.
        Hero hero = game.hero;
        waitFor("landing", () -> hero.animState == 0 && hero.position.height > 0, 3000);
        return hero;
    }

    /** Holds a key until the condition holds, then lets the hero come to a stand. */
    public static void walk(GameScreen game, int keyCode, String what, Condition c, long timeoutMs) {
        press(keyCode);
        try {
            waitFor(what, c, timeoutMs);
        } finally {
            release(keyCode);
        }
        // Releasing does not stop the hero at once, so this waits for the stand.
        waitFor("the hero to stand", () -> game.hero.animState == 0, 3000);
    }

    public static void waitFor(String what, Condition c, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Polls every 10 ms and gives up once the deadline has passed.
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
        // The 60 ms gaps keep each tap apart, so the next tap is seen as a fresh press.
        sleep(60);
        release(keyCode);
        sleep(60);
    }

    public static void hold(int keyCode, long ms) {
        press(keyCode);
        sleep(ms);
        // Unlike key, no pause follows the release.
        release(keyCode);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static DisplayAccess display() {
        // Looked up on each call, so keys go to the MIDlet that the last start launched.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
