package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the battle screen's state. It draws the scene, HUD, loading, save and revive screens, and
 * spawns, moves and removes scripted sprites by type.
 */
public final class GameManager {
   public static boolean debugMode = false;
   public static boolean initialized = false;
   public static boolean isTrial = false;
   public static int saveSlots = 4;
   public static boolean canFire = false;
   public byte phase = 0;
   public boolean dirty = false;
   public MenuItem player;
   public MenuItem lastSpawn;
   public SpriteManager spriteManager;
   public int counter = 0;
   public GameModule module;
   public boolean frozen = false;
   public boolean gameOver2 = false;
   public boolean dialogClosed = false;
   public boolean active = true;
   public boolean attacking2 = false;
   public boolean dead2 = false;
   public int subState = 0;
   public boolean visible = false;
   public boolean alerted = false;
   public boolean dialogOpen = false;
   public boolean autoMove = true;
   public boolean dead = false;
   public DialogBox dialog;
   public int currentMenu = 0;
   public int lastMissionId = 0;
   public int blinkTick = 0;
   public boolean attacking = false;
   public boolean busy = false;
   public Image coverImage;
   public Image backgroundImage;
   public Image markerImage;
   public Image imgPanel;
   public Image barImage;
   public Image arrowImage2;
   public Image backImage;
   public Image hpIcon;
   public Image progressImage;
   public Image edgeImage;
   public int loadPercent = 0;
   public int difficulty = 1;
   public int currentHealth = 200;
   public int hpMax = 200;
   public int charge = 0;
   public int energy2 = 100;
   public int groundY = 190;
   public int bossHp = 200;
   public int direction = 0;
   public int dirY = 0;
   public byte IDX_LEFT = 4;
   public byte IDX_RIGHT = 5;
   public int cellX = 0;
   public int messageTimer = 0;
   public byte lastKey = -1;
   public byte lastKeyRepeat = -1;
   public Vector entityList = new Vector();
   public static int barHeight = 45;
   public static byte lastSkill = 0;
   public byte frameSetIndex = 0;
   public int cameraY;
   public Image bufferImage;
   public Graphics screenGraphics;
   public boolean offscreenReady;
   public Camera camera;
   public boolean skillUnlockPending;
   public int audioState;
   public byte actionLevel;
   public int tipHeight;
   public int doneCount;
   public int bonusOffset;
   public int bonusStep;
   public int buttonIndex;
   public int centerX2;
   public int centerY;
   public int orbitRadius;
   public int orbitStep;
   public int angle;

   /**
    * With offscreenReady, the world is drawn into bufferImage through screenGraphics, so the shake
    * moves only the world. The layers after the buffer copy (intro, HUD, status, bonus, banner) go
    * straight to graphics, unshaken and on top.
    */
   private void drawGameScene(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(-10, -10, GameScreen.screenWidth + 10, GameScreen.screenHeight + 10);
      if (this.offscreenReady) {
         // screen shake: strong while initialized is set, light while isTrial or paused
         if (initialized) {
            // saveSlots is a countdown from 4 shared by both shakes. Translate is cumulative, so
            // the odd frames (-4) and even frames (+4) alternate around the origin: 3 gives -4, 2
            // gives 0, 1 gives -4, and 0 resets the count and clears the flag.
            --saveSlots;
            if (saveSlots <= 0) {
               saveSlots = 4;
               initialized = false;
            } else if (saveSlots % 2 == 0) {
               this.screenGraphics.translate(4, 4);
            } else if (saveSlots % 2 == 1) {
               this.screenGraphics.translate(-4, -4);
            }
         } else if (!isTrial && !GameUtil.paused) {
            // Translating by minus the current translation returns the origin to 0,0. This undoes
            // any offset a shake left behind, such as the -4,-4 from its last odd frame.
            this.screenGraphics.translate(-this.screenGraphics.getTranslateX(), -this.screenGraphics.getTranslateY());
         } else {
            // A 1 px shake on the same countdown. It clears only isTrial at the end, so while
            // GameUtil.paused alone holds, the countdown keeps cycling.
            --saveSlots;
            if (saveSlots <= 0) {
               saveSlots = 4;
               isTrial = false;
            } else if (saveSlots % 2 == 0) {
               this.screenGraphics.translate(1, 1);
            } else if (saveSlots % 2 == 10) {
               this.screenGraphics.translate(-1, -1);
            }
         }

         this.screenGraphics.setColor(0);
         this.screenGraphics.fillRect(-10, -10, GameScreen.screenWidth + 10, GameScreen.screenHeight + 10);
         // debugMode or canFire skips the base layer: the scrolling background and
         // camera.renderAt.
         if (!debugMode && !canFire) {
            this.drawScrollingBackground(this.screenGraphics);
            this.camera.renderAt(this.screenGraphics, 0, 0);
         }

         this.drawFlash(this.screenGraphics);
         this.camera.render(this.screenGraphics);
         this.drawEffects(this.screenGraphics);
         this.drawCursor(this.screenGraphics);
         graphics.drawImage(this.bufferImage, 0, 0, 20);
      } else {
         if (!debugMode && !canFire) {
            this.drawScrollingBackground(graphics);
            this.camera.renderAt(graphics, 0, 0);
         }

         this.drawFlash(graphics);
         this.camera.render(graphics);
         this.drawEffects(graphics);
         this.drawCursor(graphics);
      }

      this.drawIntroOrDamage(graphics);
      this.drawHud(graphics);
      this.drawStatusText(graphics);
      // The bonus icon appears once doneCount reaches tipHeight. Until then bonusOffset is held at
      // -30, so the icon slides in again each time.
      if (this.doneCount >= this.tipHeight) {
         this.drawBonusIcon(graphics);
      } else {
         this.bonusOffset = -30;
      }

      this.drawBanner(graphics);
   }

   private void drawBonusIcon(Graphics graphics) {
      // The offset grows by bonusStep until it is no longer negative. A negative offset pushes the
      // icon right of its resting place: with step 10 it sits 30, 20, 10, then 0 px off.
      if (this.bonusOffset < 0) {
         this.bonusOffset += this.bonusStep;
      }

      // edgeImage is a strip of six equal cells; this draws cell 3 at the bottom-right corner.
      Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 3, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), GameScreen.screenWidth - edgeImage.getWidth() / 6 - this.bonusOffset, GameScreen.screenHeight - edgeImage.getHeight());
   }

   /**
    * Draws the dialog panel and then a name box for characterNames[currentMenu]. Menu 2 has no
    * name box. Types 0 and 26 put the box at the left edge; all others align it right.
    */
   private void drawTooltip(Graphics graphics) {
      Palette.drawPanel(graphics, GameUtil.quarterScreenHeight);
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 0;
      this.dialog.draw(graphics);
      if (this.currentMenu == 2) {
         return;
      }

      // Width is the character count times the char width plus 6; for example, 4 chars at 12 px
      // gives 54. The three fills, each inset 1 px, form the border.
      int boxWidth = GameUtil.textRenderer.getCharWidth() * GameTexts.characterNames[this.currentMenu].toCharArray().length + 6;
      int boxHeight = GameUtil.textRenderer.lineHeight + 6;
      int boxX;
      int boxY;
      if (this.currentMenu != 0 && this.currentMenu != 26) {
         boxX = GameScreen.screenWidth - boxWidth;
         boxY = GameScreen.screenHeight - boxHeight - GameUtil.quarterScreenHeight;
         graphics.setColor(Palette.colors[1]);
         graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
         graphics.setColor(Palette.colors[2]);
         graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
         graphics.setColor(Palette.colors[3]);
         graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
         GameUtil.textRenderer.color = 0;
         GameUtil.textRenderer.drawString(graphics, GameTexts.characterNames[this.currentMenu], boxX + 3, boxY + 3, 20);
      } else {
         boxX = 0;
         boxY = GameScreen.screenHeight - boxHeight - GameUtil.quarterScreenHeight;
         graphics.setColor(Palette.colors[1]);
         graphics.fillRect(0, boxY, boxWidth, boxHeight);
         graphics.setColor(Palette.colors[2]);
         graphics.fillRect(1, boxY + 1, boxWidth - 2, boxHeight - 2);
         graphics.setColor(Palette.colors[3]);
         graphics.fillRect(2, boxY + 2, boxWidth - 4, boxHeight - 4);
         GameUtil.textRenderer.color = 0;
         GameUtil.textRenderer.drawString(graphics, GameTexts.characterNames[this.currentMenu], boxX + 3, boxY + 3, 20);
      }

   }

   /**
    * Handles finished type 43 sprites in group 9. Clearing finished makes each completion count
    * once. A pending unlock announces the new skill, advances the level and records lastSkill;
    * otherwise state 0 is set.
    */
   private void checkSkillUnlock() {
      for(int idx = 0; idx < SpriteManager.groups[9].length; ++idx) {
         MenuItem sprite;
         switch((sprite = SpriteManager.groups[9][idx]).type) {
         case 43:
            if (sprite.isFinished()) {
               sprite.finished = false;
               if (this.skillUnlockPending) {
                  startMission("恭喜！您领悟了新的招式，攻击力和防御力提高！");
                  this.advanceLevel(this.frameSetIndex);
                  this.skillUnlockPending = false;
                  lastSkill = this.frameSetIndex;
               } else {
                  this.setState((byte)0);
               }
            }
         default:
         }
      }

   }

   /**
    * The four progress cells sit on a circle of orbitRadius around centerX2,centerY, spaced
    * orbitStep apart. Lowering angle by orbitStep each frame turns the ring.
    */
   private void drawLoadingScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("" + this.loadPercent + "%", this.centerX2 - 10, this.centerY, 20);

      // four frames of the progress image circling the center
      for(int i = 0; i < 4; ++i) {
         int pointAngle;
         int px = Trig.toInt(Trig.mul(Trig.cos(Trig.toFixed((pointAngle = this.angle + i * this.orbitStep))), Trig.toFixed(this.orbitRadius)) + Trig.toFixed(this.centerX2));
         int py = Trig.toInt(Trig.mul(Trig.sin(Trig.toFixed(pointAngle)), Trig.toFixed(this.orbitRadius)) + Trig.toFixed(this.centerY));
         Draw.drawRegion(graphics, progressImage, progressImage.getWidth() / 4 * i, 0, progressImage.getWidth() / 4, progressImage.getHeight(), px, py);
      }

      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      // The height comes from one fixed long hint rather than the text drawn. This keeps the text
      // block at the same height whichever text is shown.
      int textHeight = this.measureTextHeight(new StringBuffer("在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。"), GameScreen.screenWidth - 20, GameUtil.defaultFont);
      if (GameUtil.touchEnabled) {
         this.drawWrappedText(graphics, new StringBuffer("初次加载游戏时间较长，请耐心等待。"), GameScreen.screenHeight - textHeight, GameScreen.screenWidth - 20);
      } else {
         this.drawWrappedText(graphics, new StringBuffer(GameTexts.hintTexts[this.buttonIndex]), GameScreen.screenHeight - textHeight, GameScreen.screenWidth - 20);
      }

      GameUtil.textRenderer.color = 0;
      this.angle -= this.orbitStep;
   }

   private void drawRevivePrompt(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 16777215;
      this.drawDialog(graphics, "是否使用原地复活？", new StringBuffer().append("还剩下").append(this.counter).append("次").toString(), 0);
      drawConfirmBack(graphics);
   }

   /**
    * The width fits five characters, the longest label. cameraY picks the highlight: 0 marks the
    * first row, any other value the second.
    */
   private void drawSaveMenu(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 0;
      int menuWidth = GameUtil.textRenderer.getCharWidth() * 5 + 10;
      int menuHeight = GameUtil.textRenderer.lineHeight * 2 + 15;
      int menuX = GameScreen.screenWidth - menuWidth >> 1;
      int menuY = GameScreen.screenHeight >> 1;
      graphics.drawImage(imgPanel, GameScreen.screenWidth - imgPanel.getWidth() >> 1, 100, 20);
      fillFrame(graphics, menuX, menuY, menuWidth, menuHeight);
      int rowHeight = GameUtil.textRenderer.lineHeight + 4;
      if (this.cameraY == 0) {
         graphics.setColor(Palette.colors[1]);
         graphics.fillRect(menuX + 2, menuY + 3, menuWidth - 4, rowHeight);
         graphics.setColor(Palette.colors[0]);
         graphics.drawRect(menuX + 2, menuY + 3, menuWidth - 4, rowHeight);
      } else {
         graphics.setColor(Palette.colors[1]);
         graphics.fillRect(menuX + 2, menuY + rowHeight, menuWidth - 4, rowHeight);
         graphics.setColor(Palette.colors[0]);
         graphics.drawRect(menuX + 2, menuY + rowHeight, menuWidth - 4, rowHeight);
      }

      GameUtil.textRenderer.drawString(graphics, "读取记录", menuX + 5, menuY + 5, 20);
      GameUtil.textRenderer.drawString(graphics, "返回主菜单", menuX + 5, menuY + 5 + GameUtil.textRenderer.lineHeight + 5, 20);
      // audioState records the track playing, so track 3 starts once rather than every frame.
      if (GameUtil.debugMode && this.audioState != 3) {
         SoundPlayer.release();
         SoundPlayer.play(3);
         this.audioState = 3;
      }

      drawConfirmButton(graphics);
   }

   /**
    * Draws screenWidth / width + 4 tiles, shifted left by cellX. For example, width 100 on a 240
    * px screen gives 6 tiles (600 px), covering the screen while cellX is at most 360.
    */
   private void drawScrollingBackground(Graphics graphics) {
      int width = backgroundImage.getWidth();

      for(int i = 0; i < GameScreen.screenWidth / width + 4; ++i) {
         graphics.drawImage(backgroundImage, -this.cellX + width * i, 0 - Camera.y, 20);
      }

   }

   /**
    * Draws markerImage 90 px above each group 12 sprite whose type equals lastMissionId. Ticks 0
    * and 1 of every 4 drop it 2 px, giving a 4-frame bob. Frozen stops both drawing and ticking.
    */
   private void drawBlinkingMarkers(Graphics graphics) {
      if (!this.frozen) {
         int offsetX = 0;
         int offsetY = 0;

         for(int i = 0; i < SpriteManager.groups[12].length; ++i) {
            if (SpriteManager.groups[12][i].type == this.lastMissionId) {
               int markerX = SpriteManager.groups[12][i].x;
               int markerY = SpriteManager.groups[12][i].y - 90;
               if (this.blinkTick % 4 != 0 && this.blinkTick % 4 != 1) {
                  graphics.drawImage(markerImage, markerX - Camera.x, markerY - Camera.y, 20);
               } else {
                  graphics.drawImage(markerImage, markerX - Camera.x, markerY - Camera.y + 2, 20);
               }
            }
         }

         ++this.blinkTick;
      }
   }

   /**
    * Returns null for any other type; callers skip those rows.
    */
   private static String getUnitName(int unitType) {
      String name = null;
      switch (unitType) {
         case 2:
            name = "剑兵";
            break;
         case 3:
            name = "水兵";
            break;
         case 31:
            name = "刀盾兵";
            break;
         case 32:
            name = "弩兵";
      }
      return name;
   }

   /**
    * In state 2, each unit row shows name:value[2]/value[1], with row i placed i lines above
    * baseY, so skipped rows leave gaps. In state 5 with stageType not 1, it shows the remaining
    * seconds as totalTime - elapsedTime.
    */
   private void drawStatusText(Graphics graphics) {
      GameUtil.textRenderer.setFont(GameUtil.smallFont);
      GameUtil.textRenderer.color = 16777215;
      int baseY = GameScreen.screenHeight - barHeight - GameUtil.textRenderer.lineHeight - 5;
      if (GameState.getInstance().state == 2) {
         for(int i = 0; i < GameState.getInstance().unitStats.length; ++i) {
            if (getUnitName(GameState.getInstance().unitStats[i][0]) != null) {
               GameUtil.textRenderer.drawString(graphics, new StringBuffer().append(getUnitName(GameState.getInstance().unitStats[i][0])).append(":").append(GameState.getInstance().unitStats[i][2]).append("/").append(GameState.getInstance().unitStats[i][1]).toString(), 10, baseY - GameUtil.textRenderer.lineHeight * i, 20);
            }
         }
      } else if (GameState.getInstance().state == 5) {
         byte stageType = GameState.getInstance().stageType;
         GameState.getInstance().getClass();
         if (stageType != 1) {
            GameUtil.textRenderer.drawString(graphics, new StringBuffer().append("生存时间：").append(GameState.getInstance().totalTime - GameState.getInstance().elapsedTime).append("秒").toString(), 10, baseY, 20);
         }
      }

   }

   private void drawHud(Graphics graphics) {
      this.drawResourceBars(graphics);
   }

   private static void drawConfirmButton(Graphics graphics) {
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.drawString(graphics, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
   }

   private static void drawConfirmBack(Graphics graphics) {
      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.drawString(graphics, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
      GameUtil.textRenderer.drawString(graphics, "返回", GameScreen.screenWidth - GameUtil.textRenderer.getCharWidth() * 2 - 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
   }

   /**
    * actionLevel picks which edgeImage cells fill the bottom corners. Case 3 falls through to add
    * case 4's right cell. Case 2 and unlisted values draw nothing.
    */
   private void drawSideDecor(Graphics graphics) {
      switch(this.actionLevel) {
      case 0:
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 4, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), 0, GameScreen.screenHeight - edgeImage.getHeight());
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 1, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), GameScreen.screenWidth - edgeImage.getWidth() / 6, GameScreen.screenHeight - edgeImage.getHeight());
         break;
      case 1:
         Draw.drawRegion(graphics, edgeImage, 0, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), 0, GameScreen.screenHeight - edgeImage.getHeight());
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 1, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), GameScreen.screenWidth - edgeImage.getWidth() / 6, GameScreen.screenHeight - edgeImage.getHeight());
         break;
      case 2:
         return;
      case 3:
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 3, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), 0, GameScreen.screenHeight - edgeImage.getHeight());
      case 4:
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 1, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), GameScreen.screenWidth - edgeImage.getWidth() / 6, GameScreen.screenHeight - edgeImage.getHeight());
         break;
      case 5:
         Draw.drawRegion(graphics, edgeImage, edgeImage.getWidth() / 6 * 1, 0, edgeImage.getWidth() / 6, edgeImage.getHeight(), GameScreen.screenWidth - edgeImage.getWidth() / 6, GameScreen.screenHeight - edgeImage.getHeight());
      }

   }

   /**
    * Draws three stacked bars, each one barImage row apart. Fill width is value * barWidth / max:
    * health 150 of 200 on a 160 px bar fills 120. hpMax, energy2 and bossHp must be nonzero, and
    * values above max draw past the frame.
    */
   private void drawResourceBars(Graphics graphics) {
      int panelY = GameScreen.screenHeight - barHeight;
      Palette.drawPanel(graphics, barHeight);
      int backWidth = backImage.getWidth();
      graphics.drawImage(backImage, 4, panelY - 6, 20);
      int iconX = 6 + (backImage.getWidth() >> 1) - 10;
      graphics.drawImage(hpIcon, iconX, GameScreen.screenHeight - 12, 20);
      Palette.drawNumber(graphics, arrowImage2, this.difficulty, iconX + hpIcon.getWidth() - 3, GameScreen.screenHeight - 12);
      int barX = 6 + backWidth;
      int barY = panelY + 5;
      int rowHeight = barImage.getHeight();
      rowHeight = barImage.getHeight();
      int barWidth = GameScreen.screenWidth - barX - 30;
      int fillX = barX + barImage.getWidth() / 3;
      Draw.drawRegion(graphics, barImage, 0, 0, barImage.getWidth() / 3, barImage.getHeight(), barX, barY);
      Draw.drawRegion(graphics, barImage, barImage.getWidth() / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), barX, barY + barImage.getHeight());
      Draw.drawRegion(graphics, barImage, barImage.getWidth() * 2 / 3, 0, barImage.getWidth() / 3, barImage.getHeight(), barX, barY + barImage.getHeight() * 2);
      graphics.setColor(3738122);
      graphics.fillRect(fillX, barY + 3, barWidth, 7);
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight(), barWidth, 7);
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight() * 2, barWidth, 7);
      graphics.setColor(15339793);
      graphics.fillRect(fillX, barY + 3, this.currentHealth * barWidth / this.hpMax, 7);
      graphics.setColor(996768);
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight(), this.charge * barWidth / this.energy2, 7);
      graphics.setColor(6008931);
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight() * 2, this.groundY * barWidth / this.bossHp, 7);
      graphics.setColor(0);
      graphics.drawRect(fillX, barY + 3, barWidth, 7);
      graphics.drawRect(fillX, barY + 3 + barImage.getHeight(), barWidth, 7);
      graphics.drawRect(fillX, barY + 3 + barImage.getHeight() * 2, barWidth, 7);
      graphics.setColor(15988984);
      graphics.drawLine(fillX, barY + 4, fillX + barWidth - 1, barY + 4);
      graphics.drawLine(fillX, barY + 4 + barImage.getHeight(), fillX + barWidth - 1, barY + 4 + barImage.getHeight());
      graphics.drawLine(fillX, barY + 4 + barImage.getHeight() * 2, fillX + barWidth - 1, barY + 4 + barImage.getHeight() * 2);
   }

   /**
    * The timer runs 0..20, so the oldest entry is dropped every 21 calls. An empty list just
    * restarts the timer.
    */
   private void updateMessageQueue() {
      if (this.messageTimer < 20) {
         ++this.messageTimer;
      } else {
         if (!this.entityList.isEmpty()) {
            this.entityList.removeElementAt(0);
         }

         this.messageTimer = 0;
      }

   }

   // sprite group that holds the given type: 3 for the player, otherwise 5 or 12
   private int getGroupIndex(int type) {
      if (this.isSceneSkippable()) {
         if (type != 0 && type != 26) {
            return 12;
         } else {
            return 3;
         }
      } else if (GameUtil.stateB == 21) {
         if (type != 0 && type != 26) {
            return type <= 8 && type != 5 ? 5 : 12;
         } else {
            return 3;
         }
      } else if (type != 0 && type != 26) {
         return type > 8 ? 12 : 5;
      } else {
         return 3;
      }
   }

   /**
    * Types 26 and 4 are aliased to 0 and 2 here and in the other by-type methods, so callers may
    * pass either value. Returns false after printing any exception. By then the sprite may already
    * have been added to its group.
    */
   public final boolean spawnSprite(int type, int x, int y, int value, byte dir) {
      if (type == 26) {
         type = 0;
      } else if (type == 4) {
         type = 2;
      }

      try {
         // y is passed to create, while x is applied afterwards through setOffset.
         MenuItem sprite = MenuItem.create(type, y, value, (byte)2);
         SpriteManager.addSprite(this.getGroupIndex(type), sprite);
         sprite.setOffset(x, 0);
         this.initStats(sprite);
         loadSpriteSet(type);
         this.setDirection(sprite, dir);
         return true;
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Removes every sprite of the type from its group. For type 27, lastSpawn is removed and
    * cleared instead of the matched sprite. Always returns true.
    */
   public final boolean removeSpritesOfType(int type) {
      if (type == 26) {
         type = 0;
      } else if (type == 4) {
         type = 2;
      }

      for(int i = 0; i < SpriteManager.groups[this.getGroupIndex(type)].length; ++i) {
         if (SpriteManager.groups[this.getGroupIndex(type)][i].type == type) {
            if (type == 27) {
               this.spriteManager.removeSprite(this.lastSpawn);
               this.lastSpawn = null;
            } else {
               this.spriteManager.removeSprite(SpriteManager.groups[this.getGroupIndex(type)][i]);
            }
         }
      }

      System.out.println(new StringBuffer().append("spritegroup length is ").append(SpriteManager.groups[12].length).toString());
      return true;
   }

   /**
    * Steers each matching sprite toward x,y with a 10 px tolerance. Only one axis is set per call,
    * x first, so y is only set once x is within 10 or from an earlier call. For type 0 this writes
    * the player's direction and dirY. Other types write moveDir at IDX_LEFT for x and IDX_RIGHT
    * for y. Returns true when a matching sprite is within 10 px on both axes.
    */
   public final boolean moveSpriteToward(int type, int x, int y) {
      if (type == 26) {
         type = 0;
      }

      if (type == 4) {
         type = 2;
      }

      for(int i = 0; i < SpriteManager.groups[this.getGroupIndex(type)].length; ++i) {
         MenuItem sprite;
         if ((sprite = SpriteManager.groups[this.getGroupIndex(type)][i]).type == type) {
            if (type == 0) {
               if (x < sprite.x && Math.abs(sprite.x - x) >= 10) {
                  this.direction = -1;
               } else if (x > sprite.x && Math.abs(sprite.x - x) >= 10) {
                  this.direction = 1;
               } else if (y < sprite.y && Math.abs(sprite.y - y) >= 10) {
                  this.dirY = -1;
               } else if (y > sprite.y && Math.abs(sprite.y - y) >= 10) {
                  this.dirY = 1;
               }

               if (Math.abs(sprite.x - x) < 10) {
                  this.direction = 0;
               }

               if (Math.abs(sprite.y - y) < 10) {
                  this.dirY = 0;
               }
            } else {
               if (x < sprite.x && Math.abs(sprite.x - x) >= 10) {
                  sprite.moveDir[this.IDX_LEFT] = -1;
               } else if (x > sprite.x && Math.abs(sprite.x - x) >= 10) {
                  sprite.moveDir[this.IDX_LEFT] = 1;
               } else if (y < sprite.y && Math.abs(sprite.y - y) >= 10) {
                  sprite.moveDir[this.IDX_RIGHT] = -1;
               } else if (y > sprite.y && Math.abs(sprite.y - y) >= 10) {
                  sprite.moveDir[this.IDX_RIGHT] = 1;
               }

               if (Math.abs(sprite.x - x) < 10) {
                  sprite.moveDir[this.IDX_LEFT] = 0;
               }

               if (Math.abs(sprite.y - y) < 10) {
                  sprite.moveDir[this.IDX_RIGHT] = 0;
               }

               this.turnIfNeeded(sprite);
            }

            if (Math.abs(sprite.y - y) < 10 && Math.abs(sprite.x - x) < 10) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Puts the player in state 4 before steering, using the same one-axis-per-call rule and 10 px
    * tolerance as moveSpriteToward.
    */
   public final boolean moveRoleToward(int x, int y) {
      if (this.player.state != 4) {
         this.changeActorState(this.player, 4);
      }

      if (x < this.player.x && Math.abs(this.player.x - x) >= 10) {
         this.direction = -1;
      } else if (x > this.player.x && Math.abs(this.player.x - x) >= 10) {
         this.direction = 1;
      } else if (y < this.player.y && Math.abs(this.player.y - y) >= 10) {
         this.dirY = -1;
      } else if (y > this.player.y && Math.abs(this.player.y - y) >= 10) {
         this.dirY = 1;
      }

      if (Math.abs(this.player.x - x) < 10) {
         this.direction = 0;
      }

      if (Math.abs(this.player.y - y) < 10) {
         this.dirY = 0;
      }

      return Math.abs(this.player.y - y) < 10 && Math.abs(this.player.x - x) < 10;
   }

   /**
    * The player is positioned directly. For other types only the first match is moved; if none is
    * found, this logs and returns false.
    */
   public final boolean setSpritePos(int type, int x, int y) {
      if (type == 26) {
         type = 0;
      } else if (type == 4) {
         type = 2;
      }

      if (type == 0) {
         this.player.setPosition(x, y);
         return true;
      } else {
         for(int i = 0; i < SpriteManager.groups[this.getGroupIndex(type)].length; ++i) {
            if (SpriteManager.groups[this.getGroupIndex(type)][i].type == type) {
               SpriteManager.groups[this.getGroupIndex(type)][i].setPosition(x, y);
               return true;
            }
         }

         System.out.println(new StringBuffer().append("没找到需要设置坐标的人物 --  setRolePos  ").append(type).toString());
         return false;
      }
   }
}
