/*
 * Drives a Java ME game's whole screen flow on one Canvas: keyPressed, update and paint each
 * switch on gameMode, moving through logo, sound prompt, loading, menus, help, options, level
 * intro, play, in-game dialogs, level-complete scenes and game over. Most mode changes go through
 * GAME_IN_TRANS: a handler stores the target in nextMode, and paint plays the menu wipe and then
 * switches to it, loading intro images when the target is LEVEL_TRANS. Starting or advancing a
 * level rebuilds the shared subsystems and loads map, script, text and images by levelIndex, then
 * places the hero at its current checkpoint. Images come from chunked resource files whose header
 * lists byte offsets, and a chunk can be recoloured as PNG data by rewriting its palette and
 * checksum before decoding. The subsystems share state through public fields here, so levelIndex,
 * checkpoint and the mode fields must be set before the load and draw steps that read them.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all screen state as public fields that the subsystems it creates read and write; only one
 * mode is active at a time, and every input, update and paint call is routed by gameMode.
 */
public final class GameScreen extends Canvas {

    /**
     * True while a fresh level load is wanted: GAME_START only builds and loads a level while it
     * is set, and loadLevel and loadLevelData clear it when they finish; going back to a menu or
     * retrying sets it again.
     */
    public boolean gameStarted = true;

    /**
     * Resource name of the open chunk file, kept so readChunk can reopen the stream when it must
     * go backwards.
     */
    public String chunkFileName;

    /**
     * Byte offsets of each chunk in the open file plus one closing offset, so chunk i spans
     * chunkOffsets[i] up to chunkOffsets[i + 1]; set to null by closeChunkFile.
     */
    public int[] chunkOffsets = null;
    /**
     * Byte position the stream is taken to be at, so readChunk can skip forward or reopen instead
     * of seeking.
     */
    public int chunkPosition = 0;

    /**
     * Recolouring settings for the next decoded chunk; grayscale averages every colour not listed
     * in paletteFrom, and clearPalette resets all of them after each loadImage.
     */
    public boolean grayscale;
    public int[] paletteFrom;
    public int[] paletteTo;
    public int paletteCount;
    /**
     * Lookup table for the PNG chunk checksum; only setGrayscale builds it, so applyPalette
     * depends on that call having come first.
     */
    public int[] crcTable;

    /**
     * Screen mode codes stored in gameMode and nextMode; the values are not consecutive, so a new
     * mode must pick a code no other mode uses.
     */
    public static final byte START = 0x0;
    public static final byte SOUND_PROMPT = 0x1;
    public static final byte LOADING = 0x2;
    public static final byte SPLASH = 0x3;
    public static final byte TRANSITION = 0x4;
    public static final byte MENU = 0x5;
    public static final byte MAIN_MENU = 0x6;
    public static final byte LEVEL_START = 0x7;
    public static final byte HELP1 = 0x8;
    public static final byte OPTIONS = 0x9;
    public static final byte HELP2 = 0xa;
    public static final byte EXIT_PROMPT = 0xb;
    public static final byte GAME = 0xc;
    public static final byte LEVEL_TRANS = 0x12;
    public static final byte LEVEL_COMPLETE = 0x13;
    public static final byte GAME_START = 0x11;
    public static final byte GAME_OVER = 0x15;
    public static final byte LEVEL_COMPLETED = 0x14;
    public static final byte GAME_TRANS = 0x16;
    /**
     * Mode shown while the menu wipe plays; paint switches to nextMode when the wipe ends, which
     * makes this the common path for most mode changes.
     */
    private static final byte GAME_IN_TRANS = 0x17;

    /**
     * gameMode selects the branch taken in keyPressed, keyReleased, update and paint; nextMode
     * only matters while gameMode is GAME_IN_TRANS.
     */
    public byte gameMode;
    public byte nextMode;

    // ====================================================================
    // Animation fields
    // ====================================================================

    public short tickTimer;
    /**
     * Ring count for drawCircleWipe, ranging from -1 up to 8; updateGame sets it to 0 before the
     * level-complete scene starts.
     */
    public short wipeStep;
    /**
     * Camera offset passed to map, object and enemy drawing; setupLevelObjects seeds it from the
     * checkpoint table, where every row holds negative values.
     */
    public short cameraX;
    public short cameraY;

    /**
     * Guards GAME painting: nothing but the white clear is drawn until the current level's images
     * are in place.
     */
    public boolean levelImagesLoaded;

    // ====================================================================
    // Image fields
    // ====================================================================

    public static Image[] images = new Image[23];
    /**
     * Level images are copied out of the shared static images array right after each chunk load,
     * because the next load reuses the same slots.
     */
    public Image menuImage;
    public Image tilesImage;
    public Image spriteImage;
    public Image fontImage;
    public Image hudImage;
    public Image doorImage;
    public Image keyImage;
    public Image wallImage;
    public Image deviImage;
    public Image levelImage;
    public Image floorImage;
    public Image cloudImage;
    public Image ledgeImage;
    public Image eleImage1;
    public Image eleImage2;
    public Image extraImage1;
    public Image extraImage2;
    public Image backgroundImage;
    public Image titleImage;
    public Image inspectorImage;
    public Image mayaImage;
    public Image pillarImage1;
    public Image pillarImage2;

    /**
     * Loaded only for the level-0 completion scene and drawn behind its dialog.
     */
    public Image standImage;                     // stance.png

    // Reference to the MIDlet
    public GameMidlet midlet;

    // ====================================================================
    // Game subsystems
    // ====================================================================

    public GameText gameText;
    /**
     * menuScreen is created in the constructor and replaced by resetPlayer; the play subsystems
     * below stay null until initManagers runs.
     */
    public MenuScreen menuScreen;
    public Hero hero;
    public Collision collision;
    public EnemyManager enemyManager;
    public GameLevel gameLevel;
    public ScriptRunner scriptRunner;
    public GameMap gameMap;

    // ====================================================================
    // Game variables
    // ====================================================================

    public byte levelIndex;
    /**
     * Step of the level-0 completion scene: -1 before it starts, 0 and 1 while it waits for a key,
     * 2 and 3 while the hero acts; drawLevelCompleted and keyPressed move it.
     */
    public byte dialogIndex;
    /**
     * Counts logMemory calls; it is only incremented in this class.
     */
    public int gcCount;
    /**
     * True while a dialog popup should be drawn and, during play, may open; cleared whenever a
     * dialog closes or a level loads.
     */
    public boolean dialogActive = false;

    /**
     * Stream of the open chunk file; readChunk replaces it when it has to start again from byte
     * zero.
     */
    public InputStream chunkStream;

    // ====================================================================
    // Constructor
    // ====================================================================

    public GameScreen(GameMidlet midlet) {
        // Full-screen mode is set before any drawing, since the drawing code here uses fixed 176
        // by 208 coordinates.
        this.setFullScreenMode(true);
        this.midlet = midlet;

        // Only the menu is built up front; play subsystems are built on demand by initManagers
        // when a level starts.
        menuScreen = new MenuScreen(this);
    }

    // ====================================================================
    // Input handling
    // ====================================================================

    public final void keyPressed(int keyCode) {
        // Each mode reads its own keys; modes with an empty case ignore input while they animate.
        switch (gameMode) {
            case START:
                break;

            case SOUND_PROMPT:
                switch (keyCode) {
                    // On the sound prompt, key -7 picks sound option 0 and key -6 picks option 1;
                    // both reset menuMode so LOADING counts its paints from zero.
                    case -7:
                        menuScreen.soundOption = 0;
                        gameMode = LOADING;
                        menuScreen.menuMode = 0;
                        break;
                    case -6:
                        menuScreen.soundOption = 1;
                        gameMode = LOADING;
                        menuScreen.menuMode = 0;
                        break;
                }
                break;

            case LOADING:
                break;

            case SPLASH:
                // Keys are ignored until the splash has advanced menuMode to at least 8; then the
                // highlight starts at item 0 when a game can be continued and at item 1 otherwise.
                if (menuScreen.menuMode >= 8) {
                    menuScreen.menuMode = 0;
                    menuScreen.selectedItem = (byte) (menuScreen.continueEnabled ? 0 : 1);
                    gameMode = TRANSITION;
                }
                break;

            case TRANSITION:
                break;

            case MENU:
            case MAIN_MENU:

                // This first switch reacts to raw key codes; the second switch below maps the key
                // through getGameAction so a FIRE key also selects.
                switch (keyCode) {
                    case -7:
                        menuScreen.menuMode = 0;
                        gameMode = EXIT_PROMPT;
                        break;
                    case -6:
                    case KEY_NUM5:
                        menuScreen.menuMode = 0;
                        // Item 0 continues (LEVEL_START), 1 starts a new game and removes the
                        // continue option, 2 and 4 open the two help pages, 3 opens options and 5
                        // the exit prompt; each goes through the wipe.
                        switch (menuScreen.selectedItem) {
                            case 0:
                                gameMode = GAME_IN_TRANS;
                                nextMode = LEVEL_START;
                                break;
                            case 1:
                                menuScreen.continueEnabled = false;
                                gameMode = GAME_IN_TRANS;
                                nextMode = GAME_START;
                                break;
                            case 2:
                                gameMode = GAME_IN_TRANS;
                                nextMode = HELP2;
                                break;
                            case 3:
                                gameMode = GAME_IN_TRANS;
                                nextMode = OPTIONS;
                                break;
                            case 4:
                                gameMode = GAME_IN_TRANS;
                                nextMode = HELP1;
                                break;
                            case 5:
                                gameMode = GAME_IN_TRANS;
                                nextMode = EXIT_PROMPT;
                                break;
                        }
                        break;
                    case 1:
                    case KEY_NUM2:
                        // Up wraps within the items the menu shows: MENU has no continue entry, so
                        // it wraps from 1 to 5, while MAIN_MENU wraps from 0 to 5.
                        menuScreen.selectedItem--;
                        if (menuScreen.selectedItem < 1 && gameMode == MENU) {
                            menuScreen.selectedItem = 5;
                        }
                        if (menuScreen.selectedItem < 0 && gameMode == MAIN_MENU) {
                            menuScreen.selectedItem = 5;
                        }
                        break;
                    case 6:
                    case KEY_NUM8:
                        // Down wraps the other way, back to 1 in MENU or 0 in MAIN_MENU; for
                        // example item 5 in MENU moves to 1.
                        menuScreen.selectedItem++;
                        if (menuScreen.selectedItem > 5) {
                            if (gameMode == MAIN_MENU) {
                                menuScreen.selectedItem = 0;
                            } else {
                                menuScreen.selectedItem = 1;
                            }
                        }
                        break;
                }

                // Same item mapping as the raw-key branch above, so a key that matches both sets
                // identical state.
                switch (this.getGameAction(keyCode)) {
                    case FIRE:
                        menuScreen.menuMode = 0;
                        switch (menuScreen.selectedItem) {
                            case 0:
                                gameMode = GAME_IN_TRANS;
                                nextMode = LEVEL_START;
                                break;
                            case 1:
                                menuScreen.continueEnabled = false;
                                gameMode = GAME_IN_TRANS;
                                nextMode = GAME_START;
                                break;
                            case 2:
                                gameMode = GAME_IN_TRANS;
                                nextMode = HELP2;
                                break;
                            case 3:
                                gameMode = GAME_IN_TRANS;
                                nextMode = OPTIONS;
                                break;
                            case 4:
                                gameMode = GAME_IN_TRANS;
                                nextMode = HELP1;
                                break;
                            case 5:
                                gameMode = GAME_IN_TRANS;
                                nextMode = EXIT_PROMPT;
                                break;
                        }
                        break;
                }
                break;

            case LEVEL_START:
                break;

            case HELP1:
            case HELP2:
                switch (keyCode) {
                    case -8: // back
                        // Leaving help resets the scroll cursor so the next help page opens at the
                        // top, then returns to whichever menu matches continueEnabled.
                        menuScreen.cursor.start = 0;
                        menuScreen.cursor.scrollUp = false;
                        menuScreen.cursor.scrollDown = false;
                        gameMode = GAME_IN_TRANS;
                        nextMode = (menuScreen.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case KEY_NUM2: // up
                        // Scroll flags are read by the help drawing; setting one clears the other
                        // so only one direction is active.
                        menuScreen.cursor.scrollUp = true;
                        menuScreen.cursor.scrollDown = false;
                        break;
                    case KEY_NUM8: // down
                        menuScreen.cursor.scrollUp = false;
                        menuScreen.cursor.scrollDown = true;
                        break;
                }
                break;

            case OPTIONS:
                switch (keyCode) {
                    case -7: // Back
                        gameMode = GAME_IN_TRANS;
                        nextMode = (menuScreen.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case -5:
                    case KEY_NUM5:
                        // Option 1 flips soundOption between 0 and 1 and leaves any other value as
                        // it is; option 2 flips the hints setting that loadLevelImages later
                        // copies into gameLevel.
                        switch (menuScreen.selectedOption) {
                            case 1:
                                if (menuScreen.soundOption == 0) {
                                    menuScreen.soundOption = 1;
                                } else if (menuScreen.soundOption == 1) {
                                    menuScreen.soundOption = 0;
                                }
                                break;
                            case 2:
                                menuScreen.hintsDisabled = !menuScreen.hintsDisabled;
                                break;
                        }
                        break;
                    case KEY_NUM2: // up
                        // selectedOption cycles through 1 and 2 only; 0 is never selected here.
                        menuScreen.selectedOption--;
                        if (menuScreen.selectedOption < 1) {
                            menuScreen.selectedOption = 2;
                        }
                        break;
                    case KEY_NUM8: // down
                        menuScreen.selectedOption++;
                        if (menuScreen.selectedOption > 2) {
                            menuScreen.selectedOption = 1;
                        }
                        break;
                }
                break;

            case EXIT_PROMPT:
                switch (keyCode) {
                    case -7: // Cancel
                        gameMode = GAME_IN_TRANS;
                        nextMode = (menuScreen.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case -6: // Exit
                    case KEY_NUM5:
                        // Exit hands control to the MIDlet; no mode change is made.
                        midlet.quitApp();
                        break;
                }
                break;

            case GAME:
                // Key -6 during play returns to the main menu with Continue highlighted and
                // enabled; the loaded level stays in memory, and gameStarted is set so a later new
                // game loads again.
                if (keyCode == -6) {
                    gameStarted = true;
                    gameMode = GAME_IN_TRANS;
                    nextMode = MAIN_MENU;
                    menuScreen.selectedItem = 0;
                    menuScreen.animCount = 5;
                    menuScreen.continueEnabled = true;
                    menuScreen.LoadMenuImages();
                }
                // The key still reaches the hero even when a menu exit has just been started.
                hero.onKeyPressed(keyCode);
                break;

            case LEVEL_TRANS:
                switch (keyCode) {
                    case -6:
                    case KEY_NUM5:
                        // Closing the intro dialog clears both line reveal states and marks the
                        // entry done, so updatePlayer will not reopen it.
                        gameText.firstLineProgress.reset();
                        gameText.secondLineProgress.reset();
                        dialogActive = false;
                        gameText.entries[hero.textIndex].done = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = LEVEL_START;
                        break;
                }
                break;

            case LEVEL_COMPLETE:

                switch (keyCode) {
                    case -6:

                        gameText.firstLineProgress.reset();
                        gameText.secondLineProgress.reset();
                        // Entry 10 is the dialog initTransitionImages opens when level 3
                        // completes; once it is done at level 3 the game returns to the menu with
                        // Continue removed.
                        gameText.entries[hero.textIndex].done = true;
                        // The try absorbs an index error when the loaded text has fewer than
                        // eleven entries.
                        try {
                            if (gameText.entries[10].done && levelIndex == 3) {

                                gameStarted = true;
                                gameMode = GAME_IN_TRANS;
                                nextMode = MENU;
                                menuScreen.selectedItem = 1;
                                menuScreen.continueEnabled = false;
                                menuScreen.animCount = 5;
                                menuScreen.continueEnabled = false;

                                menuScreen.LoadMenuImages();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case KEY_NUM0:
                        // KEY_NUM0 and KEY_NUM5 drive the level-0 completion scene: 5 is accepted
                        // while dialogIndex is 0 and starts hero animation 28 if the hero is idle,
                        // 0 is accepted at step 1 and starts animation 15; drawLevelCompleted then
                        // moves the steps on.
                        if (levelIndex == 0 && dialogIndex != -1 && dialogIndex == 1) {
                            dialogIndex = 3;
                            hero.animState = 15;
                        }
                        break;
                    case KEY_NUM5:
                        if (levelIndex == 0 && dialogIndex != -1 && dialogIndex == 0) {
                            dialogIndex = 2;
                            if (hero.animState == 0) {
                                hero.animState = 28;
                            }
                        }
                        break;
                }
                break;

            case GAME_OVER:
                switch (keyCode) {
                    case -7: // Menu
                        // Going to the menu after game over drops every subsystem except the map,
                        // frees this level's images and rebuilds the menu screen.
                        resetManagers();
                        unloadLevelImages(levelIndex);
                        gameStarted = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = MENU;
                        menuScreen.selectedItem = 1;
                        menuScreen.continueEnabled = false;
                        menuScreen.animCount = 5;
                        menuScreen.continueEnabled = false;

                        menuScreen.LoadMenuImages();

                        break;
                    case -6: // Try again
                    case KEY_NUM5:

                        // Retry keeps images and managers: LEVEL_COMPLETED reloads level data
                        // only, and the hero restarts at its current checkpoint.
                        levelImagesLoaded = true;
                        gameStarted = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = LEVEL_COMPLETED;
                        dialogActive = false;
                        break;
                }
                break;

            case GAME_TRANS:
                switch (keyCode) {
                    case -6:
                    case KEY_NUM5:

                        // An in-game dialog closes straight back to GAME with no wipe, marking the
                        // entry done so it is not shown again.
                        gameText.firstLineProgress.reset();
                        gameText.secondLineProgress.reset();
                        gameMode = GAME;
                        gameText.entries[hero.textIndex].done = true;
                        dialogActive = false;
                        break;
                }
                break;
        }
    }

    /**
     * Only gameplay tracks key releases; other modes act on presses alone.
     */
    public final void keyReleased(int keyCode) {
        switch (gameMode) {
            case GAME:
                hero.onKeyReleased(keyCode);
                break;
        }
    }

    // ====================================================================
    // Update dispatcher
    // ====================================================================

    public final void update() {
        // Only START, GAME and GAME_START change state here; every other mode advances inside
        // paint or keyPressed.
        switch (gameMode) {
            case START:
                // 150 is added per call and 1500 closes a stage, so each logo stage lasts ten
                // calls; menuMode goes 0, 1, 2 and the third stage ends on the sound prompt,
                // thirty calls in all.
                tickTimer += 150;

                if (tickTimer == 1500) {
                    tickTimer = 0;
                    if (menuScreen.menuMode == 0) {
                        menuScreen.menuMode = 1;
                    } else if (menuScreen.menuMode == 1) {
                        menuScreen.menuMode++;
                    } else {
                        gameMode = SOUND_PROMPT;
                        return;
                    }
                }
                break;

            case GAME:
                updateGame();
                break;

            case GAME_START:
                // startLevel must run before loadLevel: it creates the managers and sets
                // levelIndex to 0, which also keeps loadLevel from tearing them down again.
                if (gameStarted) {

                    menuScreen.mainmenubg = null;
                    menuScreen.button = null;
                    menuScreen.menuselect = null;
                    System.gc();

                    startLevel();
                    loadLevel();
                }
                // Whether or not a load happened, the level intro follows through the wipe.
                gameMode = GAME_IN_TRANS;
                nextMode = LEVEL_TRANS;
                break;
        }
    }

    /**
     * Creates only the missing subsystems, so calling it again keeps existing ones; resetManagers
     * nulls all but the map first when a full rebuild is wanted.
     */
    private void initManagers() {
        if (hero == null) {
            hero = new Hero(this);
        }
        if (gameMap == null) {
            gameMap = new GameMap(this);
        }
        if (scriptRunner == null) {
            scriptRunner = new ScriptRunner(this);
        }
        if (gameLevel == null) {
            gameLevel = new GameLevel(this);
        }
        if (collision == null) {
            collision = new Collision(this);
        }
        if (enemyManager == null) {
            enemyManager = new EnemyManager(this);
        }

        if (gameText == null) {
            gameText = new GameText();
        }
    }

    // ====================================================================
    // Reset Managers
    // ====================================================================
    private void resetManagers() {

        // gameMap is not cleared here, so initManagers later reuses the same map object.
        hero = null;

        scriptRunner = null;

        gameLevel = null;

        collision = null;

        enemyManager = null;

        gameText = null;

        System.gc();
        // The menu screen is rebuilt too, which drops its old selection and continue state.
        resetPlayer();
    }

    /**
     * Creates a fresh menu screen at mode 0 with item 0 highlighted and no continue option.
     */
    private void resetPlayer() {

        menuScreen = new MenuScreen(this);
        menuScreen.menuMode = 0;
        menuScreen.selectedItem = 0;
        menuScreen.continueEnabled = false;
    }

    /**
     * Sets up a new game: managers exist, levelIndex is 0, the hero starts at checkpoint 0 with
     * animation set 0, the saved-level flag is cleared and script key 15 is disabled.
     */
    private void startLevel() {
        initManagers();
        logMemory();
        levelIndex = 0;
        hero.checkpoint = 0;
        midlet.loadSavedLevel.enabled = false;
        hero.animSet = 0;
        hero.extraHit = true;
        hero.resetPending = false;

        menuScreen.continueEnabled = true;

        scriptRunner.disableKey((short) 15);
    }

    /**
     * Same setup as startLevel but keeps levelIndex, for loadLevel to call after its teardown when
     * moving to a later level.
     */
    private void startLevelNoReset() {

        initManagers();
        logMemory();

        hero.checkpoint = 0;
        midlet.loadSavedLevel.enabled = false;
        hero.animSet = 0;
        hero.extraHit = true;
        hero.resetPending = false;

        menuScreen.continueEnabled = true;

        scriptRunner.disableKey((short) 15);
    }

    // ====================================================================
    // Load Level
    // ====================================================================
    private void loadLevel() {
        // From level 1 on, every manager except the map and every level image is thrown away and
        // rebuilt; level 0 uses what startLevel just made.
        if (levelIndex != 0) {
            resetManagers();

            clearImages();

            startLevelNoReset();

        }

        // Rows are asset kinds and columns are levelIndex 0 to 3; level 3 reuses the third level's
        // map, script and text files.
        String[][] fileNames = {

            // 0. Map file names
            { "map1.dat", "Map2.dat", "Map3.dat", "Map3.dat" },

            // 1. Script file names
            { "/level1_script.dat", "/Level2_Script.dat", "/Level3_Script.dat", "/Level3_Script.dat" },

            // 2. Text file names
            { "/gameTxt/Level1_text.txt", "/gameTxt/Level2_Text.txt", "/gameTxt/Level3_Text.txt",
                    "/gameTxt/Level3_Text.txt" }
        };

        // sceneIndex is reset before loading because enemyManager.loadLevel reads it below.
        gameLevel.sceneIndex = 0;

        gameMap.loadMap(fileNames[0][levelIndex]);
        gameLevel.loadLevel(levelIndex);
        logMemory();

        scriptRunner.loadScript(fileNames[1][levelIndex]);
        logMemory();

        if (levelIndex == 3) {
            this.gameText.loadText(fileNames[2][levelIndex]);
        } else if (levelIndex != 3) {
            this.gameText.loadText(fileNames[2][levelIndex]);
        } else if (levelIndex != 3 && menuScreen.selectedItem == 0 && midlet.loadSavedLevel.enabled) {
            this.gameText.loadText(fileNames[2][levelIndex]);
        }

        // levelImagesLoaded stays false while images load so paint skips the level;
        // loadLevelImages sets it true in each level branch.
        levelImagesLoaded = false;

        loadLevelImages(levelIndex);
        logMemory();

        // Enemies load before setupLevelObjects, which marks enemies from earlier checkpoints dead
        // and so needs the enemy list in place.
        enemyManager.loadLevel(levelIndex, gameLevel.sceneIndex);
        logMemory();

        hero.clearFlags();

        setupLevelObjects();
        logMemory();

        // The sprite sheet is set after loadLevelImages has filled deviImage and mayaImage; levels
        // 0 to 2 use the first and level 3 the second.
        hero.loadAnimations();
        logMemory();

        // Set player spritesheet
        if (levelIndex != 3) {
            hero.animator.setImage(deviImage);
        } else {
            hero.animator.setImage(mayaImage);
        }

        gameLevel.animations.setImage(wallImage);
        logMemory();

        // Reset player
        hero.inBurst = false;
        // Full health and meter, idle animation at frame 0 and no pending completion, so
        // updateGame starts from a neutral hero.
        hero.animFinished = false;
        hero.health = 100;
        hero.meter = 100;
        hero.animState = 0;
        hero.frameIndex = 0;

        // No script key and no script sequence are active at the start.
        scriptRunner.keyIndex = -1;
        menuScreen.rectStep = 0;

        scriptRunner.currentSequence = 0;
        gameMap.triggerZone = 0;

        hero.frozen = false;
        hero.locked = false;
        hero.paused = false;

        // comboCount follows the animation set, 1 for set 0 and 0 for set 1; on level 3,
        // setupLevelObjects has already switched the hero to set 1.
        if (hero.animSet == 0) {
            hero.comboCount = 1;
        } else if (hero.animSet == 1) {
            hero.comboCount = 0;
        }

        dialogActive = false;
        hero.levelComplete = false;
        hero.lastFrameWidth = 0;
        gameLevel.inCutscene = false;

        // Clearing gameStarted marks the level as loaded.
        gameStarted = false;

    }

    /**
     * Reloads the current level for a retry: map, level objects, script, enemies, checkpoint
     * placement and the same hero reset as loadLevel, without rebuilding managers or reloading
     * text, images or hero animations.
     */
    private void loadLevelData() {
        String[][] fileNames = {

            // 0. Map file names
            { "map1.dat", "Map2.dat", "Map3.dat", "Map3.dat" },

            // 1. Script file names
            { "/level1_script.dat", "/Level2_Script.dat", "/Level3_Script.dat", "/Level3_Script.dat" },

            // 2. Text file names
            { "/gameTxt/Level1_text.txt", "/gameTxt/Level2_Text.txt", "/gameTxt/Level3_Text.txt",
                    "/gameTxt/Level3_Text.txt" }
        };

        gameLevel.sceneIndex = 0;

        gameMap.loadMap(fileNames[0][levelIndex]);
        gameLevel.loadLevel(levelIndex);
        scriptRunner.loadScript(fileNames[1][levelIndex]);
        logMemory();

        enemyManager.loadLevel(levelIndex, gameLevel.sceneIndex);
        logMemory();

        hero.clearFlags();

        setupLevelObjects();
        logMemory();

        logMemory();

        gameLevel.animations.setImage(wallImage);
        logMemory();

        // Reset player
        hero.inBurst = false;
        hero.animFinished = false;
        hero.health = 100;
        hero.meter = 100;
        hero.animState = 0;
        hero.frameIndex = 0;

        scriptRunner.keyIndex = -1;
        menuScreen.rectStep = 0;

        scriptRunner.currentSequence = 0;
        gameMap.triggerZone = 0;

        hero.frozen = false;
        hero.locked = false;
        hero.paused = false;

        if (hero.animSet == 0) {
            hero.comboCount = 1;
        } else if (hero.animSet == 1) {
            hero.comboCount = 0;
        }

        dialogActive = false;
        hero.levelComplete = false;
        hero.lastFrameWidth = 0;
        gameLevel.inCutscene = false;

        // Leaves gameStarted false, as loadLevel does.
        gameStarted = false;

    }

    /**
     * Places the hero and camera for levelIndex and hero.checkpoint, then replays what earlier
     * checkpoints did so enemies and objects already passed are not met again.
     */
    private void setupLevelObjects() {
        // Start parameters: {x, y, scrollX, scrollY, mode, facingLeft,
        // scrollFrozenX, scrollFrozenY}
        int[][][] levelParam = {

            // Level 0
            {
                { 30, 544, -8, -421, 1, 0, 0, 0 },
                { 1782, 344, -1666, -238, 0, 1, 0, 0 },
                { 1036, 160, -916, -140, 0, 1, 0, 0 } },

            // Level 1
            {

                { 38, 584, -11, -450, 1, 0, 0, 0 },
                { 1698, 264, -1581, -165, 0, 1, 0, 0 },
                { 40, 160, -12, -65, 1, 0, 0, 0 } },

            // Level 2
            {

                { 1280, 832, -1164, -701, 0, 1, 0, 1 },
                { 1470, 176, -1451, -45, 1, 0, 0, 1 },
                { 1450, 1400, -1330, -1279, 0, 1, 0, 1 } },

            // Level 3
            {
                { 1280, 832, -1164, -701, 0, 1, 0, 1 },
                { 1470, 176, -1451, -45, 1, 0, 0, 1 },
                { 1450, 1400, -1330, -1279, 0, 1, 0, 1 } }
        };

        // Example: level 1, checkpoint 2 gives the hero (40, 160), camera (-12, -65), mode 1,
        // facing right and neither scroll axis frozen.
        hero.position.x = levelParam[levelIndex][hero.checkpoint][0];
        hero.position.y = levelParam[levelIndex][hero.checkpoint][1];

        cameraX = (short) levelParam[levelIndex][hero.checkpoint][2];
        cameraY = (short) levelParam[levelIndex][hero.checkpoint][3];

        hero.facingLeft = levelParam[levelIndex][hero.checkpoint][5] != 0;
        hero.mode = (byte) levelParam[levelIndex][hero.checkpoint][4];
        gameMap.scrollFrozenX = levelParam[levelIndex][hero.checkpoint][6] != 0;
        gameMap.scrollFrozenY = levelParam[levelIndex][hero.checkpoint][7] != 0;

        hero.lastPosition.x = hero.position.x;
        hero.lastPosition.y = hero.position.y;

        switch (levelIndex) {
            case 0:
                // At level 0 checkpoint 1, enemies 0 to 4 are marked dead.
                if (hero.checkpoint == 1) {
                    for (byte i = 0; i <= 4; i++) {
                        enemyManager.enemies[i].dead = true;
                    }
                }
                break;
            case 1:
                // i is the last enemy to mark dead: 5 at checkpoint 1 and 12 at checkpoint 2, with
                // object 9 or 11 also set to state 1 at its stop frame; at checkpoint 0 it stays
                // -1 and the loop runs zero times.
                int i = -1;
                switch (hero.checkpoint) {
                    case 1:
                        i = 5;
                        gameLevel.objects[9].state = 1;
                        gameLevel.objects[9].frame = gameLevel.objects[9].stopFrame;
                        break;
                    case 2:
                        i = 12;
                        gameLevel.objects[11].state = 1;
                        gameLevel.objects[11].frame = gameLevel.objects[11].stopFrame;
                        break;
                }

                for (byte b = 0; b <= i; b++) {
                    enemyManager.enemies[b].dead = true;
                }
                break;
            case 2:
                // Level 2 checkpoint 1 marks enemies 0 to 16 dead; other checkpoints mark none.
                int e = -1;
                if (hero.checkpoint == 1) {
                    e = 16;
                }
                for (byte j = 0; j <= e; j++) {
                    enemyManager.enemies[j].dead = true;
                }
                break;

            case 3:
                // Level 3 always plays with animation set 1; the first setup after startLevel or
                // startLevelNoReset, which set extraHit, resets the checkpoint to 0 for later
                // reloads and then clears extraHit, so later retries keep the checkpoint reached.
                hero.animSet = 1;
                if (hero.extraHit) {
                    hero.checkpoint = 0;

                }
                hero.extraHit = false;
                break;
        }
    }

    /**
     * Loads the hero sheet and the level's image set from chunk files; every call here passes
     * levelIndex as the parameter.
     */
    private void loadLevelImages(int levelIndex) {
        // Menu-era image fields are released and a collection requested before the level sets are
        // decoded.
        if (menuImage != null)
            menuImage = null;
        if (tilesImage != null)
            tilesImage = null;
        if (spriteImage != null)
            spriteImage = null;
        if (hudImage != null)
            hudImage = null;
        if (fontImage != null)
            fontImage = null;
        if (doorImage != null)
            doorImage = null;
        if (keyImage != null)
            keyImage = null;
        System.gc();

        // The menu's hints setting is copied into the level each time its images load, which
        // happens on every loadLevel.
        gameLevel.hintsDisabled = menuScreen.hintsDisabled;

        System.out.println("How many times loadgameimages is called");
        // Each loadImagesFrom fills images[0..count-1], so every result is copied into a field
        // before the next call overwrites those slots; level_ele, for example, reuses slots 0 and
        // 1 after the level set.
        loadImagesFrom("devi", 1);
        deviImage = images[0];
        try {
            switch (levelIndex) {
                case 0:
                    loadImagesFrom("level1", 5);
                    levelImage = images[0];
                    cloudImage = images[1];
                    wallImage = images[2];
                    floorImage = images[3];
                    ledgeImage = images[4];
                    loadImagesFrom("level_ele", 2);
                    eleImage1 = images[0];
                    eleImage2 = images[1];

                    levelImagesLoaded = true;
                    break;

                case 1:
                    System.out.println("LOADING IMAGES STARTS...222222222222222");
                    loadImagesFrom("level2", 7);
                    levelImage = images[0];
                    wallImage = images[1];
                    floorImage = images[2];
                    pillarImage1 = images[3];
                    pillarImage2 = images[4];
                    extraImage1 = images[5];
                    extraImage2 = images[6];
                    loadImagesFrom("level_ele", 2);
                    eleImage1 = images[0];
                    eleImage2 = images[1];
                    levelImagesLoaded = true;
                    System.out.println("LOADING IMAGES FINISHED...222222222222222");
                    break;

                // Levels 2 and 3 share one image set, which also holds the sheet used for the hero
                // on level 3.
                case 2:
                case 3:
                    System.out.println("LOADING IMAGES STARTS...44444444444444444444444");
                    loadImagesFrom("level3", 5);
                    levelImage = images[0];
                    wallImage = images[1];
                    pillarImage1 = images[2];
                    pillarImage2 = images[3];
                    mayaImage = images[4];
                    loadImagesFrom("level_ele", 2);
                    eleImage1 = images[0];
                    eleImage2 = images[1];

                    levelImagesLoaded = true;
                    System.out.println("LOADING IMAGES FINISHED...44444444444444444444444");
                    break;
            }
        } catch (Exception e) {
            // If an exception escapes before levelImagesLoaded is set, it stays false and GAME
            // paints only the white background.
            System.out.println("loading problem.. " + e);
        }
    }

    /**
     * Drops the images loadLevelImages set for the given level, including the hero sheet, and
     * requests a collection; levels 2 and 3 share one branch as they share one image set.
     */
    private void unloadLevelImages(int levelIndex) {

        switch (levelIndex) {
            case 0:
                levelImage = null;

                deviImage = null;
                cloudImage = null;

                wallImage = null;
                floorImage = null;
                ledgeImage = null;

                eleImage1 = null;
                eleImage2 = null;

                System.gc();
                break;
            case 1:
                deviImage = null;
                levelImage = null;
                wallImage = null;
                floorImage = null;
                pillarImage1 = null;
                pillarImage2 = null;
                extraImage1 = null;
                extraImage2 = null;

                eleImage1 = null;
                eleImage2 = null;

                System.gc();
                break;
            case 2:
            case 3:
                deviImage = null;
                levelImage = null;
                wallImage = null;
                pillarImage1 = null;
                pillarImage2 = null;
                mayaImage = null;

                eleImage1 = null;
                eleImage2 = null;

                System.gc();
                break;
        }

    }

    /**
     * Clears the level image fields regardless of level, so loadLevel needs no record of which set
     * was loaded before.
     */
    private void clearImages() {
        levelImage = null;
        deviImage = null;
        cloudImage = null;
        wallImage = null;
        floorImage = null;
        ledgeImage = null;
        eleImage1 = null;
        eleImage2 = null;
        pillarImage1 = null;
        pillarImage2 = null;
        extraImage1 = null;
        extraImage2 = null;

        System.gc();
    }

    /**
     * Opens name plus ".msr" and reads its header: a little-endian count followed by little-endian
     * offsets. Example: a count of 2 gives three offsets, so chunk 0 spans the first two and chunk
     * 1 the last two.
     */
    private void openChunkFile(String fileName) {
        chunkFileName = fileName + ".msr";

        try {
            chunkStream = this.getClass().getResourceAsStream(chunkFileName);

            // The stored value counts chunks; one more offset follows to mark where the last chunk
            // ends.
            int numChunks = readInt() + 1;
            chunkOffsets = new int[numChunks];

            for (int i = 0; i < numChunks; i++) {
                chunkOffsets[i] = readInt();
            }
        } catch (Exception e) {
        }
        // Header reading leaves the stream just after the offsets; setting chunkPosition to the
        // first offset treats that point as the start of chunk 0, and readChunk skips relative to
        // it.
        chunkPosition = chunkOffsets[0];
    }

    /**
     * Decodes chunks 0 to count - 1 of one file into the same-numbered image slots, then closes
     * it; an exception stops the loop and leaves later slots as they were.
     */
    private void loadImagesFrom(String fileName, int count) {
        try {
            openChunkFile(fileName);
            for (int i = 0; i < count; i++) {
                loadImageAt(i, i);
            }
            closeChunkFile();
        } catch (Exception e) {
        }
    }

    /**
     * Loads a single chunk into images[type] after clearing every slot, recolouring first when the
     * file is /menuimg/fontnormal; index picks one of three colour replacements for that font and
     * is ignored for other files.
     */
    public final void loadImage(String fileName, int type, int index) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        openChunkFile(fileName);

        if (fileName.equals("/menuimg/fontnormal")) {
            switch (index) {
                case 0:
                    // setGrayscale must come first: it clears any palette arrays and builds the
                    // checksum table, and addPaletteEntry then allocates fresh arrays for the
                    // single mapping.
                    setGrayscale(false);
                    addPaletteEntry(0xffffff, 0xbda288);
                    break;
                case 1:
                    setGrayscale(false);
                    addPaletteEntry(0xffffff, 0xffffff);
                    break;
                case 2:
                    setGrayscale(false);
                    addPaletteEntry(0xffffff, 0x000000);
                    break;
            }
        }

        // The chunk length is the difference of neighbouring offsets.
        byte[] b = new byte[chunkOffsets[type + 1] - chunkOffsets[type]];
        readChunk(type, b);

        // Recolouring works on the raw bytes before decoding, so the image is built with the new
        // palette.
        if (paletteCount > 0 || grayscale) {
            applyPalette(b);
        }
        images[type] = Image.createImage(b, 0, b.length);
        System.gc();
        // Palette settings are cleared after each image, so the next image decodes unchanged
        // unless they are set again.
        clearPalette();
        closeChunkFile();
    }

    /**
     * Appends one colour mapping; arrays of 30 entries are allocated on first use, so at most 30
     * mappings fit between clears.
     */
    private void addPaletteEntry(int fromColor, int toColor) {
        if (paletteFrom == null) {
            paletteFrom = new int[30];
            paletteTo = new int[30];
        }

        paletteFrom[paletteCount] = fromColor;
        paletteTo[paletteCount++] = toColor;
    }

    /**
     * Resets all palette state before building the checksum table, so mappings must be added after
     * this call.
     */
    private void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
        clearPalette();
        buildCrcTable();
    }

    private void clearPalette() {
        paletteFrom = null;
        paletteTo = null;
        paletteCount = 0;
        crcTable = null;
        grayscale = false;
    }

    /**
     * Builds the 256-entry lookup table for the CRC-32 used in PNG chunk checksums, shifting each
     * byte value through eight bit steps.
     */
    private void buildCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 0; k < 8; k++)
                c = ((c & 1) == 1) ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            crcTable[i] = c;
        }
    }

    /**
     * The slot is cleared before decoding, so a failed read leaves it null rather than holding the
     * previous image.
     */
    private void loadImageAt(int type, int i) {
        images[i] = null;
        images[i] = readImage(type);
    }

    /**
     * Reads one chunk into a buffer sized from the offset table, recolours it when palette
     * settings are active, and decodes it as an image.
     */
    private Image readImage(int type) {
        Image image = null;
        byte[] b = new byte[chunkOffsets[type + 1] - chunkOffsets[type]];
        readChunk(type, b);

        if (paletteCount > 0 || grayscale) {
            applyPalette(b);
        }

        image = Image.createImage(b, 0, b.length);
        return image;
    }

    // Recolours the PNG palette chunk and rewrites its CRC
    private void applyPalette(byte[] b) {
        // The PLTE tag is found by search; the four bytes before it hold the big-endian data
        // length and each entry is three bytes, so a length of 48 gives n = 16 entries.
        int offset = findBytes(b, "PLTE");
        int location = offset;

        int n = BigEndian.readInt(b, offset - 4) / 3;
        // Skipping the four tag bytes puts offset on the first red byte.
        offset += 4;

        // offset moves three bytes per entry through the palette data.
        for (int i = 0; i < n; i++, offset += 3) {
            boolean changed = false;
            // A four-byte read shifted right by 8 keeps the three colour bytes as 0xRRGGBB.
            int rgb = BigEndian.readInt(b, offset) >>> 8;

            // The first matching mapping wins and is written back as red, green and blue bytes.
            for (int j = 0; j < paletteCount; j++) {
                if (rgb == paletteFrom[j]) {
                    b[offset + 0] = (byte) ((paletteTo[j] >>> 16) & 0xff);
                    b[offset + 1] = (byte) ((paletteTo[j] >>> 8) & 0xff);
                    b[offset + 2] = (byte) (paletteTo[j] & 0xff);
                    changed = true;
                    break;
                }
            }

            // Unmapped colours become grey in grayscale mode by a plain average; for example (90,
            // 120, 30) becomes 80 in each channel.
            if (!changed && grayscale) {
                int r = (rgb >>> 16) & 0xff;
                int g = (rgb >>> 8) & 0xff;
                int bl = rgb & 0xff;

                int v = (r + g + bl) / 3;
                b[offset + 0] = (byte) v;
                b[offset + 1] = (byte) v;
                b[offset + 2] = (byte) v;
            }
        }

        // The checksum covers tag and data, n * 3 + 4 bytes from location, and is stored right
        // after the data; with n = 16 that is 52 bytes, written at location + 52.
        int v = crc(b, location, n * 3 + 4);
        BigEndian.writeInt(b, location + n * 3 + 4, v);
    }

    /**
     * Starts from all ones and inverts the result, as the PNG checksum requires.
     */
    private int crc(byte[] b, int offset, int length) {
        return ~crcUpdate(-1, b, offset, length);
    }

    private int crcUpdate(int c, byte[] b, int offset, int length) {
        for (int i = 0; i < length; i++) {
            // Each byte indexes the table with the low eight bits of the running value, which is
            // then shifted right by eight.
            c = crcTable[(c ^ b[i + offset]) & 0xff] ^ (c >>> 8);
        }
        return c;
    }

    /**
     * Searches for the string's bytes in the platform default encoding; for an ASCII tag such as
     * PLTE these are its plain characters.
     */
    private int findBytes(byte[] bytes, String string) {
        return findBytes(bytes, string.getBytes());
    }

    /**
     * Returns the index where the whole of match first appears, comparing forward from each
     * position, or -1 when it is not found.
     */
    private static int findBytes(byte[] bytes, byte[] match) {
        for (int i = 0; i < bytes.length; i++) {
            int j = 0;
            while (bytes[i + j] == match[j]) {
                j++;
                if (j == match.length)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Dropping the offsets marks no file open; a failure to close is ignored.
     */
    private void closeChunkFile() {
        chunkOffsets = null;
        try {
            chunkStream.close();
        } catch (Exception e) {
        }
    }

    // Reads a little-endian int
    private int readInt() throws Exception {
        byte[] b = new byte[4];
        int v = 0;

        // readFully waits for all four bytes and throws at end of stream, which openChunkFile
        // absorbs.
        new DataInputStream(chunkStream).readFully(b);

        // Example: bytes 0x10, 0x01, 0x00, 0x00 give 16 + 256 = 272.
        v = v + (b[0] & 0xff);
        v = v + ((b[1] & 0xff) << 8);
        v = v + ((b[2] & 0xff) << 16);
        v = v + ((b[3] & 0xff) << 24);

        return v;
    }

    /**
     * Positions the stream at the chunk's start and fills b. A resource stream only reads forward,
     * so a target behind the current position reopens the file and skips from zero, and a target
     * ahead skips the gap.
     */
    private void readChunk(int chunk, byte[] b) {
        try {
            if (chunkPosition > chunkOffsets[chunk]) {
                chunkStream.close();
                chunkStream = this.getClass().getResourceAsStream(chunkFileName);
                skipBytes(chunkOffsets[chunk]);
            } else if (chunkPosition < chunkOffsets[chunk]) {
                skipBytes(chunkOffsets[chunk] - chunkPosition);
            }

            new DataInputStream(chunkStream).readFully(b);
            // After the read the stream sits at the next chunk's offset.
            chunkPosition = chunkOffsets[chunk + 1];
        } catch (Exception e) {
        }
    }

    /**
     * Skips by reading through a 1000-byte buffer; 2500 bytes take reads of 1000, 1000 and 500.
     */
    private void skipBytes(int length) {
        byte[] b = new byte[1000];

        try {
            while (length > 0) {
                int bytesToRead = (length > 1000) ? 1000 : length;
                // readFully throws on a short stream, and the catch ends the skip early.
                new DataInputStream(chunkStream).readFully(b, 0, bytesToRead);
                length -= bytesToRead;
            }
        } catch (Exception e) {
        }
    }

    // Update The Game

    private void updateGame() {

        // The simulation runs only in GAME; when called while painting LEVEL_START,
        // LEVEL_COMPLETED or GAME_TRANS, only the scroll and end checks below run.
        if (gameMode == GAME) {

            // Once level 2's dialog entry 6 is done, script key 15 is enabled and the hero's
            // resetPending flag is set; startLevel had disabled that key.
            if (levelIndex == 2) {
                if (gameText.entries[6].done) {

                    scriptRunner.enableKey((short) 15);
                    hero.resetPending = true;
                }
            }
            // When level 3's entry 9 is done the level completes with levelIndex set back to 2;
            // drawLevelCompleted's level-2 branch then wipes and increments it to 3 before calling
            // loadLevel.
            if (levelIndex == 3) {
                if (gameText.entries[9].done) {

                    hero.levelComplete = true;
                    levelIndex = 2;
                }
            }

            // Hero state runs first, then enemies against the hero, then level objects and
            // scripts, and finally movement and collision in updatePlayer.
            hero.updateState();
            enemyManager.update(hero);
            gameLevel.updateLevel(hero, scriptRunner, enemyManager, gameMap, levelIndex);
            updatePlayer();
        }
        // The camera follows the hero even when no simulation step ran.
        gameMap.adjustScroll(hero);

        // animFinished leads to game over through the wipe.
        if (hero.animFinished) {
            nextMode = GAME_OVER;
            gameMode = GAME_IN_TRANS;
        }

        // Completion switches modes at once without a wipe; gameMode must be LEVEL_COMPLETE before
        // initTransitionImages, which branches on it, and wipeStep starts at 0 for the circle
        // wipe.
        if (hero.levelComplete) {
            dialogActive = false;
            gameMode = LEVEL_COMPLETE;
            initTransitionImages();
            wipeStep = 0;
            menuScreen.menuMode = 0;
            hero.levelComplete = false;
        }

    }

    /**
     * Applies one step of hero movement against the map, runs position triggers and may open a
     * dialog.
     */
    private void updatePlayer() {
        // matchResult is reset to -1 so values from an earlier match are not reused.
        scriptRunner.matchResult.x = -1;
        scriptRunner.matchResult.y = -1;

        // The collision box copies the hero's position rectangle, widened to 30 in animation 20
        // and in animation 12 on set 1.
        Box heroBox = new Box(0, 0, 0, 0);
        heroBox.x = hero.position.x;
        heroBox.y = hero.position.y;
        heroBox.width = hero.position.width;
        heroBox.height = hero.position.height;

        if (hero.animState == 20) {
            heroBox.width = 30;
        } else if (hero.animState == 12 && hero.animSet == 1) {
            heroBox.width = 30;
        }

        // The returned flag bits are tested below as 0x1 for ground, 0x2 while facing right and
        // 0x8 while facing left, together with the map's contact points.
        hero.flags = gameMap.checkCollision(heroBox, hero.frameRect);

        // Animations 29 to 32 switch script triggers off by forcing sequence 0; otherwise the
        // map's trigger zone picks the sequence.
        if (hero.animState >= 29 && hero.animState <= 32) {
            scriptRunner.currentSequence = 0;
        } else {
            scriptRunner.currentSequence = gameMap.triggerZone;
        }

        if (scriptRunner.currentSequence > 0) {
            // Trigger 0x63 stores a checkpoint number from matchResult.x, which setupLevelObjects
            // uses on the next reload.
            if (scriptRunner.matchTrigger(hero.facingLeft, (short) 0x63)) {
                hero.checkpoint = (byte) scriptRunner.matchResult.x;
            }

            // Scroll locking of the level
            if (scriptRunner.matchTrigger(hero.facingLeft, (short) 0x60)) {
                // Any nonzero x or y in the match freezes scrolling on that axis.
                if (scriptRunner.matchResult.x == 0) {
                    gameMap.scrollFrozenX = false;
                } else {
                    gameMap.scrollFrozenX = true;
                }
                if (scriptRunner.matchResult.y == 0) {
                    gameMap.scrollFrozenY = false;
                } else {
                    gameMap.scrollFrozenY = true;
                }
            }
        }

        // A dialog opens only when an entry is selected, dialogs are active and that entry is
        // unfinished.
        if (hero.textIndex >= 0 && dialogActive == true && !gameText.entries[hero.textIndex].done) {
            boolean triggerCheck = !gameLevel.hintsDisabled;

            // These dialogs are shown even with hints off
            if (levelIndex == 2 && hero.textIndex == 6) {
                triggerCheck = true;
            } else if (levelIndex == 3 && hero.textIndex == 9) {
                triggerCheck = true;
            }

            if (triggerCheck) {
                // Both lines restart their reveal from the first character.
                gameText.firstLineProgress.revealed = 0;
                gameText.secondLineProgress.revealed = 0;

                // The hero is snapped to idle unless it is in animation 12, 13, 7, 9, 25 or 26,
                // which are left unchanged.
                if ((hero.animState < 12 || hero.animState >= 14)
                        && hero.animState != 26 && hero.animState != 25 &&
                        hero.animState != 7 && hero.animState != 9) {
                    hero.animState = 0;
                    hero.frameIndex = 0;
                }

                // Show the dialog
                gameMode = GAME_TRANS;
                // The mode switch takes effect for the next key and paint; the movement checks
                // below still run in this call.
                hero.clearFlags();
            }

        }

        // The current frame's offsets move the hero before any push-back, so the wall and ground
        // checks correct the moved position.
        hero.position.x += hero.frameRect.x;
        hero.position.y += hero.frameRect.y;

        // Blocked while facing left
        if ((hero.flags & 0x8) > 0 && hero.facingLeft && hero.animState != 27 &&
                hero.animState != 28 && hero.animState != 29 &&
                hero.animState != 30 && hero.animState != 31 &&
                hero.animState != 15 && hero.animState != 32
                && hero.animState != 18 && hero.animState != 36) {
            // In the listed animations the left wall does not stop the hero; otherwise x snaps to
            // the contact and held keys are dropped.
            hero.anyKeyHeld = false;
            hero.position.x = gameMap.horizontalContact.x;
            hero.lastFrameWidth = 0;
        }

        // Blocked while facing right
        if ((hero.flags & 0x2) > 0 && !hero.facingLeft && hero.animState != 27 &&
                hero.animState != 28 && hero.animState != 29 &&
                hero.animState != 30 && hero.animState != 31 &&
                hero.animState != 15 && hero.animState != 32
                && hero.animState != 18 && hero.animState != 36) {
            // Facing right, x snaps so the hero's right edge meets the contact: contact x 300 with
            // a frame width of 24 gives x = 276.
            hero.position.x = gameMap.horizontalContact.x - hero.frameRect.width;
        }

        // Ground collision adjustments (landing)
        if ((hero.flags & 0x1) != 0) {

            // Landing: each case picks the next animation, refreshes frameRect for it and rests
            // the feet on the ground; with contact y 544 and a height of 40, y becomes 504.
            // Landing from 21 into 22 returns at once.
            if (hero.animState == 11 && hero.frameIndex >= 2) {
                hero.crouchHeld = false;
                hero.anyKeyHeld = false;
                hero.animState = 0;
                hero.frameIndex = 0;
                hero.frameRect = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = gameMap.verticalContact.y - hero.frameRect.height;
            }
            if (hero.animState == 20) {
                hero.crouchHeld = false;
                hero.anyKeyHeld = false;
                hero.animState = 0;
                hero.frameIndex = 0;
                hero.frameRect = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = gameMap.verticalContact.y - hero.frameRect.height;
            }
            if (hero.animState == 8 && hero.frameIndex > 5) {
                hero.crouchHeld = false;
                hero.anyKeyHeld = false;
                hero.animState = 9;
                hero.frameIndex = 1;
                hero.frameRect = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = gameMap.verticalContact.y - hero.frameRect.height;
            }
            if (hero.animState == 21) {
                hero.crouchHeld = false;
                hero.anyKeyHeld = false;
                hero.animState = 22;
                hero.frameIndex = 1;
                hero.frameRect = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = gameMap.verticalContact.y - hero.frameRect.height;
                return;
            }
        } else {
            // Begin fall if the player is not on the ground
            if ((hero.animState == 0 ||
                    hero.animState == 2 ||
                    hero.animState == 4 ||
                    hero.animState == 5 ||
                    hero.animState == 6 ||
                    hero.animState == 12 ||
                    hero.animState == 13) && !hero.paused) {

                // Idle, walking and similar states with no ground beneath start falling as
                // animation 20, recording the height where the fall began; a paused hero does not
                // fall.
                hero.fallStartY = (short) hero.position.y;
                hero.animState = 20;
                hero.frameIndex = 0;
            }
        }
    }

    // function to draw popup window
    private void drawPopup(Graphics g) {

        // popupStep records how far drawing got and is printed if an exception is caught.
        int popupStep = 0;
        try {
            boolean text1Pending = false;
            boolean text2Pending = false;
            boolean boxAnimating = false;

            // currentLine is a local copy; the entry's stored line only moves when two lines
            // finish and more remain.
            byte currentLine = gameText.entries[hero.textIndex].currentLine;

            // Six box presets chosen by each entry's firstBoxIndex and secondBoxIndex; they are
            // passed to AnimateRect and drawText, and their font field also picks the text font.
            TextBox[] textBoxes = {

                    new TextBox((short) 2, (short) 3, (short) 172, (short) 45, 0xffffff, 0x000000, (byte) 3, true, (short) 0),

                    new TextBox((short) 2, (short) 148, (short) 172, (short) 45, 0xffffff, 0x000000, (byte) 3, true, (short) 0),

                    new TextBox((short) 2, (short) 3, (short) 172, (short) 45, 0x000000, 0xffffff, (byte) 3, true, (short) 1),

                    new TextBox((short) 90, (short) 75, (short) 90, (short) 45, 0x000000, 0xffffff, (byte) 3, true, (short) 1),

                    new TextBox((short) 2, (short) 0, (short) 172, (short) 40, 0x1F4, 0x1F4, (byte) 3, false, (short) 0),

                    new TextBox((short) 2, (short) 148, (short) 172, (short) 45, 0xffffff, 0xffffff, (byte) 3, false, (short) 1),

            };

            popupStep = 1;

            // A line beginning with '~' gets no box and no text; the box animates only while that
            // line's reveal has not started.
            if (gameText.entries[hero.textIndex].lines[currentLine][0] != '~' && gameText.firstLineProgress.revealed == 0) {
                popupStep = 2;
                // Show text box
                boxAnimating = menuScreen.AnimateRect(g, textBoxes[gameText.entries[hero.textIndex].firstBoxIndex], true);
            }
            popupStep = 3;

            // While the box is still animating, only the soft-key bar is drawn and the text waits
            // for a later paint.
            if (boxAnimating) {
                drawPopupButtons(g);
                return;
            }

            popupStep = 4;

            // Show line 1

            if (gameText.entries[hero.textIndex].lines[currentLine][0] != '~') {
                popupStep = 5;

                String s = new String(gameText.entries[hero.textIndex].lines[currentLine]);

                // A true result from drawText holds back the second line and the end-of-entry
                // check.
                text1Pending = menuScreen.drawText(g, s, 4, 4, textBoxes[gameText.entries[hero.textIndex].firstBoxIndex].font,
                        16, textBoxes[gameText.entries[hero.textIndex].firstBoxIndex], gameText.firstLineProgress);
            }

            popupStep = 8;

            // The second line starts only after the first has finished and only if the entry has
            // another line.
            if (gameText.entries[hero.textIndex].lineCount > currentLine + 1 && !text1Pending) {

                // Show text box unless line is hidden

                if (gameText.secondLineProgress.revealed == 0 && gameText.entries[hero.textIndex].lines[currentLine + 1][0] != '~') {
                    boxAnimating = menuScreen.AnimateRect(g, textBoxes[gameText.entries[hero.textIndex].secondBoxIndex], true);
                }

                if (boxAnimating) {
                    drawPopupButtons(g);
                    return;
                }

                // Show line 2

                if (gameText.entries[hero.textIndex].lines[currentLine + 1][0] != '~') {

                    String str = new String(gameText.entries[hero.textIndex].lines[currentLine + 1]);

                    text2Pending = menuScreen.drawText(g, str, 4, 4,
                            textBoxes[gameText.entries[hero.textIndex].secondBoxIndex].font, 16,
                            textBoxes[gameText.entries[hero.textIndex].secondBoxIndex],
                            gameText.secondLineProgress);

                }

                // If there are more lines, reset buffers and advance two lines

                if (!text2Pending && gameText.entries[hero.textIndex].lineCount > currentLine + 2) {
                    gameText.firstLineProgress.reset();
                    gameText.secondLineProgress.reset();
                    gameText.entries[hero.textIndex].currentLine += 2;
                }
            }

            popupStep = 9;

            // A hidden first line shifts the end check by one line.
            if (gameText.entries[hero.textIndex].lines[currentLine][0] == '~') {
                currentLine++;
            }

            popupStep = 10;

            // If the end is reached, mark this entry as done

            if (!text1Pending && !text2Pending && gameText.entries[hero.textIndex].lineCount == currentLine + 1) {
                // The entry is done when nothing is pending and the shown line is its last; the
                // soft key then changes and keyPressed can close the dialog.
                gameText.entries[hero.textIndex].done = true;
            }

            popupStep = 11;
            drawPopupButtons(g);
        } catch (Exception e) {
            System.out.println("Exception in ShowPopup: " + e + " Line : " + popupStep);
        }
    }

    /**
     * Draws a black 14-pixel bar along the bottom, y 194 to 208, with soft key label 11 while text
     * remains and 12 once the entry is done.
     */
    private void drawPopupButtons(Graphics g) {
        g.setColor(0, 0, 0); // Black
        g.fillRect(0, 194, 176, 14);

        if (gameText.entries[hero.textIndex].done == false) {
            menuScreen.DisplaySoftKey(g, (byte) 11, 0);
        } else {
            menuScreen.DisplaySoftKey(g, (byte) 12, 0);
        }
    }

    /**
     * Fills the screen black and draws the two game-over lines with soft key label 6, then resets
     * the clip to the full screen.
     */
    private void drawGameOver(Graphics g) {
        Box bg = new Box(0, 0, 176, 208);
        bg.drawBox(g, 1, 0, 0, 0);// Black

        g.setColor(255, 255, 255);
        menuScreen.drawText(g, "Game Over", 0, 146, 0, 32, menuScreen.textbx, null);
        menuScreen.drawText(g, "Try Again?", 0, 156, 0, 32, menuScreen.textbx, null);
        menuScreen.DisplaySoftKey(g, (byte) 6, 0);

        // Clip
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Loads artwork and picks the first dialog entry for the screen gameMode is about to show, so
     * gameMode must already hold LEVEL_TRANS or LEVEL_COMPLETE; in any other mode it only logs.
     */
    private void initTransitionImages() {

        if (gameMode == LEVEL_TRANS) {

            try {
                switch (levelIndex) {
                    case 0:
                        // Level intros open dialog entry 0 for levels 0 and 1 and entry 8 for
                        // level 2; level 3 loads nothing here.
                        hero.textIndex = 0;

                        dialogActive = true;

                        backgroundImage = Image.createImage("/menuimg/CutScene_img.png");
                        titleImage = Image.createImage("/menuimg/level1_title.png");

                        break;
                    case 1:
                        hero.textIndex = 0;

                        dialogActive = true;

                        inspectorImage = Image.createImage("/menuimg/Inspector_Rahul.png");
                        titleImage = Image.createImage("/menuimg/level2_title.png");

                        break;
                    case 2:
                        hero.textIndex = 8;

                        dialogActive = true;

                        backgroundImage = Image.createImage("/menuimg/MenuBG.png");

                        break;
                    case 3:
                        break;

                }

            } catch (Exception e) {
                System.out.println("In init transition " + e);
            }
        }

        if (gameMode == LEVEL_COMPLETE) {
            // level marks the step reached and is printed if image creation fails.
            int level = 0;
            try {
                switch (levelIndex) {
                    case 0:
                        // Level 0's completion scene uses the stance image, places enemy 0 alive
                        // at (22, 64) facing right, and puts the hero at (116, 140).
                        level = 1;
                        standImage = Image.createImage("/stance.png");

                        level = 3;
                        enemyManager.enemies[0].facingLeft = false;

                        enemyManager.enemies[0].dead = false;

                        enemyManager.enemies[0].animState = 0;

                        enemyManager.enemies[0].frameIndex = 0;

                        enemyManager.enemies[0].position.x = 22;

                        enemyManager.enemies[0].position.y = 64;

                        hero.lastFrameWidth = 0;

                        hero.position.x = 116;

                        hero.position.y = 140;

                        break;
                    case 1:

                        // Level 1's completion shows the next level's title with dialog entry 3;
                        // level 3's shows entry 10, which keyPressed checks to end the game.
                        hero.textIndex = 3;

                        dialogActive = true;

                        titleImage = Image.createImage("/menuimg/level3_title.png");

                        inspectorImage = Image.createImage("/menuimg/Inspector_Rahul.png");

                        break;
                    case 2:

                        break;

                    case 3:
                        hero.textIndex = 10;

                        dialogActive = true;

                        backgroundImage = Image.createImage("/menuimg/MenuBG.png");

                        break;
                }

            } catch (Exception e) {
                System.out.println("In asssigning images " + e + " " + level);
            }
        }
        System.out.println("InitTransitionImages ................");
    }

    /**
     * Drops intro artwork and the level's object animations before the next level loads.
     */
    private void releaseTransitionImages() {
        backgroundImage = null;
        inspectorImage = null;
        titleImage = null;
        gameLevel.animations.release();

    }

    /**
     * Paints the level intro over a black screen, with the intro dialog on top.
     */
    private void drawTransition(Graphics g) {
        Box screen = new Box(0, 0, 176, 208);
        screen.drawBox(g, 1, 0, 0, 0);

        switch (levelIndex) {
            case 0:
                // The background is centred vertically: a height of 120 gives y = (208 - 120) >> 1
                // = 44.
                g.drawImage(backgroundImage, 0, (208 - backgroundImage.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 14, 154, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                hero.textIndex = 0;
                dialogActive = true;

                // The inspector image is aligned to the right edge by subtracting its width from
                // 176.
                g.drawImage(inspectorImage, 176 - inspectorImage.getWidth(), 50, Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 11, 70, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:

                hero.textIndex = 8;
                dialogActive = true;

                // The background is clipped to the band from y 65 to 143.
                g.setClip(0, 65, 176, 78);

                g.drawImage(backgroundImage, 0, 36, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:

                // Level 3 has no intro; it passes straight to LEVEL_START through the wipe.
                gameMode = LEVEL_TRANS;
                gameMode = GAME_IN_TRANS;
                nextMode = LEVEL_START;
                break;
        }

        if (dialogActive == true) {
            drawPopup(g);
        }
    }

    /**
     * Paints the screen after a level is completed; any branch may set skip, which plays the wipe
     * and then moves on to the next level's intro.
     */
    private void drawLevelCompleted(Graphics g) {
        // Clip
        g.setClip(0, 0, 176, 208);

        Box screen = new Box(0, 0, 176, 208);
        screen.drawBox(g, 1, 0, 0, 0);
        boolean skip = false;

        switch (levelIndex) {
            case 0:
                // drawStep is printed with any exception to show how far the scene got.
                drawStep = 1;
                try {
                    // Level 0 runs as a scene over many paints: first the circle grows, and once
                    // it is full, dialog entry 5 opens and the hero is set facing left at (122,
                    // 122).
                    if (!dialogActive) {

                        if (!drawCircleWipe(g, true)) {
                            hero.textIndex = 5;
                            dialogActive = true;

                            hero.animState = 0;
                            hero.frameIndex = 0;
                            hero.facingLeft = true;

                            hero.position.x = 122;
                            hero.position.y = 122;
                        }

                        // dialogIndex -1 marks the scripted steps as not yet started.
                        dialogIndex = -1;

                        // flash starts on so the first prompt line shows on the first blink.
                        menuScreen.flash = true;
                        g.drawImage(standImage, 17, 60, Graphics.TOP | Graphics.LEFT);

                    } else if (gameText.entries[hero.textIndex].done) {

                        drawStep = 2;
                        // Once the dialog is done the circle shrinks back, and when it is gone the
                        // scripted steps run.
                        boolean wiping = drawCircleWipe(g, false);
                        if (!wiping) {

                            if (dialogIndex < 2) {
                                drawStep = 3;
                                // The first paint after the circle closes flashes the screen white
                                // and moves the hero to (65, 88); later paints take the else
                                // branch.
                                if (hero.position.x != 65 && hero.position.y != 88) {
                                    screen.drawBox(g, 1, 0xff, 0xff, 0xff);
                                    hero.position.x = 65;
                                    hero.position.y = 88;
                                    return;
                                } else {
                                    // Step -1 becomes 0, which waits for KEY_NUM5; the prompt line
                                    // for the current step blinks because flash toggles on every
                                    // paint.
                                    if (dialogIndex == -1) {
                                        dialogIndex++;
                                    }

                                    if (menuScreen.flash == true) {
                                        menuScreen.drawText(g, new String(gameText.entries[6].lines[dialogIndex]), 0, 65, 0,
                                                32, menuScreen.textbx, null);
                                    }

                                    hero.facingLeft = false;
                                    menuScreen.flash = !menuScreen.flash;

                                }
                            } else {
                                // Steps 2 and 3 let the hero play the animation keyPressed
                                // started, moving by its frame offsets each paint while line
                                // dialogIndex of entry 6 shows lower down.
                                drawStep = 4;
                                hero.updateState();

                                hero.position.x += hero.frameRect.x;

                                hero.position.y += hero.frameRect.y;

                                drawStep = 5;
                                try {
                                    menuScreen.drawText(g, new String(gameText.entries[6].lines[dialogIndex]), 0, 150, 0,
                                            32, menuScreen.textbx, null);
                                } catch (Exception e) {
                                    System.out.println("in the display text of press 5 " + e + "");
                                }

                                drawStep = 6;
                                // When the hero is idle again, step 2 falls back to 1 to wait for
                                // KEY_NUM0 and step 3 ends the scene, so the steps run -1, 0, 2,
                                // 1, 3 and then on to the next level.
                                if (hero.animState == 0) {

                                    if (dialogIndex == 2) {
                                        drawStep = 7;
                                        dialogIndex = 1;

                                    } else {
                                        drawStep = 8;
                                        skip = true;

                                    }
                                }
                            }

                        }
                        // While the circle shrinks, the enemies are drawn on top without camera
                        // offset.
                        if (wiping) {
                            enemyManager.render(g, (short) 0, (short) 0);
                        }

                    } else {
                        // While entry 5 is read the full circle stays, since with wipeStep at 8
                        // drawCircleWipe draws all nine rings and changes nothing.
                        drawCircleWipe(g, true);

                        drawStep = 9;

                        g.drawImage(standImage, 17, 60, Graphics.TOP | Graphics.LEFT);

                        drawStep = 10;
                        if (dialogActive == true) {

                            drawPopup(g);
                        }
                        drawStep = 11;
                    }
                    drawStep = 12;
                    // The hero is drawn last at screen coordinates, with no camera offset.
                    hero.drawCharacter(g, (short) 0, (short) 0);
                } catch (Exception e) {
                    System.out.println("In showLevelCOmpleleted " + e + "  " + drawStep);
                }
                break;
            case 1:

                // Level 1's completion shows the title and inspector and moves on once its dialog
                // entry is done.
                g.drawImage(titleImage, 11, 70, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.inspectorImage, 176 - this.inspectorImage.getWidth(), 50,
                        Graphics.TOP | Graphics.LEFT);

                if (dialogActive == true) {
                    drawPopup(g);
                }

                if (gameText.entries[hero.textIndex].done) {
                    skip = true;

                }
                break;
            case 2:
                // Level 2 moves on to the next level at once.
                skip = true;
                break;
            case 3:

                // Level 3 keeps showing dialog entry 10; keyPressed ends the game after it.
                hero.textIndex = 10;
                dialogActive = true;

                g.drawImage(backgroundImage, 0, 65, Graphics.TOP | Graphics.LEFT);

                if (dialogActive == true) {
                    drawPopup(g);
                }
                break;
        }

        if (skip) {
            g.setClip(0, 0, 176, 208);

            // The wipe must finish first; then checkpoint 0 and the next levelIndex are set before
            // loadLevel, and gameMode becomes LEVEL_TRANS before initTransitionImages, which reads
            // both.
            if (!menuScreen.AnimateWipe(g, true)) {

                hero.checkpoint = 0;

                levelIndex++;

                releaseTransitionImages();

                gameMode = LEVEL_TRANS;

                loadLevel();

                initTransitionImages();
                System.out.println("after leel setting ");
            }
        }
    }

    /**
     * Draws the concentric circle wipe and steps it once per call, returning true while it is
     * still changing.
     */
    private boolean drawCircleWipe(Graphics g, boolean isFadeOut) {

        try {

            // Only x, y and height are used from this table; widths are recomputed below.
            Box[] arcWipe = {

                    new Box(34, 67, 8, 8),
                    new Box(30, 63, 12, 16),
                    new Box(26, 59, 16, 24),
                    new Box(22, 55, 20, 32),
                    new Box(18, 51, 24, 40),
                    new Box(14, 47, 28, 48),
                    new Box(10, 43, 32, 56),
                    new Box(6, 39, 36, 64),
                    new Box(2, 35, 40, 72),

            };

            int[][] colorWipe = {
                    { 121, 228, 255 }, // light blue
                    { 0, 204, 255 }, // blue
                    { 0, 162, 202 }, // darker blue
                    { 0, 117, 147 }, // darker blue
                    { 0, 68, 85 }, // more dark
                    { 0, 0, 0 }, // black
                    { 0, 0, 0 }, // black
                    { 0, 0, 0 }, // black
                    { 0, 0, 0 }, // black
                    { 0, 0, 0 }, // black
            };

            // Rings are drawn from largest to smallest so the lighter inner rings stay on top.
            for (int i = wipeStep; i >= 0; i--) {

                // Width becomes i * 8 + 8, equal to the height, so each ring is a circle centred
                // at (38, 71); ring 3, for example, spans x 22 to 54 and y 55 to 87.
                arcWipe[i].width = (i * 8) + 8;

                g.setColor(colorWipe[i][0], colorWipe[i][1], colorWipe[i][2]);
                g.fillArc(arcWipe[i].x, arcWipe[i].y, arcWipe[i].width, arcWipe[i].height, 0, 360);

            }

            // fade in or out logic
            if (wipeStep < 8 && isFadeOut) {
                // Growing stops at 8, the last ring; shrinking goes down to -1, where nothing is
                // drawn and the next call returns false.
                wipeStep++;
                return true;
            }
            if (wipeStep >= 0 && !isFadeOut) {
                wipeStep--;
                return true;
            }

            return false;
        } catch (Exception e) {
            // Any drawing error ends the wipe.
            return false;
        }
    }

    // ====================================================================
    // Paint dispatcher
    // ====================================================================

    public final void paint(Graphics g) {
        // Besides drawing, several modes advance here, so how often paint runs sets the pace of
        // loading, menu entry, wipes and dialogs.
        switch (gameMode) {
            case START:

                menuScreen.DisplayLogo(g);
                break;
            case SOUND_PROMPT:

                menuScreen.DisplaySoundPage(g);
                break;
            case LOADING:

                menuScreen.DisplayLoadingScreen(g);

                // The loading screen stays for 20 paints counted in menuMode, then the splash
                // follows.
                if (menuScreen.menuMode < 20) {
                    menuScreen.menuMode++;
                    return;
                } else {
                    menuScreen.menuMode = 0;
                    gameMode = SPLASH;
                }
                break;
            case SPLASH:
                menuScreen.showSplash(g);
                break;
            case TRANSITION:
                menuScreen.ShowTransitionScreen(g);
                // After 10 transition paints, the matching menu is drawn in the same call.
                if (menuScreen.menuMode < 10) {
                    menuScreen.menuMode++;
                    return;
                } else {
                    menuScreen.animCount--;
                    gameMode = (menuScreen.continueEnabled ? MAIN_MENU : MENU);
                    menuScreen.DisplayMenuScreen(g, gameMode);
                }
                break;
            case MENU:
            case MAIN_MENU:
                menuScreen.DisplayMenuScreen(g, gameMode);
                break;
            case LEVEL_START:
                // At menuMode 1 the menu art is released and, when a saved level is to be
                // continued, the managers and level are built before play.
                if (menuScreen.menuMode == 1) {
                    menuScreen.UnloadMenuImages();
                    if (midlet.loadSavedLevel.enabled) {
                        initManagers();
                        loadLevel();
                        midlet.loadSavedLevel.enabled = false;
                        System.out.println("game mode set up ");
                    }
                }
                // Above 1 the game state keeps moving under the wipe; when AnimateWipe returns
                // false, play begins.
                if (menuScreen.menuMode > 1) {
                    updateGame();
                }
                if (!menuScreen.AnimateWipe(g, false)) {
                    gameMode = GAME;
                    return;
                }
                break;

            case HELP1:
            case HELP2:
                menuScreen.DisplayHelp(g, gameMode);
                break;
            case OPTIONS:
                menuScreen.showOptions(g);
                break;
            case EXIT_PROMPT:
                menuScreen.DisplayExitScreen(g);
                break;

            case GAME:

                int paintStep = 0;

                try {
                    paintStep = 1;
                    // The frame is drawn back to front: white clear, map and background objects,
                    // enemies, letterbox bars, hero, foreground objects and HUD, then cutscene
                    // bars.
                    Box b = new Box(0, 0, 176, 208);
                    b.drawBox(g, 1, 0xff, 0xff, 0xff);

                    if (levelImagesLoaded) {

                        // inBurst hides the map and every object, leaving enemies and the hero on
                        // white.
                        if (!hero.inBurst) {
                            paintStep = 2;
                            gameMap.drawMap(levelIndex, g);
                            paintStep = 3;
                            gameLevel.drawObjects(g, 0, gameLevel.backgroundObjectCount, cameraX, cameraY, gameMode);
                        }

                        enemyManager.render(g, cameraX, cameraY);
                        paintStep = 4;

                        // In animations 22, 24 and 26, black bars grow 25 pixels per frame from
                        // top and bottom; frame 3 gives 75-pixel bars.
                        if (hero.animState == 24 || hero.animState == 26 || hero.animState == 22) {

                            Box block;
                            block = new Box(0, 0, 176, 25 * hero.frameIndex);
                            block.drawBox(g, 1, 0, 0, 0);
                            block.y = 208 - block.height;
                            block.drawBox(g, 1, 0, 0, 0);
                        }
                        paintStep = 5;
                        System.out.println("");
                        hero.drawCharacter(g, cameraX, cameraY);
                        paintStep = 6;
                        // Objects from backgroundObjectCount onward are drawn over the hero; the
                        // HUD is hidden during cutscenes.
                        if (!hero.inBurst && hero.animState != 24 && hero.animState != 26 && hero.animState != 22) {
                            gameLevel.drawObjects(g, gameLevel.backgroundObjectCount, (gameLevel.objectCount - 1), cameraX,
                                    cameraY, gameMode);
                            if (!gameLevel.inCutscene) {
                                hero.drawHud(g);
                            }
                        }

                    }

                    paintStep = 7;

                    // Cutscenes add fixed 24-pixel black bars at top and bottom.
                    if (gameLevel.inCutscene) {
                        b = new Box(0, 0, 176, 24);
                        b.drawBox(g, 1, 0, 0, 0);
                        b.y = 208 - b.height;
                        b.drawBox(g, 1, 0, 0, 0);
                    }

                } catch (Exception e) {
                    System.out.println("In paint " + e + " " + paintStep);
                }

                break;
            case LEVEL_TRANS:
                drawTransition(g);
                break;
            case LEVEL_COMPLETE:
                drawLevelCompleted(g);
                break;
            case LEVEL_COMPLETED:
                // LEVEL_COMPLETED is the retry path from game over: at menuMode 1 the level data
                // reloads, then the wipe reveals play.
                if (menuScreen.menuMode == 1) {
                    loadLevelData();
                }
                if (menuScreen.menuMode > 1) {
                    dialogActive = false;
                    updateGame();
                }
                if (!menuScreen.AnimateWipe(g, false)) {
                    gameMode = GAME;
                    dialogActive = false;
                    return;
                }
                break;
            case GAME_OVER:
                drawGameOver(g);
                break;

            case GAME_TRANS:
                // The camera and end checks keep updating under an in-game dialog.
                updateGame();
                if (dialogActive == true) {
                    drawPopup(g);
                }
                break;

            case GAME_IN_TRANS:
                // When the wipe ends, nextMode takes over, and a level intro gets its images and
                // dialog set up first.
                if (!menuScreen.AnimateWipe(g, true)) {
                    gameMode = nextMode;
                    if (gameMode == LEVEL_TRANS) {
                        initTransitionImages();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Counts calls and queries the runtime memory figures; the values are not kept.
     */
    private void logMemory() {
        gcCount++;
        Runtime.getRuntime().totalMemory();
        Runtime.getRuntime().freeMemory();
    }

    /**
     * Progress marker for drawLevelCompleted, printed with any exception it catches.
     */
    public int drawStep = 0;

}
