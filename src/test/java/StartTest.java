/*
 * Starts the game and checks it stays in START while menuMode reaches 1, then reaches
 * SOUND_PROMPT, each within three seconds.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoScreensLeadToTheSoundPrompt() {
        GameScreen game = GameDriver.start();
        assertEquals(GameScreen.START, game.gameMode);
        GameDriver.waitFor("the second logo", () -> game.menuScreen.menuMode == 1, 3000);
        assertEquals(GameScreen.START, game.gameMode);
        GameDriver.waitFor("the sound prompt", () -> game.gameMode == GameScreen.SOUND_PROMPT, 3000);
    }
}
