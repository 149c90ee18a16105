package unnamed;

public final class GameManager
{
	public boolean dirty = false;
	public MenuItem player;
	public int comboStreak = 0;
	public boolean gameOver2 = false;
	public boolean dead2 = false;
	public int currentLevel = 1;
	public int score;
	public int blinkTick = 0;
	public boolean attacking = false;
	public boolean busy = false;
	public byte beginStage = 0;
	/**
	 * Seven flags. resetState clears them all without replacing the array.
	 */
	public boolean[] unlocked = {false, false, false, false, false, false, false };
	public int difficulty = 1;
	public int baseHealth = 10;
	public int attackSpeed = 10;
	public int attack = 10;
	public int baseSpawnDepth = 10;
	public int hpMax = 200;
	public int baseSpawnX = 200;
	public int charge = 0;
	public int groundY = 190;
	public int bossHp = 200;
	public int baseSpawnY = 200;
	public int coinCount = 0;
	public int itemCount = 0;
	/**
	 * These four values are used as indices into params for the trigger box, not only as animation
	 * ids. Changing them moves those slots.
	 */
	public byte animUp = 22;
	public byte animDown = 23;
	public byte animLeft = 24;
	public byte animRight = 25;
	public byte lastKey = -1;
	public byte lastKeyRepeat = -1;
	public ListNode[] frameSets;
	public ListNode[] actions;
	public byte frameSetIndex = 0;
	public byte animIndex = 0;
	public byte lastEvent;
	/**
	 * Static, so it is shared by every GameManager and survives a new instance.
	 */
	public static byte chapter = 0;
	public byte attackType;
	public Camera camera;
	public int currentLabelIndex;
	public boolean bossSpawned;

	// Creates the sprite for the map object at the given index, depending on the map
	private boolean spawnEntity(int camX, int offsetY)
	{
		if (offsetY == 0)
		{
			if (this.camera.getName(camX).equals("player"))
			{
				this.player = MenuItem.create(0, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				this.player.layer = 18;
				SpriteManager.add(3, this.player);
				// Runs only once the player exists. It needs actions and frameSets already loaded.
				this.updateSpawnBounds();
				this.changeActorState(this.player, 40);
			}
			else if (this.camera.getName(camX).equals("boss_ssx"))
			{
				MenuItem npc = MenuItem.create(1, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				if (isSpecialLevel())
				{
					SpriteManager.add(12, npc);
				}
				else
				{
					SpriteManager.add(5, npc);
				}
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 1)
		{
			if (this.camera.getName(camX).equals("boss_xh"))
			{
				MenuItem npc = MenuItem.create(6, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(camX).equals("player_bz"))
			{
				MenuItem npc = MenuItem.create(26, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				npc.tag = this.camera.getTag(camX);
				npc.target = this.camera.getTarget(camX);
				SpriteManager.add(3, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 2)
		{
			if (this.camera.getName(camX).equals("boss_cc"))
			{
				MenuItem npc = MenuItem.create(8, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(camX).equals("boss_cr"))
			{
				MenuItem npc = MenuItem.create(7, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 3)
		{
			if (this.camera.getName(camX).equals("enemy_sb"))
			{
				MenuItem npc = MenuItem.create(3, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(camX).equals("npc_zy"))
			{
				MenuItem npc = MenuItem.create(11, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 4)
		{
			if (this.camera.getName(camX).equals("npc_sq"))
			{
				MenuItem npc = MenuItem.create(9, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(camX).equals("npc_zgl"))
			{
				MenuItem npc = MenuItem.create(13, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 5)
		{
			if (this.camera.getName(camX).equals("npc_zc"))
			{
				MenuItem npc = MenuItem.create(12, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
			else if (this.camera.getName(camX).equals("npc_pt"))
			{
				MenuItem npc = MenuItem.create(10, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}

		// Groups 6 and 8 start a new if-chain, so they are tested even after an earlier group has
		// matched.
		if (offsetY == 6)
		{
			if (this.camera.getName(camX).equals("riverside"))
			{
				MenuItem npc = MenuItem.create(17, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(1, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
			}

			if (this.camera.getName(camX).equals("enemy_fj"))
			{
				MenuItem npc = MenuItem.create(2, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				if (isSpecialLevel()) SpriteManager.add(12, npc);
				else SpriteManager.add(5, npc);
				// This entity ignores the map's action and always starts on animation 8.
				npc.setAnimation(8, 0);
				this.initStats(npc);
				// Map kind 9 switches this enemy to mode 1. Any other kind keeps the default.
				if (this.camera.getKind(camX) == 9) npc.setMode(1);
			}
		}
		else if (offsetY == 7)
		{
			if (this.camera.getName(camX).equals("donghua"))
			{
				MenuItem npc = MenuItem.create(28, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(10, npc);
				// Starts hidden, and its box is kept in params.
				npc.visible = false;
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
				// Slots 22 to 25 get the trigger box in world space: left, top, width, height.
				// Width and height subtract slots 22 and 23, so those two must be written first.
				// With x 100, box left -10 and box right 30: left 90, width 100 + 30 - 90 = 40.
				npc.params[this.animUp] = this.camera.getX(camX) + this.camera.getBoxLeft(camX);
				npc.params[this.animDown] = this.camera.getBoxTop(camX) + this.camera.getY(camX);
				npc.params[this.animLeft] = this.camera.getX(camX) + this.camera.getBoxRight(camX) - npc.params[this.animUp];
				npc.params[this.animRight] = this.camera.getY(camX) + this.camera.getBoxBottom(camX) - npc.params[this.animDown];
			}
			else if (this.camera.getName(camX).equals("npc_hg"))
			{
				MenuItem npc = MenuItem.create(27, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(12, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}

		if (offsetY == 8)
		{
			if (this.camera.getName(camX).equals("ships"))
			{
				MenuItem npc = MenuItem.create(29, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(1, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
			}
			else if (this.camera.getName(camX).equals("boss_ch"))
			{
				MenuItem npc = MenuItem.create(5, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
			}
		}
		else if (offsetY == 9)
		{
			if (this.camera.getName(camX).equals("indicator"))
			{
				MenuItem npc = MenuItem.create(23, this.camera.getX(camX), this.camera.getY(camX), (byte) 3);
				npc.tag = this.camera.getTag(camX);
				npc.target = this.camera.getTarget(camX);
				npc.visible = false;
				SpriteManager.add(7, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
			}
			else if (this.camera.getName(camX).equals("enemy_jb"))
			{
				MenuItem npc = MenuItem.create(2, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
				SpriteManager.add(5, npc);
				npc.setAnimation(this.camera.getAction(camX), 0);
				this.initStats(npc);
				if (this.camera.getKind(camX) == 9) npc.setMode(1);
			}
		}
		else if (offsetY == 10 && !this.camera.getName(camX).equals("common") && this.camera.getName(camX).equals("save"))
		{
			MenuItem npc = MenuItem.create(44, this.camera.getX(camX), this.camera.getY(camX), (byte) 2);
			SpriteManager.add(10, npc);
			npc.setAnimation(this.camera.getAction(camX), 0);
		}

		// The result is always true, whether or not the name matched.
		return true;
	}

	private void resetState()
	{
		// With difficulty 1, the scaling terms in updateSpawnBounds come to zero.
		this.difficulty = 1;
		// Reset to 0 rather than the initial 190.
		this.groundY = 0;
		this.charge = 0;
		this.lastKey = -1;
		this.lastKeyRepeat = -1;
		GameUtil.stateB = 0;
		// The chained assignment zeroes the static chapter, beginStage and attackType in one step.
		// Because chapter is static, this also changes it for every other instance.
		this.attackType = (byte)(chapter = this.beginStage = 0);
		this.currentLevel = 1;
		this.score = 0;
		this.animIndex = 0;
		// This is reset to 1, not to the field's initial 0, so updateSpawnBounds reads frame set 1
		// after a reset.
		this.frameSetIndex = 1;
		this.coinCount = 0;
		this.itemCount = 0;
		this.currentLabelIndex = 0;
		this.busy = false;
		this.attacking = false;
		this.bossSpawned = false;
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
	private void updateSpawnBounds()
	{
		// Each difficulty step above 1 adds 15 to hpMax, 150 to bossHp, 2 to baseHealth and 1 to
		// attack, plus a per-selection bonus. Difficulty 3, base 200, stat 5: hpMax = 200 + 30 + 5
		// = 235, bossHp = 200 + 300 = 500.
		this.hpMax = this.baseSpawnX + 15 * (this.difficulty - 1) + this.actions[this.animIndex].stats[3];
		this.bossHp = this.baseSpawnY + 150 * (this.difficulty - 1);
		this.baseHealth = this.baseSpawnDepth + 2 * (this.difficulty - 1) + this.frameSets[this.frameSetIndex].stats[3];
		this.attack = this.attackSpeed + (this.difficulty - 1) + this.actions[this.animIndex].stats[4];
	}

}
