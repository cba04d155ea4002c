import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class EnemyManager extends Collision {

    public GameScreen game;       // Owning game screen
    public short enemyCount;      
    public Selection[] projectiles; 
    public ActorState[] enemies;  
    public Animation[] animations = new Animation[6];

    // --- Lifecycle ---

    public EnemyManager(GameScreen game) {
        this.game = game;
        for (int i = 0; i < 6; i++) {
            animations[i] = new Animation(this);
        }
    }

    /**
     * Loads level-specific graphics and enemy data
     */
    public final void loadLevel(int levelIndex, int subLevelToggle) {
        System.out.println("How many times loadenemy animations is callled");
        switch (levelIndex) {
            
            case 0: // Level 1
                if (subLevelToggle == 1) {
                    animations[0].setImage(game.ledgeImage);
                                    loadEnemies((byte) 0, subLevelToggle);
               
                } else if (subLevelToggle == 0) {
                     animations[1].setImage(game.cloudImage);
                    loadEnemies((byte) 0, subLevelToggle);
                 
                }
                break;

            case 1: // Level 2
                if (subLevelToggle == 0) {
                 
                    animations[2].setImage(game.pillarImage2);
                    animations[3].setImage(game.pillarImage1);
                    loadEnemies((byte) 1, subLevelToggle);
                } else if (subLevelToggle == 1) {
                    animations[4].setImage(game.extraImage1);
                    animations[5].setImage(game.extraImage2);
                    loadEnemies((byte) 1, subLevelToggle);
                }
                break;

            case 2: // Level 3
            case 3:
                animations[2].setImage(game.pillarImage2);
                animations[3].setImage(game.pillarImage1);
                loadEnemies((byte) 2, 0);
                break;
                
          
        }
    }

    private void loadEnemies(byte index, int levelToggle) {
        try {
            String[][] fileNames = {
                    {"/level1_Enemy_Positions.dat", "/level2_Enemy_Positions.dat", "/level3_Enemy_Positions.dat", "/level3_Enemy_Positions.dat"},
                    {"/level1_Last_Enemy_Positions.dat", "/level2_Last_Enemy_Positions.dat", null, null}
            };

            new DataReader();
            InputStream is = getClass().getResourceAsStream(fileNames[levelToggle][index]);
            DataInputStream ds = new DataInputStream(is);

            // 1. Load Enemies
            enemyCount = DataReader.readShort(ds);
            enemies = new ActorState[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                enemies[i] = new ActorState();
                enemies[i].position = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                enemies[i].hitX = DataReader.readByte(ds);
                enemies[i].hitY = DataReader.readByte(ds);

                byte boolByte;
                if ((boolByte = DataReader.readByte(ds)) != 0) enemies[i].active = true; else enemies[i].active = false;
                enemies[i].timer = DataReader.readShort(ds);
                if ((boolByte = DataReader.readByte(ds)) != 0) enemies[i].grounded = true; else enemies[i].grounded = false;
                DataReader.skipBytes(2L, ds);
                enemies[i].state = 100;
                enemies[i].speed = DataReader.readShort(ds);
                enemies[i].startPos = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                enemies[i].targetPos = new Box(
                        DataReader.readShort(ds), DataReader.readShort(ds),
                        DataReader.readShort(ds), DataReader.readShort(ds)
                );
                enemies[i].health = DataReader.readShort(ds);
                enemies[i].direction = DataReader.readByte(ds);
                byte flipByte;
                if ((flipByte = DataReader.readByte(ds)) != 0) enemies[i].flipped = true; else enemies[i].flipped = false;
            }

            // 2. Init Projectiles (matches enemy count)
            projectiles = new Selection[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                projectiles[i] = new Selection();
            }

            is.close();           
            switch (index) {
                case 0: 
              
                    if (levelToggle == 0) {
                        animations[1].loadAnimation("/stonewarrior_animations.ani");

                    } else {
                   	 animations[0].loadAnimation("/isana_animations.ani");

                    }
                    break;

                case 1: 
                    
                    if (levelToggle == 0) {
                  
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
            if (!enemies[i].grounded) {
                byte stateID = enemies[i].hitX;
                short frameIdx = enemies[i].timer;

                Box dest = new Box(0, 0, 0, 0);
                dest.setBounds(enemies[i].targetPos.x + camX, enemies[i].targetPos.y + camY,
                        enemies[i].targetPos.width, enemies[i].targetPos.height);

                // Sync size with current frame
                enemies[i].position.width = animations[enemies[i].hitY].groups[stateID].frames[frameIdx].width;
                enemies[i].position.height = animations[enemies[i].hitY].groups[stateID].frames[frameIdx].height;

                // Fix flipping offset
                if (enemies[i].active && enemies[i].speed > 0) {
                    enemies[i].position.x -= enemies[i].position.width - enemies[i].speed;
                }

                short dx = (short) (enemies[i].position.x + camX);
                short dy = (short) (enemies[i].position.y + camY);

                if (isOnScreen(enemies[i].position, camX, camY) > 0) {
                    // Health bar for enemy types 2 and 3
                    if (enemies[i].hitY == 3 || enemies[i].hitY == 2) {
                        drawHealthBar(g, i, dx, dy);
                    }
                    animations[enemies[i].hitY].drawAnimation(g, enemies[i].active, 
                            (short) enemies[i].hitX, (short) (byte) frameIdx, dx, dy);
                }

                enemies[i].speed = (short) animations[enemies[i].hitY].groups[stateID].frames[frameIdx].width;
            }

            // --- Render Projectiles ---
            switch (game.levelIndex) { 
                case 0: 
                    if (enemies[i].hitY == 1) {
                        Box mBox = new Box(projectiles[i].start, projectiles[i].end,
                                animations[enemies[i].hitY].groups[9].frames[projectiles[i].direction].width,
                                animations[enemies[i].hitY].groups[9].frames[projectiles[i].direction].height);
                        
                        if (projectiles[i].pending && isOnScreen(mBox, camX, camY) > 0) {
                            animations[enemies[i].hitY].drawAnimation(g, enemies[i].active, (short) 9, 
                                    (short) projectiles[i].direction, 
                                    (short) (projectiles[i].start + camX), (short) (projectiles[i].end + camY));
                        }
                    }
                    break;
                
                default: 
                    break;
            }
        }
    }

    public final void update(Hero player) {
        for (byte i = 0; i < enemyCount; i++) {
            if (!enemies[i].grounded && player.animState != 15) {
                // --- Standard AI Update ---
                switch (enemies[i].hitY) {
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
                        updateSentinel(i);
                        break;
                }

                // Update World Positions
                enemies[i].startPos = animations[enemies[i].hitY].getBounds(
                        enemies[i].hitX, enemies[i].timer);

                if (enemies[i].active) enemies[i].startPos.x = -enemies[i].startPos.x;
                enemies[i].position.x += enemies[i].startPos.x;
                enemies[i].position.y += enemies[i].startPos.y;
                if (i == 5) enemies[5].targetPos.x += enemies[5].startPos.x;
            }

            // --- Specific level Projectiles & Collisions ---
            switch (game.levelIndex) { 
                case 0: 
                    if (enemies[i].hitY == 1) updateProjectile(i, player);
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
        byte enemyId = id; // Simple copy

        // 1. Calculate Aggro Range
        if (id != 5) { 
            if (enemies[enemyId].active) { // Facing Left
                enemies[enemyId].targetPos.x = enemies[enemyId].position.x - 144; 
                enemies[enemyId].targetPos.width = 1 * (enemies[enemyId].position.x - enemies[enemyId].targetPos.x) + 40;
            } else { // Facing Right
                enemies[enemyId].targetPos.x = enemies[enemyId].position.x - 8; 
                enemies[enemyId].targetPos.width = 10 * (enemies[enemyId].position.x - enemies[enemyId].targetPos.x) + 90;
            }
            enemies[enemyId].targetPos.y = enemies[enemyId].position.y - 8; 
            enemies[enemyId].targetPos.height = 1 * (enemies[enemyId].position.y - enemies[enemyId].targetPos.y) + 60;
        }

        // 2. AI Timing Increment
        enemies[id].direction++;

        // 3. Reaction to Player
        if (overlapType(player.position, enemies[id].targetPos) > 0) { // Player spotted
            enemies[id].flipped = true;
            checkPlayerHit(id, player);

            if (enemies[id].hitX == 0 && enemies[id].flipped && (enemies[id].direction % 30) == 1) {
                switch (id) {
                    case 0: case 1:
                        // Attack
                        enemies[id].hitX = 7; enemies[id].timer = 0; enemies[id].direction = 0;
                        break;
                    case 2: case 3:
                        // Attack with a projectile, one at a time
                        if (!projectiles[id].pending) {
                            enemies[id].hitX = 6; enemies[id].timer = 0; enemies[id].direction = 0;
                        }
                        break;
                }
            }
        } else {
            enemies[id].flipped = false;
        }

        // 4. Action Logic
        switch (enemies[id].hitX) {
            case 0: enemies[id].timer = 0; break; 
            case 1:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 2:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 3; enemies[id].timer = 0;
                } break;
            case 3:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 3; enemies[id].timer = 0;
                } break;
            case 4: // Removed when finished
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) enemies[id].grounded = true; break;
            case 5: // Removed when finished
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) enemies[id].grounded = true; break;
            
            case 6: // Fire Projectile
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                }
                if (enemies[id].timer == 6) fireProjectile(id);
                break;

            case 7: // Contact attack
                enemies[id].timer++;
                applyContactDamage(id, player);
                if (enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;

            case 8:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
        }
    }

    // --- Enemy Behaviors ---

    private void updateRunner(byte id, Hero player) {
        // Sensor
        enemies[id].targetPos.x = enemies[id].position.x - 40;
        enemies[id].targetPos.width = 120;
        enemies[id].targetPos.y = enemies[id].position.y + 8;
        enemies[id].targetPos.height = 80;

        if (enemies[id].hitX == 0 && enemies[id].flipped) {
            enemies[id].direction++;
            if (overlapType(player.position, enemies[id].targetPos) > 0) {
                enemies[id].flipped = true;
                if (enemies[id].position.x < player.position.x) enemies[id].active = false;
                else enemies[id].active = true;

                if ((enemies[id].direction % 40) == 1) {
                    // Pick the attack by distance to the player
                    byte dist = (byte) Math.abs(enemies[id].position.x - player.position.x);
                    if (dist <= 16) enemies[id].hitX = 4;
                    else if (dist <= 36 && dist >= 16) enemies[id].hitX = 3;
                    else if (dist > 36) enemies[id].hitX = 2;
                    enemies[id].timer = 0;
                }
            }
        }

        switch (enemies[id].hitX) {
            case 0: enemies[id].timer = 0; break;
            case 1:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 2:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 3:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 4:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 5: // Removed when finished
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) enemies[id].grounded = true; break;
        }
    }

    private void resetProjectile(byte id) {
        projectiles[id].pending = false;
        projectiles[id].direction = 0;
    }
    
    private void fireProjectile(byte id) {
        projectiles[id].pending = true;
        // Adjust projectile spawn based on direction
        if (!enemies[id].active) {
            projectiles[id].start = (short) (enemies[id].position.x + 62);
        } else {
            projectiles[id].start = (short) (enemies[id].position.x - 36);
        }
        projectiles[id].end = (short) (enemies[id].position.y + 32);
        projectiles[id].direction = 0;
    }

    private void updateChaser(byte id, Hero player) {
        // Sensor Logic
        enemies[id].targetPos.width = 90;
        enemies[id].targetPos.height = 60;
        enemies[id].targetPos.y = enemies[id].position.y;
        enemies[id].targetPos.x = enemies[id].position.x;
        enemies[id].targetPos.x += !enemies[id].active ? enemies[id].position.width : -enemies[id].targetPos.width;

        enemies[id].direction++;

        // Death or Combat logic
        if (enemies[id].state <= 0 && enemies[id].hitX != 5 && enemies[id].hitY == 2) {
            enemies[id].hitX = 5; // Play Death Animation
            enemies[id].timer = 0;
        } else if (overlapType(player.position, enemies[id].targetPos) > 0 && enemies[id].hitX != 5) {
            enemies[id].flipped = true;
            if (player.animSet == 0) checkPlayerHit(id, player);

            // Levels 2 & 3: enemies 1 and 2 wait until the ones before them are gone
            switch (game.levelIndex) {
                case 2:
                case 3:
                    switch (id) {
                        case 1: if (!enemies[0].grounded) enemies[id].flipped = false; break;
                        case 2: if (!enemies[0].grounded || !enemies[1].grounded) enemies[id].flipped = false; break;
                    }
                    break;
            }
            
            // Move toward or attack the player
            if (enemies[id].flipped && player.comboCount == 1) {
                steerPatrol(id, player);
            }
        } else {
            enemies[id].flipped = false;
        }

        switch (enemies[id].hitX) {
            case 0: enemies[id].timer = 0; break;
            case 1:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 2: // Move
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 3: // Hit
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 4: // Attack
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 5: // Death
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) enemies[id].grounded = true; break;
        }
    }

    // Moves toward the patrol limit or attacks the player
    private void steerPatrol(byte id, Hero player) {
       
        if (enemies[id].hitX == 0 && !enemies[id].active) {
            if (player.position.x - enemies[id].position.x > 60 && enemies[id].position.x < enemies[id].health) {
                if (enemies[id].health != 0) {
                    enemies[id].hitX = 2; enemies[id].timer = 0; // Move Forward
                } else if ((enemies[id].direction % 20) == 1) {
                    enemies[id].hitX = 4; enemies[id].timer = 0; // Attack
                }
            } else if ((enemies[id].direction % 20) == 1 && player.position.x - enemies[id].position.x <= 59) {
                enemies[id].hitX = 4; enemies[id].timer = 0; // Attack
            }
        }
        // Reached patrol limit (locked facing right/forward)
        if (enemies[id].hitX == 2 && !enemies[id].active) {
             if (enemies[id].position.x >= enemies[id].health) {
                enemies[id].hitX = 0; enemies[id].position.x = enemies[id].health; enemies[id].timer = 0; enemies[id].direction = 0;
            }
            if (player.position.x - enemies[id].position.x <= 44) {
                enemies[id].hitX = 0; enemies[id].timer = 0; enemies[id].direction = 0;
            }
        }

        // Left Facing Logic
        if (enemies[id].hitX == 0 && enemies[id].active) {
            if (enemies[id].position.x - player.position.x > 60 && enemies[id].position.x > (enemies[id].health + 10)) {
                if (enemies[id].health != 0) {
                    enemies[id].hitX = 2; enemies[id].timer = 0;
                } else if ((enemies[id].direction % 20) == 1) {
                    enemies[id].hitX = 4; enemies[id].timer = 0;
                }
            } else if ((enemies[id].direction % 20) == 1 && enemies[id].position.x - player.position.x <= 59) {
                enemies[id].hitX = 4; enemies[id].timer = 0;
            }
        }
        // Reached patrol limit (locked facing left/back)
         if (enemies[id].hitX == 2 && enemies[id].active) {
            if (enemies[id].position.x <= (enemies[id].health)) {
                enemies[id].hitX = 0; enemies[id].position.x = enemies[id].health; enemies[id].timer = 0; enemies[id].direction = 0;
            }
            if (enemies[id].position.x - player.position.x <= 44) {
                enemies[id].hitX = 0; enemies[id].timer = 0; enemies[id].direction = 0;
            }
        }
    }

    private void updateFlyer(byte id, Hero player) {
        // Setup Sensor
        if (game.levelIndex == 2 || game.levelIndex == 3) { 
            switch (id) {
                case 5: case 6: case 7: case 8: case 9: case 10:
                    enemies[id].targetPos.height = 100; break;
                default: enemies[id].targetPos.height = 60; break;
            }
        } else {
            enemies[id].targetPos.height = 60;
        }
        enemies[id].targetPos.width = 90;
        enemies[id].targetPos.y = enemies[id].position.y;
        enemies[id].targetPos.x = enemies[id].position.x;
        enemies[id].targetPos.x += !enemies[id].active ? enemies[id].position.width : -enemies[id].targetPos.width;

        enemies[id].direction++;

        // Logic
        if (enemies[id].state <= 0 && enemies[id].hitX != 8 && enemies[id].hitY == 3) {
            enemies[id].hitX = 8; enemies[id].timer = 0;
        } else if (overlapType(player.position, enemies[id].targetPos) > 0 && enemies[id].hitX != 8) {
            
            switch (game.levelIndex) {
                case 1: 
                    enemies[id].flipped = true;
                    if (player.animSet == 0) checkPlayerHit(id, player);
                    if (player.comboCount == 1 && enemies[id].flipped) triggerAttack(id, player);
                    break;
                case 2: 
                case 3: 
                    // Enemies 9 and 10 never become aggressive here; 5 to 8 don't push the player
                    if (id != 9 && id != 10) enemies[id].flipped = true;

                    if (id < 5 || id > 8) {
                        if (player.animSet == 0) checkPlayerHit(id, player);
                    }
                    if (player.comboCount == 1 && enemies[id].flipped) triggerAttack(id, player);
                    break;
            }
        }

        switch (enemies[id].hitX) {
            case 0: enemies[id].timer = 0; break;
            case 1:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 2: // Hit
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 3:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 4:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 5: // Forward attack
                applyAttackBox(id, player);
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 6: // Downward attack
                applyAttackBox(id, player);
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 7:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 8: // Death
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) enemies[id].grounded = true; break;
        }
    }

    private void triggerAttack(byte id, Hero player) {
        if (enemies[id].hitX == 0) {
            switch (id) {
                case 5: case 6: case 7: case 8: case 9: case 10:
                    // Attack pattern depends on the player's height
                    if (player.position.y - enemies[id].position.y > 40) {
                        if (enemies[id].direction % 20 == 1) {
                            enemies[id].hitX = 6; enemies[id].timer = 0; // Downward attack
                        }
                    } else if (enemies[id].direction % 20 == 1) {
                        enemies[id].hitX = 5; enemies[id].timer = 0; // Forward attack
                    }
                    break;
                default:
                    // Basic Attack
                    if (enemies[id].direction % 30 == 1) {
                        enemies[id].hitX = 5; enemies[id].timer = 0;
                    }
                    break;
            }
        }
    }

    private void updateHopper(byte id, Hero player) {
        // Sensor
        enemies[id].targetPos.width = 90;
        enemies[id].targetPos.y = enemies[id].position.y + 8;
        enemies[id].targetPos.height = 50;
        enemies[id].targetPos.x = enemies[id].position.x;
        enemies[id].targetPos.x += !enemies[id].active ? enemies[id].position.width : -enemies[id].targetPos.width;

        enemies[id].direction++;

        if (enemies[id].state <= 0 && enemies[id].hitX == 0) {
            enemies[id].hitX = 6; enemies[id].timer = 0; // Death
        }

        if (enemies[id].hitX == 3 && enemies[id].timer == animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount - 1) {
            if (overlapType(player.position, enemies[id].targetPos) > 0) {
                if (enemies[id].health != 0 && enemies[id].health != 2) enemies[id].hitX = 2;
                else enemies[id].hitX = 1;
                enemies[id].timer = 0;
            } else {
                enemies[id].direction = 0; enemies[id].hitX = 0; enemies[id].timer = 0;
            }
        }

        // Move to the next of four fixed spots
        if (enemies[id].hitX == 4 && enemies[id].timer == animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount - 1) {
            Box[] hops = { new Box(1484, 122, 0, 0), new Box(1484, 194, 0, 0), new Box(1852, 122, 0, 0), new Box(1852, 194, 0, 0) };
            boolean[] newDirs = { false, false, true, true };
            enemies[id].position.x = hops[enemies[id].health].x;
            enemies[id].position.y = hops[enemies[id].health].y;
            enemies[id].active = newDirs[enemies[id].health];

            enemies[id].hitX = 3; enemies[id].timer = 0; enemies[id].speed = 0;
            enemies[id].health++;
            if (enemies[id].health >= 4) enemies[id].health = 0;
        }

        // Attack / Reset logic
        if (enemies[id].hitX == 0) {
            if (overlapType(player.position, enemies[id].targetPos) > 0) {
                if (enemies[id].health != 0 && enemies[id].health != 2) enemies[id].hitX = 2;
                else enemies[id].hitX = 1;
            } else if (((enemies[id].direction) % 5) == 4) {
                enemies[id].hitX = 4; // Move
            }
            enemies[id].timer = 0;
        }

        // Standard State Updates
        switch (enemies[id].hitX) {
            case 0: enemies[id].timer = 0; break;
            case 1: // Attack
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 2: // Attack
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 3: // Reappearing
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].hitX = 0; enemies[id].timer = 0;
                } break;
            case 4: // Moving
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                } break;
            case 5:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].timer = 1;
                } break;
            case 6: // Death
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].grounded = true;
                } break;
        }
    }

    private void updateSentinel(byte id) {
        if (enemies[1].grounded && enemies[0].hitX == 2) {
            enemies[id].position.x = 1658; enemies[id].position.y = 26;
            enemies[0].hitX = 3; enemies[0].timer = 0;
        }

        switch (enemies[id].hitX) {
            case 0:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].timer = 0; enemies[id].position.x = 1658; enemies[id].position.y = 26;
                } break;
            case 1:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].position.x = 1658; enemies[id].position.y = 26;
                    enemies[id].hitX = 2; enemies[id].timer = 0;
                } break;
            case 2:
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount) {
                    enemies[id].position.x = 1658; enemies[id].position.y = 26;
                    enemies[id].timer = 0;
                } break;
            case 3: // Death
                if (++enemies[id].timer >= animations[enemies[id].hitY].groups[enemies[id].hitX].frameCount - 1) {
                    enemies[id].grounded = true;
                } break;
        }
    }

    /**
     * Creates a rectangular hitbox in front of enemy for melee attacks
     */
    private void applyAttackBox(byte enemyIdx, Hero player) {
        Box atk = new Box(enemies[enemyIdx].position.x, enemies[enemyIdx].position.y, 72, 80); 
        atk.y = enemies[enemyIdx].position.y;

        if (enemies[enemyIdx].hitX == 5) { atk.width = 72; atk.height = 8; }
        if (enemies[enemyIdx].hitX == 6) { atk.width = 32; atk.height = 80; atk.y += enemies[enemyIdx].position.height; }

        if (!enemies[enemyIdx].active) atk.x += enemies[enemyIdx].position.width + 10; else atk.x += -atk.width;

        if (overlapType(player.position, atk) > 0 && player.animState == 0) {
            player.animState = 10; // Hit State
            player.frameIndex = 0;
            player.health -= 2;
        }
        enemies[enemyIdx].targetPos = atk;
    }

    private void updateProjectile(byte enemyIdx, Hero player) {
        if (projectiles[enemyIdx].pending) {
            new Box(0, 0, 0, 0);

            Box pBox = new Box(0, 0, 0, 0);
            projectiles[enemyIdx].direction++;
            if (projectiles[enemyIdx].direction >= 3) projectiles[enemyIdx].direction = 1;

            Box frameSize = animations[1].getBounds(9, projectiles[enemyIdx].direction);

            if (!enemies[enemyIdx].active) { // Shoot Right
                projectiles[enemyIdx].start += frameSize.x;
                pBox.setBounds(projectiles[enemyIdx].start + 8, projectiles[enemyIdx].end + 8, 8, 8);
                
                if (overlapType(pBox, player.position) > 0 &&
                        player.animState != 10 && player.animState != 25 &&
                        player.animState != 26 && player.animState != 24) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; } 
                    else if (player.animState == 12 && player.frameIndex == 3) { player.animState = 25; player.frameIndex = 0; }
                    player.health -= 10;
                }
                if (projectiles[enemyIdx].start >= enemies[enemyIdx].position.x + 352) resetProjectile(enemyIdx);
            } 
            else { // Shoot Left
                projectiles[enemyIdx].start -= frameSize.x;
                pBox.setBounds(projectiles[enemyIdx].start + 8, projectiles[enemyIdx].end + 8, 8, 8);

                if (overlapType(pBox, player.position) > 0 &&
                        player.animState != 10 && player.animState != 25 &&
                        player.animState != 26 && player.animState != 24) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; } 
                    else if (player.animState == 12 && player.frameIndex == 3) { player.animState = 25; player.frameIndex = 0; }
                    player.health -= 10;
                }
                if (projectiles[enemyIdx].start <= enemies[enemyIdx].position.x - 352) resetProjectile(enemyIdx);
            }
        }
    }

    private void resolveCollisions(byte enemyIdx, Hero player) {
        // Player Attack vs Enemy
        if (player.animState == 29 || player.animState == 30 || player.animState == 31) {
            if (player.frameIndex > player.animator.groups[player.animState].frameCount - 4) {
                if (!enemies[enemyIdx].grounded && enemies[enemyIdx].hitY == 2) {
                    if (enemies[enemyIdx].hitX != 3 && enemies[enemyIdx].hitX != 5) {
                        if (overlapType(player.position, enemies[enemyIdx].position) > 0 &&
                                (enemies[enemyIdx].hitX == 0 || enemies[enemyIdx].hitX == 2)) {
                            enemies[enemyIdx].hitX = 3; enemies[enemyIdx].timer = 0; enemies[enemyIdx].state -= 50;
                        }
                    }
                } else if (!enemies[enemyIdx].grounded && enemies[enemyIdx].hitY == 3) {
                    if (enemies[enemyIdx].hitX != 2 && enemies[enemyIdx].hitX != 8) {
                        if (overlapType(player.position, enemies[enemyIdx].position) > 0 &&
                                (enemies[enemyIdx].hitX == 0 || enemies[enemyIdx].hitX == 1)) {
                            enemies[enemyIdx].hitX = 2; enemies[enemyIdx].timer = 0; enemies[enemyIdx].state -= 50;
                        }
                    }
                }
            }
        } 
        // Player state 32 vs Enemy: kills outright
        else if (player.animState == 32) { 
            if (player.frameIndex > 7) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && enemies[enemyIdx].state > 0) {
                    enemies[enemyIdx].state = 0;
                }
            }
        } 
        // Player state 15 vs Enemy: kills types 2 and 3 outright
        else if (player.animState == 15) { 
            if (player.frameIndex > 9) {
                Box spinBox = new Box(0, 0, 0, 0);
                spinBox.x = player.position.x; spinBox.y = player.position.y;
                spinBox.width = player.position.width; spinBox.height = player.position.height;
                
                if (overlapType(spinBox, enemies[enemyIdx].position) > 0 &&
                        enemies[enemyIdx].state > 0 &&
                        (enemies[enemyIdx].hitY == 2 || enemies[enemyIdx].hitY == 3)) {
                    enemies[enemyIdx].state = 0;
                }
            }
        }

        // Enemy melee attacks vs Player
        if (enemies[enemyIdx].hitX == 4 && enemies[enemyIdx].timer == 6) {
            if (enemies[enemyIdx].hitY == 2) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && player.health > 0 && player.animState != 10) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; }
                    if ((player.animState < 29 && player.animState != 15) || player.animState > 32) player.health -= 10;
                }
            }
        }

        if ((enemies[enemyIdx].hitX == 2 || enemies[enemyIdx].hitX == 1) && enemies[enemyIdx].hitY == 4) {
            if (enemies[enemyIdx].timer == animations[enemies[enemyIdx].hitY].groups[enemies[enemyIdx].hitX].frameCount - 2) {
                if (overlapType(player.position, enemies[enemyIdx].position) > 0 && player.health > 0 && player.animState != 10) {
                    if (player.animState == 0) { player.animState = 10; player.frameIndex = 0; }
                    if ((player.animState < 29 && player.animState != 15) || player.animState > 32) player.health -= 10;
                }
            }
        }
    }

    private void applyMeleeHit(byte enemyIdx, Hero player) {
        // Attack Frames Range Check
        if ((enemies[enemyIdx].hitX == 2 || enemies[enemyIdx].hitX == 3 || enemies[enemyIdx].hitX == 4) &&
            (enemies[enemyIdx].timer == 10 || enemies[enemyIdx].timer == 11 || enemies[enemyIdx].timer == 12)) {
            
            new Box(0, 0, 0, 0);
            Box atkBox = animations[enemies[enemyIdx].hitY].getFrameBounds(enemies[enemyIdx].hitX, enemies[enemyIdx].timer, 6);
            
            if (!enemies[enemyIdx].active) {
                atkBox.x += enemies[enemyIdx].position.x;
            } else {
                atkBox.x = enemies[enemyIdx].position.x + (enemies[enemyIdx].position.width - atkBox.x - atkBox.width);
            }
            atkBox.y += enemies[enemyIdx].position.y;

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
        Box enemyBox = new Box(0, 0, 0, 0);
        enemyBox.x = enemies[enemyIdx].position.x;
        enemyBox.y = enemies[enemyIdx].position.y;
        enemyBox.width = enemies[enemyIdx].position.width;
        enemyBox.height = enemies[enemyIdx].position.height;

        byte verticalCheck = 0;
        if (enemies[enemyIdx].hitY == 1) {
            verticalCheck = (byte) ((player.position.y > enemyBox.y) ? 0 : 1);
        } else if (enemies[enemyIdx].hitY == 2 || enemies[enemyIdx].hitY == 3) {
            verticalCheck = (byte) ((player.position.y > enemyBox.y - 40 && player.position.y <= enemyBox.y + enemyBox.height) ? 0 : 1);
        }

        if (enemies[enemyIdx].hitY == 2 && enemies[enemyIdx].hitX == 4 ||
                enemies[enemyIdx].hitY == 3 && enemies[enemyIdx].hitX == 5) {
            if (!enemies[enemyIdx].active) enemyBox.width = 32;
            else enemyBox.x += enemyBox.width - 32;
        }

        // Coordinate checks (Active = Left, Inactive = Right)
        if (enemies[enemyIdx].active) {
            if (player.position.x + player.position.width + 8 >= enemyBox.x &&
                    verticalCheck == 0 && !player.facingLeft) {
                // --- Player Hit Response ---
                if (player.animState == 0 || player.animState == 2 ||
                        player.animState == 3 || player.animState == 4 ||
                        player.animState == 5 || player.animState == 6 ||
                        (player.animState == 8 && player.frameIndex > 1)) {
                    
                    player.animState = 11; player.frameIndex = 1;
                    player.position.y -= 3; player.position.x -= 10;
                    player.fallStartY = (short) player.position.y;
                    if (enemies[enemyIdx].hitY == 1) player.health -= 10;
                } else if (player.animState == 12 && player.frameIndex == 3 &&
                        player.animState != 25 && player.animState != 26) {
                    player.animState = 25; player.frameIndex = 0; player.position.x -= 10;
                    if (enemies[enemyIdx].hitY == 1) player.health -= 10;
                }
            }
        } else {
            if (player.position.x <= enemyBox.x + enemyBox.width + 10 &&
                    verticalCheck == 0 && player.facingLeft) {
                
                if (player.animState == 0 || player.animState == 2 ||
                        player.animState == 3 || player.animState == 4 ||
                        player.animState == 5 || player.animState == 6 ||
                        (player.animState == 8 && player.frameIndex > 1)) {
                    
                    player.animState = 11; player.frameIndex = 1;
                    player.position.y -= 3; player.position.x = enemyBox.x + 48;
                    player.fallStartY = (short) player.position.y;
                    if (enemies[enemyIdx].hitY == 1) player.health -= 10;
                } else if (player.animState == 12 && player.frameIndex == 3 &&
                        player.animState != 25 && player.animState != 26) {
                    player.animState = 25; player.frameIndex = 0; player.position.x = enemyBox.x + 51;
                    if (enemies[enemyIdx].hitY == 1) player.health -= 10;
                }
            }
        }
    }

    private void applyContactDamage(byte enemyIdx, Hero player) {
        if (overlapType(player.position, enemies[enemyIdx].targetPos) > 0 && enemies[enemyIdx].timer == 5) {
            short diff = (short) Math.abs(player.position.x - enemies[enemyIdx].position.x);
            if (player.animState == 0 && diff <= 50) {
                player.animState = 10; // Hit State
                player.frameIndex = 0;
                player.health -= 10;
            }
        }
    }

    private void drawHealthBar(Graphics g, int enemyIdx, int xPos, int yPos) {
        int rColor = 4, gColor = 185, bColor = 0;
        g.setClip(0, 0, 176, 208);
        
        if (enemies[enemyIdx].hitY == 2 && enemies[enemyIdx].hitX == 5) return;
        if (enemies[enemyIdx].hitY == 3 && enemies[enemyIdx].hitX == 8) return;

        Box barBorder = new Box(0, 0, 0, 0);
        barBorder.setBounds(xPos + 5, yPos - 20, 20, 6);
        
        if (enemies[enemyIdx].hitY == 3 && enemies[enemyIdx].active &&
                (enemies[enemyIdx].hitX == 5 || enemies[enemyIdx].hitX == 6)) {
            int limit = animations[3].groups[enemies[enemyIdx].hitX].frameCount;
            if (enemies[enemyIdx].timer > 0 && enemies[enemyIdx].timer < limit - 1) {
                barBorder.x += barBorder.width;
            }
        }
        barBorder.drawBox(g, 0, 0xFF, 0xFF, 0xFF);

        Box shine = new Box(0, 0, 0, 0);
        shine.setBounds(barBorder.x + 1, barBorder.y + 1, barBorder.width - 1, barBorder.height - 1);
        
        if (enemies[enemyIdx].state == 50) {
            rColor = 0xFF; gColor = 0; shine.width >>= 1;
        }
        if (enemies[enemyIdx].state == 0) shine.width = 0;
        
        shine.drawBox(g, 1, rColor, gColor, bColor);
    }
}
