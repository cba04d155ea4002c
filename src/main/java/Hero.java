/*
 * Controls the player character. Key presses and releases set held-key flags, and each call to
 * updateState reads those flags together with health, meter, level index and animation set to step
 * a state machine over animState and frameIndex. The state machine also picks the collision
 * rectangle for the current frame. drawCharacter draws that frame at the camera-shifted position,
 * and drawHud draws health and meter and slowly refills the meter. loadAnimations has to run
 * before drawing or updating, because both index animator.groups, and loading again replaces the
 * data those indexes refer to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Hero extends ScriptRunner {

    /**
     * True only while state 15 is on frame 9, 11 or 13; every other frame of that state clears it.
     */
    public boolean inBurst;
    public Animation animator;
    /**
     * Set once state 22, 24 or 26 reaches its last frame, where that state then stays.
     */
    public boolean animFinished;
    /**
     * Selects which of the two animation files loadAnimations reads, 0 or 1; the switch action in
     * updateState toggles it.
     */
    public int animSet;
    /**
     * Index into animator.groups and the current case of the updateState state machine; 0 is the
     * idle state that reads the held keys.
     */
    public byte animState;
    public boolean crouchHeld;
    public boolean stopRequested;
    public boolean punchHeld;
    public int comboCount;
    public boolean switchHeld;
    public boolean extraHit;
    /**
     * Bit 8 blocks the NUM1 leap, bit 2 blocks the NUM3 leap, and bit 4 blocks the jump or punch
     * out of the crouch.
     */
    public byte flags;
    public boolean frozen;
    public short frameIndex;
    /**
     * Width of the frame drawn last time; drawCharacter uses it to keep the right edge fixed when
     * facing left.
     */
    public short lastFrameWidth;
    public boolean specialMoveHeld;
    public GameScreen game;
    public boolean anyKeyHeld;
    public Box lastPosition;
    public byte checkpoint;
    public boolean jumpHeld;
    public boolean leftHeld;
    /**
     * The y position recorded when a leap or fall begins; states 8, 11 and 20 compare position.y
     * against it.
     */
    public short fallStartY;
    /**
     * Kept between 0 and 100; drawHud refills it and state 28 drains it.
     */
    public byte meter;
    /**
     * The direction key pressed last: 0 for NUM4, 1 for NUM6, 2 for NUM2 and 3 for NUM8.
     * updateState uses it to drop stale left or right flags.
     */
    public int mode;
    public byte textIndex;
    public boolean leapHeld;
    public byte health;
    public boolean paused;
    /**
     * The meter value saved when the charge state 27 starts; state 28 subtracts the current meter
     * from it.
     */
    public byte startMeter;
    public Box position;
    public Box frameRect;
    public boolean levelComplete;
    public boolean resetPending;
    public boolean rightHeld;
    public boolean facingLeft;
    public boolean specialHeld;
    public boolean locked;
    public boolean upHeld;

    public Hero(GameScreen screen) {
        this.mode = 0;
        this.game = screen;
        this.position = new Box(this);
        this.frameRect = new Box(this);
        this.lastPosition = new Box(this);
        this.animator = new Animation(this);
    }

    /**
     * Must run before drawCharacter or updateState, and again whenever animSet changes, because
     * frame counts and sizes come from the loaded groups.
     */
    public final void loadAnimations() {
        System.out.println("How many times init animations");
        // animSet indexes this array, so it must be 0 or 1.
        String[] names = new String[]{"/Devi_Animations.ani", "/maya_animations.ani"};
        this.animator.loadAnimation(names[this.animSet]);
    }

    /**
     * Copies the current frame's size into position so collision code sees the drawn size.
     */
    public final void drawCharacter(Graphics g, short camX, short camY) {
        byte i = this.animState;
        byte j = (byte) this.frameIndex;
        this.position.width = this.animator.groups[i].frames[j].width;
        this.position.height = this.animator.groups[i].frames[j].height;
        // Facing left, a wider frame moves x left by the growth: if the last width was 20 and this
        // frame is 26, x drops by 6, so the right edge stays put.
        if (this.facingLeft && this.lastFrameWidth > 0) {
            this.position.x -= this.position.width - this.lastFrameWidth;
        }
        // position is in world space, and the camera offsets turn it into screen coordinates.
        short x = (short) (this.position.x + camX);
        short y = (short) (this.position.y + camY);
        this.animator.drawAnimation(g, this.facingLeft, (short) i, (short) j, x, y);
        this.lastFrameWidth = (short) this.animator.groups[i].frames[j].width;
    }

    /**
     * Turns a key press into held flags for updateState to act on. Nothing is accepted while
     * frozen.
     */
    public final void onKeyPressed(int keyCode) {
        if (this.frozen) {
            return;
        }
        this.game.scriptRunner.mapKey(keyCode);
        // A negative index is clamped to 0 so that it can index keyDisabled below.
        if (this.game.scriptRunner.keyIndex < 0) {
            this.game.scriptRunner.keyIndex = 0;
        }
        // On level 3, key slot 15 is re-enabled on every press, before the disabled check.
        if (this.game.levelIndex == 3) {
            this.game.scriptRunner.enableKey((short) 15);
        }
        if (this.game.scriptRunner.keyDisabled[this.game.scriptRunner.keyIndex]) {
            return;
        }
        // Only positive codes count as a held key, so the softkey code -5 does not return state 1
        // to idle.
        if (keyCode > 0) {
            this.anyKeyHeld = true;
        }
        switch (keyCode) {
            case -5:
            case 8:
            case Canvas.KEY_NUM5:
                // Punch is refused during state 15 and while meter is negative.
                if (this.animState != 15 && this.meter >= 0) {
                    this.punchHeld = true;
                    return;
                }
                break;
            case Canvas.KEY_STAR:
                this.switchHeld = true;
                break;
            case Canvas.KEY_NUM0:
                if (this.meter == 100) {
                    this.specialMoveHeld = true;
                    return;
                }
                break;
            case Canvas.KEY_NUM1:
                // A leap is accepted only from idle; NUM1 leaps facing left and NUM3 facing right.
                if (this.animState == 0 && (this.flags & 8) != 8) {
                    this.leapHeld = true;
                    this.facingLeft = true;
                    return;
                }
                break;
            // Each direction key sets its own flags and mode and clears the flags of the other
            // directions, so only one direction stays held.
            case Canvas.KEY_NUM2:
                this.jumpHeld = true;
                this.mode = 2;
                this.crouchHeld = false;
                this.upHeld = true;
                return;
            case Canvas.KEY_NUM3:
                if (this.animState == 0 && (this.flags & 2) != 2) {
                    this.leapHeld = true;
                    this.facingLeft = false;
                    return;
                }
                break;
            case Canvas.KEY_NUM4:
                this.leftHeld = true;
                this.mode = 0;
                this.rightHeld = false;
                this.jumpHeld = false;
                this.crouchHeld = false;
                return;
            case Canvas.KEY_NUM6:
                this.rightHeld = true;
                this.mode = 1;
                this.leftHeld = false;
                this.jumpHeld = false;
                this.crouchHeld = false;
                return;
            case Canvas.KEY_NUM8:
                this.crouchHeld = true;
                this.mode = 3;
                this.rightHeld = false;
                this.leftHeld = false;
                this.jumpHeld = false;
                return;
            case Canvas.KEY_NUM9:
                // This special needs idle, animation set 0, level 1 and a full meter, on top of
                // the full-meter check done for NUM0.
                if (this.animState == 0 && this.animSet == 0 && this.game.levelIndex == 1 && this.meter == 100) {
                    this.specialHeld = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * While locked, only anyKeyHeld is cleared and every other held flag keeps its value.
     */
    public final void onKeyReleased(int keyCode) {
        if (!this.locked) {
            // This writes the keyIndex inherited by this object, not the one on game.scriptRunner
            // that onKeyPressed reads.
            super.keyIndex = -1;
            switch (keyCode) {
                case -5:
                case 8:
                case Canvas.KEY_NUM5:
                    this.punchHeld = false;
                    // Releasing punch also asks the walk states to wind down.
                    this.stopRequested = true;
                    break;
                case Canvas.KEY_STAR:
                    this.switchHeld = false;
                    break;
                case Canvas.KEY_NUM0:
                    this.specialMoveHeld = false;
                    break;
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM3:
                    this.leapHeld = false;
                    break;
                case Canvas.KEY_NUM2:
                    this.jumpHeld = false;
                    this.upHeld = false;
                    break;
                case Canvas.KEY_NUM4:
                    this.leftHeld = false;
                    // Releasing a direction during walk states 2, 3, 4, 33 or 34 requests a stop,
                    // which those states use at their next exit point.
                    if (this.animState == 4 || this.animState == 3 || this.animState == 2 || this.animState == 33 || this.animState == 34) {
                        this.stopRequested = true;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    this.rightHeld = false;
                    if (this.animState == 4 || this.animState == 3 || this.animState == 2 || this.animState == 33 || this.animState == 34) {
                        this.stopRequested = true;
                    }
                    break;
                case Canvas.KEY_NUM8:
                    this.crouchHeld = false;
                    break;
                case Canvas.KEY_NUM9:
                    this.specialHeld = false;
                    break;
                default:
                    break;
            }
        }
        this.anyKeyHeld = false;
    }

    /**
     * Advances the character one tick. Most states step frameIndex and move on once it reaches the
     * group's frameCount. The separate if blocks for states 0, 1, 2, 3 and 12 run before the
     * switch, so a state entered in one block is stepped again in the same call. For example,
     * state 2 ending at its last frame switches to 3 at frame 0, and the state-3 block then moves
     * it to frame 1.
     */
    public final void updateState() {
        // Frozen but not locked drops every held flag and sets stopRequested.
        if (this.frozen && !this.locked) {
            clearFlags();
        }
        // A right flag left over after the mode changed to left is dropped, and the next block
        // does the same for left; both held cancels both.
        if (this.rightHeld && this.mode == 0) {
            this.rightHeld = false;
        }
        if (this.leftHeld && this.mode == 1) {
            this.leftHeld = false;
        }
        if (this.leftHeld && this.rightHeld) {
            this.leftHeld = false;
            this.rightHeld = false;
        }
        // Idle with no health goes to state 24, which holds its last frame and sets animFinished.
        if (this.animState == 0) {
            if (this.health <= 0) {
                this.animState = (byte) 24;
                this.frameIndex = (short) 0;
            } else {
                this.frameIndex = (short) 0;
                // The first tick in a new direction only turns the character; a second tick with
                // the key still held starts walk state 2.
                if (this.mode == 1) {
                    if (this.facingLeft && this.rightHeld) {
                        this.facingLeft = false;
                    } else if (this.rightHeld) {
                        this.animState = (byte) 2;
                        this.frameIndex = (short) 0;
                    }
                } else if (this.mode == 0) {
                    if (!this.facingLeft && this.leftHeld) {
                        this.facingLeft = true;
                    } else if (this.leftHeld) {
                        this.animState = (byte) 2;
                        this.frameIndex = (short) 0;
                    }
                }
                // The branches below are checked in order punch, up, leap, crouch, switch,
                // special, so a later action can be taken only when no earlier one is held, and
                // any of them overrides the walk chosen above.
                if (this.punchHeld) {
                    switch (this.game.levelIndex) {
                        case 1: {
                            // On levels 1 to 3, animation set 1 has no charge move: animState
                            // keeps its value and only the frame is reset.
                            if (this.animSet != 0) {
                                break;
                            }
                            this.animState = (byte) 27;
                            this.startMeter = this.meter;
                            break;
                        }
                        case 0: {
                            this.animState = (byte) 36;
                            break;
                        }
                        case 2: {
                            if (this.animSet != 0) {
                                break;
                            }
                            this.animState = (byte) 27;
                            this.startMeter = this.meter;
                            break;
                        }
                        case 3: {
                            if (this.animSet != 0) {
                                break;
                            }
                            this.animState = (byte) 27;
                            this.startMeter = this.meter;
                            break;
                        }
                    }
                    this.frameIndex = (short) 0;
                } else if (this.upHeld) {
                    this.animState = (byte) 7;
                    this.frameIndex = (short) 0;
                } else if (this.leapHeld) {
                    this.animState = (byte) 8;
                    this.frameIndex = (short) 0;
                    this.fallStartY = (short) this.position.y;
                } else if (this.crouchHeld) {
                    this.animState = (byte) 12;
                    this.frameIndex = (short) 0;
                } else if (this.switchHeld) {
                    if (this.game.levelIndex == 2 || this.game.levelIndex == 3) {
                        // The transition state is chosen before animSet flips. From set 0 it plays
                        // 40, which loads set 1 at frame 0; from set 1 it plays 39, which loads
                        // set 0 at its end.
                        this.animState = (byte) (this.animSet == 1 ? 39 : 40);
                        this.frameIndex = (short) 0;
                        if (this.animSet == 0) {
                            this.animSet = 1;
                        } else if (this.animSet == 1) {
                            this.animSet = 0;
                        }
                    }
                    // switchHeld is consumed here, so holding the key switches only once.
                    this.switchHeld = false;
                    if (this.animSet == 0) {
                        this.comboCount = 1;
                    }
                    if (this.game.levelIndex == 3) {
                        this.extraHit = true;
                    }
                } else if (this.specialMoveHeld) {
                    if (this.animSet == 0 && (this.game.levelIndex == 2 || this.game.levelIndex == 3)) {
                        this.animState = (byte) 32;
                        this.frameIndex = (short) 0;
                        this.meter = 0;
                    } else if (this.game.levelIndex == 1) {
                        this.animState = (byte) 15;
                        this.frameIndex = (short) 0;
                        this.meter = 0;
                    }
                }
                // When a scripted sequence is active, a match replaces animState with
                // matchResult.y and the frame always restarts at 0, even when nothing matches.
                if (this.game.scriptRunner.currentSequence > 0) {
                    if (this.game.scriptRunner.matchTrigger(this.facingLeft, this.game.scriptRunner.keyIndex)) {
                        this.animState = (byte) this.game.scriptRunner.matchResult.y;
                    }
                    this.frameIndex = (short) 0;
                }
            }
        }
        // State 1 loops until a positive key code is held, then returns to idle.
        if (this.animState == 1) {
            this.frameIndex = (short) (this.frameIndex + 1);
            if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                this.frameIndex = (short) 0;
            }
            if (this.anyKeyHeld) {
                this.animState = (byte) 0;
                this.frameIndex = (short) 0;
            }
        }
        // Walk start: a stop requested by its last frame returns to idle, and otherwise it goes on
        // to state 3 and then to the loop state 4.
        if (this.animState == 2) {
            this.frameIndex = (short) (this.frameIndex + 1);
            if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                if (this.stopRequested) {
                    this.animState = (byte) 0;
                    this.stopRequested = false;
                    this.frameIndex = (short) 0;
                } else {
                    this.animState = (byte) 3;
                    this.frameIndex = (short) 0;
                }
            }
        }
        if (this.animState == 3) {
            this.frameIndex = (short) (this.frameIndex + 1);
            if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                this.animState = (byte) 4;
                this.frameIndex = (short) 0;
            }
        }
        // No health here leads to state 26, which, like 24, holds its last frame.
        if (this.animState == 12) {
            if (this.health <= 0) {
                this.animState = (byte) 26;
                this.frameIndex = (short) 0;
            } else {
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    // After the crouch finishes, it holds frame 3. The direction keys either turn
                    // it or start crawl state 13, and jump or punch rises through state 14 unless
                    // flag bit 4 is set.
                    this.frameIndex = (short) 3;
                    if (this.mode == 1) {
                        if (this.facingLeft) {
                            this.facingLeft = false;
                        } else if (this.rightHeld) {
                            this.animState = (byte) 13;
                            this.frameIndex = (short) 0;
                        }
                    }
                    if (this.mode == 0) {
                        if (!this.facingLeft) {
                            this.facingLeft = true;
                        } else if (this.leftHeld) {
                            this.animState = (byte) 13;
                            this.frameIndex = (short) 0;
                        }
                    }
                    if ((this.jumpHeld || this.punchHeld) && (this.flags & 4) != 4) {
                        this.frameIndex = (short) 0;
                        this.animState = (byte) 14;
                    }
                }
            }
        }
        switch (this.animState) {
            // In set 0 the walk loops back to frame 2. A stop lands in state 5 when it reaches
            // frame 3 and in state 6 when it reaches exactly frameCount; other frames keep
            // stopRequested for a later tick.
            case 4:
                if (this.animSet == 0) {
                    this.frameIndex = (short) (this.frameIndex + 1);
                    if (this.stopRequested) {
                        if (this.frameIndex == 3) {
                            this.animState = (byte) 5;
                            this.frameIndex = (short) 1;
                            this.stopRequested = false;
                            break;
                        }
                        if (this.frameIndex == this.animator.groups[this.animState].frameCount) {
                            this.animState = (byte) 6;
                            this.frameIndex = (short) 1;
                            this.stopRequested = false;
                        }
                        break;
                    }
                    if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                        this.frameIndex = (short) 2;
                    }
                    break;
                }
                if (this.animSet == 1) {
                    this.frameIndex = (short) (this.frameIndex + 1);
                    if (this.stopRequested) {
                        // In set 1, frames 3 and 7 stop into state 5 and frames 2, 5, 6 and 9 into
                        // state 6, both moving y up by 1. Other frames keep the request pending.
                        if (this.frameIndex != 3 && this.frameIndex != 7) {
                            if (this.frameIndex == 6 || this.frameIndex == 5 || this.frameIndex == 2 || this.frameIndex == 9) {
                                this.animState = (byte) 6;
                                this.frameIndex = (short) 1;
                                this.stopRequested = false;
                                this.position.y--;
                            }
                        } else {
                            this.animState = (byte) 5;
                            this.frameIndex = (short) 1;
                            this.stopRequested = false;
                            this.position.y--;
                        }
                        break;
                    }
                    if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                        this.frameIndex = (short) 2;
                    }
                }
                break;
            case 5:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 6:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 7:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // Leap holds its last frame. Once position.y is 20 past fallStartY, it becomes fall
            // state 20 and fallStartY is reset to the current y.
            case 8:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 8;
                    this.frameIndex = (short) (this.animator.groups[this.animState].frameCount - 1);
                }
                if (this.position.y >= this.fallStartY + 20) {
                    this.animState = (byte) 20;
                    this.frameIndex = (short) 0;
                    this.fallStartY = (short) this.position.y;
                }
                break;
            case 9:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 10:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // Loops from frame 2 one frame before the end, and switches to the fall after a
            // 10-pixel drop.
            case 11:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount - 1) {
                    this.frameIndex = (short) 2;
                    if (this.position.y >= this.fallStartY + 10) {
                        this.animState = (byte) 20;
                        this.frameIndex = (short) 0;
                        this.fallStartY = (short) this.position.y;
                    }
                }
                break;
            // Crawl and state 25 both return to the crouch hold at frame 3.
            case 13:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 12;
                    this.frameIndex = (short) 3;
                }
                break;
            case 14:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 15:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                // Checked after the possible wrap, so the frame-0 reset on finishing leaves
                // inBurst false.
                if (this.frameIndex == 9 || this.frameIndex == 11 || this.frameIndex == 13) {
                    this.inBurst = true;
                    break;
                } else {
                    this.inBurst = false;
                    break;
                }
            case 16:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 17;
                    this.frameIndex = (short) 0;
                }
                break;
            // Waits at frame 0: jump leads to state 18, and crouch drops into fall state 20 at
            // frame 1, shifting x 10 left when facing right.
            case 17:
                this.frameIndex = (short) 0;
                if (this.jumpHeld) {
                    this.animState = (byte) 18;
                    this.frameIndex = (short) 0;
                    break;
                } else if (this.crouchHeld) {
                    this.animState = (byte) 20;
                    this.frameIndex = (short) 1;
                    this.position.x -= !this.facingLeft ? 10 : 0;
                }
                break;
            case 18:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 19:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // The fall loops from frame 1 until y is 90 past fallStartY, then moves to state 21,
            // which loops from frame 1 and skips its last two frames.
            case 20:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.frameIndex = (short) 1;
                }
                if (this.position.y >= this.fallStartY + 90) {
                    this.animState = (byte) 21;
                    this.frameIndex = (short) 1;
                }
                break;
            case 21:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount - 2) {
                    this.frameIndex = (short) 1;
                }
                break;
            // Terminal states 22, 24 and 26 stop on their last frame and flag animFinished for
            // whoever checks it.
            case 22:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.frameIndex = (short) (this.animator.groups[this.animState].frameCount - 1);
                    this.animFinished = true;
                }
                break;
            case 23:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 24:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animFinished = true;
                    this.frameIndex = (short) (this.animator.groups[this.animState].frameCount - 1);
                }
                break;
            case 25:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 12;
                    this.frameIndex = (short) 3;
                }
                break;
            case 26:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.frameIndex = (short) (this.animator.groups[this.animState].frameCount - 1);
                    this.animFinished = true;
                }
                break;
            // The charge ends one frame early, at frameCount - 1, and moves to the hold state 28.
            case 27:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount - 1) {
                    this.animState = (byte) 28;
                    this.frameIndex = (short) 0;
                }
                break;
            // Each cycle through the hold loops back to frame 2 and drains 2 meter, floored at 0.
            // The release state is chosen only at a cycle end with punch released.
            case 28:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.frameIndex = (short) 2;
                    this.meter = (byte) (this.meter - 2);
                    if (this.meter <= 0) {
                        this.meter = (byte) 0;
                    }
                    if (!this.punchHeld) {
                        // pick the release animation by how much meter was spent
                        byte meterSpent = (byte) (this.startMeter - this.meter);
                        // Example: startMeter 100 after three cycles leaves meter 94, so 6 were
                        // spent and state 30 plays; 3 or less gives 29, and more than 6 gives 31.
                        if (meterSpent <= 3) {
                            this.animState = (byte) 29;
                        } else if (meterSpent > 3 && meterSpent <= 6) {
                            this.animState = (byte) 30;
                        } else if (meterSpent > 6) {
                            this.animState = (byte) 31;
                        }
                        this.frameIndex = (short) 0;
                    }
                }
                break;
            case 29:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 30:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 31:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 32:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // State 33 leads into loop state 34, which repeats from frame 1; a stop request at
            // either end goes to 35, which returns to idle.
            case 33:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    if (this.stopRequested) {
                        this.animState = (byte) 35;
                        this.stopRequested = false;
                    } else {
                        this.animState = (byte) 34;
                    }
                    this.frameIndex = (short) 0;
                }
                break;
            case 34:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    if (this.stopRequested) {
                        this.animState = (byte) 35;
                        this.frameIndex = (short) 0;
                        this.stopRequested = false;
                        break;
                    } else {
                        this.animState = (byte) 34;
                        this.frameIndex = (short) 1;
                    }
                }
                break;
            case 35:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            case 36:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // States 37 and 38 advance to their last frame and stay there; they never return to
            // idle here.
            case 38:
            case 37:
                if (this.frameIndex + 1 < this.animator.groups[this.animState].frameCount) {
                    this.frameIndex += 1;
                }
                break;
            // animSet was already flipped to 0 on entry, so the reload at the end reads the first
            // file and pairs it with deviImage.
            case 39:
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    loadAnimations();
                    this.animator.setImage(this.game.deviImage);
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            // At frame 0 the new image and set-1 animations are loaded before the frame is
            // advanced, so the frameCount checked next comes from the new data.
            case 40:
                if (this.frameIndex == 0) {
                    this.animator.setImage(this.game.mayaImage);
                    loadAnimations();
                }
                this.frameIndex = (short) (this.frameIndex + 1);
                if (this.frameIndex >= this.animator.groups[this.animState].frameCount) {
                    // A pending reset is applied at the end of the switch: checkpoint goes to 0,
                    // extraHit is cleared and levelComplete is set.
                    if (this.resetPending) {
                        this.checkpoint = (byte) 0;
                        this.extraHit = false;
                        this.levelComplete = true;
                        this.resetPending = false;
                    }
                    this.animState = (byte) 0;
                    this.frameIndex = (short) 0;
                }
                break;
            default:
                break;
        }
        // The collision rectangle comes from the frame just chosen, with x mirrored when facing
        // left.
        this.frameRect = this.animator.getBounds(this.animState, this.frameIndex);
        if (this.facingLeft) {
            this.frameRect.x = -this.frameRect.x;
        }
        // Fall state 20 gets a fixed offset: 8 pixels further left when facing left, otherwise a
        // width of 27.
        if (this.animState == 20 && this.facingLeft) {
            this.frameRect.x -= 8;
        } else if (this.animState == 20) {
            this.frameRect.width = 27;
        }
    }

    /**
     * Each call draws the HUD and then adds one point of meter.
     */
    public final void drawHud(Graphics g) {
        int i = 0;
        // The five health bars and their colours; bars are first painted grey, then lit from the
        // left.
        Box[] bars = new Box[]{new Box(68, 10, 17, 9), new Box(89, 7, 12, 8), new Box(103, 6, 13, 7), new Box(119, 6, 15, 5), new Box(137, 7, 13, 4)};
        int[][] colors = new int[][]{new int[]{200, 80, 0}, new int[]{255, 100, 0}, new int[]{255, 150, 0}, new int[]{250, 200, 0}, new int[]{250, 200, 0}};
        g.setClip(0, 0, 176, 45);
        for (int k = 0; k < 5; k++) {
            bars[k].drawBox(g, 1, 50, 50, 50);
        }
        // One bar is lit per 20 health: 60 lights three bars and 100 lights all five.
        while (i < this.health / 20) {
            bars[i].drawBox(g, 1, colors[i][0], colors[i][1], colors[i][2]);
            i++;
        }
        g.drawImage(this.game.eleImage1, 0, 0, Graphics.TOP | Graphics.LEFT);
        int width = this.game.eleImage2.getWidth();
        byte height = (byte) this.game.eleImage2.getHeight();
        // The clip width shows the meter as a share of the image: width 80 at meter 50 shows 40
        // pixels. The clip is then reset to the full screen.
        g.setClip(0, 3, (byte) ((this.meter * width) / 100), height);
        g.drawImage(this.game.eleImage2, 0, 3, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
        // The meter refills by 1 per call up to 100 unless punch or either special is held. It is
        // drawn before the refill, so the bar shows last call's value.
        if (!this.punchHeld && !this.specialHeld && !this.specialMoveHeld) {
            this.meter = (byte) (this.meter + 1);
            if (this.meter >= 100) {
                this.meter = (byte) 100;
            }
        }
    }

    /**
     * Drops every held key and sets stopRequested, so a walk in progress winds down instead of
     * looping.
     */
    public final void clearFlags() {
        this.stopRequested = true;
        this.leftHeld = false;
        this.rightHeld = false;
        this.jumpHeld = false;
        this.crouchHeld = false;
        this.anyKeyHeld = false;
        this.specialHeld = false;
        this.punchHeld = false;
        this.upHeld = false;
        this.switchHeld = false;
        this.specialMoveHeld = false;
        this.leapHeld = false;
    }
}
