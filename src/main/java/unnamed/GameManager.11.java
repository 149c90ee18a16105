package unnamed;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the in-game state machine and its overlays. paint() picks what to draw from state, and for
 * states 13 and 17 it also advances the state, so those transitions run once per painted frame.
 */
public final class GameManager
{
    public byte currentMode = 0;
    public static byte hintId = 0;
    public static boolean inputLocked = false;
    public boolean active = false;
    public Actor player;
    public Actor talkTarget;
    public Actor[] actors;
    public Actor focusActor;
    public int rewardCount = 0;
    public String message = null;
    public boolean showOverlay = false;
    public boolean finished = false;
    public boolean curtainDone = true;
    public boolean blackScreen = false;
    public boolean irisDone = true;
    public boolean fadeDone = true;
    public boolean whiteScreen = false;
    public boolean wipeDone = true;
    public int counter = 0;
    public boolean waiting = false;
    public boolean textDone = false;
    public boolean showBanner = false;
    public boolean showNotice = false;
    /** 菜单选项的说明文字 */
    public String optionText;
    public TextPanel textPanel;
    public int scriptId = 1;
    public int taskId;
    public int stepIndex = 0;
    public boolean showTalkBubble = false;
    public boolean showStorageBubble = false;
    public boolean saving = false;
    public boolean canMove = true;
    public boolean inDialog = false;
    public Image medalImage;
    public Image digitImage;
    public Image frameFillImage;
    public Image panelFillImage;
    public Image frameBorderImage;
    public Image arrowImage;
    public Image iconImage;
    public Image bigTextImage;
    public boolean[] bonuses = {false, false, false, false, false, false, false};
    public int merit = 0;
    public boolean showMap = false;
    public boolean mapOpened = false;
    public boolean shopOpened = false;
    public boolean storageOpened = false;
    public boolean meritPending = false;
    public static boolean skipFade = false;
    public int medalSlide = 15;
    public int medalCount = 1;
    public int meritGain = 0;
    public byte lives = 3;
    public byte speedLevel = 5;
    public byte powerLevel = 6;
    public byte armorLevel = 0;
    public int meritTimer = 20;
    public int medalX = GameScreen.screenWidth + 100;
    public int medalY = 0;
    public byte lastKey = -1;
    public byte state;
    public byte previousState;
    public byte stateStep;
    public int stateTimer;
    /** 剩余的闪屏帧数 */
    public static int flashFrames = 0;
    public long lastArrowTime;
    public int titleMusic;
    public int optionMusic;
    public int arrowInterval;
    public int arrowFrame;
    public int arrowLastFrame;
    public int arrowStep;
    private Vector helpLines;
    private int linesPerPage;
    private int helpOffset;
    public byte panelMode;
    public int menuX;
    public int slideFastStep;
    public int slideSlowStep;
    public boolean confirmExit;
    public Image[] promoImages;
    public byte menuIndex;
    public byte menuPage;
    public boolean menuSliding;
    public int slideRefX;
    public int firstItemX;
    public int secondItemX;
    public int thirdItemX;
    public int slidePhase;

    /**
     * Only fires when flashing is enabled in GameUtil. Starting at 4 gives just the three dimming
     * frames and no white frame, because drawFlash decrements before it tests.
     */
    private static void triggerFlash()
    {
        if (GameUtil.flashEnabled)
        {
            flashFrames = 4;
        }
    }

    /**
     * A long flash starts at 6, so drawFlash shows white for two frames (5 and 4) before the three
     * dimming frames. A short flash starts at 4 and skips the white.
     */
    private void startFlash(boolean longFlash)
    {
        if (longFlash)
        {
            flashFrames = 6;
            return;
        }
        flashFrames = 4;
    }

    /** 闪屏：由白色逐渐变暗 */
    private static void drawFlash(Graphics graphics)
    {
        // One step per call. Draws white 0xFFFFFF at counts 5 and 4, then 0x4D4D4D, 0x222222 and
        // 0x0F0F0F at counts 3, 2 and 1, and nothing at 0.
        if (flashFrames > 0)
        {
            flashFrames--;
            if (flashFrames == 4 || flashFrames == 5)
            {
                graphics.setColor(16777215);
                // The rectangle overshoots every edge by 20 pixels so it still covers the screen
                // if the graphics origin has been shifted.
                graphics.fillRect(-20, -20, GameScreen.screenWidth + 40, GameScreen.screenHeight + 40);
                return;
            }
            if (flashFrames == 3)
            {
                graphics.setColor(5066061);
                graphics.fillRect(-20, -20, GameScreen.screenWidth + 40, GameScreen.screenHeight + 40);
                return;
            }
            if (flashFrames == 2)
            {
                graphics.setColor(2236962);
                graphics.fillRect(-20, -20, GameScreen.screenWidth + 40, GameScreen.screenHeight + 40);
                return;
            }
            if (flashFrames == 1)
            {
                graphics.setColor(986895);
                graphics.fillRect(-20, -20, GameScreen.screenWidth + 40, GameScreen.screenHeight + 40);
            }
        }
    }

    /** 绘制勋章数量，或在玩家头上显示获得的武勋 */
    private void drawMedalAndMerit(Graphics graphics)
    {
        // While medalCount is at least 3 this branch returns early, so a pending merit award waits
        // and is neither shown nor credited.
        if (medalCount >= 3)
        {
            // The medal starts at screenWidth + 100 and moves left 20 pixels a frame until it
            // snaps to 5 pixels from the right edge.
            if (medalX <= GameScreen.screenWidth - medalImage.getWidth() - 5)
            {
                medalX = GameScreen.screenWidth - medalImage.getWidth() - 5;
            }
            else
            {
                medalX -= 20;
            }
            medalY = 52;
            graphics.setColor(255);
            // medalSlide goes 15, 10, 5, 0. The number trails the medal by that much, and at 5 the
            // medal image jumps 5 pixels right for one frame.
            if (medalSlide <= 0)
            {
                medalSlide = 0;
            }
            else
            {
                medalSlide -= 5;
            }
            if (medalSlide == 5)
            {
                graphics.drawImage(medalImage, medalX + 5, medalY, 20);
            }
            else
            {
                graphics.drawImage(medalImage, medalX, medalY, 20);
            }
            Hud.drawNumber(graphics, digitImage, medalCount, medalX - 25 - medalSlide, medalY);
            return;
        }
        if (meritPending)
        {
            // The "+merit" text rises one pixel per frame as meritTimer falls, ending 60 pixels
            // above the player. The gain is only added to merit once the timer reaches 0.
            if (meritTimer > 0)
            {
                meritTimer--;
                // The clip is reset to the full screen because earlier scene drawing may have
                // narrowed it.
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                GameUtil.textRenderer.color = 16777215;
                if (bonuses[0])
                {
                    GameUtil.textRenderer.drawString(graphics, new StringBuffer().append("\u6b66\u52cb+").append(meritGain * 2).toString(),
                            player.x - Camera.x, meritTimer + player.y - 60 - Camera.y, 20);
                    return;
                }
                GameUtil.textRenderer.drawString(graphics, new StringBuffer().append("\u6b66\u52cb+").append(meritGain).toString(), player.x - Camera.x,
                        meritTimer + player.y - 60 - Camera.y, 20);
                return;
            }
            // bonuses[0] doubles the gain, and the same doubling is used in the text above so the
            // shown and credited values match.
            if (bonuses[0])
            {
                merit += meritGain * 2;
            }
            else
            {
                merit += meritGain;
            }
            // meritTimer is not reset here. A later award must set it back above 0 before setting
            // meritPending, or the gain is credited at once with no text.
            meritPending = false;
        }
    }

    /**
     * promoImages must already be allocated. An image that fails to load leaves its slot null
     * without any error.
     */
    private void loadPromoImages()
    {
        for (int i = 0; i < promoImages.length; i++)
        {
            try
            {
                promoImages[i] = Image.createImage(new StringBuffer().append("/gmg/").append(i).append(".png").toString());
            }
            catch (Exception e) {}
        }
    }

    private void drawPromo(Graphics graphics)
    {
        // Uses slots 0, 1, 3 and 4, so promoImages needs at least 5 entries. Slot 3 is centred
        // because ">> 1" binds after the subtraction.
        graphics.drawImage(promoImages[4], 0, 0, 20);
        graphics.drawImage(promoImages[3], GameScreen.screenWidth - promoImages[3].getWidth() >> 1, 100, 20);
        graphics.drawImage(promoImages[0], 0, GameScreen.screenHeight - promoImages[0].getHeight(), 20);
        graphics.drawImage(promoImages[1], GameScreen.screenWidth - promoImages[1].getWidth(), GameScreen.screenHeight - promoImages[0].getHeight(), 20);
    }

    private void drawCleared(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        // The box is sized for four characters of the default font, and the result is centred on
        // screen.
        int x = GameScreen.screenWidth - 4 * GameUtil.defaultFont.charWidth('\u5b98') - 20 >> 1;
        int y = GameScreen.screenHeight - GameUtil.defaultFont.getHeight() - 20 >> 1;
        DrawUtil.drawFrame(graphics, frameBorderImage, frameFillImage, x, y, 4 * GameUtil.defaultFont.charWidth('\u5b98') + 50, 35);
        graphics.setColor(16777215);
        graphics.drawString("\u606d\u559c\u901a\u5173", x + 10, y + 10, 0);
        // Anchor 40 is BOTTOM|RIGHT, so this label sits in the bottom-right corner.
        graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", GameScreen.screenWidth, GameScreen.screenHeight, 40);
    }

    public final void paint(Graphics graphics)
    {
        switch (state)
        {
            // These states all draw the live scene. The overlays then follow in a fixed order:
            // actors, effects, banners, transitions, solid black or white, scrolling text, and
            // finally the HUD on top of everything.
            case 0:
            case 9:
            case 10:
            case 13:
            case 16:
            case 17:
            case 21:
            case 22:
                drawScene(graphics);
                // The talk label is two characters wide plus 6 pixels of padding, placed 90 pixels
                // above the target and converted to screen space through Camera.
                if (canTalk() && showTalkBubble)
                {
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 0;
                    int width = GameUtil.textRenderer.charWidth() * 2 + 6;
                    int height = GameUtil.textRenderer.lineHeight + 4;
                    int x = talkTarget.x - (width >> 1) - Camera.x;
                    int y = talkTarget.y - 90 - Camera.y;
                    drawPanel(graphics, x, y, width, height);
                    GameUtil.textRenderer.drawString(graphics, "\u4ea4\u8c08", x + 3, y + 2, 20);
                }
                drawActors(graphics);
                drawEffects(graphics);
                if (showBanner)
                {
                    drawBanner(graphics);
                }
                if (showNotice)
                {
                    drawNotice(graphics);
                }
                if (this.showOverlay)
                {
                    drawOverlay(graphics);
                }
                if (!curtainDone)
                {
                    drawCurtain(graphics);
                }
                if (!irisDone)
                {
                    drawIris(graphics);
                }
                if (!fadeDone)
                {
                    drawFade(graphics);
                }
                if (!wipeDone)
                {
                    drawWipe(graphics);
                }
                // Drawn after the transitions so that a full black or white screen hides them. The
                // text and HUD painted afterwards stay visible.
                if (blackScreen)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                }
                if (whiteScreen)
                {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                }
                // textDone is rewritten on every painted frame from the scroller's result.
                textDone = drawScrollingText(graphics);
                drawHud(graphics);
                if (state == 9)
                {
                    drawDialog(graphics);
                }
                else if (state == 13)
                {
                    updateTransition();
                }
                else if (state == 17)
                {
                    // State 17 waits for more than 5 painted frames. It then goes to 28 when there
                    // are rewards, to 20 (remembering state 17 in previousState) when continuing
                    // is allowed, and otherwise to game over (18).
                    stateTimer++;
                    if (stateTimer > 5)
                    {
                        if (GameUtil.continueEnabled)
                        {
                            if (rewardCount > 0)
                            {
                                setState((byte) 28);
                            }
                            else
                            {
                                previousState = state;
                                stateStep = 0;
                                setState((byte) 20);
                            }
                        }
                        else
                        {
                            setState((byte) 18);
                        }
                    }
                }
                if (showStorageBubble)
                {
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 0;
                    // Labels every type-44 actor in layer 10, so several storage points each get
                    // their own bubble.
                    for (int i = 0; i < Scene.layers[10].length; i++)
                    {
                        if (Scene.layers[10][i].type == 44)
                        {
                            Actor storage = Scene.layers[10][i];
                            int width = GameUtil.textRenderer.charWidth() * 2 + 6;
                            int height = GameUtil.textRenderer.lineHeight + 4;
                            int x = storage.x - (width >> 1) - Camera.x;
                            int y = storage.y - 90 - Camera.y;
                            drawPanel(graphics, x, y, width, height);
                            GameUtil.textRenderer.drawString(graphics, "\u50a8\u5b58", x + 3, y + 2, 20);
                        }
                    }
                }
                if (hintId != 0)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, GameScreen.screenHeight >> 1, GameScreen.screenWidth, 40);
                    graphics.setColor(16777215);
                    graphics.setFont(GameUtil.defaultFont);
                    // Only hint 1 has text. Any other non-zero hintId draws just the empty black
                    // band.
                    switch (hintId)
                    {
                        case 1:
                            graphics.drawString("\u53bb\u9053\u5177\u5546\u4eba\u90a3\u770b\u770b\u5427\uff01", 30,
                                    (GameScreen.screenHeight >> 1) + 10, 0);
                            break;
                        default:
                            break;
                    }
                }
                if (meritPending)
                {
                    Hud.drawMeritEffect(graphics, GameScreen.screenWidth, GameScreen.screenHeight / 3);
                    return;
                }
                break;
            case 4:
                drawLoading(graphics);
                return;
            case 5:
                drawPauseMenu(graphics);
                return;
            case 7:
                DebugScreen.paint(graphics);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("\u5f53\u524d\u4efb\u52a1\u53f7\uff1a").append(taskId)
                        .toString(), 0, 0, 20);
                graphics.drawString(new StringBuffer().append("\u5f53\u524d\u811a\u672c\u53f7\uff1a").append(scriptId)
                        .toString(), 0, 30, 20);
                return;
            case 8:
                drawInventory(graphics);
                return;
            case 12:
                drawShop(graphics);
                return;
            case 14:
                drawMap(graphics);
                return;
            case 15:
                drawStatus(graphics);
                break;
            case 18:
                drawGameOver(graphics);
                return;
            case 19:
                drawMenu(graphics);
                return;
            case 20:
                drawReward(graphics);
                return;
            case 24:
                drawItemPopup(graphics);
                return;
            case 25:
                drawPromo(graphics);
                return;
            case 26:
                drawCredits(graphics);
                return;
            case 27:
                drawCleared(graphics);
                return;
            case 28:
                drawRewardList(graphics);
                return;
            default:
                break;
        }
    }

    /** 主菜单及其子页面：0 菜单，1 音乐，2 帮助，3 关于，4 返回确认 */
    private void drawMenu(Graphics graphics)
    {
        switch (menuPage)
        {
            case 0:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    int width = GameScreen.screenWidth;
                    int height = GameScreen.screenHeight;
                    int left = 0;
                    int top = 0;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    DrawUtil.drawFrame(graphics, frameBorderImage, panelFillImage, 0, 0, width, height);
                    if (bigTextImage == null)
                    {
                        try
                        {
                            bigTextImage = Image.createImage("/ziBig.png");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // bigTextImage is a strip of 8 equal cells. Cell 2 is the title and cells 3, 4
                    // and 7 are the three items. The other menu pages reuse this image, so page 0
                    // must have been drawn first.
                    int cellWidth = bigTextImage.getWidth() / 8;
                    int titleX = GameScreen.screenWidth - cellWidth >> 1;
                    DrawUtil.drawRegion(graphics, bigTextImage, 2 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), titleX, 10);
                    DrawUtil.drawFrame(graphics, frameBorderImage, panelFillImage, titleX - 5, 7, cellWidth + 10, bigTextImage.getHeight() + 6);
                    int itemsTop = (GameScreen.screenHeight >> 2) - 15;
                    if (menuSliding)
                    {
                        // A slideRefX of 0 marks the slide as not yet set up. Items 1 and 3 start
                        // 30 pixels right of menuX and item 2 starts 30 pixels left, so they
                        // converge from opposite sides.
                        if (slideRefX == 0)
                        {
                            slideRefX = menuX - 30;
                            firstItemX = menuX + 30;
                            secondItemX = menuX - 30;
                            thirdItemX = menuX + 30;
                        }
                        DrawUtil.drawRegion(graphics, bigTextImage, 3 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), firstItemX, itemsTop + bigTextImage.getHeight() * 2);
                        DrawUtil.drawRegion(graphics, bigTextImage, 4 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), secondItemX, itemsTop + bigTextImage.getHeight() * 4);
                        DrawUtil.drawRegion(graphics, bigTextImage, 7 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), thirdItemX, itemsTop + bigTextImage.getHeight() * 6);
                        break;
                    }
                    DrawUtil.drawRegion(graphics, bigTextImage, 3 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 2);
                    DrawUtil.drawRegion(graphics, bigTextImage, 4 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 4);
                    DrawUtil.drawRegion(graphics, bigTextImage, 7 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 6);
                    int cursorX = GameScreen.screenWidth - cellWidth >> 1;
                    // Items sit two image heights apart, on rows 2, 4 and 6. menuIndex runs 2 to
                    // 4, so (menuIndex - 1) * 2 lands the cursor on the row above the chosen item.
                    int cursorY = itemsTop + (menuIndex - 1) * bigTextImage.getHeight() * 2;
                    graphics.setColor(0);
                    DrawUtil.drawFrame(graphics, frameFillImage, frameFillImage, cursorX, cursorY, cellWidth, bigTextImage.getHeight());
                    drawSoftKeys(graphics);
                    return;
                }
            case 1:
            case 2:
            case 3:
                {
                    graphics.setFont(GameUtil.defaultFont);
                    graphics.setColor(Hud.colors[2]);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    int width = GameScreen.screenWidth;
                    int height = GameScreen.screenHeight;
                    int left = GameScreen.screenWidth - width >> 1;
                    int top = GameScreen.screenHeight - height >> 1;
                    DrawUtil.drawFrame(graphics, frameBorderImage, panelFillImage, left, top, width, height);
                    int cellWidth = bigTextImage.getWidth() / 8;
                    int titleX = GameScreen.screenWidth - cellWidth >> 1;
                    // menuPage equals the menuIndex that opened it, so the page title uses the
                    // same cell as the menu item chosen: 2 gives cell 3, 3 gives cell 4.
                    DrawUtil.drawRegion(graphics, bigTextImage, (menuIndex + 1) * cellWidth, 0, cellWidth, bigTextImage.getHeight(), titleX, 10);
                    DrawUtil.drawFrame(graphics, frameBorderImage, panelFillImage, titleX - 5, 7, cellWidth + 10, bigTextImage.getHeight() + 6);
                    switch (menuPage)
                    {
                        case 1:
                            {
                                drawPanel(graphics, 0, 250, GameScreen.screenWidth, GameScreen.screenHeight - 250);
                                GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                                GameUtil.textRenderer.color = 0;
                                GameUtil.textRenderer.drawWrapped(graphics, optionText, 20, 270, GameScreen.screenWidth - 40);
                                graphics.setColor(0);
                                // Both labels are placed using the width of the "off" text, so the
                                // label does not move when sound is toggled.
                                int labelX = GameScreen.screenWidth - graphics.getFont().stringWidth(GameTexts.soundOff) - 30;
                                if (GameUtil.soundEnabled)
                                {
                                    graphics.drawString(GameTexts.soundOn, labelX, 140, 20);
                                }
                                else
                                {
                                    graphics.drawString(GameTexts.soundOff, labelX, 140, 20);
                                }
                                // 箭头动画按时间切换帧
                                long currentTimeMillis;
                                // The arrow frame advances by wall-clock time, not by frame count,
                                // and wraps to 0 after arrowLastFrame. Only the right half of
                                // arrowImage is drawn.
                                if ((currentTimeMillis = System.currentTimeMillis()) >= lastArrowTime + arrowInterval)
                                {
                                    arrowFrame++;
                                    if (arrowFrame > arrowLastFrame)
                                    {
                                        arrowFrame = 0;
                                    }
                                    lastArrowTime = currentTimeMillis;
                                }
                                int arrowX = labelX - arrowImage.getWidth() + arrowFrame * arrowStep;
                                int arrowY = 140 + (graphics.getFont().getHeight() - arrowImage.getHeight() >> 1);
                                DrawUtil.drawRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowX, arrowY,
                                        2);
                                break;
                            }
                        case 2:
                            {
                                graphics.setColor(0);
                                int textTop = bigTextImage.getHeight() + 15;
                                graphics.setFont(GameUtil.defaultFont);
                                drawHelpPage(graphics, helpOffset, 10, textTop);
                                // Pages are 1-based and the total rounds up. Example: 23 lines at
                                // 10 per page is 3 pages, and helpOffset 20 shows "3/3".
                                // linesPerPage must not be 0.
                                int page = helpOffset / linesPerPage + 1;
                                int fullPages = helpLines.size() / linesPerPage;
                                int partialPage = helpLines.size() % linesPerPage == 0 ? 0 : 1;
                                String pageText = new StringBuffer().append(page).append("/").append(fullPages + partialPage).toString();
                                graphics.drawString(pageText, GameScreen.screenWidth - GameUtil.defaultFont.stringWidth(pageText) >> 1, GameScreen.screenHeight - GameUtil.defaultFont.getHeight() - 10,
                                        20);
                                break;
                            }
                        case 3:
                            GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                            GameUtil.textRenderer.color = 0;
                            for (int i = 0; i < GameTexts.aboutLines.length; i++)
                            {
                                // Anchor 17 is TOP|HCENTER, so each about line is centred
                                // horizontally at half the screen width.
                                GameUtil.textRenderer.drawString(graphics, GameTexts.aboutLines[i], GameScreen.screenWidth >> 1, GameUtil.defaultFont.getHeight() * i + 4, 17);
                            }
                            break;
                        default:
                            break;
                    }
                    drawSoftKeys(graphics);
                    return;
                }
            case 4:
                // This page draws nothing until the first confirmation has set confirmExit.
                if (confirmExit)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 16777215;
                    GameUtil.textRenderer.drawString(graphics, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u754c\u9762\u5417\uff1f",
                            GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f") >> 1,
                            GameScreen.screenHeight - GameUtil.defaultFont.getHeight() >> 1, 20);
                    graphics.setColor(16777215);
                    graphics.drawString("\u662f", 0, GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                    graphics.drawString("\u5426", GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("\u5426"), GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                }
                break;
            default:
                break;
        }
    }

    /** 处理主菜单的按键与菜单项滑入动画 */
    private void updateMenu()
    {
        // The slide has three phases. It moves by the fast step until slideRefX reaches menuX, by
        // the slow step until menuX + 10, then eases back by the slow step and finally snaps every
        // item to menuX. Example: menuX 100, fast step 8: 70, 78, 86, 94, 102, then slow steps up
        // to at least 110, then back down.
        if (menuSliding)
        {
            // This key only clears the flag, but this call still finishes one step. Drawing after
            // this uses menuX directly, so the items appear in place at once.
            if (GameScreen.isKeyPressed(-1))
            {
                menuSliding = false;
            }
            if (slideRefX < this.menuX && slidePhase == 0)
            {
                slideRefX += slideFastStep;
                firstItemX -= slideFastStep;
                secondItemX += slideFastStep;
                thirdItemX -= slideFastStep;
                return;
            }
            if (slideRefX < this.menuX + 10 && slidePhase == 0)
            {
                slideRefX += slideSlowStep;
                firstItemX -= slideSlowStep;
                secondItemX += slideSlowStep;
                thirdItemX -= slideSlowStep;
                return;
            }
            slidePhase = 1;
            if (slideRefX > this.menuX)
            {
                slideRefX -= slideSlowStep;
                firstItemX += slideSlowStep;
                secondItemX -= slideSlowStep;
                thirdItemX += slideSlowStep;
                return;
            }
            int target = this.menuX;
            thirdItemX = target;
            secondItemX = target;
            firstItemX = target;
            slideRefX = target;
            menuSliding = false;
            return;
        }
        switch (menuPage)
        {
            case 0:
                // Back is checked first, so it wins if pressed in the same frame as a direction or
                // confirm key.
                if (!GameScreen.isKeyPressed(131072) && !isBackPressed())
                {
                    if (GameScreen.isKeyPressed(4096))
                    {
                        // menuIndex wraps within 2..4. Going up from 2 lands on 4, and going down
                        // from 4 lands on 2.
                        menuIndex--;
                        if (menuIndex <= 1)
                        {
                            menuIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (GameScreen.isKeyPressed(8192))
                    {
                        menuIndex++;
                        if (menuIndex >= 5)
                        {
                            menuIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (!GameScreen.isKeyPressed(65536) && !GameScreen.isKeyPressed(262176) && !isConfirmPressed())
                    {
                        break;
                    }
                    // The chosen index becomes the page number: 2 opens help, 3 opens about and 4
                    // opens the exit confirmation.
                    menuPage = menuIndex;
                    if (menuIndex == 1)
                    {
                        optionText = GameUtil.soundEnabled
                                ? "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01"
                                : "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                        panelMode = 0;
                        return;
                    }
                    if (menuIndex == 2)
                    {
                        textPanel = new TextPanel(GameUtil.textRenderer);
                        panelMode = 4;
                        // The help text is laid out to the screen width less 20. Its height leaves
                        // room for the title image and one line for the page counter drawn below
                        // it.
                        prepareHelpText(new StringBuffer("\u6545\u4e8b\u7b80\u4ecb\n\n\u751f\u4e8e\u73b0\u4ee3\u7684\u4e3b\u89d2\u5076\u7136\u88ab\u5e26\u56de\u4e86\u8fc7\u53bb\u7684\u8d64\u58c1\u6218\u573a\u4e2d\uff0c\u9634\u5dee\u9633\u9519\u7684\u52a0\u5165\u4e86\u5b59\u5218\u8054\u519b\uff0c\u5e76\u9047\u5230\u4e86\u540c\u6837\u88ab\u65f6\u95f4\u6240\u675f\u7f1a\u7684\u5973\u5b69\u66f9\u534e...\n\n\u64cd\u4f5c\u8bf4\u660e\n\n\u6570\u5b57\u952eFn+2468\u6216\u65b9\u5411\u952e\u63a7\u5236\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\nFn+5\u952e\u6216\u4e2d\u5fc3\u952e\u653b\u51fb\nFn+9\u952e\u4f7f\u7528\u6781\u9650\u653b\u51fb\n0\u952e\u67e5\u770b\u5c0f\u5730\u56fe"),
                                GameUtil.defaultFont, GameScreen.screenWidth - 20, GameScreen.screenHeight - bigTextImage.getHeight() - 15 - GameUtil.textRenderer.lineHeight);
                        return;
                    }
                    if (menuIndex == 3)
                    {
                        textPanel = new TextPanel(GameUtil.textRenderer);
                        panelMode = 5;
                        return;
                    }
                    break;
                }
                // Leaving the menu resets the slide fields so the items slide in again the next
                // time the menu opens.
                setState((byte) 0);
                if (GameUtil.soundEnabled)
                {
                    SoundPlayer.play(titleMusic);
                }
                menuPage = 0;
                menuSliding = true;
                slidePhase = 0;
                slideRefX = this.menuX - 30;
                firstItemX = this.menuX + 30;
                secondItemX = this.menuX - 30;
                thirdItemX = this.menuX + 30;
                panelMode = 0;
                return;
            case 1:
                if (!GameScreen.isKeyPressed(262176) && !GameScreen.isKeyPressed(65536) && !isConfirmPressed())
                {
                    if (!GameScreen.isKeyPressed(131072) && !isBackPressed())
                    {
                        break;
                    }
                    menuPage = 0;
                    return;
                }
                // The toggle swaps the hint text to describe the opposite action. The text
                // renderer is refreshed after each change to the sound setting.
                if (GameUtil.soundEnabled)
                {
                    GameUtil.soundEnabled = false;
                    SoundPlayer.stop();
                    GameUtil.textRenderer.refresh();
                    optionText = "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                    return;
                }
                GameUtil.soundEnabled = true;
                SoundPlayer.play(optionMusic);
                GameUtil.textRenderer.refresh();
                optionText = "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01";
                return;
            case 2:
                if (!GameScreen.isKeyPressed(131072) && !isBackPressed())
                {
                    if (!GameScreen.isKeyPressed(4100) && !GameScreen.isKeyPressed(16384))
                    {
                        if (!GameScreen.isKeyPressed(8192) && !GameScreen.isKeyPressed(32768))
                        {
                            break;
                        }
                        // Paging forward past the last line is undone, so helpOffset always points
                        // at the start of a page that has lines.
                        helpOffset += linesPerPage;
                        if (helpOffset >= helpLines.size())
                        {
                            helpOffset -= linesPerPage;
                            return;
                        }
                        break;
                    }
                    helpOffset -= linesPerPage;
                    if (helpOffset < 0)
                    {
                        helpOffset = 0;
                        return;
                    }
                    break;
                }
                menuPage = 0;
                // helpLines is dropped on exit and is rebuilt by prepareHelpText the next time
                // help is opened.
                helpLines = null;
                panelMode = 0;
                return;
            case 3:
                if (!GameScreen.isKeyPressed(131072) && !isBackPressed())
                {
                    break;
                }
                menuPage = 0;
                panelMode = 0;
                return;
            case 4:
                // This is a two-step exit. The first confirm only sets confirmExit and the second
                // returns to the title. confirmExit is not cleared here, so later visits show the
                // question immediately.
                if (confirmExit)
                {
                    if (!GameScreen.isKeyPressed(262176) && !GameScreen.isKeyPressed(65536) && !isConfirmPressed())
                    {
                        if (!GameScreen.isKeyPressed(131072) && !isBackPressed())
                        {
                            break;
                        }
                        menuPage = 0;
                        return;
                    }
                    panelMode = 0;
                    menuPage = 0;
                    returnToTitle();
                    return;
                }
                if (!GameScreen.isKeyPressed(262176) && !GameScreen.isKeyPressed(65536) && !isConfirmPressed())
                {
                    break;
                }
                confirmExit = true;
                break;
            default:
                break;
        }
    }
}
