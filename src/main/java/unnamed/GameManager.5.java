package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager
{

    // --- Fields ---

    public Image markerImage;
    public Image background;
    public Image backgroundImage2;
    public Image arrowImage;
    public byte phase = 0;
    public boolean dirty = false;
    public MenuItem player;
    public MenuItem partner;


    public boolean cleared = false;
    public boolean started = false;

    public boolean fadeBlack = false;
    public boolean dead = false;
    public int score;


    public int blinkTick = 0;
    public boolean charging = false;

    public boolean busy = false;

    public boolean isPaused = false;
    public boolean animating = true;
    /**
     * Seven unlock flags. tryStartSlam reads index 4.
     */
    public boolean unlocked[] = {false, false, false, false, false, false, false};


    public int currentHealth = 200;
    public int hpMax = 200;
    public int charge = 0;

    public int energy2 = 100;
    public int direction = 0;

    public int dirY = 0;
    public int shakeAmplitude = 5;
    public int frameDelay = 3;


    public int killCount = 0;

    public int deathCount = 0;

    public byte comboTimer3 = 0;
    public int comboTimer = 0;
    public boolean contacted = false;

    public boolean enemyHit = false;
    public boolean bossHit = false;

    public boolean attacking = false;

    /**
     * gameOver2, canFire and lastSkill are static, so every GameManager instance shares them.
     */
    public static boolean gameOver2 = false;
    public boolean bossBattle = false;
    public static boolean canFire = false;
    public boolean isBossRetreat = false;
    public byte chain = 0;
    public byte bonusLevel = 0;
    public byte recoverMax = 20;
    public byte bonusCount = 0;
    public int chaseCount = 0;
    public byte animIndex2;
    public byte animStep2 = 0;
    /**
     * Indexes into MenuItem.params. Slot IDX_LEFT holds the facing sign, and deathSlot is reset on
     * retreat.
     */
    public byte IDX_LEFT = 4;
    public byte IDX_RIGHT = 5;
    public byte deathSlot = 14;
    public byte animFall = 5;
    public static byte lastSkill = 0;
    public byte attackType;
    public byte mode;
    public Camera camera;
    public long lastFrameTime;

    public int currentLabelIndex;

    public int hintLevel;
    public int bulletRate;
    public int bulletSpeed;
    public int bulletSize;
    public int panelHeight;
    public int groundLine;
    public int panelX2;
    public int barX;
    public int barY;
    public int maxScrollX;
    public int screenH;

    public String labels[];
    public int thresholds[];

    public int frameDelay2;
    public int frameIndex;
    public int frameCount;
    public int animStep;
    public int activeLabelIndex;
    public int activeTab;

    private void stepActor(MenuItem actor)
    {
        if(contacted)
        {
            // mode 17 is the state entered below, so once in it, zero health does not re-trigger
            // this branch. The revive path resets the player, not the given actor, and restores
            // health to hpMax and charge to energy2.
            if(currentHealth <= 0 && mode != 17)
            {
                if(score <= 17 && !cleared)
                {
                    setState((byte)0);
                    changeActorState(player, 40);
                    currentHealth = hpMax;
                    charge = energy2;
                } else
                {
                    bossHit = true;
                    startFlash();
                    changeActorState(actor, 27);
                    setState((byte)17);
                }
            } else
            if(enemyHit)
                changeActorState(actor, 33);
            else
            if(bossHit)
            {
                changeActorState(actor, 27);
                if(currentHealth <= 0 && mode != 17)
                {
                    startFlash();
                    changeActorState(actor, 27);
                    setState((byte)17);
                }
            } else
            if(bonusCount >= 3)
            {
                changeActorState(actor, 27);
                bonusCount = 0;
            } else
            if(actor.action == 33)
                changeActorState(actor, 33);
            else
                changeActorState(actor, 26);
            contacted = false;
        }
        // Both hit flags are read only inside the contact block, so a flag raised on a tick
        // without contact is dropped here.
        enemyHit = false;
        bossHit = false;
        switch(actor.action)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 40: // '('
            // chain counts down on every idle tick. While it stays above zero, a held direction
            // goes straight to running (4) instead of walking (3).
            if(chain > 0)
                chain--;
            if(direction == 0 && dirY == 0)
            {
                actor.velX = 0;
                actor.velY = 0;
                break;
            }
            if(chain > 0)
                changeActorState(actor, 4);
            else
                changeActorState(actor, 3);
            // Walking speed is 5 per horizontal unit (shakeAmplitude) and 3 per vertical unit
            // (frameDelay). Running in case 4 doubles this to 10 and 6.
            actor.velX = direction * shakeAmplitude;
            actor.velY = dirY * frameDelay;
            break;

        case 3: // '\003'
            if(direction == 0 && dirY == 0)
            {
                changeActorState(actor, 40);
                break;
            }
            actor.velX = direction * shakeAmplitude;
            actor.velY = dirY * frameDelay;
            break;

        case 4: // '\004'
            if(attacking)
            {
                // lastSkill 0, 1, 3 and 4 share attack 6, 2 uses 11, and 5 uses 16. Any other
                // value leaves the actor running.
                switch(lastSkill)
                {
                case 0: // '\0'
                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                    changeActorState(actor, 6);
                    break;

                case 2: // '\002'
                    changeActorState(actor, 11);
                    break;

                case 5: // '\005'
                    changeActorState(actor, 16);
                    break;
                }
            } else
            if(direction == 0 && dirY == 0)
                changeActorState(actor, 40);
            else
            {
                // The last run direction is kept in killCount and deathCount so the attack cases
                // can lunge that way after input is cleared.
                killCount = direction;
                deathCount = dirY;
                actor.velX = direction * shakeAmplitude * 2;
                actor.velY = dirY * frameDelay * 2;
            }
            if(actor.frame == 1 || actor.frame == 4)
                updateCursor();
            break;

        case 6: // '\006'
        case 11: // '\013'
        case 16: // '\020'
            // Attack lunge: frames 0 to 2 move 6 horizontally and 3 vertically per unit of stored
            // direction, for example (−6, 3) for left and down. Later frames stand still.
            if(actor.frame < 3)
            {
                actor.velX = killCount * 6;
                actor.velY = deathCount * 3;
            } else
            {
                actor.velX = killCount * 0;
                actor.velY = deathCount * 0;
            }
            if(actor.frame == 4)
                begin(false);
            checkAllyHits();
            break;

        case 7: // '\007'
        case 12: // '\f'
        case 17: // '\021'
            // This overwrites the input direction with the facing: facing 0 gives +1 and any other
            // facing gives −1. Later movement cases read it that way.
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 1;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            break;

        case 8: // '\b'
        case 13: // '\r'
        case 18: // '\022'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 3;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            break;

        case 9: // '\t'
        case 14: // '\016'
        case 19: // '\023'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 4;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            break;

        case 10: // '\n'
        case 15: // '\017'
        case 20: // '\024'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame >= 1 && actor.frame < 4)
                actor.velX = direction * 3;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            break;

        case 21: // '\025'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame < 1)
                actor.velX = direction * 3;
            else
            if(actor.frame < 3)
                actor.velX = direction * 5;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            break;

        // Frames other than 2, 3 and 4 leave velX as it was, and velY is not set in this case.
        case 22: // '\026'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame == 2)
                actor.velX = direction * 5;
            else
            if(actor.frame == 3)
                actor.velX = direction * 3;
            else
            if(actor.frame == 4)
                actor.velX = direction * 2;
            checkAllyHits();
            break;

        case 23: // '\027'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame == 2)
                actor.velX = direction * 2;
            else
            if(actor.frame == 5)
                actor.velX = direction * 12;
            else
                actor.velX = 0;
            checkAllyHits();
            break;

        case 24: // '\030'
            checkAllyHits();
            break;

        case 25: // '\031'
            if(actor.frame == 7)
            {
                MenuItem pet = MenuItem.create(19, player.posX, player.posY, (byte)2);
                SpriteManager.add(4, pet);
                pet.setAction(0, 0);
                if(player.facing == 1)
                    pet.setFlip(1);
                pet.facing = player.facing;

            }
            checkAllyHits();
            break;

        case 26: // '\032'
            // Knockback moves 2 per tick opposite to the last input direction. With no input,
            // direction is 0 and the actor does not move.
            actor.velX = (-direction) * 2;
            actor.velY = 0;
            break;

        case 27: // '\033'
            // Heavy knockback follows the facing instead, at shakeAmplitude × 2 = 10 per tick away
            // from it.
            direction = ((int) (player.facing != 0 ? -1 : 1));
            actor.velX = (-direction) * shakeAmplitude * 2;
            actor.velY = 0;
            break;

        case 28: // '\034'
            actor.velX = 0;
            actor.velY = 0;
            break;

        case 33: // '!'
            actor.velX = 0;
            actor.velY = 0;
            break;

        case 34: // '\"'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame == 1)
                actor.velX = direction * 10;
            else
            if(actor.frame == 2)
                actor.velX = direction * 9;
            else
            if(actor.frame == 3)
                actor.velX = direction * 7;
            else
            if(actor.frame == 4)
                actor.velX = (-direction) * 8;
            else
            if(actor.frame == 5 || actor.frame == 6)
                actor.velX = (-direction) * 7;
            else
            if(actor.frame == 8)
                actor.velX = direction * 7;
            else
            if(actor.frame == 20)
                actor.velX = direction * 8;
            else
            if(actor.frame == 28)
            {
                actor.velX = direction * 10;
                begin(false);
            } else
            {
                actor.velX = 0;
            }
            // This tests the player's frame, not the actor's. When the actor is the player, frame
            // 28 calls begin(false) and frame 33 calls begin(true).
            if(player.frame == 33)
                begin(true);
            actor.velY = 0;
            checkAllyHits();
            break;

        case 35: // '#'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame == 1 || actor.frame == 4)
                actor.velX = direction * 5;
            else
            if(actor.frame == 6)
                actor.velX = direction * 5;
            else
                actor.velX = 0;
            actor.velY = 0;
            if(player.frame == 18 || player.frame == 12 || player.frame == 23)
                begin(false);
            else
            if(player.frame == 37)
                begin(true);
            checkAllyHits();
            break;

        case 36: // '$'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            if(actor.frame == 8)
                actor.velX = direction * 10;
            else
                actor.velX = 0;
            actor.velY = 0;
            if(player.frame == 15)
                begin(true);
            else
            if(player.frame == 8)
                begin(false);
            checkAllyHits();
            break;

        case 37: // '%'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            if(player.frame == 32)
                begin(true);
            else
            if(player.frame == 19)
                begin(false);
            break;

        case 38: // '&'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            actor.velX = 0;
            actor.velY = 0;
            checkAllyHits();
            // Each listed player frame spawns a warning, and from frame 22 on it also calls
            // begin(false). Frame 27 spawns the flyer and then calls begin(true).
            if(player.frame == 1 || player.frame == 4 || player.frame == 7 || player.frame == 10 || player.frame == 12 || player.frame == 14 || player.frame == 16 || player.frame == 18 || player.frame == 21 || player.frame == 22 || player.frame == 23)
            {
                if(player.frame >= 22)
                    begin(false);
                spawnWarning(actor.posX, actor.posY, actor.facing);
            } else
            if(player.frame == 27)
            {
                spawnFlyer(actor.posX, actor.posY, actor.facing);
                begin(true);
            }
            break;

        // default sits before case 41, but Java matches cases by value, so action 41 still reaches
        // its own case.
        default:
            break;

        case 41: // ')'
            direction = ((int) (player.facing != 0 ? -1 : 1));
            // Only frames 1–2 and 20–21 set velX to 10 per direction unit. Other frames keep the
            // previous velX.
            if(actor.frame > 0 && actor.frame < 3 || actor.frame > 19 && actor.frame < 22)
                actor.velX = direction * 10;
            checkAllyHits();
            break;
        }

        // Runs after the velocities are set, so the camera tracks the player on every tick
        // whatever the action.
        if(camera != null)
            camera.follow(player);

        if(actor.isFinished())
        {
            if(actor.action == 26)
                bonusLevel = recoverMax;
            else
            if(actor.action == 4)
                chain = 8;
            else
            if(actor.action == 34 || actor.action == 35 || actor.action == 36 || actor.action == 37 || actor.action == 38 || actor.action == 39)
                endAttack();
            // A row whose entry 0 equals GameUtil.tileSolid chains into another action. Entry 3
            // gives the next action, and the value 100 means a finisher picked from lastSkill: 0
            // to 5 map to 34 to 39. Any other row replays the same action.
            if(GameUtil.levelData[actor.group][actor.action][0] == GameUtil.tileSolid)
                if(GameUtil.levelData[actor.group][actor.action][3] == 100)
                {
                    switch(lastSkill)
                    {
                    case 0: // '\0'
                        changeActorState(actor, 34);
                        break;

                    case 1: // '\001'
                        changeActorState(actor, 35);
                        break;

                    case 2: // '\002'
                        changeActorState(actor, 36);
                        break;

                    case 3: // '\003'
                        changeActorState(actor, 37);
                        break;

                    case 4: // '\004'
                        changeActorState(actor, 38);
                        break;

                    case 5: // '\005'
                        changeActorState(actor, 39);
                        break;
                    }
                } else
                {
                    changeActorState(actor, GameUtil.levelData[actor.group][actor.action][3]);
                }
            else
                changeActorState(actor, actor.action);
        }
    }

    /**
     * Unlike changeActorState, this spawns nothing. Action 0 clears both params slots, and action
     * 2 sets slot IDX_LEFT to +1 for facing 0 and −1 otherwise.
     */
    private void setActorState(MenuItem actor, int action)
    {
        switch(action)
        {
        case 0: // '\0'
            actor.params[IDX_LEFT] = 0;
            actor.params[IDX_RIGHT] = 0;
            break;

        case 2: // '\002'
            if(actor.facing == 0)
                actor.params[IDX_LEFT] = 1;
            else
                actor.params[IDX_LEFT] = -1;
            break;
        }
        actor.setAction(action, 0);
        actor.pending = false;
    }

    private void changeActorState(MenuItem actor, int action) {
        switch (action) {
            case 28:
                spawnHelper(actor.posX, actor.posY);
                break;
            // The effect spawns at the player's position even when another actor is given.
            case 33:
                spawnEffect(player.posX, player.posY);
                break;
            case 40:
                // In special levels the idle action 40 becomes action 2. Either way the held
                // direction is cleared.
                if (isSpecialLevel()) {
                    action = 2;
                }
                direction = 0;
                dirY = 0;
                break;
            default:
                break;
        }
        actor.setAction(action, 0);
        actor.pending = false;
    }

    private static boolean reverseIfBlocked(MenuItem actor, int delta)
    {
        // This flips only when a non-zero delta points against the facing: facing 0 with a
        // negative delta, or facing 1 with a positive one. A zero delta never flips.
        if(delta != 0 && (actor.facing == 0 && delta < 0 || actor.facing == 1 && delta > 0))
        {
            actor.setFlip(1);
            return true;
        } else
        {
            return false;
        }
    }

    private void handleDeath2(MenuItem actor)
    {
        // The retreat setup runs only once GameUtil.stateD reaches 0 or below. The facing sign in
        // params is refreshed on every call.
        if(GameUtil.stateD <= 0)
        {
            canFire = true;
            applyAction(actor, 12);
            isBossRetreat = true;
            spawnDrop(actor);
            setState((byte)4);
            actor.params[deathSlot] = 0;
        }
        actor.params[IDX_LEFT] = actor.facing == 0 ? 1 : -1;
    }


    private void tryStartSlam()
    {
        // Needs full charge (100 or more) and GameUtil.stateC at 0 or below. Setting stateC to 30
        // blocks a new start until it falls back.
        if(charge >= 100 && GameUtil.stateC <= 0)
        {
            // Charge is spent only when not animating and unlocked[4] is false. Otherwise the slam
            // keeps the charge.
            if(!animating && !unlocked[4])
                charge = 0;
            contacted = false;
            gameOver2 = true;
            GameUtil.stateC = 30;
            animIndex2 = 0;
            animStep2 = 0;
            changeActorState(player, 32);
            bossBattle = true;
            spawnDrop(player);
            setState((byte)4);
        }
    }

    /**
     * Clears the attack flags and returns the player to action 40, which also clears the input
     * direction.
     */
    private void endAttack()
    {
        gameOver2 = false;
        animIndex2 = 0;
        animStep2 = 0;
        changeActorState(player, 40);
    }

    private void resetEnemies()
    {
        chaseCount = 0;
        isBossRetreat = false;
        canFire = false;
        // Only entries in sprite slot 5 whose group is 5, 1, 6, 7 or 8 go back to action 0. The
        // others keep their action.
        for(int i = 0; i < SpriteManager.groups[5].length; i++)
            if(SpriteManager.groups[5][i].group == 5 || SpriteManager.groups[5][i].group == 1 || SpriteManager.groups[5][i].group == 6 || SpriteManager.groups[5][i].group == 7 || SpriteManager.groups[5][i].group == 8)
                applyAction(SpriteManager.groups[5][i], 0);

    }

    // A second press of the same direction within the timer window switches the player to action 4.
    private void handleKeyInput() {
        if (comboTimer3 <= 0) {
            comboTimer = 0;
            comboTimer3 = 6;
            return;
        }
        comboTimer3--;
        if (GameScreen.isHeld(16400) || GameScreen.isHeld(32832) || GameScreen.isHeld(8448)
                || GameScreen.isHeld(4100)) {
            // This is a bitwise test. Any key held now that was also remembered from the earlier
            // press counts as a repeat.
            if ((comboTimer & GameScreen.keysDown) != 0) {
                changeActorState(player, 4);
                comboTimer = 0;
            } else {
                comboTimer = GameScreen.keysDown;
                comboTimer3 = 6;
            }
        }
    }

    private void drawFrame(Graphics g) {
        // The screen is cleared to black before the camera draws, so uncovered areas stay black.
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        camera.draw(g);
    }


    private void spawnMapMarker(int action) {
        // Centres the marker on screen in world coordinates. For example, a 240-wide screen gives
        // Camera.offsetX + 120.
        MenuItem marker = MenuItem.create(24, Camera.offsetX + (GameScreen.screenWidth>>1), (GameScreen.screenHeight>>1) + Camera.offsetY, (byte)2);
        SpriteManager.add(1, marker);
        marker.setAction(action, 0);
    }

    private void drawMapScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setFont(GameUtil.defaultFont);
        g.setClip(0, 0, GameScreen.screenWidth, screenH);
        for(int i = 0; i < SpriteManager.groups[1].length; i++)
        {
            MenuItem sprite;
            if((sprite = SpriteManager.groups[1][i]).group == 24)
            {
                if(sprite.isFinished())
                    sprite.setAction(sprite.action, 0);
                sprite.setPos(Camera.offsetX + barX, Camera.offsetY + barY);
                sprite.draw(g);
                // These counters cycle from 1 to bulletSize and then wrap to 1. hintLevel and
                // bulletSpeed are used as the radii of the pulsing circles.
                hintLevel++;
                if(hintLevel > bulletSize)
                    hintLevel = 1;
                bulletRate++;
                if(bulletRate > bulletSize)
                    bulletRate = 1;
                bulletSpeed++;
                if(bulletSpeed > bulletSize)
                    bulletSpeed = 1;
                if(GameState.getInstance().ids != null)
                {
                    for(int n = 0; n < GameState.getInstance().ids.length; n++)
                    {
                        // For each id this picks the first threshold index whose value exceeds the
                        // id, and the last id decides. If no threshold exceeds it,
                        // activeLabelIndex keeps its old value.
                        for(int m = 0; m < thresholds.length; m++)
                            if(GameState.getInstance().ids[n] < thresholds[m])
                            {
                                activeLabelIndex = m;
                                break;
                            }
                    }
                }
                if(activeLabelIndex == currentLabelIndex)
                {
                    for(int n = 0; n < GameState.getInstance().ids.length; n++)
                        g.drawImage(markerImage, frameOffsets[GameState.getInstance().ids[n]][0] + barX, frameOffsets[GameState.getInstance().ids[n]][1] + barY, Graphics.HCENTER|Graphics.VCENTER);
                    Draw.drawArc(g, frameOffsets[attackType][0] + barX, frameOffsets[attackType][1] + barY, hintLevel, hintLevel, 0, 360, 0xff0000);
                    Draw.drawArc(g, frameOffsets[attackType][0] + barX, frameOffsets[attackType][1] + barY, bulletSpeed, bulletSpeed, 0, 360, 0xff0000);
                    g.setColor(0xffffff);
                    g.setFont(GameUtil.defaultFont);
                    g.drawString(labels[currentLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                } else

                if(activeTab == 1)
                {
                    for(int n = 0; n < GameState.getInstance().ids.length; n++)
                        g.drawImage(markerImage, frameOffsets[GameState.getInstance().ids[n]][0] + barX, frameOffsets[GameState.getInstance().ids[n]][1] + barY, Graphics.HCENTER|Graphics.VCENTER);
                    g.setColor(0xffffff);
                    g.drawString(labels[activeLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                } else
                if(activeTab == 0)
                {
                    Draw.drawArc(g, frameOffsets[attackType][0] + barX, frameOffsets[attackType][1] + barY, hintLevel, hintLevel, 0, 360, 0xff0000);
                    Draw.drawArc(g, frameOffsets[attackType][0] + barX, frameOffsets[attackType][1] + barY, bulletSpeed, bulletSpeed, 0, 360, 0xff0000);
                    g.setColor(0xffffff);
                    g.drawString(labels[currentLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                }
                long currentTime;
                // Advances the arrow frame once every frameDelay2 milliseconds. It wraps after
                // frameCount, so there are frameCount + 1 steps.
                if((currentTime = System.currentTimeMillis()) >= lastFrameTime + frameDelay2)
                {
                    frameIndex++;
                    if(frameIndex > frameCount)
                        frameIndex = 0;
                    lastFrameTime = currentTime;
                }
                // An arrow is shown only on sides where the map can still scroll.
                if(barX > 0)
                    Draw.drawImageRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), frameCount * animStep - frameIndex * animStep, screenH >> 1);

                if(barX < maxScrollX)
                    Draw.drawImageRegionEx(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getWidth() >> 1) + frameIndex * animStep - frameCount * animStep, screenH >> 1, 2);
                if(barY > 0)
                    Draw.drawImageRegionEx(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getHeight()) >> 1, frameCount * animStep - frameIndex * animStep, 6);
                if(barY < screenH)
                    Draw.drawImageRegionEx(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getHeight()) >> 1, screenH - arrowImage.getHeight() + frameIndex * animStep - frameCount * animStep, 4);
                // The clip moves from the map area to the legend panel below screenH.
                g.setClip(0, screenH, GameScreen.screenWidth, panelHeight);
                Draw.drawArc(g, groundLine + bulletSize, panelX2 + bulletSize, hintLevel, hintLevel, 0, 360, 0xff0000);
                Draw.drawArc(g, groundLine + bulletSize, panelX2 + bulletSize, bulletSpeed, bulletSpeed, 0, 360, 0xff0000);
                g.setColor(0xffffff);

                int panelX = (groundLine + bulletSize) - (markerImage.getWidth() >> 1);
                int markerY = (panelX2 + (bulletSize * 2)) - (g.getFont().getHeight() >> 1);
                g.drawString("主角位置", groundLine + (bulletSize * 2), markerY - bulletSize, Graphics.TOP|Graphics.LEFT);
                g.drawImage(markerImage, panelX, markerY, Graphics.TOP|Graphics.LEFT);
                g.drawString("任务地点", groundLine + bulletSize * 2, markerY, Graphics.TOP|Graphics.LEFT);
                int textY = markerY + bulletSize;
                g.drawString("方向键控制地图位置", 10, textY, Graphics.TOP|Graphics.LEFT);
                if(!animating && (GameUtil.stateB != 49) && activeLabelIndex != currentLabelIndex && activeLabelIndex != currentLabelIndex)
                    g.drawString("*键切换地图", 10, textY + bulletSize, Graphics.TOP|Graphics.LEFT);
            }
        }
        GameUtil.textRenderer.color = 0xffffff;
        // The label is right-aligned by twice the renderer width and sits one line height above
        // the bottom.
        GameUtil.textRenderer.drawText(g, "返回", GameScreen.screenWidth - (GameUtil.textRenderer.width() << 1), GameScreen.screenHeight - GameUtil.textRenderer.lineHeight, Graphics.TOP|Graphics.LEFT);
    }

    private void drawDialog(Graphics g, String text1, String text2, int textColor)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;
        // Box width is the text1 width plus two border widths plus 10. With text 100 and border 8,
        // that is 126. text2 is not measured.
        int i = GameUtil.textRenderer.measure(text1) + (backgroundImage2.getWidth() << 1) + 10;
        // The height fits two lines, one border height and 6 spare pixels. The box is then centred
        // on screen.
        int j = (GameUtil.textRenderer.lineHeight << 1) + backgroundImage2.getHeight() + 6;
        int k = (GameScreen.screenWidth>>1) - (i >> 1);
        int l = (GameScreen.screenHeight>>1) - (j >> 1);
        g.setColor(Palette.colors[3]);
        g.fillRect(k, l, i, j);
        Draw.drawBorder(g, backgroundImage2, background, k, l, i, j);
        GameUtil.textRenderer.color = textColor;
        GameUtil.textRenderer.drawText(g, text1, k + backgroundImage2.getWidth(), l + (backgroundImage2.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
        // The second line starts one line height plus 3 pixels below the first.
        GameUtil.textRenderer.drawText(g, text2, k + backgroundImage2.getWidth(), l + (backgroundImage2.getHeight() >> 1) + GameUtil.textRenderer.lineHeight + 3, Graphics.TOP|Graphics.LEFT);
    }

    private void drawPanel(Graphics g, String text, int i)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;
        // This is the single-line form of drawDialog, with no extra height padding.
        int j = GameUtil.textRenderer.measure(text) + (backgroundImage2.getWidth() << 1) + 10;
        int k = GameUtil.textRenderer.lineHeight + backgroundImage2.getHeight();
        int l = (GameScreen.screenWidth>>1) - (j >> 1);
        int i1 = (GameScreen.screenHeight>>1) - (k >> 1);
        g.setColor(Palette.colors[3]);
        g.fillRect(l, i1, j, k);
        Draw.drawBorder(g, backgroundImage2, background, l, i1, j, k);
        GameUtil.textRenderer.color = i;
        GameUtil.textRenderer.drawText(g, text, l + backgroundImage2.getWidth(), i1 + (backgroundImage2.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
    }

}
