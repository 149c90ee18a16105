package unnamed;

import Default.GameMIDlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager
{

	public boolean hasSavedGame = false;
	public MenuItem player;
	public int comboStreak = 0;
	public boolean dialogShowing = false;
	public boolean fadeWhite = false;
	public int storyNumber = 1;
	public int score;
	public int blinkTick = 0;
	public boolean canTalk = false;
	public boolean atSavePoint = false;
	public byte beginStage = 0;
	/**
	 * Seven flags. resetState clears them all without replacing the array.
	 */
	public boolean[] unlocked = {false, false, false, false, false, false, false };
	public int playerLevel = 1;
	public int playerAttack = 10;
	public int baseDefense = 10;
	public int playerDefense = 10;
	public int baseAttack = 10;
	public int hpMax = 200;
	public int baseHpMax = 200;
	public int charge = 0;
	public int playerExp = 190;
	public int levelUpExp = 200;
	public int baseLevelUpExp = 200;
	public int coinCount = 0;
	public int itemCount = 0;
	/**
	 * These four values are the stats slots that hold the trigger box. Changing them moves those
	 * slots.
	 */
	public byte triggerLeftSlot = 22;
	public byte triggerTopSlot = 23;
	public byte triggerWidthSlot = 24;
	public byte triggerHeightSlot = 25;
	public byte lastKey = -1;
	public byte lastKeyRepeat = -1;
	public ListNode[] skillTiers;
	public ListNode[] armors;
	public byte skillTier = 0;
	public byte armorIndex = 0;
	public byte lastEvent;
	/**
	 * Static, so it is shared by every GameManager and survives a new instance.
	 */
	public static byte chapter = 0;
	public byte enteredChapter;
	public Camera camera;
	public int currentLabelIndex;
	public boolean mapCleared;

	// Creates the sprite for the map object at the given index, depending on the map
	private boolean spawnEntity(int objectIndex, int spawnPass)
	{
		if (spawnPass == 0)
		{
			if (this.camera.getName(objectIndex).equals("player"))
			{
				this.player = MenuItem.create(0, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				this.player.layer = 18;
				SpriteManager.add(3, this.player);
				// Runs only once the player exists. It needs armors and skillTiers already loaded.
				this.updatePlayerStats();
				this.changeActorState(this.player, 40);
			}
			else if (this.camera.getName(objectIndex).equals("boss_ssx"))
			{
				MenuItem npc = MenuItem.create(1, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				if (isSpecialLevel())
				{
					SpriteManager.add(12, npc);
				}
				else
				{
					SpriteManager.add(5, npc);
				}
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 1)
		{
			if (this.camera.getName(objectIndex).equals("boss_xh"))
			{
				MenuItem npc = MenuItem.create(6, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(objectIndex).equals("player_bz"))
			{
				MenuItem npc = MenuItem.create(26, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				npc.tag = this.camera.getTag(objectIndex);
				npc.target = this.camera.getTarget(objectIndex);
				SpriteManager.add(3, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 2)
		{
			if (this.camera.getName(objectIndex).equals("boss_cc"))
			{
				MenuItem npc = MenuItem.create(8, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(objectIndex).equals("boss_cr"))
			{
				MenuItem npc = MenuItem.create(7, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 3)
		{
			if (this.camera.getName(objectIndex).equals("enemy_sb"))
			{
				MenuItem npc = MenuItem.create(3, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(objectIndex).equals("npc_zy"))
			{
				MenuItem npc = MenuItem.create(11, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 4)
		{
			if (this.camera.getName(objectIndex).equals("npc_sq"))
			{
				MenuItem npc = MenuItem.create(9, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(objectIndex).equals("npc_zgl"))
			{
				MenuItem npc = MenuItem.create(13, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 5)
		{
			if (this.camera.getName(objectIndex).equals("npc_zc"))
			{
				MenuItem npc = MenuItem.create(12, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(objectIndex).equals("npc_pt"))
			{
				MenuItem npc = MenuItem.create(10, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}

		// Groups 6 and 8 start a new if-chain, so they are tested even after an earlier group has
		// matched.
		if (spawnPass == 6)
		{
			if (this.camera.getName(objectIndex).equals("riverside"))
			{
				MenuItem npc = MenuItem.create(17, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(1, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
			}

			if (this.camera.getName(objectIndex).equals("enemy_fj"))
			{
				MenuItem npc = MenuItem.create(2, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				if (isSpecialLevel()) SpriteManager.add(12, npc);
				else SpriteManager.add(5, npc);
				// This entity ignores the map's action and always starts on animation 8.
				npc.setAction(8, 0);
				this.initStats(npc);
				// Map kind 9 switches this enemy to mode 1. Any other kind keeps the default.
				if (this.camera.getKind(objectIndex) == 9) npc.setVariant(1);
			}
		}
		else if (spawnPass == 7)
		{
			if (this.camera.getName(objectIndex).equals("donghua"))
			{
				MenuItem npc = MenuItem.create(28, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(10, npc);
				// Starts hidden, and its box is kept in params.
				npc.visible = false;
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
				// Slots 22 to 25 get the trigger box in world space: left, top, width, height.
				// Width and height subtract slots 22 and 23, so those two must be written first.
				// With x 100, box left -10 and box right 30: left 90, width 100 + 30 - 90 = 40.
				npc.stats[this.triggerLeftSlot] = this.camera.getX(objectIndex) + this.camera.getBoxLeft(objectIndex);
				npc.stats[this.triggerTopSlot] = this.camera.getBoxTop(objectIndex) + this.camera.getY(objectIndex);
				npc.stats[this.triggerWidthSlot] = this.camera.getX(objectIndex) + this.camera.getBoxRight(objectIndex) - npc.stats[this.triggerLeftSlot];
				npc.stats[this.triggerHeightSlot] = this.camera.getY(objectIndex) + this.camera.getBoxBottom(objectIndex) - npc.stats[this.triggerTopSlot];
			}
			else if (this.camera.getName(objectIndex).equals("npc_hg"))
			{
				MenuItem npc = MenuItem.create(27, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}

		if (spawnPass == 8)
		{
			if (this.camera.getName(objectIndex).equals("ships"))
			{
				MenuItem npc = MenuItem.create(29, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(1, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
			}
			else if (this.camera.getName(objectIndex).equals("boss_ch"))
			{
				MenuItem npc = MenuItem.create(5, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
			}
		}
		else if (spawnPass == 9)
		{
			if (this.camera.getName(objectIndex).equals("indicator"))
			{
				MenuItem npc = MenuItem.create(23, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 3);
				npc.tag = this.camera.getTag(objectIndex);
				npc.target = this.camera.getTarget(objectIndex);
				npc.visible = false;
				SpriteManager.add(7, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
			}
			else if (this.camera.getName(objectIndex).equals("enemy_jb"))
			{
				MenuItem npc = MenuItem.create(2, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAction(this.camera.getAction(objectIndex), 0);
				this.initStats(npc);
				if (this.camera.getKind(objectIndex) == 9) npc.setVariant(1);
			}
		}
		else if (spawnPass == 10 && !this.camera.getName(objectIndex).equals("common") && this.camera.getName(objectIndex).equals("save"))
		{
			MenuItem npc = MenuItem.create(44, this.camera.getX(objectIndex), this.camera.getY(objectIndex), (byte) 2);
			SpriteManager.add(10, npc);
			npc.setAction(this.camera.getAction(objectIndex), 0);
		}

		// The result is always true, whether or not the name matched.
		return true;
	}

	private void resetState()
	{
		// With playerLevel 1, the scaling terms in updatePlayerStats come to zero.
		this.playerLevel = 1;
		// Reset to 0 rather than the initial 190.
		this.playerExp = 0;
		this.charge = 0;
		this.lastKey = -1;
		this.lastKeyRepeat = -1;
		GameUtil.currentMapId = 0;
		// The chained assignment zeroes the static chapter, beginStage and enteredChapter in one step.
		// Because chapter is static, this also changes it for every other instance.
		this.enteredChapter = chapter = this.beginStage = 0;
		this.storyNumber = 1;
		this.score = 0;
		this.armorIndex = 0;
		// This is reset to 1, not to the field's initial 0, so updatePlayerStats reads skill tier 1
		// after a reset.
		this.skillTier = 1;
		this.coinCount = 0;
		this.itemCount = 0;
		this.currentLabelIndex = 0;
		this.atSavePoint = false;
		this.canTalk = false;
		this.mapCleared = false;
		this.lastEvent = -1;
		GameState.getInstance().counter = 0;
		GameState.getInstance().level = 1;

		for (int i = 0; i < this.unlocked.length; i++)
		{
			this.unlocked[i] = false;
		}

		this.comboStreak = 0;
	}

	/**
	 * Reads stats[3] and stats[4] of the current action and stats[3] of the current frame set.
	 * Those arrays must be that long, and both indices must be in range.
	 */
	private void updatePlayerStats()
	{
		// Each playerLevel step above 1 adds 15 to hpMax, 150 to levelUpExp, 2 to playerAttack and 1 to
		// playerDefense, plus a per-selection bonus. Level 3, base 200, stat 5: hpMax = 200 + 30 + 5
		// = 235, levelUpExp = 200 + 300 = 500.
		this.hpMax = this.baseHpMax + 15 * (this.playerLevel - 1) + this.armors[this.armorIndex].stats[3];
		this.levelUpExp = this.baseLevelUpExp + 150 * (this.playerLevel - 1);
		this.playerAttack = this.baseAttack + 2 * (this.playerLevel - 1) + this.skillTiers[this.skillTier].stats[3];
		this.playerDefense = this.baseDefense + (this.playerLevel - 1) + this.armors[this.armorIndex].stats[4];
	}

   /**
    * This flag is static, so it is shared by all instances, unlike the three state flags below it.
    */
   public static boolean globalFlag = false;
   public boolean started = false;
   public boolean running = false;
   public boolean paused = false;
   /* LEVEL MULTIPLIERS */
   public byte    difficultyLevel          = 1;
   public byte    attackTier               = 1;
   public byte    defenseTier              = 1;
   public byte    jumpTier                 = 1;
   public byte    speedTier                = 1;
   /* ACTOR STAT INDICES (Actor.stats) */
   public byte    bodyType                 = 0;
   public byte    aiMode                   = 1;
   public byte    slotKind                 = 2;
   public byte    armorGrade               = 3;
   public byte    IDX_MOVE_X               = 4;
   public byte    IDX_MOVE_Y               = 5;
   public byte    helmGrade                = 6;
   public byte    shieldGrade              = 7;
   public byte    IDX_KNOCKBACK_SPEED      = 8;
   public byte    attackSlot               = 9;
   public byte    defenseSlot              = 10;
   /**
    * This index and the other static ones below are shared by every GameManager. Changing one of
    * them changes the layout for all instances at once.
    */
   public static byte IDX_HP               = 11;
   public static byte IDX_HP_MAX           = 12;
   public byte    attackRangeSlot          = 13;
   public byte    specialChargeSlot        = 14;
   public byte    mouthType                = 15;
   public static byte damageStat           = 16;
   public static byte slotRegen            = 17;
   public static byte IDX_STATE_TIMER      = 18;
   public byte    IDX_EXP                  = 19;
   public byte    endTile                  = 20;
   public byte    slotBuff                 = 26;
   public byte    slotBase                 = 28;
   /**
    * Every index in the stat block above must stay below this length; the highest one in use is
    * slotBase at 28. A new index of 30 or more would throw ArrayIndexOutOfBoundsException in
    * initStats.
    */
   public byte    STAT_COUNT               = 30;   // length of MenuItem.stats
   /* ACTOR BYTE STAT INDICES (Actor.byteStats) */
   public byte    IDX_ATTACK_WAIT          = 0;
   public byte    IDX_HURT_WAIT            = 1;
   public byte    IDX_DOWN_WAIT            = 2;
   public byte    cooldownD                = 3;
   public byte    decisionTimer            = 4;
   public byte    IDX_STUN                 = 5;
   public byte    IDX_ATTACK_WAIT_MIN      = 6;
   public byte    IDX_HURT_WAIT_MIN        = 7;
   public byte    IDX_DOWN_WAIT_MIN        = 8;
   public byte    keyPause                 = 9;
   public byte    decisionDelayMax         = 10;
   /**
    * This value is both the last name in the byte block and the array length, so it is never a
    * usable slot. Writing byteStats[BYTE_STAT_COUNT] would throw, because the valid indices run
    * only from 0 to 10.
    */
   public byte    BYTE_STAT_COUNT          = 11;   // length of MenuItem.byteStats
   /* ACTOR BOOLEAN STATE INDICES (Actor.flags) */
   public byte    IDX_WAS_HIT              = 0;
   public byte    animRun                  = 1;
   public byte    animJump2                = 2;
   public byte    IDX_KNOCKBACK            = 3;
   /**
    * This value is the flags length, not a flag slot.
    */
   public byte    FLAG_COUNT               = 6;    // length of MenuItem.flags
   /* COLLECTION STORAGE */
   public ListNode[]  herbs;
   public byte[]      cachedTypes;
   public byte[]      cachedLevels;
   /**
    * This holds the id passed to SoundPlayer.play in resumeMusic. It is set only from currentTrack in
    * pauseMusic.
    */
   public int         resumeTrack;
   public int         currentTrack;
   /*
    * ___________________________
    * ACTOR MANAGEMENT ||
    * ___________________________
    * ||
    */

   /* *
    * *
    * Allocates the actor's stat tables and fills them according to its kind
    * and depth, then passes the actor on to initSprite.
    *
    * @param actor Actor instance to have properties initialized
    */
   private void initStats(MenuItem actor) {
      actor.stats = new int[STAT_COUNT];
      actor.byteStats = new byte[BYTE_STAT_COUNT];

      actor.flags = new boolean[FLAG_COUNT];
      // The four rows start out null. Only the outer array is allocated here.
      actor.frameTable = new byte[4][];
      // This is set before the switch, so every kind gets slotBase 5. That includes kinds the
      // switch does not handle, and no case overwrites it.
      actor.stats[slotBase] = 5;

      // Depth 16 maps to 2, depth 8 to 1, and any other depth to 0. Case 3 reads this mapping,
      // while case 2 tests the raw depth instead.
      if (actor.actionState == 16)
         actor.variant = 2;
      else if (actor.actionState == 8)
         actor.variant = 1;
      else
         actor.variant = 0;
      // A kind with no case here keeps all-zero tables except slotBase and still reaches
      // initSprite.
      switch (actor.kind) {
         // Kinds 1 and 15 share one setup. Each tiered stat is base plus step times (tier - 1), so
         // tier 1 yields the base. For example, with defenseTier 3, attackSlot is 20 + 60*2 = 140
         // and cooldown max is 2000 + 4500*2 = 11000. A tier of 0 would make these negative, since
         // the byte tier is promoted to int before the product.
         case 1, 15:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 1;

            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = 20 + (60 * (defenseTier - 1));
            actor.stats[defenseSlot] = 10 + (40 * (defenseTier - 1));

            // The maximum must be written before the next line copies it, so the actor starts at
            // full cooldown. Reversing the two lines would leave the current value at 0.
            actor.stats[IDX_HP_MAX] = (2000 + (4500 * (defenseTier - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (1000 + (500 * (defenseTier - 1)));
            actor.stats[endTile] = (600 + (1500 * (defenseTier - 1)));
            // Integer division truncates. At tier 1 this gives 600 / 100 = 6, and at tier 2 it
            // gives 2100 / 100 = 21.
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;

            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 15;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;
            break;

            case 2:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 2;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 4;
            actor.stats[shieldGrade] = 3;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;

            // per-depth variants
            if (actor.actionState == 0) {
               actor.stats[attackSlot] = 20 + (30 * (difficultyLevel - 1));
               actor.stats[defenseSlot] = 10 + (25 * (difficultyLevel - 1));
               actor.stats[IDX_HP_MAX] = (350 + (300 * (difficultyLevel - 1)));
               actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
               actor.stats[attackRangeSlot] = 50;
               actor.stats[IDX_EXP] = 30 + (10 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (10 * (difficultyLevel - 1));
               // At difficultyLevel 1 this gives 10 / 10 = 1. At level 3 it gives 30 / 10 = 3.
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            } else if (actor.actionState == 8) {
               actor.stats[attackSlot] = 15 + (25 * (difficultyLevel - 1));
               actor.stats[defenseSlot] = 20 + (30 * (difficultyLevel - 1));
               actor.stats[IDX_HP_MAX] = (500 + (350 * (difficultyLevel - 1)));
               actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
               actor.stats[attackRangeSlot] = 60;
               actor.stats[IDX_EXP] = 40 + (20 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (20 * (difficultyLevel - 1));
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            } else if (actor.actionState == 16) {
               actor.stats[attackSlot] = 30 + (35 * (difficultyLevel - 1));
               actor.stats[defenseSlot] = 5 + (15 * (difficultyLevel - 1));
               actor.stats[IDX_HP_MAX] = (250 + (200 * (difficultyLevel - 1)));
               actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
               actor.stats[attackRangeSlot] = 70;
               actor.stats[IDX_EXP] = 45 + (25 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (20 * (difficultyLevel - 1));
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            }

            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 35;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 30;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 30;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 20;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;

            break;

            case 3:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 3;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 7;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = (40 + (35 * (difficultyLevel - 1)));
            actor.stats[defenseSlot] = (10 + (15 * (difficultyLevel - 1)));
            actor.stats[IDX_HP_MAX] = (450 + (350 * (difficultyLevel - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (50 + (30 * (difficultyLevel - 1)));
            actor.stats[endTile] = (10 + (30 * (difficultyLevel - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            // A variant of 1 means depth 8. The value is half the screen width at the moment of
            // init, for example 240 >> 1 = 120, and it does not follow later resizes.
            if (actor.variant == 1) {
               actor.stats[attackRangeSlot] = GameScreen.screenWidth >> 1;
            } else
               actor.stats[attackRangeSlot] = 70;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 20;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 30;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 30;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 20;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;
            break;

            case 4:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 4;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 5;
            actor.stats[shieldGrade] = 3;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = (50 + (45 * (difficultyLevel - 1)));
            actor.stats[defenseSlot] = (30 + (15 * (difficultyLevel - 1)));
            actor.stats[IDX_HP_MAX] = (1000 + (1500 * (difficultyLevel - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (120 + (150 * (difficultyLevel - 1)));
            actor.stats[endTile] = (50 + (100 * (difficultyLevel - 1)));
            // This case divides by 50 rather than 100 or 10. At level 1 that is 50 / 50 = 1, and
            // at level 2 it is 150 / 50 = 3.
            actor.stats[slotBuff] = (actor.stats[endTile] / 50);
            actor.stats[attackRangeSlot] = 80;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 20;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 10;
            actor.byteStats[keyPause] = 10;
            actor.byteStats[decisionDelayMax] = 10;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;

            break;

            // Kinds 5 and 21 share one setup, scaled by jumpTier.
            case 5, 21:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 5;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = 45 + (55 * (jumpTier - 1));
            actor.stats[defenseSlot] = 15 + (20 * (jumpTier - 1));

            actor.stats[IDX_HP_MAX] = (3500 + (5000 * (jumpTier - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (1500 + (500 * (jumpTier - 1)));
            actor.stats[endTile] = (2000 + (1000 * (jumpTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 12;

            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;
            break;

            // This kind scales with attackTier and case 7 scales with speedTier. Each reads its
            // own tier field at init time only.
            case 6:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 6;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = (80 + (55 * (attackTier - 1)));
            actor.stats[defenseSlot] = (55 + (20 * (attackTier - 1)));

            actor.stats[IDX_HP_MAX] = (10000 + (6000 * (attackTier - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (5000 + (1500 * (attackTier - 1)));
            actor.stats[endTile] = (2500 + (500 * (attackTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 12;

            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;
            break;

            case 7:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 7;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 8;
            actor.stats[shieldGrade] = 6;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = (120 + (40 * (speedTier - 1)));
            actor.stats[defenseSlot] = (45 + (15 * (speedTier - 1)));

            actor.stats[IDX_HP_MAX] = (3500 + (5000 * (speedTier - 1)));
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = (6500 + (3000 * (speedTier - 1)));
            actor.stats[endTile] = (3000 + (500 * (speedTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 5;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 12;

            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;
            break;

            case 8:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 8;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            // Kind 8 uses fixed values with no tier scaling. slotBuff is not assigned, so it stays
            // 0, which matches its endTile of 0.
            actor.stats[attackSlot] = 170;
            actor.stats[defenseSlot] = 100;
            actor.stats[IDX_HP_MAX] = 11000;
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = 0;
            actor.stats[endTile] = 0;
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;

            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 12;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;

            break;

            // Kind 27 reads playerAttack, playerDefense and hpMax. Changing those fields affects only
            // actors initialized afterwards, because the ints are copied into stats.
            case 27:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 27;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_KNOCKBACK_SPEED] = 20;
            actor.stats[attackSlot] = playerAttack;
            actor.stats[defenseSlot] = playerDefense;
            actor.stats[IDX_HP_MAX] = hpMax;
            actor.stats[IDX_HP] = actor.stats[IDX_HP_MAX];
            actor.stats[IDX_EXP] = 7000;
            actor.stats[endTile] = 0;
            actor.stats[attackRangeSlot] = 60;
            actor.stats[specialChargeSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_ATTACK_WAIT] = 0;
            actor.byteStats[IDX_HURT_WAIT] = 0;
            actor.byteStats[IDX_DOWN_WAIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[decisionTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_ATTACK_WAIT_MIN] = 30;
            actor.byteStats[IDX_HURT_WAIT_MIN] = 10;

            actor.byteStats[IDX_DOWN_WAIT_MIN] = 15;
            actor.byteStats[keyPause] = 30;
            actor.byteStats[decisionDelayMax] = 12;
            actor.flags[IDX_WAS_HIT] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_KNOCKBACK] = false;

            break;

         case 22:
            // only adjusts one stat; the tables are left as allocated
            if (actor.actionState == 0) {
               actor.stats[attackSlot] = 30 + (35 * (difficultyLevel - 1));
            } else if (actor.actionState == 1) {
               actor.stats[attackSlot] = 40 + (35 * (difficultyLevel - 1));
            }
            break;
      }
      // This runs for every kind, after the tables are filled, so initSprite can read the finished
      // stats.
      initSprite(actor);
   }

   /* *
    * *
    * Creates the three ListNode tables (list keys 3, 1 and 2) and the two
    * seven-entry byte caches.
    */
   private void createItemTables() {
      // There are 14 entries under list key 3, with the second argument running 0 to 13 in step
      // with the array index.
      herbs = new ListNode[14];
      herbs[0] = new ListNode((byte) 3, (byte) 0);
      herbs[1] = new ListNode((byte) 3, (byte) 1);
      herbs[2] = new ListNode((byte) 3, (byte) 2);
      herbs[3] = new ListNode((byte) 3, (byte) 3);
      herbs[4] = new ListNode((byte) 3, (byte) 4);
      herbs[5] = new ListNode((byte) 3, (byte) 5);
      herbs[6] = new ListNode((byte) 3, (byte) 6);
      herbs[7] = new ListNode((byte) 3, (byte) 7);
      herbs[8] = new ListNode((byte) 3, (byte) 8);
      herbs[9] = new ListNode((byte) 3, (byte) 9);
      herbs[10] = new ListNode((byte) 3, (byte) 10);
      herbs[11] = new ListNode((byte) 3, (byte) 11);
      herbs[12] = new ListNode((byte) 3, (byte) 12);
      herbs[13] = new ListNode((byte) 3, (byte) 13);

      // There are 7 entries under key 1, and the armors table below has 7 under key 2. In both,
      // the second argument equals the array index.
      skillTiers = new ListNode[7];
      skillTiers[0] = new ListNode((byte) 1, (byte) 0);
      skillTiers[1] = new ListNode((byte) 1, (byte) 1);
      skillTiers[2] = new ListNode((byte) 1, (byte) 2);
      skillTiers[3] = new ListNode((byte) 1, (byte) 3);
      skillTiers[4] = new ListNode((byte) 1, (byte) 4);
      skillTiers[5] = new ListNode((byte) 1, (byte) 5);
      skillTiers[6] = new ListNode((byte) 1, (byte) 6);

      armors = new ListNode[7];
      armors[0] = new ListNode((byte) 2, (byte) 0);
      armors[1] = new ListNode((byte) 2, (byte) 1);
      armors[2] = new ListNode((byte) 2, (byte) 2);
      armors[3] = new ListNode((byte) 2, (byte) 3);
      armors[4] = new ListNode((byte) 2, (byte) 4);
      armors[5] = new ListNode((byte) 2, (byte) 5);
      armors[6] = new ListNode((byte) 2, (byte) 6);
      // These caches have the same length, 7, as skillTiers and armors, and every entry starts at
      // 0.
      cachedTypes = new byte[7];
      cachedLevels = new byte[7];
   }

   /*
    * ___________________
    * HELPERS ||
    * ___________________
    * ||
    */
   public final void pauseMusic() {
      // currentTrack is copied before any stop, so the next resumeMusic plays the newly selected id.
      resumeTrack = currentTrack;
      // The sound is stopped only if it is playing. This frees the player so that resumeMusic's "not
      // playing" test can pass and start the new sound.
      if (SoundPlayer.isPlaying()) {
         SoundPlayer.stop();
      }
   }

   public final void resumeMusic() {
      // Playback starts only in debug mode and only when nothing is already playing. Because of
      // this, calling it every frame does not restart a sound that is still running.
      if (GameUtil.musicOn && !SoundPlayer.isPlaying()) {
         SoundPlayer.play(resumeTrack);
      }
   }

    public byte phase = 0;
    public static boolean isLoaded = false;
    private static ScrollText assetLoader = null;
    public boolean footprint = false;
    public boolean isDlgLoaded = false;
    public MenuItem companionActor;
    public MenuItem targetUnit;
    public boolean boosted = false;
    public boolean frozen = false;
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
    public int mapObjectCount = 0;
    public boolean isWaitPaint = false;
    public boolean animating = true;
    public Image loseImage;
    public Image darkFillImage;
    public Image borderImage;
    public Image overlayImage;
    public Image titleImage;
    public int currentHealth = 200;
    public int chargeMax = 100;
    public int direction = 0;
    public boolean contacted = false;
    public boolean enemyHit = false;
    public static boolean slamActive = false;
    public byte runResumeTimer = 0;
    public byte hurtWindow = 0;
    public byte hurtCount = 0;
    public int medalSlide = 15;
    public byte comboCountdown = 0;
    public byte comboWindow = 30;
    public int comboCount = 1;
    public byte attackChainStep;
    public byte attackChainTimer = 0;
    public byte attackChainWindow = 10;
    // indices into a unit's stats array
    public byte statAttack = 9;
    public byte statDefense = 10;
    public static byte statHp = 11;
    public byte statSpecialCharge = 14;
    public static byte statDamage = 16;
    public byte statExp = 19;
    public byte statKnockdownHits = 21;
    // index into a unit's byteStats: the stun countdown
    public byte statStun = 5;
    // indices into a unit's state flags
    public byte stateHit = 0;
    public byte stateTrapped = 2;
    public byte stateKnockback = 3;
    public byte stateDead = 4;
    public byte stateKilled = 5;
    public byte stateRemoved = 6;
    public static byte lastSkill = 0;
    public byte actionCounter = 0;
    public byte mode;
    public byte cameraMode;
    public int cameraY;
    public int specialMenuIndex;
    public DialogScreen scene;
    public boolean skillUnlockPending;
    public int maxScrollX;
    public int mapScrollX;
    public int mapScrollY;
    public int mapViewHeight;
    public int[] thresholds;
    public int cameraStep;
    public int hintIndex;

    private void drawResultDialog(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawFrame(g, borderImage, darkFillImage, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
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
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        // The confirm label sits at the bottom-left, 2 px above the lower edge.
        GameUtil.textRenderer.drawPlainText(g, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
    }

    private void drawMessagePanel(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawFrame(g, borderImage, darkFillImage, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        g.setColor(0xffffff);
        g.setFont(GameUtil.defaultFont);
        assetLoader.draw(g, 15, 15);
        // The confirm and back labels appear only after the text has scrolled to its end.
        if (ScrollText.atEnd) {
            drawAfterEffect(g);
        }
    }

    /**
     * Runs the per-mode setup first and only then stores the mode. Code inside a case therefore
     * still sees the previous mode. Modes without a case just store the value and clear input.
     */
    public final void setState(byte mode) {
        this.isWaitPaint = false;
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
                // Picks the first threshold above enteredChapter. If none is above it,
                // currentLabelIndex keeps its old value. thresholds must be set before mode 0.
                for (int i = 0; i < this.thresholds.length; i++) {
                    if (enteredChapter < this.thresholds[i]) {
                        currentLabelIndex = i;
                        break;
                    }
                }
                GameUtil.slamCooldown = 0;
                GameUtil.stateD = 0;
                if (camera != null && camera.tileImage == null) {
                    loadMapImages();
                }
                if (GameUtil.musicOn) {
                    SoundPlayer.play(resumeTrack);
                }
                break;
            case 8:
                // Starts at the centre of the reference area; a width of 240 gives 120.
                mapScrollX = maxScrollX >> 1;
                mapScrollY = mapViewHeight >> 1;
                cameraStep = 0;
                spawnMapMarker(currentLabelIndex);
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
                specialMenuIndex = 0;
                break;
            case 5:
                hintIndex = GameUtil.randomInRange(0, GameTexts.hintTexts.length - 1);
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
                    titleImage = Image.createImage("/beginBack.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                cameraY = 0;
                startFlashIfEnabled();
                break;
            case 18:
                try {
                    loseImage = Image.createImage("/lose.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                resumeTrack = currentTrack;
                SoundPlayer.stop();
                break;
            case 25:
                loadPromoImages();
                break;
        }
        this.mode = mode;
        // Input is cleared on every state change, including modes without a case.
        GameScreen.clearInput();
    }

    /**
     * True for currentMapId 5, 6, 7, 11 and 64 to 73 inclusive.
     */
    private static boolean isSpecialLevel() {
        return GameUtil.currentMapId == 5 || GameUtil.currentMapId == 6 || GameUtil.currentMapId == 7 || GameUtil.currentMapId == 11 || (GameUtil.currentMapId >= 64 && GameUtil.currentMapId <= 73);
    }

    private static boolean hasLivingBoss() {
        for (int idx = 0; idx < SpriteManager.groups[5].length; idx++) {
            MenuItem opponent = SpriteManager.groups[5][idx];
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
            int id = obj.actionState;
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
            int id = obj.actionState;
            if (id != 14 && id != 13 && id != 15 && id != 22 && id != 21 && id != 23 && id != 6 && id != 5 && id != 7) return true;
            return false;
        } else {
            int id = obj.actionState;
            if (id != 8 && id != 13 && id != 14 && id != 12 && id != 6 && id != 5 && id != 7) return true;
            return false;
        }
    }

    /**
     * Stores the first index whose story number is at least story; on an ascending table that is
     * the lower bound. If no entry qualifies, the story index keeps its old value. The seven selectors
     * below follow the same rule.
     */
    private static void selectHuangGaiStoryIndex(int story) {
        for (int i = 0; i < GameUtil.huangGaiStories.length; i++) {
            if (GameUtil.huangGaiStories[i] >= story) {
                GameUtil.huangGaiStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectPangTongStoryIndex(int story) {
        for (int i = 0; i < GameUtil.pangTongStories.length; i++) {
            if (GameUtil.pangTongStories[i] >= story) {
                GameUtil.pangTongStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectSunShangxiangStoryIndex(int story) {
        for (int i = 0; i < GameUtil.sunShangxiangStories.length; i++) {
            if (GameUtil.sunShangxiangStories[i] >= story) {
                GameUtil.sunShangxiangStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectEventStoryIndex(int story) {
        for (int i = 0; i < GameUtil.eventStories.length; i++) {
            if (GameUtil.eventStories[i] >= story) {
                GameUtil.eventStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectSunQuanStoryIndex(int story) {
        for (int i = 0; i < GameUtil.sunQuanStories.length; i++) {
            if (GameUtil.sunQuanStories[i] >= story) {
                GameUtil.sunQuanStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectZhouYuStoryIndex(int story) {
        for (int i = 0; i < GameUtil.zhouYuStories.length; i++) {
            if (GameUtil.zhouYuStories[i] >= story) {
                GameUtil.zhouYuStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectZhugeLiangStoryIndex(int story) {
        for (int i = 0; i < GameUtil.zhugeLiangStories.length; i++) {
            if (GameUtil.zhugeLiangStories[i] >= story) {
                GameUtil.zhugeLiangStoryIndex = (byte) i;
                return;
            }
        }
    }

    private static void selectSwordsmanStoryIndex(int story) {
        for (int i = 0; i < GameUtil.swordsmanStories.length; i++) {
            if (GameUtil.swordsmanStories[i] >= story) {
                GameUtil.swordsmanStoryIndex = (byte) i;
                return;
            }
        }
    }

    private void selectStoryIndices(int story) {
        selectHuangGaiStoryIndex(story);
        selectEventStoryIndex(story);
        selectSunShangxiangStoryIndex(story);
        selectZhouYuStoryIndex(story);
        selectZhugeLiangStoryIndex(story);
        selectSunQuanStoryIndex(story);
        selectPangTongStoryIndex(story);
        selectSwordsmanStoryIndex(story);
        // Chapters above 4 turn animation off; chapters 4 and below turn it on.
        if (GameManager.chapter > 4) {
            animating = false;
        } else {
            animating = true;
        }
    }

    // Adds the defeated unit's points and levels up as often as the threshold is passed.
    private void addExperience(MenuItem target) {
        if (unlocked[1]) {
            // unlocked[1] doubles the experience, so a unit whose exp stat is 30 gives 60.
            playerExp += target.stats[statExp] * 2;
        } else {
            playerExp += target.stats[statExp];
        }
        // A loop rather than an if, because one large gain can cross several level thresholds.
        // With levelUpExp 200 and playerExp 450 it levels up twice and leaves 50. It ends only while
        // levelUpExp stays positive.
        while (playerExp > levelUpExp) {
            updatePlayerStats();
            playerLevel++;
            playerExp -= levelUpExp;
            currentHealth = hpMax;
            setState((byte) 13);
            // Every seventh level below 50 sets skillTier to playerLevel / 7 (level 14 gives 2)
            // and raises skillUnlockPending. It is skipped when playerLevel / 7 equals skillTier
            // - 1.
            if (playerLevel % 7 == 0 && playerLevel < 50 && playerLevel / 7 != skillTier - 1) {
                skillTier = (byte) (playerLevel / 7);
                skillUnlockPending = true;
            }
        }
    }

    private void damagePlayer(MenuItem attacker) {
        if (!frozen) {
            // Damage is the attacker's attack stat minus our playerDefense, plus a jitter centred
            // on zero. An attack stat of 25 against playerDefense 10 gives about 15.
            int damage = attacker.stats[statAttack] - playerDefense + GameUtil.randomInRange(0, 6) - 3;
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

    private void damageTarget(MenuItem target) {
        // Damage to the target is playerAttack minus its defense, plus a jitter centred on zero.
        // With playerAttack 10 and defense 4 that is about 6. It is kept in the unit's damage slot.
        target.stats[statDamage] = playerAttack - target.stats[statDefense] + GameUtil.randomInRange(0, 10) - 5;
        if (target.stats[statDamage] < 0) {
            target.stats[statDamage] = 0;
        }
        target.stats[statHp] -= target.stats[statDamage];
        // The dead flag makes the kill count once. Later hits on an already dead unit reduce hp
        // further but add no more experience.
        if (target.stats[statHp] <= 0 && !target.flags[stateDead]) {
            target.flags[stateDead] = true;
            // Once the last unit-type ally falls, every other sprite in group 5 gets zero hp and a
            // death animation chosen by its variant.
            if (allBossesDead()) {
                startFlashIfEnabled();
                for (int i = 0; i < SpriteManager.groups[5].length; i++) {
                    MenuItem member = SpriteManager.groups[5][i];
                    if (!isBoss(member)) {
                        member.stats[statHp] = 0;
                        if (member.variant == 1) {
                            member.setAction(13, 0);
                        } else if (member.variant == 2) {
                            member.setAction(21, 0);
                        } else {
                            member.setAction(5, 0);
                        }
                    }
                }
            }
            target.flags[stateKilled] = true;
            if (2 == GameState.getInstance().state) {
                GameState.getInstance().countUnit(target.kind);
            }
            // This may level up and call setState(13), changing mode in the middle of hit
            // handling.
            addExperience(target);
        }
    }

    private boolean allBossesDead() {
        // Stays false when group 5 holds no unit-type sprite.
        boolean allDead = false;
        for (int i = 0; i < SpriteManager.groups[5].length; i++) {
            MenuItem member = SpriteManager.groups[5][i];
            if (isBoss(member)) {
                if (member.stats[statHp] > 0) {
                    return false;
                } else {
                    allDead = true;
                }
            }
        }
        return allDead;
    }

    private static boolean isBoss(MenuItem member) {
        return member.kind == 8 || member.kind == 7 || member.kind == 5 || member.kind == 6 || member.kind == 1;
    }

    /**
     * releaseImages 5 adds 1 to forceTimer and 6 adds 2. The byte cast wraps past 127.
     */
    private void applySkill(byte skill) {
        skillTier = skill;
        updatePlayerStats();
        if (skillTier == 5) {
            actionCounter = (byte) (actionCounter + 1);
        } else if (skillTier == 6) {
            actionCounter = (byte) (actionCounter + 2);
        } else {
            actionCounter = (byte) (actionCounter + 0);
        }
        lastSkill = skill;
    }

    private void equipArmor(byte armor) {
        armorIndex = armor;
        updatePlayerStats();
        // Heals by the action's fifth value, capped at hpMax. armor must index armors.
        currentHealth += armors[armor].stats[4];
        if (currentHealth > hpMax) {
            currentHealth = hpMax;
        }
    }

    private void checkPlayerHits() {
        for (int i = 0; i < SpriteManager.groups[5].length; i++) {
            // Only targets whose level stat is at most 100 can be hit.
            if (canTarget(SpriteManager.groups[5][i]) && isTouching(player, SpriteManager.groups[5][i]) && SpriteManager.groups[5][i].stats[statKnockdownHits] <= 100) {
                SpriteManager.groups[5][i].byteStats[statStun] = 1;
                SpriteManager.groups[5][i].flags[stateHit] = true;
                // comboCountdown is set to comboWindow on every hit. comboCount therefore rises only
                // when comboCountdown was still above zero from an earlier hit.
                if (comboCountdown > 0) {
                    comboCount++;
                    GameUtil.splitDigits(comboCount);
                    medalSlide = 20;
                }
                comboCountdown = comboWindow;
                // Players with id 6, 11 or 16 get no cooldown on a hit.
                if (player.actionState != 6 && player.actionState != 11 && player.actionState != 16) {
                    attackChainTimer = attackChainWindow;
                }
                if (slamActive) {
                    startShakeAndFlash(false);
                }
                // Charge grows only from hits on living targets and is capped at chargeMax.
                if (charge < chargeMax && SpriteManager.groups[5][i].stats[statHp] > 0) {
                    charge++;
                }
                if (charge > chargeMax) {
                    charge = chargeMax;
                }
                // Each hit adds 5 to the target's value stat.
                SpriteManager.groups[5][i].stats[statSpecialCharge] += 5;
            }
        }
    }

    private void checkTrapHits() {
        for (int i = 0; i < SpriteManager.groups[4].length; i++) {
            for (int i2 = 0; i2 < SpriteManager.groups[5].length; i2++) {
                // Only kind-19 sprites in group 4 act as traps. Id 0 sets the trapped flag; any
                // other id sets the alternate flag.
                if (canTarget(SpriteManager.groups[4][i]) && SpriteManager.groups[4][i].kind == 19 && isTouching(SpriteManager.groups[4][i], SpriteManager.groups[5][i2])) {
                    SpriteManager.groups[5][i2].byteStats[statStun] = 1;
                    if (SpriteManager.groups[4][i].actionState == 0) {
                        SpriteManager.groups[5][i2].flags[stateTrapped] = true;
                    } else {
                        SpriteManager.groups[5][i2].flags[stateKnockback] = true;
                    }
                    SpriteManager.groups[5][i2].flags[stateHit] = true;
                    if (comboCountdown > 0) {
                        comboCount++;
                        GameUtil.splitDigits(comboCount);
                        medalSlide = 20;
                    }
                    comboCountdown = comboWindow;
                }
            }
        }
    }

    private void checkEnemyCollision() {
        for (int i = 0; i < SpriteManager.groups[6].length; i++) {
            // Only enemies with id 0 to 3 can hurt the player. Players with the listed ids are
            // immune and have contacted cleared.
            if (SpriteManager.groups[6][i].actionState == 0 || SpriteManager.groups[6][i].actionState == 2 || SpriteManager.groups[6][i].actionState == 1 || SpriteManager.groups[6][i].actionState == 3) {
                switch (player.actionState) {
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
                        if (isTouching(SpriteManager.groups[6][i], player)) {
                            contacted = true;
                            // A kind-22 id-0 enemy is removed on contact instead of setting
                            // hitByEnemy. Damage is applied in both cases.
                            if (SpriteManager.groups[6][i].kind == 22 && SpriteManager.groups[6][i].actionState == 0) {
                                SpriteManager.groups[6][i].alive = false;
                            } else {
                                enemyHit = true;
                            }
                            // Direction is -1 when the player is right of the enemy, else 1.
                            direction = player.x > SpriteManager.groups[6][i].x ? -1 : 1;
                            faceDirection(player, direction);
                            damagePlayer(SpriteManager.groups[6][i]);
                            // Taking a hit resets the whole combo state; comboCount goes back to
                            // 1.
                            runResumeTimer = 0;
                            attackChainTimer = 0;
                            attackChainStep = 0;
                            comboCountdown = 0;
                            comboCount = 1;
                            // hurtCount counts hits taken while hurtWindow is above zero.
                            if (hurtWindow > 0) {
                                hurtCount++;
                            }
                            if (charge < chargeMax) {
                                charge++;
                            }
                            if (charge > chargeMax) {
                                charge = chargeMax;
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
        for (byte i = 0; i < SpriteManager.groups[12].length; i++) {
            if (SpriteManager.groups[12][i].kind == 27) {
                for (int i2 = 0; i2 < SpriteManager.groups[5].length; i2++) {
                    if (canTarget(SpriteManager.groups[5][i2]) && isTouching(SpriteManager.groups[12][i], SpriteManager.groups[5][i2])) {
                        SpriteManager.groups[5][i2].byteStats[statStun] = 1;
                        SpriteManager.groups[5][i2].flags[stateHit] = true;
                        if (SpriteManager.groups[5][i2].x < companionActor.x) {
                            companionActor.facing = 1;
                        } else {
                            companionActor.facing = 0;
                        }
                    }
                }
            }
        }
    }

	/**
	* Central game-state holder. Map loading runs as a step machine driven by loadProgress, advancing
	* one step per call, and per-frame logic runs through updateFrame.
	*/
   public static GameManager instance;
   public boolean newGamePending = false;
   public boolean savedGamePending = false;
   public MenuItem cameraFocus;
   public MenuItem target;
   public MenuItem selected;
   public SpriteManager spriteManager;
   public Animation currentScript;
   public boolean wipeOutArmed = false;
   public boolean fadeBlack = false;
   public int hopStep = 0;
   public boolean hopDone = false;
   public boolean pictureShown = false;
   public boolean pending = false;
   public boolean cameraScripted = true;
   public byte companionKind;
   public Image dialogImage;
   public Image backImage;
   public int loadPercent = 0;
   public int triggerDelay = 0;
   public static boolean canFire = false;
   public boolean isBossRetreat = false;
   public byte animJump = 28;
   public byte animDeath = 30;
   public static int barHeight = 45;
   public int loadStep;
   public int loadProgress;
   public byte stageBeforeLoad;

   private void handleCollision() {
      switch(this.player.actionState) {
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
                  // Adds 5 to the touching sprite's stats slot 14 (specialChargeSlot), but only when
                  // neither isBossRetreat nor canFire is set.
                  SpriteManager.groups[5][i].stats[this.specialChargeSlot] += 5;
               }

               this.contacted = true;
               this.damagePlayer(SpriteManager.groups[5][i]);
               this.runResumeTimer = 0;
               this.attackChainTimer = 0;
               this.attackChainStep = 0;
               this.comboCountdown = 0;
               this.comboCount = 1;
               if(this.hurtWindow > 0) {
                  this.hurtCount++;
               }

               // Charge rises by one per contact and is then clamped to chargeMax, so a charge
               // already above chargeMax is pulled back down.
               if(this.charge < this.chargeMax) {
                  this.charge++;
               }

               if(this.charge > this.chargeMax) {
                  this.charge = this.chargeMax;
               }

               // Pushes away from the sprite: -1 when the player is to its right, otherwise 1.
               // Equal x also gives 1.
               this.direction = this.player.x > SpriteManager.groups[5][i].x?-1:1;
               this.faceDirection(this.player, this.direction);
               return;
            }
         }

      }
   }

   private void refreshState() {
      // A boss's mark (actions 9 to 13) ends its retreat first, so isBossRetreat is cleared and
      // the boss goes on with its move; the player's mark (action 2) ends the battle.
      this.updateRetreatMarks();
      this.updateBattleMarks();
   }

   private void updateFrame() {
      if (GameUtil.musicOn) {
         if (!this.isSpecialLevel() && !this.frozen) {
            // currentTrack guards against restarting the track every frame. The track is released
            // and replayed only when the wanted track changes.
            if (this.currentTrack != 1) {
               this.currentTrack = 1;
               SoundPlayer.release();
               SoundPlayer.play(1);
            }
         } else if (this.currentTrack != 0) {
            this.currentTrack = 0;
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
         this.updateEnemies();
      }

      // The hit flags that the player's attacks set further down are read by the next frame's
      // updateEnemies, so they are cleared right after it has read them.
      this.resetTargets();
      if (this.currentScript != null) {
         // frozen follows the panel's update result. When the panel finishes, cameraFocus points
         // back at the player and the panel is dropped.
         this.frozen = this.currentScript.update();
         if(!this.frozen) {
            this.cameraFocus = this.player;
            this.currentScript = null;
         }

         if(this.storyNumber == 71) {
            MenuItem last = null;

            // only the last sprite of group 12 is checked
            for(int i = 0; i < SpriteManager.groups[12].length; i++) {
               last = SpriteManager.groups[12][i];
            }

            if(last.kind == 27) {
               this.spriteManager.remove(last);
            }
         }
      }

      this.updateAllies();
      this.updateTimers();
      this.checkTrapHits();
      this.updatePet();
      this.updateNpcs();
      // triggerDelay counts down one per frame, and checkTriggers runs only once it reaches zero
      // or below.
      if(this.triggerDelay <= 0) {
         this.checkTriggers();
      } else {
         this.triggerDelay--;
      }

      this.updateSubsystems();
      this.checkEnemyCollision();
      this.updateMessageQueue();
      this.checkNearAlly();
      this.findTargetsInRange();
      // frozen may have changed earlier in this frame from the panel update, so events are queued
      // according to the new value.
      if(!this.frozen) {
         this.checkStageEntrances();
      }
   }

   private byte pickMapVariant(int mapNumber) {
      byte result = (byte)mapNumber;
      if (mapNumber == 5) {
         // Score 20 to 24 falls through both ranges and leaves mapNumber 5 unchanged. For example,
         // score 30 gives 71.
         if (this.score >= 17 && this.score < 20) {
            result = 73;
         } else if (this.score >= 25 && this.score < 66) {
            result = 71;
         } else if (this.score >= 66) {
            result = 72;
         }
      } else if (mapNumber == 13) {
         if (this.score >= 48) {
            result = 65;
         } else if (this.score >= 35) {
            result = 64;
         }
      } else if (mapNumber == 24) {
         if (this.score >= 93) {
            result = 69;
         } else if (this.score > 65) {
            result = 68;
         } else if (this.score >= 49) {
            result = 67;
         } else if (this.score >= 48) {
            result = 66;
         }
      } else if (mapNumber == 25) {
         if (this.score >= 49 && this.score < 65) {
            result = 70;
         }
      } else if (mapNumber >= 26 && mapNumber <= 44 && this.score >= 99) {
         // The result is a byte, so any mapNumber above 127 wraps on the cast.
         result = (byte)(result + 19);
      }

      return result;
   }

   // Performs one step of loading a map per call and updates the load percentage.
   private void runLoadStep(int mapId) {
      int i;
      // Each loadPercent band sits above the previous one, so the bar only moves forward.
      if (this.loadProgress == 0) {
         if (this.newGamePending) {
            // A new game clears all seven unlocked flags and saves straight away. A savedGamePending
            // instead reloads the saved game.
            this.resetState();
            this.newGamePending = false;
            Player.reset();

            for(i = 0; i < this.unlocked.length; i++) {
               this.unlocked[i] = false;
            }

            this.saveProgress();
            this.hasSavedGame = false;
         } else if (this.savedGamePending) {
            this.savedGamePending = false;
            this.loadProgress();
         }

         if (this.player != null) {
            // Remembers the player's stage before loading, so step 22 can compare against it.
            this.stageBeforeLoad = this.player.stage;
         }

         this.loadPercent = GameUtil.randomInRange(2, 6);
         this.loadProgress++;
         this.releaseResources();
      } else if (this.loadProgress == 1) {
         // Runs once per load. The remapped chapter is mirrored into GameUtil.currentMapId.
         chapter = this.pickMapVariant(chapter);
         GameUtil.currentMapId = chapter;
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
         this.mapObjectCount = this.camera.count();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(16, 20);
      } else if (this.loadProgress == 4) {
         // The view height excludes the bottom bar. For example, a 320-pixel screen gives 320 - 45
         // = 275.
         this.camera.setViewSize(GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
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
            if (SpriteManager.groups[7][i].kind == 23 && SpriteManager.groups[7][i].actionState == this.lastEvent) {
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

               this.player.setPosition(this.player.x, this.player.y);
            }
         }

         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(91, 93);
      } else if(this.loadProgress == 19) {
         this.mapCleared = false;
         // Needs player set, because the spawn takes the player's position.
         spawnCompanion();
         System.gc();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(94, 96);
      } else if(this.loadProgress == 20) {
         if (4 == GameState.getInstance().state) {
            // Uses companionActor, which spawnCompanion only sets under the same state-4 check.
            GameState.getInstance().recordChapter(chapter, (byte)this.companionActor.kind);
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
         if(this.player.stage != this.stageBeforeLoad) {
            this.player.setStage(1);
         }

         this.loadProgress++;
         this.loadPercent = 100;
      } else if(this.loadProgress == 23) {
         this.loadPercent = 0;
         this.setState((byte)0);
         this.loadProgress = 0;
         // After loading, checkTriggers is held off for three frames.
         this.triggerDelay = 3;
         this.phase = 0;
      }

   }

   private void runAltLoadStep(int mapId) {
      int i;
      // The first ten calls only count up in loadStep and release the map images; loadProgress
      // moves from the eleventh call on.
      if (this.loadStep++ < 10) {
         this.releaseMapImages();
      } else if (this.loadProgress == 0) {
         if (this.newGamePending) {
            this.resetState();
            this.newGamePending = false;
            Player.reset();

            for(i = 0; i < this.unlocked.length; i++) {
               this.unlocked[i] = false;
            }

            this.saveProgress();
            this.hasSavedGame = false;
         } else if (this.savedGamePending) {
            this.savedGamePending = false;
            this.loadProgress();
         }

         if (this.player != null) {
            this.stageBeforeLoad = this.player.stage;
         }

         // This path skips releaseResources, and its percentages start at 50.
         this.loadPercent = GameUtil.randomInRange(50, 51);
         this.loadProgress++;
      } else if (this.loadProgress == 1) {
         chapter = this.pickMapVariant(chapter);
         GameUtil.currentMapId = chapter;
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
         this.mapObjectCount = this.camera.count();
         this.loadProgress++;
         this.loadPercent = GameUtil.randomInRange(57, 59);
      } else if (this.loadProgress == 4) {
         this.camera.setViewSize(GameScreen.screenWidth, GameScreen.screenHeight - barHeight);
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
            if (SpriteManager.groups[7][i].kind == 23 && SpriteManager.groups[7][i].actionState == this.lastEvent) {
               // As in runLoadStep, one axis is offset and the other is the door's.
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

               this.player.setPosition(this.player.x, this.player.y);
            }
         }

         this.loadProgress++;
         this.loadPercent = 95;
      } else if (this.loadProgress == 19) {
         this.mapCleared = false;
         spawnCompanion();
         System.gc();
         this.loadProgress++;
         this.loadPercent = 96;
      } else if (this.loadProgress == 20) {
         if (4 == GameState.getInstance().state) {
            GameState.getInstance().recordChapter(chapter, (byte)this.companionActor.kind);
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
         if (this.player.stage != this.stageBeforeLoad) {
            this.player.setStage(1);
         }

         this.loadProgress++;
         this.loadPercent = 100;
      } else if (this.loadProgress == 23) {
         this.loadPercent = 0;
         // Finishing also clears firstLoad, so the next load takes runLoadStep unless
         // firstLoad is set again.
         this.loadStep = 0;
         this.setState((byte)0);
         this.loadProgress = 0;
         this.triggerDelay = 3;
         this.phase = 0;
         GameUtil.firstLoad = false;
      }
   }

   private void runLoadPhase(int mapId) {
      // firstLoad picks the step machine for the whole load. Both machines share loadProgress.
      if (GameUtil.firstLoad) {
         this.runAltLoadStep(mapId);
      } else {
         this.runLoadStep(mapId);
      }

   }

   private void spawnCompanion() {
      GameState gameState;
      // A companion is created only in state 4. It is placed at the player's position, put in
      // group 12, and companionKind copies its actorType.
      if ((gameState = GameState.getInstance()).state == 4) {
         this.companionActor = MenuItem.create(gameState.getGroup(), this.player.x, this.player.y, (byte)2);
         SpriteManager.add(12, this.companionActor);
         this.initStats(this.companionActor);
         this.companionKind = (byte)this.companionActor.kind;
      }

   }

   private void updateEntity(MenuItem entity) {
      switch(entity.actionState) {
      case 0:
         // Slots 4 and 5 hold horizontal and vertical input. Any nonzero value moves the entity
         // out of idle, but its velocity stays zero for this frame.
         if (entity.stats[this.IDX_MOVE_X] != 0 || entity.stats[this.IDX_MOVE_Y] != 0) {
            this.setActorState(entity, 1);
         }

         entity.velX = 0;
         entity.velY = 0;
         break;
      case 1:
         if (entity.stats[this.IDX_MOVE_X] == 0 && entity.stats[this.IDX_MOVE_Y] == 0) {
            this.setActorState(entity, 0);
         }

         // For example, inputs 1 and -1 give velocities 5 and -4.
         entity.velX = 5 * entity.stats[this.IDX_MOVE_X];
         entity.velY = 4 * entity.stats[this.IDX_MOVE_Y];
         break;
      case 2:
         // Kind 2 moves horizontally only.
         entity.velX = 5 * entity.stats[this.IDX_MOVE_X];
         entity.velY = 0;
      }

      // The entity is handed to the camera on every call, whatever its kind.
      this.camera.follow(entity);
      // A finished entity always returns to state 0.
      if (entity.isAnimationDone()) {
         this.setActorState(entity, 0);
      }

   }

    // --- Fields ---
    public Image markerImage;
    public Image background;
    public Image arrowImage;
    public MenuItem partner;
    public boolean cleared = false;
    public boolean chargeRefillArmed = false;
    public boolean charging = false;
    public boolean isPaused = false;
    public int dirY = 0;
    public int walkSpeedX = 5;
    public int walkSpeedY = 3;
    public int runDirX = 0;
    public int runDirY = 0;
    public byte doubleTapTimer = 0;
    public int doubleTapKeys = 0;
    public boolean bossHit = false;
    public boolean runAttackRequested = false;
    public boolean bossBattle = false;
    public byte recoverMax = 20;
    public int chaseCount = 0;
    public byte animFall = 5;
    public long lastFrameTime;
    public int pulseRadius;
    public int pulseCounter;
    public int secondPulseRadius;
    public int pulseMaxRadius;
    public int panelHeight;
    public int legendX;
    public int legendY;
    public String labels[];
    public int mapArrowInterval;
    public int mapArrowFrame;
    public int mapArrowLastFrame;
    public int mapArrowStep;
    public int activeLabelIndex;
    public int activeTab;

    private void stepActor(MenuItem actor)
    {
        if(contacted)
        {
            // mode 17 is the state entered below, so once in it, zero health does not re-trigger
            // this branch. The revive path resets the player, not the given actor, and restores
            // health to hpMax and charge to chargeMax.
            if(currentHealth <= 0 && mode != 17)
            {
                if(score <= 17 && !cleared)
                {
                    setState((byte)0);
                    changeActorState(player, 40);
                    currentHealth = hpMax;
                    charge = chargeMax;
                } else
                {
                    bossHit = true;
                    startFlashIfEnabled();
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
                    startFlashIfEnabled();
                    changeActorState(actor, 27);
                    setState((byte)17);
                }
            } else
            if(hurtCount >= 3)
            {
                changeActorState(actor, 27);
                hurtCount = 0;
            } else
            if(actor.actionState == 33)
                changeActorState(actor, 33);
            else
                changeActorState(actor, 26);
            contacted = false;
        }
        // Both hit flags are read only inside the contact block, so a flag raised on a tick
        // without contact is dropped here.
        enemyHit = false;
        bossHit = false;
        switch(actor.actionState)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 40: // '('
            // runResumeTimer counts down on every idle tick. While it stays above zero, a held direction
            // goes straight to running (4) instead of walking (3).
            if(runResumeTimer > 0)
                runResumeTimer--;
            if(direction == 0 && dirY == 0)
            {
                actor.velX = 0;
                actor.velY = 0;
                break;
            }
            if(runResumeTimer > 0)
                changeActorState(actor, 4);
            else
                changeActorState(actor, 3);
            // Walking speed is 5 per horizontal unit (walkSpeedX) and 3 per vertical unit
            // (walkSpeedY). Running in case 4 doubles this to 10 and 6.
            actor.velX = direction * walkSpeedX;
            actor.velY = dirY * walkSpeedY;
            break;

        case 3: // '\003'
            if(direction == 0 && dirY == 0)
            {
                changeActorState(actor, 40);
                break;
            }
            actor.velX = direction * walkSpeedX;
            actor.velY = dirY * walkSpeedY;
            break;

        case 4: // '\004'
            if(runAttackRequested)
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
                // The last run direction is kept in runDirX and runDirY so the attack cases
                // can lunge that way after input is cleared.
                runDirX = direction;
                runDirY = dirY;
                actor.velX = direction * walkSpeedX * 2;
                actor.velY = dirY * walkSpeedY * 2;
            }
            if(actor.frame == 1 || actor.frame == 4)
                placeRunEffect();
            break;

        case 6: // '\006'
        case 11: // '\013'
        case 16: // '\020'
            // Attack lunge: frames 0 to 2 move 6 horizontally and 3 vertically per unit of stored
            // direction, for example (−6, 3) for left and down. Later frames stand still.
            if(actor.frame < 3)
            {
                actor.velX = runDirX * 6;
                actor.velY = runDirY * 3;
            } else
            {
                actor.velX = runDirX * 0;
                actor.velY = runDirY * 0;
            }
            if(actor.frame == 4)
                startShakeAndFlash(false);
            checkPlayerHits();
            break;

        case 7: // '\007'
        case 12: // '\f'
        case 17: // '\021'
            // This overwrites the input direction with the facing: facing 0 gives +1 and any other
            // facing gives −1. Later movement cases read it that way.
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 1;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            break;

        case 8: // '\b'
        case 13: // '\r'
        case 18: // '\022'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 3;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            break;

        case 9: // '\t'
        case 14: // '\016'
        case 19: // '\023'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame >= 1 && actor.frame < 2)
                actor.velX = direction * 4;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            break;

        case 10: // '\n'
        case 15: // '\017'
        case 20: // '\024'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame >= 1 && actor.frame < 4)
                actor.velX = direction * 3;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            break;

        case 21: // '\025'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame < 1)
                actor.velX = direction * 3;
            else
            if(actor.frame < 3)
                actor.velX = direction * 5;
            else
                actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            break;

        // Frames other than 2, 3 and 4 leave velX as it was, and velY is not set in this case.
        case 22: // '\026'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame == 2)
                actor.velX = direction * 5;
            else
            if(actor.frame == 3)
                actor.velX = direction * 3;
            else
            if(actor.frame == 4)
                actor.velX = direction * 2;
            checkPlayerHits();
            break;

        case 23: // '\027'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame == 2)
                actor.velX = direction * 2;
            else
            if(actor.frame == 5)
                actor.velX = direction * 12;
            else
                actor.velX = 0;
            checkPlayerHits();
            break;

        case 24: // '\030'
            checkPlayerHits();
            break;

        case 25: // '\031'
            if(actor.frame == 7)
            {
                MenuItem pet = MenuItem.create(19, player.x, player.y, (byte)2);
                SpriteManager.add(4, pet);
                pet.setAction(0, 0);
                if(player.facing == 1)
                    pet.setFlip(1);
                pet.facing = player.facing;

            }
            checkPlayerHits();
            break;

        case 26: // '\032'
            // Knockback moves 2 per tick opposite to the last input direction. With no input,
            // direction is 0 and the actor does not move.
            actor.velX = (-direction) * 2;
            actor.velY = 0;
            break;

        case 27: // '\033'
            // Heavy knockback follows the facing instead, at walkSpeedX × 2 = 10 per tick away
            // from it.
            direction = player.facing != 0 ? -1 : 1;
            actor.velX = (-direction) * walkSpeedX * 2;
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
            direction = player.facing != 0 ? -1 : 1;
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
                startShakeAndFlash(false);
            } else
            {
                actor.velX = 0;
            }
            // This tests the player's frame, not the actor's. When the actor is the player, frame
            // 28 calls startShakeAndFlash(false) and frame 33 calls startShakeAndFlash(true).
            if(player.frame == 33)
                startShakeAndFlash(true);
            actor.velY = 0;
            checkPlayerHits();
            break;

        case 35: // '#'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame == 1 || actor.frame == 4)
                actor.velX = direction * 5;
            else
            if(actor.frame == 6)
                actor.velX = direction * 5;
            else
                actor.velX = 0;
            actor.velY = 0;
            if(player.frame == 18 || player.frame == 12 || player.frame == 23)
                startShakeAndFlash(false);
            else
            if(player.frame == 37)
                startShakeAndFlash(true);
            checkPlayerHits();
            break;

        case 36: // '$'
            direction = player.facing != 0 ? -1 : 1;
            if(actor.frame == 8)
                actor.velX = direction * 10;
            else
                actor.velX = 0;
            actor.velY = 0;
            if(player.frame == 15)
                startShakeAndFlash(true);
            else
            if(player.frame == 8)
                startShakeAndFlash(false);
            checkPlayerHits();
            break;

        case 37: // '%'
            direction = player.facing != 0 ? -1 : 1;
            actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            if(player.frame == 32)
                startShakeAndFlash(true);
            else
            if(player.frame == 19)
                startShakeAndFlash(false);
            break;

        case 38: // '&'
            direction = player.facing != 0 ? -1 : 1;
            actor.velX = 0;
            actor.velY = 0;
            checkPlayerHits();
            // Each listed player frame spawns a warning, and from frame 22 on it also calls
            // startShakeAndFlash(false). Frame 27 spawns the flyer and then calls startShakeAndFlash(true).
            if(player.frame == 1 || player.frame == 4 || player.frame == 7 || player.frame == 10 || player.frame == 12 || player.frame == 14 || player.frame == 16 || player.frame == 18 || player.frame == 21 || player.frame == 22 || player.frame == 23)
            {
                if(player.frame >= 22)
                    startShakeAndFlash(false);
                spawnWarning(actor.x, actor.y, actor.facing);
            } else
            if(player.frame == 27)
            {
                spawnFlyer(actor.x, actor.y, actor.facing);
                startShakeAndFlash(true);
            }
            break;

        // default sits before case 41, but Java matches cases by value, so action 41 still reaches
        // its own case.
        default:
            break;

        case 41: // ')'
            direction = player.facing != 0 ? -1 : 1;
            // Only frames 1–2 and 20–21 set velX to 10 per direction unit. Other frames keep the
            // previous velX.
            if(actor.frame > 0 && actor.frame < 3 || actor.frame > 19 && actor.frame < 22)
                actor.velX = direction * 10;
            checkPlayerHits();
            break;
        }

        // Runs after the velocities are set, so the camera tracks the player on every tick
        // whatever the action.
        if(camera != null)
            camera.follow(player);

        if(actor.isAnimationDone())
        {
            if(actor.actionState == 26)
                hurtWindow = recoverMax;
            else
            if(actor.actionState == 4)
                runResumeTimer = 8;
            else
            if(actor.actionState == 34 || actor.actionState == 35 || actor.actionState == 36 || actor.actionState == 37 || actor.actionState == 38 || actor.actionState == 39)
                endAttack();
            // A row whose entry 0 equals GameUtil.chainMark chains into another action. Entry 3
            // gives the next action, and the value 100 means a finisher picked from lastSkill: 0
            // to 5 map to 34 to 39. Any other row replays the same action.
            if(GameUtil.nextActions[actor.kind][actor.actionState][0] == GameUtil.chainMark)
                if(GameUtil.nextActions[actor.kind][actor.actionState][3] == 100)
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
                    changeActorState(actor, GameUtil.nextActions[actor.kind][actor.actionState][3]);
                }
            else
                changeActorState(actor, actor.actionState);
        }
    }

    /**
     * Unlike changeActorState, this spawns nothing. Action 0 clears both params slots, and action
     * 2 sets slot IDX_MOVE_X to +1 for facing 0 and −1 otherwise.
     */
    private void setActorState(MenuItem actor, int action)
    {
        switch(action)
        {
        case 0: // '\0'
            actor.stats[IDX_MOVE_X] = 0;
            actor.stats[IDX_MOVE_Y] = 0;
            break;

        case 2: // '\002'
            if(actor.facing == 0)
                actor.stats[IDX_MOVE_X] = 1;
            else
                actor.stats[IDX_MOVE_X] = -1;
            break;
        }
        actor.setAction(action, 0);
        actor.pending = false;
    }

    private void changeActorState(MenuItem actor, int action) {
        switch (action) {
            case 28:
                spawnMarker(actor.x, actor.y);
                break;
            // The effect spawns at the player's position even when another actor is given.
            case 33:
                spawnEffect(player.x, player.y);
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

    private static boolean faceDirection(MenuItem actor, int delta)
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

    private void tryStartEnemySpecial(MenuItem actor)
    {
        // The retreat setup runs only once GameUtil.stateD reaches 0 or below. The facing sign in
        // params is refreshed on every call.
        if(GameUtil.stateD <= 0)
        {
            canFire = true;
            applyAction(actor, 12);
            isBossRetreat = true;
            spawnSpecialMoveMark(actor);
            setState((byte)4);
            actor.stats[specialChargeSlot] = 0;
        }
        actor.stats[IDX_MOVE_X] = actor.facing == 0 ? 1 : -1;
    }

    private void tryStartSlam()
    {
        // Needs full charge (100 or more) and GameUtil.slamCooldown at 0 or below. Setting slamCooldown to 30
        // blocks a new start until it falls back.
        if(charge >= chargeMax && GameUtil.slamCooldown <= 0)
        {
            // Charge is spent only when not animating and unlocked[4] is false. Otherwise the slam
            // keeps the charge.
            if(!animating && !unlocked[4])
                charge = 0;
            contacted = false;
            slamActive = true;
            GameUtil.slamCooldown = 30;
            attackChainStep = 0;
            attackChainTimer = 0;
            changeActorState(player, 32);
            bossBattle = true;
            spawnSpecialMoveMark(player);
            setState((byte)4);
        }
    }

    /**
     * Clears the attack flags and returns the player to action 40, which also clears the input
     * direction.
     */
    private void endAttack()
    {
        slamActive = false;
        attackChainStep = 0;
        attackChainTimer = 0;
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
            if(SpriteManager.groups[5][i].kind == 5 || SpriteManager.groups[5][i].kind == 1 || SpriteManager.groups[5][i].kind == 6 || SpriteManager.groups[5][i].kind == 7 || SpriteManager.groups[5][i].kind == 8)
                applyAction(SpriteManager.groups[5][i], 0);

    }

    // A second press of the same direction within the timer window switches the player to action 4.
    private void checkDoubleTapRun() {
        if (doubleTapTimer <= 0) {
            doubleTapKeys = 0;
            doubleTapTimer = 6;
            return;
        }
        doubleTapTimer--;
        if (GameScreen.isPressed(16400) || GameScreen.isPressed(32832) || GameScreen.isPressed(8448)
                || GameScreen.isPressed(4100)) {
            // This is a bitwise test. Any key held now that was also remembered from the earlier
            // press counts as a repeat.
            if ((doubleTapKeys & GameScreen.framePresses) != 0) {
                changeActorState(player, 4);
                doubleTapKeys = 0;
            } else {
                doubleTapKeys = GameScreen.framePresses;
                doubleTapTimer = 6;
            }
        }
    }

    private void drawWorld(Graphics g) {
        // The screen is cleared to black before the camera draws, so uncovered areas stay black.
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        camera.render(g);
    }

    private void spawnMapMarker(int action) {
        // Centres the marker on screen in world coordinates. For example, a 240-wide screen gives
        // Camera.offsetX + 120.
        MenuItem marker = MenuItem.create(24, Camera.x + (GameScreen.screenWidth>>1), (GameScreen.screenHeight>>1) + Camera.y, (byte)2);
        SpriteManager.add(1, marker);
        marker.setAction(action, 0);
    }

    private void drawMapScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setFont(GameUtil.defaultFont);
        g.setClip(0, 0, GameScreen.screenWidth, mapViewHeight);
        for(int i = 0; i < SpriteManager.groups[1].length; i++)
        {
            MenuItem sprite;
            if((sprite = SpriteManager.groups[1][i]).kind == 24)
            {
                if(sprite.isAnimationDone())
                    sprite.setAction(sprite.actionState, 0);
                sprite.setPosition(Camera.x + mapScrollX, Camera.y + mapScrollY);
                sprite.draw(g);
                // These counters cycle from 1 to pulseMaxRadius and then wrap to 1. pulseRadius and
                // secondPulseRadius are used as the radii of the pulsing circles.
                pulseRadius++;
                if(pulseRadius > pulseMaxRadius)
                    pulseRadius = 1;
                pulseCounter++;
                if(pulseCounter > pulseMaxRadius)
                    pulseCounter = 1;
                secondPulseRadius++;
                if(secondPulseRadius > pulseMaxRadius)
                    secondPulseRadius = 1;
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
                        g.drawImage(markerImage, mapMarkerOffsets[GameState.getInstance().ids[n]][0] + mapScrollX, mapMarkerOffsets[GameState.getInstance().ids[n]][1] + mapScrollY, Graphics.HCENTER|Graphics.VCENTER);
                    Draw.drawArc(g, mapMarkerOffsets[enteredChapter][0] + mapScrollX, mapMarkerOffsets[enteredChapter][1] + mapScrollY, pulseRadius, pulseRadius, 0, 360, 0xff0000);
                    Draw.drawArc(g, mapMarkerOffsets[enteredChapter][0] + mapScrollX, mapMarkerOffsets[enteredChapter][1] + mapScrollY, secondPulseRadius, secondPulseRadius, 0, 360, 0xff0000);
                    g.setColor(0xffffff);
                    g.setFont(GameUtil.defaultFont);
                    g.drawString(labels[currentLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                } else

                if(activeTab == 1)
                {
                    for(int n = 0; n < GameState.getInstance().ids.length; n++)
                        g.drawImage(markerImage, mapMarkerOffsets[GameState.getInstance().ids[n]][0] + mapScrollX, mapMarkerOffsets[GameState.getInstance().ids[n]][1] + mapScrollY, Graphics.HCENTER|Graphics.VCENTER);
                    g.setColor(0xffffff);
                    g.drawString(labels[activeLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                } else
                if(activeTab == 0)
                {
                    Draw.drawArc(g, mapMarkerOffsets[enteredChapter][0] + mapScrollX, mapMarkerOffsets[enteredChapter][1] + mapScrollY, pulseRadius, pulseRadius, 0, 360, 0xff0000);
                    Draw.drawArc(g, mapMarkerOffsets[enteredChapter][0] + mapScrollX, mapMarkerOffsets[enteredChapter][1] + mapScrollY, secondPulseRadius, secondPulseRadius, 0, 360, 0xff0000);
                    g.setColor(0xffffff);
                    g.drawString(labels[currentLabelIndex], 0, 0, Graphics.TOP|Graphics.LEFT);
                }
                long currentTime;
                // Advances the arrow frame once every mapArrowInterval milliseconds. It wraps after
                // mapArrowLastFrame, so there are mapArrowLastFrame + 1 steps.
                if((currentTime = System.currentTimeMillis()) >= lastFrameTime + mapArrowInterval)
                {
                    mapArrowFrame++;
                    if(mapArrowFrame > mapArrowLastFrame)
                        mapArrowFrame = 0;
                    lastFrameTime = currentTime;
                }
                // An arrow is shown only on sides where the map can still scroll.
                if(mapScrollX > 0)
                    Draw.drawRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), mapArrowLastFrame * mapArrowStep - mapArrowFrame * mapArrowStep, mapViewHeight >> 1);

                if(mapScrollX < maxScrollX)
                    Draw.drawRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getWidth() >> 1) + mapArrowFrame * mapArrowStep - mapArrowLastFrame * mapArrowStep, mapViewHeight >> 1, 2);
                if(mapScrollY > 0)
                    Draw.drawRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getHeight()) >> 1, mapArrowLastFrame * mapArrowStep - mapArrowFrame * mapArrowStep, 6);
                if(mapScrollY < mapViewHeight)
                    Draw.drawRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), GameScreen.screenWidth - (arrowImage.getHeight()) >> 1, mapViewHeight - arrowImage.getHeight() + mapArrowFrame * mapArrowStep - mapArrowLastFrame * mapArrowStep, 4);
                // The clip moves from the map area to the legend panel below mapViewHeight.
                g.setClip(0, mapViewHeight, GameScreen.screenWidth, panelHeight);
                Draw.drawArc(g, legendX + pulseMaxRadius, legendY + pulseMaxRadius, pulseRadius, pulseRadius, 0, 360, 0xff0000);
                Draw.drawArc(g, legendX + pulseMaxRadius, legendY + pulseMaxRadius, secondPulseRadius, secondPulseRadius, 0, 360, 0xff0000);
                g.setColor(0xffffff);

                int legendMarkerX = (legendX + pulseMaxRadius) - (markerImage.getWidth() >> 1);
                int markerY = (legendY + (pulseMaxRadius * 2)) - (g.getFont().getHeight() >> 1);
                g.drawString("主角位置", legendX + (pulseMaxRadius * 2), markerY - pulseMaxRadius, Graphics.TOP|Graphics.LEFT);
                g.drawImage(markerImage, legendMarkerX, markerY, Graphics.TOP|Graphics.LEFT);
                g.drawString("任务地点", legendX + pulseMaxRadius * 2, markerY, Graphics.TOP|Graphics.LEFT);
                int textY = markerY + pulseMaxRadius;
                g.drawString("方向键控制地图位置", 10, textY, Graphics.TOP|Graphics.LEFT);
                if(!animating && (GameUtil.currentMapId != 49) && activeLabelIndex != currentLabelIndex && activeLabelIndex != currentLabelIndex)
                    g.drawString("*键切换地图", 10, textY + pulseMaxRadius, Graphics.TOP|Graphics.LEFT);
            }
        }
        GameUtil.textRenderer.color = 0xffffff;
        // The label is right-aligned by twice the renderer width and sits one line height above
        // the bottom.
        GameUtil.textRenderer.drawPlainText(g, "返回", GameScreen.screenWidth - (GameUtil.textRenderer.getCharWidth() << 1), GameScreen.screenHeight - GameUtil.textRenderer.lineHeight, Graphics.TOP|Graphics.LEFT);
    }

    private void drawDialog(Graphics g, String text1, String text2, int textColor)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;
        // Box width is the text1 width plus two border widths plus 10. With text 100 and border 8,
        // that is 126. text2 is not measured.
        int dialogWidth = GameUtil.textRenderer.measureWidth(text1) + (borderImage.getWidth() << 1) + 10;
        // The height fits two lines, one border height and 6 spare pixels. The box is then centred
        // on screen.
        int dialogHeight = (GameUtil.textRenderer.lineHeight << 1) + borderImage.getHeight() + 6;
        int dialogX = (GameScreen.screenWidth>>1) - (dialogWidth >> 1);
        int dialogY = (GameScreen.screenHeight>>1) - (dialogHeight >> 1);
        g.setColor(Palette.colors[3]);
        g.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
        Draw.drawFrame(g, borderImage, background, dialogX, dialogY, dialogWidth, dialogHeight);
        GameUtil.textRenderer.color = textColor;
        GameUtil.textRenderer.drawPlainText(g, text1, dialogX + borderImage.getWidth(), dialogY + (borderImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
        // The second line starts one line height plus 3 pixels below the first.
        GameUtil.textRenderer.drawPlainText(g, text2, dialogX + borderImage.getWidth(), dialogY + (borderImage.getHeight() >> 1) + GameUtil.textRenderer.lineHeight + 3, Graphics.TOP|Graphics.LEFT);
    }

    private void drawMessageBox(Graphics g, String text, int messageColor)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;
        // This is the single-line form of drawDialog, with no extra height padding.
        int messageBoxWidth = GameUtil.textRenderer.measureWidth(text) + (borderImage.getWidth() << 1) + 10;
        int messageBoxHeight = GameUtil.textRenderer.lineHeight + borderImage.getHeight();
        int messageBoxX = (GameScreen.screenWidth>>1) - (messageBoxWidth >> 1);
        int messageBoxY = (GameScreen.screenHeight>>1) - (messageBoxHeight >> 1);
        g.setColor(Palette.colors[3]);
        g.fillRect(messageBoxX, messageBoxY, messageBoxWidth, messageBoxHeight);
        Draw.drawFrame(g, borderImage, background, messageBoxX, messageBoxY, messageBoxWidth, messageBoxHeight);
        GameUtil.textRenderer.color = messageColor;
        GameUtil.textRenderer.drawPlainText(g, text, messageBoxX + borderImage.getWidth(), messageBoxY + (borderImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
    }

    public byte gameState = 0;
    public static boolean debug = false;
    private static ScrollText debugArea = null;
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
    public String hint = null;
    public long lastMenuArrowTime;
    public DialogScreen dialogScreen;
    public int menuArrowInterval;
    public int menuArrowFrame;
    public int menuArrowLastFrame;
    public int menuArrowStep;
    private Vector textLines;
    private int linesPerPage;
    private int pageStart;
    private Font textFont;
    public byte menuState;
    public byte menuIndex;
    public byte previousMenuIndex;
    public byte currentMenuIndex;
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
        this.pageStart = 0;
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
    private void recordMenuMove(byte oldIndex, byte newIndex) {
        if (oldIndex == newIndex) {
            return;
        }
        this.previousMenuIndex = oldIndex;
        this.currentMenuIndex = newIndex;
    }

    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        Draw.drawImage(g, this.backgroundImg, (GameScreen.screenWidth - this.backgroundImg.getWidth()) >> 1, 0, 0);
        switch (this.menuState) {
            case 0: {
                long timeNow = System.currentTimeMillis();
                // The blink step cycles 0 to menuArrowLastFrame inclusive, advancing at most once per
                // menuArrowInterval milliseconds. The arrows move outward by menuArrowFrame times
                // menuArrowStep.
                if (timeNow >= this.lastMenuArrowTime + this.menuArrowInterval) {
                    this.menuArrowFrame++;
                    if (this.menuArrowFrame > this.menuArrowLastFrame) {
                        this.menuArrowFrame = 0;
                    }
                    this.lastMenuArrowTime = timeNow;
                }
                g.setColor(0);
                g.fillRect((GameScreen.screenWidth - this.selectionBarWidth) >> 1, this.selectionBarY - 3, this.selectionBarWidth, this.menuTitlesImg.getHeight() + 6);
                Draw.drawRegion(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), (GameScreen.screenWidth - (this.arrowImg.getWidth() >> 1)) >> 1, (this.upperArrowY - this.arrowImg.getHeight()) - (this.menuArrowFrame * this.menuArrowStep), 5);
                Draw.drawRegion(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), (GameScreen.screenWidth - (this.arrowImg.getWidth() >> 1)) >> 1, this.lowerArrowY + this.arrowImg.getHeight() + (this.menuArrowFrame * this.menuArrowStep), 6);
                this.buttonImg.getWidth();
                // The frame is two character widths wider than the item text, about one extra on
                // each side.
                int itemFrameWidth = GameUtil.defaultFont.charWidth('单') * (GameTexts.menuItems[this.menuIndex].length() + 2);
                int x = (GameScreen.screenWidth - itemFrameWidth) >> 1;
                int y = (((GameScreen.screenHeight - (this.buttonImg.getHeight() * 2)) - this.menuTitlesImg.getHeight()) - this.menuBottomOffset) + this.buttonImg.getHeight() + 10;
                this.menuTitlesImg.getHeight();
                int itemTextX = (GameScreen.screenWidth - (GameTexts.menuItems[this.menuIndex].toCharArray().length * GameUtil.textRenderer.getCharWidth())) >> 1;
                g.setColor(0);
                g.fillRect(0, y, GameScreen.screenWidth, GameUtil.textRenderer.lineHeight);
                // Item 6 gets the colour value 0xFF0000, and every other item gets 0xFFFFFF.
                if (this.menuIndex == 6) {
                    GameUtil.textRenderer.color = 16711680;
                } else {
                    GameUtil.textRenderer.color = 16777215;
                }
                GameUtil.textRenderer.drawPlainText(g, GameTexts.menuItems[this.menuIndex], itemTextX, y, 20);
                drawFrameCorners(g, this.frameImg, x - 10, y - 3, itemFrameWidth + 14, this.menuTitlesImg.getHeight() + 6);
                break;
            }
            case 1:
            case 3:
            case 4:
            case 5: {
                g.setFont(GameUtil.defaultFont);
                int w = GameScreen.screenWidth;
                int h = GameScreen.screenHeight;
                int panelLeft = (GameScreen.screenWidth - w) >> 1;
                int panelTop = (GameScreen.screenHeight - h) >> 1;
                g.setColor(Palette.colors[3]);
                g.fillRect(panelLeft, panelTop, w, h);
                Draw.drawFrame(g, this.frameImg, this.frameFillImg, panelLeft, panelTop, w, h);
                // menuTitlesImg is a strip of 8 equal titles, and item n uses slice n-1. For
                // example, an 800-wide strip gives 100-wide titles, and item 4 is cut from x 300.
                int titleWidth = this.menuTitlesImg.getWidth() / 8;
                int titleX = (GameScreen.screenWidth - titleWidth) >> 1;
                Draw.drawRegion(g, this.menuTitlesImg, (this.menuIndex - 1) * titleWidth, 0, titleWidth, this.menuTitlesImg.getHeight(), titleX, 10);
                Draw.drawFrame(g, this.frameImg, this.frameFillImg, titleX - 5, 7, titleWidth + 10, this.menuTitlesImg.getHeight() + 6);
                switch (this.menuState) {
                    case 1:
                    case 3:
                        // States 1 and 3 share the code up to the return; these checks separate
                        // their bodies.
                        if (1 == this.menuState) {
                            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                            GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                            GameUtil.textRenderer.color = 0;
                            GameUtil.textRenderer.drawWrapped(g, "重新开始游戏会导致之前游戏记录全部丢失(但会保留激活成功功能)，确定要继续吗？", 5, 50, GameScreen.screenWidth - 10, GameScreen.screenHeight - 100, 20);
                        }
                        if (3 == this.menuState) {
                            g.setColor(0);
                            // Both music labels start at the x derived from the off label's width,
                            // so the text does not jump when toggled.
                            int musicLabelX = (GameScreen.screenWidth - g.getFont().stringWidth(GameTexts.musicOffLabel)) - 30;
                            if (GameUtil.musicOn) {
                                g.drawString(GameTexts.musicOnLabel, musicLabelX, 140, 20);
                            } else {
                                g.drawString(GameTexts.musicOffLabel, musicLabelX, 140, 20);
                            }
                            fillFrame(g, 0, 230, GameScreen.screenWidth, GameScreen.screenHeight - 230);
                            GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                            GameUtil.textRenderer.color = 0;
                            GameUtil.textRenderer.drawWrapped(g, this.musicHint, 20, 250, GameScreen.screenWidth - 40, GameScreen.screenHeight - 250, 20);
                            long timeNow = System.currentTimeMillis();
                            if (timeNow >= this.lastMenuArrowTime + this.menuArrowInterval) {
                                this.menuArrowFrame++;
                                if (this.menuArrowFrame > this.menuArrowLastFrame) {
                                    this.menuArrowFrame = 0;
                                }
                                this.lastMenuArrowTime = timeNow;
                            }
                            // The arrow sits left of the label and bobs sideways with the blink
                            // step.
                            int musicArrowX = (musicLabelX - this.arrowImg.getWidth()) + (this.menuArrowFrame * this.menuArrowStep);
                            int musicArrowY = 140 + ((g.getFont().getHeight() - this.arrowImg.getHeight()) >> 1);
                            Draw.drawRegion(g, this.arrowImg, this.arrowImg.getWidth() >> 1, 0, this.arrowImg.getWidth() >> 1, this.arrowImg.getHeight(), musicArrowX, musicArrowY, 2);
                        }
                        drawAfterEffect(g);
                        // States 1, 3, 4 and 5 return here, so they never reach the
                        // drawAfterEffect at the end of the method.
                        return;
                    case 4: {
                        g.setColor(0);
                        int pageTop = this.menuTitlesImg.getHeight() + 15;
                        g.setFont(GameUtil.defaultFont);
                        // textLines is filled by layoutText in the same update that enters state
                        // 4, and cleared when this state is left.
                        drawTextPage(g, this.pageStart, 10, pageTop);
                        // Page n of total, where total rounds up. For example, 10 lines at 4 per
                        // page shows "1/3" on the first page.
                        int pageNow = (this.pageStart / this.linesPerPage) + 1;
                        int pageCount = this.textLines.size() / this.linesPerPage;
                        int extraPage = this.textLines.size() % this.linesPerPage == 0 ? 0 : 1;
                        String pageStr = String.valueOf(pageNow) + "/" + String.valueOf(pageCount + extraPage);
                        g.drawString(pageStr, (GameScreen.screenWidth - GameUtil.defaultFont.stringWidth(pageStr)) >> 1, (GameScreen.screenHeight - GameUtil.defaultFont.getHeight()) - 10, 20);
                        drawAfterEffect(g);
                        return;
                    }
                    case 5:
                        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                        GameUtil.textRenderer.color = 0;
                        for (int i = 0; i < GameTexts.contactInfo.length; i++) {
                            GameUtil.textRenderer.drawPlainText(g, GameTexts.contactInfo[i], GameScreen.screenWidth >> 1, (GameUtil.defaultFont.getHeight() * i) + 4, 17);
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
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 16777215;
                    GameUtil.textRenderer.drawPlainText(g, "确定要退出游戏吗？", (GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("确定要退出游戏吗？")) >> 1, (GameScreen.screenHeight - GameUtil.defaultFont.getHeight()) >> 1, 20);
                    g.setColor(16777215);
                    g.drawString("是", 0, GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                    g.drawString("否", GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("否"), GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                }
                break;
            default:
                break;
        }
        drawAfterEffect(g);
    }

    // Draws the four corners of a frame, each with its own transform and anchor.
    private static void drawFrameCorners(Graphics g, Image img, int x, int y, int w, int h) {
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
            if (GameScreen.isPressed(-1)) {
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
                if (GameScreen.isPressed(4100)) {
                    byte indexBefore = this.menuIndex;
                    this.menuIndex--;
                    if (this.menuIndex == 3) {
                        this.menuIndex = 2;
                    }
                    if (this.menuIndex == 0) {
                        this.menuIndex = 7;
                    }
                    recordMenuMove(indexBefore, this.menuIndex);
                    return;
                }
                if (GameScreen.isPressed(8448)) {
                    byte indexBefore = this.menuIndex;
                    this.menuIndex++;
                    if (this.menuIndex == 3) {
                        this.menuIndex = 4;
                    }
                    if (this.menuIndex == 8) {
                        this.menuIndex = 1;
                    }
                    recordMenuMove(indexBefore, this.menuIndex);
                    return;
                }
                if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld()) {
                    break;
                }
                // The state takes the item number, so each item's screen is the menu state of the
                // same value; states 1 to 5 draw their title from that number.
                this.menuState = this.menuIndex;
                if (this.menuIndex == 1) {
                    try {
                        // When record 0 exists, starting anew first asks for confirmation and the
                        // menu stays in state 1. Otherwise the game starts at once.
                        if (Draw.readRecord(0) != null) {
                            this.dialog = new DialogBox(GameUtil.textRenderer);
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
                    } catch (Exception e) {
                    }
                    GameMIDlet.getInstance().destroyApp(true);
                    return;
                }
                if (this.menuIndex == 2) {
                    try {
                        freeScreenImgs();
                        loadProgress();
                        if (this.hasSavedGame) {
                            enterLevel();
                        } else {
                            enterGame();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs even if loading failed, so the menu is back at the item list on
                    // return.
                    freeScreenImgs();
                    this.menuState = 0;
                    return;
                }
                if (this.menuIndex == 3) {
                    this.dialog = new DialogBox(GameUtil.textRenderer);
                    this.dialog.closeOnKey = false;
                    this.dialogPrompt = GameUtil.musicOn ? "关闭音乐可以使游戏更顺畅哦！" : "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    this.dialog.setText(this.dialogPrompt);
                    DialogBox.active = true;
                    if (GameUtil.musicOn) {
                        this.musicHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                        return;
                    }
                    this.musicHint = "关闭音乐可以使游戏更顺畅哦！";
                    return;
                }
                if (this.menuIndex == 4) {
                    // The page height leaves room for the title above and one text line for the
                    // page counter below.
                    layoutText(new StringBuffer("故事简介\n\n生于现代的主角偶然被带回了过去的赤壁战场中，阴差阳错的加入了孙刘联军，并遇到了同样被时间所束缚的女孩曹华...\n\n操作说明\n\n数字键Fn+2468或方向键控制上下左右方向\nFn+5键或中心键攻击\nFn+9键使用极限攻击\n0键查看小地图"), GameUtil.defaultFont, GameScreen.screenWidth - 20, GameScreen.screenHeight - this.menuTitlesImg.getHeight() - 15 - GameUtil.textRenderer.lineHeight);
                    this.dialog = new DialogBox(GameUtil.textRenderer);
                    return;
                }
                if (this.menuIndex == 5) {
                    this.dialog = new DialogBox(GameUtil.textRenderer);
                    return;
                }
                break;
            case 1:
                try {
                    // State 1 only reacts to keys while record 0 exists.
                    if (Draw.readRecord(0) != null) {
                        if (this.dialog != null) {
                            this.dialog.update();
                        }
                        if (GameScreen.isPressed(262176) || GameScreen.isPressed(65536) || isConfirmHeld()) {
                            freeScreenImgs();
                            enterGame();
                            break;
                        }
                        if (GameScreen.isPressed(131072) || isCancelHeld()) {
                            this.menuState = 0;
                        }
                    }
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
            case 3:
                if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld()) {
                    if (!GameScreen.isPressed(131072) && !isCancelHeld()) {
                        break;
                    }
                    this.menuState = 0;
                    return;
                }
                // Each press flips music, and the hint then describes the opposite action, which
                // is what the next press would do.
                if (GameUtil.musicOn) {
                    GameUtil.musicOn = false;
                    SoundPlayer.stop();
                    GameUtil.textRenderer.resetScroll();
                    this.musicHint = "开启音乐可以增强游戏的体验感，但是也要注意周围朋友的休息和手机的剩余电量哦~";
                    return;
                }
                GameUtil.musicOn = true;
                SoundPlayer.play(this.resumeTrack);
                GameUtil.textRenderer.resetScroll();
                this.musicHint = "关闭音乐可以使游戏更顺畅哦！";
                return;
            case 4:
                if (GameScreen.isPressed(131072) || isCancelHeld()) {
                    // Dropping the lines means re-entering item 4 lays the text out again.
                    this.textLines = null;
                    this.menuState = 0;
                    return;
                } else if (GameScreen.isPressed(4100) || GameScreen.isPressed(16384)) {
                    this.pageStart -= this.linesPerPage;
                    if (this.pageStart < 0) {
                        this.pageStart = 0;
                        return;
                    }
                    break;
                } else if (GameScreen.isPressed(8192) || GameScreen.isPressed(32768)) {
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
                if (!GameScreen.isPressed(131072) && !isCancelHeld()) {
                    break;
                }
                this.menuState = 0;
                this.dialog = null;
                return;
            case 7:
                if (this.exitConfirm) {
                    if (GameUtil.exitThroughPromo) {
                        if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld()) {
                            if (!GameScreen.isPressed(131072) && !isCancelHeld()) {
                                break;
                            }
                            this.menuState = 0;
                            this.exitConfirm = false;
                            return;
                        }
                        setState((byte) 25);
                        return;
                    }
                    if (GameUtil.exitImmediately) {
                        if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld()) {
                            if (!GameScreen.isPressed(131072) && !isCancelHeld()) {
                                break;
                            }
                            this.menuState = 0;
                            this.exitConfirm = false;
                            return;
                        }
                        GameScreen.running = false;
                        return;
                    }
                    break;
                }
                if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld()) {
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

    private static boolean isConfirmHeld() {
        return false;
    }

    private void drawDialogScreen(Graphics g) {
        this.dialogScreen.render(g);
    }

    private void updateDialogScreen() {
        this.dialogScreen.update();
    }

    // Slides the message in from the left, holds it centred for a few frames, then slides it out.
    private boolean drawScrollingText(Graphics g) {
        if (this.hint == null) {
            return false;
        }
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        // Box width is one char width per character plus 10, e.g. 5 characters of width 12 give
        // 70.
        this.messageWidth = (this.hint.toCharArray().length * GameUtil.textRenderer.getCharWidth()) + 10;
        this.messageHeight = GameUtil.textRenderer.lineHeight + 6;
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
        fillFrame(g, this.messageX, this.messageY, this.messageWidth, this.messageHeight);
        GameUtil.textRenderer.color = 0;
        GameUtil.textRenderer.drawPlainText(g, this.hint, this.messageX + 1, this.messageY + 3, 20);
        // Returns true once, on the frame the message passes the right edge. Position, pause and
        // speed reset for the next run, but message itself is left set.
        if (this.messageX > GameScreen.screenWidth) {
            this.messageX = -30;
            this.messagePause = 0;
            this.messageSpeed = 0;
            return true;
        }
        return false;
    }

    private static ScrollText scrollText = null;
    public boolean newState = false;
    public MenuItem[] effectSprites;
    public MenuItem banner;
    public boolean locked = false;
    public boolean scriptFinished = false;
    public Image imgTask;
    public boolean hurt = false;
    public boolean knockedDown = false;
    public byte startTile = 19;
    public String missionName = null;
    public int rewardSlide;
    public int rewardSlideStep;
    public boolean canSkip;

    private void drawRewardDialog(Graphics g)
    {
        GameUtil.textRenderer.setFont(GameUtil.defaultFont);
        GameUtil.textRenderer.color = 0;

        // A character's cell is its glyph plus the 1 px gap that drawWrapped counts when it
        // breaks lines, so the box holds as many characters per line as drawWrapped puts there.
        int cell = GameUtil.textRenderer.getCharWidth() + 1;
        // Characters that fit across the screen, minus one for margin; e.g. a 176 px screen with
        // 12 px characters gives 176 / 13 - 1 = 12.
        int lineChars = (GameScreen.screenWidth / cell) - 1;
        int left = 0;
        int boxWidth = 0;
        int boxHeight = 0;
        int top = 0;

        int length = 0;
        int lineCount = 0;

        // missionName must be set before this draws, or toCharArray throws NullPointerException.
        if ((length = missionName.toCharArray().length) <= lineChars) {
            // The 8 px is 4 px padding on each side, matching the +4 text offsets below.
            boxWidth = (cell * missionName.toCharArray().length) + 8;
            boxHeight = GameUtil.textRenderer.lineHeight + 8;
        }
        else {
            // Past one line the box spans lineChars characters and gets length / lineChars + 1
            // lines, e.g. 30 characters at 13 per line gives 3 lines.
            lineCount = (length / lineChars) + 1;
            boxWidth = lineChars * cell;
            boxHeight = lineCount * GameUtil.textRenderer.lineHeight + 8;
        }

        left = (GameScreen.screenWidth - boxWidth) >> 1;
        // The box is centred, then raised 30 px.
        top = ((GameScreen.screenHeight - boxHeight) >> 1) - 30;

        if (canSkip) {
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
    private static void fillFrame(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(Palette.colors[1]);
        g.fillRect(x, y, width, height);

        g.setColor(Palette.colors[2]);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);

        g.setColor(Palette.colors[3]);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    private void spawnBullet(int x, int y, byte dir, int action)
    {
        MenuItem actor = MenuItem.create(22, x, y, (byte) 2);
        SpriteManager.add(6, actor);

        actor.setAction(action, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.facing = dir;
        initStats(actor);
    }

    private void placeBanner()
    {
        banner.setAction(0, 0);
        // The banner starts over at the player; drawBanner hides it when its animation ends.
        banner.setPosition(player.x, player.y);
        banner.visible = true;
    }

    private void spawnEffect(int x, int y)
    {
        // effectSprites is a fixed pool: the first hidden slot is reused, and if all are visible no
        // effect appears.
        for (int n = 0; n < effectSprites.length; n++)
            if (effectSprites[n].visible == false) {
                effectSprites[n].visible = true;
                effectSprites[n].setAction(GameUtil.randomInRange(3, 5), 0);
                effectSprites[n].setPosition(x, y);
                return;
            }
    }

    private static void updateDecorations()
    {
        for (int i = 0; i < SpriteManager.groups[1].length; i++) {
            MenuItem actor = SpriteManager.groups[1][i];

            switch (actor.kind) {
                case 16:
                case 17:
                case 29:
                    if (actor.isAnimationDone())
                        actor.setAction(actor.actionState, 0);
                    break;
            }
        }
    }

    private void updateDoors()
    {
        for (int i = 0; i < SpriteManager.groups[7].length; i++) {
            MenuItem actor = SpriteManager.groups[7][i];

            if (mapCleared) {
                if (GameState.itemFlags[actor.target]) {
                    // On level 44 a set flag never makes an item visible.
                    if (storyNumber != 44)
                        actor.visible = true;
                } else {
                    actor.visible = false;
                }

                // While animating, items whose itemIndex is below GameUtil.currentMapId stay hidden even
                // if their flag is set.
                if (animating && actor.target < GameUtil.currentMapId)
                    actor.visible = false;
            } else {
                actor.visible = false;
            }

            switch (actor.kind) {
                case 23:
                    if (actor.visible && actor.isAnimationDone())
                        actor.setAction(actor.actionState, 0);
                    break;
            }
        }
    }

    private void updateWaveState()
    {
        // Special levels skip the wave count entirely.
        if (isSpecialLevel()) {
            mapCleared = true;
            return;
        }

        // Layer 5 empty counts idle frames; idleTicks stops at 31, so the byte never overflows.
        if (SpriteManager.groups[5].length == 0) {
            mapCleared = true;

            if (phase <= 30)
                phase++;

            // mapCleared is already true here, so these conditions hold it true without running
            // any script.
            if (animating == false || frozen || GameUtil.currentMapId != 0 || slamActive || bossBattle)
                return;

            // begin1 then begin2 play once each after 10 idle frames; at beginStage 2 nothing more
            // is loaded.
            if (phase >= 10) {
                if (beginStage == 0) {
                    loadScript("begin1");
                    beginStage = 1;
                } else if (beginStage == 1) {
                    loadScript("begin2");
                    beginStage = 2;
                }

                mapCleared = true;
            } else {
                // Fewer than 10 idle frames undoes the true set above.
                mapCleared = false;
            }
        } else {
            mapCleared = false;
        }
    }

    private static void updateSavePoints()
    {
        for (int i = 0; i < SpriteManager.groups[10].length; i++) {
            MenuItem actor = SpriteManager.groups[10][i];

            switch (actor.kind) {
                case 44:
                    if (actor.isAnimationDone())
                        actor.setAction(0, 0);
                    break;
            }
        }
    }

    private void updateMarkers()
    {
        for (int cur = 0; cur < SpriteManager.groups[9].length; cur++) {
            MenuItem actor = SpriteManager.groups[9][cur];

            switch (actor.kind) {
                case 14:
                    switch (actor.actionState) {
                        case 0:
                        case 1:
                        case 14:
                            // Actions 0, 1 and 14 include markers from spawnMarker; they reverse
                            // on obstacles using the game's direction and are removed when done.
                            faceDirection(actor, direction);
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
        for (int i = 0; i < effectSprites.length; i++) {
            if (effectSprites[i].visible) {
                // Hiding a finished effect frees its slot for spawnEffect.
                if (effectSprites[i].isAnimationDone())
                    effectSprites[i].visible = false;
                else
                    effectSprites[i].draw(g);
            }
        }
    }

    private void drawRunEffect(Graphics g)
    {
        if (selected.visible) {
            if (selected.isAnimationDone())
                selected.visible = false;
            else
                selected.draw(g);
        }
    }

    private void placeRunEffect()
    {
        selected.visible = true;
        selected.setAction(0, 0);
        selected.setPosition(player.x, player.y);

        // Flip only when the player faces away from the cursor's own direction.
        if (player.facing != selected.facing)
            selected.setFlip(1);
    }

    private void spawnMarker(int x, int y)
    {
        MenuItem actor = MenuItem.create(14, x, y, (byte) 2);
        SpriteManager.add(9, actor);
        actor.setAction(1, 0);
    }

    /**
     * The source type picks the marker action: 0 gives 2, 1 gives 9, 5 to 8 give 10 to 13; other
     * types leave the action as created.
     */
    private void spawnSpecialMoveMark(MenuItem source)
    {
        MenuItem actor = MenuItem.create(14, source.x, source.y, (byte) 2);
        SpriteManager.add(9, actor);

        switch (source.kind) {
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
        for (int i = 0; i < SpriteManager.groups[9].length; i++) {
            MenuItem actor = SpriteManager.groups[9][i];

            switch (actor.kind) {
                case 14:
                    switch (actor.actionState) {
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
        for (int i = 0; i < SpriteManager.groups[9].length; i++) {
            MenuItem actor = SpriteManager.groups[9][i];

            switch (actor.kind) {
                case 14:
                    switch (actor.actionState) {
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

    private static int measureTextHeight(StringBuffer text, int maxWidth, Font font)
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

    private static void drawWrappedText(Graphics g, StringBuffer text, int y, int maxWidth)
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
            GameUtil.textRenderer.drawColoredText(g, current.toString(),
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
                // message is shown, the level advances with skillTier and the skill is
                // recorded; otherwise the level-up state returns to state 0. A reward dialog that
                // a mission put up over the level-up in the same frame stays until its key.
                if (skillUnlockPending) {
                    startMission("恭喜！您领悟了新的招式，攻击力和防御力提高！");

                    applySkill(skillTier);
                    skillUnlockPending = false;
                    // lastSkill is static, so it outlives this GameManager.
                    lastSkill = skillTier;
                } else if (mode == 13) {
                    setState((byte) 0);
                }
            }
            else
                banner.draw(g);
        }
    }

    private void spawnWarning(int x, int y, byte dir)
    {
        // The y offset is y + 30 minus a random 0 to 60, e.g. 0 gives y + 30 and 60 gives y - 30.
        MenuItem actor = MenuItem.create(19, x, (y - GameUtil.randomInRange(0, 60)) + 30, (byte) 2);
        SpriteManager.add(4, actor);
        actor.setAction(0, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.facing = dir;
    }

    private void spawnFlyer(int x, int y, byte dir)
    {
        MenuItem actor = MenuItem.create(19, x, y, (byte) 2);
        SpriteManager.add(4, actor);
        actor.setAction(1, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.facing = dir;
    }

    private void updateFlyers()
    {
        for (int i = 0; i < SpriteManager.groups[4].length; i++) {
            MenuItem actor = SpriteManager.groups[4][i];
            switch (actor.kind) {
                case 19:
                    // Despawn window runs from one screen left of the camera to two screens right;
                    // with offsetX 1000 and width 176, x from 824 to 1352 is kept.
                    if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                            actor.x < (Camera.x - GameScreen.screenWidth)) {
                        spriteManager.remove(actor);
                        // Returning ends this pass, so the rest of layer 4 does not move this
                        // frame.
                        return;
                    }

                    if (actor.facing == 0)
                        actor.velX = 16;
                    else
                        actor.velX = -16;

                    actor.move();
                    break;
            }
        }
    }

    private void spawnSpinner(int x, int y, byte dir)
    {
        MenuItem actor = MenuItem.create(15, x, y, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(3, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.facing = dir;
        initStats(actor);
    }

    /**
     * Three type-15 actors at one point with actions 0, 1 and 2, which updateShots moves as a
     * down, level and up spread.
     */
    private void spawnTriple(int x, int y, byte dir)
    {
        MenuItem downShot = MenuItem.create(15, x, y, (byte) 2);
        MenuItem levelShot = MenuItem.create(15, x, y, (byte) 2);
        MenuItem upShot = MenuItem.create(15, x, y, (byte) 2);
        SpriteManager.add(6, downShot);
        SpriteManager.add(6, levelShot);
        SpriteManager.add(6, upShot);
        downShot.setAction(0, 0);
        levelShot.setAction(1, 0);
        upShot.setAction(2, 0);

        if (dir == 1) {
            downShot.setFlip(1);
            levelShot.setFlip(1);
            upShot.setFlip(1);
        }

        downShot.facing = dir;
        levelShot.facing = dir;
        upShot.facing = dir;

        initStats(downShot);
        initStats(levelShot);
        initStats(upShot);
    }

    private void spawnRing(int x, int y, byte dir)
    {
        MenuItem actor = MenuItem.create(21, x, y, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(0, 0);

        if (dir == 1)
            actor.setFlip(1);

        actor.facing = dir;
        initStats(actor);
    }

    private void spawnShot(int x, int y)
    {
        MenuItem actor = MenuItem.create(21, x, y, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(1, 0);
        initStats(actor);
    }

    private void spawnBurst(int x, int y)
    {
        MenuItem actor = MenuItem.create(21, x, y, (byte) 2);
        SpriteManager.add(6, actor);
        actor.setAction(4, 0);
        initStats(actor);
    }

    private void updateShots()
    {
        for (int i = 0; i < SpriteManager.groups[6].length; i++) {
            MenuItem actor = SpriteManager.groups[6][i];
            switch (actor.kind) {
                case 15:
                    switch (actor.actionState) {
                        case 0:
                            // Actions 0, 1 and 2 are the spread from spawnTriple: vy 4, vy left as
                            // created, vy -4; all move at the shared move call after the switch.
                            if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;

                            actor.velY = 4;
                            break;

                        case 1:
                            if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;
                            break;

                        case 2:
                            if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;

                            actor.velY = -4;
                            break;

                        // The spinner moves here and skips the shared move; other actions do not
                        // move at all.
                        case 3:
                            if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;

                            actor.move();
                            continue;

                        default:
                            continue;
                    }
                    actor.move();
                    break;

                case 21:
                    switch (actor.actionState) {
                        case 0:
                            if (actor.x > (Camera.x + GameScreen.screenWidth * 2) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth))
                                spriteManager.remove(actor);

                            // A straight ring shot that touches the player flags both playerHit
                            // and bossHit.
                            if (canTarget(player) && isTouching(actor, player)) {
                                contacted = true;
                                bossHit = true;
                            }

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;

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
                                contacted = true;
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
                                contacted = true;
                                enemyHit = true;
                            }

                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            break;

                        case 4:
                            // The burst from spawnBurst also calls startShakeAndFlash(true) on contact.
                            if (canTarget(player) && isTouching(actor, player)) {
                                contacted = true;
                                bossHit = true;
                                startShakeAndFlash(true);
                            }

                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            break;
                    }
                    break;

                case 22: // bullet
                    switch (actor.actionState) {
                        case 0:
                            // Bullets are removed off screen or once alive is false.
                            if (actor.x > (Camera.x + (GameScreen.screenWidth * 2)) ||
                                    actor.x < (Camera.x - GameScreen.screenWidth) ||
                                    actor.alive == false)
                                spriteManager.remove(actor);

                            if (actor.facing == 0)
                                actor.velX = 16;
                            else
                                actor.velX = -16;

                            actor.move();
                            break;

                        case 1:
                            if (actor.isAnimationDone())
                                spriteManager.remove(actor);
                            else {
                                // Variant 7 stays in place while its action 1 animation plays;
                                // others drift at 14 px.
                                if (actor.variant == 7) {
                                    actor.velX = 0;
                                } else {
                                    if (actor.facing == 0)
                                        actor.velX = 14;
                                    else
                                        actor.velX = -14;
                                }

                                actor.move();
                            }
                            break;
                    }
                    break;
            }
        }
    }

	/**
	* Per-frame driver for the boss and rival actors. It turns hit flags, the player's attack frame
	* and the actor's current kind into actions, velocities and camera movement.
	*/
    private static ScrollText loadingScreen = null;
    public MenuItem boss;
    public MenuItem[] enemies;
    public String dialogText2;
    public byte skillType = 0;
    public byte followUpAttack = 0;

    /**
     * Boss update, in this order: hit reaction, stun countdown, per-kind side effects, velocity,
     * camera follow, then the follow-up action once the table entry for this kind matches
     * GameUtil.chainMark. Each later stage relies on the params the earlier stages cleared or set.
     */
    private void updateBossAi(MenuItem b) {
        // While bossAlive is set, no part of the update runs, including the stun countdown and
        // camera follow.
        if (isBossRetreat) {
            System.out.println("boss动作时return出去！");
            return;
        }

        if (b.flags[IDX_KNOCKBACK]) {
            damageTarget(b);
            applyAction(b, 5);
        } else if (b.flags[IDX_WAS_HIT]) {
            // Group 27 skips damageTarget on an ordinary hit. It still gets the timer and the
            // hit action below.
            if (b.kind != 27) {
                damageTarget(b);
            }
            // The state timer is set on every hit, before the actions are picked.
            b.stats[IDX_STATE_TIMER] = 25;

            // This default reaction runs first. For the player kinds listed below, applyAction is
            // then called again with a value chosen from the player's frame.
            switch (b.actionState) {
                case 4:
                    applyAction(b, 4);
                    break;
                default:
                    applyAction(b, 3);
                    break;
            }

            // The player's kind and frame decide how hard the boss reacts (3, 4 or 5) and whether
            // startShakeAndFlash is called with true or false. The startShakeAndFlash/applyAction order differs between
            // cases and is kept as written.
            switch (player.actionState) {
                case 6:
                case 11:
                case 16:
                case 21:
                    if (player.frame == 4) {
                        applyAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame == 3) {
                        startShakeAndFlash(true);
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
                        startShakeAndFlash(true);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 23:
                    if (player.frame >= 5) {
                        applyAction(b, 5);
                        startShakeAndFlash(false);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 24:
                    if (player.frame >= 13) {
                        startShakeAndFlash(true);
                        applyAction(b, 5);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 25:
                    if (player.frame >= 6) {
                        startShakeAndFlash(true);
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
                        startShakeAndFlash(true);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 35:
                    // Frames 11–33 give 4, and startShakeAndFlash(false) only for 11–25. Frames 34 and 35 match
                    // neither range and fall to 3. 36 and up give 5.
                    if (player.frame > 10 && player.frame < 34) {
                        applyAction(b, 4);
                        if (player.frame < 26) {
                            startShakeAndFlash(false);
                        }
                    } else if (player.frame >= 36) {
                        applyAction(b, 5);
                        startShakeAndFlash(true);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 36:
                    if (player.frame > 13) {
                        applyAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame > 6) {
                        applyAction(b, 4);
                        startShakeAndFlash(false);
                    } else {
                        applyAction(b, 4);
                    }
                    break;
                case 37:
                    if (player.frame > 30) {
                        applyAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame > 16) {
                        applyAction(b, 4);
                        startShakeAndFlash(false);
                    } else {
                        applyAction(b, 3);
                    }
                    break;
                case 38:
                    // Frame 25 and up gives 5 without calling startShakeAndFlash, unlike the other strong hits.
                    if (player.frame < 20) {
                        applyAction(b, 3);
                    } else if (player.frame >= 20 && player.frame < 25) {
                        applyAction(b, 4);
                        startShakeAndFlash(false);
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
                        startShakeAndFlash(true);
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
        if (b.byteStats[IDX_STUN] > 0) {
            b.byteStats[IDX_STUN]--;
            b.velX = 0;
            b.velY = 0;
            return;
        }

        switch (b.actionState) {
            case 0:
                if (b.stats[IDX_MOVE_X] == 0 && b.stats[IDX_MOVE_Y] == 0) {
                } else {
                    applyAction(b, 1);
                }
                break;
            case 1:
                if (b.stats[IDX_MOVE_X] == 0 && b.stats[IDX_MOVE_Y] == 0) {
                    applyAction(b, 0);
                }
                break;
            case 2:
                if (b.kind == 1) {
                    // Each group has its own frame on which the attack lands (bossHit). Other
                    // frames of groups 7 and 8 only set enemyHit.
                    if (b.frame == 6) {
                        bossHit = true;
                    }
                } else if (b.kind == 6) {
                    if (b.frame == 11) {
                        bossHit = true;
                        startShakeAndFlash(false);
                    }
                } else if (b.kind == 7) {
                    if (b.frame == 18) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.kind == 8) {
                    if (b.frame == 10) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                }
                // Movement input is cleared so the velocity switch below gives no drift during the
                // attack.
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                handleCollision();
                if (b.kind == 27) {
                    checkRivalHits();
                }
                break;
            // Ranged attacks spawn on a single frame: group 1 on frame 8, group 5 on frame 5.
            case 11:
                if (b.kind == 1 && b.frame == 8) {
                    spawnTriple(b.x, b.y, b.facing);
                } else if (b.frame == 5 && b.kind == 5) {
                    spawnRing(b.x, b.y, b.facing);
                } else if (b.kind == 7) {
                    if (b.frame == 3) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    }
                } else if (b.kind == 8) {
                    if (b.frame == 13) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                }
                // No break here. Execution falls into case 6 so the movement input is cleared as
                // well.
                handleCollision();
                // falls through to clear the movement input
            case 6:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                break;
            case 8:
                switch (b.kind) {
                    case 1:
                        if (b.frame == 0) {
                            spawnSpinner(b.x, b.y, b.facing);
                        }
                        enemyHit = true;
                        break;
                    case 5:
                        if (b.frame == 36) {
                            bossHit = true;
                            startShakeAndFlash(true);
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 6:
                        // Frames 11–31 call startShakeAndFlash(false) on even frames only, 12 through 30, which
                        // is 10 calls.
                        if (b.frame > 10 && b.frame < 32) {
                            if (b.frame % 2 == 0) {
                                startShakeAndFlash(false);
                            }
                            enemyHit = true;
                        } else if (b.frame == 33 || b.frame == 34) {
                            startShakeAndFlash(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 7:
                        if (b.frame == 29) {
                            startShakeAndFlash(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    case 8:
                        if (b.frame == 25) {
                            startShakeAndFlash(true);
                            bossHit = true;
                        } else {
                            enemyHit = true;
                        }
                        break;
                    default:
                        break;
                }
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                handleCollision();
                break;
            case 10:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                if (b.kind == 1) {
                    if (b.frame == 4 || b.frame == 6 || b.frame == 8) {
                        spawnSpinner(b.x, b.y, b.facing);
                    }
                } else if (b.kind == 6) {
                    if (b.frame == 17) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.kind == 7) {
                    if (b.frame == 19) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                } else if (b.kind == 8) {
                    if (b.frame == 14) {
                        bossHit = true;
                        startShakeAndFlash(true);
                    } else {
                        enemyHit = true;
                    }
                }
                handleCollision();
                break;
            case 12:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                break;
            case 13:
                // Collision is checked before the input is cleared here, unlike the other attack
                // kinds.
                handleCollision();
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                switch (b.kind) {
                    case 1:
                        enemyHit = true;
                        break;
                    case 5:
                        if (b.frame == 0) {
                            spawnBurst(player.x, player.y);
                        }
                        if (b.frame == 18) {
                            bossHit = true;
                            startShakeAndFlash(true);
                        } else {
                            enemyHit = true;
                        }
                        // On even frames a shot spawns at a random x across the view. Its y lies
                        // between viewHeight − scale·(bandRows/2) and viewHeight; e.g. bandRows 10
                        // and scale 2 give a band of 10 pixels above viewHeight.
                        if (b.frame % 2 == 0) {
                            spawnShot(GameUtil.randomInRange(0, camera.viewWidth),
                                GameUtil.randomInRange(camera.viewHeight - Camera.scale * (camera.bandRows >> 1), camera.viewHeight));
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (b.kind) {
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
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                break;
            default:
                break;
        }

        // Velocity comes from the kind set above. Kind 4 clears its input and then falls through
        // into kind 0's stop.
        switch (b.actionState) {
            case 4:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                b.velX = 0;
                b.velY = 0;
                // falls through
            case 0:
                b.velX = 0;
                b.velY = 0;
                break;
            case 3:
                // Direction is −1 when facing is 0 and +1 otherwise. The first frame (frame < 1)
                // stays in place and later frames walk 1 unit per call.
                b.stats[IDX_MOVE_X] = (b.facing == 0 ? -1 : 1);
                if (b.frame < 1) {
                    b.velX = 0;
                } else {
                    b.velX = b.stats[IDX_MOVE_X] * 1;
                }
                b.velY = 0;
                break;
            case 5:
                b.stats[IDX_MOVE_X] = (b.facing == 0 ? -1 : 1);
                // Jump speed drops by 2 after each call. Starting at 8, vx runs 8, 6, 4, 2, 0,
                // −2…, so once the value passes zero the motion points the other way unless
                // params[IDX_KNOCKBACK_SPEED] is set again.
                b.velX = b.stats[IDX_MOVE_X] * b.stats[IDX_KNOCKBACK_SPEED];
                b.velY = 0;
                b.stats[IDX_KNOCKBACK_SPEED] -= 2;
                break;
            case 8:
                b.velX = b.stats[IDX_MOVE_X] * 1;
                b.velY = 0;
                break;
            default:
                // Input direction is scaled per axis: left −1 gives vx −5 with walkSpeedX 5,
                // and right 1 gives vy 3 with walkSpeedY 3.
                b.velX = b.stats[IDX_MOVE_X] * walkSpeedX;
                b.velY = b.stats[IDX_MOVE_Y] * walkSpeedY;
                break;
        }

        // The camera follows before the alive check, so it still tracks an actor that has just
        // died.
        camera.follow(b);

        if (!b.isAnimationDone()) return;

        // The follow-up logic runs only when this kind's entry in nextActions[1] equals
        // GameUtil.chainMark. Otherwise the actor keeps re-applying its current kind.
        if (GameUtil.nextActions[1][b.actionState][0] == GameUtil.chainMark) {
            if (b.actionState == 12) {
                // followUpAttack selects which stand action follows kind 12. Any other value leaves the
                // action unchanged.
                switch (followUpAttack) {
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

            if (b.actionState == 7) {
                if (b.kind == 4) {
                    // Kind 7 of group 4 is repositioned while an ally lives, or in stage 5 when
                    // currentMapId equals skillType outside subStage 1. Otherwise spriteManager takes
                    // it.
                    if (hasLivingBoss() || (GameState.getInstance().stage == 5 && GameUtil.currentMapId == skillType && GameState.getInstance().subStage != 1)) {
                        positionActor(b);
                    } else {
                        spriteManager.remove(b);
                    }
                } else {
                    spriteManager.remove(b);
                }
                return;
            }

            if (b.kind == 5 && b.actionState == 6) {
                // At level 77, each call with cooldown spent adds 1 to phase. Calls 1–10 only
                // count. From the 11th on, the next script runs, score rises and the cooldown
                // refills, which leaves this branch. phase is never reset here.
                if (b.stats[IDX_HP] <= 0 && storyNumber == 77) {
                    if (phase >= 10) {
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.eventStoryIndex++;
                        b.stats[IDX_HP] = b.stats[IDX_HP_MAX];
                        score++;
                    }
                    phase++;
                } else if (b.stats[IDX_HP] <= 0) {
                    applyAction(b, 7);
                } else {
                    applyAction(b, 0);
                }
                return;
            }

            if (b.kind == 7 && b.actionState == 6) {
                // Integer half of the max: with max 15 the threshold is 7. The score 71 → 72 step
                // happens once and only outside playing and debug mode, and it skips the rest of
                // the update.
                if (b.stats[IDX_HP] < b.stats[IDX_HP_MAX] / 2 && score == 71) {
                    if (!bossBattle && !slamActive) {
                        score = 72;
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.eventStoryIndex++;
                        return;
                    }
                    return;
                }

                if (b.stats[IDX_HP] <= 0 && storyNumber == 72) {
                    if (phase >= 10) {
                        score++;
                        applyAction(b, 0);
                        runNextScript();
                        GameUtil.eventStoryIndex++;
                        b.stats[IDX_HP] = b.stats[IDX_HP_MAX];
                    }
                    phase++;
                } else if (b.stats[IDX_HP] <= 0) {
                    applyAction(b, 7);
                } else {
                    applyAction(b, 0);
                }
                return;
            }

            if (b.stats[IDX_HP] <= 0 && b.actionState == 6) {
                // The "renwu0" script is loaded once, after 10 counting calls. Clearing animating
                // keeps this branch from repeating and sends later expired cooldowns to action 7.
                if (animating && b.kind == 1) {
                    if (!bossBattle && !slamActive) {
                        if (phase >= 10) {
                            loadScript("renwu0");
                            charge = 0;
                            animating = false;
                            applyAction(b, 0);
                            b.stats[IDX_HP] = b.stats[IDX_HP_MAX];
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
                if (b.actionState == 6) {
                    if (b.kind == 1) {
                        applyAction(b, 2);
                    } else if (b.kind == 5) {
                        applyAction(b, 10);
                    } else {
                        applyAction(b, 0);
                    }
                    return;
                }
            }

            if (b.actionState == 12 && !canFire) {
                applyAction(b, 0);
                return;
            }

            if (b.actionState == 8 || b.actionState == 13 || b.actionState == 14) {
                resetEnemies();
                return;
            }

            switch (b.actionState) {
                case 2:
                case 8:
                    // The (byte) cast keeps the low 8 bits, so a roll above 127 turns negative,
                    // e.g. base 120 can give 130, which is stored as −126.
                    b.byteStats[IDX_ATTACK_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_ATTACK_WAIT_MIN], b.byteStats[IDX_ATTACK_WAIT_MIN] + 10);
                    break;
                case 3:
                    b.byteStats[IDX_HURT_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_HURT_WAIT_MIN], b.byteStats[IDX_HURT_WAIT_MIN] + 7);
                    break;
                case 6:
                    b.byteStats[IDX_DOWN_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_DOWN_WAIT_MIN], b.byteStats[IDX_DOWN_WAIT_MIN] + 7);
                    break;
                case 10:
                    b.byteStats[IDX_ATTACK_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_ATTACK_WAIT_MIN], b.byteStats[IDX_ATTACK_WAIT_MIN] + 10);
                    break;
                case 11:
                    b.byteStats[IDX_ATTACK_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_ATTACK_WAIT_MIN], b.byteStats[IDX_ATTACK_WAIT_MIN] + 10);
                    break;
                default:
                    break;
            }

            // The actor stops before its next action is read from column 3 of nextActions[1].
            b.velX = 0;
            b.velY = 0;
            applyAction(b, GameUtil.nextActions[1][b.actionState][3]);
        } else {
            applyAction(b, b.actionState);
        }
    }

    /**
     * Same update as updateBossAi, with two differences. Kinds come in blocks of eight per team
     * (e.g. 3, 11, 19 share handling), and it uses applyVariantAction. There is no bossAlive guard, a
     * null actor is ignored, and every active hit calls damageTarget.
     */
    private void updateVariantAi(MenuItem b) {
        if (b == null) {
            return;
        }
        if (b.flags[IDX_KNOCKBACK]) {
            damageTarget(b);
            b.stats[IDX_STATE_TIMER] = 25;
            applyVariantAction(b, 5);
        } else if (b.flags[IDX_WAS_HIT]) {
            damageTarget(b);
            b.stats[IDX_STATE_TIMER] = 25;

            switch (b.actionState) {
                case 4:
                case 12:
                case 20:
                    applyVariantAction(b, 4);
                    break;
                default:
                    applyVariantAction(b, 3);
                    break;
            }

            switch (player.actionState) {
                case 6:
                case 11:
                case 16:
                case 21:
                    if (player.frame == 4) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame == 3) {
                        startShakeAndFlash(true);
                        applyVariantAction(b, 3);
                    } else {
                        applyVariantAction(b, 3);
                    }
                    break;
                case 10:
                case 15:
                case 20:
                    applyVariantAction(b, 4);
                    break;
                case 22:
                    if (player.frame >= 12) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                case 23:
                    if (player.frame >= 5) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(false);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                case 24:
                    if (player.frame >= 13) {
                        startShakeAndFlash(true);
                        applyVariantAction(b, 5);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                case 25:
                    if (player.frame >= 6) {
                        startShakeAndFlash(true);
                        applyVariantAction(b, 5);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                case 34:
                    if (player.frame > 27 && player.frame < 32) {
                        applyVariantAction(b, 4);
                    } else if (player.frame >= 32) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else {
                        applyVariantAction(b, 3);
                    }
                    break;
                case 35:
                    if (player.frame > 10 && player.frame < 34) {
                        applyVariantAction(b, 4);
                        if (player.frame < 26) {
                            startShakeAndFlash(false);
                        }
                    } else if (player.frame >= 36) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else {
                        applyVariantAction(b, 3);
                    }
                    break;
                case 36:
                    if (player.frame > 13) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame > 6) {
                        applyVariantAction(b, 4);
                        startShakeAndFlash(false);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                case 37:
                    if (player.frame > 30) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else if (player.frame > 16) {
                        applyVariantAction(b, 4);
                        startShakeAndFlash(false);
                    } else {
                        applyVariantAction(b, 3);
                    }
                    break;
                case 38:
                    if (player.frame < 20) {
                        applyVariantAction(b, 3);
                    } else if (player.frame >= 20 && player.frame < 25) {
                        applyVariantAction(b, 4);
                        startShakeAndFlash(false);
                    } else if (player.frame >= 25) {
                        applyVariantAction(b, 5);
                    }
                    break;
                case 39:
                    applyVariantAction(b, 4);
                    break;
                case 41:
                    if (player.frame >= 21) {
                        applyVariantAction(b, 5);
                        startShakeAndFlash(true);
                    } else {
                        applyVariantAction(b, 4);
                    }
                    break;
                default:
                    break;
            }
        }

        if (b.byteStats[IDX_STUN] > 0) {
            b.byteStats[IDX_STUN]--;
            b.velX = 0;
            b.velY = 0;
            return;
        }

        switch (b.actionState) {
            case 0:
            case 8:
            case 16:
                if (b.stats[IDX_MOVE_X] == 0 && b.stats[IDX_MOVE_Y] == 0) {
                } else {
                    applyVariantAction(b, 1);
                }
                break;
            case 1:
            case 9:
            case 17:
                if (b.stats[IDX_MOVE_X] == 0 && b.stats[IDX_MOVE_Y] == 0) {
                    applyVariantAction(b, 0);
                }
                break;
            case 2:
                if (b.kind == 3 && b.frame == 2) {
                    // Only group 3 fires, with bullet type 1 on frame 2. Kind 18 fires type 0 on
                    // frame 2 for any group.
                    spawnBullet(b.x, b.y, b.facing, 1);
                }
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                handleCollision();
                break;
            case 6:
            case 14:
            case 22:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                break;
            case 10:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                handleCollision();
                break;
            case 18:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                if (b.frame == 2) {
                    spawnBullet(b.x, b.y, b.facing, 0);
                }
                handleCollision();
                break;
            default:
                break;
        }

        switch (b.actionState) {
            case 4:
            case 12:
            case 20:
                b.stats[IDX_MOVE_X] = 0;
                b.stats[IDX_MOVE_Y] = 0;
                b.velX = 0;
                b.velY = 0;
                // falls through
            case 0:
            case 8:
            case 16:
                b.velX = 0;
                b.velY = 0;
                break;
            case 3:
            case 11:
            case 19:
                b.stats[IDX_MOVE_X] = (b.facing == 0 ? -1 : 1);
                if (b.frame < 1) {
                    b.velX = 0;
                } else {
                    // Rival walkers move 2 units per call, twice the boss walk speed.
                    b.velX = b.stats[IDX_MOVE_X] * 2;
                }
                b.velY = 0;
                break;
            case 5:
            case 13:
            case 21:
                b.stats[IDX_MOVE_X] = (b.facing == 0 ? -1 : 1);
                b.velX = b.stats[IDX_MOVE_X] * b.stats[IDX_KNOCKBACK_SPEED];
                b.velY = 0;
                b.stats[IDX_KNOCKBACK_SPEED] -= 2;
                break;
            default:
                b.velX = b.stats[IDX_MOVE_X] * walkSpeedX;
                b.velY = b.stats[IDX_MOVE_Y] * walkSpeedY;
                break;
        }

        camera.follow(b);

        if (!b.isAnimationDone()) return;

        // Unlike the boss path, the table row here is the actor's group, while the follow-up
        // action is read from nextActions[2].
        if (GameUtil.nextActions[b.kind][b.actionState][0] == GameUtil.chainMark) {
            if (b.actionState == 7 || b.actionState == 15 || b.actionState == 23) {
                if (!hasLivingBoss()) {
                    // This is the negation of the stage-5 condition, so the actor is handed to
                    // spriteManager only when no ally lives and that condition fails. Every other
                    // case repositions it.
                    if (GameState.getInstance().stage != 5 || GameUtil.currentMapId != skillType || GameState.getInstance().subStage == 1) {
                        spriteManager.remove(b);
                        return;
                    }
                }
                positionActor(b);
                return;
            }

            // && binds tighter than ||, so each kind is paired with its own cooldown test.
            if (b.stats[IDX_HP] <= 0 && b.actionState == 6 || b.stats[IDX_HP] <= 0 && b.actionState == 14 || b.stats[IDX_HP] <= 0 && b.actionState == 22) {
                applyVariantAction(b, 7);
                return;
            }

            if (b.actionState == 6 || b.actionState == 14 || b.actionState == 22) {
                if (b.kind == 1) {
                    applyVariantAction(b, 2);
                } else {
                    applyVariantAction(b, 0);
                }
                return;
            }

            switch (b.actionState) {
                case 2:
                case 10:
                case 18:
                    b.byteStats[IDX_ATTACK_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_ATTACK_WAIT_MIN], b.byteStats[IDX_ATTACK_WAIT_MIN] + 10);
                    break;
                case 3:
                case 11:
                case 19:
                    b.byteStats[IDX_HURT_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_HURT_WAIT_MIN], b.byteStats[IDX_HURT_WAIT_MIN] + 7);
                    break;
                case 6:
                case 14:
                case 22:
                    b.byteStats[IDX_DOWN_WAIT] = (byte) GameUtil.randomInRange(b.byteStats[IDX_DOWN_WAIT_MIN], b.byteStats[IDX_DOWN_WAIT_MIN] + 7);
                    break;
                default:
                    break;
            }

            b.velX = 0;
            b.velY = 0;
            applyVariantAction(b, GameUtil.nextActions[2][b.actionState][3]);
        } else {
            // kind % 8 maps the kind back to its base action, e.g. 19 → 3 and 12 → 4.
            applyVariantAction(b, b.actionState % 8);
        }
    }

    /**
     * Respawns an actor off screen with fresh stats. It does nothing while positionLocked is set.
     */
    private void positionActor(MenuItem b) {
        if (skillUnlockPending) return;

        // Team 0, 1 and 2 start at frames 0, 8 and 16, matching the eight-kind blocks. Any other
        // team keeps its current frame.
        if (b.variant == 0) {
            b.setAction(0, 0);
        } else if (b.variant == 1) {
            b.setAction(8, 0);
        } else if (b.variant == 2) {
            b.setAction(16, 0);
        }

        initStats(b);

        // place the actor off screen on the side away from the player
        if (player.x > camera.viewWidth / 2) {
            // The actor is placed 30–40 units past the screen edge and 30–90 units above
            // viewHeight.
            b.setPosition(Camera.x - GameUtil.randomInRange(30, 40), camera.viewHeight - GameUtil.randomInRange(30, 90));
        } else {
            b.setPosition(Camera.x + GameScreen.screenWidth + GameUtil.randomInRange(30, 40), camera.viewHeight - GameUtil.randomInRange(30, 90));
        }
    }

	/**
	* Central per-frame state for a stage. The byte fields named IDX_*, anim*, slot*, IDX_KNOCKDOWN_HITS,
	* specialChargeSlot, aiMode and decisionDelayMax are slot numbers into the vars, timers or flags arrays of a
	* MenuItem, not game values.
	*/
    public byte subState = 0;
    public MenuItem selectedActor;
    public boolean sceneLoaded = false;
    public int tickCount = 0;
    public String expGainText = null;
    public boolean fighting = false;
    public boolean wipeOutDone = true;
    public boolean fadeInDone = true;
    public boolean fadeOutDone = true;
    public boolean wipeFromRight = false;
    public boolean wipeInDone = true;
    public boolean fadeOutArmed = false;
    public boolean chargeRefillDone = true;
    public boolean canFireStage = false;
    public boolean announcingMission = false;
    public boolean messageShown = false;
    public boolean dialogOpen = false;
    public boolean acceptInput = true;
    public boolean bossMode = false;
    public int counter = 0;
    public byte choice;
    public boolean showHud = true;
    public Image backgroundImage;
    public boolean gotLoot = false;
    public boolean gotExp2 = false;
    public boolean targetLocked = false;
    public static boolean globalLock = false;
    public byte IDX_ATTACK_RANGE = 13;
    public byte IDX_KILL_EXP = 19;
    public byte IDX_STREAK = 20;
    public byte IDX_KNOCKDOWN_HITS = 21;
    public byte IDX_HIT_TIMER = 3;
    public byte IDX_DECISION_TIMER = 4;
    public byte attackWaitMinSlot = 6;
    public byte hurtWaitMinSlot = 7;
    /**
     * Starts off screen. updateTimers puts it back here whenever the buff runs out.
     */
    public int medalX = GameScreen.screenWidth + 100;
    public Vector pendingEvents = new Vector<>();
    public byte chargeRate = 0;
    public int frameCounter = 0;
    public boolean canBuy;

    private void applyAction(MenuItem item, int animId) {
        switch (animId) {
            case 0:
            case 9:
                item.stats[IDX_MOVE_X] = 0;
                item.stats[IDX_MOVE_Y] = 0;
                break;
            case 3:
                // Only the animation is switched to 4. The IDX_KNOCKDOWN_HITS increment in case 4 does not
                // run on this path.
                if (item.stats[IDX_HP] < 0 || item.actionState == 4) animId = 4;
                spawnEffect(item.x, item.y);
                item.byteStats[IDX_STUN] = 2;
                break;
            case 4:
                item.stats[IDX_KNOCKDOWN_HITS]++;
                spawnEffect(item.x, item.y);
                item.byteStats[IDX_STUN] = 2;
                break;
            case 5:
                spawnEffect(item.x, item.y);
                item.byteStats[IDX_STUN] = 2;
                item.stats[IDX_KNOCKBACK_SPEED] = 20;
                break;
            case 6:
                item.stats[IDX_KNOCKDOWN_HITS] = 0;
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
                        item.setFlip(1);
                }
                break;
        }
        // Runs for every animId, including ones with no case above.
        item.setAction(animId, 0);
        item.pending = false;
    }

    private void applyVariantAction(MenuItem item, int animId) {
        switch (animId) {
            case 0:
            case 8:
            case 16:
                item.stats[IDX_MOVE_X] = 0;
                item.stats[IDX_MOVE_Y] = 0;
                break;
            case 3:
            case 11:
            case 19:
                if (item.stats[IDX_HP] < 0 || item.actionState == 4) animId = 4;
                spawnEffect(item.x, item.y);
                item.byteStats[IDX_STUN] = 2;
                break;
            case 4:
            case 12:
            case 20:
                spawnEffect(item.x, item.y);
                item.stats[IDX_KNOCKDOWN_HITS]++;
                item.byteStats[IDX_STUN] = 2;
                break;
            case 5:
            case 13:
            case 21:
                spawnEffect(item.x, item.y);
                item.byteStats[IDX_STUN] = 2;
                item.stats[IDX_KNOCKBACK_SPEED] = 20;
                break;
            case 6:
            case 14:
            case 22:
                item.stats[IDX_KNOCKDOWN_HITS] = 0;
                break;
        }
        // 每个变体的动画编号偏移 8
        item.setAction(animId + 8 * item.variant, 0);
        item.pending = false;
    }

    private void openPromoAndExit() {
        // On confirm, the platform request is tried and the app exits even if the request throws.
        if (GameScreen.isPressed(262176)
                || GameScreen.isPressed(65536)
                || isConfirmHeld()) {
            try {
                Draw.appHost.platformRequest(
                        "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
            } catch (Exception ignored) {}
            GameMIDlet.getInstance().destroyApp(true);
            return;
        }
        if (GameScreen.isPressed(131072)
                || isCancelHeld()) {
            GameMIDlet.getInstance().destroyApp(true);
        }
    }

    public final void updateCurrentMode() {
        switch (GameUtil.appState) {
            case 1:
                switch (mode) {
                    case 0:
                    case 17:
                        updateFrame();
                        // A cut-in's mode 4 can be replaced in the frame that began it (a free
                        // revive, a level-up); its mark then ends the retreat or battle in play.
                        if (mode == 0)
                            refreshState();
                        break;
                    case 4:
                        refreshState();
                        break;
                    case 5:
                        runLoadPhase(GameUtil.currentMapId);
                        break;
                    case 7:
                        if (GameScreen.isPressed(131072) || isCancelHeld())
                            setState((byte) 0);
                        break;
                    case 12:
                        updateMainMenu();
                        break;
                    case 14:
                        updateDialogScreen();
                        break;
                    case 20:
                        assetLoader.handleInput();
                        break;
                    case 25:
                        openPromoAndExit();
                        break;
                    case 27:
                        if (GameScreen.isPressed(131072) || isCancelHeld())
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
                if (GameScreen.isPressed(262176) || GameScreen.isPressed(65536) || isConfirmHeld()) {
                    GameUtil.appState = 0;
                }
                break;
        }
    }

    private void updateSubsystems() {
        updateWaveState();
        updateGridX();
        updateMarkers();
        updateSavePoints();
        updateShots();
        updateDecorations();
        updateDoors();
        updateFlyers();
    }

    private void applyGainedExp() {
        GameState gs = GameState.getInstance();
        if (1 == gs.state) {
            gs.setChoice(choice);
        } else if (3 == gs.state) {
            gs.applyAttack(enteredChapter, mapCleared);
        } else if (4 == gs.state) {
            gs.applyAttack(enteredChapter, companionKind);
        } else if (5 == gs.state) {
            gs.startAttack(enteredChapter);
        } else if (6 == gs.state) {
            gs.finishAttack(enteredChapter);
        }
        // The experience shown has a floor. A scaled value of 50 becomes 200, while 150 is kept.
        if (canSkip && score < 96) {
            canBuy = true;
            int exp;
            if ((exp = GameUtil.scaleByPowerOf10(GameState.getInstance().stats[0], GameState.getInstance().stats[1])) < 100) {
                exp = 200;
            }
            // The same text is kept in expGainText and passed to startMission.
            expGainText = new StringBuffer().append("\u83b7\u5f97").append(exp).append("\u7ecf\u9a8c").toString();
            startMission(expGainText);
        }
    }

    private void updateAllies() {
        for (byte index = 0; index < SpriteManager.groups[3].length; index++) {
            if (SpriteManager.groups[3][index].kind == 26) {
                updateEntity(SpriteManager.groups[3][index]);
            }
        }
    }

    private void updateTimers() {
        // Without a player no timers run this frame.
        if (player == null) return;

        if (hurtWindow > 0) {
            hurtWindow--;
        } else {
            hurtCount = 0;
        }

        if (comboCountdown > 0) {
            comboCountdown--;
        } else {
            // Runs every frame while the buff is at zero, keeping the icon off screen and the
            // combo at 1.
            medalX = GameScreen.screenWidth + 100;
            comboCount = 1;
        }

        if (attackChainTimer > 0) {
            attackChainTimer = (byte) (attackChainTimer - 1);
        } else {
            attackChainStep = attackChainTimer = 0;
        }

        stepActor(player);

        faceDirection(player, direction);

        // 能量恢复
        if (frameCounter > 1000 / GameScreen.frameDelay) {
            charge += chargeRate;
            frameCounter = 0;
            if (charge > chargeMax) {
                charge = chargeMax;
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
        runAttackRequested = false;
        hurt = false;
        wipeOutDone = true;
        chargeRefillArmed = false;
        enemyHit = false;
        fadeInDone = true;
        frozen = false;
        fadeOutDone = true;
        wipeFromRight = false;
        wipeInDone = true;
        fadeOutArmed = false;
        chargeRefillDone = true;
        blinkTick = 0;
        fadeBlack = false;
        canFireStage = false;
        fadeWhite = false;
        announcingMission = false;
        messageShown = false;
        hopDone = false;
        dialogOpen = false;
        acceptInput = true;
        bossMode = false;
        Palette.transitionStep = 0;
        Palette.fadeColor = 0xFFFFFF;
    }

    private void resetTargets() {
        targetLocked = false;
        for (int i = 0; i < SpriteManager.groups[5].length; i++) {
            // Group 5 gets both flags cleared. The pet only loses its active flag.
            SpriteManager.groups[5][i].flags[IDX_WAS_HIT] = false;
            SpriteManager.groups[5][i].flags[IDX_KNOCKBACK] = false;
        }
        if (companionActor != null) {
            companionActor.flags[IDX_WAS_HIT] = false;
        }
    }

    private void updateEnemies() {
        for (byte index = 0; index < SpriteManager.groups[5].length; index++) {
            updateUnit(SpriteManager.groups[5][index]);
        }
    }

    /** 依次递减未结束的计时器并返回 false；所有计时器都已结束时返回 true */
    private boolean isReady(MenuItem item) {
        if (item.byteStats[IDX_ATTACK_WAIT] > 0) { item.byteStats[IDX_ATTACK_WAIT]--; return false; }
        if (item.byteStats[IDX_HURT_WAIT] > 0) { item.byteStats[IDX_HURT_WAIT]--; return false; }
        if (item.byteStats[IDX_DOWN_WAIT]  > 0) { item.byteStats[IDX_DOWN_WAIT]--;  return false; }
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
            updateVariantAi(item);
        } else {
            updateBossAi(item);
        }
    }

    private void updateNpcs() {
        for (byte index = 0; index < SpriteManager.groups[12].length; index++) {
            updateBossAi(SpriteManager.groups[12][index]);
        }
    }

    private void updatePet() {
        if (companionActor != null) {
            // While fighting, the pet's timers are not stepped and its decision timer holds.
            if (!fighting && isReady(companionActor)) {
                decayAttackTimer(companionActor);
            }
            updateBossAi(companionActor);
            faceDirection(companionActor, companionActor.stats[IDX_MOVE_X]);
        }
    }

    private void turnIfNeeded(MenuItem item) {
        if (item.kind == 8 || item.kind == 1
                || item.kind == 7 || item.kind == 5
                || item.kind == 6 || item.kind == 6
                || item.kind == 10 || item.kind == 9
                || item.kind == 12 || item.kind == 13
                || item.kind == 27 || item.kind == 26) {
            if (item.actionState != 0 && item.actionState != 1) return;
        } else if (item.actionState != 0 && item.actionState != 1
                && item.actionState != 8 && item.actionState != 9
                && item.actionState != 16 && item.actionState != 17) {
            return;
        }
        if (item.stats[IDX_MOVE_X] == 1 && item.facing == 1
                || item.stats[IDX_MOVE_X] == -1 && item.facing == 0) {
            item.setFlip(1);
        }
    }

    private static void faceTowards(MenuItem item, MenuItem other) {
        if (item.kind == 8 || item.kind == 1
                || item.kind == 7 || item.kind == 5
                || item.kind == 6 || item.kind == 6
                || item.kind == 10 || item.kind == 9
                || item.kind == 12 || item.kind == 13
                || item.kind == 27) {
            if (item.actionState != 0 && item.actionState != 1) return;
        } else if (item.actionState != 0 && item.actionState != 1
                && item.actionState != 8 && item.actionState != 9
                && item.actionState != 16 && item.actionState != 17) {
            return;
        }
        // Facing 0 goes with increasing x, so an item left of the other with facing 1 is flipped.
        if (item.x < other.x && item.facing == 1
                || item.x > other.x && item.facing == 0) {
            item.setFlip(1);
        }
    }

    private static void setDirection(MenuItem item, byte dir) {
        // Flips only on a mismatch, so repeated calls with the same dir are harmless.
        if (item.facing != dir) item.setFlip(1);
    }

    private void actOnEnemy(MenuItem item) {
        if (!fighting && !isSpecialLevel()) {
            if (GameUtil.currentMapId == 5) return;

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
            } else if (isAdjacent(item) && item.stats[specialChargeSlot] >= 100
                    && item.actionState != 2 && item.actionState != 10
                    && item.actionState != 11
                    && (bossBattle || !slamActive)) {
                tryStartEnemySpecial(item);
                followUpAttack = 0;
            } else if (isCloseTo(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                if (GameUtil.randomInRange(0, 1) == 0) {
                    applyAction(item, 10);
                } else {
                    applyAction(item, 11);
                }
            } else {
                item.byteStats[IDX_DECISION_TIMER]--;
                if (item.byteStats[IDX_DECISION_TIMER] <= 0) {
                    item.stats[aiMode] = rollAction(item);
                    // Mode 3 steps away from the player, so it is re-rolled when already over a
                    // third of a screen away. Mode 1 approaches, so it is re-rolled when nearer
                    // than that.
                    if (Math.abs(item.x - player.x) > GameScreen.screenWidth / 3) {
                        while (item.stats[aiMode] == 3) item.stats[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) < 3) {
                        while (item.stats[aiMode] == 1) item.stats[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) <= GameScreen.screenWidth / 3) {
                        while (item.stats[aiMode] == 1) item.stats[aiMode] = rollAction(item);
                    }
                    // The next decision comes after a delay drawn between timers[decisionDelayMax]-5 and
                    // timers[decisionDelayMax]. For example, with 12 the delay falls between 7 and 12.
                    item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                            item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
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
            // decisionTimer is set to 2 before the call.
            if (isWithinSight(item) && item.stats[specialChargeSlot] >= 100
                    && item.actionState != 2 && item.actionState != 10
                    && item.actionState != 11
                    && (bossBattle || !slamActive)) {
                followUpAttack = 2;
                tryStartEnemySpecial(item);
            } else if (isInAttackRange(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                applyAction(item, 2);
            } else if (isCloseTo(item) && item.actionState != 2
                     && item.actionState != 10 && item.actionState != 11) {
                applyAction(item, 11);
            } else {
                item.byteStats[IDX_DECISION_TIMER]--;
                if (item.byteStats[IDX_DECISION_TIMER] <= 0) {
                    item.stats[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) > GameScreen.screenWidth / 3) {
                        while (item.stats[aiMode] == 3) item.stats[aiMode] = rollAction(item);
                    } else if (Math.abs(item.x - player.x) < 3) {
                        while (item.stats[aiMode] == 1) item.stats[aiMode] = rollAction(item);
                    }
                    item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                            item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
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
            item.byteStats[IDX_DECISION_TIMER]--;
            if (item.byteStats[IDX_DECISION_TIMER] <= 0) {
                chooseChaseDir(item);
            }
        } else {
            // While in a busy state the timer is held at 4, so chasing resumes a few ticks after
            // the state ends.
            item.byteStats[IDX_DECISION_TIMER] = 4;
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
                item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                        item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
                return;
            }

            if (isInAttackRange(item)) {
                // The Alt form is used so the attack animation is offset by variant.
                applyVariantAction(item, 2);
            } else {
                item.byteStats[IDX_DECISION_TIMER]--;
                if (item.byteStats[IDX_DECISION_TIMER] <= 0) {
                    item.stats[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) < 3) {
                        while (item.stats[aiMode] == 1) item.stats[aiMode] = rollAction(item);
                    }
                    item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                            item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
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
                item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                        item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
                return;
            }

            // Support units attack whenever they are on the player's row within a screen width.
            if (isCloseTo(item)) {
                applyVariantAction(item, 2);
            } else {
                item.byteStats[IDX_DECISION_TIMER]--;
                if (item.byteStats[IDX_DECISION_TIMER] <= 0) {
                    item.stats[aiMode] = rollAction(item);
                    if (Math.abs(item.x - player.x) < 3) {
                        while (item.stats[aiMode] == 1) item.stats[aiMode] = rollAction(item);
                    }
                    item.byteStats[IDX_DECISION_TIMER] = (byte) GameUtil.randomInRange(
                            item.byteStats[decisionDelayMax] - 5, item.byteStats[decisionDelayMax]);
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
            if (item.x > player.x) item.stats[IDX_MOVE_X] = -1;
            else if (item.x < player.x) item.stats[IDX_MOVE_X] = 1;
            else item.stats[IDX_MOVE_X] = 0;
        }
        if (Math.abs(item.y - player.y) > 30) {
            if (item.y > player.y) item.stats[IDX_MOVE_Y] = -1;
            else if (item.y < player.y) item.stats[IDX_MOVE_Y] = 1;
            else item.stats[IDX_MOVE_Y] = 0;
        }
    }

    private void chooseMoveTarget(MenuItem item) {
        // 0 stops, 1 closes in horizontally, 2 aligns vertically, and 3 backs away horizontally.
        // Any other value leaves both directions as they were.
        switch (item.stats[aiMode]) {
            case 0:
                item.stats[IDX_MOVE_X] = 0;
                item.stats[IDX_MOVE_Y] = 0;
                break;
            case 1:
                item.stats[IDX_MOVE_Y] = 0;
                if (item.x > player.x) item.stats[IDX_MOVE_X] = -1;
                else if (item.x < player.x) item.stats[IDX_MOVE_X] = 1;
                else item.stats[IDX_MOVE_X] = 0;
                break;
            case 2:
                item.stats[IDX_MOVE_X] = 0;
                if (item.y > player.y) item.stats[IDX_MOVE_Y] = -1;
                else if (item.y < player.y) item.stats[IDX_MOVE_Y] = 1;
                else item.stats[IDX_MOVE_Y] = 0;
                break;
            case 3:
                item.stats[IDX_MOVE_X] = (item.x > player.x) ? 1 : -1;
                item.stats[IDX_MOVE_Y] = 0;
                break;
        }
    }

    private boolean isInAttackRange(MenuItem item) {
        // The span is inclusive and the rows must be within 9 px. Either the player or the pet
        // counts as a target.
        if (Math.abs(player.x - item.x) <= item.stats[IDX_ATTACK_RANGE] && Math.abs(player.y - item.y) < 10) return true;
        if (companionActor != null && Math.abs(companionActor.x - item.x) <= item.stats[IDX_ATTACK_RANGE] && Math.abs(companionActor.y - item.y) < 10) return true;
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
        for (int i = 0; i < item.frameTable[0].length; i++) {
            cumulative += item.frameTable[1][i];
            if (roll < cumulative) return item.frameTable[0][i];
        }
        return 0;
    }

    private void findTargetsInRange() {
        // canTalk is cleared every call, but target keeps its last value when nothing collides.
        canTalk = false;
        if (isSpecialLevel()) {
            for (int i = 0; i < SpriteManager.groups[12].length; i++) {
                MenuItem item = SpriteManager.groups[12][i];
                if (SpriteManager.collides(player, 1, item, 1)) {
                    // The last collision found wins, and group 5 is scanned after group 12, so a
                    // group 5 hit takes precedence.
                    canTalk = true;
                    target = item;
                }
            }
            for (int i = 0; i < SpriteManager.groups[5].length; i++) {
                MenuItem item = SpriteManager.groups[5][i];
                if (SpriteManager.collides(player, 1, item, 1)) {
                    canTalk = true;
                    target = item;
                }
            }
        }
    }

    private void checkNearAlly() {
        for (int i = 0; i < SpriteManager.groups[10].length; i++) {
            if (SpriteManager.groups[10][i].kind == 44) {
                MenuItem item = SpriteManager.groups[10][i];
                // Each kind 44 item overwrites atSavePoint, so only the last one in the group decides.
                // With none, atSavePoint is left unchanged.
                if (SpriteManager.collides(player, 1, item, 2)) atSavePoint = true;
                else atSavePoint = false;
            }
        }
    }

    private void checkStageEntrances() {
        // No stage entry happens during a boss battle or in debug mode.
        if (bossBattle || slamActive) return;
        for (int i = 0; i < SpriteManager.groups[7].length; i++) {
            if (SpriteManager.groups[7][i].kind == 23) {
                MenuItem item = SpriteManager.groups[7][i];
                // Every enabled kind 23 item touching the player calls enterStage, so more than
                // one can fire in a single pass.
                if (item.enabled && isTouching(item, player)) {
                    enterStage(item.target, item.tag);
                }
            }
        }
    }

	public boolean missionShown = false;
	public Image barImage;
	public Image hudDigitsImage;
	public byte energy = 50;
	public byte keyCancel = 11;
	public byte animHit = 4;
	public int backgroundScrollX = 0;
	public int[][] animFrames = {{7, 8, 9, 10, 21}, {7, 8, 9, 10, 22}, {12, 13, 14, 15, 23}, {7, 8, 9, 10, 24},
			{7, 8, 9, 10, 25}, {17, 18, 19, 20, 41}};
	public byte nextMode;
	public static boolean strongShake = false;
	public static int shakeCountdown = 4;
	public byte sideDecorStyle;
	public long delayMs;
	public long delayStart;
	public boolean inTransition;
	public int holdTime;
	public int idleFrames;
	public int scrollSpeed;
	public byte saveDialogStep;
	public boolean saveYesSelected;
	public int taskSlideOffset;

	// Runs the script of every trigger area (type 28) the player stands in
	private void checkTriggers()
	{
		// Triggers run only in mode 0 and outside a boss battle.
		if(bossBattle||bossBattle||mode!=0){
			return;
		}
		for(int i=0;i<SpriteManager.groups[10].length;i++){
			if(SpriteManager.groups[10][i].kind==28&&isInsideBox(player,(SpriteManager.groups[10][i]))){
				// While animating, the first trigger entered runs "begin3" once. canBuy stays true
				// afterwards, so later triggers fall through to the level checks.
				if(animating&&canBuy==false){
					loadScript("begin3");
					canBuy=true;
				}else if(GameUtil.currentMapId==21&&(storyNumber==44||storyNumber==50)){
					// Each level branch consumes the next eventStories entry only when it equals
					// storyNumber. eventStoryIndex then moves on, so scripts fire in table order and
					// an entry cannot fire twice. Most branches also need mapCleared and phase >=
					// 15.
					if(mapCleared&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==12&&storyNumber==22){
					if(mapCleared&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==24&&storyNumber==38){
					if(mapCleared&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==44&&storyNumber==55){
					if(mapCleared&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==40&&storyNumber==58){
					if(mapCleared&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==16&&storyNumber==76){
					if(mapCleared){
						if(GameState.getInstance().stage==1&&phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
							runNextScript();
							GameUtil.eventStoryIndex++;
						}
					}
				}else if(GameUtil.currentMapId==56&&storyNumber==80){
					if(storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==56&&storyNumber==81&&mapCleared){
					if(phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==62&&storyNumber==83&&mapCleared){
					if(phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==49&&storyNumber==84){
					if(storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==49&&storyNumber==85&&mapCleared){
					if(phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(GameUtil.currentMapId==49&&storyNumber==86&&mapCleared){
					if(phase>=15&&storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
						runNextScript();
						GameUtil.eventStoryIndex++;
					}
				}else if(tryAdvanceTrigger()){
					runNextScript();
				}
			}
		}
	}

	private static boolean isTouching(MenuItem first, MenuItem second)
	{
		return SpriteManager.collides(first, 2, second, 1);
	}

	// True when the target's position lies within the source's bounding box
	private boolean isInsideBox(MenuItem target, MenuItem source)
	{
		// Bounds at triggerLeftSlot and triggerTopSlot give the box origin; triggerWidthSlot and triggerHeightSlot give its
		// extents. All edges are inclusive: with bounds[22] = 100 and bounds[24] = 32, target.x from
		// 100 to 132 counts as inside.
		if(target.x <= source.stats[this.triggerLeftSlot] + source.stats[this.triggerWidthSlot] && target.x >= source.stats[this.triggerLeftSlot]
				&& target.y <= source.stats[this.triggerTopSlot] + source.stats[this.triggerHeightSlot] && target.y >= source.stats[this.triggerTopSlot])
		{
			return true;
		}
		return false;
	}

	private void updateGridX()
	{
		// Shifting by 4 turns pixel scroll into 16-pixel cells, so scrollX 50 gives cell 3.
		this.backgroundScrollX = Camera.x >> 4;
	}

	private void clampPlayer()
	{
		// Player x is kept within 1 to mapHeight - 1. Group 5 sprites are held 10 px from the left
		// edge and 20 px from the right edge while the camera is at that edge, and never lower
		// than 40 px above the screen bottom.
		if(player.x<1){
			player.x=1;
		}else if(player.x+1>camera.worldWidth){
			player.x=camera.worldWidth-1;
		}
		for(int i=0;i<SpriteManager.groups[5].length;i++){
			if(Camera.x<10&&SpriteManager.groups[5][i].x<10){
				SpriteManager.groups[5][i].x=10;
			}
			if(Camera.x+GameScreen.screenWidth>=camera.worldWidth-20&&SpriteManager.groups[5][i].x>camera.worldWidth-20){
				SpriteManager.groups[5][i].x=camera.worldWidth-20;
			}
			if(SpriteManager.groups[5][i].y>Camera.y+GameScreen.screenHeight-40){
				SpriteManager.groups[5][i].y=Camera.y+GameScreen.screenHeight-40;
			}
		}
		// When frozen and not cameraScripted the camera follows cameraFocus. When frozen and cameraScripted it is
		// left where it is.
		if(frozen){
			if(!cameraScripted){
				camera.setView(cameraFocus.x,cameraFocus.y,25,25);
			}
		}else{
			camera.setView(player.x,player.y,25,25);
		}
	}

	private void initSprite(MenuItem sprite)
	{
		// Types 1 to 8 replace this table. Any other type keeps four empty rows.
		sprite.frameTable = new byte[4][];
		switch(sprite.kind){
			case 1:
				// The stat at decisionTimer is rolled from randomInRange(decisionDelayMax - 5, decisionDelayMax)
				// and stored as a byte.
				sprite.byteStats[decisionTimer] = (byte)GameUtil.randomInRange(sprite.byteStats[decisionDelayMax] - 5, sprite.byteStats[decisionDelayMax]);
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 20, 20, 30, 30 } });
				return;
			case 2:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				return;
			case 3:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				return;
			case 4:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				return;
			case 5:
				sprite.byteStats[decisionTimer] = (byte)GameUtil.randomInRange(sprite.byteStats[decisionDelayMax] - 5, sprite.byteStats[decisionDelayMax]);
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 20, 10 } });
				return;
			case 6:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				return;
			case 7:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				return;
			case 8:
				sprite.frameTable = (new byte[][] { { 0, 1, 2, 3 }, { 40, 30, 30, 0 } });
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches on mode once per frame. Mode 3 and unlisted modes do nothing here.
	 */
	public final void update()
	{
		switch(mode){
			case 0:{
				if(frozen){
					if(dialogShowing&&GameScreen.isPressed(262176)){
						if(DialogBox.open){
							dialog.close();
						}
						// Setting dialogClosed and clearing dialogShowing makes this branch act only
						// once per game over.
						if(!DialogBox.open){
							dialogClosed=true;
							dialogShowing=false;
							return;
						}
					}
					break;
				}
				if(isSpecialLevel()){
					handleStandingInput();
					return;
				}
				updateWalking();
				return;
			}
			case 2:{
				if(dialog==null){
					return;
				}
				break;
			}
			case 3:{
				return;
			}
			case 4:{
				boostEnergy();
				return;
			}
			case 7:{
				resumeOnKey();
				return;
			}
			case 8:{
				updateScroll();
				return;
			}
			case 9:{
				if(currentTrack==2){
					// delayStart of 0 means the timer has not started. The first frame in mode 9
					// with currentTrack 2 stamps it, and after delayMs the track changes.
					if(delayStart==0L){
						delayStart=System.currentTimeMillis();
					}
					if(System.currentTimeMillis()>=delayStart+delayMs){
						if(GameUtil.musicOn){
							SoundPlayer.release();
							if(isSpecialLevel()){
								SoundPlayer.play(0);
								currentTrack=0;
							}else{
								SoundPlayer.play(1);
								currentTrack=1;
							}
						}
						delayStart=0L;
					}
				}
				// Mode 9 is left with key 1 or a touch anywhere on the screen. Otherwise it stays
				// and keeps waiting.
				if(!GameScreen.isPressed(1)&&!GameScreen.isPointerIn(0,0,GameScreen.screenWidth,GameScreen.screenHeight)){
					break;
				}
				taskSlideOffset=0;
				canSkip=false;
				missionShown=true;
				setState((byte)0);
				if(canTalk){
					// A matching table entry runs the scripted sequence. Otherwise the per-target
					// script runs and inTransition is set.
					if(tryAdvanceSequence(target)){
						runNextScript();
						inTransition=false;
						cameraFocus=target;
					}else{
						loadFeihuaScript(target);
						inTransition=true;
						cameraFocus=target;
					}
				}
				delayStart=0L;
				// If the delay had not elapsed before leaving, the track switch happens now
				// instead: track 0 on special levels, track 1 otherwise.
				if(currentTrack==2&&GameUtil.musicOn){
					SoundPlayer.release();
					if(isSpecialLevel()){
						SoundPlayer.play(0);
						currentTrack=0;
						return;
					}
					SoundPlayer.play(1);
					currentTrack=1;
					return;
				}
				break;
			}
			case 15:{
				updateSaveDialog();
				return;
			}
			case 18:{
				updateGameOverMenu();
				return;
			}
			case 19:{
				updateMenu();
				return;
			}
			case 20:{
				// Mode 20 reacts only after ScrollText.atEnd. The flag is cleared after handling,
				// so the next text must reach its end again.
				if(!GameScreen.isPressed(131072)&&!isCancelHeld()||!ScrollText.atEnd){
					if(!GameScreen.isPressed(65536)&&!isConfirmHeld()||!ScrollText.atEnd){
						break;
					}
					Player.clear();
					setState((byte)24);
					ScrollText.atEnd=false;
					return;
				}
				switch(cameraMode){
					case 0:{
						setState((byte)18);
						break;
					}
					case 1:{
						startSave();
						break;
					}
					case 4:{
						mode=nextMode;
						break;
					}
					default:{
						break;
					}
				}
				ScrollText.atEnd=false;
				return;
			}
			case 24:{
				switch(Player.sendStatus){
					case 2:{
						if(!GameScreen.isPressed(262176)&&!GameScreen.isPressed(65536)&&!isConfirmHeld()){
							break;
						}
						switch(cameraMode){
							case 0:{
								counter=5;
								itemCount+=5000;
								mode=nextMode;
								break;
							}
							case 1:{
								if(!isLoaded){
									// cameraMode 1 pays out when isLoaded is set or the level
									// reaches its maximum. Otherwise it goes back to mode 20.
									if(Player.purchases[cameraMode]>=Player.limits[cameraMode]){
										cleared=true;
										mode=nextMode;
										itemCount+=5000;
										break;
									}
									setState((byte)20);
									break;
								}
								cleared=true;
								itemCount+=5000;
								mode=nextMode;
								break;
							}
							case 4:{
								comboStreak++;
								// The reward grows with the streak: 50000, then 100000, then
								// 150000.
								itemCount+=50000*comboStreak;
								fighting=false;
								mode=nextMode;
								break;
							}
							default:{
								break;
							}
						}
						if(GameUtil.musicOn){
							SoundPlayer.play(resumeTrack);
						}
						// Commits after every reward branch, including cameraMode values that
						// change nothing.
						Player.commit();
						return;
					}
					case 3:{
						if(!GameScreen.isPressed(262176)&&!GameScreen.isPressed(65536)&&!isConfirmHeld()){
							break;
						}
						setState((byte)20);
						break;
					}
					default:{
						break;
					}
				}
				return;
			}
			case 28:{
				finishAction();
				break;
			}
			default:{
				break;
			}
		}
	}

	private void boostEnergy()
	{
		if(GameScreen.isPressed(262176)){
			// energy is a byte and wraps past 127. Starting from 50, the eighth press gives -126.
			energy+=10;
		}
	}

	private void resumeOnKey()
	{
		if(GameScreen.isPressed(131072)||isCancelHeld()){
			setState((byte)0);
		}
	}

	private void handleStandingInput()
	{
		idleFrames++;
		// idleFrames counts frames since the last key activity; any active key resets it.
		if(GameScreen.isActive(-1)){
			idleFrames=0;
		}
		// Each axis is -1, 0 or +1. Pressing both opposite keys cancels to 0.
		direction=(GameScreen.isActive(16402)?-1:0)+(GameScreen.isActive(32840)?1:0);
		dirY=(GameScreen.isActive(4110)?-1:0)+(GameScreen.isActive(8448)?1:0);
		// actionState 3 lasts holdTime ms and then becomes 4. A lastFrameTime of 0 means no timing
		// is running, and it is reset whenever the player is outside state 3.
		if(player.actionState==3){
			long now=System.currentTimeMillis();
			if(lastFrameTime==0L){
				lastFrameTime=now;
			}
			if(now>=lastFrameTime+holdTime){
				lastFrameTime=0L;
				changeActorState(player,4);
			}
		}else{
			lastFrameTime=0L;
		}
		checkDoubleTapRun();
		if(GameScreen.isPressed(262176)){
			if(canTalk){
				choice=(byte)target.kind;
				applyGainedExp();
				// applyGainedExp may switch to mode 9. If it does, the script waits until that
				// mode is left.
				if(mode==9){
					return;
				}
				if(tryAdvanceSequence(target)){
					runNextScript();
					inTransition=false;
					cameraFocus=target;
				}else{
					loadFeihuaScript(target);
					inTransition=true;
					cameraScripted=false;
					cameraFocus=target;
				}
			}else if(atSavePoint){
				setState((byte)15);
			}
		}else if(GameScreen.isPressed(1)||isExtraHeld()){
			setState((byte)8);
		}else if(!GameScreen.isPressed(65536)){
			if(isConfirmHeld()){
				return;
			}
			if(GameScreen.isPressed(131072)||isCancelHeld()){
				setState((byte)19);
			}
		}
	}

	/**
	 * Each sprite type has its own id table and cursor. A match consumes the entry by advancing
	 * that cursor, so the same level matches again only if the next entry repeats it. Types not
	 * listed never match, and nothing matches outside stage 1 or in debug or boss battles.
	 */
	private boolean tryAdvanceSequence(MenuItem sprite)
	{
		if(GameState.getInstance().stage!=1){
			return false;
		}
		if(slamActive||bossBattle){
			return false;
		}
		boolean matched=false;
		switch(sprite.kind){
			case 1:{
				if(GameUtil.sunShangxiangStories[GameUtil.sunShangxiangStoryIndex]==storyNumber){
					matched=true;
					GameUtil.sunShangxiangStoryIndex++;
				}
				break;
			}
			case 2:{
				if(GameUtil.swordsmanStories[GameUtil.swordsmanStoryIndex]==storyNumber){
					matched=true;
					GameUtil.swordsmanStoryIndex++;
				}
				break;
			}
			case 9:{
				if(GameUtil.sunQuanStories[GameUtil.sunQuanStoryIndex]==storyNumber){
					matched=true;
					GameUtil.sunQuanStoryIndex++;
				}
				break;
			}
			case 10:{
				if(GameUtil.pangTongStories[GameUtil.pangTongStoryIndex]==storyNumber){
					matched=true;
					GameUtil.pangTongStoryIndex++;
				}
				break;
			}
			case 11:{
				if(GameUtil.zhouYuStories[GameUtil.zhouYuStoryIndex]==storyNumber){
					matched=true;
					GameUtil.zhouYuStoryIndex++;
				}
				break;
			}
			case 13:{
				if(GameUtil.zhugeLiangStories[GameUtil.zhugeLiangStoryIndex]==storyNumber){
					matched=true;
					GameUtil.zhugeLiangStoryIndex++;
				}
				break;
			}
			case 27:{
				if(GameUtil.huangGaiStories[GameUtil.huangGaiStoryIndex]==storyNumber){
					matched=true;
					GameUtil.huangGaiStoryIndex++;
				}
				break;
			}
			default:{
				break;
			}
		}
		return matched;
	}

	private boolean tryAdvanceTrigger()
	{
		if(GameState.getInstance().stage!=1){
			return false;
		}
		if(bossBattle||slamActive){
			return false;
		}
		boolean matched=false;
		if(storyNumber==GameUtil.eventStories[GameUtil.eventStoryIndex]){
			matched=true;
			GameUtil.eventStoryIndex++;
		}
		// Level 74 sets score to 90 and fires "mission_90" on every call, whether or not an entry
		// matched.
		if(storyNumber==74){
			score=90;
			GameState.getInstance().loadScript("mission_90");
		}
		return matched;
	}

	private void updateWalking()
	{
		idleFrames++;
		if(GameScreen.isActive(-1)){
			idleFrames=0;
		}
		// With charge at 100 or more and key 512 held, movement is skipped this frame even when no
		// slam starts.
		if(charge>=100&&(GameScreen.isPressed(512)||isExtra2Held())&&!isSpecialLevel()){
			if(!slamActive&&!canFire){
				tryStartSlam();
			}
			return;
		}
		if(slamActive){
			if(GameScreen.isActive(16402)){
				player.facing=1;
			}else if(GameScreen.isActive(32840)){
				player.facing=0;
			}
			faceDirection(player,direction);
		}
		// Movement input is handled only in action states 40, 2, 3, 4 and 1.
		if(player.actionState!=40&&player.actionState!=2&&player.actionState!=3&&player.actionState!=4&&player.actionState!=1){
			return;
		}
		direction=(GameScreen.isActive(16402)?-1:0)+(GameScreen.isActive(32840)?1:0);
		dirY=(GameScreen.isActive(4110)?-1:0)+(GameScreen.isActive(8448)?1:0);
		if(player.actionState==3){
			long now=System.currentTimeMillis();
			if(lastFrameTime==0L){
				lastFrameTime=now;
			}
			if(now>=lastFrameTime+holdTime){
				lastFrameTime=0L;
				changeActorState(player,4);
			}
		}else{
			lastFrameTime=0L;
		}
		checkDoubleTapRun();
		if(GameScreen.isActive(262176)){
			switch(player.actionState){
				case 4:{
					runAttackRequested=true;
					break;
				}
				default:{
					// Continue the current combo chain, or restart it
					if(attackChainTimer>0&&attackChainStep<animFrames[lastSkill].length-1){
						attackChainStep++;
						changeActorState(player,animFrames[lastSkill][attackChainStep]);
						break;
					}
					changeActorState(player,7);
					attackChainTimer=0;
					attackChainStep=0;
					break;
				}
			}
			if(atSavePoint){
				setState((byte)15);
			}
		}else if(!GameScreen.isPressed(1)&&!isExtraHeld()){
			if(GameScreen.isPressed(131072)||isCancelHeld()){
				setState((byte)19);
			}
		}else if(isPaused==false){
			setState((byte)8);
		}
	}

	private void updateScroll()
	{
		if(GameScreen.isPressed(131072)||GameScreen.isPressed(1)||isCancelHeld()||isExtraHeld()){
			for(int i=0;i<SpriteManager.groups[1].length;i++){
				if(SpriteManager.groups[1][i].kind==24){
					spriteManager.remove(SpriteManager.groups[1][i]);
				}
			}
			setState((byte)0);
		}else if(GameScreen.isPressed(2048)){
			// Key 2048 swaps type-24 sprites between two labels, but only when the two label
			// indices differ.
			if(currentLabelIndex!=activeLabelIndex){
				activeTab=activeTab==0?1:0;
				for(int i=0;i<SpriteManager.groups[1].length;i++){
					MenuItem sprite;
					if((sprite=SpriteManager.groups[1][i]).kind==24){
						if(activeTab==0){
							sprite.setAction(currentLabelIndex,0);
						}else{
							sprite.setAction(activeLabelIndex,0);
						}
					}
				}
			}
		}
		if(GameScreen.isActive(4100)){
			mapScrollY+=scrollSpeed;
			if(mapScrollY<0){
				mapScrollY=0;
			}
		}
		if(GameScreen.isActive(8448)){
			mapScrollY-=scrollSpeed;
			if(mapScrollY>mapViewHeight){
				mapScrollY=mapViewHeight;
			}
		}
		if(GameScreen.isActive(16400)){
			mapScrollX+=scrollSpeed;
			if(mapScrollX<0){
				mapScrollX=0;
			}
		}
		if(GameScreen.isActive(32832)){
			mapScrollX-=scrollSpeed;
			if(mapScrollX>maxScrollX){
				mapScrollX=maxScrollX;
			}
		}
	}

	private void finishAction()
	{
		if(!GameScreen.isPressed(262176)&&!GameScreen.isPressed(65536)&&!isConfirmHeld()){
			if(GameScreen.isPressed(131072)||isCancelHeld()){
				setState((byte)18);
			}
			return;
		}
		// Restores health to hpMax and charge to chargeMax and spends one counter, then commits.
		setState((byte)0);
		changeActorState(player,40);
		currentHealth=hpMax;
		charge=chargeMax;
		counter--;
		Player.commit();
	}

	private void updateGameOverMenu()
	{
		if(GameScreen.isPressed(4100)||GameScreen.isPressed(8448)){
			// Two-item menu: either up or down flips between 0 and 1.
			cameraY=cameraY==0?1:0;
			return;
		}
		if(GameScreen.isPressed(262176)||GameScreen.isPressed(65536)||isConfirmHeld()){
			if(cameraY==0){
				if(hasSavedGame){
					enterLevel();
					return;
				}
				enterGame();
				return;
			}
			if(cameraY==1){
				startSave();
			}
		}
	}

	private void startSave()
	{
		saveProgress();
		setState((byte)12);
		resetState();
		sideDecorStyle=0;
	}

	private void updateSaveDialog()
	{
		// menuState 0 moves to 1 on the next frame. State 1 asks, 2 writes the save exactly once
		// and moves to 3, and 3 waits for confirm before resetting.
		switch(saveDialogStep){
			case 0:{
				saveDialogStep=1;
				return;
			}
			case 1:{
				if(!GameScreen.isPressed(262176)&&!GameScreen.isPressed(65536)&&!isConfirmHeld()){
					if(GameScreen.isPressed(131072)||isCancelHeld()){
						setState((byte)0);
						saveDialogStep=0;
					}else if(GameScreen.isPressed(4100)||
							 GameScreen.isPressed(8448)||
							 GameScreen.isPressed(16400)||
							 GameScreen.isPressed(32832)){
						// saveYesSelected marks which answer is chosen; any arrow key flips it.
						saveYesSelected=!saveYesSelected;
					}
					return;
				}
				if(saveYesSelected){
					saveDialogStep=2;
					return;
				}
				setState((byte)0);
				saveDialogStep=0;
				return;
			}
			case 2:{
				fighting=true;
				hasSavedGame=true;
				saveProgress();
				saveDialogStep=3;
				return;
			}
			case 3:{
				if(!GameScreen.isPressed(262176)&&!GameScreen.isPressed(65536)&&!isConfirmHeld()){
					break;
				}
				setState((byte)0);
				saveDialogStep=0;
				saveYesSelected=false;
				break;
			}
			default:{
				break;
			}
		}
	}

	private void drawSaveDialog(Graphics g)
	{
		switch(saveDialogStep){
			case 0:{
				return;
			}
			case 1:{
				String str="是否存档?";
				GameUtil.textRenderer.setFont(GameUtil.defaultFont);
				// The width fits five characters plus a border on each side. (screenWidth - w) >>
				// 1 centres it: a 240 px screen and w = 100 give x = 70.
				int w=GameUtil.textRenderer.getCharWidth()*5+borderImage.getWidth()*2;
				int h=GameUtil.textRenderer.lineHeight*2+borderImage.getHeight();
				int x=GameScreen.screenWidth-w>>1;
				int y=GameScreen.screenHeight-h>>1;
				g.setColor(Palette.colors[3]);
				g.fillRect(x,y,w,h);
				Draw.drawFrame(g,borderImage,background,x,y,w,h);
				GameUtil.textRenderer.color=0;
				GameUtil.textRenderer.drawPlainText(g,str,x+borderImage.getWidth(),y+(borderImage.getHeight()>>1),20);
				g.setColor(Palette.colors[2]);
				// The highlight sits under the first option when saveYesSelected is set, otherwise
				// three characters to the right under the second.
				if(saveYesSelected){
					g.fillRect(x+borderImage.getWidth(),y+(borderImage.getHeight()>>1)+GameUtil.textRenderer.lineHeight,GameUtil.textRenderer.getCharWidth(),GameUtil.textRenderer.lineHeight);
				}else{
					g.fillRect(x+borderImage.getWidth()+GameUtil.textRenderer.getCharWidth()*3,y+(borderImage.getHeight()>>1)+GameUtil.textRenderer.lineHeight,GameUtil.textRenderer.getCharWidth(),GameUtil.textRenderer.lineHeight);
				}
				GameUtil.textRenderer.color=0;
				GameUtil.textRenderer.drawPlainText(g,"是",x+borderImage.getWidth(),y+(borderImage.getHeight()>>1)+GameUtil.textRenderer.lineHeight,20);
				GameUtil.textRenderer.drawPlainText(g,"否",x+borderImage.getWidth()+GameUtil.textRenderer.getCharWidth()*3,y+(borderImage.getHeight()>>1)+GameUtil.textRenderer.lineHeight,20);
				return;
			}
			case 2:{
				String str="存档中...";
				int w=GameUtil.textRenderer.measureWidth(str)+backgroundImage.getWidth()*2-GameUtil.textRenderer.getCharWidth()*2;
				int h=GameUtil.textRenderer.lineHeight+backgroundImage.getHeight();
				int x=(GameScreen.screenWidth>>1)-(w>>1);
				int y=(GameScreen.screenHeight>>1)-(h>>1);
				g.setColor(Palette.colors[3]);
				g.fillRect(x,y,w,h);
				Draw.drawFrame(g,backgroundImage,background,x,y,w,h);
				GameUtil.textRenderer.color=0;
				GameUtil.textRenderer.drawPlainText(g,str,x+backgroundImage.getWidth(),y+(backgroundImage.getHeight()>>1),20);
				return;
			}
			case 3:{
				drawMessageBox(g,"存档完成！",0);
				break;
			}
			default:{
				break;
			}
		}
	}

	private void startShakeAndFlash(boolean whiteFlash)
	{
		// Only the first call sets shakeCountdown to 5; later calls only set the flash frames.
		if(!strongShake){
			strongShake=true;
			shakeCountdown=5;
		}
		startFlash(whiteFlash);
	}

	/**
	* Holds the in-game state machine and its overlays. paint() picks what to draw from state, and for
	* states 13 and 17 it also advances the state, so those transitions run once per painted frame.
	*/
    public byte currentMode = 0;
    public static byte hintId = 0;
    public static boolean inputLocked = false;
    public MenuItem focusActor;
    public String message = null;
    public boolean finished = false;
    public boolean waiting = false;
    public boolean hintDone = false;
    /** 菜单选项的说明文字 */
    public String optionText;
    public int stepIndex = 0;
    public boolean saving = false;
    public boolean canMove = true;
    public boolean inDialog = false;
    public Image medalImage;
    public Image digitImage;
    public Image frameFillImage;
    public Image panelFillImage;
    public Image frameBorderImage;
    public Image iconImage;
    public Image bigTextImage;
    public boolean showMap = false;
    public boolean mapOpened = false;
    public boolean shopOpened = false;
    public boolean storageOpened = false;
    public boolean meritPending = false;
    public static boolean skipFade = false;
    public int meritGain = 0;
    public byte lives = 3;
    public byte speedLevel = 5;
    public byte powerLevel = 6;
    public byte armorLevel = 0;
    public int meritTimer = 20;
    public int medalY = 0;
    /** 剩余的闪屏帧数 */
    public static int flashFrames = 0;
    public long lastArrowTime;
    public int arrowInterval;
    public int arrowFrame;
    public int arrowLastFrame;
    public int arrowStep;
    public int menuX;
    public int slideFastStep;
    public int slideSlowStep;
    public boolean confirmExit;
    public Image[] promoImages;
    public byte optionIndex;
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
    private static void startFlashIfEnabled()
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
        if (comboCount >= 3)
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
            Palette.drawNumber(graphics, digitImage, comboCount, medalX - 25 - medalSlide, medalY);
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
                if (unlocked[0])
                {
                    GameUtil.textRenderer.drawPlainText(graphics, new StringBuffer().append("\u6b66\u52cb+").append(meritGain * 2).toString(),
                            player.x - Camera.x, meritTimer + player.y - 60 - Camera.y, 20);
                    return;
                }
                GameUtil.textRenderer.drawPlainText(graphics, new StringBuffer().append("\u6b66\u52cb+").append(meritGain).toString(), player.x - Camera.x,
                        meritTimer + player.y - 60 - Camera.y, 20);
                return;
            }
            // bonuses[0] doubles the gain, and the same doubling is used in the text above so the
            // shown and credited values match.
            if (unlocked[0])
            {
                itemCount += meritGain * 2;
            }
            else
            {
                itemCount += meritGain;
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
        Draw.drawFrame(graphics, frameBorderImage, frameFillImage, x, y, 4 * GameUtil.defaultFont.charWidth('\u5b98') + 50, 35);
        graphics.setColor(16777215);
        graphics.drawString("\u606d\u559c\u901a\u5173", x + 10, y + 10, 0);
        // Anchor 40 is BOTTOM|RIGHT, so this label sits in the bottom-right corner.
        graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", GameScreen.screenWidth, GameScreen.screenHeight, 40);
    }

    public final void paint(Graphics graphics)
    {
        switch (mode)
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
                drawGameScene(graphics);
                // The talk label is two characters wide plus 6 pixels of padding, placed 90 pixels
                // above the target and converted to screen space through Camera.
                if (isSpecialLevel() && canTalk)
                {
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 0;
                    int width = GameUtil.textRenderer.getCharWidth() * 2 + 6;
                    int height = GameUtil.textRenderer.lineHeight + 4;
                    int x = target.x - (width >> 1) - Camera.x;
                    int y = target.y - 90 - Camera.y;
                    fillFrame(graphics, x, y, width, height);
                    GameUtil.textRenderer.drawPlainText(graphics, "\u4ea4\u8c08", x + 3, y + 2, 20);
                }
                drawBubble(graphics);
                drawEffects(graphics);
                if (announcingMission)
                {
                    drawBanner(graphics);
                }
                if (messageShown)
                {
                    drawMessage(graphics);
                }
                if (this.dialogShowing)
                {
                    drawScriptDialog(graphics);
                }
                if (!wipeOutDone)
                {
                    drawScriptWipeOut(graphics);
                }
                if (!wipeInDone)
                {
                    drawScriptWipeIn(graphics);
                }
                if (!fadeOutDone)
                {
                    drawScriptFadeOut(graphics);
                }
                if (!fadeInDone)
                {
                    drawScriptFadeIn(graphics);
                }
                // Drawn after the transitions so that a full black or white screen hides them. The
                // text and HUD painted afterwards stay visible.
                if (fadeBlack)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                }
                if (fadeWhite)
                {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                }
                // textDone is rewritten on every painted frame from the scroller's result.
                hintDone = drawScrollingText(graphics);
                drawHud(graphics);
                if (mode == 9)
                {
                    drawRewardDialog(graphics);
                }
                else if (mode == 13)
                {
                    checkSkillUnlock();
                }
                else if (mode == 17)
                {
                    // State 17 waits for more than 5 painted frames. It then goes to 28 when there
                    // are rewards, to 20 (remembering state 17 in previousState) when continuing
                    // is allowed, and otherwise to game over (18).
                    cameraY++;
                    if (cameraY > 5)
                    {
                        if (GameUtil.continueEnabled)
                        {
                            if (counter > 0)
                            {
                                setState((byte) 28);
                            }
                            else
                            {
                                nextMode = mode;
                                cameraMode = 0;
                                setState((byte) 20);
                            }
                        }
                        else
                        {
                            setState((byte) 18);
                        }
                    }
                }
                if (atSavePoint)
                {
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 0;
                    // Labels every type-44 actor in layer 10, so several storage points each get
                    // their own bubble.
                    for (int i = 0; i < SpriteManager.groups[10].length; i++)
                    {
                        if (SpriteManager.groups[10][i].kind == 44)
                        {
                            MenuItem storage = SpriteManager.groups[10][i];
                            int width = GameUtil.textRenderer.getCharWidth() * 2 + 6;
                            int height = GameUtil.textRenderer.lineHeight + 4;
                            int x = storage.x - (width >> 1) - Camera.x;
                            int y = storage.y - 90 - Camera.y;
                            fillFrame(graphics, x, y, width, height);
                            GameUtil.textRenderer.drawPlainText(graphics, "\u50a8\u5b58", x + 3, y + 2, 20);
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
                    Palette.drawMeritEffect(graphics, GameScreen.screenWidth, GameScreen.screenHeight / 3);
                    return;
                }
                break;
            case 4:
                drawWorld(graphics);
                return;
            case 5:
                drawLoadingScreen(graphics);
                return;
            case 7:
                DebugScreen.paint(graphics);
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("\u5f53\u524d\u4efb\u52a1\u53f7\uff1a").append(score)
                        .toString(), 0, 0, 20);
                graphics.drawString(new StringBuffer().append("\u5f53\u524d\u811a\u672c\u53f7\uff1a").append(storyNumber)
                        .toString(), 0, 30, 20);
                return;
            case 8:
                drawMapScreen(graphics);
                return;
            case 12:
                drawMainMenu(graphics);
                return;
            case 14:
                drawDialogScreen(graphics);
                return;
            case 15:
                drawSaveDialog(graphics);
                break;
            case 18:
                drawGameOverMenu(graphics);
                return;
            case 19:
                drawMenu(graphics);
                return;
            case 20:
                drawMessagePanel(graphics);
                return;
            case 24:
                drawResultDialog(graphics);
                return;
            case 25:
                drawPromo(graphics);
                return;
            case 26:
                drawPlaceholder(graphics);
                return;
            case 27:
                drawCleared(graphics);
                return;
            case 28:
                drawRevivePrompt(graphics);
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
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, width, height);
                    Draw.drawFrame(graphics, frameBorderImage, panelFillImage, 0, 0, width, height);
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
                    Draw.drawRegion(graphics, bigTextImage, 2 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), titleX, 10);
                    Draw.drawFrame(graphics, frameBorderImage, panelFillImage, titleX - 5, 7, cellWidth + 10, bigTextImage.getHeight() + 6);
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
                        Draw.drawRegion(graphics, bigTextImage, 3 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), firstItemX, itemsTop + bigTextImage.getHeight() * 2);
                        Draw.drawRegion(graphics, bigTextImage, 4 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), secondItemX, itemsTop + bigTextImage.getHeight() * 4);
                        Draw.drawRegion(graphics, bigTextImage, 7 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), thirdItemX, itemsTop + bigTextImage.getHeight() * 6);
                        break;
                    }
                    Draw.drawRegion(graphics, bigTextImage, 3 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 2);
                    Draw.drawRegion(graphics, bigTextImage, 4 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 4);
                    Draw.drawRegion(graphics, bigTextImage, 7 * cellWidth, 0, cellWidth, bigTextImage.getHeight(), menuX, itemsTop + bigTextImage.getHeight() * 6);
                    int cursorX = GameScreen.screenWidth - cellWidth >> 1;
                    // Items sit two image heights apart, on rows 2, 4 and 6. menuIndex runs 2 to
                    // 4, so (menuIndex - 1) * 2 lands the cursor on the row above the chosen item.
                    int cursorY = itemsTop + (optionIndex - 1) * bigTextImage.getHeight() * 2;
                    graphics.setColor(0);
                    Draw.drawFrame(graphics, frameFillImage, frameFillImage, cursorX, cursorY, cellWidth, bigTextImage.getHeight());
                    drawAfterEffect(graphics);
                    return;
                }
            case 1:
            case 2:
            case 3:
                {
                    graphics.setFont(GameUtil.defaultFont);
                    graphics.setColor(Palette.colors[2]);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    int width = GameScreen.screenWidth;
                    int height = GameScreen.screenHeight;
                    int left = GameScreen.screenWidth - width >> 1;
                    int top = GameScreen.screenHeight - height >> 1;
                    Draw.drawFrame(graphics, frameBorderImage, panelFillImage, left, top, width, height);
                    int cellWidth = bigTextImage.getWidth() / 8;
                    int titleX = GameScreen.screenWidth - cellWidth >> 1;
                    // menuPage equals the menuIndex that opened it, so the page title uses the
                    // same cell as the menu item chosen: 2 gives cell 3, 3 gives cell 4.
                    Draw.drawRegion(graphics, bigTextImage, (optionIndex + 1) * cellWidth, 0, cellWidth, bigTextImage.getHeight(), titleX, 10);
                    Draw.drawFrame(graphics, frameBorderImage, panelFillImage, titleX - 5, 7, cellWidth + 10, bigTextImage.getHeight() + 6);
                    switch (menuPage)
                    {
                        case 1:
                            {
                                fillFrame(graphics, 0, 250, GameScreen.screenWidth, GameScreen.screenHeight - 250);
                                GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                                GameUtil.textRenderer.color = 0;
                                GameUtil.textRenderer.drawWrapped(graphics, optionText, 20, 270, GameScreen.screenWidth - 40, GameScreen.screenHeight - 270, 20);
                                graphics.setColor(0);
                                // Both labels are placed using the width of the "off" text, so the
                                // label does not move when sound is toggled.
                                int labelX = GameScreen.screenWidth - graphics.getFont().stringWidth(GameTexts.musicOffLabel) - 30;
                                if (GameUtil.musicOn)
                                {
                                    graphics.drawString(GameTexts.musicOnLabel, labelX, 140, 20);
                                }
                                else
                                {
                                    graphics.drawString(GameTexts.musicOffLabel, labelX, 140, 20);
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
                                Draw.drawRegion(graphics, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), arrowX, arrowY,
                                        2);
                                break;
                            }
                        case 2:
                            {
                                graphics.setColor(0);
                                int textTop = bigTextImage.getHeight() + 15;
                                graphics.setFont(GameUtil.defaultFont);
                                drawTextPage(graphics, pageStart, 10, textTop);
                                // Pages are 1-based and the total rounds up. Example: 23 lines at
                                // 10 per page is 3 pages, and helpOffset 20 shows "3/3".
                                // linesPerPage must not be 0.
                                int page = pageStart / linesPerPage + 1;
                                int fullPages = textLines.size() / linesPerPage;
                                int partialPage = textLines.size() % linesPerPage == 0 ? 0 : 1;
                                String pageText = new StringBuffer().append(page).append("/").append(fullPages + partialPage).toString();
                                graphics.drawString(pageText, GameScreen.screenWidth - GameUtil.defaultFont.stringWidth(pageText) >> 1, GameScreen.screenHeight - GameUtil.defaultFont.getHeight() - 10,
                                        20);
                                break;
                            }
                        case 3:
                            GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                            GameUtil.textRenderer.color = 0;
                            for (int i = 0; i < GameTexts.contactInfo.length; i++)
                            {
                                // Anchor 17 is TOP|HCENTER, so each about line is centred
                                // horizontally at half the screen width.
                                GameUtil.textRenderer.drawPlainText(graphics, GameTexts.contactInfo[i], GameScreen.screenWidth >> 1, GameUtil.defaultFont.getHeight() * i + 4, 17);
                            }
                            break;
                        default:
                            break;
                    }
                    drawAfterEffect(graphics);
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
                    GameUtil.textRenderer.drawPlainText(graphics, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u754c\u9762\u5417\uff1f",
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
            if (GameScreen.isPressed(-1))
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
            int snapX = this.menuX;
            thirdItemX = snapX;
            secondItemX = snapX;
            firstItemX = snapX;
            slideRefX = snapX;
            menuSliding = false;
            return;
        }
        switch (menuPage)
        {
            case 0:
                // Back is checked first, so it wins if pressed in the same frame as a direction or
                // confirm key.
                if (!GameScreen.isPressed(131072) && !isCancelHeld())
                {
                    if (GameScreen.isPressed(4096))
                    {
                        // menuIndex wraps within 2..4. Going up from 2 lands on 4, and going down
                        // from 4 lands on 2.
                        optionIndex--;
                        if (optionIndex <= 1)
                        {
                            optionIndex = 4;
                            return;
                        }
                        break;
                    }
                    if (GameScreen.isPressed(8192))
                    {
                        optionIndex++;
                        if (optionIndex >= 5)
                        {
                            optionIndex = 2;
                            return;
                        }
                        break;
                    }
                    if (!GameScreen.isPressed(65536) && !GameScreen.isPressed(262176) && !isConfirmHeld())
                    {
                        break;
                    }
                    // The chosen index becomes the page number: 2 opens help, 3 opens about and 4
                    // opens the exit confirmation.
                    menuPage = optionIndex;
                    if (optionIndex == 1)
                    {
                        optionText = GameUtil.musicOn
                                ? "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01"
                                : "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                        menuState = 0;
                        return;
                    }
                    if (optionIndex == 2)
                    {
                        dialog = new DialogBox(GameUtil.textRenderer);
                        menuState = 4;
                        // The help text is laid out to the screen width less 20. Its height leaves
                        // room for the title image and one line for the page counter drawn below
                        // it.
                        layoutText(new StringBuffer("\u6545\u4e8b\u7b80\u4ecb\n\n\u751f\u4e8e\u73b0\u4ee3\u7684\u4e3b\u89d2\u5076\u7136\u88ab\u5e26\u56de\u4e86\u8fc7\u53bb\u7684\u8d64\u58c1\u6218\u573a\u4e2d\uff0c\u9634\u5dee\u9633\u9519\u7684\u52a0\u5165\u4e86\u5b59\u5218\u8054\u519b\uff0c\u5e76\u9047\u5230\u4e86\u540c\u6837\u88ab\u65f6\u95f4\u6240\u675f\u7f1a\u7684\u5973\u5b69\u66f9\u534e...\n\n\u64cd\u4f5c\u8bf4\u660e\n\n\u6570\u5b57\u952eFn+2468\u6216\u65b9\u5411\u952e\u63a7\u5236\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\nFn+5\u952e\u6216\u4e2d\u5fc3\u952e\u653b\u51fb\nFn+9\u952e\u4f7f\u7528\u6781\u9650\u653b\u51fb\n0\u952e\u67e5\u770b\u5c0f\u5730\u56fe"),
                                GameUtil.defaultFont, GameScreen.screenWidth - 20, GameScreen.screenHeight - bigTextImage.getHeight() - 15 - GameUtil.textRenderer.lineHeight);
                        return;
                    }
                    if (optionIndex == 3)
                    {
                        dialog = new DialogBox(GameUtil.textRenderer);
                        menuState = 5;
                        return;
                    }
                    break;
                }
                // Leaving the menu resets the slide fields so the items slide in again the next
                // time the menu opens.
                setState((byte) 0);
                if (GameUtil.musicOn)
                {
                    SoundPlayer.play(resumeTrack);
                }
                menuPage = 0;
                menuSliding = true;
                slidePhase = 0;
                slideRefX = this.menuX - 30;
                firstItemX = this.menuX + 30;
                secondItemX = this.menuX - 30;
                thirdItemX = this.menuX + 30;
                menuState = 0;
                return;
            case 1:
                if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld())
                {
                    if (!GameScreen.isPressed(131072) && !isCancelHeld())
                    {
                        break;
                    }
                    menuPage = 0;
                    return;
                }
                // The toggle swaps the hint text to describe the opposite action. The text
                // renderer is refreshed after each change to the sound setting.
                if (GameUtil.musicOn)
                {
                    GameUtil.musicOn = false;
                    SoundPlayer.stop();
                    GameUtil.textRenderer.resetScroll();
                    optionText = "\u5f00\u542f\u97f3\u4e50\u53ef\u4ee5\u589e\u5f3a\u6e38\u620f\u7684\u4f53\u9a8c\u611f\uff0c\u4f46\u662f\u4e5f\u8981\u6ce8\u610f\u5468\u56f4\u670b\u53cb\u7684\u4f11\u606f\u548c\u624b\u673a\u7684\u5269\u4f59\u7535\u91cf\u54e6~";
                    return;
                }
                GameUtil.musicOn = true;
                SoundPlayer.play(currentTrack);
                GameUtil.textRenderer.resetScroll();
                optionText = "\u5173\u95ed\u97f3\u4e50\u53ef\u4ee5\u4f7f\u6e38\u620f\u66f4\u987a\u7545\u54e6\uff01";
                return;
            case 2:
                if (!GameScreen.isPressed(131072) && !isCancelHeld())
                {
                    if (!GameScreen.isPressed(4100) && !GameScreen.isPressed(16384))
                    {
                        if (!GameScreen.isPressed(8192) && !GameScreen.isPressed(32768))
                        {
                            break;
                        }
                        // Paging forward past the last line is undone, so helpOffset always points
                        // at the start of a page that has lines.
                        pageStart += linesPerPage;
                        if (pageStart >= textLines.size())
                        {
                            pageStart -= linesPerPage;
                            return;
                        }
                        break;
                    }
                    pageStart -= linesPerPage;
                    if (pageStart < 0)
                    {
                        pageStart = 0;
                        return;
                    }
                    break;
                }
                menuPage = 0;
                // helpLines is dropped on exit and is rebuilt by prepareHelpText the next time
                // help is opened.
                textLines = null;
                menuState = 0;
                return;
            case 3:
                if (!GameScreen.isPressed(131072) && !isCancelHeld())
                {
                    break;
                }
                menuPage = 0;
                menuState = 0;
                return;
            case 4:
                // This is a two-step exit. The first confirm only sets confirmExit and the second
                // returns to the title. Leaving clears confirmExit, so each visit takes both steps.
                if (confirmExit)
                {
                    if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld())
                    {
                        if (!GameScreen.isPressed(131072) && !isCancelHeld())
                        {
                            break;
                        }
                        menuPage = 0;
                        confirmExit = false;
                        return;
                    }
                    menuState = 0;
                    menuPage = 0;
                    confirmExit = false;
                    startSave();
                    return;
                }
                if (!GameScreen.isPressed(262176) && !GameScreen.isPressed(65536) && !isConfirmHeld())
                {
                    break;
                }
                confirmExit = true;
                break;
            default:
                break;
        }
    }

	/**
	* Holds the battle screen's state. It draws the scene, HUD, loading, save and revive screens, and
	* spawns, moves and removes scripted sprites by type.
	*/
   public static boolean isTrial = false;
   public int dialogSpeaker = 0;
   public int lastMissionId = 0;
   public Image coverImage;
   public Image hpIcon;
   public Image progressImage;
   public Image edgeImage;
   public int messageTimer = 0;
   public Vector entityList = new Vector();
   public Image bufferImage;
   public Graphics screenGraphics;
   public boolean offscreenReady;
   public int bonusIconDelay;
   public int bonusOffset;
   public int bonusStep;
   public int orbitCenterX;
   public int orbitCenterY;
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
         // screen shake: strong while strongShake is set, light while isTrial or paused
         if (strongShake) {
            // shakeCountdown is a countdown from 4 shared by both shakes. Translate is cumulative, so
            // the odd frames (-4) and even frames (+4) alternate around the origin: 3 gives -4, 2
            // gives 0, 1 gives -4, and 0 resets the count and clears the flag.
            --shakeCountdown;
            if (shakeCountdown <= 0) {
               shakeCountdown = 4;
               strongShake = false;
            } else if (shakeCountdown % 2 == 0) {
               this.screenGraphics.translate(4, 4);
            } else if (shakeCountdown % 2 == 1) {
               this.screenGraphics.translate(-4, -4);
            }
         } else if (!isTrial && !GameUtil.paused) {
            // Translating by minus the current translation returns the origin to 0,0. This undoes
            // any offset a shake left behind, such as the -4,-4 from its last odd frame.
            this.screenGraphics.translate(-this.screenGraphics.getTranslateX(), -this.screenGraphics.getTranslateY());
         } else {
            // A 1 px shake on the same countdown. It clears only isTrial at the end, so while
            // GameUtil.paused alone holds, the countdown keeps cycling.
            --shakeCountdown;
            if (shakeCountdown <= 0) {
               shakeCountdown = 4;
               isTrial = false;
            } else if (shakeCountdown % 2 == 0) {
               this.screenGraphics.translate(1, 1);
            } else if (shakeCountdown % 2 == 1) {
               this.screenGraphics.translate(-1, -1);
            }
         }

         this.screenGraphics.setColor(0);
         this.screenGraphics.fillRect(-10, -10, GameScreen.screenWidth + 10, GameScreen.screenHeight + 10);
         // slamActive or canFire skips the base layer: the scrolling background and
         // camera.renderAt.
         if (!slamActive && !canFire) {
            this.drawScrollingBackground(this.screenGraphics);
            this.camera.renderAt(this.screenGraphics, 0, 0);
         }

         this.drawFlash(this.screenGraphics);
         this.camera.render(this.screenGraphics);
         this.drawEffects(this.screenGraphics);
         this.drawRunEffect(this.screenGraphics);
         graphics.drawImage(this.bufferImage, 0, 0, 20);
      } else {
         if (!slamActive && !canFire) {
            this.drawScrollingBackground(graphics);
            this.camera.renderAt(graphics, 0, 0);
         }

         this.drawFlash(graphics);
         this.camera.render(graphics);
         this.drawEffects(graphics);
         this.drawRunEffect(graphics);
      }

      this.drawMedalAndMerit(graphics);
      this.drawHud(graphics);
      this.drawStatusText(graphics);
      // The bonus icon appears once idleFrames reaches bonusIconDelay. Until then bonusOffset is held at
      // -30, so the icon slides in again each time.
      if (this.idleFrames >= this.bonusIconDelay) {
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
    * Draws the dialog panel and then a name box for characterNames[dialogSpeaker]. Menu 2 has no
    * name box. Types 0 and 26 put the box at the left edge; all others align it right.
    */
   private void drawScriptDialog(Graphics graphics) {
      Palette.drawPanel(graphics, GameUtil.quarterScreenHeight);
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 0;
      this.dialog.draw(graphics);
      if (this.dialogSpeaker == 2) {
         return;
      }

      // Width is the character count times the char width plus 6; for example, 4 chars at 12 px
      // gives 54. The three fills, each inset 1 px, form the border.
      int boxWidth = GameUtil.textRenderer.getCharWidth() * GameTexts.characterNames[this.dialogSpeaker].toCharArray().length + 6;
      int boxHeight = GameUtil.textRenderer.lineHeight + 6;
      int boxX;
      int boxY;
      if (this.dialogSpeaker != 0 && this.dialogSpeaker != 26) {
         boxX = GameScreen.screenWidth - boxWidth;
         boxY = GameScreen.screenHeight - boxHeight - GameUtil.quarterScreenHeight;
         graphics.setColor(Palette.colors[1]);
         graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
         graphics.setColor(Palette.colors[2]);
         graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
         graphics.setColor(Palette.colors[3]);
         graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
         GameUtil.textRenderer.color = 0;
         GameUtil.textRenderer.drawPlainText(graphics, GameTexts.characterNames[this.dialogSpeaker], boxX + 3, boxY + 3, 20);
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
         GameUtil.textRenderer.drawPlainText(graphics, GameTexts.characterNames[this.dialogSpeaker], boxX + 3, boxY + 3, 20);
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
         switch((sprite = SpriteManager.groups[9][idx]).kind) {
         case 43:
            if (sprite.isAnimationDone()) {
               sprite.finished = false;
               if (this.skillUnlockPending) {
                  startMission("恭喜！您领悟了新的招式，攻击力和防御力提高！");
                  this.applySkill(this.skillTier);
                  this.skillUnlockPending = false;
                  lastSkill = this.skillTier;
               } else {
                  this.setState((byte)0);
               }
            }
         default:
         }
      }

   }

   /**
    * The four progress cells sit on a circle of orbitRadius around orbitCenterX,orbitCenterY, spaced
    * orbitStep apart. Lowering angle by orbitStep each frame turns the ring.
    */
   private void drawLoadingScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setColor(16777215);
      graphics.drawString("" + this.loadPercent + "%", this.orbitCenterX - 10, this.orbitCenterY, 20);

      // four frames of the progress image circling the center
      for(int i = 0; i < 4; ++i) {
         int pointAngle;
         int px = Trig.fromFixed(Trig.mulFixed(Trig.cos(Trig.toFixed((pointAngle = this.angle + i * this.orbitStep))), Trig.toFixed(this.orbitRadius)) + Trig.toFixed(this.orbitCenterX));
         int py = Trig.fromFixed(Trig.mulFixed(Trig.sin(Trig.toFixed(pointAngle)), Trig.toFixed(this.orbitRadius)) + Trig.toFixed(this.orbitCenterY));
         Draw.drawRegion(graphics, progressImage, progressImage.getWidth() / 4 * i, 0, progressImage.getWidth() / 4, progressImage.getHeight(), px, py);
      }

      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      // The height comes from one fixed long hint rather than the text drawn. This keeps the text
      // block at the same height whichever text is shown.
      int textHeight = this.measureTextHeight(new StringBuffer("在背包中的持有道具上选择“设置快捷键”，就可以将所选道具装备到相应的快捷键中，并在战场中一键使用该道具。"), GameScreen.screenWidth - 20, GameUtil.defaultFont);
      if (GameUtil.firstLoad) {
         this.drawWrappedText(graphics, new StringBuffer("初次加载游戏时间较长，请耐心等待。"), GameScreen.screenHeight - textHeight, GameScreen.screenWidth - 20);
      } else {
         this.drawWrappedText(graphics, new StringBuffer(GameTexts.hintTexts[this.hintIndex]), GameScreen.screenHeight - textHeight, GameScreen.screenWidth - 20);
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
      drawAfterEffect(graphics);
   }

   /**
    * The width fits five characters, the longest label. cameraY picks the highlight: 0 marks the
    * first row, any other value the second.
    */
   private void drawGameOverMenu(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 0;
      int menuWidth = GameUtil.textRenderer.getCharWidth() * 5 + 10;
      int menuHeight = GameUtil.textRenderer.lineHeight * 2 + 15;
      int menuX = GameScreen.screenWidth - menuWidth >> 1;
      int menuY = GameScreen.screenHeight >> 1;
      graphics.drawImage(loseImage, GameScreen.screenWidth - loseImage.getWidth() >> 1, 100, 20);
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

      GameUtil.textRenderer.drawPlainText(graphics, "读取记录", menuX + 5, menuY + 5, 20);
      GameUtil.textRenderer.drawPlainText(graphics, "返回主菜单", menuX + 5, menuY + 5 + GameUtil.textRenderer.lineHeight + 5, 20);
      // currentTrack records the track playing, so track 3 starts once rather than every frame.
      if (GameUtil.musicOn && this.currentTrack != 3) {
         SoundPlayer.release();
         SoundPlayer.play(3);
         this.currentTrack = 3;
      }

      drawConfirmButton(graphics);
   }

   /**
    * Draws screenWidth / width + 4 tiles, shifted left by backgroundScrollX. For example, width 100 on a 240
    * px screen gives 6 tiles (600 px), covering the screen while backgroundScrollX is at most 360.
    */
   private void drawScrollingBackground(Graphics graphics) {
      int width = backgroundImage.getWidth();

      for(int i = 0; i < GameScreen.screenWidth / width + 4; ++i) {
         graphics.drawImage(backgroundImage, -this.backgroundScrollX + width * i, 0 - Camera.y, 20);
      }

   }

   /**
    * Draws markerImage 90 px above each group 12 sprite whose type equals lastMissionId. Ticks 0
    * and 1 of every 4 drop it 2 px, giving a 4-frame bob. Frozen stops both drawing and ticking.
    */
   private void drawBlinkingMarkers(Graphics graphics) {
      if (!this.frozen) {
         for(int i = 0; i < SpriteManager.groups[12].length; ++i) {
            if (SpriteManager.groups[12][i].kind == this.lastMissionId) {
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
               GameUtil.textRenderer.drawPlainText(graphics, new StringBuffer().append(getUnitName(GameState.getInstance().unitStats[i][0])).append(":").append(GameState.getInstance().unitStats[i][2]).append("/").append(GameState.getInstance().unitStats[i][1]).toString(), 10, baseY - GameUtil.textRenderer.lineHeight * i, 20);
            }
         }
      } else if (GameState.getInstance().state == 5) {
         byte stageType = GameState.getInstance().stageType;
         GameState.getInstance().getClass();
         if (stageType != 1) {
            GameUtil.textRenderer.drawPlainText(graphics, new StringBuffer().append("生存时间：").append(GameState.getInstance().totalTime - GameState.getInstance().elapsedTime).append("秒").toString(), 10, baseY, 20);
         }
      }

   }

   private void drawHud(Graphics graphics) {
      this.drawResourceBars(graphics);
   }

   private static void drawConfirmButton(Graphics graphics) {
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.drawPlainText(graphics, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
   }

   private static void drawAfterEffect(Graphics graphics) {
      GameUtil.textRenderer.color = 16777215;
      GameUtil.textRenderer.setFont(GameUtil.defaultFont);
      GameUtil.textRenderer.drawPlainText(graphics, "确定", 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
      GameUtil.textRenderer.drawPlainText(graphics, "返回", GameScreen.screenWidth - GameUtil.textRenderer.getCharWidth() * 2 - 5, GameScreen.screenHeight - GameUtil.textRenderer.lineHeight - 2, 20);
   }

   /**
    * sideDecorStyle picks which edgeImage cells fill the bottom corners. Case 3 falls through to add
    * case 4's right cell. Case 2 and unlisted values draw nothing.
    */
   private void drawSideDecor(Graphics graphics) {
      switch(this.sideDecorStyle) {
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
    * health 150 of 200 on a 160 px bar fills 120. hpMax, chargeMax and levelUpExp must be nonzero, and
    * values above max draw past the frame.
    */
   private void drawResourceBars(Graphics graphics) {
      int panelY = GameScreen.screenHeight - barHeight;
      Palette.drawPanel(graphics, barHeight);
      int backWidth = backImage.getWidth();
      graphics.drawImage(backImage, 4, panelY - 6, 20);
      int iconX = 6 + (backImage.getWidth() >> 1) - 10;
      graphics.drawImage(hpIcon, iconX, GameScreen.screenHeight - 12, 20);
      Palette.drawNumber(graphics, hudDigitsImage, this.playerLevel, iconX + hpIcon.getWidth() - 3, GameScreen.screenHeight - 12);
      int barX = 6 + backWidth;
      int barY = panelY + 5;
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
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight(), this.charge * barWidth / this.chargeMax, 7);
      graphics.setColor(6008931);
      graphics.fillRect(fillX, barY + 3 + barImage.getHeight() * 2, this.playerExp * barWidth / this.levelUpExp, 7);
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
      if (this.isSpecialLevel()) {
         if (type != 0 && type != 26) {
            return 12;
         } else {
            return 3;
         }
      } else if (GameUtil.currentMapId == 21) {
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
   public final boolean spawnSprite(int type, int startAction, int spawnX, int spawnY, byte dir) {
      if (type == 26) {
         type = 0;
      } else if (type == 4) {
         type = 2;
      }

      try {
         // spawnX and spawnY are passed to create, and startAction is applied afterwards.
         MenuItem sprite = MenuItem.create(type, spawnX, spawnY, (byte)2);
         SpriteManager.add(this.getGroupIndex(type), sprite);
         sprite.setAction(startAction, 0);
         this.initStats(sprite);
         loadSpriteSet(type);
         this.setDirection(sprite, dir);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Removes every sprite of the type from its group. For type 27, companionActor is removed and
    * cleared instead of the matched sprite. Always returns true.
    */
   public final boolean removeSpritesOfType(int type) {
      if (type == 26) {
         type = 0;
      } else if (type == 4) {
         type = 2;
      }

      for(int i = 0; i < SpriteManager.groups[this.getGroupIndex(type)].length; ++i) {
         if (SpriteManager.groups[this.getGroupIndex(type)][i].kind == type) {
            if (type == 27) {
               this.spriteManager.remove(this.companionActor);
               this.companionActor = null;
            } else {
               this.spriteManager.remove(SpriteManager.groups[this.getGroupIndex(type)][i]);
            }
         }
      }

      System.out.println(new StringBuffer().append("spritegroup length is ").append(SpriteManager.groups[12].length).toString());
      return true;
   }

   /**
    * Steers each matching sprite toward x,y with a 10 px tolerance. Only one axis is set per call,
    * x first, so y is only set once x is within 10 or from an earlier call. For type 0 this writes
    * the player's direction and dirY. Other types write moveDir at IDX_MOVE_X for x and IDX_MOVE_Y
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
         if ((sprite = SpriteManager.groups[this.getGroupIndex(type)][i]).kind == type) {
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
                  sprite.stats[this.IDX_MOVE_X] = -1;
               } else if (x > sprite.x && Math.abs(sprite.x - x) >= 10) {
                  sprite.stats[this.IDX_MOVE_X] = 1;
               } else if (y < sprite.y && Math.abs(sprite.y - y) >= 10) {
                  sprite.stats[this.IDX_MOVE_Y] = -1;
               } else if (y > sprite.y && Math.abs(sprite.y - y) >= 10) {
                  sprite.stats[this.IDX_MOVE_Y] = 1;
               }

               if (Math.abs(sprite.x - x) < 10) {
                  sprite.stats[this.IDX_MOVE_X] = 0;
               }

               if (Math.abs(sprite.y - y) < 10) {
                  sprite.stats[this.IDX_MOVE_Y] = 0;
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
      if (this.player.actionState != 4) {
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
            if (SpriteManager.groups[this.getGroupIndex(type)][i].kind == type) {
               SpriteManager.groups[this.getGroupIndex(type)][i].setPosition(x, y);
               return true;
            }
         }

         System.out.println(new StringBuffer().append("没找到需要设置坐标的人物 --  setRolePos  ").append(type).toString());
         return false;
      }
   }

	/**
	* Holds game state and the script commands. A command returns true when its step has finished, and
	* many return false until called again after a fade or dialog completes.
	*/
  public MenuItem reserveActor;
  public MenuItem markerActor;
  public MenuItem bubble;
  public int stepCounter = 0;
  public String lastMessage = null;
  public byte subIndex = 0;
  public boolean[] unlockFlags = {false, false, false, false, false, false, false};
  public boolean eventPending = false,
                 eventHandled = false,
                 hudHidden = false;
  public Vector eventQueue = new Vector<>();
  public IntLinkedList effectPool = new IntLinkedList();
  public IntLinkedList fontSmall = new IntLinkedList();
  public IntLinkedList fontTitle = new IntLinkedList();
  public byte taskBannerHalf;
  public int rewardMaxHeight;
  public Image imgFirstLogo;
  public Image imgSecondLogo;
  public int splashFrame;
  static
  {
    hintId = 0;
    isLoaded = false;
    assetLoader = null;
    slamActive = false;
    lastSkill = 0;
    chapter = 0;
  }

  public final boolean triggerStep
    (int id, int state, byte direction)
  {
    // ids 26 and 4 are aliases of 0 and 2
    if (id == 26)
      id = 0;
    if (id == 4)
      id = 2;
    // Ids in the list go through applyAction, 0 changes the player's state and clears contacted,
    // and 2 and 3 go through applyVariantAction. Every match then gets direction through
    // setActorState.
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(id)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(id)][n].kind == id) {
	    if (id == 26) {
		setActorState(SpriteManager.groups[getGroupIndex(id)][n], state);
	    } else if (id != 8 && id != 5 && id != 7 && id != 1 && id != 6 && id != 10 && id != 9
		       && id != 12 && id != 13 && id != 11 && id != 27) {
		if (id == 0) {
		    changeActorState(player, state);
		    contacted = false;
		} else if (id == 2 || id == 3) {
		    applyVariantAction(SpriteManager.groups[getGroupIndex(id)][n], state);
		}
	    } else {
		applyAction(SpriteManager.groups[getGroupIndex(id)][n], state);
	    }
	    setActorState(SpriteManager.groups[getGroupIndex(id)][n], direction);
	}
    }
    return true;
  }

  /**
   * Clears cached images for groups 5 and 12 and removes the group 2 sprites. The chapter also
   * becomes the attack type.
   */
  public final boolean enterStage
    (byte newChapter, byte event)
  {
    lastEvent = event;
    chapter = newChapter;
    enteredChapter = chapter;
    setState((byte)5);
    if (SpriteManager.groups != null) {
	int n;
	if (SpriteManager.groups[5] != null) {
	    for (n = 0; n < SpriteManager.groups[5].length; n++)
		GameScreen.images[SpriteManager.groups[5][n].kind] = null;
	}
	if (SpriteManager.groups[12] != null) {
	    for (n = 0; n < SpriteManager.groups[12].length; n++)
		GameScreen.images[SpriteManager.groups[12][n].kind] = null;
	}
	if (SpriteManager.groups[2] != null) {
	    for (n = 0; n < SpriteManager.groups[2].length; n++)
		spriteManager.remove(SpriteManager.groups[2][n]);
	}
    }
    return true;
  }

  /**
   * The first call creates the box and returns false. dialogClosed is set outside this method.
   * Once it is, the box is dropped and choice becomes -1, so the next call opens a fresh dialog.
   */
  public final boolean showDialog
    (String text, int speaker)
  {
    if (speaker == 26)
      speaker = 0;
    if (speaker == 4)
      speaker = 2;
    if (dialog == null) {
	dialog = new DialogBox(GameUtil.textRenderer);
	dialogText = text;
	dialog.setText(dialogText);
	dialogShowing = true;
	dialogClosed = false;
	dialogSpeaker = speaker;
    }
    if (dialogClosed) {
	dialog = null;
	choice = -1;
	if (inTransition)
	    inTransition = false;
    }
    return dialogClosed;
  }

  public final boolean activateObject
    (int objectKind)
  {
    if (objectKind == 26)
      objectKind = 0;
    else if (objectKind == 4)
      objectKind = 2;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(objectKind)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
	    SpriteManager.groups[getGroupIndex(objectKind)][n].enabled = true;
	}
    }
    return true;
  }

  public final boolean deactivateObject
    (int objectKind)
  {
    if (objectKind == 26)
      objectKind = 0;
    else if (objectKind == 4)
      objectKind = 2;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(objectKind)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
	    SpriteManager.groups[getGroupIndex(objectKind)][n].enabled = false;
	}
    }
    return true;
  }

  public final boolean advanceObject
    (int objectKind, byte bubbleAction, byte bounce)
  {
    if (objectKind == 26)
      objectKind = 0;
    if (objectKind == 4)
      objectKind = 2;
    // small hop: up 10 then back down 10
    if (bounce == 0 && !hopDone) {
	for (int n = 0;
	     n < SpriteManager.groups[getGroupIndex(objectKind)].length;
	     n++) {
	    if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
		// hopStep counts the hop one step per call. 0 arms it at 2, 2 lifts by 10, and 1 lowers by 10
		// and sets hopDone, so the hop does not repeat until hopDone is cleared.
		if (hopStep == 0)
		    hopStep = 2;
		else if (hopStep == 2) {
		    SpriteManager.groups[getGroupIndex(objectKind)][n].y -= 10;
		    hopStep--;
		} else if (hopStep == 1) {
		    SpriteManager.groups[getGroupIndex(objectKind)][n].y += 10;
		    hopStep--;
		    hopDone = true;
		}
	    }
	}
    }
    // Kind 11 plays no bubble. It finishes at once unless bossMode holds it.
    if (bubbleAction == 11) {
	if (bossMode)
	    return false;
	else {
	    hopDone = false;
	    return true;
	}
    }
    int targetX = 0;
    int targetY = 0;
    // The bubble starts once, at the position of the last object with the id. The call returns
    // true only after the bubble is done.
    if (!bubble.started) {
	bubble.started = true;
	for (int n = 0;
	     n < SpriteManager.groups[getGroupIndex(objectKind)].length;
	     n++) {
	    if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
		targetX = SpriteManager.groups[getGroupIndex(objectKind)][n].x;
		targetY = SpriteManager.groups[getGroupIndex(objectKind)][n].y;
	    }
	}
	bubble.setPosition(targetX, targetY);
	bubble.setAction(bubbleAction, 0);
    }
    if (bubble.isAnimationDone() && bubble.started) {
	bubble.started = false;
	hopDone = false;
	return true;
    }
    return false;
  }

  private void drawBubble
    (Graphics g)
  {
    if (bubble.started)
	bubble.draw(g);
  }

  public final boolean moveScroller
    (int viewX, int viewY)
  {
    cameraScripted = true;
    // The view centre is clamped to half a screen from either world edge. With screenWidth 240 and
    // worldWidth 1000 it stays within 120 to 880. Returns true once Camera.x plus half a screen
    // equals it.
    if (viewX + (GameScreen.screenWidth >> 1) > camera.worldWidth)
	viewX = camera.worldWidth - (GameScreen.screenWidth >> 1);
    else if (viewX < GameScreen.screenWidth >> 1)
	viewX = GameScreen.screenWidth >> 1;
    camera.setView(viewX, viewY, 25, 25);
    if (viewX == Camera.x + (GameScreen.screenWidth >> 1))
	return true;
    return false;
  }

  public final boolean focusObject
    (int objectKind)
  {
    if (objectKind == 26)
      objectKind = 0;
    if (objectKind == 4)
      objectKind = 2;
    cameraScripted = true;
    int targetX = 0;
    int targetY = 0;
    // If no object has the id, the target stays at 0,0 and the clamp moves it to half a screen.
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(objectKind)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
	    targetX = SpriteManager.groups[getGroupIndex(objectKind)][n].x;
	    targetY = SpriteManager.groups[getGroupIndex(objectKind)][n].y;
	}
    }
    if (targetX + (GameScreen.screenWidth >> 1) > camera.worldWidth)
	targetX = camera.worldWidth - (GameScreen.screenWidth >> 1);
    else if (targetX < GameScreen.screenWidth >> 1)
	targetX = GameScreen.screenWidth >> 1;
    camera.setView(targetX, targetY, 25, 25);
    if (targetX == Camera.x + (GameScreen.screenWidth >> 1))
	return true;
    return false;
  }

  public final boolean selectObject
    (int objectKind)
  {
    if (objectKind == 26)
      objectKind = 0;
    if (objectKind == 4)
      objectKind = 2;
    cameraScripted = false;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(objectKind)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind)
	    cameraFocus = SpriteManager.groups[getGroupIndex(objectKind)][n];
    }
    return true;
  }

  /**
   * The first call arms the wipe-out with the given direction and clears wipeOutDone. drawScriptWipeOut sets
   * wipeOutDone when the wipe finishes, and the next call here returns true and disarms.
   */
  public final boolean pollResult
    (int direction)
  {
    if (!wipeOutArmed) {
	if (direction == 0)
	    wipeFromRight = false;
	else
	    wipeFromRight = true;
	wipeOutDone = false;
	wipeOutArmed = true;
    }
    if (wipeOutDone)
	wipeOutArmed = false;
    return wipeOutDone;
  }

  private void drawScriptWipeOut
    (Graphics g)
  {
    if (!wipeOutDone) {
	if (Palette.drawWipeOut
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight,
		 wipeFromRight)) {
	    fadeBlack = true;
	    wipeOutDone = true;
	}
    }
  }

  public final boolean checkPressed()
  {
    // Consumes the fadeBlack left by the finished wipe-out, so the wipe-in starts once. Returns
    // true after drawScriptWipeIn has finished it.
    if (fadeBlack) {
	wipeInDone = false;
	fadeBlack = false;
    }
    return wipeInDone;
  }

  private void drawScriptWipeIn
    (Graphics g)
  {
    if (!wipeInDone) {
	if (Palette.drawWipeIn
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))
	    wipeInDone = true;
    }
  }

  /**
   * Same handshake for the fade-out: fadeOutArmed marks it armed, and drawScriptFadeOut sets fadeOutDone and
   * fadeWhite when it is done.
   */
  public final boolean checkReady()
  {
    if (!fadeOutArmed) {
	fadeOutDone = false;
	fadeOutArmed = true;
    }
    if (fadeOutDone)
	fadeOutArmed = false;
    return fadeOutDone;
  }

  private void drawScriptFadeOut
    (Graphics g)
  {
    if (!fadeOutDone) {
	if (Palette.drawFadeOut
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
	    fadeWhite = true;
	    fadeOutDone = true;
	}
    }
  }

  public final boolean checkDone()
  {
    // fadeWhite from the finished fade-out starts the fade-in drawn by drawScriptFadeIn.
    if (fadeWhite) {
	fadeInDone = false;
	fadeWhite = false;
    }
    return fadeInDone;
  }

  private void drawScriptFadeIn
    (Graphics g)
  {
    if (!fadeInDone) {
	if (Palette.drawFadeIn
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))
	    fadeInDone = true;
    }
  }

  public final boolean setHint
    (String text)
  {
    if (hint == null) {
	hint = text;
	hintDone = false;
    }
    if (hintDone)
	hint = null;
    return hintDone;
  }

  public final boolean setMessage
    (String text)
  {
    lastMessage = text;
    messageShown = true;
    return true;
  }

  private void drawMessage
    (Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    GameUtil.textRenderer.color = 16777215;
    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
    // Centres the text assuming equal char widths: (screenWidth - length * charWidth) >> 1, with
    // the subtraction applied before the shift. A width of 240 with 10 chars of 12 gives 60.
    // Anchor 20 is TOP | LEFT.
    int textX = GameScreen.screenWidth
	    - lastMessage.toCharArray().length
		   * GameUtil.textRenderer.getCharWidth()
	    >> 1;
    GameUtil.textRenderer.drawPlainText(g, lastMessage, textX,
					(GameScreen.screenHeight >> 1) - 20,
					20);
  }

  public final boolean clearMessage()
  {
    messageShown = false;
    return true;
  }

  public final boolean showPicture
    (byte pictureId)
  {
    pictureShown = true;
    return true;
  }

  private static void drawPlaceholder
    (Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    g.setColor(16777215);
    g.drawString("这里画图片", GameScreen.screenWidth >> 1,
		 GameScreen.screenHeight >> 1, 20);
  }

  public final boolean hidePicture()
  {
    pictureShown = false;
    return true;
  }

  /**
   * The first call shows the mission in state 9. Once missionShown is set outside this method, the
   * call returns true and goes back to state 0.
   */
  public final boolean startMission
    (String name)
  {
    if (!announcingMission) {
	announcingMission = true;
	missionShown = false;
	missionName = name;
	setState((byte)9);
	if (GameUtil.musicOn) {
	    SoundPlayer.release();
	    SoundPlayer.play(2);
	    currentTrack = 2;
	}
    }
    if (missionShown) {
	announcingMission = false;
	setState((byte)0);
	canSkip = false;
    }
    return missionShown;
  }

  public final boolean isFadeDone()
  {
    if (!chargeRefillArmed) {
	chargeRefillArmed = true;
	chargeRefillDone = false;
    } else
	refillChargeStep();
    if (chargeRefillDone)
	chargeRefillArmed = false;
    return chargeRefillDone;
  }

  private void refillChargeStep()
  {
    // Charge rises by a twentieth of chargeMax per call and is clamped to it. With chargeMax at 100 it
    // takes 20 calls from 0. chargeRefillDone is set only on the call after charge reaches chargeMax.
    if (charge != chargeMax) {
	charge += chargeMax / 20;
	if (charge > chargeMax)
	    charge = chargeMax;
    } else
	chargeRefillDone = true;
  }

  /**
   * Unlike the other id lookups, this one does no aliasing and returns false when no object
   * matches. Id 0 starts the slam instead of calling tryStartEnemySpecial.
   */
  public final boolean applyItem
    (byte objectKind, byte followUp)
  {
    for (int n = 0;
	 n < SpriteManager.groups[getGroupIndex(objectKind)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(objectKind)][n].kind == objectKind) {
	    if (objectKind != 0) {
		followUpAttack = followUp;
		tryStartEnemySpecial(SpriteManager.groups[getGroupIndex(objectKind)][n]);
	    } else
		tryStartSlam();
	    return true;
	}
    }
    System.out.println("没找到施放无双的角色");
    return false;
  }

  public final void updateTimer()
  {
    playerExp += GameUtil.scaleByPowerOf10(GameState.getInstance().stats[0],
					 GameState.getInstance().stats[1]);
    // Each pass turns one full levelUpExp of playerExp into a level with full health. Example:
    // playerExp 190, levelUpExp 200 and a reward of 230 give 420, then 220, then 20, so playerLevel rises
    // by two. Exactly 200 does not level up because the test is strict.
    while (playerExp > levelUpExp)
      {
	updatePlayerStats();
	playerLevel++;
	playerExp -= levelUpExp;
	currentHealth = hpMax;
	setState((byte)13);
      }
  }

  private void drawTask
    (Graphics g)
  {
    if (taskBannerHalf == 0) {
	return;
    }
    if (imgTask == null) {
	try {
	    imgTask = Image.createImage("/task.png");
	} catch (IOException ioexception) {
	    ioexception.printStackTrace();
	}
    }
    // Centres one half of the image, raised by half of rewardMaxHeight, so the one-pixel-per-frame
    // slide through taskSlideOffset is centred as well.
    int bannerX = (GameScreen.screenWidth
	     - (imgTask.getWidth() >> 1) >> 1);
    int top = (GameScreen.screenHeight
		 - (imgTask.getHeight() >> 1) >> 1) - (rewardMaxHeight >> 1);
    // the image holds two halves side by side; taskBannerHalf picks one
    if (taskBannerHalf == 1) {
	Draw.drawRegion
	    (g, imgTask, 0, 0, imgTask.getWidth() >> 1,
	     imgTask.getHeight(), bannerX, top + taskSlideOffset);
    } else if (taskBannerHalf == 2) {
	Draw.drawRegion(g, imgTask, imgTask.getWidth() >> 1, 0,
			imgTask.getWidth() >> 1, imgTask.getHeight(), bannerX,
			top + taskSlideOffset);
    }
    taskSlideOffset++;
    // After rewardMaxHeight frames the banner hides and the counter resets.
    if (taskSlideOffset >= rewardMaxHeight) {
	taskBannerHalf = 0;
	taskSlideOffset = 0;
    }
  }

  public final void completeMission()
  {
    if (GameState.getInstance().rewardKind == 1) {
	updateTimer();
	if (GameUtil.scaleByPowerOf10(GameState.getInstance().stats[0],
				      GameState.getInstance().stats[1]) < 10)
	    canSkip = false;
	else
	    canSkip = true;
    } else
	taskBannerHalf = 2;
    System.out.println(new StringBuffer().append("完成任务：").append(score)
			   .toString());
    // score is both the count of completed missions and the number of the next script, so
    // mission_<score> loads after the increment.
    score++;
    createMission(new StringBuffer().append("mission_").append(score)
		      .toString());
  }

  public final boolean createMission
    (String name)
  {
    // State 27 is set from score 65 on, or for mission_65. A sound-enabled game past score 17 that
    // is not cleared also enters state 20 and keeps the current mode in nextMode.
    if (score >= 65 || name.equals("mission_65"))
	setState((byte)27);
    if (GameUtil.soundEnabled && score > 17 && !cleared) {
	nextMode = mode;
	cameraMode = 1;
	setState((byte)20);
    }
    lastMissionId = -1;
    if (name == null) {
	return false;
    }
    GameState.getInstance().loadScript(name);
    // For mission type 4, the group-12 object whose id matches the mission id is re-created at the
    // same position, registered, given stats, and the old one removed.
    if (GameState.getInstance().state == 4) {
	for (int i = 0; i < SpriteManager.groups[12].length; i++) {
	    MenuItem item;
	    if ((item = SpriteManager.groups[12][i]).kind == GameState.getInstance().getGroup()) {
		companionActor
		    = MenuItem.create(GameState.getInstance().getGroup(),
				      item.x, item.y, (byte) 2);
		SpriteManager.add(12, companionActor);
		initStats(companionActor);
		spriteManager.remove(item);
	    }
	}
    }
    System.out.println(new StringBuffer().append("创建任务：").append(score)
			   .toString());
    if (name.equals("mission_28"))
      hintId = 1;
    return true;
  }

  private void saveProgress()
  {
    Player.beginSave();
    try {
	ByteArrayOutputStream bytearrayoutputstream
	    = new ByteArrayOutputStream();
	DataOutputStream dataoutputstream
	    = new DataOutputStream(bytearrayoutputstream);
	// The fields below are the save record format. loadProgress reads the same fields in the same
	// order, so any change must be made in both methods.
	if (hasSavedGame) {
	    dataoutputstream.writeInt(1);
	} else {
	    dataoutputstream.writeInt(0);
	}
	dataoutputstream.writeInt(playerLevel);
	dataoutputstream.writeInt(currentHealth);
	dataoutputstream.writeInt(charge);
	dataoutputstream.writeByte(actionCounter);
	dataoutputstream.writeInt(playerExp);
	dataoutputstream.writeInt(coinCount);
	dataoutputstream.writeByte(skillTier);
	dataoutputstream.writeByte(armorIndex);
	dataoutputstream.writeByte(lastKey);
	dataoutputstream.writeByte(lastKeyRepeat);
	dataoutputstream.writeByte(chapter);
	dataoutputstream.writeByte(enteredChapter);
	dataoutputstream.writeInt(score);
	dataoutputstream.writeInt(storyNumber);
	// Mission data is added only for mission type 2. The reader reads these bytes back only when
	// the script that createMission reloads also has type 2.
	if (GameState.getInstance().state == 2) {
	    byte[][] data = GameState.getInstance().unitStats;
	    for (int i = 0; i < data.length; i++) {
		for (int j = 0; j < data[i].length; j++)
		    dataoutputstream.writeByte(data[i][j]);
	    }
	}
	Draw.writeRecord(0, bytearrayoutputstream.toByteArray());
	System.out.println("全部信息保存完成");
	bytearrayoutputstream.close();
	dataoutputstream.close();
    } catch (Exception exception) {
	exception.printStackTrace();
    }
    // Health is refilled after every save, whether or not the write succeeded.
    currentHealth = hpMax;
  }

  private boolean loadProgress()
  {
    Player.beginLoad();
    try {
	// Returns false only when no record exists. A read failure is printed and still returns true,
	// keeping whatever fields were read before it.
	if (Draw.readRecord(0) == null) {
	    return false;
	}
	ByteArrayInputStream bytearrayinputstream
	    = new ByteArrayInputStream(Draw.readRecord(0));
	DataInputStream datainputstream
	    = new DataInputStream(bytearrayinputstream);
	currentHealth = hpMax;
	charge = chargeMax;
	if (datainputstream.readInt() == 1) {
	    hasSavedGame = true;
	} else {
	    hasSavedGame = false;
	}
	effectPool = new IntLinkedList();
	fontSmall = new IntLinkedList();
	fontTitle = new IntLinkedList();
	playerLevel = datainputstream.readInt();
	currentHealth = datainputstream.readInt();
	charge = datainputstream.readInt();
	actionCounter = datainputstream.readByte();
	playerExp = datainputstream.readInt();
	coinCount = datainputstream.readInt();
	// Player stats are recomputed right after playerExp and coinCount are restored, before the frame
	// set and animation index are applied.
	updatePlayerStats();
	skillTier = datainputstream.readByte();
	armorIndex = datainputstream.readByte();
	applySkill(skillTier);
	equipArmor(armorIndex);
	lastKey = datainputstream.readByte();
	lastKeyRepeat = datainputstream.readByte();
	chapter = datainputstream.readByte();
	enteredChapter = datainputstream.readByte();
	score = datainputstream.readInt();
	storyNumber = datainputstream.readInt();
	if (chapter < 5) {
	    animating = true;
	    canBuy = false;
	}
	selectStoryIndices(storyNumber);
	// The mission script is reloaded before mission data is read back, because the missionType
	// check and the missionData sizes come from that script.
	createMission(new StringBuffer().append("mission_").append(score)
			  .toString());
	if (GameState.getInstance().state == 2) {
	    for (int i = 0; i < GameState.getInstance().unitStats.length; i++) {
		for (int j = 0;
		     j < GameState.getInstance().unitStats[i].length; j++)
		    GameState.getInstance().unitStats[i][j]
			= datainputstream.readByte();
	    }
	}
	datainputstream.close();
	bytearrayinputstream.close();
	System.out.println("读取记录完毕");
    } catch (Exception exception) {
	exception.printStackTrace();
    }
    return true;
  }

  private void loadLogos()
  {
    splashFrame = 0;
    try {
      imgFirstLogo = Image.createImage("/logoTencent.png");
      imgSecondLogo = Image.createImage("/logoJJH.png");
    } catch (Exception exception) {
	exception.printStackTrace();
    }
  }

  private void unloadLogos()
  {
    imgFirstLogo = null;
    imgSecondLogo = null;
  }

  private void drawSplash
    (Graphics g)
  {
    // splashFrame counts frames. Frames 0 to 15 show the first logo on a coloured background, 16 to
    // 30 the second on white, and after 30 the game moves to state 14 and drops both images.
    if (splashFrame > 30) {
	setState((byte)14);
	unloadLogos();
    } else if (splashFrame > 15) {
	g.setColor(16777215);
	g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	g.drawImage(imgSecondLogo,
		    GameScreen.screenWidth - imgSecondLogo.getWidth() >> 1,
		    GameScreen.screenHeight - imgSecondLogo.getHeight() >> 1,
		    20);
    } else {
	g.setColor(16749056);
	g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	g.drawImage(imgFirstLogo,
		    GameScreen.screenWidth - imgFirstLogo.getWidth() >> 1,
		    GameScreen.screenHeight - imgFirstLogo.getHeight() >> 1,
		    20);
    }
    splashFrame++;
  }

	/** Frames since the last key; a key press resets it. */
	public static int idleTimer;
	/** Where each map's marker sits on the map screen, relative to the map picture, by map id. */
	public int[][] mapMarkerOffsets;

	/**
	 * Builds the game: the item tables, the effect sprites, the offscreen buffer for the screen
	 * shake, the loading screen's image, the title screen with its music question, and starts on
	 * the logos.
	 */
	public GameManager()
	{
		instance = this;
		spriteManager = new SpriteManager();
		createItemTables();
		effectSprites = new MenuItem[6];
		for (int i = 0; i < effectSprites.length; i++) {
			effectSprites[i] = MenuItem.create(20, 0, 0, (byte) 2);
			effectSprites[i].visible = false;
		}
		banner = MenuItem.create(43, 0, 0, (byte) 2);
		banner.visible = false;
		selected = MenuItem.create(18, 0, 0, (byte) 2);
		selected.visible = false;
		bubble = MenuItem.create(25, 0, 0, (byte) 2);
		mapMarkerOffsets = new int[MapData.fileNames.length][];
		for (int i = 0; i < mapMarkerOffsets.length; i++)
			mapMarkerOffsets[i] = new int[] { -140 + i % 10 * 30, -80 + i / 10 * 8 };
		thresholds = new int[] { 50, 100 };
		labels = new String[] { "区域一", "区域二" };
		promoImages = new Image[5];
		optionIndex = 2;
		holdTime = 800;
		delayMs = 2000;
		scrollSpeed = 8;
		rewardSlide = 10;
		rewardMaxHeight = 30;
		bonusIconDelay = 200;
		bonusStep = 10;
		slideFastStep = 8;
		slideSlowStep = 2;
		arrowInterval = 150;
		arrowLastFrame = 3;
		arrowStep = 2;
		menuArrowInterval = 150;
		menuArrowLastFrame = 3;
		menuArrowStep = 2;
		introTarget = 40;
		introStep = 8;
		introBounceStep = 4;
		menuBottomOffset = 40;
		mapArrowInterval = 150;
		mapArrowLastFrame = 3;
		mapArrowStep = 2;
		pulseMaxRadius = 8;
		panelHeight = 60;
		mapViewHeight = GameScreen.screenHeight - panelHeight;
		maxScrollX = GameScreen.screenWidth;
		legendX = 10;
		legendY = mapViewHeight + 4;
		orbitCenterX = GameScreen.screenWidth >> 1;
		orbitCenterY = (GameScreen.screenHeight >> 1) - 20;
		orbitRadius = 30;
		orbitStep = 90;
		bufferImage = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		screenGraphics = bufferImage.getGraphics();
		offscreenReady = true;
		progressImage = image("/ui/progress.png");
		dialogScreen = new DialogScreen();
		loadLogos();
		setState((byte) 1);
	}

	public static GameManager instance()
	{
		return instance;
	}

	/** The logos while they are loaded, then the state's own screen. */
	public final void renderGame(Graphics g)
	{
		if (imgFirstLogo != null) {
			drawSplash(g);
			return;
		}
		paint(g);
	}

	/** Runs the script /script/NAME.txt; the world stands still while it runs. */
	private void loadScript(String name)
	{
		currentScript = new Animation(name);
		frozen = true;
	}

	/** Runs the next story script, numbered by storyNumber. */
	private void runNextScript()
	{
		loadScript(new StringBuffer().append("story").append(storyNumber).toString());
		storyNumber++;
	}

	/** Runs what the NPC of the target's kind says when spoken to. */
	private void loadFeihuaScript(MenuItem target)
	{
		loadScript(new StringBuffer().append("feihua").append(target.kind).toString());
	}

	/** Starts a new game: loading state 5 with the new-game step set. */
	private void enterGame()
	{
		newGamePending = true;
		setState((byte) 5);
	}

	/** Enters the saved level: loading state 5 with the saved-game step set. */
	private void enterLevel()
	{
		savedGamePending = true;
		setState((byte) 5);
	}

	/** Before a map loads: the actors of the old map go and the per-stage flags return. */
	private void releaseResources()
	{
		SpriteManager.groups = SpriteManager.emptyGroups();
		resetFlags();
	}

	/** Enemy stats scale with the map: one step per ten maps. */
	private void setDifficultyLevel(int mapId)
	{
		difficultyLevel = (byte) (1 + mapId / 10);
	}

	/** The bosses' tiers follow the map's difficulty. */
	private void updateTiers()
	{
		attackTier = defenseTier = jumpTier = speedTier = difficultyLevel;
	}

	/** Loads the image of a sprite kind unless it is loaded. */
	private void loadSpriteSet(int kind)
	{
		if (GameScreen.images == null)
			GameScreen.images = new Image[51];
		if (kind >= 0 && kind < GameScreen.images.length && GameScreen.images[kind] == null)
			GameScreen.images[kind] = image(new StringBuffer().append("/sprite/").append(kind).append(".png").toString());
	}

	private static Image image(String path)
	{
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("no image ").append(path).toString());
			return null;
		}
	}

	/** The images of the main menu, whose cursor starts on its first item. */
	private void loadImages()
	{
		backgroundImg = image("/menu/bg.png");
		menuTitlesImg = image("/menu/titles.png");
		arrowImg = image("/menu/arrow.png");
		buttonImg = image("/menu/button.png");
		frameImg = image("/ui/frame.png");
		frameFillImg = image("/ui/fill.png");
		menuIndex = 1;
		selectionBarY = GameScreen.screenHeight - (buttonImg.getHeight() * 2) - menuTitlesImg.getHeight() - menuBottomOffset + buttonImg.getHeight() + 10;
		upperArrowY = selectionBarY - 4;
		lowerArrowY = selectionBarY + menuTitlesImg.getHeight() + 4;
	}

	/** Lets the main menu's images and its dialog go before play; a script's first showDialog needs no dialog left. */
	private void freeScreenImgs()
	{
		dialog = null;
		backgroundImg = null;
		menuTitlesImg = null;
		arrowImg = null;
		buttonImg = null;
	}

	/** The images of play: panels, HUD, map screen, and every sprite kind on the map. */
	private void loadMapImages()
	{
		darkFillImage = image("/ui/dark.png");
		background = image("/ui/fill.png");
		borderImage = image("/ui/frame.png");
		frameBorderImage = image("/ui/frame.png");
		frameFillImage = image("/ui/fill.png");
		panelFillImage = image("/ui/fill.png");
		backgroundImage = image("/ui/bg.png");
		backImage = image("/ui/back.png");
		hpIcon = image("/ui/hp.png");
		arrowImage = image("/ui/arrow.png");
		hudDigitsImage = image("/ui/digits.png");
		digitImage = hudDigitsImage;
		barImage = image("/ui/bar.png");
		edgeImage = image("/ui/edge.png");
		markerImage = image("/ui/marker.png");
		medalImage = image("/ui/medal.png");
		bigTextImage = image("/ziBig.png");
		imgTask = image("/task.png");
		menuX = GameScreen.screenWidth - bigTextImage.getWidth() / 8 >> 1;
		if (camera != null)
			camera.tileImage = image("/map/tiles.png");
		for (int g = 0; g < SpriteManager.groups.length; g++)
			for (int i = 0; i < SpriteManager.groups[g].length; i++)
				loadSpriteSet(SpriteManager.groups[g][i].kind);
		int[] effects = { 18, 20, 24, 25, 43, 14, 15, 19, 21, 22 };
		for (int i = 0; i < effects.length; i++)
			loadSpriteSet(effects[i]);
	}

	/** Lets the map's tiles and the sprite images go. */
	private void releaseMapImages()
	{
		if (camera != null)
			camera.tileImage = null;
		Draw.clear();
	}
}
