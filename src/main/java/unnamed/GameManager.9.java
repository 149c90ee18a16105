package unnamed;

import Default.GameMIDlet;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Central per-frame state for a stage. The byte fields named IDX_*, anim*, slot*, levelStat,
 * deathSlot, aiMode and baseSpeed are slot numbers into the vars, timers or flags arrays of a
 * MenuItem, not game values.
 */
public final class GameManager {
    public byte subState = 0;
    private static ScrollText assetLoader = null;
    public boolean initialized = false;
    public MenuItem player;
    public MenuItem lastSpawn;
    public MenuItem target;
    public MenuItem[] actors;
    public MenuItem selectedActor;
    public SpriteManager spriteManager;
    public boolean sceneLoaded = false;
    public int frameCount = 0;
    public int tickCount = 0;
    public boolean gameOver = false;
    public String currentScriptName = null;
    public boolean gotExp = false;
    public boolean fighting = false;
    public boolean attacking = false;
    public boolean hurt = false;
    public boolean canAct = true;
    public boolean dead = false;
    public boolean enemyHit = false;
    public boolean autoRun = true;
    public boolean frozen = false;
    public boolean canUseItem = true;
    public boolean blocked = false;
    public boolean canDefend = true;
    public boolean hidden = false;
    public boolean autoMove = true;
    public int blinkTick = 0;
    public boolean fadeBlack = false;
    public boolean canFire = false;
    public boolean dead2 = false;
    public boolean escaping = false;
    public boolean isRaining = false;
    public boolean visible = false;
    public boolean dialogOpen = false;
    public boolean acceptInput = true;
    public boolean bossMode = false;
    public String dialogText;
    public int score;
    public int counter = 0;
    public byte choice;
    public byte armorType;
    public boolean dirty = false;
    public boolean busy = false;
    public boolean showHud = true;
    public boolean gameOver2 = false;
    public Image backgroundImage;
    public int charge = 0;
    public int energy2 = 100;
    public int playerMoveX = 0;
    public boolean gotLoot = false;
    public boolean gotExp2 = false;
    public boolean targetLocked = false;
    public boolean bossHit = false;
    public static boolean debugMode = false;
    public boolean bossBattle = false;
    public static boolean globalLock = false;
    public boolean isBossRetreat = false;
    public byte bonusLevel = 0;
    public byte bonusCount = 0;
    public byte buffTimer = 0;
    public int comboLevel = 1;
    public int chaseCount = 0;
    public byte animIndex2;
    public byte animStep2 = 0;
    public byte aiMode = 1;
    /**
     * Slots into item.vars. The vars slot IDX_LEFT holds the horizontal step sign (-1, 0, 1) and
     * the vars slot IDX_RIGHT holds the vertical one, as chooseChaseDir and chooseMoveTarget set
     * them.
     */
    public byte IDX_LEFT = 4;
    public byte IDX_RIGHT = 5;
    public byte IDX_JUMP_VEL = 8;
    public static byte IDX_COOLDOWN = 11;
    public byte IDX_SPAN = 13;
    public byte deathSlot = 14;
    public byte IDX_ATTACK = 19;
    public byte IDX_STREAK = 20;
    public byte levelStat = 21;
    public byte animUp = 22;
    public byte animDown = 23;
    public byte animLeft = 24;
    public byte animRight = 25;
    public byte slotBuff = 26;
    public byte animJump = 28;
    public byte animDeath = 30;
    /**
     * Slots into item.timers. They share numbers with the vars slots above but index a different
     * array.
     */
    public byte IDX_DAMAGE = 0;
    public byte IDX_ANIM = 1;
    public byte IDX_HIT = 2;
    public byte IDX_HIT_TIMER = 3;
    public byte IDX_HIT_ANIM = 4;
    public byte IDX_STUN = 5;
    public byte IDX_DASH = 6;
    public byte IDX_FALL = 7;
    /**
     * Used as a timers slot, so the AI decision delay reads item.timers[10], not the value 10.
     */
    public byte baseSpeed = 10;
    /**
     * Slots into item.flags.
     */
    public byte IDX_ACTIVE = 0;
    public byte IDX_DEAD = 3;
    public byte attackTimer = 0;
    /**
     * Starts off screen. updateTimers puts it back here whenever the buff runs out.
     */
    public int iconX = GameScreen.screenWidth + 100;
    public Vector pendingEvents = new Vector<>();
    public byte chargeRate = 0;
    public int frameCounter = 0;
    public byte attackType;
    public byte mode;
    public boolean bossSpawned;
    public boolean canBuy;

    private void applyAction(MenuItem item, int animId) {
        switch (animId) {
            case 0:
            case 9:
                item.vars[IDX_LEFT] = 0;
                item.vars[IDX_RIGHT] = 0;
                break;
            case 3:
                // Only the animation is switched to 4. The levelStat increment in case 4 does not
                // run on this path.
                if (item.vars[IDX_COOLDOWN] < 0 || item.actionState == 4) animId = 4;
                spawnEffect(item.x, item.y);
                item.timers[IDX_STUN] = 2;
                break;
            case 4:
                item.vars[levelStat]++;
                spawnEffect(item.x, item.y);
                item.timers[IDX_STUN] = 2;
                break;
            case 5:
                spawnEffect(item.x, item.y);
                item.timers[IDX_STUN] = 2;
                item.vars[IDX_JUMP_VEL] = 20;
                break;
            case 6:
                item.vars[levelStat] = 0;
                break;
            case 11:
                // The item is placed 30 px behind the player. Facing 0 goes with increasing x, so
                // with the player at x=100 and facing 0 it lands at x=70. It is then turned to
                // face the player.
                if (item.kind == 7) {
                    if (player.facing == 0) {
                        item.x = player.x - 30;
                    } else if (player.facing == 1) {
                        item.x = player.x + 30;
                    }
                    item.y = player.y;
                    if (item.x < player.x && item.facing == 1
                            || item.x > player.x && item.facing == 0)
                        item.reverseDirection(1);
                }
                break;
        }
        // Runs for every animId, including ones with no case above.
        item.setAnimation(animId, 0);
        item.needsUpdate = false;
    }

    private void applyActionAlt(MenuItem item, int animId) {
        switch (animId) {
            case 0:
            case 8:
            case 16:
                item.vars[IDX_LEFT] = 0;
                item.vars[IDX_RIGHT] = 0;
                break;
            case 3:
            case 11:
            case 19:
                if (item.vars[IDX_COOLDOWN] < 0 || item.actionState == 4) animId = 4;
                spawnEffect(item.x, item.y);
                item.timers[IDX_STUN] = 2;
                break;
            case 4:
            case 12:
            case 20:
                spawnEffect(item.x, item.y);
                item.vars[levelStat]++;
                item.timers[IDX_STUN] = 2;
                break;
            case 5:
            case 13:
            case 21:
                spawnEffect(item.x, item.y);
                item.timers[IDX_STUN] = 2;
                item.vars[IDX_JUMP_VEL] = 20;
                break;
            case 6:
            case 14:
            case 22:
                item.vars[levelStat] = 0;
                break;
        }
        // 每个变体的动画编号偏移 8
        item.setAnimation(animId + 8 * item.variant, 0);
        item.needsUpdate = false;
    }

    private void openPromoAndExit() {
        // On confirm, the platform request is tried and the app exits even if the request throws.
        if (GameScreen.isHeld(262176)
                || GameScreen.isHeld(65536)
                || isConfirmHeld()) {
            try {
                AppContext.midlet.platformRequest(
                        "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
            } catch (Exception ignored) {}
            GameMIDlet.getInstance().destroyApp(true);
            return;
        }
        if (GameScreen.isHeld(131072)
                || isCancelHeld()) {
            GameMIDlet.getInstance().destroyApp(true);
        }
    }

    public final void updateState2() {
        switch (GameUtil.stateA) {
            case 1:
                switch (mode) {
                    case 0:
                    case 17:
                        updateDialog();
                        break;
                    case 4:
                        refreshState();
                        break;
                    case 5:
                        runLoadPhase(GameUtil.stateB);
                        break;
                    case 7:
                        if (GameScreen.isHeld(131072) || isCancelHeld())
                            setState((byte) 0);
                        break;
                    case 12:
                        updateState();
                        break;
                    case 14:
                        updateScene();
                        break;
                    case 20:
                        assetLoader.handleInput();
                        break;
                    case 25:
                        openPromoAndExit();
                        break;
                    case 27:
                        if (GameScreen.isHeld(131072) || isCancelHeld())
                            startSave();
                        break;
                }
                // In effect only modes 0 and 17 clamp the player after their update.
                if (mode != 12 && mode != 5 && mode != 14 && mode != 16) {
                    if (mode == 0 || mode == 17) clampPlayer();
                }
                break;
            case 2:
                // Confirm in state 2 returns the outer state to 0.
                if (GameScreen.isHeld(262176) || GameScreen.isHeld(65536) || isConfirmHeld()) {
                    GameUtil.stateA = 0;
                }
                break;
        }
    }

    private void updateSubsystems() {
        updateWaveState();
        updateGridX();
        updateKeys();
        updateCoins();
        updateEnemies();
        updatePickups();
        updateItems();
        updateMisc();
    }

    private void applyGainedExp() {
        GameState gs = GameState.getInstance();
        if (1 == gs.state) {
            gs.setChoice(choice);
        } else if (3 == gs.state) {
            gs.applyAttack(attackType, bossSpawned);
        } else if (4 == gs.state) {
            gs.applyAttack(attackType, armorType);
        } else if (5 == gs.state) {
            gs.startAttack(attackType);
        } else if (6 == gs.state) {
            gs.finishAttack(attackType);
        }
        // The experience shown has a floor. A scaled value of 50 becomes 200, while 150 is kept.
        if (gotExp && score < 96) {
            canBuy = true;
            int exp;
            if ((exp = GameUtil.scaleByPowerOf10(GameState.getInstance().stats[0], GameState.getInstance().stats[1])) < 100) {
                exp = 200;
            }
            // The same text is kept in currentScriptName and passed to startMission.
            currentScriptName = new StringBuffer().append("\u83b7\u5f97").append(exp).append("\u7ecf\u9a8c").toString();
            startMission(currentScriptName);
        }
    }

    private void triggerGroup3() {
        for (byte index = 0; index < SpriteManager.groups[3].length; index++) {
            if (SpriteManager.groups[3][index].kind == 26) {
                updateEntity(SpriteManager.groups[3][index]);
            }
        }
    }

    private void updateTimers() {
        // Without a player no timers run this frame.
        if (player == null) return;

        if (bonusLevel > 0) {
            bonusLevel--;
        } else {
            bonusCount = 0;
        }

        if (buffTimer > 0) {
            buffTimer--;
        } else {
            // Runs every frame while the buff is at zero, keeping the icon off screen and the
            // combo at 1.
            iconX = GameScreen.screenWidth + 100;
            comboLevel = 1;
        }

        if (animStep2 > 0) {
            animStep2 = (byte) (animStep2 - 1);
        } else {
            animIndex2 = animStep2 = 0;
        }

        stepActor(player);

        reverseIfBlocked(player, playerMoveX);

        // 能量恢复
        if (frameCounter > 1000 / GameScreen.frameDelay) {
            charge += chargeRate;
            frameCounter = 0;
            if (charge > energy2) {
                charge = energy2;
            }
        } else {
            frameCounter++;
        }
    }

    private void resetFlags() {
        // Puts every per-stage flag back to its field default, including the static globalLock and
        // the Palette statics.
        isBossRetreat = false;
        globalLock = false;
        fighting = false;
        attacking = false;
        hurt = false;
        canAct = true;
        dead = false;
        enemyHit = false;
        autoRun = true;
        frozen = false;
        canUseItem = true;
        blocked = false;
        canDefend = true;
        hidden = false;
        autoMove = true;
        blinkTick = 0;
        fadeBlack = false;
        canFire = false;
        dead2 = false;
        escaping = false;
        isRaining = false;
        visible = false;
        dialogOpen = false;
        acceptInput = true;
        bossMode = false;
        Palette.index = 0;
        Palette.color = 0xFFFFFF;
    }

    private void resetTargets() {
        targetLocked = false;
        for (int i = 0; i < SpriteManager.groups[5].length; i++) {
            // Group 5 gets both flags cleared. The pet only loses its active flag.
            SpriteManager.groups[5][i].flags[IDX_ACTIVE] = false;
            SpriteManager.groups[5][i].flags[IDX_DEAD] = false;
        }
        if (lastSpawn != null) {
            lastSpawn.flags[IDX_ACTIVE] = false;
        }
    }

    private void updateGroup5() {
        for (byte index = 0; index < SpriteManager.groups[5].length; index++) {
            updateUnit(SpriteManager.groups[5][index]);
        }
    }

    /** 依次递减未结束的计时器并返回 false；所有计时器都已结束时返回 true */
    private boolean isReady(MenuItem item) {
        if (item.timers[IDX_DAMAGE] > 0) { item.timers[IDX_DAMAGE]--; return false; }
        if (item.timers[IDX_ANIM] > 0) { item.timers[IDX_ANIM]--; return false; }
        if (item.timers[IDX_HIT]  > 0) { item.timers[IDX_HIT]--;  return false; }
        return true;
    }

    /**
     * Timers tick and AI runs every call. A new decision is made only once isReady reports all
     * timers finished.
     */
    private void updateUnit(MenuItem item) {
        if (isReady(item)) {
            switch (item.kind) {
                case 1:
                    // chaseCount is one counter for the whole manager, so the first 20 ready calls
                    // across all kind 1 and kind 5 units only count up.
                    if (chaseCount < 20) chaseCount++;
                    else actOnEnemy(item);
                    break;
                case 2:
                case 4:
                    if (item.variant == 2) actOnSupport(item);
                    else actOnMelee(item);
                    break;
                case 5:
                    if (chaseCount < 20) chaseCount++;
                    else actOnRanged(item);
                    break;
            }
        }
        // Kind 3 makes no decision above but still gets the boss AI.
        if (item.kind == 2 || item.kind == 3) {
            updateBossAi(item);
        } else {
            updateActorAi(item);
        }
    }

    private void updateGroup12() {
        for (byte index = 0; index < SpriteManager.groups[12].length; index++) {
            updateActorAi(SpriteManager.groups[12][index]);
        }
    }

    private void updatePet() {
        if (lastSpawn != null) {
            // While fighting, the pet's timers are not stepped and its decision timer holds.
            if (!fighting && isReady(lastSpawn)) {
                decayAttackTimer(lastSpawn);
            }
            updateActorAi(lastSpawn);
            reverseIfBlocked(lastSpawn, lastSpawn.vars[IDX_LEFT]);
        }
    }

    private void turnIfNeeded(MenuItem item) {
        if (item.kind == 8 && item.kind == 1
                && item.kind == 7 && item.kind == 5
                && item.kind == 6 && item.kind == 6
                && item.kind == 10 && item.kind == 9
                && item.kind == 12 && item.kind == 13
                && item.kind == 27 && item.kind == 26) {
            if (item.actionState != 0 && item.actionState != 1) return;
        } else if (item.actionState != 0 && item.actionState != 1
                && item.actionState != 8 && item.actionState != 9
                && item.actionState != 16 && item.actionState != 17) {
            return;
        }
        if (item.vars[IDX_LEFT] == 1 && item.facing == 1
                || item.vars[IDX_LEFT] == -1 && item.facing == 0) {
            item.reverseDirection(1);
        }
    }

    private static void faceTowards(MenuItem item, MenuItem other) {
        if (item.kind == 8 && item.kind == 1
                && item.kind == 7 && item.kind == 5
                && item.kind == 6 && item.kind == 6
                && item.kind == 10 && item.kind == 9
                && item.kind == 12 && item.kind == 13
                && item.kind == 27) {
            if (item.actionState != 0 && item.actionState != 1) return;
        } else if (item.actionState != 0 && item.actionState != 1
                && item.actionState != 8 && item.actionState != 9
                && item.actionState != 16 && item.actionState != 17) {
            return;
        }
        // Facing 0 goes with increasing x, so an item left of the other with facing 1 is flipped.
        if (item.x < other.x && item.facing == 1
                || item.x > other.x && item.facing == 0) {
            item.reverseDirection(1);
        }
    }

    private static void setDirection(MenuItem item, byte dir) {
        // Flips only on a mismatch, so repeated calls with the same dir are harmless.
        if (item.facing != dir) item.reverseDirection(1);
    }

    private void actOnEnemy(MenuItem item) {
        if (!fighting && !isSpecialLevel()) {
            if (GameUtil.stateB == 5) return;

            // 这些动作状态中不做新的决策
            if (item.actionState == 3 || item.actionState == 5
                    || item.actionState == 4 || item.actionState == 6
                    || item.actionState == 7 || item.actionState == 8) return;
            if (item.actionState == 12) return;

            // Checks run from narrow to wide. isAdjacent (half a screen) must come before
            // isCloseTo (a full screen), or the special move would never be reached.
            if (isInAttackRange(item) && item.actionState != 2
                    && item.actionState != 10 && item.actionState != 11) {
                applyAction(item, 2);
            } else if (isAdjacent(item) && item.vars[deathSlot] >= 100
                    && item.actionState != 2 && item.actionState != 10
                    && item.actionState != 11
                    && (bossBattle || !debugMode)) {
                handleDeath2(item);
                attackTimer = 0;
            } else if (isCloseTo(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                if (GameUtil.randomInRange(0, 1) == 0) {
                    applyAction(item, 10);
                } else {
                    applyAction(item, 11);
                }
            } else {
                item.timers[IDX_HIT_ANIM]--;
                if (item.timers[IDX_HIT_ANIM] <= 0) {
                    item.vars[aiMode] = rollAction(item);
                    // Mode 3 steps away from the player, so it is re-rolled when already over a
                    // third of a screen away. Mode 1 approaches, so it is re-rolled when nearer
                    // than that.
                    if (Math.abs(item.x - player.x) > GameScreen.screenWidth / 3) {
                        while (item.vars[aiMode] == 3) item.vars[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) < 3) {
                        while (item.vars[aiMode] == 1) item.vars[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) <= GameScreen.screenWidth / 3) {
                        while (item.vars[aiMode] == 1) item.vars[aiMode] = rollAction(item);
                    }
                    // The next decision comes after a delay drawn between timers[baseSpeed]-5 and
                    // timers[baseSpeed]. For example, with 12 the delay falls between 7 and 12.
                    item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                            item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                    chooseMoveTarget(item);
                }
            }
        }
    }

    private void actOnRanged(MenuItem item) {
        if (!fighting && !isSpecialLevel()) {
            // 这些动作状态中不做新的决策
            if (item.actionState == 3 || item.actionState == 5
                    || item.actionState == 4 || item.actionState == 6
                    || item.actionState == 7 || item.actionState == 8
                    || item.actionState == 13 || item.actionState == 14) return;
            if (item.actionState == 12) return;

            // Unlike actOnEnemy, the special move comes first here and uses a fixed 70 px reach.
            // attackTimer is set to 2 before the call.
            if (isWithinSight(item) && item.vars[deathSlot] >= 100
                    && item.actionState != 2 && item.actionState != 10
                    && item.actionState != 11
                    && (bossBattle || !debugMode)) {
                attackTimer = 2;
                handleDeath2(item);
            } else if (isInAttackRange(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                applyAction(item, 2);
            } else if (isCloseTo(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                applyAction(item, 11);
            } else {
                item.timers[IDX_HIT_ANIM]--;
                if (item.timers[IDX_HIT_ANIM] <= 0) {
                    item.vars[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) > GameScreen.screenWidth / 3) {
                        while (item.vars[aiMode] == 3) item.vars[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) < 3) {
                        while (item.vars[aiMode] == 1) item.vars[aiMode] = rollAction(item);
                    }
                    item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                            item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                    chooseMoveTarget(item);
                }
            }
        }
    }

    private void decayAttackTimer(MenuItem item) {
        if (fighting) return;
        if (item.actionState != 3 && item.actionState != 5
                && item.actionState != 4 && item.actionState != 6 && item.actionState != 7
                && item.actionState != 8 && item.actionState != 13 && item.actionState != 14
                && item.actionState != 12) {
            // Once this timer reaches zero it is not refilled here, so the chase direction is
            // re-picked on every later call.
            item.timers[IDX_HIT_ANIM]--;
            if (item.timers[IDX_HIT_ANIM] <= 0) {
                chooseChaseDir(item);
            }
        } else {
            // While in a busy state the timer is held at 4, so chasing resumes a few ticks after
            // the state ends.
            item.timers[IDX_HIT_ANIM] = 4;
        }
    }

    private void actOnMelee(MenuItem item) {
        if (!fighting && !isSpecialLevel()) {
            // 这些动作状态中只重置决策计时
            if (item.actionState == 11 || item.actionState == 12
                    || item.actionState == 13 || item.actionState == 14
                    || item.actionState == 15 || item.actionState == 19
                    || item.actionState == 20 || item.actionState == 21
                    || item.actionState == 22 || item.actionState == 23
                    || item.actionState == 3 || item.actionState == 4
                    || item.actionState == 5 || item.actionState == 6
                    || item.actionState == 7 || item.actionState == 2
                    || item.actionState == 10 || item.actionState == 18) {
                // Re-drawing the delay every tick in these states means a fresh decision waits a
                // full delay after the state ends.
                item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                        item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                return;
            }

            if (isInAttackRange(item)) {
                // The Alt form is used so the attack animation is offset by variant.
                applyActionAlt(item, 2);
            } else {
                item.timers[IDX_HIT_ANIM]--;
                if (item.timers[IDX_HIT_ANIM] <= 0) {
                    item.vars[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) < 3) {
                        while (item.vars[aiMode] == 1) item.vars[aiMode] = rollAction(item);
                    }
                    item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                            item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                    chooseMoveTarget(item);
                }
            }
        }
    }

    private void actOnSupport(MenuItem item) {
        if (!fighting && !isSpecialLevel()) {
            // 这些动作状态中只重置决策计时
            if (item.actionState == 19 || item.actionState == 20
                    || item.actionState == 21 || item.actionState == 22
                    || item.actionState == 23 || item.actionState == 18) {
                item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                        item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                return;
            }

            // Support units attack whenever they are on the player's row within a screen width.
            if (isCloseTo(item)) {
                applyActionAlt(item, 2);
            } else {
                item.timers[IDX_HIT_ANIM]--;
                if (item.timers[IDX_HIT_ANIM] <= 0) {
                    item.vars[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) < 3) {
                        while (item.vars[aiMode] == 1) item.vars[aiMode] = rollAction(item);
                    }
                    item.timers[IDX_HIT_ANIM] = (byte) GameUtil.randomInRange(
                            item.timers[baseSpeed] - 5, item.timers[baseSpeed]);
                    chooseMoveTarget(item);
                }
            }
        }
    }

    private void chooseChaseDir(MenuItem item) {
        // The horizontal direction changes only when the item is more than a quarter screen away
        // (60 px at width 240). Inside that band, and inside 30 px vertically, the previous
        // direction is kept.
        if (Math.abs(item.x - player.x) > GameScreen.screenWidth >> 2) {
            if (item.x > player.x) item.vars[IDX_LEFT] = -1;
            else if (item.x < player.x) item.vars[IDX_LEFT] = 1;
            else item.vars[IDX_LEFT] = 0;
        }
        if (Math.abs(item.y - player.y) > 30) {
            if (item.y > player.y) item.vars[IDX_RIGHT] = -1;
            else if (item.y < player.y) item.vars[IDX_RIGHT] = 1;
            else item.vars[IDX_RIGHT] = 0;
        }
    }

    private void chooseMoveTarget(MenuItem item) {
        // 0 stops, 1 closes in horizontally, 2 aligns vertically, and 3 backs away horizontally.
        // Any other value leaves both directions as they were.
        switch (item.vars[aiMode]) {
            case 0:
                item.vars[IDX_LEFT] = 0;
                item.vars[IDX_RIGHT] = 0;
                break;
            case 1:
                item.vars[IDX_RIGHT] = 0;
                if (item.x > player.x) item.vars[IDX_LEFT] = -1;
                else if (item.x < player.x) item.vars[IDX_LEFT] = 1;
                else item.vars[IDX_LEFT] = 0;
                break;
            case 2:
                item.vars[IDX_LEFT] = 0;
                if (item.y > player.y) item.vars[IDX_RIGHT] = -1;
                else if (item.y < player.y) item.vars[IDX_RIGHT] = 1;
                else item.vars[IDX_RIGHT] = 0;
                break;
            case 3:
                item.vars[IDX_LEFT] = (item.x > player.x) ? 1 : -1;
                item.vars[IDX_RIGHT] = 0;
                break;
        }
    }

    private boolean isInAttackRange(MenuItem item) {
        // The span is inclusive and the rows must be within 9 px. Either the player or the pet
        // counts as a target.
        if (Math.abs(player.x - item.x) <= item.vars[IDX_SPAN] && Math.abs(player.y - item.y) < 10) return true;
        if (lastSpawn != null && Math.abs(lastSpawn.x - item.x) <= item.vars[IDX_SPAN] && Math.abs(lastSpawn.y - item.y) < 10) return true;
        return false;
    }

    private boolean isCloseTo(MenuItem item) {
        if (Math.abs(player.y - item.y) < 10 && Math.abs(player.x - item.x) < GameScreen.screenWidth) return true;
        return false;
    }

    private boolean isAdjacent(MenuItem item) {
        if (Math.abs(player.y - item.y) < 10 && Math.abs(player.x - item.x) < (GameScreen.screenWidth >> 1)) return true;
        return false;
    }

    private boolean isWithinSight(MenuItem item) {
        if (Math.abs(player.y - item.y) < 10 && Math.abs(player.x - item.x) < 70) return true;
        return false;
    }

    /**
     * actionTable[0] holds action ids and actionTable[1] their weights, summed into a running
     * total. With weights {30, 70}, rolls 1 to 29 give the first id and rolls 30 to 99 the second.
     * A roll not below any running total returns 0.
     */
    private static byte rollAction(MenuItem item) {
        int roll = GameUtil.randomInRange(1, 100);
        byte cumulative = 0;
        for (int i = 0; i < item.actionTable[0].length; i++) {
            cumulative += item.actionTable[1][i];
            if (roll < cumulative) return item.actionTable[0][i];
        }
        return 0;
    }

    private void findTargetsInRange() {
        // dirty is cleared every call, but target keeps its last value when nothing collides.
        dirty = false;
        if (isSpecialLevel()) {
            for (int i = 0; i < SpriteManager.groups[12].length; i++) {
                MenuItem item = SpriteManager.groups[12][i];
                if (SpriteManager.collides(player, 1, item, 1)) {
                    // The last collision found wins, and group 5 is scanned after group 12, so a
                    // group 5 hit takes precedence.
                    dirty = true;
                    target = item;
                }
            }
            for (int i = 0; i < SpriteManager.groups[5].length; i++) {
                MenuItem item = SpriteManager.groups[5][i];
                if (SpriteManager.collides(player, 1, item, 1)) {
                    dirty = true;
                    target = item;
                }
            }
        }
    }

    private void checkNearAlly() {
        for (int i = 0; i < SpriteManager.groups[10].length; i++) {
            if (SpriteManager.groups[10][i].kind == 44) {
                MenuItem item = SpriteManager.groups[10][i];
                // Each kind 44 item overwrites busy, so only the last one in the group decides.
                // With none, busy is left unchanged.
                if (SpriteManager.collides(player, 1, item, 2)) busy = true;
                else busy = false;
            }
        }
    }

    private void queueEvents() {
        // No stage entry happens during a boss battle or in debug mode.
        if (bossBattle || debugMode) return;
        for (int i = 0; i < SpriteManager.groups[7].length; i++) {
            if (SpriteManager.groups[7][i].kind == 23) {
                MenuItem item = SpriteManager.groups[7][i];
                // Every enabled kind 23 item touching the player calls enterStage, so more than
                // one can fire in a single pass.
                if (item.enabled && isTouching(item, player)) {
                    enterStage(item.targetId, item.slot);
                }
            }
        }
    }
}
