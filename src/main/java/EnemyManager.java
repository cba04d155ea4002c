/*
 * Runs the enemies of a level. It loads each enemy's starting state and animation data from
 * resource files, advances a per-type state machine every tick, settles damage in both directions
 * with the hero, and draws bodies, projectiles and health bars. loadLevel must run first, because
 * it fills enemies, projectiles and enemyCount, which update and render then walk by the same
 * index. An enemy's type picks both its animations slot and its AI routine. Its
 * animState/frameIndex pair picks the frame whose bounds set its size, its per-tick movement and
 * its hit boxes. The hero is changed directly here: its state, position and health are all
 * written.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * overlapType and isOnScreen are inherited from Collision; every call here only tests whether the
 * result is greater than 0.
 */
public final class EnemyManager extends Collision {

    public GameScreen game;       // Owning game screen
    /**
     * Number of records read from the level file. update and render loop up to this value, and
     * loadEnemies sizes enemies and projectiles from the same value, so the three stay in step.
     */
    public short enemyCount;      
    /**
     * One slot per enemy, shared by index: projectiles[i] belongs to enemies[i], even though only
     * guards with index 2 or 3 ever fire.
     */
    public Projectile[] projectiles; 
    /**
     * The array index doubles as an enemy id that several behaviours test directly, such as ids
     * 0–3 in updateGuard and ids 5–10 in updateFlyer.
     */
    public ActorState[] enemies;  
    /**
     * Indexed by enemy type, since render and every AI routine read animations[type]; a type of 6
     * or more has no slot.
     */
    public Animation[] animations = new Animation[6];

    // --- Lifecycle ---

    public EnemyManager(GameScreen game) {
        this.game = game;
        // The slots are created up front so that loadLevel only has to attach images, and
        // loadEnemies only animation data, to existing objects.
        for (int i = 0; i < 6; i++) {
            animations[i] = new Animation(this);
        }
    }

    /**
     * Loads level-specific graphics and enemy data
     */
    public final void loadLevel(int levelIndex, int sceneIndex) {
        System.out.println("How many times loadenemy animations is callled");
        // Each branch attaches sprite sheets to the slots the level uses and then reads the enemy
        // file. Slots a branch does not touch keep whatever an earlier call put in them.
        switch (levelIndex) {
            
            // The two scenes of level 0 use different slots: scene 1 uses slot 0 and scene 0 uses
            // slot 1. loadEnemies follows the same split when it picks the .ani file.
            case 0: // Level 1
                if (sceneIndex == 1) {
                    animations[0].setImage(game.ledgeImage);
                                    loadEnemies((byte) 0, sceneIndex);
               
                } else if (sceneIndex == 0) {
                     animations[1].setImage(game.cloudImage);
                    loadEnemies((byte) 0, sceneIndex);
                 
                }
                break;

            // Level 1 scene 0 uses slots 2 and 3; scene 1 uses slots 4 and 5.
            case 1: // Level 2
                if (sceneIndex == 0) {
                 
                    animations[2].setImage(game.pillarImage2);
                    animations[3].setImage(game.pillarImage1);
                    loadEnemies((byte) 1, sceneIndex);
                } else if (sceneIndex == 1) {
                    animations[4].setImage(game.extraImage1);
                    animations[5].setImage(game.extraImage2);
                    loadEnemies((byte) 1, sceneIndex);
                }
                break;

            // Levels 2 and 3 share slots and data and always pass scene 0, so the null entries in
            // the second row of the file table are never reached from here.
            case 2: // Level 3
            case 3:
                animations[2].setImage(game.pillarImage2);
                animations[3].setImage(game.pillarImage1);
                loadEnemies((byte) 2, 0);
                break;
                
          
        }
    }

    private void loadEnemies(byte levelIndex, int sceneIndex) {
        try {
            // The row is the scene and the column is the level. For example, [0][1] is the level 2
            // file and [1][0] is the level 1 last-scene file. Column 3 reuses the level 3 file.
            String[][] fileNames = {
                    {"/level1_Enemy_Positions.dat", "/level2_Enemy_Positions.dat", "/level3_Enemy_Positions.dat", "/level3_Enemy_Positions.dat"},
                    {"/level1_Last_Enemy_Positions.dat", "/level2_Last_Enemy_Positions.dat", null, null}
            };

            InputStream is = getClass().getResourceAsStream(fileNames[sceneIndex][levelIndex]);
            DataInputStream ds = new DataInputStream(is);

            // 1. Load Enemies
            enemyCount = DataReader.readShort(ds);
            // Each record is read field by field in a fixed order that must match the file. One
            // missing or extra read would shift every later field and every later enemy.
            enemies = new ActorState[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                enemies[i] = new ActorState();
                // Box arguments here and below are x, y, width and height, matching how the
                // constructor and setBounds are used elsewhere in this class.
                enemies[i].position = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                enemies[i].animState = DataReader.readByte(ds);
                enemies[i].type = DataReader.readByte(ds);

                // Flags are stored as bytes, and any nonzero value counts as true.
                if (DataReader.readByte(ds) != 0) enemies[i].facingLeft = true; else enemies[i].facingLeft = false;
                enemies[i].frameIndex = DataReader.readShort(ds);
                if (DataReader.readByte(ds) != 0) enemies[i].dead = true; else enemies[i].dead = false;
                // Two bytes of each record are skipped and not stored.
                DataReader.skipBytes(2L, ds);
                // Hit points are not read from the file: every enemy starts at 100, and two
                // 50-point hits in resolveCollisions bring it to 0.
                enemies[i].hitPoints = 100;
                // A stored width of 0 turns off render's left-facing width correction for the
                // first frame drawn.
                enemies[i].lastFrameWidth = DataReader.readShort(ds);
                enemies[i].frameRect = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                enemies[i].sensor = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                // The meaning depends on the type: for chasers it is a patrol x limit (see
                // steerPatrol), and for hoppers it is a hop index from 0 to 3 (see updateHopper).
                enemies[i].waypoint = DataReader.readShort(ds);
                enemies[i].ticks = DataReader.readByte(ds);
                if (DataReader.readByte(ds) != 0) enemies[i].alerted = true; else enemies[i].alerted = false;
            }

            // 2. Init Projectiles (matches enemy count)
            projectiles = new Projectile[enemyCount];
            // Projectiles start in their default state; fireProjectile sets their position and
            // inFlight when a guard shoots.
            for (int i = 0; i < enemyCount; i++) {
                projectiles[i] = new Projectile();
            }

            // The stream is closed before the .ani files are read, because animation loading does
            // not use it.
            is.close();           
            // Loads animation data into the same slots whose images loadLevel has just set, using
            // the same level and scene split.
            switch (levelIndex) {
                case 0: 
              
                    if (sceneIndex == 0) {
                        animations[1].loadAnimation("/stonewarrior_animations.ani");

                    } else {
                   	 animations[0].loadAnimation("/isana_animations.ani");

                    }
                    break;

                case 1: 
                    
                    if (sceneIndex == 0) {
                  
                        animations[2].loadAnimation("/darinda_simple_animations.ani");
                        animations[3].loadAnimation("/darinda_boss_animations.ani");
                    } else {
                        animations[4].loadAnimation("/Priest_animations.ani");
                        animations[5].loadAnimation("/Level2_Child_Animations.ani");
                    }
                    break;

                case 2:
                case 3:  
                    animations[2].loadAnimation("/darinda_simple_animations.ani");
                    animations[3].loadAnimation("/darinda_boss_animations.ani");
                    break;
                
                default:
                    break;
            }

        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------

    public final void render(Graphics g, short camX, short camY) {
        for (int i = 0; i < enemyCount; i++) {
            // --- Render Body ---
            if (!enemies[i].dead) {
                byte stateID = enemies[i].animState;
                // The body box is resized to the current frame on every draw, so update's
                // collision checks use the size of the frame drawn last.
                short frameIdx = enemies[i].frameIndex;

                // Sync size with current frame
                enemies[i].position.width = animations[enemies[i].type].groups[stateID].frames[frameIdx].width;
                enemies[i].position.height = animations[enemies[i].type].groups[stateID].frames[frameIdx].height;

                // Fix flipping offset
                if (enemies[i].facingLeft && enemies[i].lastFrameWidth > 0) {
                    // Keeps the right edge still when a left-facing sprite changes width. With
                    // lastFrameWidth 40 and a new width of 52, x moves 12 to the left. A stored
                    // width of 0, set after a hopper teleports, skips this once.
                    enemies[i].position.x -= enemies[i].position.width - enemies[i].lastFrameWidth;
                }

                // Screen coordinates are the world position plus the camera values, cut down to
                // short.
                short dx = (short) (enemies[i].position.x + camX);
                short dy = (short) (enemies[i].position.y + camY);

                // Off-screen enemies are not drawn, but lastFrameWidth is still updated below,
                // which keeps the width correction in step when they come back into view.
                if (isOnScreen(enemies[i].position, camX, camY) > 0) {
                    // Health bar for enemy types 2 and 3
                    if (enemies[i].type == 3 || enemies[i].type == 2) {
                        // The bar is drawn before the sprite, at a fixed offset above it.
                        drawHealthBar(g, i, dx, dy);
                    }
                    animations[enemies[i].type].drawAnimation(g, enemies[i].facingLeft, 
                            enemies[i].animState, (short) (byte) frameIdx, dx, dy);
                }

                // Stored after drawing so that the next draw compares against this frame's width.
                enemies[i].lastFrameWidth = (short) animations[enemies[i].type].groups[stateID].frames[frameIdx].width;
            }

            // --- Render Projectiles ---
            switch (game.levelIndex) { 
                // Only level 0 draws projectiles, and only for type 1 enemies. This block sits
                // outside the dead check, so a shot in flight is still drawn after its shooter
                // dies.
                case 0: 
                    if (enemies[i].type == 1) {
                        // Group 9 of the shooter's animation holds the projectile frames; the box
                        // uses the current frame's size for the visibility test.
                        Box projectileBox = new Box(projectiles[i].x, projectiles[i].y,
                                animations[enemies[i].type].groups[9].frames[projectiles[i].frameIndex].width,
                                animations[enemies[i].type].groups[9].frames[projectiles[i].frameIndex].height);
                        
                        if (projectiles[i].inFlight && isOnScreen(projectileBox, camX, camY) > 0) {
                            animations[enemies[i].type].drawAnimation(g, enemies[i].facingLeft, (short) 9, 
                                    projectiles[i].frameIndex, 
                                    (short) (projectiles[i].x + camX), (short) (projectiles[i].y + camY));
                        }
                    }
                    break;
                
                default: 
                    break;
            }
        }
    }

    /**
     * Each tick runs three steps per enemy in order: the type's AI routine, then the movement
     * offset of the frame, then the level's projectile or collision checks.
     */
    public final void update(Hero player) {
        for (byte i = 0; i < enemyCount; i++) {
            // While the hero is in state 15, no enemy AI or movement runs. resolveCollisions below
            // still runs in that state, and that is how state 15 can kill enemies.
            if (!enemies[i].dead && player.animState != 15) {
                // --- Standard AI Update ---
                switch (enemies[i].type) {
                    // Type 0 also tests its own attack frames against the hero on every tick.
                    case 0: 
                        updateRunner(i, player);
                        applyMeleeHit(i, player);
                        break;
                    case 1:
                        updateGuard(i, player);
                        break;
                    case 2:
                        updateChaser(i, player);
                        break;
                    case 3:
                        updateFlyer(i, player);
                        break;
                    case 4:
                        updateHopper(i, player);
                        break;
                    case 5:
                        // The sentinel routine takes no hero; it reacts only to the states of
                        // enemies 0 and 1.
                        updateSentinel(i);
                        break;
                }

                // Update World Positions
                enemies[i].frameRect = animations[enemies[i].type].getBounds(
                        enemies[i].animState, enemies[i].frameIndex);

                // Each frame's bounds carry a movement offset, mirrored when the enemy faces left.
                // An x of 4 moves the enemy 4 px right when it faces right and 4 px left when it
                // faces left.
                if (enemies[i].facingLeft) enemies[i].frameRect.x = -enemies[i].frameRect.x;
                enemies[i].position.x += enemies[i].frameRect.x;
                enemies[i].position.y += enemies[i].frameRect.y;
                // For index 5 the sensor moves by the same x offset, because updateGuard does not
                // rebuild that enemy's sensor.
                if (i == 5) enemies[5].sensor.x += enemies[5].frameRect.x;
            }

            // --- Specific level Projectiles & Collisions ---
            switch (game.levelIndex) { 
                // These checks run for dead enemies too, so a shot already fired keeps flying and
                // can still hit the hero.
                case 0: 
                    if (enemies[i].type == 1) updateProjectile(i, player);
                    break;
                case 1: 
                case 2: 
                case 3: 
                    resolveCollisions(i, player);
                    break;
               
            }
        }
    }

    // ---------------------------------------------------------

    private void updateGuard(byte id, Hero player) {
        // 1. Calculate Aggro Range
        if (id != 5) { 
            // The sensor is rebuilt from the position each tick, except for id 5. Facing left, it
            // starts 144 px left and is 144+40=184 wide. Facing right, it starts 8 px left and is
            // 10*8+90=170 wide. In both cases it starts 8 px above the enemy and is 8+60=68 tall.
            if (enemies[id].facingLeft) { // Facing Left
                enemies[id].sensor.x = enemies[id].position.x - 144; 
                enemies[id].sensor.width = 1 * (enemies[id].position.x - enemies[id].sensor.x) + 40;
            } else { // Facing Right
                enemies[id].sensor.x = enemies[id].position.x - 8; 
                enemies[id].sensor.width = 10 * (enemies[id].position.x - enemies[id].sensor.x) + 90;
            }
            enemies[id].sensor.y = enemies[id].position.y - 8; 
            enemies[id].sensor.height = 1 * (enemies[id].position.y - enemies[id].sensor.y) + 60;
        }

        // 2. AI Timing Increment
        enemies[id].ticks++;

        // 3. Reaction to Player
        if (overlapType(player.position, enemies[id].sensor) > 0) { // Player spotted
            enemies[id].alerted = true;
            checkPlayerHit(id, player);

            // An attack starts only from idle, on ticks where ticks % 30 == 1 (1, 31, 61 …). The
            // choice depends on the array index, not the type: ids 0–1 use melee (state 7), ids
            // 2–3 shoot (state 6) only while their projectile is not in flight, and any other id
            // never attacks here.
            if (enemies[id].animState == 0 && enemies[id].alerted && (enemies[id].ticks % 30) == 1) {
                switch (id) {
                    case 0: case 1:
                        // Attack
                        enemies[id].animState = 7; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
                        break;
                    case 2: case 3:
                        // Attack with a projectile, one at a time
                        if (!projectiles[id].inFlight) {
                            enemies[id].animState = 6; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
                        }
                        break;
                }
            }
        } else {
            enemies[id].alerted = false;
        }

        // 4. Action Logic
        switch (enemies[id].animState) {
            case 0: enemies[id].frameIndex = 0; break; 
            case 1:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 2:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 3; enemies[id].frameIndex = 0;
                } break;
            case 3:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 3; enemies[id].frameIndex = 0;
                } break;
            case 4: // Removed when finished
                // Setting dead ends this enemy's AI, movement and body drawing, but its entry
                // stays in the arrays.
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) enemies[id].dead = true; break;
            case 5: // Removed when finished
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) enemies[id].dead = true; break;
            
            case 6: // Fire Projectile
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                }
                // The shot spawns on the tick frameIndex reaches 6. The group needs more than 6
                // frames for this: with exactly 6, the reset above sets frameIndex back to 0
                // first.
                if (enemies[id].frameIndex == 6) fireProjectile(id);
                break;

            case 7: // Contact attack
                enemies[id].frameIndex++;
                // Damage is tested on every frame of state 7, but applyContactDamage only hits on
                // frame 5.
                applyContactDamage(id, player);
                if (enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;

            case 8:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
        }
    }

    // --- Enemy Behaviors ---

    private void updateRunner(byte id, Hero player) {
        // Sensor
        enemies[id].sensor.x = enemies[id].position.x - 40;
        // The sensor does not depend on facing: it starts 40 px left of the enemy and 8 px below
        // its top, and is 120 wide and 80 tall.
        enemies[id].sensor.width = 120;
        enemies[id].sensor.y = enemies[id].position.y + 8;
        enemies[id].sensor.height = 80;

        // This block needs alerted to be true already when it is entered. No branch in this method
        // turns alerted on from false, so a runner acts only if its loaded flag was set.
        if (enemies[id].animState == 0 && enemies[id].alerted) {
            enemies[id].ticks++;
            if (overlapType(player.position, enemies[id].sensor) > 0) {
                enemies[id].alerted = true;
                // The runner turns toward the hero whenever the hero is inside the sensor.
                if (enemies[id].position.x < player.position.x) enemies[id].facingLeft = false;
                else enemies[id].facingLeft = true;

                // Every 40 ticks (1, 41, 81 …) the runner picks an attack by horizontal distance.
                // At 10 px it uses state 4, at 30 px state 3, and at 50 px state 2.
                if ((enemies[id].ticks % 40) == 1) {
                    // Pick the attack by distance to the player
                    byte dist = (byte) Math.abs(enemies[id].position.x - player.position.x);
                    if (dist <= 16) enemies[id].animState = 4;
                    else if (dist <= 36 && dist >= 16) enemies[id].animState = 3;
                    else if (dist > 36) enemies[id].animState = 2;
                    enemies[id].frameIndex = 0;
                }
            }
        }

        // The attack states 2–4 just play through and return to idle; the hit itself comes from
        // applyMeleeHit on frames 10–12.
        switch (enemies[id].animState) {
            case 0: enemies[id].frameIndex = 0; break;
            case 1:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 2:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 3:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 4:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 5: // Removed when finished
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) enemies[id].dead = true; break;
        }
    }

    /**
     * Clearing inFlight is what lets updateGuard start its next shooting state.
     */
    private void resetProjectile(byte id) {
        projectiles[id].inFlight = false;
        projectiles[id].frameIndex = 0;
    }
    
    /**
     * The spawn point is 62 px right of the shooter's x when it faces right, or 36 px left when it
     * faces left, and 32 px down in both cases. The direction is not stored: updateProjectile
     * reads the shooter's facing each tick, so the shot reverses if the shooter turns.
     */
    private void fireProjectile(byte id) {
        projectiles[id].inFlight = true;
        // Adjust projectile spawn based on direction
        if (!enemies[id].facingLeft) {
            projectiles[id].x = (short) (enemies[id].position.x + 62);
        } else {
            projectiles[id].x = (short) (enemies[id].position.x - 36);
        }
        projectiles[id].y = (short) (enemies[id].position.y + 32);
        projectiles[id].frameIndex = 0;
    }

    private void updateChaser(byte id, Hero player) {
        // Sensor Logic
        enemies[id].sensor.width = 90;
        // The sensor is a 90x60 box directly in front. Facing right, it starts at the enemy's
        // right edge; facing left, it ends at the enemy's x.
        enemies[id].sensor.height = 60;
        enemies[id].sensor.y = enemies[id].position.y;
        enemies[id].sensor.x = enemies[id].position.x;
        enemies[id].sensor.x += !enemies[id].facingLeft ? enemies[id].position.width : -enemies[id].sensor.width;

        enemies[id].ticks++;

        // Death or Combat logic
        if (enemies[id].hitPoints <= 0 && enemies[id].animState != 5 && enemies[id].type == 2) {
            // At 0 hit points the death state starts once; the != 5 test keeps it from restarting
            // on every tick.
            enemies[id].animState = 5; // Play Death Animation
            enemies[id].frameIndex = 0;
        } else if (overlapType(player.position, enemies[id].sensor) > 0 && enemies[id].animState != 5) {
            enemies[id].alerted = true;
            // The push-back check applies only while the hero's animSet is 0.
            if (player.animSet == 0) checkPlayerHit(id, player);

            // Levels 2 & 3: enemies 1 and 2 wait until the ones before them are gone
            switch (game.levelIndex) {
                // Enemy 1 stays passive until enemy 0 is dead, and enemy 2 until both 0 and 1 are
                // dead, so in these levels they take turns.
                case 2:
                case 3:
                    switch (id) {
                        case 1: if (!enemies[0].dead) enemies[id].alerted = false; break;
                        case 2: if (!enemies[0].dead || !enemies[1].dead) enemies[id].alerted = false; break;
                    }
                    break;
            }
            
            // Move toward or attack the player
            if (enemies[id].alerted && player.comboCount == 1) {
                // Steering only happens while the hero's comboCount is 1.
                steerPatrol(id, player);
            }
        } else {
            enemies[id].alerted = false;
        }

        switch (enemies[id].animState) {
            case 0: enemies[id].frameIndex = 0; break;
            case 1:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 2: // Move
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 3: // Hit
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 4: // Attack
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 5: // Death
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) enemies[id].dead = true; break;
        }
    }

    // Moves toward the patrol limit or attacks the player
    private void steerPatrol(byte id, Hero player) {
       
        // Facing right and idle: if the hero is more than 60 px ahead and the enemy is still left
        // of its waypoint, a nonzero waypoint starts a walk (state 2), while waypoint 0 attacks
        // every 20 ticks instead. Otherwise it attacks every 20 ticks when the hero is at most 59
        // px ahead. A gap of exactly 60 matches neither branch, and a hero behind gives a negative
        // gap, which counts as at most 59.
        if (enemies[id].animState == 0 && !enemies[id].facingLeft) {
            if (player.position.x - enemies[id].position.x > 60 && enemies[id].position.x < enemies[id].waypoint) {
                if (enemies[id].waypoint != 0) {
                    enemies[id].animState = 2; enemies[id].frameIndex = 0; // Move Forward
                } else if ((enemies[id].ticks % 20) == 1) {
                    enemies[id].animState = 4; enemies[id].frameIndex = 0; // Attack
                }
            } else if ((enemies[id].ticks % 20) == 1 && player.position.x - enemies[id].position.x <= 59) {
                enemies[id].animState = 4; enemies[id].frameIndex = 0; // Attack
            }
        }
        // Reached patrol limit (locked facing right/forward)
        if (enemies[id].animState == 2 && !enemies[id].facingLeft) {
             // The walk stops at the waypoint, with x snapped onto it. It also stops once the hero
             // is within 44 px ahead.
             if (enemies[id].position.x >= enemies[id].waypoint) {
                enemies[id].animState = 0; enemies[id].position.x = enemies[id].waypoint; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
            }
            if (player.position.x - enemies[id].position.x <= 44) {
                enemies[id].animState = 0; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
            }
        }

        // Left Facing Logic
        if (enemies[id].animState == 0 && enemies[id].facingLeft) {
            // Mirrors the right-facing case, except that the enemy must be more than 10 px past
            // its waypoint to start walking. With waypoint 200, it walks only while x is above
            // 210.
            if (enemies[id].position.x - player.position.x > 60 && enemies[id].position.x > (enemies[id].waypoint + 10)) {
                if (enemies[id].waypoint != 0) {
                    enemies[id].animState = 2; enemies[id].frameIndex = 0;
                } else if ((enemies[id].ticks % 20) == 1) {
                    enemies[id].animState = 4; enemies[id].frameIndex = 0;
                }
            } else if ((enemies[id].ticks % 20) == 1 && enemies[id].position.x - player.position.x <= 59) {
                enemies[id].animState = 4; enemies[id].frameIndex = 0;
            }
        }
        // Reached patrol limit (locked facing left/back)
         if (enemies[id].animState == 2 && enemies[id].facingLeft) {
            if (enemies[id].position.x <= (enemies[id].waypoint)) {
                enemies[id].animState = 0; enemies[id].position.x = enemies[id].waypoint; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
            }
            if (enemies[id].position.x - player.position.x <= 44) {
                enemies[id].animState = 0; enemies[id].frameIndex = 0; enemies[id].ticks = 0;
            }
        }
    }

    private void updateFlyer(byte id, Hero player) {
        // Setup Sensor
        if (game.levelIndex == 2 || game.levelIndex == 3) { 
            switch (id) {
                case 5: case 6: case 7: case 8: case 9: case 10:
                    enemies[id].sensor.height = 100; break;
                default: enemies[id].sensor.height = 60; break;
            }
        } else {
            enemies[id].sensor.height = 60;
        }
        enemies[id].sensor.width = 90;
        enemies[id].sensor.y = enemies[id].position.y;
        enemies[id].sensor.x = enemies[id].position.x;
        enemies[id].sensor.x += !enemies[id].facingLeft ? enemies[id].position.width : -enemies[id].sensor.width;

        enemies[id].ticks++;

        // Logic
        if (enemies[id].hitPoints <= 0 && enemies[id].animState != 8 && enemies[id].type == 3) {
            // Death starts once at 0 hit points; the != 8 test stops it from restarting.
            enemies[id].animState = 8; enemies[id].frameIndex = 0;
        } else if (overlapType(player.position, enemies[id].sensor) > 0 && enemies[id].animState != 8) {
            
            // There is no branch for level 0, so flyers there neither become alerted nor attack
            // through this path. Nothing in this method clears alerted once it is set.
            switch (game.levelIndex) {
                case 1: 
                    enemies[id].alerted = true;
                    if (player.animSet == 0) checkPlayerHit(id, player);
                    if (player.comboCount == 1 && enemies[id].alerted) triggerAttack(id, player);
                    break;
                case 2: 
                case 3: 
                    // Enemies 9 and 10 never become aggressive here; 5 to 8 don't push the player
                    if (id != 9 && id != 10) enemies[id].alerted = true;

                    if (id < 5 || id > 8) {
                        if (player.animSet == 0) checkPlayerHit(id, player);
                    }
                    if (player.comboCount == 1 && enemies[id].alerted) triggerAttack(id, player);
                    break;
            }
        }

        // States 5 and 6 test their hit box on every frame they play. The other states play to the
        // end and return to idle, and state 8 ends in removal.
        switch (enemies[id].animState) {
            case 0: enemies[id].frameIndex = 0; break;
            case 1:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 2: // Hit
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 3:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 4:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 5: // Forward attack
                // applyAttackBox runs before the frame advances and replaces the sensor with the
                // attack box.
                applyAttackBox(id, player);
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 6: // Downward attack
                applyAttackBox(id, player);
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 7:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 8: // Death
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) enemies[id].dead = true; break;
        }
    }

    /**
     * Attacks start only from idle. For ids 5–10, a hero whose top is more than 40 px below the
     * enemy's top gets the downward attack (for example, hero y 150 against enemy y 100), and
     * otherwise the forward one; both fire on ticks % 20 == 1. Other ids use the forward attack on
     * ticks % 30 == 1.
     */
    private void triggerAttack(byte id, Hero player) {
        if (enemies[id].animState == 0) {
            switch (id) {
                case 5: case 6: case 7: case 8: case 9: case 10:
                    // Attack pattern depends on the player's height
                    if (player.position.y - enemies[id].position.y > 40) {
                        if (enemies[id].ticks % 20 == 1) {
                            enemies[id].animState = 6; enemies[id].frameIndex = 0; // Downward attack
                        }
                    } else if (enemies[id].ticks % 20 == 1) {
                        enemies[id].animState = 5; enemies[id].frameIndex = 0; // Forward attack
                    }
                    break;
                default:
                    // Basic Attack
                    if (enemies[id].ticks % 30 == 1) {
                        enemies[id].animState = 5; enemies[id].frameIndex = 0;
                    }
                    break;
            }
        }
    }

    private void updateHopper(byte id, Hero player) {
        // Sensor
        enemies[id].sensor.width = 90;
        // The forward sensor is 90x50 and starts 8 px below the enemy's top.
        enemies[id].sensor.y = enemies[id].position.y + 8;
        enemies[id].sensor.height = 50;
        enemies[id].sensor.x = enemies[id].position.x;
        enemies[id].sensor.x += !enemies[id].facingLeft ? enemies[id].position.width : -enemies[id].sensor.width;

        enemies[id].ticks++;

        // Death starts only from idle, so a hopper at 0 hit points first finishes its current
        // state.
        if (enemies[id].hitPoints <= 0 && enemies[id].animState == 0) {
            enemies[id].animState = 6; enemies[id].frameIndex = 0; // Death
        }

        // On the last frame of reappearing, the hopper attacks if the hero is inside the sensor;
        // otherwise it goes idle with ticks reset.
        if (enemies[id].animState == 3 && enemies[id].frameIndex == animations[enemies[id].type].groups[enemies[id].animState].frameCount - 1) {
            if (overlapType(player.position, enemies[id].sensor) > 0) {
                // waypoint already points at the next hop. Landing at spot 0 or 2 leaves it at 1
                // or 3, which picks state 2; landing at spot 1 or 3 leaves it at 2 or 0, which
                // picks state 1. So the y 122 spots use state 2 and the y 194 spots use state 1.
                if (enemies[id].waypoint != 0 && enemies[id].waypoint != 2) enemies[id].animState = 2;
                else enemies[id].animState = 1;
                enemies[id].frameIndex = 0;
            } else {
                enemies[id].ticks = 0; enemies[id].animState = 0; enemies[id].frameIndex = 0;
            }
        }

        // Move to the next of four fixed spots
        if (enemies[id].animState == 4 && enemies[id].frameIndex == animations[enemies[id].type].groups[enemies[id].animState].frameCount - 1) {
            // On the last frame of state 4, the hopper jumps to hops[waypoint] and takes that
            // spot's facing: the x 1484 spots face right and the x 1852 spots face left. It then
            // reappears in state 3, and waypoint cycles 0, 1, 2, 3, 0.
            Box[] hops = { new Box(1484, 122, 0, 0), new Box(1484, 194, 0, 0), new Box(1852, 122, 0, 0), new Box(1852, 194, 0, 0) };
            boolean[] newDirs = { false, false, true, true };
            enemies[id].position.x = hops[enemies[id].waypoint].x;
            enemies[id].position.y = hops[enemies[id].waypoint].y;
            enemies[id].facingLeft = newDirs[enemies[id].waypoint];

            // A stored width of 0 stops render's left-facing correction from shifting the new
            // position on the first frame.
            enemies[id].animState = 3; enemies[id].frameIndex = 0; enemies[id].lastFrameWidth = 0;
            enemies[id].waypoint++;
            if (enemies[id].waypoint >= 4) enemies[id].waypoint = 0;
        }

        // Attack / Reset logic
        if (enemies[id].animState == 0) {
            // From idle, a hero inside the sensor triggers an attack as chosen above. Otherwise
            // the hopper starts moving every 5 ticks (4, 9, 14 …). frameIndex is reset on every
            // idle tick either way.
            if (overlapType(player.position, enemies[id].sensor) > 0) {
                if (enemies[id].waypoint != 0 && enemies[id].waypoint != 2) enemies[id].animState = 2;
                else enemies[id].animState = 1;
            } else if (((enemies[id].ticks) % 5) == 4) {
                enemies[id].animState = 4; // Move
            }
            enemies[id].frameIndex = 0;
        }

        // Standard State Updates
        switch (enemies[id].animState) {
            case 0: enemies[id].frameIndex = 0; break;
            case 1: // Attack
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 2: // Attack
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 3: // Reappearing
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].animState = 0; enemies[id].frameIndex = 0;
                } break;
            case 4: // Moving
                // State 4 only counts frames. The jump block above ends it once frameIndex reaches
                // frameCount-1, on the tick after that frame is reached.
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                } break;
            case 5:
                // State 5 loops from frame 1 and never returns to idle; nothing in this method
                // enters it.
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].frameIndex = 1;
                } break;
            case 6: // Death
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].dead = true;
                } break;
        }
    }

    /**
     * Keeps one enemy at the fixed spot 1658, 26. Once enemy 1 is dead while enemy 0 is in state
     * 2, enemy 0 is switched to state 3 and this enemy is pinned at its spot. States 0 and 2 loop,
     * state 1 leads into 2, and state 3 removes the enemy at frameCount-1, one frame earlier than
     * the other death states.
     */
    private void updateSentinel(byte id) {
        if (enemies[1].dead && enemies[0].animState == 2) {
            enemies[id].position.x = 1658; enemies[id].position.y = 26;
            enemies[0].animState = 3; enemies[0].frameIndex = 0;
        }

        switch (enemies[id].animState) {
            case 0:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].frameIndex = 0; enemies[id].position.x = 1658; enemies[id].position.y = 26;
                } break;
            case 1:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].position.x = 1658; enemies[id].position.y = 26;
                    enemies[id].animState = 2; enemies[id].frameIndex = 0;
                } break;
            case 2:
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount) {
                    enemies[id].position.x = 1658; enemies[id].position.y = 26;
                    enemies[id].frameIndex = 0;
                } break;
            case 3: // Death
                if (++enemies[id].frameIndex >= animations[enemies[id].type].groups[enemies[id].animState].frameCount - 1) {
                    enemies[id].dead = true;
                } break;
        }
    }

    /**
     * Creates a rectangular hitbox in front of enemy for melee attacks
     */
    private void applyAttackBox(byte enemyIdx, Hero player) {
        // The box starts at the enemy's top-left. State 5 turns it into a 72x8 strip, and state 6
        // into a 32x80 column starting at the enemy's bottom edge. Facing right, it begins 10 px
        // past the right edge; facing left, it ends at the enemy's x.
        Box atk = new Box(enemies[enemyIdx].position.x, enemies[enemyIdx].position.y, 72, 80); 

        if (enemies[enemyIdx].animState == 5) { atk.width = 72; atk.height = 8; }
        if (enemies[enemyIdx].animState == 6) { atk.width = 32; atk.height = 80; atk.y += enemies[enemyIdx].position.height; }

        if (!enemies[enemyIdx].facingLeft) atk.x += enemies[enemyIdx].position.width + 10; else atk.x += -atk.width;

        // Only an idle hero is hit, losing 2 health and going into state 10, which then blocks
        // further hits from this box.
        if (overlapType(player.position, atk) > 0 && player.animState == 0) {
            player.animState = 10; // Hit State
            player.frameIndex = 0;
            player.health -= 2;
        }
        // The attack box replaces the sensor object. updateFlyer then writes new sensor fields
        // into this same object on the next tick.
        enemies[enemyIdx].sensor = atk;
    }

    private void updateProjectile(byte enemyIdx, Hero player) {
        // After the first tick, projectile frames cycle 1, 2, 1, 2; frame 0 is shown only at
        // spawn.
        if (projectiles[enemyIdx].inFlight) {
            Box projectileBox = new Box(0, 0, 0, 0);
            projectiles[enemyIdx].frameIndex++;
            if (projectiles[enemyIdx].frameIndex >= 3) projectiles[enemyIdx].frameIndex = 1;

            // The speed per tick is the x offset of the current group 9 frame in slot 1. It is
            // added when the shooter faces right and subtracted when it faces left.
            Box frameRect = animations[1].getBounds(9, projectiles[enemyIdx].frameIndex);

            if (!enemies[enemyIdx].facingLeft) { // Shoot Right
                projectiles[enemyIdx].x += frameRect.x;
                // The hit box is an 8x8 square set 8 px in from the projectile's top-left.
                projectileBox.setBounds(projectiles[enemyIdx].x + 8, projectiles[enemyIdx].y + 8, 8, 8);
                
                // Hero states 10, 24, 25 and 26 ignore hits. An idle hero goes to state 10, a hero
                // in state 12 on frame 3 goes to state 25, and a hero in any other state only
                // loses health.
                if (overlapType(projectileBox, player.position) > 0 &&
                        player.animState != 10 && player.animState != 25 &&
                        player.animState != 26 && player.animState != 24) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; } 
                    else if (player.animState == 12 && player.frameIndex == 3) { player.animState = 25; player.frameIndex = 0; }
                    player.health -= 10;
                }
                // The shot expires 352 px from the shooter's current x, so its range moves if the
                // shooter moves.
                if (projectiles[enemyIdx].x >= enemies[enemyIdx].position.x + 352) resetProjectile(enemyIdx);
            } 
            else { // Shoot Left
                projectiles[enemyIdx].x -= frameRect.x;
                projectileBox.setBounds(projectiles[enemyIdx].x + 8, projectiles[enemyIdx].y + 8, 8, 8);

                if (overlapType(projectileBox, player.position) > 0 &&
                        player.animState != 10 && player.animState != 25 &&
                        player.animState != 26 && player.animState != 24) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; } 
                    else if (player.animState == 12 && player.frameIndex == 3) { player.animState = 25; player.frameIndex = 0; }
                    player.health -= 10;
                }
                if (projectiles[enemyIdx].x <= enemies[enemyIdx].position.x - 352) resetProjectile(enemyIdx);
            }
        }
    }

    /**
     * Runs every tick in levels 1–3, whether or not the enemy is dead. It first applies the hero's
     * attack, chosen by the hero's state, to the enemy, and then applies the enemy's attack frames
     * to the hero.
     */
    private void resolveCollisions(byte enemyIdx, Hero player) {
        // Player Attack vs Enemy
        if (player.animState == 29 || player.animState == 30 || player.animState == 31) {
            // Hero attack states 29–31 land only in their last three frames; with frameCount 10,
            // those are frames 7, 8 and 9.
            if (player.frameIndex > player.animator.groups[player.animState].frameCount - 4) {
                if (!enemies[enemyIdx].dead && enemies[enemyIdx].type == 2) {
                    // Type 2 can be hit only from idle or walking, and its hit state 3 blocks
                    // another hit until it ends. At 50 damage per hit, two hits take it from 100
                    // to 0.
                    if (enemies[enemyIdx].animState != 3 && enemies[enemyIdx].animState != 5) {
                        if (overlapType(player.position, enemies[enemyIdx].position) > 0 &&
                                (enemies[enemyIdx].animState == 0 || enemies[enemyIdx].animState == 2)) {
                            enemies[enemyIdx].animState = 3; enemies[enemyIdx].frameIndex = 0; enemies[enemyIdx].hitPoints -= 50;
                        }
                    }
                } else if (!enemies[enemyIdx].dead && enemies[enemyIdx].type == 3) {
                    // Type 3 can be hit only from state 0 or 1, and it goes into its hit state 2.
                    if (enemies[enemyIdx].animState != 2 && enemies[enemyIdx].animState != 8) {
                        if (overlapType(player.position, enemies[enemyIdx].position) > 0 &&
                                (enemies[enemyIdx].animState == 0 || enemies[enemyIdx].animState == 1)) {
                            enemies[enemyIdx].animState = 2; enemies[enemyIdx].frameIndex = 0; enemies[enemyIdx].hitPoints -= 50;
                        }
                    }
                }
            }
        } 
        // Player state 32 vs Enemy: kills outright
        else if (player.animState == 32) { 
            // After frame 7, state 32 drops the hit points of any overlapping living enemy to 0.
            // Only the chaser, flyer and hopper routines react to 0 hit points.
            if (player.frameIndex > 7) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && enemies[enemyIdx].hitPoints > 0) {
                    enemies[enemyIdx].hitPoints = 0;
                }
            }
        } 
        // Player state 15 vs Enemy: kills types 2 and 3 outright
        else if (player.animState == 15) { 
            if (player.frameIndex > 9) {
                // State 15 after frame 9. Because update skips enemy AI during this state, an
                // enemy killed here starts its death animation only after the hero leaves it.
                Box spinBox = new Box(0, 0, 0, 0);
                spinBox.x = player.position.x; spinBox.y = player.position.y;
                spinBox.width = player.position.width; spinBox.height = player.position.height;
                
                if (overlapType(spinBox, enemies[enemyIdx].position) > 0 &&
                        enemies[enemyIdx].hitPoints > 0 &&
                        (enemies[enemyIdx].type == 2 || enemies[enemyIdx].type == 3)) {
                    enemies[enemyIdx].hitPoints = 0;
                }
            }
        }

        // Enemy melee attacks vs Player
        if (enemies[enemyIdx].animState == 4 && enemies[enemyIdx].frameIndex == 6) {
            // The chaser's melee lands only on frame 6 of state 4, and a hero in state 10 is
            // immune. An idle hero goes to state 10 and loses 10. A hero in state 15 or 29–32
            // loses nothing, and a hero in any other state loses 10 without a state change.
            if (enemies[enemyIdx].type == 2) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && player.health > 0 && player.animState != 10) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; }
                    if ((player.animState < 29 && player.animState != 15) || player.animState > 32) player.health -= 10;
                }
            }
        }

        if ((enemies[enemyIdx].animState == 2 || enemies[enemyIdx].animState == 1) && enemies[enemyIdx].type == 4) {
            // The hopper's attacks, states 1 and 2, land on their second-to-last frame, under the
            // same immunity and damage rules as the chaser.
            if (enemies[enemyIdx].frameIndex == animations[enemies[enemyIdx].type].groups[enemies[enemyIdx].animState].frameCount - 2) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && player.health > 0 && player.animState != 10) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; }
                    if ((player.animState < 29 && player.animState != 15) || player.animState > 32) player.health -= 10;
                }
            }
        }
    }

    private void applyMeleeHit(byte enemyIdx, Hero player) {
        // Attack Frames Range Check
        if ((enemies[enemyIdx].animState == 2 || enemies[enemyIdx].animState == 3 || enemies[enemyIdx].animState == 4) &&
            (enemies[enemyIdx].frameIndex == 10 || enemies[enemyIdx].frameIndex == 11 || enemies[enemyIdx].frameIndex == 12)) {
            
            // The attack box comes from the frame data, relative to the enemy. Facing right, it is
            // shifted by x; facing left, it is mirrored inside the body, so width 60, box x 40 and
            // box width 15 give x + 5.
            Box atkBox = animations[enemies[enemyIdx].type].getFrameBounds(enemies[enemyIdx].animState, enemies[enemyIdx].frameIndex, 6);
            
            if (!enemies[enemyIdx].facingLeft) {
                atkBox.x += enemies[enemyIdx].position.x;
            } else {
                atkBox.x = enemies[enemyIdx].position.x + (enemies[enemyIdx].position.width - atkBox.x - atkBox.width);
            }
            atkBox.y += enemies[enemyIdx].position.y;

            // Uses the same immunity and state changes as a projectile hit, but costs 20 health.
            // It can land on each of frames 10, 11 and 12 unless the first hit moves the hero into
            // state 10.
            if (overlapType(atkBox, player.position) > 0 &&
                    player.animState != 10 && player.animState != 25 &&
                    player.animState != 26 && player.animState != 24) {
                if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; }
                else if (player.animState == 12 && player.frameIndex == 3) { player.animState = 25; player.frameIndex = 0; }
                player.health -= 20;
            }
        }
    }

    private void checkPlayerHit(byte enemyIdx, Hero player) {
        // Works on a copy, so the narrowing below leaves the enemy's own position untouched.
        Box enemyBox = new Box(0, 0, 0, 0);
        enemyBox.x = enemies[enemyIdx].position.x;
        enemyBox.y = enemies[enemyIdx].position.y;
        enemyBox.width = enemies[enemyIdx].position.width;
        enemyBox.height = enemies[enemyIdx].position.height;

        // A value of 0 allows the push. For type 1, the hero's top must be below the enemy's top.
        // For types 2 and 3, it must lie from 40 px above the enemy down to its bottom, so enemy y
        // 100 with height 60 accepts 61 to 160. Every other type always gets 0.
        byte verticalCheck = 0;
        if (enemies[enemyIdx].type == 1) {
            verticalCheck = (byte) ((player.position.y > enemyBox.y) ? 0 : 1);
        } else if (enemies[enemyIdx].type == 2 || enemies[enemyIdx].type == 3) {
            verticalCheck = (byte) ((player.position.y > enemyBox.y - 40 && player.position.y <= enemyBox.y + enemyBox.height) ? 0 : 1);
        }

        // During the chaser's state 4 or the flyer's state 5, the box changes. Facing right, it is
        // cut to 32 wide at the same x; facing left, it is moved to start 32 px before its right
        // edge, with the width unchanged.
        if (enemies[enemyIdx].type == 2 && enemies[enemyIdx].animState == 4 ||
                enemies[enemyIdx].type == 3 && enemies[enemyIdx].animState == 5) {
            if (!enemies[enemyIdx].facingLeft) enemyBox.width = 32;
            else enemyBox.x += enemyBox.width - 32;
        }

        // Coordinate checks (facing left, then facing right)
        if (enemies[enemyIdx].facingLeft) {
            // Enemy facing left: a right-facing hero whose right edge plus 8 reaches the box's
            // left side gets pushed. Only one edge is compared, because the caller has already
            // found the hero inside the sensor.
            if (player.position.x + player.position.width + 8 >= enemyBox.x &&
                    verticalCheck == 0 && !player.facingLeft) {
                // --- Player Hit Response ---
                if (player.animState == 0 || player.animState == 2 ||
                        player.animState == 3 || player.animState == 4 ||
                        player.animState == 5 || player.animState == 6 ||
                        (player.animState == 8 && player.frameIndex > 1)) {
                    
                    // Push-back puts the hero into state 11 from frame 1, 3 px up and 10 px left,
                    // and resets fallStartY to the new y. Only type 1 also deals 10 damage.
                    player.animState = 11; player.frameIndex = 1;
                    player.position.y -= 3; player.position.x -= 10;
                    player.fallStartY = (short) player.position.y;
                    if (enemies[enemyIdx].type == 1) player.health -= 10;
                } else if (player.animState == 12 && player.frameIndex == 3 &&
                        player.animState != 25 && player.animState != 26) {
                    // A hero in state 12 on frame 3 goes into state 25 and is moved 10 px, without
                    // the upward lift.
                    player.animState = 25; player.frameIndex = 0; player.position.x -= 10;
                    if (enemies[enemyIdx].type == 1) player.health -= 10;
                }
            }
        } else {
            // Enemy facing right: a left-facing hero within 10 px of the box's right edge gets
            // pushed.
            if (player.position.x <= enemyBox.x + enemyBox.width + 10 &&
                    verticalCheck == 0 && player.facingLeft) {
                
                if (player.animState == 0 || player.animState == 2 ||
                        player.animState == 3 || player.animState == 4 ||
                        player.animState == 5 || player.animState == 6 ||
                        (player.animState == 8 && player.frameIndex > 1)) {
                    
                    player.animState = 11; player.frameIndex = 1;
                    // Here x is set rather than shifted: to 48 px right of the box's x, or 51 px
                    // in the state 25 case below.
                    player.position.y -= 3; player.position.x = enemyBox.x + 48;
                    player.fallStartY = (short) player.position.y;
                    if (enemies[enemyIdx].type == 1) player.health -= 10;
                } else if (player.animState == 12 && player.frameIndex == 3 &&
                        player.animState != 25 && player.animState != 26) {
                    player.animState = 25; player.frameIndex = 0; player.position.x = enemyBox.x + 51;
                    if (enemies[enemyIdx].type == 1) player.health -= 10;
                }
            }
        }
    }

    private void applyContactDamage(byte enemyIdx, Hero player) {
        // Lands only on frame 5 of state 7, with the hero inside the sensor, idle, and at most 50
        // px away, measured between left edges.
        if (overlapType(player.position, enemies[enemyIdx].sensor) > 0 && enemies[enemyIdx].frameIndex == 5) {
            short diff = (short) Math.abs(player.position.x - enemies[enemyIdx].position.x);
            if (player.animState == 0 && diff <= 50) {
                player.animState = 10; // Hit State
                player.frameIndex = 0;
                player.health -= 10;
            }
        }
    }

    private void drawHealthBar(Graphics g, int enemyIdx, int xPos, int yPos) {
        // Full health is drawn in green (4, 185, 0).
        int rColor = 4, gColor = 185, bColor = 0;
        // The clip is set to 0, 0, 176, 208 before drawing and is not restored, so later drawing
        // in the same frame uses it too.
        g.setClip(0, 0, 176, 208);
        
        // No bar is drawn during the death states.
        if (enemies[enemyIdx].type == 2 && enemies[enemyIdx].animState == 5) return;
        if (enemies[enemyIdx].type == 3 && enemies[enemyIdx].animState == 8) return;

        Box barBorder = new Box(0, 0, 0, 0);
        // The outline is 20x6, placed 5 px right of and 20 px above the sprite's screen position.
        barBorder.setBounds(xPos + 5, yPos - 20, 20, 6);
        
        // A left-facing flyer in an attack state has its bar moved 20 px right on every frame
        // except the first and last.
        if (enemies[enemyIdx].type == 3 && enemies[enemyIdx].facingLeft &&
                (enemies[enemyIdx].animState == 5 || enemies[enemyIdx].animState == 6)) {
            int limit = animations[3].groups[enemies[enemyIdx].animState].frameCount;
            if (enemies[enemyIdx].frameIndex > 0 && enemies[enemyIdx].frameIndex < limit - 1) {
                barBorder.x += barBorder.width;
            }
        }
        barBorder.drawBox(g, 0, 0xFF, 0xFF, 0xFF);

        Box healthFill = new Box(0, 0, 0, 0);
        // The fill sits 1 px inside the outline, at 19x5.
        healthFill.setBounds(barBorder.x + 1, barBorder.y + 1, barBorder.width - 1, barBorder.height - 1);
        
        // Only three cases are drawn: exactly 50 gives red at half width (19 >> 1 = 9), 0 gives an
        // empty fill, and any other value, including 100 or a negative number, draws the full
        // green bar.
        if (enemies[enemyIdx].hitPoints == 50) {
            rColor = 0xFF; gColor = 0; healthFill.width >>= 1;
        }
        if (enemies[enemyIdx].hitPoints == 0) healthFill.width = 0;
        
        healthFill.drawBox(g, 1, rColor, gColor, bColor);
    }
}
