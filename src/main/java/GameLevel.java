/*
 * Loads a level's scene objects from resource data, animates and draws them, and runs the scripted
 * per-level logic for triggers, hazards, lifts, pushable blocks, camera pans and cutscenes.
 * loadLevel picks an animation file and an object-position file by sceneIndex and level, then
 * setCameraPanStarts writes fixed start points into the pan animation groups. On each frame,
 * drawObjects sets the onScreen flag of every object it draws and steps its animation, and
 * updateLevel dispatches to one level routine. That routine reads those flags and states and
 * changes object states, hero flags, camera offsets, scroll freezing and dialog selection. The
 * level routines address objects by fixed array index, so they depend on the object order in the
 * loaded data. A camera pan borrows one object: its animGroup names the path, with -1 meaning
 * none, and its frame counts the steps.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Object state values as handled here: drawObjects advances frames only for states 2 and 3. State
 * 2 plays through once and then takes the object's endState, and state 3 loops. Reaching stopFrame
 * switches an object to state 1, and state 4 is not advanced. State 5 forces onScreen to 0, so the
 * object is neither drawn nor seen by level checks that test onScreen.
 */
public final class GameLevel
{
    
    /**
     * Source for the random pick among three traps when the lift lands on a platform in
     * updateLevel3.
     */
    public Random random = new Random();
    /**
     * Holds the camera offsets and the dialog flag that the level routines write. The camera
     * offsets are stored negated: the view's world position is their absolute value, so a view at
     * world x 500 has cameraX -500.
     */
    public GameScreen canvas;
    /**
     * Counts calls during the shaking sequence of the level index 0 final scene; its parity picks
     * the shake direction, and a count of 30 lets the sequence move on.
     */
    public byte frameCounter;
    /**
     * Sum of the camera moves made by the running pan after its first frame; if it is zero when
     * the pan ends, advanceCameraPan restores the camera saved at the first frame.
     */
    public Box scroll = new Box(0, 0, 0, 0);
    /**
     * Number of entries in objects, read from the head of the object-position file.
     */
    public short objectCount;
    /**
     * Second count from the object file header, read right after objectCount.
     */
    public short backgroundObjectCount;
    public Animation animations;
    /**
     * Filled by loadLevel; the level routines reach entries by fixed index. Objects 4, 12, 29 and
     * 52 also serve, in some scenes, as camera-pan holders whose x and y get overwritten with the
     * saved camera offsets.
     */
    public LevelObject[] objects;
    /**
     * Row selector for the file tables in loadLevel: 0 for a level's main scene, 1 for its last
     * scene. updateLevel1 and updateLevel2 set it to 1 when their scene-change trigger fires.
     */
    public int sceneIndex;
    /**
     * Set while a scripted sequence or camera pan runs; cleared when a pan ends or the hero is
     * released.
     */
    public boolean inCutscene;
    /**
     * When true, updateLevel skips the hint dialogs raised by trigger code 98.
     */
    public boolean hintsDisabled;
    // progress marker, reported when the level 3 update fails
    public int stage = 0;
    
    /**
     * Leaves canvas and animations null, so loadLevel, drawObjects and the update methods need an
     * instance built with the other constructor.
     */
    public GameLevel() {
    }
    
    public GameLevel(final GameScreen canvas) {
        this.canvas = canvas;
        // The animation set is created once here and reloaded by loadLevel, so this instance uses
        // the same Animation object for every level and scene.
        this.animations = new Animation(this);
    }
    
    /**
     * Loads animation data and object records for level index 0 to 3 in the current sceneIndex, so
     * sceneIndex must be set before the call, as the scene switches in updateLevel1 and
     * updateLevel2 do. Indices 2 and 3 share the level 3 files. Any exception while reading is
     * swallowed, keeping whatever had been read before it.
     */
    public final void loadLevel(final byte level) {
        final String[][] animationFiles = { { "/level1_animations.ani", "/Level2_Animations.ani", "/Level3_Animations.ani", "/Level3_Animations.ani" }, { "/Level1_LastScene_Animations.ani", "/Level2_LastScene.ani", "/Level3_Animations.ani", "/Level3_Animations.ani" } };
        this.animations.loadAnimation(animationFiles[this.sceneIndex][level]);
        final String[][] objectFiles = { { "/Level1_ObjPos.dat", "/Level2_ObjPos.dat", "/Level3_ObjPos.dat", "/Level3_ObjPos.dat" }, { "/Level1_ObjPosLast.dat", "/Level2_ObjPosLast.dat", null, null } };
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(objectFiles[this.sceneIndex][level]);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // Header: the object count, then a second count. Each record follows as three shorts,
            // five bytes, a boolean and a byte, then one byte that is skipped.
            this.objectCount = DataReader.readShort(dataInputStream);
            this.backgroundObjectCount = DataReader.readShort(dataInputStream);
            this.objects = new LevelObject[this.objectCount];
            for (int i = 0; i < this.objectCount; ++i) {
                // Java evaluates arguments left to right, so the stream is read in the
                // constructor's parameter order; reordering these calls would shift every field
                // that follows.
                this.objects[i] = new LevelObject(DataReader.readShort(dataInputStream), DataReader.readShort(dataInputStream), DataReader.readShort(dataInputStream), DataReader.readByte(dataInputStream), DataReader.readByte(dataInputStream), DataReader.readByte(dataInputStream), DataReader.readByte(dataInputStream), DataReader.readByte(dataInputStream), DataReader.readBoolean(dataInputStream), DataReader.readByte(dataInputStream));
                // Skipping the trailing byte leaves the stream at the start of the next record.
                DataReader.skipBytes(1L, dataInputStream);
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
        }
        // Runs even when reading failed, since it only touches the animation groups.
        this.setCameraPanStarts(level);
    }
    
    /**
     * Draws objects from first up to but not including last at their position plus the given
     * offsets, clipped to the 176 by 208 screen, and recomputes each one's onScreen flag. In
     * GameScreen.GAME mode it also steps objects in state 2 or 3 by one frame and moves them by
     * the per-frame offset from getBounds. Animation speed therefore follows how often the caller
     * invokes this.
     */
    public final void drawObjects(final Graphics graphics, final int first, final int last, final short offsetX, final short offsetY, final byte gameMode) {
        graphics.setClip(0, 0, 176, 208);
        for (int i = first; i < last; ++i) {
            final byte group = this.objects[i].animGroup;
            final byte frame = (byte)this.objects[i].frame;
            // For a flipped, animating object, sizeZ holds the width of the frame drawn on the
            // previous call (stored further down). Shifting x left by the width difference keeps
            // the right edge in place; for example, a previous width of 30 and a current width of
            // 40 move x 10 pixels left. In scene 1 of level index 1, the same field also serves as
            // a hit counter.
            if (this.objects[i].flipped && this.objects[i].state != 0 && this.objects[i].state != 4 && this.objects[i].sizeZ > 0) {
                this.objects[i].x -= this.animations.groups[group].frames[frame].width - this.objects[i].sizeZ;
            }
            final short screenX = (short)(this.objects[i].x + offsetX);
            final short screenY = (short)(this.objects[i].y + offsetY);
            // A negative group is drawn and measured with group 0.
            final byte groupIndex = (group > 0) ? group : 0;
            // Visibility uses the group's overall size, not the current frame's.
            final Box box = new Box(this.objects[i].x, this.objects[i].y, this.animations.groups[groupIndex].width, this.animations.groups[groupIndex].height);
            this.objects[i].onScreen = Collision.isOnScreen(box, offsetX, offsetY);
            // Hidden objects report off-screen, so level logic testing onScreen == 1 ignores them.
            if (this.objects[i].state == 5) {
                this.objects[i].onScreen = 0;
            }
            if (this.objects[i].onScreen == 1) {
                this.animations.drawAnimation(graphics, this.objects[i].flipped, groupIndex, frame, screenX, screenY);
            }
            if (gameMode == GameScreen.GAME && (this.objects[i].state == 2 || this.objects[i].state == 3)) {
                if (this.objects[i].flipped) {
                    // Remembers this frame's width for the flip correction at the start of the
                    // next call.
                    this.objects[i].sizeZ = (short)this.animations.groups[groupIndex].frames[frame].width;
                }
                // After the last frame: a state 2 object takes its endState, and if that is 3, the
                // next check applies in the same pass, so the loop starts at once. A state 3
                // object goes to frame -1, which the increment below makes 0. Example: with
                // frameCount 6, frame 5 and state 2 with endState 4, the object becomes state 4
                // and its frame stays at 5.
                if (this.objects[i].frame + 1 >= (byte)this.animations.groups[groupIndex].frameCount) {
                    if (this.objects[i].state == 2) {
                        this.objects[i].state = this.objects[i].endState;
                    }
                    if (this.objects[i].state == 3) {
                        this.objects[i].frame = -1;
                    }
                }
                if (this.objects[i].state != 4) {
                    ++this.objects[i].frame;
                    // The new frame's bounds act as a movement step: y is added directly, and x is
                    // mirrored for flipped objects.
                    final Box frameDelta = this.animations.getBounds(groupIndex, (byte)this.objects[i].frame);
                    this.objects[i].y += frameDelta.y;
                    if (this.objects[i].flipped) {
                        this.objects[i].x -= frameDelta.x;
                    }
                    else {
                        this.objects[i].x += frameDelta.x;
                    }
                    // Reaching stopFrame parks the object in state 1, which is no longer stepped.
                    if (this.objects[i].frame == this.objects[i].stopFrame) {
                        this.objects[i].state = 1;
                    }
                }
            }
        }
    }
    
    /**
     * Runs the routine for level index 0 or 1, or updateLevel3 for both 2 and 3, which receives
     * the index. It then checks hint trigger 98 for every index; any other index runs only the
     * hint check.
     */
    public final void updateLevel(final Hero hero, final ScriptRunner scriptRunner, final EnemyManager enemyManager, final GameMap gameMap, final byte level) {
        switch (level) {
            case 0: {
                this.updateLevel1(hero, scriptRunner, enemyManager, gameMap);
                break;
            }
            case 1: {
                this.updateLevel2(hero, scriptRunner, enemyManager, gameMap);
                break;
            }
            case 2:
            case 3: {
                this.updateLevel3(hero, scriptRunner, enemyManager, gameMap, level);
                break;
            }
        }
        // A hint match stops the hero and opens the dialog whose text index comes from
        // matchResult.x. The hero is reset to animation 0 unless it is in animation 7, 12, 13, 25
        // or 26.
        if (scriptRunner.currentSequence > 0 && !this.hintsDisabled && scriptRunner.matchTrigger(hero.facingLeft, (short)98)) {
            hero.stopRequested = true;
            hero.textIndex = (byte)scriptRunner.matchResult.x;
            this.canvas.dialogActive = true;
            if ((hero.animState < 12 || hero.animState >= 14) && hero.animState != 26 && hero.animState != 25 && hero.animState != 7) {
                hero.animState = 0;
                hero.frameIndex = 0;
            }
        }
    }
    
    /**
     * Logic for level index 1. Script triggers start objects and the scene switch. Scene 1 handles
     * the attack-driven switch puzzle and the finish. Scene 0 handles the paired objects 8 to 11
     * that move the hero and start pans, hazards 0 to 2, the collision cells opened by objects 3
     * and 4, and the deadly objects 5 to 7.
     */
    private void updateLevel2(final Hero hero, final ScriptRunner scriptRunner, final EnemyManager enemyManager, final GameMap gameMap) {
        if (scriptRunner.currentSequence > 0) {
            if (hero.animState == 0) {
                // Trigger 23 starts the object named by matchResult.x and freezes the hero and
                // both scroll axes.
                if (scriptRunner.matchTrigger(hero.facingLeft, (short)23)) {
                    this.inCutscene = true;
                    this.objects[scriptRunner.matchResult.x].state = 2;
                    hero.frozen = true;
                    hero.paused = true;
                    gameMap.scrollFrozenX = true;
                    gameMap.scrollFrozenY = true;
                }
                // Trigger 25 with x 1 enters the final sequence. The scene switch happens only
                // while sceneIndex is 0, and sceneIndex is set before loadLevel so that the reload
                // reads the last-scene files.
                if (scriptRunner.matchTrigger(hero.facingLeft, (short)25) && scriptRunner.matchResult.x == 1) {
                    hero.frozen = true;
                    hero.locked = true;
                    hero.animState = 2;
                    hero.frameIndex = 0;
                    hero.facingLeft = false;
                    hero.mode = 1;
                    this.inCutscene = true;
                    scriptRunner.disableKey((short)3);
                    scriptRunner.disableKey((short)2);
                    if (this.sceneIndex == 0) {
                        this.sceneIndex = 1;
                        this.animations.setImage(this.canvas.floorImage);
                        this.loadLevel((byte)1);
                        enemyManager.loadLevel(1, this.sceneIndex);
                    }
                }
            }
            // Trigger 25 with x 0 releases the hero locked above and starts camera pan group 3 on
            // object 12; the end of that pan is handled further down.
            if (scriptRunner.matchTrigger(hero.facingLeft, (short)25) && scriptRunner.matchResult.x == 0 && hero.locked) {
                scriptRunner.enableKey((short)3);
                scriptRunner.enableKey((short)2);
                hero.frozen = false;
                hero.locked = false;
                hero.stopRequested = true;
                this.inCutscene = false;
                this.objects[12].animGroup = 3;
            }
            // Trigger 22 does not restart objects already in state 4.
            if (scriptRunner.matchTrigger(hero.facingLeft, (short)22) && this.objects[scriptRunner.matchResult.x].state != 4) {
                this.objects[scriptRunner.matchResult.x].state = 2;
            }
            if (scriptRunner.matchTrigger(hero.facingLeft, (short)21)) {
                this.objects[4].state = 2;
            }
        }
        if (this.sceneIndex == 1) {
            // Thanks to the break, only the first of objects 0 to 11 that the hero's attack
            // overlaps counts in a call. A hit counts when the hero is in attack animation 29 to
            // 31 on its second-to-last frame, for example frame 4 of a six-frame animation. The
            // hero's last frame part serves as the weapon box, mirrored across the hero's width
            // when facing left.
            for (int i = 0; i <= 11; ++i) {
                if (this.objects[i].onScreen == 1 && hero.animState >= 29 && hero.animState <= 31) {
                    final int frameCount = hero.animator.groups[hero.animState].frameCount;
                    if (frameCount - 2 == hero.frameIndex) {
                        final Box bounds = this.animations.getBounds(this.objects[i].animGroup, 0);
                        bounds.x = this.objects[i].x;
                        bounds.y = this.objects[i].y;
                        final int partCount = hero.animator.groups[hero.animState].frames[hero.frameIndex].partCount;
                        final Box frameBounds = hero.animator.getFrameBounds(hero.animState, hero.frameIndex, partCount - 1);
                        frameBounds.x = (hero.facingLeft ? (hero.position.x + (hero.position.width - frameBounds.x)) : (hero.position.x + frameBounds.x));
                        frameBounds.y += hero.position.y;
                        if (Collision.overlapType(bounds, frameBounds) > 0) {
                            // sizeZ counts hits here. On the second hit, objects 0 to 3 hide and
                            // start their partner among 8 to 11 looping. Objects 8 to 11 start
                            // their partner among 4 to 7 once and hide, unless that partner is
                            // already in state 4.
                            ++this.objects[i].sizeZ;
                            if (this.objects[i].sizeZ == 2) {
                                if (i >= 0 && i <= 3) {
                                    final int offset = i - 0;
                                    this.objects[i].state = 5;
                                    this.objects[offset + 8].state = 3;
                                }
                                if (i >= 8 && i <= 11) {
                                    final int offset = i - 8;
                                    if (this.objects[offset + 4].state != 4) {
                                        this.objects[offset + 4].state = 2;
                                        this.objects[i].state = 5;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Stops at the first of objects 4 to 7 that is not in state 4. Reaching 7 means all
            // four are finished; hero health, position, facing, camera and enemy 1's frame are
            // then set, and this repeats on every call while all four stay finished.
            for (int j = 4; j <= 7; ++j) {
                if (this.objects[j].state != 4) {
                    break;
                }
                if (j == 7) {
                    hero.health = 100;
                    hero.frozen = true;
                    hero.facingLeft = true;
                    hero.position.x = 1712;
                    hero.position.y = 160;
                    this.canvas.cameraX = -1596;
                    this.canvas.cameraY = -50;
                    enemyManager.enemies[1].frameIndex = 0;
                }
            }
            // Enemy 0's death marks the level complete.
            if (enemyManager.enemies[0].dead) {
                hero.levelComplete = true;
            }
        }
        // advanceCameraPan returns false once the pan on object 12 has used all its frames. Only
        // then is the end handled and animGroup set to -1, so the pan does not restart; group 3
        // ends with dialog 2 and new animations for enemies 0 and 1.
        if (this.objects[12].animGroup != -1 && !this.advanceCameraPan(hero, gameMap, (byte)12)) {
            if (this.objects[12].animGroup == 3) {
                hero.textIndex = 2;
                this.canvas.dialogActive = true;
                enemyManager.enemies[1].animState = 4;
                enemyManager.enemies[1].frameIndex = 0;
                enemyManager.enemies[0].animState = 1;
                enemyManager.enemies[0].frameIndex = 0;
            }
            this.objects[12].animGroup = -1;
        }
        // Everything below applies to scene 0 only.
        if (this.sceneIndex == 1) {
            return;
        }
        // Objects 8 to 11 form two pairs, 8 with 9 and 10 with 11. At frame stopFrame - 2, an even
        // member starts pan 5 or 6 and moves the hero to (10, 10), while an odd member sets the
        // checkpoint and places the hero. The loop ends at the first playing object, whether or
        // not it is at that frame. A stopped even member starts its odd partner if the partner is
        // idle, and a stopped odd member releases the hero and scroll.
        for (int k = 8; k <= 11; ++k) {
            if (this.objects[k].onScreen == 1) {
                if (this.objects[k].state == 2) {
                    if (this.objects[k].stopFrame - 2 == this.objects[k].frame) {
                        if (k % 2 == 0) {
                            if (k == 8) {
                                this.objects[12].animGroup = 5;
                            }
                            if (k == 10) {
                                this.objects[12].animGroup = 6;
                            }
                            hero.position.x = 10;
                            hero.position.y = 10;
                            break;
                        }
                        else {
                            if (k == 9) {
                                hero.checkpoint = 1;
                                hero.position.x = 1698;
                                hero.position.y = 264;
                                hero.facingLeft = true;
                            }
                            if (k == 11) {
                                hero.checkpoint = 2;
                                hero.position.x = 40;
                                hero.position.y = 160;
                                hero.facingLeft = false;
                            }
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                else if (this.objects[k].state == 1) {
                    if (k % 2 == 0) {
                        if (this.objects[k + 1].state == 0) {
                            this.objects[k + 1].state = 2;
                        }
                    }
                    else {
                        hero.frozen = false;
                        hero.paused = false;
                        gameMap.scrollFrozenX = false;
                        gameMap.scrollFrozenY = false;
                    }
                }
            }
        }
        // Hazards 0 to 2 use part 0 of frame 0, narrowed by 12 pixels on each side. They are
        // skipped while the hero is in animation 15, and checking stops after the first hit.
        for (int l = 0; l <= 2; ++l) {
            if (hero.animState != 15 && this.objects[l].onScreen == 1) {
                final Box hitBox = this.animations.getFrameBounds(this.objects[l].animGroup, 0, 0);
                hitBox.x += this.objects[l].x + 12;
                hitBox.y += this.objects[l].y;
                hitBox.width -= 24;
                if (this.checkPlayerHit(hero, hitBox)) {
                    break;
                }
            }
        }
        // A stopped object 9 or 11 plays again (state 2) once the hero no longer overlaps its
        // frame-0 bounds.
        for (int i = 9; i <= 11; i += 2) {
            if (this.objects[i].onScreen == 1 && this.objects[i].state == 1) {
                final Box bounds = this.animations.getBounds(this.objects[i].animGroup, 0);
                bounds.x = this.objects[i].x;
                bounds.y = this.objects[i].y;
                if (Collision.overlapType(hero.position, bounds) == 0) {
                    this.objects[i].state = 2;
                }
            }
        }
        // Object 9 finishing starts object 3 if it is still idle.
        if (this.objects[9].state == 4 && this.objects[3].state == 0) {
            this.objects[3].state = 2;
        }
        // While object 3 plays frames 3 to 12, two cells of collision row 39 are set to 0 per
        // frame, moving left two columns each frame: frame 3 clears columns 209 and 208, and frame
        // 12 clears 191 and 190.
        if (this.objects[3].state == 2 && this.objects[3].frame > 2 && this.objects[3].frame < 13) {
            final int column = 211 - (this.objects[3].frame - 2) * 2;
            gameMap.tileMap.collisionMap[39][column] = 0;
            gameMap.tileMap.collisionMap[39][column - 1] = 0;
        }
        // Object 4's frames 2 to 17 likewise clear row 26, moving right: frame 2 clears columns 86
        // and 87, and frame 17 clears 116 and 117.
        if (this.objects[4].state == 2 && this.objects[4].frame > 1 && this.objects[4].frame < 18) {
            final int column = 84 + (this.objects[4].frame - 1) * 2;
            gameMap.tileMap.collisionMap[26][column] = 0;
            gameMap.tileMap.collisionMap[26][column + 1] = 0;
        }
        // Any overlap with a playing object 5 to 7 kills the hero, with health set to 0. Animation
        // 12 at frame 2, and animations 13 and 25, switch to 26; others switch to 24 unless
        // already in 21, 22, 24 or 26. Unlike checkPlayerHit, this uses the full hero box.
        for (int i = 5; i <= 7; ++i) {
            if (this.objects[i].onScreen == 1 && this.objects[i].state == 2) {
                final Box bounds = this.animations.getBounds(this.objects[i].animGroup, this.objects[i].frame);
                bounds.x += this.objects[i].x;
                bounds.y += this.objects[i].y;
                if (Collision.overlapType(hero.position, bounds) > 0) {
                    if ((hero.animState == 12 && hero.frameIndex == 2) || hero.animState == 13 || hero.animState == 25) {
                        hero.animState = 26;
                        hero.frameIndex = 0;
                        hero.health = 0;
                    }
                    else if (hero.animState != 24 && hero.animState != 26 && hero.animState != 22 && hero.animState != 21) {
                        hero.animState = 24;
                        hero.frameIndex = 0;
                        hero.health = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Logic for level index 2 and 3, all inside one try: any exception ends the rest of the update
     * for this call. It covers the lift triggers, scroll freezing near two fixed areas, exit
     * object 51, the rising object 12 and the descending lift 13. It also handles several hazard
     * groups, breakable objects 0 and 1 with their debris, the platforms that fire random traps,
     * the hero-triggered traps 17 to 20, and the end of pans on object 52.
     */
    private void updateLevel3(final Hero hero, final ScriptRunner scriptRunner, final EnemyManager enemyManager, final GameMap gameMap, final byte level) {
        try {
            if (scriptRunner.currentSequence > 0) {
                this.stage = 1;
                if (hero.animState == 0 && scriptRunner.matchTrigger(hero.facingLeft, (short)11) && scriptRunner.matchResult.y == 0) {
                    this.stage = 2;
                    scriptRunner.disableKey((short)1);
                    scriptRunner.disableKey((short)3);
                    hero.stopRequested = true;
                    hero.leapHeld = false;
                    // Trigger 11 names the lift in matchResult.x. Object 12 rises in state 2 when
                    // comboCount is 1, or in state 4 when it is 0; object 13 descends through
                    // state 1.
                    if (scriptRunner.matchResult.x == 12) {
                        if (hero.comboCount == 1) {
                            this.objects[12].state = 2;
                        }
                        else if (hero.comboCount == 0) {
                            this.objects[12].state = 4;
                        }
                    }
                    this.stage = 3;
                    if (scriptRunner.matchResult.x == 13) {
                        this.objects[13].state = 1;
                    }
                    final Box bounds = this.animations.getBounds(4, 0);
                    // Centers the named object horizontally; since shift binds looser than minus,
                    // this computes (176 - width) >> 1. Example: width 40 gives 68, so an object
                    // at x 500 sets cameraX to -432.
                    this.canvas.cameraX = (short)(-(this.objects[scriptRunner.matchResult.x].x - (176 - bounds.width >> 1)));
                    hero.paused = true;
                    hero.meter = 0;
                    this.stage = 4;
                }
                // Trigger 97 starts a camera pan on object 52 with the matched group; its end is
                // handled at stage 19.
                if (scriptRunner.matchTrigger(hero.facingLeft, (short)97)) {
                    this.stage = 5;
                    this.objects[52].animGroup = (byte)scriptRunner.matchResult.x;
                    if ((hero.animState < 12 || hero.animState >= 14) && hero.animState != 26 && hero.animState != 25) {
                        hero.animState = 0;
                        hero.frameIndex = 0;
                    }
                    this.stage = 6;
                }
            }
            this.stage = 7;
            // Two fixed 10 by 50 trigger areas and the current view, whose world position is the
            // absolute camera offset.
            final Box[] areas = { new Box(1328, 728, 10, 50), new Box(187, 1320, 10, 50), new Box(Math.abs(this.canvas.cameraX), Math.abs(this.canvas.cameraY), 176, 208) };
            this.stage = 8;
            // Horizontal scroll freezes when the first area is in view while the hero faces right,
            // or the second while the hero faces left.
            if (Collision.overlapType(areas[0], areas[2]) > 0 && !hero.facingLeft) {
                gameMap.scrollFrozenX = true;
            }
            else if (Collision.overlapType(areas[1], areas[2]) > 0 && hero.facingLeft) {
                gameMap.scrollFrozenX = true;
            }
            else {
                gameMap.scrollFrozenX = false;
            }
            this.stage = 9;
            // Overrides the area result: each on-screen object among 12 and 13 sets the freeze
            // from its overlap with the hero, so object 13 decides when both are on screen.
            for (int i = 12; i <= 13; ++i) {
                if (this.objects[i].onScreen == 1) {
                    final Box bounds = this.animations.getBounds(this.objects[i].animGroup, this.objects[i].frame);
                    bounds.x += this.objects[i].x;
                    bounds.y += this.objects[i].y;
                    if (Collision.overlapType(hero.position, bounds) > 0) {
                        gameMap.scrollFrozenX = true;
                    }
                    else {
                        gameMap.scrollFrozenX = false;
                    }
                }
            }
            this.stage = 10;
            if (this.objects[51].onScreen == 1) {
                final Box bounds = this.animations.getBounds(this.objects[51].animGroup, this.objects[51].frame);
                bounds.x += this.objects[51].x;
                bounds.y += this.objects[51].y;
                // Touching idle object 51 starts it when hero.extraHit is set and otherwise sets
                // levelComplete. Once 51 is in state 4, the dialog for the level is reopened on
                // every call while 51 stays on screen.
                if (Collision.overlapType(hero.position, bounds) > 0 && this.objects[51].state == 0) {
                    if (hero.extraHit) {
                        this.objects[51].state = 2;
                    }
                    else {
                        hero.levelComplete = true;
                    }
                }
                if (this.objects[51].state == 4) {
                    if (level == 2) {
                        hero.textIndex = 6;
                        this.canvas.dialogActive = true;
                    }
                    if (level == 3) {
                        this.canvas.dialogActive = true;
                        hero.textIndex = 9;
                    }
                }
            }
            this.stage = 11;
            // Object 12 rises 8 pixels per call, carrying the hero and moving the camera with it,
            // until its y is at most 120; there keys are re-enabled and everything is released. In
            // state 4, drawObjects does not step its frames during the ride. With comboCount 1,
            // enemies 5 to 8 are set on each call to animation 6 if their bottom is above the
            // hero's top, and to 5 otherwise.
            if (this.objects[12].state == 2 || this.objects[12].state == 4) {
                if (this.objects[12].y <= 120) {
                    scriptRunner.enableKey((short)3);
                    scriptRunner.enableKey((short)1);
                    this.objects[12].state = 0;
                    hero.paused = false;
                    gameMap.scrollFrozenX = false;
                    hero.facingLeft = false;
                    hero.frozen = false;
                }
                else {
                    if (hero.comboCount == 1) {
                        for (int j = 5; j <= 8; ++j) {
                            enemyManager.enemies[j].animState = ((enemyManager.enemies[j].position.y + enemyManager.enemies[j].position.height < hero.position.y) ? (byte)6 : (byte)5);
                        }
                    }
                    this.objects[12].y -= 8;
                    hero.position.y -= 8;
                    this.canvas.cameraY += 8;
                }
            }
            this.stage = 12;
            // Object 13 descends 8 pixels per call with object 20 and the hero until its y reaches
            // 1344. Once object 20 is in state 2, the descent stops wherever the lift is.
            if (this.objects[13].state == 1) {
                if (this.objects[13].y >= 1344) {
                    scriptRunner.enableKey((short)3);
                    scriptRunner.enableKey((short)1);
                    // On arrival, the dialog is chosen only while object 20 is not yet in state 2,
                    // that is, on the first arrival.
                    if (this.objects[20].state != 2) {
                        if (hero.animSet == 0) {
                            hero.textIndex = 3;
                            this.canvas.dialogActive = true;
                        }
                        else if (hero.animSet == 1) {
                            this.canvas.dialogActive = false;
                        }
                    }
                    this.objects[20].state = 2;
                    this.objects[13].frame = 5;
                    hero.paused = false;
                    gameMap.scrollFrozenX = false;
                    hero.facingLeft = true;
                }
                else if (this.objects[20].state != 2) {
                    hero.checkpoint = 1;
                    this.objects[20].y += 8;
                    this.objects[13].y += 8;
                    hero.position.y += 8;
                    // The camera follows by 8 pixels per call while the view top lies above
                    // mapPixelHeight minus 298 (the 208-pixel screen plus 90); on a 1600-pixel
                    // map, that is until offset 1302. It catches up by 4 more while the view top
                    // is above the lift's y minus 11.
                    if (Math.abs(this.canvas.cameraY) < gameMap.mapPixelHeight - 208 - 90) {
                        this.canvas.cameraY -= 8;
                    }
                    if (Math.abs(this.canvas.cameraY) < this.objects[13].y - 11) {
                        this.canvas.cameraY -= 4;
                    }
                    // Overlapping object 26 shows dialog 2 for animation set 0 or closes the
                    // dialog for set 1, on every call while they overlap.
                    final Box liftBounds = this.animations.getBounds(4, 0);
                    final Box targetBounds = this.animations.getBounds(7, 0);
                    targetBounds.x = this.objects[26].x;
                    targetBounds.y = this.objects[26].y;
                    liftBounds.x = this.objects[13].x;
                    liftBounds.y = this.objects[13].y;
                    if (Collision.overlapType(liftBounds, targetBounds) > 0) {
                        if (hero.animSet == 0) {
                            hero.textIndex = 2;
                            this.canvas.dialogActive = true;
                        }
                        else if (hero.animSet == 1) {
                            this.canvas.dialogActive = false;
                        }
                    }
                }
            }
            this.stage = 13;
            // Objects 2 to 7 harm only on frames with more than 3 parts; their box is moved to the
            // object position plus 6 and narrowed by 12.
            for (int k = 2; k <= 7; ++k) {
                if (this.objects[k].onScreen == 1 && this.objects[k].state != 5) {
                    final int partCount = this.animations.groups[this.objects[k].animGroup].frames[this.objects[k].frame].partCount;
                    if (partCount > 3) {
                        final Box hitBox = this.animations.getBounds(this.objects[k].animGroup, this.objects[k].frame);
                        hitBox.x = this.objects[k].x + 6;
                        hitBox.y = this.objects[k].y;
                        hitBox.width -= 12;
                        if (this.checkPlayerHit(hero, hitBox)) {
                            break;
                        }
                    }
                }
            }
            this.stage = 14;
            // Objects 8 to 11 scale their harmful width by the frame's part count: one third for 4
            // to 14 parts, two thirds for 15 to 19, and the full width from 20, minus 12 in each
            // case. Example: width 90 gives 18, 48 or 78.
            for (int l = 8; l <= 11; ++l) {
                if (this.objects[l].onScreen == 1 && this.objects[l].state != 5) {
                    final int partCount = this.animations.groups[this.objects[l].animGroup].frames[this.objects[l].frame].partCount;
                    if (partCount > 3) {
                        final Box hitBox = this.animations.getBounds(this.objects[l].animGroup, this.objects[l].frame);
                        hitBox.x = this.objects[l].x + 6;
                        hitBox.y = this.objects[l].y;
                        final int width = hitBox.width / 3;
                        hitBox.width = width;
                        if (partCount >= 15) {
                            hitBox.width = width * 2;
                        }
                        if (partCount >= 20) {
                            hitBox.width = width * 3;
                        }
                        hitBox.width -= 12;
                        if (this.checkPlayerHit(hero, hitBox)) {
                            break;
                        }
                    }
                }
            }
            this.stage = 15;
            // hitIndex records which of objects 0 and 1 was struck. The break only leaves the part
            // loop, so if both qualify, object 1 wins.
            int hitIndex = -1;
            for (int i = 0; i <= 1; ++i) {
                if (this.objects[i].onScreen == 1 && this.objects[i].state != 5) {
                    final int partCount = this.animations.groups[this.objects[i].animGroup].frames[this.objects[i].frame].partCount;
                    for (int part = 0; part < partCount; ++part) {
                        final Box partBox = this.animations.getFrameBounds(this.objects[i].animGroup, this.objects[i].frame, part);
                        partBox.x += this.objects[i].x + 3;
                        partBox.y += this.objects[i].y;
                        partBox.width -= 6;
                        // In attack animations 29 to 32, the hero's last frame part is tested
                        // against each part. Otherwise, touching a part hurts the hero through
                        // checkPlayerHit and still counts as a hit on the object.
                        if (hero.animState >= 29 && hero.animState <= 32) {
                            final int heroPartCount = hero.animator.groups[hero.animState].frames[hero.frameIndex].partCount;
                            final Box weaponBox = hero.animator.getFrameBounds(hero.animState, hero.frameIndex, heroPartCount - 1);
                            if (hero.facingLeft) {
                                weaponBox.x += hero.position.x - hero.position.width;
                            }
                            else {
                                weaponBox.x += hero.position.x;
                            }
                            weaponBox.y += hero.position.y;
                            if (Collision.overlapType(weaponBox, partBox) > 0) {
                                hitIndex = i;
                                break;
                            }
                        }
                        else if (this.checkPlayerHit(hero, partBox)) {
                            hitIndex = i;
                            break;
                        }
                    }
                }
            }
            this.stage = 16;
            // A struck object hides and spawns debris objects from index 14: two for object 0 and
            // three for object 1. They are placed at parts 0, 2 and 4 of its current frame and
            // played from frame 0.
            if (hitIndex >= 0) {
                int pieceCount = 1;
                if (hitIndex == 0) {
                    pieceCount = 2;
                }
                if (hitIndex == 1) {
                    pieceCount = 3;
                }
                this.objects[hitIndex].state = 5;
                for (int piece = 0; piece < pieceCount; ++piece) {
                    final Box pieceBounds = this.animations.getFrameBounds(this.objects[hitIndex].animGroup, this.objects[hitIndex].frame, piece * 2);
                    this.objects[14 + piece].x = (short)(this.objects[hitIndex].x + pieceBounds.x);
                    this.objects[14 + piece].y = (short)(this.objects[hitIndex].y + pieceBounds.y);
                    this.objects[14 + piece].state = 2;
                    this.objects[14 + piece].frame = 0;
                }
                // Once object 1 is hidden, enemies 9 and 10 are alerted; this repeats on every
                // later hit as well.
                if (this.objects[1].state == 5) {
                    enemyManager.enemies[9].alerted = true;
                    enemyManager.enemies[10].alerted = true;
                }
                // Breaking object 0 also hides objects 3 and 4 and sets objects 41 and 42 to state
                // 0.
                switch (hitIndex) {
                    case 0: {
                        this.objects[3].state = 5;
                        this.objects[4].state = 5;
                        this.objects[41].state = 0;
                        this.objects[42].state = 0;
                        break;
                    }
                }
            }
            this.stage = 17;
            // Platforms 21 to 24 each pair with one of objects 37 to 40 and with three traps
            // starting at 25 + (i - 21) * 3; platform 22, for example, pairs with 38 and traps 28
            // to 30. The test uses the platform's lower half, shifted down 2, against the lift's
            // bounds shortened by 40.
            for (int i = 21; i <= 24; ++i) {
                if (this.objects[i].onScreen == 1 || this.objects[37 + (i - 21)].onScreen == 1) {
                    final Box bounds = this.animations.getBounds(this.objects[i].animGroup, this.objects[i].frame);
                    bounds.x = this.objects[i].x;
                    bounds.y = this.objects[i].y + 2 + (bounds.height >> 1);
                    bounds.height >>= 1;
                    final Box liftBounds = this.animations.getBounds(this.objects[13].animGroup, this.objects[13].frame);
                    liftBounds.x = this.objects[13].x;
                    liftBounds.y = this.objects[13].y;
                    liftBounds.height -= 40;
                    if (Collision.overlapType(liftBounds, bounds) > 0) {
                        final int firstTrap = 25 + (i - 21) * 3;
                        // With all three traps idle, the platform hides, its partner gets state 0,
                        // the lift stops, and a random trap starts: Math.abs of nextInt() % 3 is
                        // 0, 1 or 2. If any trap is finished, the lift resumes; otherwise it stays
                        // as it is. Only the first overlapping platform is handled.
                        if (this.objects[firstTrap].state == 0 && this.objects[firstTrap + 1].state == 0 && this.objects[firstTrap + 2].state == 0) {
                            this.objects[i - 21 + 37].state = 0;
                            this.objects[i].state = 5;
                            this.objects[13].state = 0;
                            final short choice = (short)Math.abs(this.random.nextInt() % 3);
                            this.objects[firstTrap + choice % 3].state = 2;
                            this.objects[firstTrap + choice % 3].frame = 0;
                            break;
                        }
                        if (this.objects[firstTrap].state != 4 && this.objects[firstTrap + 1].state != 4 && this.objects[firstTrap + 2].state != 4) {
                            break;
                        }
                        this.objects[13].state = 1;
                        break;
                    }
                }
            }
            this.stage = 17;
            // Playing traps 25 to 34 harm only on frames with more than 2 parts, through a 4-pixel
            // strip starting 2 pixels below the top of their frame bounds.
            for (int i = 25; i <= 34; ++i) {
                if (this.objects[i].onScreen == 1 && this.objects[i].state == 2) {
                    if (this.animations.groups[this.objects[i].animGroup].frames[this.objects[i].frame].partCount > 2) {
                        final Box hitBox = this.animations.getBounds(this.objects[i].animGroup, this.objects[i].frame);
                        hitBox.x += this.objects[i].x;
                        hitBox.y += this.objects[i].y + 2;
                        hitBox.height = 4;
                        if (this.checkPlayerHit(hero, hitBox)) {
                            break;
                        }
                    }
                }
            }
            this.stage = 18;
            // Objects 17 to 19 start when the hero, while not attacking, touches the left half of
            // their group box; object 20 is excluded from this. A playing one of 17 to 20 whose
            // frame has more than 4 parts hurts through its last part, sets object 44 + (i - 17)
            // to state 0 and hides object 9 + (i - 17). Object 20 also puts the lift in state 2.
            for (int i = 17; i <= 20; ++i) {
                if (this.objects[i].onScreen == 1 && this.objects[i].state == 0) {
                    final Box triggerBox = new Box(this.objects[i].x, this.objects[i].y, this.animations.groups[this.objects[i].animGroup].width >> 1, this.animations.groups[this.objects[i].animGroup].height);
                    if (Collision.overlapType(hero.position, triggerBox) > 0 && i != 20 && hero.animState != 29 && hero.animState != 30 && hero.animState != 31 && hero.animState != 32) {
                        this.objects[i].state = 2;
                        break;
                    }
                }
                if (this.objects[i].state == 2 && this.animations.groups[this.objects[i].animGroup].frames[this.objects[i].frame].partCount > 4) {
                    final Box hitBox = this.animations.getFrameBounds(this.objects[i].animGroup, this.objects[i].frame, this.animations.groups[this.objects[i].animGroup].frames[this.objects[i].frame].partCount - 1);
                    hitBox.x += this.objects[i].x;
                    hitBox.y += this.objects[i].y;
                    this.objects[i - 17 + 44].state = 0;
                    this.objects[i - 17 + 9].state = 5;
                    if (i == 20 && this.objects[13].state != 2) {
                        this.objects[13].state = 2;
                    }
                    if (this.checkPlayerHit(hero, hitBox)) {
                        break;
                    }
                }
            }
            this.stage = 19;
            // When the pan on object 52 ends, vertical scroll is frozen again, since
            // advanceCameraPan has just unfrozen it. The pan group then picks the dialog,
            // depending on hero.animSet for groups 15 to 17.
            if (this.objects[52].animGroup != -1 && !this.advanceCameraPan(hero, gameMap, (byte)52)) {
                gameMap.scrollFrozenY = true;
                final byte event = this.objects[52].animGroup;
                this.objects[52].animGroup = -1;
                switch (event) {
                    case 15: {
                        if (hero.animSet == 0) {
                            hero.textIndex = 0;
                            this.canvas.dialogActive = true;
                            break;
                        }
                        if (hero.animSet == 1) {
                            hero.textIndex = 7;
                            this.canvas.dialogActive = true;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (hero.animSet == 0) {
                            hero.textIndex = 1;
                            this.canvas.dialogActive = true;
                            break;
                        }
                        if (hero.animSet == 1) {
                            this.canvas.dialogActive = false;
                            break;
                        }
                        break;
                    }
                    case 17: {
                        if (hero.animSet == 0) {
                            hero.textIndex = 4;
                            this.canvas.dialogActive = true;
                            break;
                        }
                        if (hero.animSet == 1) {
                            this.canvas.dialogActive = false;
                            break;
                        }
                        break;
                    }
                    case 18: {
                        hero.textIndex = 5;
                        this.canvas.dialogActive = true;
                        break;
                    }
                }
            }
            this.stage = 20;
            this.stage = 21;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("HL3O ").append(this.stage).toString());
        }
    }
    
    /**
     * Logic for level index 0, silently ending the call on any exception. Scene 0 handles script
     * triggers, camera pans on object 29, and objects 19 to 25, which hold the hero and cue the
     * enemies. It also handles hazards 0 to 2, the enemy 5 chase and the two pushable blocks 27
     * and 28; scene 1 goes to updateLevel1LastScene.
     */
    private void updateLevel1(final Hero hero, final ScriptRunner scriptRunner, final EnemyManager enemyManager, final GameMap gameMap) {
        try {
            if (scriptRunner.currentSequence > 0) {
                if (this.sceneIndex == 0) {
                    // No trigger is matched here: matchResult is read as left by an earlier
                    // matchTrigger call, and a positive y starts the object it names.
                    if (scriptRunner.matchResult.x >= 0 && scriptRunner.matchResult.y > 0) {
                        this.objects[scriptRunner.matchResult.y].state = 2;
                        hero.stopRequested = true;
                        this.objects[29].frame = 0;
                    }
                    // Trigger 11 starts the named object only once one of objects 22 to 24 is at
                    // its stopFrame.
                    if ((this.objects[22].frame == this.objects[22].stopFrame || this.objects[23].frame == this.objects[23].stopFrame || this.objects[24].frame == this.objects[24].stopFrame) && scriptRunner.matchTrigger(hero.facingLeft, (short)11)) {
                        this.objects[scriptRunner.matchResult.x].state = 2;
                    }
                    if (scriptRunner.matchTrigger(hero.facingLeft, (short)13)) {
                        this.objects[scriptRunner.matchResult.x].state = 2;
                        hero.stopRequested = true;
                    }
                    if (this.objects[25].state == 0 && this.objects[25].onScreen == 1 && scriptRunner.matchTrigger(hero.facingLeft, (short)14)) {
                        this.objects[25].state = 2;
                    }
                    if (this.objects[26].state == 0 && this.objects[26].onScreen == 1 && scriptRunner.matchTrigger(hero.facingLeft, (short)18)) {
                        hero.textIndex = 3;
                        this.canvas.dialogActive = true;
                        enemyManager.enemies[5].animState = 2;
                        enemyManager.enemies[5].frameIndex = 0;
                    }
                    // Trigger 97 starts a pan on object 29 with the matched group.
                    if (hero.animState == 0 && scriptRunner.matchTrigger(hero.facingLeft, (short)97)) {
                        this.objects[29].animGroup = (byte)scriptRunner.matchResult.x;
                        if ((hero.animState < 12 || hero.animState >= 14) && hero.animState != 26 && hero.animState != 25) {
                            hero.animState = 0;
                            hero.frameIndex = 0;
                        }
                    }
                }
                // Trigger 16 starts the final scene. The switch to scene 1, its camera height and
                // the reload happen only from scene 0, with sceneIndex set before loadLevel.
                if (scriptRunner.matchTrigger(hero.facingLeft, (short)16)) {
                    hero.frozen = true;
                    hero.locked = true;
                    hero.facingLeft = true;
                    hero.mode = 0;
                    this.inCutscene = true;
                    if (hero.animState == 0) {
                        hero.animState = 2;
                        hero.frameIndex = 0;
                    }
                    if (this.sceneIndex == 0) {
                        this.sceneIndex = 1;
                        this.canvas.cameraY = -85;
                        this.animations.setImage(this.canvas.floorImage);
                        this.loadLevel((byte)0);
                        enemyManager.loadLevel(0, this.sceneIndex);
                    }
                }
            }
            if (this.sceneIndex == 1) {
                this.updateLevel1LastScene(hero, scriptRunner, enemyManager, gameMap);
                return;
            }
            // Finishes the pan on object 29; group 19 ends with dialog 2.
            if (this.objects[29].animGroup != -1 && !this.advanceCameraPan(hero, gameMap, (byte)29)) {
                if (this.objects[29].animGroup == 19) {
                    hero.textIndex = 2;
                    this.canvas.dialogActive = true;
                }
                this.objects[29].animGroup = -1;
            }
            // A visible object among 19 to 25 that is stopped or finished releases the hero;
            // object 24 finished also sets checkpoint 1.
            for (int i = 19; i <= 25; ++i) {
                if (this.objects[i].onScreen == 1 && (this.objects[i].state == 4 || this.objects[i].state == 1)) {
                    hero.paused = false;
                    hero.frozen = false;
                    if (this.objects[24].state == 4) {
                        hero.checkpoint = 1;
                    }
                }
            }
            // Playing objects queue camera pans: 19 starts group 15, the first playing object
            // among 21 to 23 starts group j - 5 (16 to 18), and 20 only freezes the hero.
            if (this.objects[19].state == 2 && this.objects[19].onScreen == 1) {
                this.objects[29].animGroup = 15;
                hero.frozen = true;
            }
            if (this.objects[20].state == 2 && this.objects[20].onScreen == 1) {
                hero.frozen = true;
            }
            else {
                for (int j = 21; j < 24; ++j) {
                    if (this.objects[j].onScreen == 1 && this.objects[j].state == 2) {
                        this.objects[29].animGroup = (byte)(j - 5);
                        hero.frozen = true;
                        break;
                    }
                }
            }
            // When object 22, 23 or 24 is playing at or past its stopFrame, pans stop and the hero
            // is set idle, standing on part 6, 7 or 10 of that frame: y = object y + part top -
            // hero bounds height. Object 24 also freezes vertical scroll and shifts cameraY by 6
            // per call.
            if (this.objects[22].state == 2 && this.objects[22].frame >= this.objects[22].stopFrame) {
                this.objects[29].animGroup = -1;
                hero.paused = true;
                hero.frozen = true;
                hero.stopRequested = true;
                hero.animState = 0;
                hero.frameIndex = 0;
                final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = this.objects[22].y + this.animations.groups[this.objects[22].animGroup].frames[this.objects[22].frame].parts[6].top - bounds.height;
            }
            if (this.objects[23].state == 2 && this.objects[23].frame >= this.objects[23].stopFrame) {
                this.objects[29].animGroup = -1;
                hero.paused = true;
                hero.frozen = true;
                hero.stopRequested = true;
                hero.animState = 0;
                hero.frameIndex = 0;
                final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = this.objects[23].y + this.animations.groups[this.objects[23].animGroup].frames[this.objects[23].frame].parts[7].top - bounds.height;
            }
            if (this.objects[24].state == 2 && this.objects[24].frame >= this.objects[24].stopFrame) {
                this.objects[29].animGroup = -1;
                gameMap.scrollFrozenY = true;
                this.canvas.cameraY += 6;
                hero.paused = true;
                hero.frozen = true;
                hero.stopRequested = true;
                hero.animState = 0;
                hero.frameIndex = 0;
                final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                hero.position.y = this.objects[24].y + this.animations.groups[this.objects[24].animGroup].frames[this.objects[24].frame].parts[10].top - bounds.height;
            }
            // Same hazard boxes as for level index 1.
            for (int k = 0; k <= 2; ++k) {
                if (hero.animState != 15 && this.objects[k].onScreen == 1) {
                    final Box hitBox = this.animations.getFrameBounds(this.objects[k].animGroup, 0, 0);
                    hitBox.x += this.objects[k].x + 12;
                    hitBox.y += this.objects[k].y;
                    hitBox.width -= 24;
                    if (this.checkPlayerHit(hero, hitBox)) {
                        break;
                    }
                }
            }
            // Objects 19 to 22 cue enemies 0 to 3 to animation 4 when they reach frames 18, 7, 18
            // and 23 respectively.
            int enemyIndex = 0;
            for (int l = 19; l <= 22; ++l) {
                final byte[] triggerFrames = { 18, 7, 18, 23 };
                if (this.objects[l].frame == triggerFrames[enemyIndex]) {
                    enemyManager.enemies[enemyIndex].animState = 4;
                    enemyManager.enemies[enemyIndex].frameIndex = 0;
                }
                ++enemyIndex;
            }
            // Object 25 reaching frame 3 sets enemy 5 to animation 4 unless it already is in it.
            if (this.objects[25].frame == 3 && enemyManager.enemies[5].animState != 4) {
                enemyManager.enemies[5].animState = 4;
                enemyManager.enemies[5].frameIndex = 0;
            }
            // Enemy 5's sensor x reaching 360 in either direction during animation 3 resets the
            // enemy and its sensor and starts object 26.
            if (Math.abs(enemyManager.enemies[5].sensor.x) >= 360 && enemyManager.enemies[5].animState == 3) {
                enemyManager.enemies[5].animState = 0;
                enemyManager.enemies[5].frameIndex = 0;
                this.objects[26].state = 2;
                enemyManager.enemies[5].sensor.x = 0;
            }
            // From frame 2 of object 26 on, a hero to the right of enemy 5 is killed with the same
            // animation choice as the other direct kills.
            if (this.objects[26].frame >= 2 && hero.position.x > enemyManager.enemies[5].position.x) {
                if ((hero.animState == 12 && hero.frameIndex == 2) || hero.animState == 13 || hero.animState == 25) {
                    hero.animState = 26;
                    hero.frameIndex = 0;
                    hero.health = 0;
                }
                else if (hero.animState != 24 && hero.animState != 26 && hero.animState != 22 && hero.animState != 21) {
                    hero.animState = 24;
                    hero.frameIndex = 0;
                    hero.health = 0;
                }
            }
            // Block size comes from object 27's current frame and is used for block 28 as well.
            final short blockWidth = (short)this.animations.groups[this.objects[27].animGroup].frames[this.objects[27].frame].width;
            final short blockHeight = (short)this.animations.groups[this.objects[27].animGroup].frames[this.objects[27].frame].height;
            // Block 27 is pushed by a right-facing hero with overlap type 1. Animation 13 becomes
            // 12 at frame 3, which the next check turns into 14 in the same call. Animations
            // outside the listed set become idle against the block's left side, with feet at the
            // block's bottom, and animation 2 becomes 33 at the same place. In animations 33 to
            // 35, the block follows the hero's right edge.
            if (this.objects[27].state == 0 && this.objects[27].onScreen == 1) {
                final Box blockBox = new Box(this.objects[27].x, this.objects[27].y, blockWidth, blockHeight);
                final Box heroBox = new Box(0, 0, 0, 0);
                heroBox.x = hero.position.x + hero.frameRect.x;
                heroBox.y = hero.position.y + hero.frameRect.y;
                heroBox.width = hero.frameRect.width;
                heroBox.height = hero.frameRect.height;
                if (Collision.overlapType(heroBox, blockBox) == 1 && !hero.facingLeft) {
                    if (hero.animState == 13) {
                        hero.animState = 12;
                        hero.frameIndex = 3;
                    }
                    if (hero.animState == 12 && hero.frameIndex == 3) {
                        hero.animState = 14;
                        hero.frameIndex = 0;
                    }
                    else if (hero.animState != 0 && hero.animState != 33 && hero.animState != 34 && hero.animState != 35 && hero.animState != 2 && hero.animState != 36 && hero.animState != 15 && hero.animState != 27 && hero.animState != 28 && hero.animState != 29 && hero.animState != 30 && hero.animState != 31 && hero.animState != 32 && hero.animState != 20) {
                        hero.animState = 0;
                        hero.frameIndex = 0;
                        final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                        hero.position.y = this.objects[27].y + blockHeight - bounds.height;
                        hero.position.x = this.objects[27].x - hero.position.width;
                        hero.frameRect.y = 0;
                        hero.frameRect.x = 0;
                    }
                    else if (hero.animState == 2) {
                        hero.animState = 33;
                        hero.frameIndex = 0;
                        final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                        hero.position.y = this.objects[27].y + blockHeight - bounds.height;
                        hero.position.x = this.objects[27].x - hero.position.width;
                        hero.frameRect.y = 0;
                    }
                    if (hero.animState == 33 || hero.animState == 34 || hero.animState == 35) {
                        this.objects[27].x = (short)(hero.position.x + hero.position.width);
                    }
                }
            }
            // Mirror of block 27 for a left-facing hero with overlap type 3: the hero is placed
            // against the block's right side, and the block follows the hero's left edge.
            if (this.objects[28].state == 0 && this.objects[28].onScreen == 1) {
                final Box blockBox = new Box(this.objects[28].x, this.objects[28].y, blockWidth, blockHeight);
                final Box heroBox = new Box(0, 0, 0, 0);
                heroBox.x = hero.position.x + hero.frameRect.x;
                heroBox.y = hero.position.y + hero.frameRect.y;
                heroBox.width = hero.frameRect.width;
                heroBox.height = hero.frameRect.height;
                if (Collision.overlapType(heroBox, blockBox) == 3 && hero.facingLeft) {
                    if (hero.animState == 13) {
                        hero.animState = 12;
                        hero.frameIndex = 3;
                    }
                    if (hero.animState == 12 && hero.frameIndex == 3) {
                        hero.animState = 14;
                        hero.frameIndex = 0;
                    }
                    else if (hero.animState != 0 && hero.animState != 33 && hero.animState != 34 && hero.animState != 35 && hero.animState != 2 && hero.animState != 36 && hero.animState != 15 && hero.animState != 27 && hero.animState != 28 && hero.animState != 29 && hero.animState != 30 && hero.animState != 31 && hero.animState != 32 && hero.animState != 20) {
                        hero.animState = 0;
                        hero.frameIndex = 0;
                        final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                        hero.position.y = this.objects[28].y + blockHeight - bounds.height;
                        hero.position.x = this.objects[28].x + blockWidth;
                        hero.frameRect.y = 0;
                        hero.frameRect.x = 0;
                    }
                    else if (hero.animState == 2) {
                        hero.animState = 33;
                        hero.frameIndex = 0;
                        final Box bounds = hero.animator.getBounds(hero.animState, hero.frameIndex);
                        hero.position.y = this.objects[28].y + blockHeight - bounds.height;
                        hero.position.x = this.objects[28].x + blockWidth;
                        hero.frameRect.y = 0;
                    }
                    if (hero.animState == 33 || hero.animState == 34 || hero.animState == 35) {
                        this.objects[28].x = (short)(hero.position.x - blockWidth);
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * Returns true whenever the hero box overlaps box, except in animations 24 and 11, so callers
     * stop at the first contact even when the hero is already dying. In attack animations 29 to
     * 32, the box is cut to 40 pixels: its right end when facing left (width 64 moves x by 24),
     * and its left end otherwise. A hit sets health 0: animation 12 at frame 2, 13 and 25 go to
     * 26; 21 goes to 22; others go to 24 unless already in 22, 24 or 26.
     */
    private boolean checkPlayerHit(final Hero hero, final Box box) {
        final Box heroBox = new Box(0, 0, 0, 0);
        heroBox.x = hero.position.x;
        heroBox.y = hero.position.y;
        heroBox.width = hero.position.width;
        heroBox.height = hero.position.height;
        if (hero.animState >= 29 && hero.animState <= 32) {
            if (hero.facingLeft) {
                heroBox.x += heroBox.width - 40;
            }
            heroBox.width = 40;
        }
        if (Collision.overlapType(heroBox, box) > 0 && hero.animState != 24 && hero.animState != 11) {
            if ((hero.animState == 12 && hero.frameIndex == 2) || hero.animState == 13 || hero.animState == 25) {
                hero.animState = 26;
                hero.frameIndex = 0;
                hero.health = 0;
            }
            else if (hero.animState != 24 && hero.animState != 26 && hero.animState != 22) {
                if (hero.animState == 21) {
                    hero.animState = 22;
                }
                else {
                    hero.animState = 24;
                }
                hero.frameIndex = 0;
                hero.health = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Steps the camera pan stored in objects[index], whose animGroup is the path and whose frame
     * is the step counter. Returns true when a step was taken, and false once all frames are used,
     * after resetting frame to 0 and releasing the hero and scroll. Callers set animGroup to -1 on
     * false so the pan does not run again.
     */
    private boolean advanceCameraPan(final Hero hero, final GameMap gameMap, final byte index) {
        final short group = this.objects[index].animGroup;
        if (this.animations.groups[group].frameCount > this.objects[index].frame) {
            gameMap.scrollFrozenX = true;
            gameMap.scrollFrozenY = true;
            hero.frozen = true;
            hero.stopRequested = true;
            this.inCutscene = true;
            final Box bounds = this.animations.getBounds(group, this.objects[index].frame);
            // Frame 0 saves the current camera in the object's x and y, then jumps to the absolute
            // position given by frame 0's bounds; bounds x 300, for example, gives cameraX -300.
            if (this.objects[index].frame == 0) {
                this.objects[index].x = this.canvas.cameraX;
                this.objects[index].y = this.canvas.cameraY;
                this.canvas.cameraX = (short)(-bounds.x);
                this.canvas.cameraY = (short)(-bounds.y);
                this.scroll.x = 0;
                this.scroll.y = 0;
            }
            else {
                // Later frames move the camera by their bounds and add the move to scroll.
                this.canvas.cameraX -= bounds.x;
                this.canvas.cameraY -= bounds.y;
                this.scroll.x += bounds.x;
                this.scroll.y += bounds.y;
            }
            ++this.objects[index].frame;
            return true;
        }
        if (this.animations.groups[group].frameCount <= this.objects[index].frame) {
            // A pan whose later moves sum to zero returns the camera to the saved position;
            // otherwise the camera stays where the pan ended.
            if (this.scroll.y == 0 && this.scroll.x == 0) {
                this.canvas.cameraX = this.objects[index].x;
                this.canvas.cameraY = this.objects[index].y;
            }
            this.inCutscene = false;
            this.objects[index].frame = 0;
            hero.paused = false;
            hero.frozen = false;
            gameMap.scrollFrozenX = false;
            gameMap.scrollFrozenY = false;
            return false;
        }
        return false;
    }
    
    /**
     * Writes fixed originX and originY values into frame 0 of the groups used as camera pans for
     * the level and scene just loaded; n walks the origin array in step with the group index.
     * Level index 0, scene 1 uses (524, 85), matching the camera offsets set in
     * updateLevel1LastScene.
     */
    private void setCameraPanStarts(final byte level) {
        int n = 0;
        switch (level) {
            case 0: {
                if (this.sceneIndex == 0) {
                    final Box[] origins = { new Box(142, 378, 0, 0), new Box(865, 376, 0, 0), new Box(421, 419, 0, 0), new Box(1008, 418, 0, 0), new Box(142, 376, 0, 0) };
                    for (int i = 15; i <= 19; ++i) {
                        this.animations.groups[i].frames[0].originX = origins[n].x;
                        this.animations.groups[i].frames[0].originY = origins[n].y;
                        ++n;
                    }
                    break;
                }
                this.animations.groups[4].frames[0].originX = 524;
                this.animations.groups[4].frames[0].originY = 85;
                break;
            }
            case 1: {
                if (this.sceneIndex == 1) {
                    this.animations.groups[3].frames[0].originX = 1296;
                    this.animations.groups[3].frames[0].originY = 48;
                    break;
                }
                final Box[] origins = { new Box(1712, 200, 0, 0), new Box(0, 224, 0, 0), new Box(1302, 48, 0, 0) };
                for (int j = 5; j <= 6; ++j) {
                    this.animations.groups[j].frames[0].originX = origins[n].x;
                    this.animations.groups[j].frames[0].originY = origins[n].y;
                    ++n;
                }
                break;
            }
            case 2:
            case 3: {
                final Box[] origins = { new Box(907, 701, 0, 0), new Box(588, 701, 0, 0), new Box(1128, 1269, 0, 0), new Box(464, 1269, 0, 0) };
                for (int k = 15; k <= 18; ++k) {
                    this.animations.groups[k].frames[0].originX = origins[n].x;
                    this.animations.groups[k].frames[0].originY = origins[n].y;
                    ++n;
                }
                break;
            }
        }
    }
    
    /**
     * Final scene of level index 0. Trigger 17 releases the hero at a fixed view with scroll
     * frozen, and the hero's animation 36 steps objects 2 and 3 frame by frame. Once both are
     * finished, the view shakes until at least 30 calls have passed; then object 1 plays and a pan
     * runs on object 4. Object 1 finishing ends the level, and exceptions end the call silently.
     */
    private void updateLevel1LastScene(final Hero hero, final ScriptRunner scriptRunner, final EnemyManager enemyManager, final GameMap gameMap) {
        try {
            if (scriptRunner.currentSequence > 0) {
                if (scriptRunner.matchTrigger(hero.facingLeft, (short)17)) {
                    this.canvas.cameraX = -524;
                    this.canvas.cameraY = -85;
                    hero.stopRequested = true;
                    hero.anyKeyHeld = false;
                    this.inCutscene = false;
                    hero.frozen = false;
                    hero.locked = false;
                    gameMap.scrollFrozenX = true;
                    gameMap.scrollFrozenY = true;
                    enemyManager.enemies[0].alerted = true;
                    hero.textIndex = 4;
                    this.canvas.dialogActive = true;
                }
                if (hero.animState == 36) {
                    // Only frame 7 when facing left, or frame 4 when facing right, counts. Trigger
                    // 15 then advances the object named in matchResult.x by one frame, and the
                    // same index also selects the animation group for the frame count.
                    if ((hero.facingLeft && hero.frameIndex == 7) || (!hero.facingLeft && hero.frameIndex == 4)) {
                        if (scriptRunner.matchTrigger(hero.facingLeft, (short)15)) {
                            ++this.objects[scriptRunner.matchResult.x].frame;
                        }
                        if (this.animations.groups[scriptRunner.matchResult.x].frameCount <= this.objects[scriptRunner.matchResult.x].frame + 1) {
                            this.objects[scriptRunner.matchResult.x].state = 4;
                        }
                    }
                    // Finishing both objects 2 and 3 with object 3 as the match switches the hero
                    // to animation 37 facing right.
                    if (scriptRunner.matchResult.x == 3 && this.objects[2].state == 4 && this.objects[3].state == 4) {
                        hero.animState = 37;
                        hero.facingLeft = false;
                        hero.frameIndex = 0;
                    }
                }
            }
            if (this.objects[2].state == 4 && this.objects[3].state == 4) {
                enemyManager.enemies[0].alerted = false;
                hero.frozen = true;
                // shake the view up and down
                this.canvas.cameraY += (this.frameCounter % 2 == 0) ? 2 : -2;
                ++this.frameCounter;
                // Health is held at 100 for the whole shake.
                hero.health = 100;
                // After at least 30 shake calls with enemy 0 in animation 0, and only before
                // object 1 has started, objects 0, 2 and 3 hide and object 1 plays. Enemy 0 and
                // the hero change animation, and a pan with group 4 starts on object 4.
                if (enemyManager.enemies[0].animState == 0 && this.frameCounter >= 30 && this.objects[1].state != 2) {
                    this.objects[2].state = 5;
                    this.objects[3].state = 5;
                    this.objects[0].state = 5;
                    this.objects[1].state = 2;
                    enemyManager.enemies[0].animState = 5;
                    enemyManager.enemies[0].frameIndex = 0;
                    hero.animState = 38;
                    hero.frameIndex = 0;
                    hero.facingLeft = false;
                    hero.paused = true;
                    this.objects[4].animGroup = 4;
                }
            }
            if (this.objects[4].animGroup != -1 && !this.advanceCameraPan(hero, gameMap, (byte)4)) {
                this.objects[4].animGroup = -1;
            }
            // Object 1 reaching state 4 completes the level.
            if (this.objects[1].state == 4) {
                hero.levelComplete = true;
            }
        }
        catch (Exception ex) {
        }
    }
}
