/*
 * Plays level 2 from a saved game: continueAt(1) restarts the emulator and continues at level
 * index 1, so each test begins at x 38. Two helpers turn the hero toward an enemy on its left and
 * strike until it dies. The tests check the chaser's and flyer's attacks, that the special move on
 * key 0 spends the meter and takes no damage, and the whole route through portals, collapsing
 * bridges, checkpoints, a retry and the priest's idols to the level 3 transition.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level2Test {

    private static final int LEFT = '4', RIGHT = '6';

    /**
     * Holds 5 long enough for one strike, then waits until the hero stands again at his full
     * 48-pixel height.
     */
    private static void strike(GameScreen game) {
        GameDriver.hold('5', 120);
        GameDriver.waitFor("the strike's end", () -> game.hero.animState == 0 && game.hero.position.height == 48, 3000);
    }

    /** Strikes an enemy that faces right, from its right side, until it dies. */
    private static void fight(GameScreen game, int id) {
        ActorState enemy = game.enemyManager.enemies[id];
        // Up to 12 strikes; if the enemy survives them, the final wait fails after 5 seconds with
        // an AssertionError.
        for (int n = 0; n < 12 && !enemy.dead; n++) {
            GameDriver.waitFor("the hero to stand", () -> game.hero.animState == 0, 5000);
            // A tap of left turns the hero toward the enemy; state 11 is accepted as well, since
            // an enemy blow can land during the turn.
            if (!game.hero.facingLeft) {
                GameDriver.key(LEFT);
                GameDriver.waitFor("the hero to stand", () -> game.hero.animState == 0 || game.hero.animState == 11, 2000);
            }
            strike(game);
        }
        GameDriver.waitFor("enemy " + id + " to die", () -> enemy.dead, 5000);
    }

    @Test
    public void theChaserAndTheFlyerAttackTakeHitsAndDie() {
        GameScreen game = GameDriver.continueAt(1);
        Hero hero = game.hero;
        assertEquals(38, hero.position.x);
        // Past x 200 the chaser attacks, and health below 100 shows that its blow landed.
        GameDriver.walk(game, RIGHT, "past the chaser", () -> hero.position.x >= 200, 8000);
        GameDriver.waitFor("the chaser's attack", () -> hero.health < 100, 10000);
        fight(game, 0);
        GameDriver.walk(game, RIGHT, "past the flyer", () -> hero.position.x >= 520, 10000);
        // Turning left faces the flyer; the meter must reach 100 before key 0 starts the special
        // move, state 15.
        GameDriver.key(LEFT);
        GameDriver.waitFor("a full meter", () -> hero.meter == 100 && hero.animState == 0, 10000);
        GameDriver.press('0');
        GameDriver.waitFor("the special move", () -> hero.animState == 15, 2000);
        GameDriver.release('0');
        assertTrue("the special uses the meter up", hero.meter < 100);
        GameDriver.waitFor("the flyer's death", () -> game.enemyManager.enemies[1].dead, 5000);
    }

    @Test
    public void theChasersAttackDoesNotHurtTheHeroInTheSpecialMove() {
        GameScreen game = GameDriver.continueAt(1);
        Hero hero = game.hero;
        ActorState chaser = game.enemyManager.enemies[0];
        GameDriver.walk(game, RIGHT, "past the chaser", () -> hero.position.x >= 200, 8000);
        GameDriver.waitFor("the chaser's attack", () -> hero.health < 100 && hero.animState == 0, 10000);
        // The meter is filled directly so the special can start at once; health is read only after
        // the special has begun.
        hero.meter = 100;
        GameDriver.press('0');
        GameDriver.waitFor("the special move", () -> hero.animState == 15, 5000);
        GameDriver.release('0');
        int health = hero.health;
        // the enemies stand still during the special move: hold the chaser at its attack's hitting frame
        chaser.animState = 4;
        chaser.frameIndex = 6;
        GameDriver.waitFor("the special's end", () -> hero.animState != 15, 5000);
        assertEquals(health, hero.health);
    }

    @Test
    public void portalsBridgesCheckpointAndLastSceneLeadToLevelThree() {
        GameScreen game = GameDriver.continueAt(1);
        GameDriver.walk(game, RIGHT, "past the chaser", () -> game.hero.position.x >= 200, 8000);
        fight(game, 0);
        GameDriver.walk(game, RIGHT, "past the flyer", () -> game.hero.position.x >= 520, 10000);
        fight(game, 1);
        // Reaching the wall at x 1696 opens the portal, objects[8] state 2; checkpoint 1 counts
        // once the hero is free and objects[12] shows no animation, group -1.
        GameDriver.walk(game, RIGHT, "the wall", () -> game.hero.position.x >= 1696, 40000);
        GameDriver.waitFor("the portal", () -> game.gameLevel.objects[8].state == 2, 3000);
        GameDriver.waitFor("checkpoint 1", () -> game.hero.checkpoint == 1 && !game.hero.frozen
                && game.gameLevel.objects[12].animGroup == -1, 10000);
        GameDriver.waitFor("the bridge's collapse", () -> game.gameLevel.objects[3].state == 4, 5000);
        // The collapse clears collision row 39 over columns 190 to 209, which is 20 cells.
        for (int c = 190; c <= 209; c++) {
            assertEquals("bridge cell " + c + " cleared", 0, game.gameMap.tileMap.collisionMap[39][c]);
        }
        GameDriver.walk(game, LEFT, "the lower floor", () -> game.hero.position.y == 344, 8000);
        // Each of these walks stops at the enemy's spot or when the hero is hit, state 11,
        // whichever comes first.
        GameDriver.walk(game, LEFT, "the chaser", () -> game.hero.position.x <= 1270 || game.hero.animState == 11, 10000);
        fight(game, 6);
        GameDriver.walk(game, LEFT, "the flyer", () -> game.hero.position.x <= 870 || game.hero.animState == 11, 10000);
        fight(game, 7);
        GameDriver.walk(game, LEFT, "the wall", () -> game.hero.position.x <= 64, 30000);
        GameDriver.waitFor("the second portal", () -> game.gameLevel.objects[10].state == 2, 3000);
        GameDriver.waitFor("checkpoint 2", () -> game.hero.checkpoint == 2 && !game.hero.frozen
                && game.gameLevel.objects[12].animGroup == -1, 10000);
        GameDriver.walk(game, RIGHT, "over the second bridge", () -> game.hero.position.x >= 1000, 30000);
        GameDriver.waitFor("its collapse", () -> game.gameLevel.objects[4].state == 4, 5000);
        // Holding left after the second bridge falls drops the hero into the gap; the retry
        // restarts at x 40, and enemies 0 to 7 stay dead.
        Hero hero = GameDriver.dieAndTryAgain(game, LEFT, "the fall into the gap");
        assertEquals("restarted at checkpoint 2", 40, hero.position.x);
        for (int i = 0; i <= 7; i++) {
            assertTrue("enemy " + i + " behind the checkpoint", game.enemyManager.enemies[i].dead);
        }

        GameDriver.walk(game, RIGHT, "the last scene", () -> hero.position.x >= 1210, 20000);
        GameDriver.waitFor("the last scene", () -> game.gameLevel.sceneIndex == 1, 3000);
        GameDriver.waitFor("the pan and dialog", () -> game.gameMode == GameScreen.GAME_TRANS, 15000);
        GameDriver.sleep(300);
        GameDriver.key('5');
        GameDriver.waitFor("play", () -> game.gameMode == GameScreen.GAME && hero.animState == 0, 10000);
        // After the scene change, slot 0 is read as the priest.
        ActorState priest = game.enemyManager.enemies[0];
        hero.meter = 100;
        GameDriver.press('0');
        GameDriver.waitFor("the special move", () -> hero.animState == 15, 5000);
        GameDriver.release('0');
        // Health and the priest's position are saved so the priest can be forced into its attack
        // at the hero's spot and then moved back.
        int health = hero.health, priestX = priest.position.x, priestY = priest.position.y;
        priest.animState = 1;
        // frameCount minus 2 puts the priest near its attack's end: with 10 frames it starts at
        // index 8.
        priest.frameIndex = (short) (game.enemyManager.animations[4].groups[1].frameCount - 2);
        priest.position.x = hero.position.x;
        priest.position.y = hero.position.y;
        GameDriver.waitFor("the special's end", () -> hero.animState != 15, 5000);
        assertEquals("the priest's attack misses the special move", health, hero.health);
        priest.position.x = priestX;
        priest.position.y = priestY;
        // Idol x positions, 64 apart; the hero stops 24 pixels to the left of each, for example at
        // 1400 for the first, within 4 pixels.
        int[] idols = {1424, 1488, 1552, 1616};
        for (int i = 0; i < 4; i++) {
            // Copies that stay fixed for the lambdas, since i changes on each pass.
            int x = idols[i] - 24, idol = i;
            GameDriver.walk(game, hero.position.x < x ? RIGHT : LEFT, "idol " + i, () -> Math.abs(hero.position.x - x) <= 4, 10000);
            // The idol lies to the right, so a hero facing left is turned first.
            if (hero.facingLeft) {
                GameDriver.key(RIGHT);
                GameDriver.waitFor("the hero to stand", () -> hero.animState == 0, 2000);
            }
            // Strikes at most 10 times, until objects[idol] and objects[idol + 8] both reach state
            // 5; objects[idol + 4], the chain, then goes to state 4.
            for (int n = 0; n < 10 && (game.gameLevel.objects[idol].state != 5 || game.gameLevel.objects[idol + 8].state != 5); n++) {
                strike(game);
            }
            GameDriver.waitFor("chain " + (i + 4), () -> game.gameLevel.objects[idol + 4].state == 4, 3000);
        }
        GameDriver.waitFor("the priest's death", () -> game.gameMode == GameScreen.LEVEL_COMPLETE, 20000);
        // The end screen is set up once levelComplete is cleared; it shows text entry 3, and 5
        // leads to the level 3 transition with entry 8.
        GameDriver.waitFor("the end screen's set-up", () -> !hero.levelComplete, 3000);
        assertEquals("text entry 3", 3, hero.textIndex);
        GameDriver.key('5');
        GameDriver.waitFor("the level 3 transition", () -> game.levelIndex == 2 && game.gameMode == GameScreen.LEVEL_TRANS
                && game.backgroundImage != null, 15000);
        assertEquals("text entry 8", 8, game.hero.textIndex);
        GameDriver.key('5');
        GameDriver.waitFor("level 3 play", () -> game.gameMode == GameScreen.GAME && game.hero.animState == 0, 10000);
        // Level 3 play starts with the hero at y 832.
        assertEquals(832, game.hero.position.y);
    }
}
