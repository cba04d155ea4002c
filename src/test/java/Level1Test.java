/*
 * Plays level 1 end to end through keypad key codes: the intro, hints, the guard fight, scroll
 * locks, lifts, checkpoints and a retry, up to the level 2 intro. Each test starts a fresh MIDlet
 * through GameDriver and checks positions, modes and object states that the game exposes as
 * fields. Indexes such as objects[19] or enemies[0] refer to level 1's layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level1Test {

    /**
     * Keypad digits passed as key codes, so RIGHT is the char '6', value 54.
     */
    private static final int LEFT = '4', RIGHT = '6', JUMP = '2', PUNCH = '5';

    private static GameScreen newGame(boolean hintsOff) {
        GameScreen game = GameDriver.startToMenu();
        if (hintsOff) {
            GameDriver.hintsOff(game);
        }
        GameDriver.newGame(game);
        return game;
    }

    @Test
    public void introDialogLeadsToPlayWhereTheHeroLandsWalksAndJumps() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.key('5');
        GameDriver.waitFor("the intro", () -> game.gameMode == GameScreen.LEVEL_TRANS && game.titleImage != null, 10000);
        assertEquals(0, game.levelIndex);
        assertEquals("text entry 0", 0, game.hero.textIndex);
        GameDriver.sleep(500);
        // The intro is dismissed here with the left soft key, where GameDriver.newGame uses 5.
        GameDriver.key(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("play", () -> game.gameMode == GameScreen.GAME, 10000);
        Hero hero = game.hero;
        GameDriver.waitFor("landing", () -> hero.animState == 0 && hero.position.height > 0, 3000);
        assertEquals(30, hero.position.x);
        // The hero's bottom edge, y plus height, is 592, which is row 74 with 8-pixel rows: 74 × 8
        // = 592.
        assertEquals("standing on the floor at row 74", 592, hero.position.y + hero.position.height);

        GameDriver.walk(game, LEFT, "the left wall", () -> hero.position.x == 16, 3000);
        GameDriver.sleep(200);
        assertEquals("the wall stops the hero", 16, hero.position.x);
        // The camera value is captured at the left wall and checked at the end to be -8 or less.
        int camera = game.cameraX;
        GameDriver.walk(game, RIGHT, "walking right", () -> hero.position.x >= 40, 3000);
        assertTrue(hero.position.x >= 40);
        assertEquals("the six key's script index", 6, game.scriptRunner.keyIndex);
        GameDriver.press(JUMP);
        // Standing y is 544, which is 592 minus the hero's 48-pixel height, so any smaller y means
        // he has left the floor.
        GameDriver.waitFor("the jump", () -> hero.position.y < 544, 2000);
        GameDriver.release(JUMP);
        GameDriver.waitFor("landing again", () -> hero.animState == 0 && hero.position.y == 544, 3000);
        assertEquals("HUD health", 100, hero.health);
        assertTrue("the camera stays in the map", camera <= -8);
    }

    @Test
    public void hintDialogThenPanAndDialogShowOnce() {
        GameScreen game = newGame(false);
        Hero hero = game.hero;
        // Walking right runs into the hint trigger, which switches to GAME_TRANS showing text
        // entry 1.
        GameDriver.walk(game, RIGHT, "the hint", () -> game.gameMode == GameScreen.GAME_TRANS, 4000);
        assertEquals("hint entry 1", 1, hero.textIndex);
        GameDriver.sleep(300);
        GameDriver.key('5');
        // Closing the hint starts a pan, seen when objects[29] switches to animation group 19, and
        // a second dialog, entry 2, follows.
        GameDriver.waitFor("the pan", () -> game.gameLevel.objects[29].animGroup == 19, 3000);
        GameDriver.waitFor("the dialog after the pan", () -> game.gameMode == GameScreen.GAME_TRANS && hero.textIndex == 2, 5000);
        GameDriver.sleep(300);
        GameDriver.key('5');
        GameDriver.waitFor("play", () -> game.gameMode == GameScreen.GAME, 3000);
        // Walking back over the hint's spot and through it again must not reopen the dialog.
        GameDriver.walk(game, LEFT, "walking back", () -> hero.position.x <= 40, 3000);
        GameDriver.walk(game, RIGHT, "walking through again", () -> hero.position.x >= 120, 3000);
        assertEquals("a trigger used up does not fire again", GameScreen.GAME, game.gameMode);
    }

    @Test
    public void withHintsOffTheHintDialogIsLeftOut() {
        GameScreen game = newGame(true);
        assertTrue(game.gameLevel.hintsDisabled);
        // With hints off, the same stretch up to x 150 is crossed without leaving GAME.
        GameDriver.walk(game, RIGHT, "walking through the hint", () -> game.hero.position.x >= 150, 4000);
        assertEquals(GameScreen.GAME, game.gameMode);
    }

    @Test
    public void theGuardAttacksAndDiesUnderTheSlabThatAPunchDrops() {
        GameScreen game = newGame(true);
        killTheGuard(game);
        // After the guard's death and the pan, a second punch is expected not to put the hero into
        // state 19 again.
        GameDriver.sleep(1500);
        GameDriver.key(PUNCH);
        GameDriver.sleep(500);
        assertFalse("the punch trigger is used up", game.hero.animState == 19);
    }

    private static void killTheGuard(GameScreen game) {
        Hero hero = game.hero;
        ActorState guard = game.enemyManager.enemies[0];
        // At x 190 the guard has seen the hero; walking on until state 11 means the guard's blow
        // has landed.
        GameDriver.walk(game, RIGHT, "the guard's sight", () -> hero.position.x >= 190, 4000);
        assertTrue("the guard sees the hero", guard.alerted);
        GameDriver.walk(game, RIGHT, "the guard's blow", () -> hero.animState == 11, 5000);
        assertTrue("the hero is hurt", hero.health < 100);
        // A punch then drops the slab, objects[19] state 2, that kills the guard; the pan that
        // follows keeps the hero frozen until it ends.
        GameDriver.key(PUNCH);
        GameDriver.waitFor("the slab", () -> game.gameLevel.objects[19].state == 2, 1000);
        GameDriver.waitFor("the guard's death", () -> guard.dead, 5000);
        GameDriver.waitFor("the end of the pan", () -> !hero.frozen, 5000);
    }

    @Test
    public void checkpointsTryAgainAndTheLastSceneLeadToLevelTwo() {
        GameScreen game = newGame(true);
        Hero hero = game.hero;
        killTheGuard(game);
        // y 576 puts the hero's bottom at 624, row 78, four rows lower than the start floor.
        GameDriver.walk(game, RIGHT, "the step", () -> hero.position.y == 576, 8000);
        GameDriver.walk(game, RIGHT, "the scroll lock", () -> game.gameMap.scrollFrozenX, 5000);
        // Captured once the scroll lock is on; while it holds, the camera must not move.
        int camera = game.cameraX;
        GameDriver.walk(game, RIGHT, "the locked stretch", () -> hero.position.x >= 640, 5000);
        assertEquals("the camera does not follow while locked", camera, game.cameraX);
        GameDriver.walk(game, RIGHT, "the unlock", () -> !game.gameMap.scrollFrozenX, 5000);
        // The 40-second limit covers the walk to the lift; objects[22] state 2 marks its ride,
        // which ends on the middle floor at y 344 with checkpoint 1.
        GameDriver.walk(game, RIGHT, "the first lift", () -> game.gameLevel.objects[22].state == 2, 40000);
        GameDriver.waitFor("the middle floor", () -> hero.position.y == 344 && !hero.frozen, 5000);
        assertEquals("checkpoint 1", 1, hero.checkpoint);
        GameDriver.walk(game, LEFT, "the second lift", () -> game.gameLevel.objects[23].state == 2, 40000);
        GameDriver.waitFor("the top floor", () -> hero.position.y == 160 && !hero.frozen, 5000);
        assertEquals("checkpoint 2", 2, hero.checkpoint);

        // Holding right runs into the spikes; from here the hero returned after the retry is used,
        // since game.hero is read anew after the restart.
        Hero again = GameDriver.dieAndTryAgain(game, RIGHT, "the spikes");
        assertEquals("restarted at checkpoint 2", 1036, again.position.x);
        assertEquals(100, again.health);

        // Scene index 1 is the last scene; below x 628 the hero reaches the seals, the first punch
        // opens the first one (objects[2] state 4) and the second ends the level.
        GameDriver.walk(game, LEFT, "the last scene", () -> game.gameLevel.sceneIndex == 1, 30000);
        GameDriver.walk(game, LEFT, "the seals", () -> again.position.x < 628, 3000);
        GameDriver.key(PUNCH);
        GameDriver.waitFor("the first seal", () -> game.gameLevel.objects[2].state == 4, 3000);
        GameDriver.waitFor("the hero to stand", () -> again.animState == 0, 3000);
        GameDriver.key(PUNCH);
        GameDriver.waitFor("the level's end", () -> game.gameMode == GameScreen.LEVEL_COMPLETE, 15000);
        // Entry 5 is the first stance line; 5 moves to the second, and 0 from there leads into the
        // level 2 intro.
        GameDriver.waitFor("the first stance line", () -> game.gameText.entries[5].done && game.dialogIndex == 0, 10000);
        GameDriver.key('5');
        GameDriver.waitFor("the second stance line", () -> game.dialogIndex == 1, 10000);
        GameDriver.key('0');
        GameDriver.waitFor("the level 2 intro", () -> game.levelIndex == 1 && game.gameMode == GameScreen.LEVEL_TRANS
                && game.titleImage != null, 15000);
        assertEquals("text entry 0", 0, game.hero.textIndex);
        GameDriver.sleep(500);
        // Level 2 play starts with the hero at x 38.
        GameDriver.key('5');
        GameDriver.waitFor("level 2 play", () -> game.gameMode == GameScreen.GAME && game.hero.animState == 0, 10000);
        assertEquals(38, game.hero.position.x);
    }
}
