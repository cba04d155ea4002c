/*
 * Drives the game with GameDriver key presses and checks the gameMode and menuScreen fields it
 * lands in, covering start-up, text boxes, the menu cursor, help, about, options and the exit
 * prompt. Each test starts with GameDriver.start or startToMenu, then mixes key calls with waitFor
 * polls that allow up to the given milliseconds for a state to appear. An assert placed right
 * after a key call expects that change without any wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {

    @Test
    public void soundPromptYesLeadsThroughLoadingAndSplashToTheMenu() {
        GameScreen game = GameDriver.start();
        GameDriver.waitFor("the sound prompt", () -> game.gameMode == GameScreen.SOUND_PROMPT, 5000);
        // Left soft at the prompt sets soundOption to 1 and already switches to LOADING when the
        // call returns.
        GameDriver.key(GameDriver.LEFT_SOFT);
        assertEquals(1, game.menuScreen.soundOption);
        assertEquals(GameScreen.LOADING, game.gameMode);
        GameDriver.waitFor("the splash", () -> game.gameMode == GameScreen.SPLASH, 5000);
        // A key pressed before menuMode reaches 8 is ignored, so the splash stays.
        GameDriver.key('5');
        assertEquals("the splash waits for 'Press any key'", GameScreen.SPLASH, game.gameMode);
        GameDriver.waitFor("Press any key", () -> game.menuScreen.menuMode >= 8, 5000);
        GameDriver.key('5');
        assertEquals(GameScreen.TRANSITION, game.gameMode);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
        assertEquals("all five buttons shown", 5, game.menuScreen.animCount);
        assertEquals("New Game selected", 1, game.menuScreen.selectedItem);
    }

    @Test
    public void aTextBoxTakesItsColoursAndWrapsItsTextInsideItself() {
        GameScreen game = GameDriver.startToMenu();
        MenuScreen text = new MenuScreen(game);
        Image screen = Image.createImage(176, 208);
        // Per the fill check below, the second colour is the fill; the box spans x 90 to 180 and y
        // 75 to 120.
        TextBox box = new TextBox((short) 90, (short) 75, (short) 90, (short) 45, 0x204060, 0x80a0c0, (byte) 3, true, (short) 0);
        // The '\0' in the string ends the text, so " at the top." must not be copied into
        // textBuffer.
        text.drawText(screen.getGraphics(), "Climb the tower and stop Isana\0 at the top.", 4, 4, 0, 16, box, new TextProgress());
        int[] pixel = new int[1];
        // Point (135, 97) lies inside the box; masking with 0xffffff drops the alpha byte before
        // comparing.
        screen.getRGB(pixel, 0, 1, 135, 97, 1, 1);
        assertEquals("the box's fill colour", 0x80a0c0, pixel[0] & 0xffffff);
        // The '|' in the expected string is where the line wrapped to fit the 90-pixel box.
        assertEquals("the text up to its end marker, wrapped inside the box", "Climb the tower|and stop Isana",
                new String(text.textBuffer, 0, new String(text.textBuffer).indexOf('\0')));
    }

    @Test
    public void soundPromptNoTurnsSoundOff() {
        GameScreen game = GameDriver.startToMenu();
        assertEquals(0, game.menuScreen.soundOption);
    }

    @Test
    public void withoutContinueTheCursorCyclesOverItemsOneToFive() {
        GameScreen game = GameDriver.startToMenu();
        // From item 1, '2' wraps up to 5 and '8' wraps back to 1; five more '8' presses return to
        // 1, proving exactly five stops.
        GameDriver.key('2');
        assertEquals(5, game.menuScreen.selectedItem);
        GameDriver.key('8');
        assertEquals(1, game.menuScreen.selectedItem);
        for (int i = 0; i < 5; i++) {
            GameDriver.key('8');
        }
        assertEquals(1, game.menuScreen.selectedItem);
    }

    @Test
    public void helpScrollsAndGoesBackToTheMenuAtItsTop() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.key('8');
        GameDriver.key('5');
        GameDriver.waitFor("help", () -> game.gameMode == GameScreen.HELP2, 5000);
        // The pause gives help time before the first scroll key is sent.
        GameDriver.sleep(200);
        GameDriver.key('8');
        GameDriver.waitFor("the next page", () -> game.menuScreen.cursor.start > 0, 2000);
        // Remembering the second page's offset lets the '2' press be checked against that exact
        // value.
        short second = game.menuScreen.cursor.start;
        GameDriver.key('8');
        GameDriver.waitFor("the third page", () -> game.menuScreen.cursor.start > second, 2000);
        GameDriver.key('2');
        GameDriver.waitFor("the page before", () -> game.menuScreen.cursor.start == second, 2000);
        GameDriver.key(GameDriver.CLEAR);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
        assertEquals("help starts at its top next time", 0, game.menuScreen.cursor.start);
    }

    @Test
    public void aboutOpensFromItemFour() {
        GameScreen game = GameDriver.startToMenu();
        for (int i = 0; i < 3; i++) {
            // Three presses move the cursor from item 1 to item 4; OK is used here where other
            // tests use '5'.
            GameDriver.key('8');
        }
        GameDriver.key(GameDriver.OK);
        GameDriver.waitFor("about", () -> game.gameMode == GameScreen.HELP1, 5000);
        GameDriver.key(GameDriver.CLEAR);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
    }

    @Test
    public void optionsToggleSoundAndHints() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.key('8');
        GameDriver.key('8');
        GameDriver.key('5');
        GameDriver.waitFor("options", () -> game.gameMode == GameScreen.OPTIONS, 5000);
        assertEquals(1, game.menuScreen.selectedOption);
        // startToMenu left sound at 0, so each '5' flips it: 0 to 1, then back to 0.
        GameDriver.key('5');
        assertEquals("sound on", 1, game.menuScreen.soundOption);
        GameDriver.key('5');
        assertEquals("sound off", 0, game.menuScreen.soundOption);
        // Moving to option 2 and pressing OK sets hintsDisabled.
        GameDriver.key('8');
        GameDriver.key(GameDriver.OK);
        assertTrue("hints off", game.menuScreen.hintsDisabled);
        // With two options, 2 goes to 1 and then wraps back to 2.
        GameDriver.key('2');
        GameDriver.key('2');
        assertEquals("the highlight wraps", 2, game.menuScreen.selectedOption);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
        // The hint setting survives leaving options with right soft.
        assertTrue(game.menuScreen.hintsDisabled);
    }

    @Test
    public void exitNoReturnsToTheMenu() {
        GameScreen game = GameDriver.startToMenu();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertEquals(GameScreen.EXIT_PROMPT, game.gameMode);
        // A second right soft answers the prompt with No.
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the menu", () -> game.gameMode == GameScreen.MENU, 5000);
        assertFalse(game.menuScreen.continueEnabled);
    }

    @Test
    public void exitYesSavesLevelAndResumeFlagAndEndsTheMidlet() {
        GameDriver.startToMenu();
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.LEFT_SOFT);
        // Yes clears GameMidlet.instance, and the record store must then read back as exactly
        // "0%0".
        assertNull(GameMidlet.instance);
        assertEquals("0%0", new SaveData("DeviRecords").data);
    }
}
