package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager
{
    /**
     * Frames with layer 5 empty, counted up to 31 by updateWaveState.
     */
    public byte idleTicks = 0;

    private static ScrollText scrollText = null;

    public boolean paused = false;

    public boolean newState = false;

    public MenuItem player;

    public MenuItem bossActor;

    public MenuItem monsters[];

    public MenuItem banner;

    public MenuItem selected;

    public SpriteManager spriteManager;

    public int comboStreak = 0;

    public boolean frozen = false;

    public boolean locked = false;

    public boolean scriptFinished = false;

    public boolean active = true;

    public int currentLevel = 1;

    public int blinkTick = 0;

    public boolean animating = true;

    /**
     * Which begin script plays next: 0 loads begin1, 1 loads begin2, 2 loads none.
     */
    public byte beginStage = 0;

    public Image imgTask;

    public int direction = 0;

    public boolean playerHit = false;

    public boolean enemyHit = false;

    public boolean bossHit = false;

    public boolean hurt = false;

    public boolean knockedDown = false;

    public static boolean debugMode = false;

    public boolean bossBattle = false;

    public static boolean canFire = false;

    public boolean isBossRetreat = false;

    public byte startTile = 19;

    public byte endTile = 20;

    public String missionName = null;

    public static byte lastSkill = 0;

    public byte frameSetIndex = 0;

    public boolean skillLearned;

    public boolean bossSpawned;

    public int rewardSlide;

    public int rewardSlideStep;

    public boolean showReward;

    private void drawRewardDialog(Graphics g)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;

        // Characters that fit across the screen, minus one for margin; e.g. a 176 px screen with
        // 12 px characters gives 176 / 12 - 1 = 13.
        int TurnWidth = (GameScreen.screenWidth / GameUtil.textRenderer.getCharWidth()) - 1;
        int left = 0;
        int boxWidth = 0;
        int boxHeight = 0;
        int top = 0;

        int length = 0;
        int lineCount = 0;

        // missionName must be set before this draws, or toCharArray throws NullPointerException.
        if ((length = missionName.toCharArray().length) <= TurnWidth) {
            // The 8 px is 4 px padding on each side, matching the +4 text offsets below.
            boxWidth = (GameUtil.textRenderer.getCharWidth() * missionName.toCharArray().length) + 8;
            boxHeight = GameUtil.textRenderer.lineHeight + 8;
        }
        else {
            // Past one line the box spans TurnWidth characters and gets length / TurnWidth + 1
            // lines, e.g. 30 characters at 13 per line gives 3 lines.
            lineCount = (length / TurnWidth) + 1;
            boxWidth = TurnWidth * GameUtil.textRenderer.getCharWidth();
            boxHeight = lineCount * GameUtil.textRenderer.lineHeight + 8;
        }

        left = (GameScreen.screenWidth - boxWidth) >> 1;
        // The box is centred, then raised 30 px.
        top = ((GameScreen.screenHeight - boxHeight) >> 1) - 30;

        if (showReward) {
            // rewardSlideStep is clamped to rewardSlide, so the image slides down rewardSlide px
            // over that many frames and then stays put.
            rewardSlideStep++;

            if (rewardSlideStep >= rewardSlide)
                rewardSlideStep = rewardSlide;

            // One line taller than the other branch to fit the header line above missionName.
            fillFrame(g, 0, top, GameScreen.screenWidth, boxHeight + GameUtil.textRenderer.lineHeight);
            // Only the left half of imgTask is drawn; at the last step its bottom edge lands on
            // the box top.
            Draw.drawRegion(g, imgTask, 0, 0, imgTask.getWidth() >> 1, imgTask.getHeight(),
                    0, (top - imgTask.getHeight()) - rewardSlide + rewardSlideStep);

            GameUtil.textRenderer.drawWrapped(g, "获得奖励：", left + 4, top + 4, boxWidth, boxHeight, 20);
            GameUtil.textRenderer.drawWrapped(g, missionName, left + 4, top + 4 + GameUtil.textRenderer.lineHeight, boxWidth, boxHeight, 20);
            GameUtil.textRenderer.drawShadowedText(g, "按Fn+0键继续",
                    (GameScreen.screenWidth - "按Fn+0键继续".toCharArray().length * GameUtil.textRenderer.getCharWidth()) >> 1,
                    (top + boxHeight) + 6 + GameUtil.textRenderer.lineHeight, 20, 0xffffff, 0);
        }
        else {
            fillFrame(g, 0, top, GameScreen.screenWidth, boxHeight);
            GameUtil.textRenderer.color = 0;
            GameUtil.textRenderer.drawWrapped(g, missionName, left + 4, top + 4, boxWidth, boxHeight, 20);
            GameUtil.textRenderer.drawShadowedText(g, "按Fn+0键继续",
                    (GameScreen.screenWidth - ("按Fn+0键继续".toCharArray().length * GameUtil.textRenderer.getCharWidth())) >> 1,
                    (top + boxHeight) + 6, 20, 0xffffff, 0);
        }
    }

    /**
     * Three nested rectangles, each inset 1 px: border colors[1], inner border colors[2], fill
     * colors[3]; width and height must be at least 4 for the fill to show.
     */
    private static void fillFrame(Graphics g, int i, int j, int k, int l)
    {
        g.setColor(Palette.colors[1]);
        g.fillRect(i, j, k, l);

        g.setColor(Palette.colors[2]);
        g.fillRect(i + 1, j + 1, k - 2, l - 2);

        g.setColor(Palette.colors[3]);
        g.fillRect(i + 2, j + 2, k - 4, l - 4);
    }

    private void spawnBullet(int i, int j, byte dir, int k)
    {
        MenuItem actor = MenuItem.create(22, i, j, (byte) 2);
        SpriteManager.add(6, actor);

        actor.setAction(k, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.direction = dir;
        initStats(actor);
    }

    private void placeBanner()
    {
        banner.setAction(0, 0);
        // The banner starts over at the player; drawBanner hides it when its animation ends.
        banner.setPosition(player.posX, player.posY);
        banner.visible = true;
    }

    private void spawnEffect(int i, int j)
    {
        // monsters is a fixed pool: the first hidden slot is reused, and if all are visible no
        // effect appears.
        for (int n = 0; n < monsters.length; n++)
            if (monsters[n].visible == false) {
                monsters[n].visible = true;
                int action = GameUtil.randomInRange(3, 5);
                monsters[n].setAction(action, 0);
                monsters[n].setPosition(i, j);
                return;
            }
    }

    private static void updatePickups()
    {
        for (int i = 0; i < SpriteManager.layers[1].length; i++) {
            MenuItem actor = SpriteManager.layers[1][i];

            switch (actor.type) {
                case 16:
                case 17:
                case 29:
                    if (actor.isAnimationDone())
                        actor.setAction(actor.action, 0);
                    break;
            }
        }
    }

    private void updateItems()
    {
        for (int i = 0; i < SpriteManager.layers[7].length; i++) {
            MenuItem actor = SpriteManager.layers[7][i];

            if (bossSpawned) {
                if (GameState.itemFlags[actor.itemIndex]) {
                    // On level 44 a set flag never makes an item visible.
                    if (currentLevel != 44)
                        actor.visible = true;
                } else {
                    actor.visible = false;
                }

                // While animating, items whose itemIndex is below GameUtil.stateB stay hidden even
                // if their flag is set.
                if (animating && actor.itemIndex < GameUtil.stateB)
                    actor.visible = false;
            } else {
                actor.visible = false;
            }

            switch (actor.type) {
                case 23:
                    if (actor.visible && actor.isAnimationDone())
                        actor.setAction(actor.action, 0);
                    break;
            }
        }
    }

    private void updateWaveState()
    {
        // Special levels skip the wave count entirely.
        if (isSpecialLevel()) {
            bossSpawned = true;
            return;
        }

        // Layer 5 empty counts idle frames; idleTicks stops at 31, so the byte never overflows.
        if (SpriteManager.layers[5].length == 0) {
            bossSpawned = true;

            if (idleTicks <= 30)
                idleTicks++;

            // bossSpawned is already true here, so these conditions hold it true without running
            // any script.
            if (animating == false || frozen || GameUtil.stateB != 0 || debugMode || bossBattle)
                return;

            // begin1 then begin2 play once each after 10 idle frames; at beginStage 2 nothing more
            // is loaded.
            if (idleTicks >= 10) {
                if (beginStage == 0) {
                    loadScript("begin1");
                    beginStage = 1;
                } else if (beginStage == 1) {
                    loadScript("begin2");
                    beginStage = 2;
                }

                bossSpawned = true;
            } else {
                // Fewer than 10 idle frames undoes the true set above.
                bossSpawned = false;
            }
        } else {
            bossSpawned = false;
        }
    }

    private static void updateCoins()
    {
        for (int i = 0; i < SpriteManager.layers[10].length; i++) {
            MenuItem actor = SpriteManager.layers[10][i];

            switch (actor.type) {
                case 44:
                    if (actor.isAnimationDone())
                        actor.setAction(0, 0);
                    break;
            }
        }
    }

    private void updateKeys()
    {
        for (int cur = 0; cur < SpriteManager.layers[9].length; cur++) {
            MenuItem actor = SpriteManager.layers[9][cur];

            switch (actor.type) {
                case 14:
                    switch (actor.action) {
                        case 0:
                        case 1:
                        case 14:
                            // Actions 0, 1 and 14 include markers from spawnMarker; they reverse
                            // on obstacles using the game's direction and are removed when done.
                            reverseIfBlocked(actor, direction);
                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            break;
                    }
                    break;
            }
        }
    }

    private void drawEffects(Graphics g)
    {
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i].visible) {
                // Hiding a finished effect frees its slot for spawnEffect.
                if (monsters[i].isAnimationDone())
                    monsters[i].visible = false;
                else
                    monsters[i].draw(g);
            }
        }
    }

    private void drawCursor(Graphics g)
    {
        if (selected.visible) {
            if (selected.isAnimationDone())
                selected.visible = false;
            else
                selected.draw(g);
        }
    }

    private void updateCursor()
    {
        selected.visible = true;
        selected.setAction(0, 0);
        selected.setPosition(player.posX, player.posY);

        // Flip only when the player faces away from the cursor's own direction.
        if (player.direction != selected.direction)
            selected.setFlip(1);
    }

    private void spawnMarker(int i, int j)
    {
        MenuItem actor = MenuItem.create(14, i, j, (byte) 2);
        SpriteManager.add(9, actor);
        actor.setAction(1, 0);
    }

    /**
     * The source type picks the marker action: 0 gives 2, 1 gives 9, 5 to 8 give 10 to 13; other
     * types leave the action as created.
     */
    private void spawnDrop(MenuItem source)
    {
        MenuItem actor = MenuItem.create(14, source.posX, source.posY, (byte) 2);
        SpriteManager.add(9, actor);

        switch (source.type) {
            case 0:
                actor.setAction(2, 0);
                return;
            case 1:
                actor.setAction(9, 0);
                return;
            case 5:
                actor.setAction(10, 0);
                return;
            case 6:
                actor.setAction(11, 0);
                return;
            case 7:
                actor.setAction(12, 0);
                return;
            case 8:
                actor.setAction(13, 0);
                break;
        }
    }

    private void updateRetreatMarks()
    {
        // Actions 9 to 13 end a boss retreat when their animation finishes.
        for (int i = 0; i < SpriteManager.layers[9].length; i++) {
            MenuItem actor = SpriteManager.layers[9][i];

            switch (actor.type) {
                case 14:
                    switch (actor.action) {
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            if (actor.isAnimationDone()) {
                                spriteManager.remove(actor);
                                setState((byte) 0);
                                isBossRetreat = false;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    private void updateBattleMarks()
    {
        // Actions 2 and 9 to 13 end a boss battle when their animation finishes.
        for (int i = 0; i < SpriteManager.layers[9].length; i++) {
            MenuItem actor = SpriteManager.layers[9][i];

            switch (actor.type) {
                case 14:
                    switch (actor.action) {
                        case 2:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            if (actor.isAnimationDone()) {
                                spriteManager.remove(actor);
                                setState((byte) 0);
                                bossBattle = false;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    private static int measureWrappedHeight(StringBuffer text, int maxWidth, Font font)
    {
        int pos = 0;
        int lineWidth = 0;
        Vector lines = new Vector<>();
        StringBuffer line = new StringBuffer();

        while (pos < text.length()) {
            int nextWidth = lineWidth + font.charWidth(text.charAt(pos));

            // A newline is consumed and ends the line; a character that would overflow ends the
            // line but is kept for the next one.
            if (text.charAt(pos) == '\n' || nextWidth > maxWidth) {
                if (text.charAt(pos) == '\n')
                    pos++;

                lineWidth = 0;
                lines.addElement(line);
                line = new StringBuffer();
                continue;
            }

            line.append(text.charAt(pos));
            lineWidth += font.charWidth(text.charAt(pos));

            if (nextWidth <= maxWidth)
                pos++;

            if (pos >= text.length()) {
                lines.addElement(line);
                break;
            }
        }

        // Height is line count times font height; empty text gives 0, and a trailing newline adds
        // no extra line.
        return lines.size() * font.getHeight();
    }

    private static void drawCenteredWrapped(Graphics g, StringBuffer text, int y, int maxWidth)
    {
        int pos = 0;
        int lineWidth = 0;
        Vector lines = new Vector<>();
        StringBuffer line = new StringBuffer();

        while (pos < text.length()) {
            // The fit test uses defaultFont widths, while the running width below adds the
            // renderer's char width plus 1 per character.
            int nextWidth = lineWidth + GameUtil.defaultFont.charWidth(text.charAt(pos));

            if (text.charAt(pos) == '\n' || nextWidth > maxWidth) {
                if (text.charAt(pos) == '\n')
                    pos++;

                lineWidth = 0;
                lines.addElement(line);
                line = new StringBuffer();
                continue;
            }

            line.append(text.charAt(pos));

            // '^' takes up no width on the line
            if (text.charAt(pos) != '^')
                lineWidth += GameUtil.textRenderer.getCharWidth() + 1;

            if (nextWidth <= maxWidth)
                pos++;

            if (pos >= text.length()) {
                lines.addElement(line);
                break;
            }
        }

        int offset = 0;
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);

        for (int n = 0; n < lines.size(); n++) {
            StringBuffer current = (StringBuffer) lines.elementAt(n);
            GameUtil.textRenderer.drawText(g, current.toString(),
                    (GameScreen.screenWidth - current.toString().toCharArray().length * GameUtil.textRenderer.getCharWidth()) >> 1,
                    y + offset);
            // Lines are spaced one pixel more than lineHeight.
            offset += GameUtil.textRenderer.lineHeight + 1;

            if (n + 1 >= lines.size())
                return;
        }
    }

    private void drawBanner(Graphics g)
    {
        if (banner.visible) {
            if (banner.isAnimationDone()) {
                banner.visible = false;

                // When the banner animation finishes after a learned skill, the congratulation
                // message is shown, the level advances with frameSetIndex and the skill is
                // recorded; otherwise the game returns to state 0.
                if (skillLearned) {
                    startMission("恭喜！您领悟了新的招式，攻击力和防御力提高！");

                    advanceLevel(frameSetIndex);
                    skillLearned = false;
                    // lastSkill is static, so it outlives this GameManager.
                    lastSkill = frameSetIndex;
                } else {
                    setState((byte) 0);
                }
            }
            else
                banner.draw(g);
        }
    }

    private void spawnWarning(int i, int j, byte dir)
    {
        // The y offset is j + 30 minus a random 0 to 60, e.g. 0 gives j + 30 and 60 gives j - 30.
        MenuItem actor = MenuItem.create(19, i, (j - GameUtil.randomInRange(0, 60)) + 30, (byte) 2);
        SpriteManager.add(4, actor);
        actor.setAction(0, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.direction = dir;
    }

    private void spawnFlyer(int i, int j, byte dir)
    {
        MenuItem actor = MenuItem.create(19, i, j, (byte) 2);
        SpriteManager.add(4, actor);
        actor.setAction(1, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.direction = dir;
    }

    private void updateScrollingRewards()
    {
        for (int i = 0; i < SpriteManager.layers[4].length; i++) {
            MenuItem actor = SpriteManager.layers[4][i];
            switch (actor.type) {
                case 19:
                    // Despawn window runs from one screen left of the camera to two screens right;
                    // with offsetX 1000 and width 176, x from 824 to 1352 is kept.
                    if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                            actor.posX < (Camera.offsetX - GameScreen.screenWidth)) {
                        spriteManager.remove(actor);
                        // Returning ends this pass, so the rest of layer 4 does not move this
                        // frame.
                        return;
                    }

                    if (actor.direction == 0)
                        actor.vx = 16;
                    else
                        actor.vx = -16;

                    actor.move();
                    break;
            }
        }
    }

    private void spawnSpinner(int i, int j, byte dir)
    {
        MenuItem actor = MenuItem.create(15, i, j, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(3, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.direction = dir;
        initStats(actor);
    }

    /**
     * Three type-15 actors at one point with actions 0, 1 and 2, which updateEnemies moves as a
     * down, level and up spread.
     */
    private void spawnTriple(int i, int j, byte dir)
    {
        MenuItem actor = MenuItem.create(15, i, j, (byte) 2);
        MenuItem actor3 = MenuItem.create(15, i, j, (byte) 2);
        MenuItem actor6 = MenuItem.create(15, i, j, (byte) 2);
        SpriteManager.add(6, actor);
        SpriteManager.add(6, actor3);
        SpriteManager.add(6, actor6);
        actor.setAction(0, 0);
        actor3.setAction(1, 0);
        actor6.setAction(2, 0);

        if (dir == 1) {
            actor.setFlip(1);
            actor3.setFlip(1);
            actor6.setFlip(1);
        }

        actor.direction = dir;
        actor3.direction = dir;
        actor6.direction = dir;

        initStats(actor);
        initStats(actor3);
        initStats(actor6);
    }

    private void spawnRing(int i, int j, byte dir)
    {
        MenuItem actor = MenuItem.create(21, i, j, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(0, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.direction = dir;
        initStats(actor);
    }

    private void spawnShot(int i, int j)
    {
        MenuItem actor = MenuItem.create(21, i, j, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(1, 0);
        initStats(actor);
    }

    private void spawnBurst(int i, int j)
    {
        MenuItem actor = MenuItem.create(21, i, j, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(4, 0);
        initStats(actor);
    }

    private void updateEnemies()
    {
        for (int i = 0; i < SpriteManager.layers[6].length; i++) {
            MenuItem actor = SpriteManager.layers[6][i];
            switch (actor.type) {
                case 15:
                    switch (actor.action) {
                        case 0:
                            // Actions 0, 1 and 2 are the spread from spawnTriple: vy 4, vy left as
                            // created, vy -4; all move at the shared move call after the switch.
                            if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;

                            actor.vy = 4;
                            break;

                        case 1:
                            if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;
                            break;

                        case 2:
                            if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;

                            actor.vy = -4;
                            break;

                        // The spinner moves here and skips the shared move; other actions do not
                        // move at all.
                        case 3:
                            if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;

                            actor.move();
                            continue;

                        default:
                            continue;
                    }
                    actor.move();
                    break;

                case 21:
                    switch (actor.action) {
                        case 0:
                            if (actor.posX > (Camera.offsetX + GameScreen.screenWidth * 2) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            // A straight ring shot that touches the player flags both playerHit
                            // and bossHit.
                            if (canTarget(player) && isTouching(actor, player)) {
                                playerHit = true;
                                bossHit = true;
                            }

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;

                            actor.move();
                            break;

                        case 1:
                            // spawnShot starts at action 1, which turns into the lingering action
                            // 2 once its animation ends.
                            if (actor.isAnimationDone())
                                actor.setAction(2, 0);
                            break;

                        case 2:
                            // On contact the shot switches to action 3; variant 6 counts as a boss
                            // hit, any other variant as an enemy hit.
                            if (canTarget(player) && isTouching(actor, player)) {
                                actor.setAction(3, 0);
                                playerHit = true;
                                if (actor.variant == 6) {
                                    bossHit = true;
                                } else {
                                    enemyHit = true;
                                }
                            }

                            // The timer also ends action 2 without contact; until then its
                            // animation loops.
                            if (--actor.timer <= 0)
                                actor.setAction(3, 0);

                            if (actor.isAnimationDone())
                                actor.setAction(2, 0);
                            break;

                        case 3:
                            // The ending animation still hurts until it finishes.
                            if (canTarget(player) && isTouching(actor, player)) {
                                playerHit = true;
                                enemyHit = true;
                            }

                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            break;

                        case 4:
                            // The burst from spawnBurst also calls begin(true) on contact.
                            if (canTarget(player) && isTouching(actor, player)) {
                                playerHit = true;
                                bossHit = true;
                                begin(true);
                            }

                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            break;
                    }
                    break;

                case 22: // bullet
                    switch (actor.action) {
                        case 0:
                            // Bullets are removed off screen or once alive is false.
                            if (actor.posX > (Camera.offsetX + (GameScreen.screenWidth * 2)) ||
                                    actor.posX < (Camera.offsetX - GameScreen.screenWidth) ||
                                    actor.alive == false)
                                spriteManager.remove(actor);

                            if (actor.direction == 0)
                                actor.vx = 16;
                            else
                                actor.vx = -16;

                            actor.move();
                            break;

                        case 1:
                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            else {
                                // Variant 7 stays in place while its action 1 animation plays;
                                // others drift at 14 px.
                                if (actor.variant == 7) {
                                    actor.vx = 0;
                                } else {
                                    if (actor.direction == 0)
                                        actor.vx = 14;
                                    else
                                        actor.vx = -14;
                                }

                                actor.move();
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
