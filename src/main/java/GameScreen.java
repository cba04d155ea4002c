import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

    public boolean gameStarted = true;

    public String chunkFileName;

    public int[] chunkOffsets = null;
    public int chunkPosition = 0;

    public boolean grayscale;
    public int[] paletteFrom;
    public int[] paletteTo;
    public int paletteCount;
    public int[] crcTable;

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
    private static final byte GAME_IN_TRANS = 0x17;

    public byte gameMode;
    public byte nextMode;

    // ====================================================================
    // Animation fields
    // ====================================================================

    public short tickTimer;
    public short wipeStep;
    public short mapWidth;
    public short mapHeight;

    public boolean levelImagesLoaded;

    // ====================================================================
    // Image fields
    // ====================================================================

    public static Image[] images = new Image[23];
    public Image menuImage;
    public Image tilesImage;
    public Image spriteImage;
    public Image fontImage;
    public Image hudImage;
    public Image doorImage;
    public Image keyImage;
    public Image wallImage;
    public Image devImage;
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
    public Image thirdLevelImage;
    public Image pillarImage1;
    public Image pillarImage2;

    public Image standImage;                     // stance.png

    // Reference to the MIDlet
    public GameMidlet midlet;

    // ====================================================================
    // Game subsystems
    // ====================================================================

    public GameText levelData;
    public MenuScreen uiRenderer;
    public Hero gameState;
    public Collision menuScreen;
    public EnemyManager spriteManager;
    public GameLevel hudRenderer;
    public ScriptRunner tileMap;
    public GameMap mapRenderer;

    // ====================================================================
    // Game variables
    // ====================================================================

    public byte levelIndex;
    public byte dialogIndex;
    public int gcCount;
    public boolean inTransition = false;

    public InputStream chunkStream;

    // ====================================================================
    // Constructor
    // ====================================================================

    public GameScreen(GameMidlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;

        uiRenderer = new MenuScreen(this);
    }

    // ====================================================================
    // Input handling
    // ====================================================================

    public final void keyPressed(int keyCode) {
        switch (gameMode) {
            case START:
                break;

            case SOUND_PROMPT:
                switch (keyCode) {
                    case -7:
                        uiRenderer.soundOption = 0;
                        gameMode = LOADING;
                        uiRenderer.menuMode = 0;
                        break;
                    case -6:
                        uiRenderer.soundOption = 1;
                        gameMode = LOADING;
                        uiRenderer.menuMode = 0;
                        break;
                }
                break;

            case LOADING:
                break;

            case SPLASH:
                if (uiRenderer.menuMode >= 8) {
                    uiRenderer.menuMode = 0;
                    uiRenderer.selectedItem = (byte) (uiRenderer.continueEnabled ? 0 : 1);
                    gameMode = TRANSITION;
                }
                break;

            case TRANSITION:
                break;

            case MENU:
            case MAIN_MENU:

                switch (keyCode) {
                    case -7:
                        uiRenderer.menuMode = 0;
                        gameMode = EXIT_PROMPT;
                        break;
                    case -6:
                    case 53: // 5
                        uiRenderer.menuMode = 0;
                        switch (uiRenderer.selectedItem) {
                            case 0:
                                gameMode = GAME_IN_TRANS;
                                nextMode = LEVEL_START;
                                break;
                            case 1:
                                uiRenderer.continueEnabled = false;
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
                    case 50: // (2)
                        uiRenderer.selectedItem--;
                        if (uiRenderer.selectedItem < 1 && gameMode == MENU) {
                            uiRenderer.selectedItem = 5;
                        }
                        if (uiRenderer.selectedItem < 0 && gameMode == MAIN_MENU) {
                            uiRenderer.selectedItem = 5;
                        }
                        break;
                    case 6:
                    case 56: // (8)
                        uiRenderer.selectedItem++;
                        if (uiRenderer.selectedItem > 5) {
                            if (gameMode == MAIN_MENU) {
                                uiRenderer.selectedItem = 0;
                            } else {
                                uiRenderer.selectedItem = 1;
                            }
                        }
                        break;
                }

                switch (this.getGameAction(keyCode)) {
                    case 8: // FIRE
                        uiRenderer.menuMode = 0;
                        switch (uiRenderer.selectedItem) {
                            case 0:
                                gameMode = GAME_IN_TRANS;
                                nextMode = LEVEL_START;
                                break;
                            case 1:
                                uiRenderer.continueEnabled = false;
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
                        uiRenderer.cursor.x = 0;
                        uiRenderer.cursor.facingLeft = false;
                        uiRenderer.cursor.alive = false;
                        gameMode = GAME_IN_TRANS;
                        nextMode = (byte) (uiRenderer.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case 50: // up
                        uiRenderer.cursor.facingLeft = true;
                        uiRenderer.cursor.alive = false;
                        break;
                    case 56: // down
                        uiRenderer.cursor.facingLeft = false;
                        uiRenderer.cursor.alive = true;
                        break;
                }
                break;

            case OPTIONS:
                switch (keyCode) {
                    case -7: // Back
                        gameMode = GAME_IN_TRANS;
                        nextMode = (byte) (uiRenderer.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case -5:
                    case 53: // 5
                        switch (uiRenderer.phase) {
                            case 1:
                                if (uiRenderer.soundOption == 0) {
                                    uiRenderer.soundOption = 1;
                                } else if (uiRenderer.soundOption == 1) {
                                    uiRenderer.soundOption = 0;
                                }
                                break;
                            case 2:
                                uiRenderer.toggleHelpMode = !uiRenderer.toggleHelpMode;
                                break;
                        }
                        break;
                    case 50: // up
                        uiRenderer.phase--;
                        if (uiRenderer.phase < 1) {
                            uiRenderer.phase = 2;
                        }
                        break;
                    case 56: // down
                        uiRenderer.phase++;
                        if (uiRenderer.phase > 2) {
                            uiRenderer.phase = 1;
                        }
                        break;
                }
                break;

            case EXIT_PROMPT:
                switch (keyCode) {
                    case -7: // Cancel
                        gameMode = GAME_IN_TRANS;
                        nextMode = (byte) (uiRenderer.continueEnabled ? MAIN_MENU : MENU);
                        break;
                    case -6: // Exit
                    case 53: // 5
                        midlet.quitApp();
                        break;
                }
                break;

            case GAME:
                if (keyCode == -6) {
                    gameStarted = true;
                    gameMode = GAME_IN_TRANS;
                    nextMode = MAIN_MENU;
                    uiRenderer.selectedItem = 0;
                    uiRenderer.animCount = 5;
                    uiRenderer.continueEnabled = true;
                    uiRenderer.LoadMenuImages();
                }
                gameState.onKeyPressed(keyCode);
                break;

            case LEVEL_TRANS:
                switch (keyCode) {
                    case -6:
                    case 53: // 5
                        levelData.bufferA.reset();
                        levelData.bufferB.reset();
                        inTransition = false;
                        levelData.entries[gameState.subState].done = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = LEVEL_START;
                        break;
                }
                break;

            case LEVEL_COMPLETE:

                switch (keyCode) {
                    case -6:

                        levelData.bufferA.reset();
                        levelData.bufferB.reset();
                        levelData.entries[gameState.subState].done = true;
                        try {
                            int lineTxt = 0;
                            if (levelData.entries[10].done && levelIndex == 3) {

                                gameStarted = true;
                                gameMode = GAME_IN_TRANS;
                                nextMode = MENU;
                                uiRenderer.selectedItem = 1;
                                uiRenderer.continueEnabled = false;
                                uiRenderer.animCount = 5;
                                uiRenderer.continueEnabled = false;

                                uiRenderer.LoadMenuImages();
                            }
                        } catch (Exception e) {
                            new StringBuffer().append(" lineTxt ").append(e).toString();
                        }
                        break;
                    case 48:
                        if (levelIndex == 0 && dialogIndex != (byte) -1 && dialogIndex == 1) {
                            dialogIndex = 3;
                            gameState.animState = 15;
                        }
                        break;
                    case 53:
                        if (levelIndex == 0 && dialogIndex != (byte) -1 && dialogIndex == 0) {
                            dialogIndex = 2;
                            if (gameState.animState == 0) {
                                gameState.animState = 28;
                            }
                        }
                        break;
                }
                break;

            case GAME_OVER:
                switch (keyCode) {
                    case -7: // Menu
                        resetManagers();
                        unloadLevelImages(levelIndex);
                        gameStarted = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = MENU;
                        uiRenderer.selectedItem = 1;
                        uiRenderer.continueEnabled = false;
                        uiRenderer.animCount = 5;
                        uiRenderer.continueEnabled = false;

                        uiRenderer.LoadMenuImages();

                        break;
                    case -6: // Try again
                    case 53: // 5

                        levelImagesLoaded = true;
                        gameStarted = true;
                        gameMode = GAME_IN_TRANS;
                        nextMode = LEVEL_COMPLETED;
                        inTransition = false;
                        break;
                }
                break;

            case GAME_TRANS:
                switch (keyCode) {
                    case -6:
                    case 53: // 5

                        levelData.bufferA.reset();
                        levelData.bufferB.reset();
                        gameMode = GAME;
                        levelData.entries[gameState.subState].done = true;
                        inTransition = false;
                        break;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (gameMode) {
            case GAME:
                gameState.onKeyReleased(keyCode);
                break;
        }
    }

    // ====================================================================
    // Update dispatcher
    // ====================================================================

    public final void update() {
        switch (gameMode) {
            case START:
                tickTimer += 150;

                if (tickTimer == (short) 1500) {
                    tickTimer = 0;
                    if (uiRenderer.menuMode == 0) {
                        uiRenderer.menuMode = 1;
                    } else if (uiRenderer.menuMode == 1) {
                        uiRenderer.menuMode++;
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
                if (gameStarted) {

                    uiRenderer.mainmenubg = null;
                    uiRenderer.button = null;
                    uiRenderer.menuselect = null;
                    System.gc();

                    startLevel();
                    loadLevel();
                }
                gameMode = GAME_IN_TRANS;
                nextMode = LEVEL_TRANS;
                break;
        }
    }

    private void initManagers() {
        if (gameState == null) {
            gameState = new Hero(this);
        }
        if (mapRenderer == null) {
            mapRenderer = new GameMap(this);
        }
        if (tileMap == null) {
            tileMap = new ScriptRunner(this);
        }
        if (hudRenderer == null) {
            hudRenderer = new GameLevel(this);
        }
        if (menuScreen == null) {
            menuScreen = new Collision(this);
        }
        if (spriteManager == null) {
            spriteManager = new EnemyManager(this);
        }

        if (levelData == null) {
            levelData = new GameText();
        }
    }

    // ====================================================================
    // Reset Managers
    // ====================================================================
    private void resetManagers() {

        gameState = null;

        tileMap = null;

        hudRenderer = null;

        menuScreen = null;

        spriteManager = null;

        levelData = null;

        System.gc();
        resetPlayer();
    }

    private void resetPlayer() {

        uiRenderer = new MenuScreen(this);
        uiRenderer.menuMode = 0;
        uiRenderer.selectedItem = 0;
        uiRenderer.continueEnabled = false;
    }

    private void startLevel() {
        initManagers();
        logMemory();
        levelIndex = 0;
        gameState.phase = 0;
        midlet.settings.enabled = false;
        gameState.animSet = 0;
        gameState.extraHit = true;
        gameState.resetPending = false;

        uiRenderer.continueEnabled = true;

        tileMap.pressKey((short) 15);
    }

    private void startLevelNoReset() {

        initManagers();
        logMemory();

        gameState.phase = 0;
        midlet.settings.enabled = false;
        gameState.animSet = 0;
        gameState.extraHit = true;
        gameState.resetPending = false;

        uiRenderer.continueEnabled = true;

        tileMap.pressKey((short) 15);
    }

    // ====================================================================
    // Load Level
    // ====================================================================
    private void loadLevel() {
        if (levelIndex != 0) {
            resetManagers();

            clearImages();

            startLevelNoReset();

        }

        String[][] levelData = {

            // 0. Map file names
            { "map1.dat", "Map2.dat", "Map3.dat", "Map3.dat" },

            // 1. Script file names
            { "/level1_script.dat", "/Level2_Script.dat", "/Level3_Script.dat", "/Level3_Script.dat" },

            // 2. Text file names
            { "/gameTxt/Level1_text.txt", "/gameTxt/Level2_Text.txt", "/gameTxt/Level3_Text.txt",
                    "/gameTxt/Level3_Text.txt" }
        };

        byte[][] text = { { 0 }, { 1 }, { 2 }, { 2 } };
        hudRenderer.sceneIndex = 0;

        mapRenderer.loadMap(levelData[0][levelIndex]);
        hudRenderer.loadLevel(levelIndex);
        logMemory();

        tileMap.loadScript(levelData[1][levelIndex]);
        logMemory();

        if (levelIndex == 3) {
            this.levelData.loadText(levelData[2][levelIndex]);
        } else if (levelIndex != 3) {
            this.levelData.loadText(levelData[2][levelIndex]);
        } else if (levelIndex != 3 && uiRenderer.selectedItem == 0 && midlet.settings.enabled) {
            this.levelData.loadText(levelData[2][levelIndex]);
        }

        levelImagesLoaded = false;

        loadLevelImages(levelIndex);
        logMemory();

        spriteManager.loadLevel(levelIndex, hudRenderer.sceneIndex);
        logMemory();

        gameState.clearFlags();

        setupLevelObjects();
        logMemory();

        gameState.loadAnimations();
        logMemory();

        // Set player spritesheet
        if (levelIndex != 3) {
            gameState.animator.setImage(devImage);
        } else {
            gameState.animator.setImage(thirdLevelImage);
        }

        hudRenderer.animations.setImage(wallImage);
        logMemory();

        // Reset player
        gameState.inBurst = false;
        gameState.animFinished = false;
        gameState.health = 100;
        gameState.meter = 100;
        gameState.animState = 0;
        gameState.frameIndex = 0;

        ((ScriptRunner) tileMap).keyIndex = -1;
        uiRenderer.rectStep = 0;

        ((ScriptRunner) tileMap).currentSequence = 0;
        mapRenderer.hitType = 0;

        gameState.frozen = false;
        gameState.locked = false;
        gameState.paused = false;

        if (gameState.animSet == 0) {
            gameState.comboCount = 1;
        } else if (gameState.animSet == 1) {
            gameState.comboCount = 0;
        }

        inTransition = false;
        gameState.restarted = false;
        gameState.frameOffset = 0;
        hudRenderer.inCutscene = false;

        gameStarted = false;

    }

    private void loadLevelData() {
        String[][] levelData = {

            // 0. Map file names
            { "map1.dat", "Map2.dat", "Map3.dat", "Map3.dat" },

            // 1. Script file names
            { "/level1_script.dat", "/Level2_Script.dat", "/Level3_Script.dat", "/Level3_Script.dat" },

            // 2. Text file names
            { "/gameTxt/Level1_text.txt", "/gameTxt/Level2_Text.txt", "/gameTxt/Level3_Text.txt",
                    "/gameTxt/Level3_Text.txt" }
        };

        hudRenderer.sceneIndex = 0;

        mapRenderer.loadMap(levelData[0][levelIndex]);
        hudRenderer.loadLevel(levelIndex);
        tileMap.loadScript(levelData[1][levelIndex]);
        logMemory();

        spriteManager.loadLevel(levelIndex, hudRenderer.sceneIndex);
        logMemory();

        gameState.clearFlags();

        setupLevelObjects();
        logMemory();

        logMemory();

        hudRenderer.animations.setImage(wallImage);
        logMemory();

        // Reset player
        gameState.inBurst = false;
        gameState.animFinished = false;
        gameState.health = 100;
        gameState.meter = 100;
        gameState.animState = 0;
        gameState.frameIndex = 0;

        ((ScriptRunner) tileMap).keyIndex = -1;
        uiRenderer.rectStep = 0;

        ((ScriptRunner) tileMap).currentSequence = 0;
        mapRenderer.hitType = 0;

        gameState.frozen = false;
        gameState.locked = false;
        gameState.paused = false;

        if (gameState.animSet == 0) {
            gameState.comboCount = 1;
        } else if (gameState.animSet == 1) {
            gameState.comboCount = 0;
        }

        inTransition = false;
        gameState.restarted = false;
        gameState.frameOffset = 0;
        hudRenderer.inCutscene = false;

        gameStarted = false;

    }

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

        gameState.position.x = levelParam[levelIndex][gameState.phase][0];
        gameState.position.y = levelParam[levelIndex][gameState.phase][1];

        mapWidth = (short) levelParam[levelIndex][gameState.phase][2];
        mapHeight = (short) levelParam[levelIndex][gameState.phase][3];

        gameState.facingLeft = levelParam[levelIndex][gameState.phase][5] != 0;
        gameState.mode = (byte) levelParam[levelIndex][gameState.phase][4];
        mapRenderer.scrollFrozenX = levelParam[levelIndex][gameState.phase][6] != 0;
        mapRenderer.scrollFrozenY = levelParam[levelIndex][gameState.phase][7] != 0;

        gameState.hitFrame.x = gameState.position.x;
        gameState.hitFrame.y = gameState.position.y;

        switch (levelIndex) {
            case 0:
                if (gameState.phase == 1) {
                    for (byte i = 0; i <= 4; i++) {
                        spriteManager.enemies[i].grounded = true;
                    }
                }
                break;
            case 1:
                int i = -1;
                switch (gameState.phase) {
                    case 1:
                        i = 5;
                        hudRenderer.objects[9].flags = 1;
                        hudRenderer.objects[9].length = (short) hudRenderer.objects[9].channel;
                        break;
                    case 2:
                        i = 12;
                        hudRenderer.objects[11].flags = 1;
                        hudRenderer.objects[11].length = (short) hudRenderer.objects[11].channel;
                        break;
                }

                for (byte b = 0; b <= i; b++) {
                    spriteManager.enemies[b].grounded = true;
                }
                break;
            case 2:
                int e = -1;
                if (gameState.phase == 1) {
                    e = 16;
                }
                for (byte j = 0; j <= e; j++) {
                    spriteManager.enemies[j].grounded = true;
                }
                break;

            case 3:
                gameState.animSet = 1;
                if (gameState.extraHit) {
                    gameState.phase = 0;

                }
                gameState.extraHit = false;
                break;
        }
    }

    private void loadLevelImages(int levelIndex) {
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

        String[] arrMapTiles = { "/map1_tiles.png", "/map2_tiles.png", "/map3_Tiles.png", "/map3_Tiles.png" };

        hudRenderer.triggered = uiRenderer.toggleHelpMode;

        System.out.println("How many times loadgameimages is called");
        loadImagesFrom("devi", 1);
        devImage = images[0];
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

                case 2:
                case 3:
                    System.out.println("LOADING IMAGES STARTS...44444444444444444444444");
                    loadImagesFrom("level3", 5);
                    levelImage = images[0];
                    wallImage = images[1];
                    pillarImage1 = images[2];
                    pillarImage2 = images[3];
                    thirdLevelImage = images[4];
                    loadImagesFrom("level_ele", 2);
                    eleImage1 = images[0];
                    eleImage2 = images[1];

                    levelImagesLoaded = true;
                    System.out.println("LOADING IMAGES FINISHED...44444444444444444444444");
                    break;
            }
        } catch (Exception e) {
            new StringBuffer().append(levelIndex).append(" loadGameImage problem").toString();
            System.out.println("loading problem.. " + e);
        }
    }

    private void unloadLevelImages(int LevelIndex) {

        switch (LevelIndex) {
            case 0:
                levelImage = null;

                devImage = null;
                cloudImage = null;

                wallImage = null;
                floorImage = null;
                ledgeImage = null;

                eleImage1 = null;
                eleImage2 = null;

                System.gc();
                break;
            case 1:
                devImage = null;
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
                devImage = null;
                levelImage = null;
                wallImage = null;
                pillarImage1 = null;
                pillarImage2 = null;
                thirdLevelImage = null;

                eleImage1 = null;
                eleImage2 = null;

                System.gc();
                break;
        }

    }

    private void clearImages() {
        levelImage = null;
        devImage = null;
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

    private void openChunkFile(String fileName) {
        chunkFileName = fileName + ".msr";

        try {
            chunkStream = this.getClass().getResourceAsStream(chunkFileName);

            int numChunks = readInt() + 1;
            chunkOffsets = new int[numChunks];

            for (int i = 0; i < numChunks; i++) {
                chunkOffsets[i] = readInt();
            }
        } catch (Exception e) {
            new StringBuffer().append(" openChunkFile ").append(e).toString();
        }
        chunkPosition = chunkOffsets[0];
    }

    private void loadImagesFrom(String fileName, int count) {
        try {
            openChunkFile(fileName);
            for (int i = 0; i < count; i++) {
                loadImageAt(i, i);
            }
            closeChunkFile();
        } catch (Exception e) {
            new StringBuffer().append(" loadImagesFrom ").append(e).toString();
        }
    }

    public final void loadImage(String fileName, int type, int index) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        int idx = type;
        openChunkFile(fileName);

        if (fileName.equals("/menuimg/fontnormal")) {
            switch (index) {
                case 0:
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

        byte[] b = new byte[chunkOffsets[type + 1] - chunkOffsets[type]];
        readChunk(type, b);

        if (paletteCount > 0 || grayscale) {
            applyPalette(b);
        }
        images[idx] = Image.createImage(b, 0, b.length);
        System.gc();
        clearPalette();
        closeChunkFile();
    }

    private void addPaletteEntry(int fromColor, int toColor) {
        if (paletteFrom == null) {
            paletteFrom = new int[30];
            paletteTo = new int[30];
        }

        paletteFrom[paletteCount] = fromColor;
        paletteTo[paletteCount++] = toColor;
    }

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

    private void buildCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int k = 0; k < 8; k++)
                c = ((c & 1) == 1) ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            crcTable[i] = c;
        }
    }

    private void loadImageAt(int type, int i) {
        images[i] = null;
        images[i] = readImage(type);
    }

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
        int offset = findBytes(b, "PLTE");
        int location = offset;

        int n = BigEndian.readInt(b, offset - 4) / 3;
        offset += 4;

        for (int i = 0; i < n; i++, offset += 3) {
            boolean changed = false;
            int rgb = BigEndian.readInt(b, offset) >>> 8;

            for (int j = 0; j < paletteCount; j++) {
                if (rgb == paletteFrom[j]) {
                    b[offset + 0] = (byte) ((paletteTo[j] >>> 16) & 0xff);
                    b[offset + 1] = (byte) ((paletteTo[j] >>> 8) & 0xff);
                    b[offset + 2] = (byte) (paletteTo[j] & 0xff);
                    changed = true;
                    break;
                }
            }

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

        int v = crc(b, location, n * 3 + 4);
        BigEndian.writeInt(b, location + n * 3 + 4, v);
    }

    private int crc(byte[] b, int offset, int length) {
        return ~crcUpdate(-1, b, offset, length);
    }

    private int crcUpdate(int c, byte[] b, int offset, int length) {
        for (int i = 0; i < length; i++) {
            c = crcTable[(c ^ b[i + offset]) & 0xff] ^ (c >>> 8);
        }
        return c;
    }

    private int findBytes(byte[] bytes, String string) {
        return findBytes(bytes, string.getBytes());
    }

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

    private void closeChunkFile() {
        chunkOffsets = null;
        try {
            chunkStream.close();
        } catch (Exception e) {
            new StringBuffer().append(" closeChunkFile ").append(e).toString();
        }
    }

    // Reads a little-endian int
    private int readInt() throws Exception {
        byte[] b = new byte[4];
        int v = 0;

        new DataInputStream(chunkStream).readFully(b);

        v = v + (b[0] & 0xff);
        v = v + ((b[1] & 0xff) << 8);
        v = v + ((b[2] & 0xff) << 16);
        v = v + ((b[3] & 0xff) << 24);

        return v;
    }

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
            chunkPosition = chunkOffsets[chunk + 1];
        } catch (Exception e) {
            new StringBuffer().append(" loadChunk ").append(e).toString();
        }
    }

    private void skipBytes(int length) {
        byte[] b = new byte[1000];

        try {
            while (length > 0) {
                int bytesToRead = (length > 1000) ? 1000 : length;
                new DataInputStream(chunkStream).readFully(b, 0, bytesToRead);
                length -= bytesToRead;
            }
        } catch (Exception e) {
            new StringBuffer().append(" fastSkip ").append(e).toString();
        }
    }

    // Update The Game

    private void updateGame() {

        if (gameMode == GAME) {

            if (levelIndex == 2) {
                if (levelData.entries[6].done) {

                    tileMap.releaseKey((short) 15);
                    gameState.resetPending = true;
                }
            }
            if (levelIndex == 3) {
                if (levelData.entries[9].done) {

                    gameState.restarted = true;
                    levelIndex = 2;
                }
            }

            gameState.updateState();
            spriteManager.update(gameState);
            hudRenderer.updateLevel(gameState, tileMap, spriteManager, mapRenderer, levelIndex);
            updatePlayer();
        }
        mapRenderer.adjustScroll(gameState);

        if (gameState.animFinished) {
            nextMode = GAME_OVER;
            gameMode = GAME_IN_TRANS;
        }

        if (gameState.restarted) {
            inTransition = false;
            gameMode = LEVEL_COMPLETE;
            initTransitionImages();
            wipeStep = 0;
            uiRenderer.menuMode = 0;
            gameState.restarted = false;
        }

    }

    private void updatePlayer() {
        tileMap.matchResult.x = -1;
        tileMap.matchResult.y = -1;

        Box lp = new Box(0, 0, 0, 0);
        lp.x = gameState.position.x;
        lp.y = gameState.position.y;
        lp.width = gameState.position.width;
        lp.height = gameState.position.height;

        if (gameState.animState == 20) {
            lp.width = 30;
        } else if (gameState.animState == 12 && gameState.animSet == 1) {
            lp.width = 30;
        }

        gameState.flags = mapRenderer.checkCollision(lp, gameState.frameRect);

        if (gameState.animState >= 29 && gameState.animState <= 32) {
            ((ScriptRunner) tileMap).currentSequence = 0;
        } else {
            ((ScriptRunner) tileMap).currentSequence = mapRenderer.hitType;
        }

        if (((ScriptRunner) tileMap).currentSequence > 0) {
            if (tileMap.matchTrigger(gameState.facingLeft, (short) 0x63)) {
                gameState.phase = (byte) tileMap.matchResult.x;
            }

            // Scroll locking of the level
            if (tileMap.matchTrigger(gameState.facingLeft, (short) 0x60)) {
                if (tileMap.matchResult.x == 0) {
                    mapRenderer.scrollFrozenX = false;
                } else {
                    mapRenderer.scrollFrozenX = true;
                }
                if (tileMap.matchResult.y == 0) {
                    mapRenderer.scrollFrozenY = false;
                } else {
                    mapRenderer.scrollFrozenY = true;
                }
            }
        }

        if (gameState.subState >= 0 && inTransition == true && !levelData.entries[gameState.subState].done) {
            boolean triggerCheck = !hudRenderer.triggered;

            // These dialogs are shown even with hints off
            if (levelIndex == 2 && gameState.subState == 6) {
                triggerCheck = true;
            } else if (levelIndex == 3 && gameState.subState == 9) {
                triggerCheck = true;
            }

            if (triggerCheck) {
                levelData.bufferA.y = 0;
                levelData.bufferB.y = 0;

                if ((gameState.animState < 12 || gameState.animState >= 14)
                        && gameState.animState != 26 && gameState.animState != 25 &&
                        gameState.animState != 7 && gameState.animState != 9) {
                    gameState.animState = 0;
                    gameState.frameIndex = 0;
                }

                // Show the dialog
                gameMode = GAME_TRANS;
                gameState.clearFlags();
            }

        }

        gameState.position.x += gameState.frameRect.x;
        gameState.position.y += gameState.frameRect.y;

        // Blocked while facing left
        if ((gameState.flags & 0x8) > 0 && gameState.facingLeft && gameState.animState != 27 &&
                gameState.animState != 28 && gameState.animState != 29 &&
                gameState.animState != 30 && gameState.animState != 31 &&
                gameState.animState != 15 && gameState.animState != 32
                && gameState.animState != 18 && gameState.animState != 36) {
            gameState.hitReceived = false;
            gameState.position.x = mapRenderer.collisionPoint.x;
            gameState.frameOffset = 0;
        }

        // Blocked while facing right
        if ((gameState.flags & 0x2) > 0 && !gameState.facingLeft && gameState.animState != 27 &&
                gameState.animState != 28 && gameState.animState != 29 &&
                gameState.animState != 30 && gameState.animState != 31 &&
                gameState.animState != 15 && gameState.animState != 32
                && gameState.animState != 18 && gameState.animState != 36) {
            gameState.position.x = mapRenderer.collisionPoint.x - gameState.frameRect.width;
        }

        // Ground collision adjustments (landing)
        if ((gameState.flags & 0x1) != 0) {

            if (gameState.animState == 11 && gameState.frameIndex >= 2) {
                gameState.attackHeld = false;
                gameState.hitReceived = false;
                gameState.animState = 0;
                gameState.frameIndex = 0;
                gameState.frameRect = gameState.animator.getBounds(gameState.animState, gameState.frameIndex);
                gameState.position.y = mapRenderer.contactPoint.y - gameState.frameRect.height;
            }
            if (gameState.animState == 20) {
                gameState.attackHeld = false;
                gameState.hitReceived = false;
                gameState.animState = 0;
                gameState.frameIndex = 0;
                gameState.frameRect = gameState.animator.getBounds(gameState.animState, gameState.frameIndex);
                gameState.position.y = mapRenderer.contactPoint.y - gameState.frameRect.height;
            }
            if (gameState.animState == 8 && gameState.frameIndex > 5) {
                gameState.attackHeld = false;
                gameState.hitReceived = false;
                gameState.animState = 9;
                gameState.frameIndex = 1;
                gameState.frameRect = gameState.animator.getBounds(gameState.animState, gameState.frameIndex);
                gameState.position.y = mapRenderer.contactPoint.y - gameState.frameRect.height;
            }
            if (gameState.animState == 21) {
                gameState.attackHeld = false;
                gameState.hitReceived = false;
                gameState.animState = 22;
                gameState.frameIndex = 1;
                gameState.frameRect = gameState.animator.getBounds(gameState.animState, gameState.frameIndex);
                gameState.position.y = mapRenderer.contactPoint.y - gameState.frameRect.height;
                return;
            }
        } else {
            // Begin fall if the player is not on the ground
            if ((gameState.animState == 0 ||
                    gameState.animState == 2 ||
                    gameState.animState == 4 ||
                    gameState.animState == 5 ||
                    gameState.animState == 6 ||
                    gameState.animState == 12 ||
                    gameState.animState == 13) && !gameState.paused) {

                gameState.lastMilestoneX = (short) gameState.position.y;
                gameState.animState = 20;
                gameState.frameIndex = 0;
            }
        }
    }

    // function to draw popup window
    private void drawPopup(Graphics g) {

        int lineTxt = 0;
        try {
            boolean text1Pending = false;
            boolean text2Pending = false;
            boolean boxAnimating = false;

            byte CurrentLine = levelData.entries[gameState.subState].cropY;

            TextBox[] textBoxes = {

                    new TextBox((short) 2, (short) 3, (short) 172, (short) 45, 0xffffff, 0x000000, (byte) 3, true, (short) 0),

                    new TextBox((short) 2, (short) 148, (short) 172, (short) 45, 0xffffff, 0x000000, (byte) 3, true, (short) 0),

                    new TextBox((short) 2, (short) 3, (short) 172, (short) 45, 0x000000, 0xffffff, (byte) 3, true, (short) 1),

                    new TextBox((short) 90, (short) 75, (short) 90, (short) 45, 0x000000, 0xffffff, (byte) 3, true, (short) 1),

                    new TextBox((short) 2, (short) 0, (short) 172, (short) 40, 0x1F4, 0x1F4, (byte) 3, false, (short) 0),

                    new TextBox((short) 2, (short) 148, (short) 172, (short) 45, 0xffffff, 0xffffff, (byte) 3, false, (short) 1),

            };

            lineTxt = 1;

            if (levelData.entries[gameState.subState].lines[CurrentLine][0] != '~' && levelData.bufferA.y == 0) {
                lineTxt = 2;
                // Show text box
                boxAnimating = uiRenderer.AnimateRect(g, textBoxes[levelData.entries[gameState.subState].cropWidth], true);
            }
            lineTxt = 3;

            if (boxAnimating) {
                drawPopupButtons(g);
                return;
            }

            lineTxt = 4;

            // Show line 1

            if (levelData.entries[gameState.subState].lines[CurrentLine][0] != '~') {
                lineTxt = 5;

                String s = null;
                s = new String(levelData.entries[gameState.subState].lines[CurrentLine]);

                text1Pending = uiRenderer.drawText(g, s, 4, 4, textBoxes[levelData.entries[gameState.subState].cropWidth].scroll,
                        16, textBoxes[levelData.entries[gameState.subState].cropWidth], levelData.bufferA);
            }

            final int HFG = 6;
            final int ROOF = 7;

            lineTxt = 8;

            if (levelData.entries[gameState.subState].cropX > CurrentLine + 1 && !text1Pending) {

                // Show text box unless line is hidden

                if (levelData.bufferB.y == 0 && levelData.entries[gameState.subState].lines[CurrentLine + 1][0] != '~') {
                    boxAnimating = uiRenderer.AnimateRect(g, textBoxes[levelData.entries[gameState.subState].cropHeight], true);
                }

                if (boxAnimating) {
                    drawPopupButtons(g);
                    return;
                }

                // Show line 2

                if (levelData.entries[gameState.subState].lines[CurrentLine + 1][0] != '~') {

                    String str = new String(levelData.entries[gameState.subState].lines[CurrentLine + 1]);

                    text2Pending = uiRenderer.drawText(g, str, 4, 4,
                            textBoxes[levelData.entries[gameState.subState].cropHeight].scroll, 16,
                            textBoxes[levelData.entries[gameState.subState].cropHeight],
                            levelData.bufferB);

                }

                // If there are more lines, reset buffers and advance two lines

                if (!text2Pending && levelData.entries[gameState.subState].cropX > CurrentLine + 2) {
                    levelData.bufferA.reset();
                    levelData.bufferB.reset();
                    levelData.entries[gameState.subState].cropY += 2;
                }
            }

            lineTxt = 9;

            if (levelData.entries[gameState.subState].lines[CurrentLine][0] == '~') {
                CurrentLine++;
            }

            lineTxt = 10;

            // If the end is reached, mark this entry as done

            if (!text1Pending && !text2Pending && levelData.entries[gameState.subState].cropX == CurrentLine + 1) {
                levelData.entries[gameState.subState].done = true;
            }

            lineTxt = 11;
            drawPopupButtons(g);
        } catch (Exception e) {
            new StringBuffer().append(" ShowPopup ").append(e).toString();
            System.out.println("Exception in ShowPopup: " + e + " Line : " + lineTxt);
        }
    }

    private void drawPopupButtons(Graphics g) {
        g.setColor(0, 0, 0); // Black
        g.fillRect(0, 194, 176, 14);

        if (levelData.entries[gameState.subState].done == false) {
            uiRenderer.DisplaySoftKey(g, (byte) 11, 0);
        } else {
            uiRenderer.DisplaySoftKey(g, (byte) 12, 0);
        }
    }

    private void drawGameOver(Graphics g) {
        Box bg = new Box(0, 0, 176, 208);
        bg.drawBox(g, 1, 0, 0, 0);// Black

        g.setColor(255, 255, 255);
        uiRenderer.drawText(g, "Game Over", 0, 146, 0, 32, uiRenderer.textbx, null);
        uiRenderer.drawText(g, "Try Again?", 0, 156, 0, 32, uiRenderer.textbx, null);
        uiRenderer.DisplaySoftKey(g, (byte) 6, 0);

        // Clip
        g.setClip(0, 0, 176, 208);
    }

    private void initTransitionImages() {

        if (gameMode == LEVEL_TRANS) {

            try {
                switch (levelIndex) {
                    case 0:
                        gameState.subState = 0;

                        inTransition = true;

                        backgroundImage = Image.createImage("/menuimg/CutScene_img.png");
                        titleImage = Image.createImage("/menuimg/level1_title.png");

                        break;
                    case 1:
                        gameState.subState = 0;

                        inTransition = true;

                        inspectorImage = Image.createImage("/menuimg/Inspector_Rahul.png");
                        titleImage = Image.createImage("/menuimg/level2_title.png");

                        break;
                    case 2:
                        gameState.subState = 8;

                        inTransition = true;

                        backgroundImage = Image.createImage("/menuimg/MenuBG.png");

                        break;
                    case 3:
                        break;

                }

            } catch (Exception e) {
                new StringBuffer().append(" init transition..1 ").append(e).toString();
                System.out.println("In init transition " + e);
            }
        }

        if (gameMode == LEVEL_COMPLETE) {
            int level = 0;
            try {
                switch (levelIndex) {
                    case 0:
                        level = 1;
                        byte[] imageMngr = { 0, 0, 0 };

                        standImage = Image.createImage("/stance.png");

                        int currentFrame = 2;

                        level = 3;
                        spriteManager.enemies[0].active = false;

                        spriteManager.enemies[0].grounded = false;

                        spriteManager.enemies[0].hitX = 0;

                        spriteManager.enemies[0].timer = 0;

                        spriteManager.enemies[0].position.x = 22;

                        spriteManager.enemies[0].position.y = 64;

                        gameState.frameOffset = 0;

                        gameState.position.x = 116;

                        gameState.position.y = 140;

                        break;
                    case 1:

                        gameState.subState = 3;

                        inTransition = true;

                        titleImage = Image.createImage("/menuimg/level3_title.png");

                        inspectorImage = Image.createImage("/menuimg/Inspector_Rahul.png");

                        break;
                    case 2:

                        break;

                    case 3:
                        gameState.subState = 10;

                        inTransition = true;

                        backgroundImage = Image.createImage("/menuimg/MenuBG.png");

                        break;
                }

            } catch (Exception e) {
                new StringBuffer().append(" init transition..2 ").append(e).toString();
                System.out.println("In asssigning images " + e + " " + level);
            }
        }
        System.out.println("InitTransitionImages ................");
    }

    private void releaseTransitionImages() {
        backgroundImage = null;
        inspectorImage = null;
        titleImage = null;
        hudRenderer.animations.release();

    }

    private void drawTransition(Graphics g) {
        Box lp = new Box(0, 0, 176, 208);
        lp.drawBox(g, 1, 0, 0, 0);

        switch (levelIndex) {
            case 0:
                g.drawImage(backgroundImage, 0, (208 - backgroundImage.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 14, 154, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                gameState.subState = 0;
                inTransition = true;

                g.drawImage(inspectorImage, 176 - inspectorImage.getWidth(), 50, Graphics.TOP | Graphics.LEFT);
                g.drawImage(titleImage, 11, 70, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:

                gameState.subState = 8;
                inTransition = true;

                g.setClip(0, 65, 176, 78);

                g.drawImage(backgroundImage, 0, 36, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:

                gameMode = LEVEL_TRANS;
                gameMode = GAME_IN_TRANS;
                nextMode = LEVEL_START;
                break;
        }

        if (inTransition == true) {
            drawPopup(g);
        }
    }

    private void drawLevelCompleted(Graphics g) {
        // Clip
        g.setClip(0, 0, 176, 208);

        Box lp = new Box(0, 0, 176, 208);
        lp.drawBox(g, 1, 0, 0, 0);
        boolean skip = false;

        switch (levelIndex) {
            case 0:
                drawStep = 1;
                try {
                    if (!inTransition) {

                        if (!drawCircleWipe(g, true)) {
                            gameState.subState = 5;
                            inTransition = true;

                            gameState.animState = 0;
                            gameState.frameIndex = 0;
                            gameState.facingLeft = true;

                            gameState.position.x = 122;
                            gameState.position.y = 122;
                        }

                        dialogIndex = -1;

                        uiRenderer.flash = true;
                        g.drawImage(standImage, 17, 60, Graphics.TOP | Graphics.LEFT);

                    } else if (levelData.entries[gameState.subState].done) {

                        drawStep = 2;
                        boolean wiping = drawCircleWipe(g, false);
                        if (!wiping) {

                            if (dialogIndex < (byte) 2) {
                                drawStep = 3;
                                if (gameState.position.x != 65 && gameState.position.y != 88) {
                                    lp.drawBox(g, 1, 0xff, 0xff, 0xff);
                                    gameState.position.x = 65;
                                    gameState.position.y = 88;
                                    return;
                                } else {
                                    if (dialogIndex == (byte) -1) {
                                        dialogIndex++;
                                    }

                                    if (uiRenderer.flash == true) {
                                        uiRenderer.drawText(g, new String(levelData.entries[6].lines[dialogIndex]), 0, 65, 0,
                                                32, uiRenderer.textbx, null);
                                    }

                                    gameState.facingLeft = false;
                                    uiRenderer.flash = !uiRenderer.flash;

                                }
                            } else {
                                drawStep = 4;
                                gameState.updateState();

                                gameState.position.x += gameState.frameRect.x;

                                gameState.position.y += gameState.frameRect.y;

                                drawStep = 5;
                                try {
                                    uiRenderer.drawText(g, new String(levelData.entries[6].lines[dialogIndex]), 0, 150, 0,
                                            32, uiRenderer.textbx, null);
                                } catch (Exception e) {
                                    new StringBuffer().append(" ShowLevelCompleted..1 ").append(e).toString();
                                    System.out.println("in the display text of press 5 " + e + "");
                                }

                                drawStep = 6;
                                if (gameState.animState == 0) {

                                    if (dialogIndex == (byte) 2) {
                                        drawStep = 7;
                                        dialogIndex = 1;

                                    } else {
                                        drawStep = 8;
                                        skip = true;

                                    }
                                }
                            }

                        }
                        if (wiping) {
                            spriteManager.render(g, (short) 0, (short) 0);
                        }

                    } else {
                        drawCircleWipe(g, true);

                        drawStep = 9;

                        g.drawImage(standImage, 17, 60, Graphics.TOP | Graphics.LEFT);

                        drawStep = 10;
                        if (inTransition == true) {

                            drawPopup(g);
                        }
                        drawStep = 11;
                    }
                    drawStep = 12;
                    gameState.drawCharacter(g, (short) 0, (short) 0);
                } catch (Exception e) {
                    new StringBuffer().append(" ShowLevelCompleted..2 ").append(e).toString();
                    System.out.println("In showLevelCOmpleleted " + e + "  " + drawStep);
                }
                break;
            case 1:

                g.drawImage(titleImage, 11, 70, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.inspectorImage, 176 - this.inspectorImage.getWidth(), 50,
                        Graphics.TOP | Graphics.LEFT);

                if (inTransition == true) {
                    drawPopup(g);
                }

                if (levelData.entries[gameState.subState].done) {
                    skip = true;

                }
                break;
            case 2:
                skip = true;
                break;
            case 3:

                gameState.subState = 10;
                inTransition = true;

                g.drawImage(backgroundImage, 0, 65, Graphics.TOP | Graphics.LEFT);

                if (inTransition == true) {
                    drawPopup(g);
                }
                break;
        }

        if (skip) {
            g.setClip(0, 0, 176, 208);

            if (!uiRenderer.AnimateWipe(g, true)) {

                gameState.phase = 0;

                levelIndex++;

                releaseTransitionImages();

                gameMode = LEVEL_TRANS;

                loadLevel();

                initTransitionImages();
                System.out.println("after leel setting ");
            }
        }
    }

    private boolean drawCircleWipe(Graphics g, boolean isFadeOut) {

        try {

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

            int circleStep = wipeStep;

            for (int i = circleStep; i >= 0; i--) {

                arcWipe[i].width = + ((i * 8) + 8);

                g.setColor(colorWipe[i][0], colorWipe[i][1], colorWipe[i][2]);
                g.fillArc(arcWipe[i].x, arcWipe[i].y, arcWipe[i].width, arcWipe[i].height, 0, 360);

            }

            // fade in or out logic
            if (wipeStep < 8 && isFadeOut) {
                wipeStep++;
                return true;
            }
            if (wipeStep >= 0 && !isFadeOut) {
                wipeStep--;
                return true;
            }

            return false;
        } catch (Exception e) {
            new StringBuffer().append(" Draw_Circle..2 ").append(e).toString();
            return false;
        }
    }

    // ====================================================================
    // Paint dispatcher
    // ====================================================================

    public final void paint(Graphics g) {
        switch (gameMode) {
            case START:

                uiRenderer.DisplayLogo(g);
                break;
            case SOUND_PROMPT:

                uiRenderer.DisplaySoundPage(g);
                break;
            case LOADING:

                uiRenderer.DisplayLoadingScreen(g);

                if (uiRenderer.menuMode < 20) {
                    uiRenderer.menuMode++;
                    return;
                } else {
                    uiRenderer.menuMode = 0;
                    gameMode = SPLASH;
                }
                break;
            case SPLASH:
                uiRenderer.showSplash(g);
                break;
            case TRANSITION:
                uiRenderer.ShowTransitionScreen(g);
                if (uiRenderer.menuMode < 10) {
                    uiRenderer.menuMode++;
                    return;
                } else {
                    uiRenderer.animCount--;
                    gameMode = (byte) (uiRenderer.continueEnabled ? MAIN_MENU : MENU);
                    uiRenderer.DisplayMenuScreen(g, gameMode);
                }
                break;
            case MENU:
            case MAIN_MENU:
                uiRenderer.DisplayMenuScreen(g, gameMode);
                break;
            case LEVEL_START:
                if (uiRenderer.menuMode == 1) {
                    uiRenderer.UnloadMenuImages();
                    if (midlet.settings.enabled) {
                        initManagers();
                        loadLevel();
                        midlet.settings.enabled = false;
                        System.out.println("game mode set up ");
                    }
                }
                if (uiRenderer.menuMode > 1) {
                    updateGame();
                }
                if (!uiRenderer.AnimateWipe(g, false)) {
                    gameMode = GAME;
                    return;
                }
                break;

            case HELP1:
            case HELP2:
                uiRenderer.DisplayHelp(g, gameMode);
                break;
            case OPTIONS:
                uiRenderer.showOptions(g);
                break;
            case EXIT_PROMPT:
                uiRenderer.DisplayExitScreen(g);
                break;

            case GAME:

                int lp = 0;

                try {
                    lp = 1;
                    Box b = new Box(0, 0, 176, 208);
                    b.drawBox(g, 1, 0xff, 0xff, 0xff);

                    if (levelImagesLoaded) {

                        if (!gameState.inBurst) {
                            lp = 2;
                            mapRenderer.drawMap(levelIndex, g);
                            lp = 3;
                            hudRenderer.drawObjects(g, 0, hudRenderer.levelLength, mapWidth, mapHeight, gameMode);
                        }

                        spriteManager.render(g, mapWidth, mapHeight);
                        lp = 4;

                        if (gameState.animState == 24 || gameState.animState == 26 || gameState.animState == 22) {

                            Box block;
                            block = new Box(0, 0, 176, 25 * gameState.frameIndex);
                            block.drawBox(g, 1, 0, 0, 0);
                            block.y = 208 - block.height;
                            block.drawBox(g, 1, 0, 0, 0);
                        }
                        lp = 5;
                        System.out.println("");
                        gameState.drawCharacter(g, mapWidth, mapHeight);
                        lp = 6;
                        if (!gameState.inBurst && gameState.animState != 24 && gameState.animState != 26 && gameState.animState != 22) {
                            hudRenderer.drawObjects(g, hudRenderer.levelLength, (hudRenderer.objectCount - 1), mapWidth,
                                    mapHeight, gameMode);
                            if (!hudRenderer.inCutscene) {
                                gameState.drawHud(g);
                            }
                        }

                    }

                    lp = 7;

                    if (hudRenderer.inCutscene) {
                        b = new Box(0, 0, 176, 24);
                        b.drawBox(g, 1, 0, 0, 0);
                        b.y = 208 - b.height;
                        b.drawBox(g, 1, 0, 0, 0);
                    }

                } catch (Exception e) {
                    new StringBuffer().append(" paint ").append(e).toString();
                    System.out.println("In paint " + e + " " + lp);
                }

                break;
            case LEVEL_TRANS:
                drawTransition(g);
                break;
            case LEVEL_COMPLETE:
                drawLevelCompleted(g);
                break;
            case LEVEL_COMPLETED:
                if (uiRenderer.menuMode == 1) {
                    loadLevelData();
                }
                if (uiRenderer.menuMode > 1) {
                    inTransition = false;
                    updateGame();
                }
                if (!uiRenderer.AnimateWipe(g, false)) {
                    gameMode = GAME;
                    inTransition = false;
                    return;
                }
                break;
            case GAME_OVER:
                drawGameOver(g);
                break;

            case GAME_TRANS:
                updateGame();
                if (inTransition == true) {
                    drawPopup(g);
                }
                break;

            case GAME_IN_TRANS:
                if (!uiRenderer.AnimateWipe(g, true)) {
                    gameMode = nextMode;
                    if (gameMode == LEVEL_TRANS) {
                        initTransitionImages();
                        return;
                    }
                }
                break;
        }
    }

    private void logMemory() {
        gcCount++;
        Runtime.getRuntime().totalMemory();
        Runtime.getRuntime().freeMemory();
    }

    public int drawStep = 0;

}
