package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Per-frame driver for the boss and rival actors. It turns hit flags, the player's attack frame
 * and the actor's current kind into actions, velocities and camera movement.
 */
public final class GameManager {
    public byte phase = 0;
    public Image dialogImage;
    public static boolean isLoaded = false;
    private static ScrollText loadingScreen = null;
    public static GameManager instance;

    public boolean dirty = false;

    public MenuItem player;
 
    public MenuItem boss;
 
    public MenuItem target;

    public MenuItem[] enemies;

    public MenuItem banner;

    public SpriteManager spriteManager;

    public Image backgroundImage2;

    public int charge = 0;
    public int shakeAmplitude = 5;
    public int frameDelay = 3;

    public boolean gameOver = false;
    public boolean gameOver2 = false;
    public boolean active = true;
    public boolean attacking2 = false;
    public int posX = 0;

    public String dialogText;
    public String dialogText2;

    public int currentLevel = 1;

    public int score;
    public int blinkTick = 0;
    public byte skillType = 0;
    public boolean busy = false;
    public boolean animating = true;

    public boolean contacted = false;
    public boolean enemyHit = false;
    public boolean bossHit = false;

    public static boolean debugMode = false;
    public boolean playing = false;
    public static boolean canFire = false;
    public boolean bossAlive = false;

    /**
     * Index into an actor's params array. IDX_RIGHT and IDX_STUN are both 5, but they index
     * different arrays (params and stats), so changing one must not change the other.
     */
    public byte IDX_LEFT = 4;
    public byte IDX_RIGHT = 5;
    public byte IDX_JUMP_VEL = 8;
    public static byte IDX_COOLDOWN = 11;
    public static byte IDX_COOLDOWN_MAX = 12;
    public static byte IDX_STATE_TIMER = 18;
    /**
     * Indices into an actor's stats array. The random-roll bases (6, 7, 8) are read to refill the
     * damage, anim and hit slots (0, 1, 2).
     */
    public byte IDX_DAMAGE = 0;
    public byte IDX_ANIM = 1;
    public byte IDX_HIT = 2;
    public byte IDX_STUN = 5;
    public byte IDX_RANDOM_BASE = 6;
    public byte IDX_RANDOM_ANIM = 7;
    public byte IDX_RANDOM_HIT = 8;
    /**
     * Indices into an actor's flags array. IDX_DEAD is checked before IDX_ACTIVE, so a dead actor
     * never takes the active-hit path.
     */
    public byte IDX_ACTIVE = 0;
    public byte IDX_DEAD = 3;

    public byte animStand = 0;
   
    public Camera camera;

    public boolean positionLocked;

    /**
     * Boss update, in this order: hit reaction, stun countdown, per-kind side effects, velocity,
     * camera follow, then the follow-up action once the table entry for this kind matches
     * GameUtil.tileSolid. Each later stage relies on the params the earlier stages cleared or set.
     */
    private void updateBossAi(MenuItem b) {
        // While bossAlive is set, no part of the update runs, including the stun countdown and
        // camera follow.
        if (bossAlive) {
            System.out.println("boss动作时return出去！");
            return;
        }

        if (b.flags[IDX_DEAD]) {
            onBossDefeated(b);
            applyAction(b, 5);
        } else if (b.flags[IDX_ACTIVE]) {
            // Group 27 skips onBossDefeated on an ordinary hit. It still gets the timer and the
            // hit action below.
            if (b.group != 27) {
                onBossDefeated(b);
            }
            // The state timer is set on every hit, before the actions are picked.
            b.params[IDX_STATE_TIMER] = 25;

            // This default reaction runs first. For the player kinds listed below, applyAction is
            // then called again with a value chosen from the player's frame.
            switch (b.kind) {
                case 4:
                    applyAction(b, 4);
                    break;
                default:
                    applyAction(b, 3);
                    break;
            }

            // The player's kind and frame decide how hard the boss reacts (3, 4 or 5) and whether
            // begin is called with true or false. The begin/applyAction order differs between
            // cases and is kept as written.
            switch (player.kind) {
                case 6:
                case 11:
                case 16:
                case 21:
                    if (player.frame == 4) {
                        applyAction(b, 5);
                        begin(true);
                    } else if (player.frame == 3) {
                        begin(true);
                        applyAction(b, 3);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 10:
                case 15:
                case 20:
                    applyAction(b, 4);
                    break;
                case 22:
                    if (player.frame >= 12) {
                        applyAction(b, 5);
                        begin(true);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 23:
                    if (player.frame >= 5) {
                        applyAction(b, 5);
                        begin(false);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 24:
                    if (player.frame >= 13) {
                        begin(true);
                        applyAction(b, 5);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 25:
                    if (player.frame >= 6) {
                        begin(true);
                        applyAction(b, 5);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 34:
                    if (player.frame > 27 && player.frame < 32) {
                        applyAction(b, 4);
                    } else if (player.frame >= 32) {
                        applyAction(b, 5);
                        begin(true);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 35:
                    // Frames 11–33 give 4, and begin(false) only for 11–25. Frames 34 and 35 match
                    // neither range and fall to 3. 36 and up give 5.
                    if (player.frame > 10 && player.frame < 34) {
                        applyAction(b, 4);
                        if (player.frame < 26) {
                            begin(false);
                        }
                    } else if (player.frame >= 36) {
                        applyAction(b, 5);
                        begin(true);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 36:
                    if (player.frame > 13) {
                        applyAction(b, 5);
                        begin(true);
                    } else if (player.frame > 6) {
                        applyAction(b, 4);
                        begin(false);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 37:
                    if (player.frame > 30) {
                        applyAction(b, 5);
                        begin(true);
                    } else if (player.frame > 16) {
                        applyAction(b, 4);
                        begin(false);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 38:
                    // Frame 25 and up gives 5 without calling begin, unlike the other strong hits.
                    if (player.frame < 20) {
                        applyAction(b, 3);
                    } else if (player.frame >= 20 && player.frame < 25) {
                        applyAction(b, 4);
                        begin(false);
                    } else if (player.frame >= 25) {
                        applyAction(b, 5);
                    }
                    break;
                case 39:
                    applyAction(b, 4);
                    break;
                case 41:
                    if (player.frame >= 21) {
                        applyAction(b, 5);
                        begin(true);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                default:
                    break;
            }
        }

        // A stunned actor loses one stun point per call and stands still. Everything below is
        // skipped, so stun 3 freezes it for exactly 3 calls with no camera follow.
        if (b.stats[IDX_STUN] > 0) {
            b.stats[IDX_STUN]--;
            b.vx = 0;
            b.vy = 0;
            return;
        }

        switch (b.kind) {
            case 0:
                if (b.params[IDX_LEFT] == 0 && b.params[IDX_RIGHT] == 0) {
                } else {
                    applyAction(b, 1);
                }
                break;
            case 1:
                if (b.params[IDX_LEFT] == 0 && b.params[IDX_RIGHT] == 0) {
                    applyAction(b, 0);
                }
                break;
            case 2:
                if (b.group == 1) {
                    // Each group has its own frame on which the attack lands (bossHit). Other
                    // frames of groups 7 and 8 only set enemyHit.
                    if (b.frame == 6) {
                        bossHit = true;
                    }
                } else if (b.group == 6) {
                    if (b.frame == 11) {
                        bossHit = true;
                        begin(false);
                    }
                } else if (b.group == 7) {
                    if (b.frame == 18) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.group == 8) {
                    if (b.frame == 10) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                }
                // Movement input is cleared so the velocity switch below gives no drift during the
                // attack.
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                handleCollision();
                if (b.group == 27) {
                    checkRivalHits();
                }
                break;
            // Ranged attacks spawn on a single frame: group 1 on frame 8, group 5 on frame 5.
            case 11:
                if (b.group == 1 && b.frame == 8) {
                    spawnTriple(b.x, b.y, b.facing);
                } else if (b.frame == 5 && b.group == 5) {
                    spawnRing(b.x, b.y, b.facing);
                } else if (b.group == 7) {
                    if (b.frame == 3) {
                        bossHit = true;
                        begin(true);
                    }
                } else if (b.group == 8) {
                    if (b.frame == 13) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                }
                // No break here. Execution falls into case 6 so the movement input is cleared as
                // well.
                handleCollision();
                // falls through to clear the movement input
            case 6:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                break;
            case 8:
                switch (b.group) {
                    case 1:
                        if (b.frame == 0) {
                            spawnSpinner(b.x, b.y, b.facing);
                        }
                        enemyHit = true;
                        break;
                    case 5:
                        if (b.frame == 36) {
                            bossHit = true;
                            begin(true);
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 6:
                        // Frames 11–31 call begin(false) on even frames only, 12 through 30, which
                        // is 10 calls.
                        if (b.frame > 10 && b.frame < 32) {
                            if (b.frame % 2 == 0) {
                                begin(false);
                            }
                            enemyHit = true;
                        } else if (b.frame == 33 || b.frame == 34) {
                            begin(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 7:
                        if (b.frame == 29) {
                            begin(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 8:
                        if (b.frame == 25) {
                            begin(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    default:
                        break;
                }
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                handleCollision();
                break;
            case 10:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                if (b.group == 1) {
                    if (b.frame == 4 || b.frame == 6 || b.frame == 8) {
                        spawnSpinner(b.x, b.y, b.facing);
                    }
                } else if (b.group == 6) {
                    if (b.frame == 17) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.group == 7) {
                    if (b.frame == 19) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.group == 8) {
                    if (b.frame == 14) {
                        bossHit = true;
                        begin(true);
                    } else {
                        enemyHit = true;
                    }
                }
                handleCollision();
                break;
            case 12:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                break;
            case 13:
                // Collision is checked before the input is cleared here, unlike the other attack
                // kinds.
                handleCollision();
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                switch (b.group) {
                    case 1:
                        enemyHit = true;
                        break;
                    case 5:
                        if (b.frame == 0) {
                            spawnBurst(player.x, player.y);
                        }
                        if (b.frame == 18) {
                            bossHit = true;
                            begin(true);
                        } else {
                            enemyHit = true;
                        }
                        // On even frames a shot spawns at a random x across the view. Its y lies
                        // between viewHeight − scale·(viewSize/2) and viewHeight; e.g. viewSize 10
                        // and scale 2 give a band of 10 pixels above viewHeight.
                        if (b.frame % 2 == 0) {
                            spawnShot(GameUtil.randomInRange(0, camera.viewWidth),
                                GameUtil.randomInRange(camera.viewHeight - Camera.scale * (camera.viewSize >> 1), camera.viewHeight));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (b.group) {
                    case 5:
                        handleCollision();
                        // The burst follows the player's position on frames 66–68. Other frames
                        // only count as a hit while contacted is set.
                        if (b.frame == 68 || b.frame == 67 || b.frame == 66) {
                            spawnBurst(player.x, player.y);
                        } else if (contacted) {
                            enemyHit = true;
                        }
                        break;
                    default:
                        break;
                }
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                break;
            default:
                break;
        }

        // Velocity comes from the kind set above. Kind 4 clears its input and then falls through
        // into kind 0's stop.
        switch (b.kind) {
            case 4:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                b.vx = 0;
                b.vy = 0;
                // falls through
            case 0:
                b.vx = 0;
                b.vy = 0;
                break;
            case 3:
                // Direction is −1 when facing is 0 and +1 otherwise. The first frame (frame < 1)
                // stays in place and later frames walk 1 unit per call.
                b.params[IDX_LEFT] = (b.facing == 0 ? -1 : 1);
                if (b.frame < 1) {
                    b.vx = 0;
                } else {
                    b.vx = b.params[IDX_LEFT] * 1;
                }
                b.vy = 0;
                break;
            case 5:
                b.params[IDX_LEFT] = (b.facing == 0 ? -1 : 1);
                // Jump speed drops by 2 after each call. Starting at 8, vx runs 8, 6, 4, 2, 0,
                // −2…, so once the value passes zero the motion points the other way unless
                // params[IDX_JUMP_VEL] is set again.
                b.vx = b.params[IDX_LEFT] * b.params[IDX_JUMP_VEL];
                b.vy = 0;
                b.params[IDX_JUMP_VEL] -= 2;
                break;
            case 8:
                b.vx = b.params[IDX_LEFT] * 1;
                b.vy = 0;
                break;
            default:
                // Input direction is scaled per axis: left −1 gives vx −5 with shakeAmplitude 5,
                // and right 1 gives vy 3 with frameDelay 3.
                b.vx = b.params[IDX_LEFT] * shakeAmplitude;
                b.vy = b.params[IDX_RIGHT] * frameDelay;
                break;
        }

        // The camera follows before the alive check, so it still tracks an actor that has just
        // died.
        camera.follow(b);

        if (!b.isAlive()) return;

        // The follow-up logic runs only when this kind's entry in levelData[1] equals
        // GameUtil.tileSolid. Otherwise the actor keeps re-applying its current kind.
        if (GameUtil.levelData[1][b.kind][0] == GameUtil.tileSolid) {
            if (b.kind == 12) {
                // animStand selects which stand action follows kind 12. Any other value leaves the
                // action unchanged.
                switch (animStand) {
                    case 0:
                        applyAction(b, 8);
                        return;
                    case 1:
                        applyAction(b, 13);
                        return;
                    case 2:
                        applyAction(b, 14);
                        return;
                }
                return;
            }

            if (b.kind == 7) {
                if (b.group == 4) {
                    // Kind 7 of group 4 is repositioned while an ally lives, or in stage 5 when
                    // stateB equals skillType outside subStage 1. Otherwise spriteManager takes
                    // it.
                    if (hasAliveAlly() || (GameState.get().stage == 5 && GameUtil.stateB == skillType && GameState.get().subStage != 1)) {
                        positionActor(b);
                    } else {
                        spriteManager.handle(b);
                    }
                } else {
                    spriteManager.handle(b);
                }
                return;
            }

            if (b.group == 5 && b.kind == 6) {
                // At level 77, each call with cooldown spent adds 1 to phase. Calls 1–10 only
                // count. From the 11th on, the next script runs, score rises and the cooldown
                // refills, which leaves this branch. phase is never reset here.
                if (b.params[IDX_COOLDOWN] <= 0 && currentLevel == 77) {
                    if (phase >= 10) {
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.groupIndexH++;
                        b.params[IDX_COOLDOWN] = b.params[IDX_COOLDOWN_MAX];
                        score++;
                    }
                    phase++;
                } else if (b.params[IDX_COOLDOWN] <= 0) {
                    applyAction(b, 7);
                } else {
                    applyAction(b, 0);
                }
                return;
            }

            if (b.group == 7 && b.kind == 6) {
                // Integer half of the max: with max 15 the threshold is 7. The score 71 → 72 step
                // happens once and only outside playing and debug mode, and it skips the rest of
                // the update.
                if (b.params[IDX_COOLDOWN] < b.params[IDX_COOLDOWN_MAX] / 2 && score == 71) {
                    if (!playing && !debugMode) {
                        score = 72;
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.groupIndexH++;
                        return;
                    }
                    return;
                }

                if (b.params[IDX_COOLDOWN] <= 0 && currentLevel == 72) {
                    if (phase >= 10) {
                        score++;
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.groupIndexH++;
                        b.params[IDX_COOLDOWN] = b.params[IDX_COOLDOWN_MAX];
                    }
                    phase++;
                } else if (b.params[IDX_COOLDOWN] <= 0) {
                    applyAction(b, 7);
                } else {
                    applyAction(b, 0);
                }
                return;
            }

            if (b.params[IDX_COOLDOWN] <= 0 && b.kind == 6) {
                // The "renwu0" script is loaded once, after 10 counting calls. Clearing animating
                // keeps this branch from repeating and sends later expired cooldowns to action 7.
                if (animating && b.group == 1) {
                    if (!playing && !debugMode) {
                        if (phase >= 10) {
                            loadScript("renwu0");
                            charge = 0;
                            animating = false;
                            applyAction(b, 0);
                            b.params[IDX_COOLDOWN] = b.params[IDX_COOLDOWN_MAX];
                        }
                        phase++;
                        return;
                    }
                    return;
                } else {
                    applyAction(b, 7);
                    return;
                }
            } else {
                if (b.kind == 6) {
                    if (b.group == 1) {
                        applyAction(b, 2);
                    } else if (b.group == 5) {
                        applyAction(b, 10);
                    } else {
                        applyAction(b, 0);
                    }
                    return;
                }
            }

            if (b.kind == 12 && !canFire) {
                applyAction(b, 0);
                return;
            }

            if (b.kind == 8 || b.kind == 13 || b.kind == 14) {
                resetEnemies();
                return;
            }

            switch (b.kind) {
                case 2:
                case 8:
                    // The (byte) cast keeps the low 8 bits, so a roll above 127 turns negative,
                    // e.g. base 120 can give 130, which is stored as −126.
                    b.stats[IDX_DAMAGE] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_BASE], b.stats[IDX_RANDOM_BASE] + 10);
                    break;
                case 3:
                    b.stats[IDX_ANIM] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_ANIM], b.stats[IDX_RANDOM_ANIM] + 7);
                    break;
                case 6:
                    b.stats[IDX_HIT] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_HIT], b.stats[IDX_RANDOM_HIT] + 7);
                    break;
                case 10:
                    b.stats[IDX_DAMAGE] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_BASE], b.stats[IDX_RANDOM_BASE] + 10);
                    break;
                case 11:
                    b.stats[IDX_DAMAGE] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_BASE], b.stats[IDX_RANDOM_BASE] + 10);
                    break;
                default:
                    break;
            }

            // The actor stops before its next action is read from column 3 of levelData[1].
            b.vx = 0;
            b.vy = 0;
            applyAction(b, GameUtil.levelData[1][b.kind][3]);
        } else {
            applyAction(b, b.kind);
        }
    }

    /**
     * Same update as updateBossAi, with two differences. Kinds come in blocks of eight per team
     * (e.g. 3, 11, 19 share handling), and it uses applyActionAlt. There is no bossAlive guard, a
     * null actor is ignored, and every active hit calls onBossDefeated.
     */
    private void checkBossOrder(MenuItem b) {
        if (b == null) {
            return;
        }
        if (b.flags[IDX_DEAD]) {
            onBossDefeated(b);
            b.params[IDX_STATE_TIMER] = 25;
            applyActionAlt(b, 5);
        } else if (b.flags[IDX_ACTIVE]) {
            onBossDefeated(b);
            b.params[IDX_STATE_TIMER] = 25;

            switch (b.kind) {
                case 4:
                case 12:
                case 20:
                    applyActionAlt(b, 4);
                    break;
                default:
                    applyActionAlt(b, 3);
                    break;
            }

            switch (player.kind) {
                case 6:
                case 11:
                case 16:
                case 21:
                    if (player.frame == 4) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else if (player.frame == 3) {
                        begin(true);
                        applyActionAlt(b, 3);
                    } else {
                        applyActionAlt(b, 3);
                    }
                    break;
                case 10:
                case 15:
                case 20:
                    applyActionAlt(b, 4);
                    break;
                case 22:
                    if (player.frame >= 12) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                case 23:
                    if (player.frame >= 5) {
                        applyActionAlt(b, 5);
                        begin(false);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                case 24:
                    if (player.frame >= 13) {
                        begin(true);
                        applyActionAlt(b, 5);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                case 25:
                    if (player.frame >= 6) {
                        begin(true);
                        applyActionAlt(b, 5);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                case 34:
                    if (player.frame > 27 && player.frame < 32) {
                        applyActionAlt(b, 4);
                    } else if (player.frame >= 32) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else {
                        applyActionAlt(b, 3);
                    }
                    break;
                case 35:
                    if (player.frame > 10 && player.frame < 34) {
                        applyActionAlt(b, 4);
                        if (player.frame < 26) {
                            begin(false);
                        }
                    } else if (player.frame >= 36) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else {
                        applyActionAlt(b, 3);
                    }
                    break;
                case 36:
                    if (player.frame > 13) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else if (player.frame > 6) {
                        applyActionAlt(b, 4);
                        begin(false);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                case 37:
                    if (player.frame > 30) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else if (player.frame > 16) {
                        applyActionAlt(b, 4);
                        begin(false);
                    } else {
                        applyActionAlt(b, 3);
                    }
                    break;
                case 38:
                    if (player.frame < 20) {
                        applyActionAlt(b, 3);
                    } else if (player.frame >= 20 && player.frame < 25) {
                        applyActionAlt(b, 4);
                        begin(false);
                    } else if (player.frame >= 25) {
                        applyActionAlt(b, 5);
                    }
                    break;
                case 39:
                    applyActionAlt(b, 4);
                    break;
                case 41:
                    if (player.frame >= 21) {
                        applyActionAlt(b, 5);
                        begin(true);
                    } else {
                        applyActionAlt(b, 4);
                    }
                    break;
                default:
                    break;
            }
        }

        if (b.stats[IDX_STUN] > 0) {
            b.stats[IDX_STUN]--;
            b.vx = 0;
            b.vy = 0;
            return;
        }

        switch (b.kind) {
            case 0:
            case 8:
            case 16:
                if (b.params[IDX_LEFT] == 0 && b.params[IDX_RIGHT] == 0) {
                } else {
                    applyActionAlt(b, 1);
                }
                break;
            case 1:
            case 9:
            case 17:
                if (b.params[IDX_LEFT] == 0 && b.params[IDX_RIGHT] == 0) {
                    applyActionAlt(b, 0);
                }
                break;
            case 2:
                if (b.group == 3 && b.frame == 2) {
                    // Only group 3 fires, with bullet type 1 on frame 2. Kind 18 fires type 0 on
                    // frame 2 for any group.
                    spawnBullet(b.x, b.y, b.facing, 1);
                }
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                handleCollision();
                break;
            case 6:
            case 14:
            case 22:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                break;
            case 10:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                handleCollision();
                break;
            case 18:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                if (b.frame == 2) {
                    spawnBullet(b.x, b.y, b.facing, 0);
                }
                handleCollision();
                break;
            default:
                break;
        }

        switch (b.kind) {
            case 4:
            case 12:
            case 20:
                b.params[IDX_LEFT] = 0;
                b.params[IDX_RIGHT] = 0;
                b.vx = 0;
                b.vy = 0;
                // falls through
            case 0:
            case 8:
            case 16:
                b.vx = 0;
                b.vy = 0;
                break;
            case 3:
            case 11:
            case 19:
                b.params[IDX_LEFT] = (b.facing == 0 ? -1 : 1);
                if (b.frame < 1) {
                    b.vx = 0;
                } else {
                    // Rival walkers move 2 units per call, twice the boss walk speed.
                    b.vx = b.params[IDX_LEFT] * 2;
                }
                b.vy = 0;
                break;
            case 5:
            case 13:
            case 21:
                b.params[IDX_LEFT] = (b.facing == 0 ? -1 : 1);
                b.vx = b.params[IDX_LEFT] * b.params[IDX_JUMP_VEL];
                b.vy = 0;
                b.params[IDX_JUMP_VEL] -= 2;
                break;
            default:
                b.vx = b.params[IDX_LEFT] * shakeAmplitude;
                b.vy = b.params[IDX_RIGHT] * frameDelay;
                break;
        }

        camera.follow(b);

        if (!b.isAlive()) return;

        // Unlike the boss path, the table row here is the actor's group, while the follow-up
        // action is read from levelData[2].
        if (GameUtil.levelData[b.group][b.kind][0] == GameUtil.tileSolid) {
            if (b.kind == 7 || b.kind == 15 || b.kind == 23) {
                if (!hasAliveAlly()) {
                    // This is the negation of the stage-5 condition, so the actor is handed to
                    // spriteManager only when no ally lives and that condition fails. Every other
                    // case repositions it.
                    if (GameState.get().stage != 5 || GameUtil.stateB != skillType || GameState.get().subStage == 1) {
                        spriteManager.handle(b);
                        return;
                    }
                }
                positionActor(b);
                return;
            }

            // && binds tighter than ||, so each kind is paired with its own cooldown test.
            if (b.params[IDX_COOLDOWN] <= 0 && b.kind == 6 || b.params[IDX_COOLDOWN] <= 0 && b.kind == 14 || b.params[IDX_COOLDOWN] <= 0 && b.kind == 22) {
                applyActionAlt(b, 7);
                return;
            }

            if (b.kind == 6 || b.kind == 14 || b.kind == 22) {
                if (b.group == 1) {
                    applyActionAlt(b, 2);
                } else {
                    applyActionAlt(b, 0);
                }
                return;
            }

            switch (b.kind) {
                case 2:
                case 10:
                case 18:
                    b.stats[IDX_DAMAGE] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_BASE], b.stats[IDX_RANDOM_BASE] + 10);
                    break;
                case 3:
                case 11:
                case 19:
                    b.stats[IDX_ANIM] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_ANIM], b.stats[IDX_RANDOM_ANIM] + 7);
                    break;
                case 6:
                case 14:
                case 22:
                    b.stats[IDX_HIT] = (byte) GameUtil.randomInRange(b.stats[IDX_RANDOM_HIT], b.stats[IDX_RANDOM_HIT] + 7);
                    break;
                default:
                    break;
            }

            b.vx = 0;
            b.vy = 0;
            applyActionAlt(b, GameUtil.levelData[2][b.kind][3]);
        } else {
            // kind % 8 maps the kind back to its base action, e.g. 19 → 3 and 12 → 4.
            applyActionAlt(b, b.kind % 8);
        }
    }

    /**
     * Respawns an actor off screen with fresh stats. It does nothing while positionLocked is set.
     */
    private void positionActor(MenuItem b) {
        if (positionLocked) return;

        // Team 0, 1 and 2 start at frames 0, 8 and 16, matching the eight-kind blocks. Any other
        // team keeps its current frame.
        if (b.team == 0) {
            b.setFrame(0, 0);
        } else if (b.team == 1) {
            b.setFrame(8, 0);
        } else if (b.team == 2) {
            b.setFrame(16, 0);
        }

        initStats(b);

        // place the actor off screen on the side away from the player
        if (player.x > camera.viewWidth / 2) {
            // The actor is placed 30–40 units past the screen edge and 30–90 units above
            // viewHeight.
            b.setPos(Camera.originX - GameUtil.randomInRange(30, 40), camera.viewHeight - GameUtil.randomInRange(30, 90));
        } else {
            b.setPos(Camera.originX + GameScreen.screenWidth + GameUtil.randomInRange(30, 40), camera.viewHeight - GameUtil.randomInRange(30, 90));
        }
    }
}
