/*
 * Exercises the Game Over, pause and saved-game paths with GameDriver's key presses. gameOver()
 * brings a fresh level-1 game to the Game Over screen, and each test then picks an answer or a
 * menu entry and checks where the game lands. The saved-game test starts the MIDlet three times
 * against a file record store, so what one run stores is read by the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class GameOverTest {

    /**
     * Health is cut to 10 before right is held until Game Over, so the run needs little damage to
     * end; the key is released before returning.
     */
    private static GameScreen gameOver() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.hintsOff(game);
        GameDriver.newGame(game);
        game.hero.health = 10;
        GameDriver.press('6');
        GameDriver.waitFor("game over", () -> game.gameMode == GameScreen.GAME_OVER, 15000);
        GameDriver.release('6');
        return game;
    }

    @Test
    public void tryAgainRestartsAtTheCheckpointWithFullHealth() {
        GameScreen game = gameOver();
        // The left soft key answers Try again, and the hero is expected back at the level start, x
        // 30, with full health and the guard revived.
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("play", () -> game.gameMode == GameScreen.GAME, 10000);
        GameDriver.waitFor("landing", () -> game.hero.animState == 0 && game.hero.position.height > 0, 3000);
        assertEquals(30, game.hero.position.x);
        assertEquals(100, game.hero.health);
        assertFalse("the guard is back", game.enemyManager.enemies[0].dead);
    }

    @Test
    public void menuLeadsToTheMenuWithoutContinueFromWhichANewGameStarts() {
        GameScreen game = gameOver();
        // The right soft key goes to MENU, the variant without Continue, where New Game sits at
        // index 1.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 10000);
        assertFalse(game.menuScreen.continueEnabled);
        assertEquals("New Game selected", 1, game.menuScreen.selectedItem);
        assertEquals("every button shown", 5, game.menuScreen.animCount);
        GameDriver.newGame(game);
        assertEquals(0, game.levelIndex);
    }

    @Test
    public void pauseShowsContinueWhichResumesTheGame() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.newGame(game);
        GameDriver.walk(game, '6', "walking", () -> game.hero.position.x >= 40, 3000);
        int x = game.hero.position.x;
        // During play the left soft key pauses into MAIN_MENU, the variant with Continue at index
        // 0.
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MAIN_MENU, 10000);
        assertEquals("Continue selected", 0, game.menuScreen.selectedItem);
        // With Continue there are six entries, 0 to 5: key 2 from 0 wraps to 5, and key 8 from 5
        // wraps back to 0.
        GameDriver.key('2');
        assertEquals("with Continue the cursor wraps to 5", 5, game.menuScreen.selectedItem);
        GameDriver.key('8');
        assertEquals("and back to Continue", 0, game.menuScreen.selectedItem);
        GameDriver.key('5');
        GameDriver.waitFor("play", () -> game.gameMode == GameScreen.GAME, 10000);
        assertEquals("the same game", x, game.hero.position.x);
    }

    @Test
    public void continueAfterARestartLoadsTheSavedLevel() {
        // Clears the emulator's folder in the user's home, so the first start finds no saved
        // record.
        GameDriver.deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        GameScreen first = GameDriver.startToMenu("--rms", "file");
        assertEquals("no record: no Continue", GameScreen.MENU, first.gameMode);
        // Right then left soft key from the menu is expected to store a record as the run ends;
        // the next start checks that its flag, 0, still hides Continue.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameScreen second = GameDriver.startToMenu("--rms", "file");
        assertEquals("flag 0: no Continue", GameScreen.MENU, second.gameMode);
        GameDriver.newGame(second);
        // Doing the same from the pause menu of a started game stores flag 1, which makes the
        // third start open MAIN_MENU with Continue enabled.
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the menu", () -> second.gameMode == GameScreen.MAIN_MENU, 10000);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.LEFT_SOFT);

        GameScreen third = GameDriver.startToMenu("--rms", "file");
        assertEquals("flag 1: Continue", GameScreen.MAIN_MENU, third.gameMode);
        assertTrue(third.midlet.loadSavedLevel.enabled);
        GameDriver.key('5');
        GameDriver.waitFor("play", () -> third.gameMode == GameScreen.GAME, 10000);
        GameDriver.waitFor("landing", () -> third.hero.animState == 0 && third.hero.position.height > 0, 3000);
        assertEquals(30, third.hero.position.x);
    }
}
