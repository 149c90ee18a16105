package unnamed;

import Default.GameMIDlet;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager {
    public byte gameState = 0;
    public static boolean debug = false;
    private static ScrollText debugArea = null;
    public static GameManager instance;
    public boolean resumeLevel = false;
    public MenuItem player;
    public MenuItem enemyBoss;
    public MenuItem[] enemy;
    public MenuItem enemy2;
    public int count = 0;
    public boolean resultCommitted = false;
    public boolean audioLoaded = false;
    public boolean buttonsVisible = true;
    public String dialogPrompt;
    public String musicHint;
    public DialogBox dialog;
    public boolean doorOpened = false;
    public boolean dialogRequested = true;
    public boolean musicEnabled = false;
    public Image frameFillImg;
    public Image frameImg;
    public Image audioImg;
    public Image arrowImg;
    public Image upgradeImg;
    public Image countBtnImg;
    public Image backgroundImg;
    public Image buttonImg;
    public Image menuTitlesImg;
    /**
     * Starts just off the left edge; drawScrollingText resets it to the same -30 after each run.
     */
    public int messageX = -30;
    /**
     * Read when the object is built, so GameScreen.screenHeight must already be set by then.
     */
    public int messageY = GameScreen.screenHeight / 3;
    public int messagePause;
    public int messageSpeed;
    public int messageWidth;
    public int messageHeight;
    public String message = null;
    public long lastBlinkTime;
    public DialogScreen dialogScreen;
    public int musicTrack;
    public int blinkInterval;
    public int blinkStep;
    public int blinkSteps;
    public int blinkOffset;
    private Vector textLines;
    private int linesPerPage;
    private int pageStart;
    private Font textFont;
    public byte menuState;
    public byte menuIndex;
    public byte previousIndex;
    public byte currentIndex;
    public int menuBottomOffset;
    public int introTarget;
    public int introOffset;
    public int introTop;
    public int introBottom;
    public int upperArrowY;
    public int selectionBarY;
    public int lowerArrowY;
    public int introStep;
    public int introBounceStep;
    public int selectionBarWidth;
    public boolean exitConfirm;
    public int introBounced;
    public int introDone;

    // Splits the text into lines that fit the given width; the page size follows the given height.
    private void layoutText(StringBuffer text, Font font, int width, int height) {
        if (text == null) {
            return;
        }
        // Lines per page come from the given height, which must be at least one font height,
        // because drawTextPage and the page counter divide by this value.
        this.linesPerPage = height / font.getHeight();
        this.textFont = font;
        int pos = 0;
        int lineWidth = 0;
        this.textLines = null;
        this.textLines = new Vector();
        StringBuffer line = new StringBuffer();
        while (pos < text.length()) {
            int nextWidth = lineWidth + font.charWidth(text.charAt(pos));
            new StringBuffer();
            // A character that does not fit is not consumed; the width resets and that same
            // character starts the next line. A '\n' is consumed and only ends the line.
            if (text.charAt(pos) != '\n' && nextWidth <= width) {
                line.append(text.charAt(pos));
                lineWidth += font.charWidth(text.charAt(pos));
                if (nextWidth <= width) {
                    pos++;
                }
                if (pos >= text.length()) {
                    this.textLines.addElement(line);
                    return;
                }
                continue;
            }
            if (text.charAt(pos) == '\n') {
                pos++;
            }
            lineWidth = 0;
            this.textLines.addElement(line);
            line = new StringBuffer();
            // Text ending in '\n' gets an extra empty last line, e.g. "ab\n" lays out as "ab" and
            // "". Empty text leaves textLines empty.
            if (pos >= text.length()) {
                this.textLines.addElement(line);
                return;
            }
        }
    }

    /**
     * Draws up to linesPerPage lines from index. Returns 1 when the last line was drawn on this
     * page, otherwise 0 (also when there is no text).
     */
    private int drawTextPage(Graphics g, int index, int x, int y) {
        if (this.textLines == null) {
            return 0;
        }
        if (this.textLines.isEmpty()) {
            return 0;
        }
        // An index past the end snaps to the start of the last page: 10 lines at 4 per page gives
        // 8, and 8 lines at 4 per page gives 4.
        if (index < 0) {
            index = 0;
        } else if (index >= this.textLines.size()) {
            if (this.textLines.size() % this.linesPerPage == 0) {
                index = ((this.textLines.size() / this.linesPerPage) - 1) * this.linesPerPage;
            } else {
                index = (this.textLines.size() / this.linesPerPage) * this.linesPerPage;
            }
        }
        int h = 0;
        for (int i = 0; i < this.linesPerPage; i++) {
            g.drawString(((StringBuffer) this.textLines.elementAt(i + index)).toString(), x, y + h, 20);
            h += this.textFont.getHeight();
            if (i + index + 1 >= this.textLines.size()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Previous and current index are recorded only when the selection actually changed.
     */
    private void updateMenuState(byte oldState, byte newState) {
        if (oldState == newState) {
            return;
        }
        this.previousIndex = oldState;
        this.currentIndex = newState;
    }

    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawImage(g, this.backgroundImg, (GameScreen.screenWidth - this.backgroundImg.getWidth()) >> 1, 0, 0);
        switch (this.menuState) {
            case 0: {
                long n = System.currentTimeMillis();
                // The blink step cycles 0 to blinkSteps inclusive, advancing at most once per
                // blinkInterval milliseconds. The arrows move outward by blinkStep times
                // blinkOffset.
                if (n >= this.lastBlinkTime + this.blinkInterval) {
                    this.blinkStep++;
                    if (this.blinkStep > this.blinkSteps) {
                        this.blinkStep = 0;
                    }
                    this.lastBlinkTime = n;
                }
                g.setColor(0);
                g.fillRect((GameScreen.screenWidth - this.selectionBarWidth) >> 1, this.selectionBarY - 3, this.selectionBarWidth, this.menuTitlesImg.getHeight() + 6);
                Draw.drawTransformed(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), (GameScreen.screenWidth - (this.arrowImg.getWidth() >> 1)) >> 1, (this.upperArrowY - this.arrowImg.getHeight()) - (this.blinkStep * this.blinkOffset), 5);
                Draw.drawTransformed(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), (GameScreen.screenWidth - (this.arrowImg.getWidth() >> 1)) >> 1, this.lowerArrowY + this.arrowImg.getHeight() + (this.blinkStep * this.blinkOffset), 6);
                this.buttonImg.getWidth();
                // The frame is two character widths wider than the item text, about one extra on
                // each side.
                int w2 = GameEngine.font.charWidth('单') * (GameText.menuItems[this.menuIndex].length() + 2);
                int x = (GameScreen.screenWidth - w2) >> 1;
                int y = (((GameScreen.screenHeight - (this.buttonImg.getHeight() * 2)) - this.menuTitlesImg.getHeight()) - this.menuBottomOffset) + this.buttonImg.getHeight() + 10;
                this.menuTitlesImg.getHeight();
                int topPos = (GameScreen.screenWidth - (GameText.menuItems[this.menuIndex].toCharArray().length * GameEngine.textAPI.getCharWidth())) >> 1;
                g.setColor(0);
                g.fillRect(0, y, GameScreen.screenWidth, GameEngine.textAPI.lineHeight);
                // Item 6 gets the colour value 0xFF0000, and every other item gets 0xFFFFFF.
                if (this.menuIndex == 6) {
                    GameEngine.textAPI.color = 16711680;
                } else {
                    GameEngine.textAPI.color = 16777215;
                }
                GameEngine.textAPI.drawPlainText(g, GameText.menuItems[this.menuIndex], topPos, y, 20);
                fillFrame(g, this.frameImg, x - 10, y - 3, w2 + 14, this.menuTitlesImg.getHeight() + 6);
                break;
            }
            case 1:
            case 3:
            case 4:
            case 5: {
                g.setFont(GameEngine.font);
                int w = GameScreen.screenWidth;
                int h = GameScreen.screenHeight;
                int x2 = (GameScreen.screenWidth - w) >> 1;
                int y2 = (GameScreen.screenHeight - h) >> 1;
                g.setColor(Palette.colors[3]);
                g.fillRect(x2, y2, w, h);
                Draw.drawPanel(g, this.frameImg, this.frameFillImg, x2, y2, w, h);
                // menuTitlesImg is a strip of 8 equal titles, and item n uses slice n-1. For
                // example, an 800-wide strip gives 100-wide titles, and item 4 is cut from x 300.
                int titleWidth = this.menuTitlesImg.getWidth() / 8;
                int titleX = (GameScreen.screenWidth - titleWidth) >> 1;
                Draw.drawClip(g, this.menuTitlesImg, (this.menuIndex - 1) * titleWidth, 0, titleWidth, this.menuTitlesImg.getHeight(), titleX, 10);
                Draw.drawPanel(g, this.frameImg, this.frameFillImg, titleX - 5, 7, titleWidth + 10, this.menuTitlesImg.getHeight() + 6);
                switch (this.menuState) {
                    case 1:
                    case 3:
                        // States 1 and 3 share the code up to the return; these checks separate
                        // their bodies.
                        if (1 == this.menuState) {
                            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                            GameEngine.textAPI.setFont(GameEngine.font);
                            GameEngine.textAPI.color = 0;
                            GameEngine.textAPI.drawTextBox(g, "重新开始游戏会导致之前游戏记录全部丢失(但会保留激活成功功能)，确定要继续吗？", 5, 50, GameScreen.screenWidth - 10, GameScreen.screenHeight - 100, 20);
                        }
                        if (3 == this.menuState) {
                            g.setColor(0);
                            // Both music labels start at the x derived from the off label's width,
                            // so the text does not jump when toggled.
                            int xtmp = (GameScreen.screenWidth - g.getFont().stringWidth(GameText.musicOffLabel)) - 30;
                            if (GameEngine.musicEnabled) {
                                g.drawString(GameText.musicOnLabel, xtmp, 140, 20);
                            } else {
                                g.drawString(GameText.musicOffLabel, xtmp, 140, 20);
                            }
                            drawBox(g, 0, 230, GameScreen.screenWidth, GameScreen.screenHeight - 230);
                            GameEngine.textAPI.setFont(GameEngine.font);
                            GameEngine.textAPI.color = 0;
                            GameEngine.textAPI.drawWrapped(g, this.musicHint, 20, 250, GameScreen.screenWidth - 40);
                            long n2 = System.currentTimeMillis();
                            if (n2 >= this.lastBlinkTime + this.blinkInterval) {
                                this.blinkStep++;
                                if (this.blinkStep > this.blinkSteps) {
                                    this.blinkStep = 0;
                                }
                                this.lastBlinkTime = n2;
                            }
                            // The arrow sits left of the label and bobs sideways with the blink
                            // step.
                            int x3 = (xtmp - this.arrowImg.getWidth()) + (this.blinkStep * this.blinkOffset);
                            int y3 = 140 + ((g.getFont().getHeight() - this.arrowImg.getHeight()) >> 1);
                            Draw.drawTransformed(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), x3, y3, 2);
                        }
                        drawAfterEffect(g);
                        // States 1, 3, 4 and 5 return here, so they never reach the
                        // drawAfterEffect at the end of the method.
                        return;
                    case 4: {
                        g.setColor(0);
                        int dh = this.menuTitlesImg.getHeight() + 15;
                        g.setFont(GameEngine.font);
                        // textLines is filled by layoutText in the same update that enters state
                        // 4, and cleared when this state is left.
                        drawTextPage(g, this.pageStart, 10, dh);
                        // Page n of total, where total rounds up. For example, 10 lines at 4 per
                        // page shows "1/3" on the first page.
                        int pageNow = (this.pageStart / this.linesPerPage) + 1;
                        int pageCount = this.textLines.size() / this.linesPerPage;
                        int temp = this.textLines.size() % this.linesPerPage == 0 ? 0 : 1;
                        String pageStr = String.valueOf(pageNow) + "/" + String.valueOf(pageCount + temp);
                        g.drawString(pageStr, (GameScreen.screenWidth - GameEngine.font.stringWidth(pageStr)) >> 1, (GameScreen.screenHeight - GameEngine.font.getHeight()) - 10, 20);
                        drawAfterEffect(g);
                        return;
                    }
                    case 5:
                        GameEngine.textAPI.setFont(GameEngine.font);
                        GameEngine.textAPI.color = 0;
                        for (int i = 0; i < GameText.aboutLines.length; i++) {
                            GameEngine.textAPI.drawPlainText(g, GameText.aboutLines[i], GameScreen.screenWidth >> 1, (GameEngine.font.getHeight() * i) + 4, 17);
                        }
                        drawAfterEffect(g);
                        return;
                    default:
                        drawAfterEffect(g);
                        return;
                }
            }
            case 7:
                if (this.exitConfirm) {
                    g.setColor(0);
                    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    GameEngine.textAPI.setFont(GameEngine.font);
                    GameEngine.textAPI.color = 16777215;
                    GameEngine.textAPI.drawPlainText(g, "确定要退出游戏吗？", (GameScreen.screenWidth - GameEngine.font.stringWidth("确定要退出游戏吗？")) >> 1, (GameScreen.screenHeight - GameEngine.font.getHeight()) >> 1, 20);
                    g.setColor(16777215);
                    g.drawString("是", 0, GameScreen.screenHeight - GameEngine.font.getHeight(), 20);
                    g.drawString("否", GameScreen.screenWidth - GameEngine.font.stringWidth("否"), GameScreen.screenHeight - GameEngine.font.getHeight(), 20);
                }
                break;
            default:
                break;
        }
        drawAfterEffect(g);
    }

    // Draws the four corners of a frame, each with its own transform and anchor.
    private static void fillFrame(Graphics g, Image img, int x, int y, int w, int h) {
        // Anchors are TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, so each corner is placed
        // against its own edge of the box.
        Draw.drawCorner(g, img, x, y, w, h, 0, 20);
        Draw.drawCorner(g, img, x, y, w, h, 2, 24);
        Draw.drawCorner(g, img, x, y, w, h, 1, 36);
        Draw.drawCorner(g, img, x, y, w, h, 3, 40);
    }

    private void updateMainMenu() {
        // Opening animation of the menu, skipped by any key
        if (this.introDone == 0) {
            // Any key ends the intro after this frame's step; it still runs the rest of this call.
            if (GameScreen.isHeld(-1)) {
                this.selectionBarWidth = GameScreen.screenWidth;
                this.introDone = 1;
            }
            if (this.introOffset < this.introTarget) {
                this.introOffset += this.introStep;
                this.introTop -= this.introStep;
                this.introBottom += this.introStep;
                return;
            }
            // Overshoot phase: moves up to about 10 past the target, and introBounced latches so
            // the overshoot happens only once before settling back.
            if (this.introOffset < this.introTarget + 10 && this.introBounced == 0) {
                this.introOffset += this.introBounceStep;
                this.introTop -= this.introBounceStep;
                this.introBottom += this.introBounceStep;
                return;
            }
            this.introBounced = 1;
            if (this.introOffset > this.introTarget) {
                this.introOffset -= this.introBounceStep;
                this.introTop += this.introBounceStep;
                this.introBottom -= this.introBounceStep;
                return;
            }
            // After the bounce the selection bar widens by twice introStep per frame until it
            // spans the screen. Only then is the intro done.
            if (this.selectionBarWidth < GameScreen.screenWidth) {
                this.selectionBarWidth += this.introStep * 2;
                return;
            }
            this.introDone = 1;
            return;
        }
        switch (this.menuState) {
            case 0:
                // Index 3 is skipped in both directions and 0/8 wrap to 7/1, so navigation lands
                // only on 1, 2, 4, 5, 6 and 7. For example, going up from 4 gives 2.
                if (GameScreen.isHeld(4100)) {
                    byte oldState = this.menuIndex;
                    this.menuIndex--;
                    if (this.menuIndex == 3) {
                        this.menuIndex = 2;
                    }
                    if (this.menuIndex == 0) {
                        this.menuIndex = 7;
                    }
                    updateMenuState(oldState, this.menuIndex);
                    return;
                }
                if (GameScreen.isHeld(8448)) {
                    byte oldState2 = this.menuIndex;
                    this.menuIndex++;
                    if (this.menuIndex == 3) {
                        this.menuIndex = 4;
                    }
                    if (this.menuIndex == 8) {
                        this.menuIndex = 1;
                    }
                    updateMenuState(oldState2, this.menuIndex);
                    return;
                }
                if (!GameScreen.isHeld(262176) && !GameScreen.isHeld(65536) && !isEndTriggered()) {
                    break;
                }
                // The state takes the item number, so each item's screen is the menu state of the
                // same value; states 1 to 5 draw their title from that number.
                this.menuState = this.menuIndex;
                if (this.menuIndex == 1) {
                    try {
                        // When record 0 exists, starting anew first asks for confirmation and the
                        // menu stays in state 1. Otherwise the game starts at once.
                        if (Draw.openRecord(0) != null) {
                            this.dialog = new DialogBox(GameEngine.textAPI);
                            this.dialog.closeOnKey = false;
                            this.dialogPrompt = "重新开始游戏会导致之前游戏记录全部丢失(但会保留激活成功功能)，确定要继续吗？";
                            this.dialog.setText(this.dialogPrompt);
                            DialogBox.active = true;
                            break;
                        }
                        freeScreenImgs();
                        enterGame();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (this.menuIndex == 6) {
                    try {
                        // A failed platform request is ignored; the app is destroyed either way.
                        Draw.appHost.platformRequest("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=E62");
                    } catch (Exception e2) {
                    }
                    GameMIDlet.getInstance().destroyApp(true);
                    return;
                }
                if (this.menuIndex == 2) {
                    try {
                        freeScreenImgs();
                        loadProgress();
                        if (this.resumeLevel) {
                            enterLevel();
                        } else {
                            enterGame();
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    // This runs even if loading failed, so the menu is back at the item list on
                    // return.
                    freeScreenImgs();
                    this.menuState = 0;
                    return;
                }
                if (this.menuIndex == 3) {
                    this.dialog = new DialogBox(GameEngine.textAPI);
                    this.dialog.closeOnKey = false;
                    this.dialogPrompt = GameEngine.musicEnabled ? "关闭音乐可以使游戏更顺畅哦！" : "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    this.dialog.setText(this.dialogPrompt);
                    DialogBox.active = true;
                    if (GameEngine.musicEnabled) {
                        this.musicHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                        return;
                    }
                    this.musicHint = "关闭音乐可以使游戏更顺畅哦！";
                    return;
                }
                if (this.menuIndex == 4) {
                    // The page height leaves room for the title above and one text line for the
                    // page counter below.
                    layoutText(new StringBuffer("故事简介\n\n生于现代的主角偶然被带回了过去的赤壁战场中，阴差阳错的加入了孙刘联军，并遇到了同样被时间所束缚的女孩曹华...\n\n操作说明\n\n数字键Fn+2468或方向键控制上下左右方向\nFn+5键或中心键攻击\nFn+9键使用极限攻击\n0键查看小地图"), GameEngine.font, GameScreen.screenWidth - 20, GameScreen.screenHeight - this.menuTitlesImg.getHeight() - 15 - GameEngine.textAPI.lineHeight);
                    this.dialog = new DialogBox(GameEngine.textAPI);
                    return;
                }
                if (this.menuIndex == 5) {
                    this.dialog = new DialogBox(GameEngine.textAPI);
                    return;
                }
                break;
            case 1:
                try {
                    // State 1 only reacts to keys while record 0 exists.
                    if (Draw.openRecord(0) != null) {
                        if (this.dialog != null) {
                            this.dialog.update();
                        }
                        if (GameScreen.isHeld(262176) || GameScreen.isHeld(65536) || isEndTriggered()) {
                            freeScreenImgs();
                            enterGame();
                            break;
                        }
                        if (GameScreen.isHeld(131072) || isCancelHeld()) {
                            this.menuState = 0;
                        }
                    }
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
            case 3:
                if (!GameScreen.isHeld(262176) && !GameScreen.isHeld(65536) && !isEndTriggered()) {
                    if (!GameScreen.isHeld(131072) && !isCancelHeld()) {
                        break;
                    }
                    this.menuState = 0;
                    return;
                }
                // Each press flips music, and the hint then describes the opposite action, which
                // is what the next press would do.
                if (GameEngine.musicEnabled) {
                    GameEngine.musicEnabled = false;
                    SoundPlayer.stop();
                    GameEngine.textAPI.reset();
                    this.musicHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    return;
                }
                GameEngine.musicEnabled = true;
                SoundPlayer.play(this.musicTrack);
                GameEngine.textAPI.reset();
                this.musicHint = "关闭音乐可以使游戏更顺畅哦！";
                return;
            case 4:
                if (GameScreen.isHeld(131072) || isCancelHeld()) {
                    // Dropping the lines means re-entering item 4 lays the text out again.
                    this.textLines = null;
                    this.menuState = 0;
                    return;
                } else if (GameScreen.isHeld(4100) || GameScreen.isHeld(16384)) {
                    this.pageStart -= this.linesPerPage;
                    if (this.pageStart < 0) {
                        this.pageStart = 0;
                        return;
                    }
                    break;
                } else if (GameScreen.isHeld(8192) || GameScreen.isHeld(32768)) {
                    // Moving past the last line undoes the step, so pageStart stays a multiple of
                    // linesPerPage inside the list.
                    this.pageStart += this.linesPerPage;
                    if (this.pageStart >= this.textLines.size()) {
                        this.pageStart -= this.linesPerPage;
                        return;
                    }
                    break;
                }
                break;
            case 5:
                if (!GameScreen.isHeld(131072) && !isCancelHeld()) {
                    break;
                }
                this.menuState = 0;
                this.dialog = null;
                return;
            case 7:
                if (this.exitConfirm) {
                    if (GameEngine.inGame) {
                        if (!GameScreen.isHeld(262176) && !GameScreen.isHeld(65536) && !isEndTriggered()) {
                            if (!GameScreen.isHeld(131072) && !isCancelHeld()) {
                                break;
                            }
                            this.menuState = 0;
                            return;
                        }
                        changeState((byte) 25);
                        return;
                    }
                    if (GameEngine.inMenu) {
                        if (!GameScreen.isHeld(262176) && !GameScreen.isHeld(65536) && !isEndTriggered()) {
                            if (!GameScreen.isHeld(131072) && !isCancelHeld()) {
                                break;
                            }
                            this.menuState = 0;
                            return;
                        }
                        GameScreen.running = false;
                        return;
                    }
                    break;
                }
                if (!GameScreen.isHeld(262176) && !GameScreen.isHeld(65536) && !isEndTriggered()) {
                    break;
                }
                // The first confirm only raises the exit prompt. A later confirm leaves via state
                // 25 in game or stops GameScreen in the menu.
                this.exitConfirm = true;
                break;
            default:
                break;
        }
    }

    public static boolean isCancelHeld() {
        return false;
    }

    private static boolean isExtraHeld() {
        return false;
    }

    private static boolean isExtra2Held() {
        return false;
    }

    private static boolean isEndTriggered() {
        return false;
    }

    private void paintScene2(Graphics g) {
        this.dialogScreen.render(g);
    }

    private void updateScene() {
        this.dialogScreen.update();
    }

    // Slides the message in from the left, holds it centred for a few frames, then slides it out.
    private boolean drawScrollingText(Graphics g) {
        if (this.message == null) {
            return false;
        }
        GameEngine.textAPI.setFont(GameEngine.font);
        // Box width is one char width per character plus 10, e.g. 5 characters of width 12 give
        // 70.
        this.messageWidth = (this.message.toCharArray().length * GameEngine.textAPI.getCharWidth()) + 10;
        this.messageHeight = GameEngine.textAPI.lineHeight + 6;
        // Once the message reaches the centre it snaps there and holds for 9 frames (messagePause
        // 0 to 8), with its speed reset to 0.
        if (this.messageX >= (GameScreen.screenWidth - this.messageWidth) >> 1 && this.messagePause <= 8) {
            this.messagePause++;
            this.messageSpeed = 0;
            this.messageX = (GameScreen.screenWidth - this.messageWidth) >> 1;
        } else {
            // Speed grows by 6 each frame, so from -30 the x runs -24, -12, 6 and so on,
            // accelerating both in and out.
            this.messageSpeed += 6;
            this.messageX += this.messageSpeed;
        }
        drawBox(g, this.messageX, this.messageY, this.messageWidth, this.messageHeight);
        GameEngine.textAPI.color = 0;
        GameEngine.textAPI.drawPlainText(g, this.message, this.messageX + 1, this.messageY + 3, 20);
        // Returns true once, on the frame the message passes the right edge. Position and pause
        // reset for the next run, but message itself is left set.
        if (this.messageX > GameScreen.screenWidth) {
            this.messageX = -30;
            this.messagePause = 0;
            return true;
        }
        return false;
    }
}
