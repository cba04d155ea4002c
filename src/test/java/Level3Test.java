/*
 * Plays level 3 as Devi, then its Maya part at level index 3, starting from saved games. This
 * class's own await and walk wrap GameDriver's: while waiting, each dialog that opens is recorded
 * by its text index in dialogs and closed with 5. walk presses its key again whenever the hero
 * stands free in play with the goal unmet, because pans and dialogs let go of the held key. JUnit
 * makes a new instance for each test, so dialogs starts empty every time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class Level3Test {

    /**
     * Keypad keys: 8 crouches, 2 stands up and * switches between Devi and Maya.
     */
    private static final int LEFT = '4', RIGHT = '6', CROUCH = '8', STAND = '2', SWITCH = '*';

    private final Vector dialogs = new Vector();

    /** Waits, closing each dialog that opens on the way with 5. */
    private void await(GameScreen game, String what, GameDriver.Condition c, long timeoutMs) {
        GameDriver.waitFor(what, () -> {
            // The dialog is closed inside the polled condition, so the time this takes counts
            // against the outer timeout.
            if (game.gameMode == GameScreen.GAME_TRANS) {
                dialogs.addElement(Integer.valueOf(game.hero.textIndex));
                GameDriver.sleep(300);
                GameDriver.key('5');
                GameDriver.waitFor("the dialog to close", () -> game.gameMode != GameScreen.GAME_TRANS, 3000);
            }
            return c.holds();
        }, timeoutMs);
    }

    /** Holds a key until the condition holds; pans and dialogs on the way let go of it, so it is pressed again. */
    private void walk(GameScreen game, int keyCode, String what, GameDriver.Condition c, long timeoutMs) {
        await(game, what, () -> {
            Hero hero = game.hero;
            // Release then press sends a fresh key press; nothing is sent again while the hero is
            // frozen, in a move or out of play.
            if (game.gameMode == GameScreen.GAME && !hero.frozen && hero.animState == 0 && !c.holds()) {
                GameDriver.release(keyCode);
                GameDriver.press(keyCode);
                GameDriver.sleep(60);
            }
            return c.holds();
        }, timeoutMs);
        GameDriver.release(keyCode);
        // Leaving GAME, for instance at the level's end, also ends this wait.
        await(game, "the hero to stand", () -> game.hero.animState == 0 || game.gameMode != GameScreen.GAME, 3000);
    }

    private void fight(GameScreen game, int id) {
        ActorState enemy = game.enemyManager.enemies[id];
        Hero hero = game.hero;
        // Closes in until the hero is within 60 pixels of the enemy's x, or is hit, state 11.
        walk(game, LEFT, "enemy " + id, () -> hero.animState == 11 || hero.position.x <= enemy.position.x + 60, 10000);
        for (int n = 0; n < 15 && !enemy.dead; n++) {
            await(game, "the hero to stand", () -> hero.animState == 0, 3000);
            // The gap runs from the enemy's right edge to the hero's x: with the enemy at 100 and
            // 40 wide, a hero at 150 is 10 off and steps left; at a gap of 2 or less he strikes.
            if (hero.position.x - (enemy.position.x + enemy.position.width) > 2) {
                GameDriver.hold(LEFT, 60);
            } else {
                GameDriver.hold('5', 200);
            }
            await(game, "the hero to stand", () -> hero.animState == 0 || hero.animState == 11, 3000);
        }
        await(game, "enemy " + id + " to die", () -> enemy.dead, 5000);
    }

    /** From the middle hall: both lifts, crouching under the traps, to the bottom hall. */
    private void liftsAndTraps(GameScreen game) {
        Hero hero = game.hero;
        // The first lift is reached at x 592 or less; it is at the top once objects[12] is back in
        // state 0 at y 120 and the hero is no longer paused.
        walk(game, LEFT, "the first lift", () -> hero.position.x <= 592, 40000);
        await(game, "the top", () -> game.gameLevel.objects[12].state == 0 && game.gameLevel.objects[12].y == 120
                && !hero.paused, 15000);
        walk(game, RIGHT, "the second lift", () -> hero.position.x >= 1536, 20000);
        // Reaching x 1536 means checkpoint 1 has been passed.
        assertEquals("checkpoint 1", 1, hero.checkpoint);
        await(game, "the second lift", () -> game.gameLevel.objects[13].state == 1, 3000);
        // The crouch key goes in once the lift has passed y 300; the ride ends at y 1344 or below
        // with the lift out of state 1, and the hero must then not be in state 24.
        await(game, "its first stop", () -> game.gameLevel.objects[13].y > 300, 10000);
        GameDriver.key(CROUCH);
        await(game, "the bottom", () -> game.gameLevel.objects[13].y >= 1344 && game.gameLevel.objects[13].state != 1, 60000);
        assertFalse("crouched under the traps", hero.animState == 24);
        GameDriver.key(STAND);
        await(game, "the hero to stand", () -> hero.animState == 0 && hero.position.height == 48, 3000);
    }

    @Test
    public void deviFightsRidesTheLiftsOpensTheDoorAndSwitchesToMaya() {
        GameScreen game = GameDriver.continueAt(2);
        Hero hero = game.hero;
        // The first pan shows when objects[52] switches to animation group 15.
        walk(game, LEFT, "the first pan", () -> game.gameLevel.objects[52].animGroup == 15, 5000);
        for (int id = 0; id <= 2; id++) {
            fight(game, id);
        }
        liftsAndTraps(game);
        // The door opens when objects[51] leaves state 0, and by then checkpoint 2 has been
        // reached.
        walk(game, LEFT, "the door", () -> game.gameLevel.objects[51].state != 0, 40000);
        assertEquals("checkpoint 2", 2, hero.checkpoint);
        await(game, "the door's dialog", () -> game.gameText.entries[6].done, 8000);
        // Every text entry from 0 to 6 must have been shown as a dialog on the way.
        for (int entry = 0; entry <= 6; entry++) {
            assertTrue("dialog " + entry, dialogs.contains(Integer.valueOf(entry)));
        }
        // * at the door moves on to level index 3, where the hero uses animation set 1 and Maya's
        // image.
        GameDriver.key(SWITCH);
        GameDriver.waitFor("the Maya part", () -> game.levelIndex == 3 && game.gameMode == GameScreen.GAME, 15000);
        Hero maya = game.hero;
        GameDriver.waitFor("Maya on the floor", () -> maya.animState == 0 && maya.position.height > 0, 3000);
        assertEquals(1, maya.animSet);
        assertSame("Maya is drawn with her sheet", game.mayaImage, maya.animator.image);
        assertNotNull("the level text is there", game.gameText.entries);
    }

    @Test
    public void mayaSurvivesATrapOnRetryAndEndsTheGameAtTheDoor() {
        GameScreen game = GameDriver.continueAt(3);
        Hero hero = game.hero;
        assertEquals(1, hero.animSet);
        walk(game, LEFT, "the first lift", () -> hero.position.x <= 592, 40000);
        await(game, "the top", () -> game.gameLevel.objects[12].y == 120 && !hero.paused, 15000);
        walk(game, RIGHT, "the second lift", () -> hero.position.x >= 1536, 20000);
        // Riding the second lift standing ends in Game Over; 5 retries at checkpoint 1, y 176.
        await(game, "the standing hero's death", () -> game.gameMode == GameScreen.GAME_OVER, 30000);
        GameDriver.key('5');
        GameDriver.waitFor("the retry", () -> game.gameMode == GameScreen.GAME, 10000);
        Hero again = game.hero;
        GameDriver.waitFor("landing", () -> again.animState == 0 && again.position.height > 0, 3000);
        assertEquals("restarted at checkpoint 1", 176, again.position.y);
        walk(game, RIGHT, "the second lift", () -> again.position.x >= 1536, 5000);
        await(game, "the second lift", () -> game.gameLevel.objects[13].state == 1, 3000);
        GameDriver.key(CROUCH);
        await(game, "the bottom", () -> game.gameLevel.objects[13].y >= 1344 && game.gameLevel.objects[13].state != 1, 60000);
        GameDriver.key(STAND);
        await(game, "the hero to stand", () -> again.animState == 0 && again.position.height == 48, 3000);
        // The door ends the game: text entry 10 on the menu background, then the left soft key
        // returns to MENU without Continue.
        walk(game, LEFT, "the door", () -> game.gameMode == GameScreen.LEVEL_COMPLETE, 40000);
        GameDriver.waitFor("the end screen's set-up", () -> !again.levelComplete, 3000);
        assertEquals("the end text", 10, again.textIndex);
        assertNotNull("on the menu background", game.backgroundImage);
        GameDriver.sleep(1500);
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 10000);
        assertFalse(game.menuScreen.continueEnabled);
    }

    @Test
    public void theStarKeySwitchesBetweenMayaAndDevi() {
        GameScreen game = GameDriver.continueAt(3);
        Hero hero = game.hero;
        // The same Hero object is switched each time: animation set 0 with Devi's image, then set
        // 1 with Maya's.
        GameDriver.key(SWITCH);
        GameDriver.waitFor("Devi", () -> hero.animSet == 0 && hero.animState == 0, 5000);
        assertSame(game.deviImage, hero.animator.image);
        GameDriver.key(SWITCH);
        GameDriver.waitFor("Maya", () -> hero.animSet == 1 && hero.animState == 0, 5000);
        assertSame(game.mayaImage, hero.animator.image);
    }
}
