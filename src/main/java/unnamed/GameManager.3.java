package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager {
    public byte phase = 0;
    public static boolean isLoaded = false;
    private static ScrollText assetLoader = null;
    public boolean footprint = false;
    public boolean isDlgLoaded = false;

    public MenuItem player;
    public MenuItem lastSpawn;
    public MenuItem targetUnit;
    public int comboStreak = 0;

    public boolean boosted = false;
    public boolean invincible = false;
    public boolean isPlaying = false;
    public boolean dialogClosed = false;
    public boolean enabled = true;
    public boolean needRefresh = false;
    public boolean isLoading = false;
    public int gameLevel = 0;
    public boolean autoMode = false;
    public boolean showCutscene = false;

    public String dialogText;
    public int textIndex = 0;
    public int hintTimer = 0;
    public boolean isWaitPaint = false;
    public boolean animating = true;

    public Image imgPanel;
    public Image frameImage;
    public Image backgroundImage2;
    public Image overlayImage;
    public Image beginImage;

    public boolean[] unlocked = {false, false, false, false, false, false, false};

    public int difficulty = 1;
    public int baseHealth = 10;
    public int attack = 10;
    public int currentHealth = 200;
    public int hpMax = 200;
    public int charge = 0;
    public int energy2 = 100;
    public int groundY = 190;
    public int bossHp = 200;
    public int direction = 0;
    public boolean contacted = false;
    public boolean hitByEnemy = false;
    public static boolean debugMode = false;
    public byte hitCount = 0;
    public byte bonusLevel = 0;
    public byte bonusHits = 0;
    public int comboDisplayTimer = 15;
    public byte chain = 0;
    public byte comboWindow2 = 30;
    public int comboCount = 1;
    public byte comboStage;
    public byte animStep2 = 0;
    public byte cooldownTime = 10;

    // indices into a unit's stats array
    public byte statAttack = 9;
    public byte statDefense = 10;
    public static byte statHp = 11;
    public byte statValue = 14;
    public static byte statDamage = 16;
    public byte statExp = 19;
    public byte statLevel = 21;

    // index into a unit's hit flags
    public byte flagHit = 5;

    // indices into a unit's state flags
    public byte stateHit = 0;
    public byte stateTrapped = 2;
    public byte stateTrappedAlt = 3;
    public byte stateDead = 4;
    public byte stateKilled = 5;
    public byte stateRemoved = 6;

    public static byte lastStage = 0;
    public ListNode[] actions;
    public byte releaseImages = 0;
    public byte forceTimer = 0;
    public byte animIndex = 0;
    public static byte chapter = 0;
    public byte attackType;
    public byte mode;
    public byte cameraMode;
    public int autoTimer;
    public int menuIndex;
    public Camera camera;
    public DialogScreen scene;
    public int currentFrame;
    public int currentLabelIndex;
    public boolean isSceneSkippable;
    public int audioState;
    public int refWidth;
    public int cameraX;
    public int cameraZ;
    public int screenH;
    public int[] thresholds;
    public int cameraStep;
    public int hintIdx;

    private void drawResultDialog(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawPanel(g, backgroundImage2, frameImage, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameUtil.textRenderer.setFont(GameUtil.font);
        GameUtil.textRenderer.color = 0xffffff;
        // Status 1 shows the sending text, 2 the outcome and 3 the failure text. Other values draw
        // only the panel and the confirm label.
        switch (Player.sendStatus) {
            case 1:
                // The 50 px taken off the height keeps the wrapped text clear of the confirm label
                // at the bottom.
                GameUtil.textRenderer.drawWrapped(g, "发送中。。。", 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                break;
            case 2:
                if (cameraMode == 4) {
                    // The reward grows with the purchase count: 50000 × (comboStreak + 1). The
                    // third purchase (comboStreak 2) shows 150000, matching the scheme in setState
                    // mode 20.
                    GameUtil.textRenderer.drawWrapped(g, "尊敬的玩家，这是您第" + (comboStreak + 1) + "次购买武勋，您已获得" + 50000 * (comboStreak + 1) + "点武勋，返回后自动存档并回到游戏。", 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                    break;
                } else if (cameraMode == 0) {
                    GameUtil.textRenderer.drawWrapped(g, GameTexts.promptMessages[1], 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                    break;
                } else if (isLoaded) {
                    GameUtil.textRenderer.drawWrapped(g, GameTexts.promptMessages[2], 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                } else if (Player.purchases[cameraMode] < Player.limits[cameraMode]) {
                    GameUtil.textRenderer.drawWrapped(g, GameTexts.promptMessages[0], 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                } else {
                    GameUtil.textRenderer.drawWrapped(g, GameTexts.promptMessages[2], 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                }
                break;
            case 3:
                GameUtil.textRenderer.drawWrapped(g, "发送失败，请检查网络或重新再试。", 10, 20, GameScreen.screenWidth - 20, GameScreen.screenHeight - 50, 20);
                break;
        }
        GameUtil.textRenderer.color = 0xffffff;
        GameUtil.textRenderer.setFont(GameUtil.font);
        // The confirm label sits at the bottom-left, 2 px above the lower edge.
        GameUtil.textRenderer.drawPlainText(g, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
    }

    private void drawMessagePanel(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawPanel(g, backgroundImage2, frameImage, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        g.setColor(0xffffff);
        g.setFont(GameUtil.font);
        assetLoader.draw(g, 15, 15);
        // The confirm and back labels appear only after the text has scrolled to its end.
        if (ScrollText.atEnd) {
            drawConfirmBack(g);
        }
    }

    /**
     * Runs the per-mode setup first and only then stores the mode. Code inside a case therefore
     * still sees the previous mode. Modes without a case just store the value and clear input.
     */
    public final void setState(byte mode) {
        boolean canCheat = false;
        this.isWaitPaint = canCheat;
        switch (mode) {
            case 20:
                // Cleared first, so a cameraMode other than 0, 1 or 4 leaves it null.
                // drawMessagePanel draws it without a check, so this mode needs one of those
                // cameraModes.
                assetLoader = null;
                switch (cameraMode) {
                    case 0:
                        // The box is 30 px narrower and 40 px shorter than the screen. It is drawn
                        // at (15, 15), so a 240 px screen gets a 210 px box with 15 px on each
                        // side.
                        assetLoader = new ScrollText(0, GameScreen.screenWidth - 30, GameScreen.screenHeight - 40, 0xffffffff, 0xff000000, 0, 1);
                        assetLoader.setText(
                                "江东弟子多才俊，卷土重来未可知！点击“确定”，您将获得原地复活5次,信息费2元/条（共一条，合计2元），不含通信费，点击“确定”享受服务，“返回”则不扣费。");
                        break;
                    case 1:
                        assetLoader = new ScrollText(0, GameScreen.screenWidth - 30, GameScreen.screenHeight - 40, 0xffffffff, 0xff000000, 0, 1);
                        if (isLoaded) {
                            assetLoader.setText("主角能否回到现代？而他又将如何坠入刻骨铭心的恋情？开启正版验证，更多精彩内容等待您来体验！点击“确定”开启全部关卡,信息费4元/条（共一条，合计4元），不含通信费。点击“确定”享受服务，“返回”则不扣费");
                        } else if (Player.purchases[1] < 1) {
                            assetLoader.setText("主角能否回到现代？而他又将如何坠入刻骨铭心的恋情？开启正版验证，更多精彩内容等待您来体验！点击“确定”开启全部关卡,信息费2元/条（共两条，合计4元），不含通信费。点击“确定”享受服务，“返回”则不扣费");
                        } else {
                            assetLoader.setText("第一条信息已发送成功，是否发送第二条短信？收费2元（不含通信费）");
                        }
                        break;
                    case 4:
                        assetLoader = new ScrollText(0, GameScreen.screenWidth - 30, GameScreen.screenHeight - 40, 0xffffffff, 0xff000000, 0, 1);
                        assetLoader.setText("武勋不够用？点击“确定”，即可获得发送次数*50000点武勋的奖励（第一次发送获得50000点，第二次发送获得50000*2=100000点，以此类推）。信息费2元/条（共一条，合计2元），不含通信费，点击“确定”享受服务，“返回”则不扣费。");
                        break;
                }

                break;
            case 0:
                // Picks the first threshold above attackType. If none is above it,
                // currentLabelIndex keeps its old value. thresholds must be set before mode 0.
                for (int i = 0; i < this.thresholds.length; i++) {
                    if (attackType < this.thresholds[i]) {
                        currentLabelIndex = i;
                        break;
                    }
                }
                GameUtil.stateC = 0;
                GameUtil.stateD = 0;
                if (camera != null && camera.target == null) {
                    loadMapImages();
                }
                if (GameUtil.debugMode) {
                    SoundPlayer.play(currentFrame);
                }
                break;
            case 8:
                // Starts at the centre of the reference area; a width of 240 gives 120.
                cameraX = refWidth >> 1;
                cameraZ = screenH >> 1;
                cameraStep = 0;
                spawnEffect(currentLabelIndex);
                break;
            case 1:
                releaseMapImages();
                if (GameUtil.soundEnabled) {
                    try {
                        Image.createImage("/sms/buyWx.png");
                        Image.createImage("/sms/smsItem.png");
                        Image.createImage("/sms/specialItemName.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                menuIndex = 0;
                break;
            case 5:
                hintIdx = GameUtil.randomInRange(0, GameTexts.hintTexts.length - 1);
                break;
            case 12:
                loadImages();
                break;
            case 13:
                placeBanner();
                break;
            case 14:
                for (int i = 0; i < MapData.fileNames.length; i++) {
                    // Maps 50 to 63, 76, 77 and 81 come from map1.pak, all others from map0.pak.
                    // Each name is "map" plus its index.
                    if (i >= 50 && i <= 63 || i == 76 || i == 77 || i == 81) {
                        MapData.fileNames[i] = "map1.pak";
                    } else {
                        MapData.fileNames[i] = "map0.pak";
                    }
                    MapData.mapNames[i] = new StringBuffer().append("map").append(i).toString();
                }
                // The 51-slot image array is created only once and reused if it already exists.
                if (GameScreen.images == null) {
                    GameScreen.images = new Image[51];
                }
                scene = new DialogScreen();
                scene.reset();
                try {
                    beginImage = Image.createImage("/beginBack.png");
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                break;
            case 17:
                autoTimer = 0;
                startFlashIfLoaded();
                break;
            case 18:
                try {
                    imgPanel = Image.createImage("/lose.png");
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                break;
            case 19:
                currentFrame = audioState;
                SoundPlayer.stop();
                break;
            case 25:
                loadGmgImages();
                break;
        }
        this.mode = mode;
        // Input is cleared on every state change, including modes without a case.
        GameScreen.clearInput();
    }

    /**
     * True for stateB 5, 6, 7, 11 and 64 to 73 inclusive.
     */
    private static boolean isSpecialLevel() {
        return GameUtil.stateB == 5 || GameUtil.stateB == 6 || GameUtil.stateB == 7 || GameUtil.stateB == 11 || (GameUtil.stateB >= 64 && GameUtil.stateB <= 73);
    }

    private static boolean hasAliveAlly() {
        for (int idx = 0; idx < World.spriteGroups[5].length; idx++) {
            MenuItem opponent = World.spriteGroups[5][idx];
            if ((opponent.kind == 8 || opponent.kind == 5 || opponent.kind == 7 || opponent.kind == 1 || opponent.kind == 6)
                    && opponent.stats[statHp] > 0)
                return true;
        }
        return false;
    }

    /**
     * Which ids are excluded depends on kind. For kind 0 it is the same id list that makes the
     * player immune in checkEnemyCollision.
     */
    private static boolean canTarget(MenuItem obj) {
        if (obj.kind == 0) {
            int id = obj.id;
            switch (id) {
                default:
                    return true;
                case 26:
                case 27:
                case 28:
                case 32:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 100:
                    return false;
            }
        } else if (obj.kind == 2 || obj.kind == 3) {
            int id = obj.id;
            if (id != 14 && id != 13 && id != 15 && id != 22 && id != 21 && id != 23 && id != 6 && id != 5 && id != 7) return true;
            return false;
        } else {
            int id = obj.id;
            if (id != 8 && id != 13 && id != 14 && id != 12 && id != 6 && id != 5 && id != 7) return true;
            return false;
        }
    }

    /**
     * Stores the first index whose tile id is at least target; on an ascending table that is the
     * lower bound. If no entry qualifies, the group index keeps its old value. The seven selectors
     * below follow the same rule.
     */
    private static void selectMIndex(int target) {
        for (int i = 0; i < GameUtil.keyTileIds.length; i++) {
            if (GameUtil.keyTileIds[i] >= target) {
                GameUtil.groupIndexG = (byte) i;
                return;
            }
        }
    }

    private static void selectG2Index(int target) {
        for (int i = 0; i < GameUtil.hazardTileIds.length; i++) {
            if (GameUtil.hazardTileIds[i] >= target) {
                GameUtil.groupIndexD = (byte) i;
                return;
            }
        }
    }

    private static void selectIIndex(int target) {
        for (int i = 0; i < GameUtil.coinTileIds.length; i++) {
            if (GameUtil.coinTileIds[i] >= target) {
                GameUtil.groupIndexE = (byte) i;
                return;
            }
        }
    }

    private static void selectPIndex(int target) {
        for (int i = 0; i < GameUtil.blockedTileIds.length; i++) {
            if (GameUtil.blockedTileIds[i] >= target) {
                GameUtil.groupIndexH = (byte) i;
                return;
            }
        }
    }

    private static void selectKIndex(int target) {
        for (int i = 0; i < GameUtil.exitTileIds.length; i++) {
            if (GameUtil.exitTileIds[i] >= target) {
                GameUtil.groupIndexF = (byte) i;
                return;
            }
        }
    }

    private static void selectAIndex(int target) {
        for (int i = 0; i < GameUtil.solidTileIds.length; i++) {
            if (GameUtil.solidTileIds[i] >= target) {
                GameUtil.groupIndexA = (byte) i;
                return;
            }
        }
    }

    private static void selectEIndex(int target) {
        for (int i = 0; i < GameUtil.decorTileIds.length; i++) {
            if (GameUtil.decorTileIds[i] >= target) {
                GameUtil.groupIndexC = (byte) i;
                return;
            }
        }
    }

    private static void selectCIndex(int target) {
        for (int i = 0; i < GameUtil.ladderTileIds.length; i++) {
            if (GameUtil.ladderTileIds[i] >= target) {
                GameUtil.groupIndexB = (byte) i;
                return;
            }
        }
    }

    private void updateLevelIndices(int tileId) {
        selectMIndex(tileId);
        selectPIndex(tileId);
        selectIIndex(tileId);
        selectAIndex(tileId);
        selectEIndex(tileId);
        selectKIndex(tileId);
        selectG2Index(tileId);
        selectCIndex(tileId);
        // Chapters above 4 turn animation off; chapters 4 and below turn it on.
        if (GameManager.chapter > 4) {
            animating = false;
        } else {
            animating = true;
        }
    }

    // Adds the defeated unit's points and levels up as often as the threshold is passed.
    private void addSpeedProgress(MenuItem target) {
        if (unlocked[1]) {
            // unlocked[1] doubles the experience, so a unit whose exp stat is 30 gives 60.
            groundY += target.stats[statExp] * 2;
        } else {
            groundY += target.stats[statExp];
        }
        // A loop rather than an if, because one large gain can cross several level thresholds.
        // With bossHp 200 and groundY 450 it levels up twice and leaves 50. It ends only while
        // bossHp stays positive.
        while (groundY > bossHp) {
            updateSpawnBounds();
            difficulty++;
            groundY -= bossHp;
            currentHealth = hpMax;
            setState((byte) 13);
            // Every seventh level below 50 sets releaseImages to difficulty / 7 (level 14 gives 2)
            // and raises isSceneSkippable. It is skipped when difficulty / 7 equals releaseImages
            // - 1.
            if (difficulty % 7 == 0 && difficulty < 50 && difficulty / 7 != releaseImages - 1) {
                releaseImages = (byte) (difficulty / 7);
                isSceneSkippable = true;
            }
        }
    }

    private void applyDamage(MenuItem attacker) {
        if (!invincible) {
            // Damage is the attacker's attack stat minus our attack, plus a jitter centred on
            // zero. An attack stat of 25 against attack 10 gives about 15.
            int damage = attacker.stats[statAttack] - attack + GameUtil.randomInRange(0, 6) - 3;
            // Clamped so a weak attacker can never raise our health.
            if (damage < 0) {
                damage = 0;
            }
            currentHealth -= damage;
            // Health never goes below zero.
            if (currentHealth < 0) {
                currentHealth = 0;
            }
        }
    }

    private void handleDeath(MenuItem target) {
        // Damage to the target is baseHealth minus its defense, plus a jitter centred on zero.
        // With baseHealth 10 and defense 4 that is about 6. It is kept in the unit's damage slot.
        target.stats[statDamage] = baseHealth - target.stats[statDefense] + GameUtil.randomInRange(0, 10) - 5;
        if (target.stats[statDamage] < 0) {
            target.stats[statDamage] = 0;
        }
        target.stats[statHp] -= target.stats[statDamage];
        // The dead flag makes the kill count once. Later hits on an already dead unit reduce hp
        // further but add no more experience.
        if (target.stats[statHp] <= 0 && !target.stateFlags[stateDead]) {
            target.stateFlags[stateDead] = true;
            // Once the last unit-type ally falls, every other sprite in group 5 gets zero hp and a
            // death animation chosen by its variant.
            if (allAlliesDead()) {
                startFlashIfLoaded();
                for (int i = 0; i < World.spriteGroups[5].length; i++) {
                    MenuItem p2 = World.spriteGroups[5][i];
                    if (!isUnitType(p2)) {
                        p2.stats[statHp] = 0;
                        if (p2.variant == 1) {
                            p2.setAnimation(13, 0);
                        } else if (p2.variant == 2) {
                            p2.setAnimation(21, 0);
                        } else {
                            p2.setAnimation(5, 0);
                        }
                    }
                }
            }
            target.stateFlags[stateKilled] = true;
            // This may level up and call setState(13), changing mode in the middle of hit
            // handling.
            addSpeedProgress(target);
        }
    }

    private boolean allAlliesDead() {
        // Stays false when group 5 holds no unit-type sprite.
        boolean allDead = false;
        for (int i = 0; i < World.spriteGroups[5].length; i++) {
            MenuItem p2x = World.spriteGroups[5][i];
            if (isUnitType(p2x)) {
                if (p2x.stats[statHp] > 0) {
                    allDead = false;
                } else {
                    allDead = true;
                }
            }
        }
        return allDead;
    }

    private static boolean isUnitType(MenuItem p2) {
        return p2.kind == 8 || p2.kind == 7 || p2.kind == 5 || p2.kind == 6 || p2.kind == 1;
    }

    /**
     * releaseImages 5 adds 1 to forceTimer and 6 adds 2. The byte cast wraps past 127.
     */
    private void advanceLevel(byte prevSkill) {
        releaseImages = prevSkill;
        updateSpawnBounds();
        if (releaseImages == 5) {
            forceTimer = (byte) (forceTimer + 1);
        } else if (releaseImages == 6) {
            forceTimer = (byte) (forceTimer + 2);
        } else {
            forceTimer = (byte) (forceTimer + 0);
        }
        lastStage = prevSkill;
    }

    private void applyAction(byte animIdx) {
        animIndex = animIdx;
        updateSpawnBounds();
        // Heals by the action's fifth value, capped at hpMax. animIdx must index actions.
        currentHealth += actions[animIdx].values[4];
        if (currentHealth > hpMax) {
            currentHealth = hpMax;
        }
    }

    private void checkAllyHits() {
        for (int i = 0; i < World.spriteGroups[5].length; i++) {
            // Only targets whose level stat is at most 100 can be hit.
            if (canTarget(World.spriteGroups[5][i]) && isTouching(player, World.spriteGroups[5][i]) && World.spriteGroups[5][i].stats[statLevel] <= 100) {
                World.spriteGroups[5][i].hitFlags[flagHit] = 1;
                World.spriteGroups[5][i].stateFlags[stateHit] = true;
                // chain is set to comboWindow2 on every hit. comboCount therefore rises only when
                // chain was still above zero from an earlier hit.
                if (chain > 0) {
                    comboCount++;
                    GameUtil.splitDigits(comboCount);
                    comboDisplayTimer = 20;
                }
                chain = comboWindow2;
                // Players with id 6, 11 or 16 get no cooldown on a hit.
                if (player.id != 6 && player.id != 11 && player.id != 16) {
                    animStep2 = cooldownTime;
                }
                if (debugMode) {
                    begin(false);
                }
                // Charge grows only from hits on living targets and is capped at energy2.
                if (charge < energy2 && World.spriteGroups[5][i].stats[statHp] > 0) {
                    charge++;
                }
                if (charge > energy2) {
                    charge = energy2;
                }
                // Each hit adds 5 to the target's value stat.
                World.spriteGroups[5][i].stats[statValue] += 5;
            }
        }
    }

    private void checkTrapHits() {
        for (int i = 0; i < World.spriteGroups[4].length; i++) {
            for (int i2 = 0; i2 < World.spriteGroups[5].length; i2++) {
                // Only kind-19 sprites in group 4 act as traps. Id 0 sets the trapped flag; any
                // other id sets the alternate flag.
                if (canTarget(World.spriteGroups[4][i]) && World.spriteGroups[4][i].kind == 19 && isTouching(World.spriteGroups[4][i], World.spriteGroups[5][i2])) {
                    World.spriteGroups[5][i2].hitFlags[flagHit] = 1;
                    if (World.spriteGroups[4][i].id == 0) {
                        World.spriteGroups[5][i2].stateFlags[stateTrapped] = true;
                    } else {
                        World.spriteGroups[5][i2].stateFlags[stateTrappedAlt] = true;
                    }
                    World.spriteGroups[5][i2].stateFlags[stateHit] = true;
                    if (chain > 0) {
                        comboCount++;
                        GameUtil.splitDigits(comboCount);
                        comboDisplayTimer = 20;
                    }
                    chain = comboWindow2;
                }
            }
        }
    }

    private void checkEnemyCollision() {
        for (int i = 0; i < World.spriteGroups[6].length; i++) {
            // Only enemies with id 0 to 3 can hurt the player. Players with the listed ids are
            // immune and have contacted cleared.
            if (World.spriteGroups[6][i].id == 0 || World.spriteGroups[6][i].id == 2 || World.spriteGroups[6][i].id == 1 || World.spriteGroups[6][i].id == 3) {
                switch (player.id) {
                    case 26:
                    case 27:
                    case 28:
                    case 32:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 100:
                        contacted = false;
                        break;
                    default:
                        if (isTouching(World.spriteGroups[6][i], player)) {
                            contacted = true;
                            // A kind-22 id-0 enemy is removed on contact instead of setting
                            // hitByEnemy. Damage is applied in both cases.
                            if (World.spriteGroups[6][i].kind == 22 && World.spriteGroups[6][i].id == 0) {
                                World.spriteGroups[6][i].alive = false;
                            } else {
                                hitByEnemy = true;
                            }
                            // Direction is -1 when the player is right of the enemy, else 1.
                            direction = player.xPos > World.spriteGroups[6][i].xPos ? -1 : 1;
                            reverseIfBlocked(player, direction);
                            applyDamage(World.spriteGroups[6][i]);
                            // Taking a hit resets the whole combo state; comboCount goes back to
                            // 1.
                            hitCount = 0;
                            animStep2 = 0;
                            comboStage = 0;
                            chain = 0;
                            comboCount = 1;
                            // bonusHits counts hits taken while bonusLevel is above zero.
                            if (bonusLevel > 0) {
                                bonusHits++;
                            }
                            if (charge < energy2) {
                                charge++;
                            }
                            if (charge > energy2) {
                                charge = energy2;
                            }
                            // Returns after the first contact, so at most one enemy hits the
                            // player per call.
                            return;
                        }
                        break;
                }
            }
        }
    }

    private void checkRivalHits() {
        for (byte i = 0; i < World.spriteGroups[12].length; i++) {
            if (World.spriteGroups[12][i].kind == 27) {
                for (int i2 = 0; i2 < World.spriteGroups[5].length; i2++) {
                    if (canTarget(World.spriteGroups[5][i2]) && isTouching(World.spriteGroups[12][i], World.spriteGroups[5][i2])) {
                        World.spriteGroups[5][i2].hitFlags[flagHit] = 1;
                        World.spriteGroups[5][i2].stateFlags[stateHit] = true;
                        if (World.spriteGroups[5][i].xPos < lastSpawn.xPos) {
                            lastSpawn.facing = 1;
                        } else {
                            lastSpawn.facing = 0;
                        }
                    }
                }
            }
        }
    }
}
