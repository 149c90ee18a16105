package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Central game-state holder. Map loading runs as a step machine driven by loadProgress, advancing
 * one step per call, and per-frame logic runs through updateFrame.
 */
public final class GameManager {
   public byte phase = 0;
   public static boolean isLoaded = false;
   private static ScrollText assetLoader = null;
   public static GameManager instance;
   public boolean awaitingReply = false;
   public boolean battleOver = false;
   public boolean dirty = false;
   public MenuItem player;
   public MenuItem lastSpawn;
   public MenuItem bossActor;
   public MenuItem target;
   public MenuItem selected;
   public SpriteManager spriteManager;
   public int comboStreak = 0;
   public Animation hudPanel;
   public boolean frozen = false;
   public boolean gameOver2 = false;
   public boolean attacking2 = false;
   public boolean fadeBlack = false;
   public int posX = 0;
   public boolean visible = false;
   public boolean alerted = false;
   public boolean pending = false;
   public boolean active = true;
   public String dialogText;
   public int currentLevel = 1;
   public int score;
   public int blinkTick = 0;
   public byte armorType;
   public Image dialogImage;
   public Image backImage;
   public int loadPercent = 0;
   public boolean[] unlocked = new boolean[] { false, false, false, false, false, false, false };
   public int cooldown = 0;
   public int charge = 0;
   public int energy2 = 100;
   public int direction = 0;
   public boolean contacted = false;
   public static boolean canFire = false;
   public boolean isBossRetreat = false;
   public byte chain = 0;
   public byte bonusLevel = 0;
   public byte bonusCount = 0;
   public byte buffTimer = 0;
   public int comboLevel = 1;
   public byte animIndex2;
   public byte animStep2 = 0;
   public byte IDX_LEFT = 4;
   public byte IDX_RIGHT = 5;
   public byte deathSlot = 14;
   public byte animUp = 22;
   public byte animDown = 23;
   public byte animLeft = 24;
   public byte animRight = 25;
   public byte animJump = 28;
   public byte animDeath = 30;
   public byte IDX_DAMAGE = 0;
   public byte IDX_ANIM = 1;
   public byte IDX_HIT = 2;
   public byte cooldownD = 3;
   public byte attackTimer = 4;
   public byte IDX_STUN = 5;
   public static int barHeight = 45;
   public byte lastKeyRepeat = -1;
   public byte frameSetIndex = 0;
   public byte lastEvent;
   public static byte chapter = 0;
   public Camera camera;
   public int audioState;
   public int loadStep;
   public int loadProgress;
   public byte hintType;
   public int hintTimer;
   public boolean bossSpawned;

   private void handleCollision() {
      switch(this.player.kind) {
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
         this.contacted = false;
         return;
      default:
         // Only the first touching sprite in group 5 is handled, because the method returns after
         // it. The listed player kinds skip contact entirely and clear contacted.
         for(int i = 0; i < SpriteManager.groups[5].length; i++) {
            if(this.isTouching(SpriteManager.groups[5][i], this.player)) {
               if(!this.isBossRetreat && !canFire) {
                  // Adds 5 to the touching sprite's stats slot 14 (deathSlot), but only when
                  // neither isBossRetreat nor canFire is set.
                  SpriteManager.groups[5][i].stats[this.deathSlot] += 5;
               }

               this.contacted = true;
               this.applyDamage(SpriteManager.groups[5][i]);
               this.chain = 0;
               this.animStep2 = 0;
               this.animIndex2 = 0;
               this.buffTimer = 0;
               this.comboLevel = 1;
               if(this.bonusLevel > 0) {
                  this.bonusCount++;
               }

               // Charge rises by one per contact and is then clamped to energy2, so a charge
               // already above energy2 is pulled back down.
               if(this.charge < this.energy2) {
                  this.charge++;
               }

               if(this.charge > this.energy2) {
                  this.charge = this.energy2;
               }

               // Pushes away from the sprite: -1 when the player is to its right, otherwise 1.
               // Equal x also gives 1.
               this.direction = this.player.x > SpriteManager.groups[5][i].x?-1:1;
               this.reverseIfBlocked(this.player, this.direction);
               return;
            }
         }

      }
   }

   private void refreshState() {
      this.updatePendingB();
      this.updatePendingA();
   }

   private void updateFrame() {
      if (GameUtil.debugMode) {
         if (!this.isSpecialLevel() && !this.frozen) {
            // audioState guards against restarting the track every frame. The track is released
            // and replayed only when the wanted track changes.
            if (this.audioState != 1) {
               this.audioState = 1;
               SoundPlayer.release();
               SoundPlayer.play(1);
            }
         } else if (this.audioState != 0) {
            this.audioState = 0;
            SoundPlayer.release();
            SoundPlayer.play(0);
         }
      }

      if (!this.frozen) {
         if (!this.isSpecialLevel()) {
            for(int i = 0; i < SpriteManager.groups[5].length; i++) {
               faceTowards(SpriteManager.groups[5][i], this.player);
            }
         }

         this.applyGainedExp();
         this.updateGroup5();
      }

      if (this.hudPanel != null) {
         // frozen follows the panel's update result. When the panel finishes, bossActor points
         // back at the player and the panel is dropped.
         this.frozen = this.hudPanel.update();
         if(!this.frozen) {
            this.bossActor = this.player;
            this.hudPanel = null;
         }

         if(this.currentLevel == 71) {
            MenuItem last = null;

            // only the last sprite of group 12 is checked
            for(int i = 0; i < SpriteManager.groups[12].length; i++) {
               last = SpriteManager.groups[12][i];
            }

            if(last.actorType == 27) {
               this.spriteManager.removeSprite(12, last);
            }
         }
      }

      this.triggerGroup3();
      this.updateTimers();
      this.checkTrapHits();
      this.updatePet();
      this.updateGroup12();
      // cooldown counts down one per frame, and updateAfterCooldown runs only once it reaches zero
      // or below.
      if(this.cooldown <= 0) {
         this.updateAfterCooldown();
      } else {
         this.cooldown--;
      }

      this.updateSubsystems();
      this.checkEnemyCollision();
      this.updateMessageQueue();
      this.checkNearAlly();
      this.updateEffects();
      // frozen may have changed earlier in this frame from the panel update, so events are queued
      // according to the new value.
      if(!this.frozen) {
         this.queueEvents();
      }

      this.resetTargets();
   }

   private byte remapIndex(int index) {
      byte result = (byte)index;
      if (index == 5) {
         // Score 20 to 24 falls through both ranges and leaves index 5 unchanged. For example,
         // score 30 gives 71.
         if (this.score >= 17 && this.score < 20) {
            result = 73;
         } else if (this.score >= 25 && this.score < 66) {
            result = 71;
         } else if (this.score >= 66) {
            result = 72;
         }
      } else if (index == 13) {
         if (this.score >= 48) {
            result = 65;
         } else if (this.score >= 35) {
            result = 64;
         }
      } else if (index == 24) {
         if (this.score >= 93) {
            result = 69;
         } else if (this.score > 65) {
            result = 68;
         } else if (this.score >= 49) {
            result = 67;
         } else if (this.score >= 48) {
            result = 66;
         }
      } else if (index == 25) {
         if (this.score >= 49 && this.score < 65) {
            result = 70;
         }
      } else if (index >= 26 && index <= 44 && this.score >= 99) {
         // The result is a byte, so any index above 127 wraps on the cast.
         result = (byte)(result + 19);
      }

      return result;
   }

   // Performs one step of loading a map per call and updates the load percentage.
   private void runLoadStep(int mapId) {
      int i;
      // Each loadPercent band sits above the previous one, so the bar only moves forward.
      if (this.loadProgress == 0) {
         if (this.awaitingReply) {
            // A new game clears all seven unlocked flags and saves straight away. A battleOver
            // instead reloads the saved game.
            this.startGame();
            this.awaitingReply = false;
            Player.reset();

            for(i = 0; i < this.unlocked.length; i++) {
               this.unlocked[i] = false;
            }

            this.saveProgress();
            this.dirty = false;
         } else if (this.battleOver) {
            this.battleOver = false;
            this.loadSavedGame();
         }

         if (this.player != null) {
            // Remembers the player's stage before loading, so step 22 can compare against it.
            this.hintType = this.player.stage;
         }

         this.loadPercent = GameUtil.randomInRange(2, 6);
         this.loadProgress++;
         this.releaseResources();
      } else if (this.loadProgress == 1) {
         // Runs once per load. The remapped chapter is mirrored into GameUtil.stateB.
         chapter = this.remapIndex(chapter);
         GameUtil.stateB = chapter;
         this.loadPercent = GameUtil.randomInRange(7, 10);
         this.loadProgress++;
      } else if (this.loadProgress == 2) {
         if (this.camera != null) {
            // The old camera is dropped one call before the new one is built, so the new Camera
            // for mapId is never created while the old one is still referenced here.
            this.camera = null;
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(11, 15);
      } else if (this.loadProgress == 3) {
         this.camera = new Camera(mapId);
         this.hintTimer = this.camera.count();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(16, 20);
      } else if (this.loadProgress == 4) {
         // The view height excludes the bottom bar. For example, a 320-pixel screen gives 320 - 45
         // = 275.
         this.camera.setOrigin(GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(21, 25);
      } else if (this.loadProgress == 5) {
         this.setDifficultyLevel(mapId);
         this.updateTiers();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(26, 30);
      } else if(this.loadProgress == 6) {
         // Spawn passes 0 to 10 run one per call, each over every camera entry from last to first.
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 0);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(31, 35);
      } else if(this.loadProgress == 7) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 1);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(36, 40);
      } else if(this.loadProgress == 8) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 2);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(41, 45);
      } else if(this.loadProgress == 9) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 3);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(46, 50);
      } else if(this.loadProgress == 10) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 4);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(51, 55);
      } else if(this.loadProgress == 11) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 5);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(56, 60);
      } else if(this.loadProgress == 12) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 6);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(61, 65);
      } else if(this.loadProgress == 13) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 7);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(66, 70);
      } else if(this.loadProgress == 14) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 8);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(71, 75);
      } else if(this.loadProgress == 15) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 9);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(76, 80);
      } else if(this.loadProgress == 16) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 10);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(81, 85);
      } else if(this.loadProgress == 17) {
         loadMapImages();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(86, 90);
      } else if(this.loadProgress == 18) {
         // place the player next to the door it entered through
         for(i = 0; i < SpriteManager.groups[7].length; i++) {
            // Every matching door moves the player, so if several match, the last one in the group
            // wins. Doors 0 and 1 offset 30 pixels left or right, and doors 2 and 3 offset 30
            // pixels down or up.
            if (SpriteManager.groups[7][i].actorType == 23 && SpriteManager.groups[7][i].kind == this.lastEvent) {
               switch(this.lastEvent) {
               case 0:
                  this.player.x = SpriteManager.groups[7][i].x - 30;
                  this.player.y = SpriteManager.groups[7][i].y;
                  break;
               case 1:
                  this.player.x = SpriteManager.groups[7][i].x + 30;
                  this.player.y = SpriteManager.groups[7][i].y;
                  break;
               case 2:
                  this.player.y = SpriteManager.groups[7][i].y + 30;
                  this.player.x = SpriteManager.groups[7][i].x;
                  break;
               case 3:
                  this.player.y = SpriteManager.groups[7][i].y - 30;
                  this.player.x = SpriteManager.groups[7][i].x;
                  break;
               default:
                  System.out.println("没找到响应的门");
               }

               this.player.moveTo(this.player.x, this.player.y);
            }
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(91, 93);
      } else if(this.loadProgress == 19) {
         this.bossSpawned = false;
         // Needs player set, because the spawn takes the player's position.
         spawnPlayer();
         System.gc();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(94, 96);
      } else if(this.loadProgress == 20) {
         if (4 == GameState.getInstance().state) {
            // Uses lastSpawn, which spawnPlayer only sets under the same state-4 check.
            GameState.getInstance().recordChapter(chapter, (byte)this.lastSpawn.actorType);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(97, 98);
      } else if(this.loadProgress == 21) {
         try {
            // A close failure is only logged, and loading still continues.
            Draw.stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.loadProgress++;
         this.loadPercent = 99;
      } else if(this.loadProgress == 22) {
         // If loading changed the player's stage, the stage is reset to 1.
         if(this.player.stage != this.hintType) {
            this.player.setStage(1);
         }

         this.loadProgress++;
         this.loadPercent = 100;
      } else if(this.loadProgress == 23) {
         this.loadPercent = 0;
         this.setState((byte)0);
         this.loadProgress = 0;
         // After loading, updateAfterCooldown is held off for three frames.
         this.cooldown = 3;
         this.phase = 0;
      }

   }

   private void runAltLoadStep(int mapId) {
      int i;
      // loadProgress does not move while loadStep is below 10. Map images are released on every
      // such call.
      if (this.loadStep < 10) {
         this.releaseMapImages();
      } else if (this.loadProgress == 0) {
         if (this.awaitingReply) {
            this.startGame();
            this.awaitingReply = false;
            Player.reset();

            for(i = 0; i < this.unlocked.length; i++) {
               this.unlocked[i] = false;
            }

            this.saveProgress();
            this.dirty = false;
         } else if (this.battleOver) {
            this.battleOver = false;
            this.loadSavedGame();
         }

         if (this.player != null) {
            this.hintType = this.player.stage;
         }

         // This path skips releaseResources, and its percentages start at 50.
         this.loadPercent = GameUtil.randomInRange(50, 51);
         this.loadProgress++;
      } else if (this.loadProgress == 1) {
         chapter = this.remapIndex(chapter);
         GameUtil.stateB = chapter;
         this.loadPercent = GameUtil.randomInRange(52, 54);
         this.loadProgress++;
      } else if (this.loadProgress == 2) {
         if (this.camera != null) {
            this.camera = null;
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(55, 56);
      } else if (this.loadProgress == 3) {
         this.camera = new Camera(mapId);
         this.hintTimer = this.camera.count();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(57, 59);
      } else if (this.loadProgress == 4) {
         this.camera.setOrigin(GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(60, 61);
      } else if (this.loadProgress == 5) {
         this.setDifficultyLevel(mapId);
         this.updateTiers();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(61, 62);
      } else if (this.loadProgress == 6) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 0);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(63, 65);
      } else if (this.loadProgress == 7) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 1);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(65, 67);
      } else if (this.loadProgress == 8) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 2);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(68, 70);
      } else if (this.loadProgress == 9) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 3);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(71, 73);
      } else if (this.loadProgress == 10) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 4);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(73, 75);
      } else if (this.loadProgress == 11) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 5);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(77, 79);
      } else if (this.loadProgress == 12) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 6);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(80, 82);
      } else if (this.loadProgress == 13) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 7);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(83, 85);
      } else if (this.loadProgress == 14) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 8);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(86, 88);
      } else if (this.loadProgress == 15) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 9);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(89, 91);
      } else if (this.loadProgress == 16) {
         for(i = this.camera.count() - 1; i >= 0; i--) {
            this.spawnEntity(i, 10);
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(91, 93);
      } else if (this.loadProgress == 17) {
         this.loadMapImages();
         this.loadProgress++;
         this.loadPercent = 94;
      } else if (this.loadProgress == 18) {
         for(i = 0; i < SpriteManager.groups[7].length; i++) {
            if (SpriteManager.groups[7][i].actorType == 23 && SpriteManager.groups[7][i].kind == this.lastEvent) {
               // Unlike runLoadStep, only one axis is offset here. The other keeps the player's
               // current coordinate.
               switch(this.lastEvent) {
               case 0:
                  this.player.x = SpriteManager.groups[7][i].x - 30;
                  break;
               case 1:
                  this.player.x = SpriteManager.groups[7][i].x + 30;
                  break;
               case 2:
                  this.player.y = SpriteManager.groups[7][i].y + 30;
                  break;
               case 3:
                  this.player.y = SpriteManager.groups[7][i].y - 30;
                  break;
               default:
                  System.out.println("没找到响应的门");
               }

               this.player.moveTo(this.player.x, this.player.y);
            }
         }

         this.loadProgress++;
         this.loadPercent = 95;
      } else if (this.loadProgress == 19) {
         this.bossSpawned = false;
         spawnPlayer();
         System.gc();
         this.loadProgress++;
         this.loadPercent = 96;
      } else if (this.loadProgress == 20) {
         if (4 == GameState.getInstance().state) {
            GameState.getInstance().recordChapter(chapter, (byte)this.lastSpawn.actorType);
         }

         this.loadProgress++;
         this.loadPercent = 97;
      } else if (this.loadProgress == 21) {
         try {
            Draw.stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.loadProgress++;
         this.loadPercent = 99;
      } else if (this.loadProgress == 22) {
         if (this.player.stage != this.hintType) {
            this.player.setStage(1);
         }

         this.loadProgress++;
         this.loadPercent = 100;
      } else if (this.loadProgress == 23) {
         this.loadPercent = 0;
         // Finishing also clears touchEnabled, so the next load takes runLoadStep unless
         // touchEnabled is set again.
         this.loadStep = 0;
         this.setState((byte)0);
         this.loadProgress = 0;
         this.cooldown = 3;
         this.phase = 0;
         GameUtil.touchEnabled = false;
      }
   }

   private void runLoadPhase(int mapId) {
      // touchEnabled picks the step machine for the whole load. Both machines share loadProgress.
      if (GameUtil.touchEnabled) {
         this.runAltLoadStep(mapId);
      } else {
         this.runLoadStep(mapId);
      }

   }

   private void spawnPlayer() {
      GameState gameState;
      // A companion is created only in state 4. It is placed at the player's position, put in
      // group 12, and armorType copies its actorType.
      if ((gameState = GameState.getInstance()).state == 4) {
         this.lastSpawn = MenuItem.create(gameState.getGroup(), this.player.x, this.player.y, (byte)2);
         SpriteManager.addSprite(12, this.lastSpawn);
         this.initStats(this.lastSpawn);
         this.armorType = (byte)this.lastSpawn.actorType;
      }

   }

   private void updateEntity(MenuItem entity) {
      switch(entity.kind) {
      case 0:
         // Slots 4 and 5 hold horizontal and vertical input. Any nonzero value moves the entity
         // out of idle, but its velocity stays zero for this frame.
         if (entity.stats[this.IDX_LEFT] != 0 || entity.stats[this.IDX_RIGHT] != 0) {
            this.setActorState(entity, 1);
         }

         entity.velX = 0;
         entity.velY = 0;
         break;
      case 1:
         if (entity.stats[this.IDX_LEFT] == 0 && entity.stats[this.IDX_RIGHT] == 0) {
            this.setActorState(entity, 0);
         }

         // For example, inputs 1 and -1 give velocities 5 and -4.
         entity.velX = 5 * entity.stats[this.IDX_LEFT];
         entity.velY = 4 * entity.stats[this.IDX_RIGHT];
         break;
      case 2:
         // Kind 2 moves horizontally only.
         entity.velX = 5 * entity.stats[this.IDX_LEFT];
         entity.velY = 0;
      }

      // The entity is handed to the camera on every call, whatever its kind.
      this.camera.addSprite(entity);
      // A finished entity always returns to state 0.
      if (entity.isDone()) {
         this.setActorState(entity, 0);
      }

   }
}
