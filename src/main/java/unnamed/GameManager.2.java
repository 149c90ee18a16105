package unnamed;

public final class GameManager {
   /**
    * This flag is static, so it is shared by all instances, unlike the three state flags below it.
    */
   public static boolean globalFlag = false;
   public boolean started = false;
   public boolean running = false;
   public boolean paused = false;

   /* BASE VALUES FOR KIND 27 */
   public int     baseHealth               = 10;
   public int     attack                   = 10;
   public int     hpMax                    = 200;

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
   public byte    IDX_LEFT                 = 4;
   public byte    IDX_RIGHT                = 5;
   public byte    helmGrade                = 6;
   public byte    shieldGrade              = 7;
   public byte    IDX_JUMP_VEL             = 8;
   public byte    beltGrade                = 9;
   public byte    capeGrade                = 10;
   /**
    * This index and the other static ones below are shared by every GameManager. Changing one of
    * them changes the layout for all instances at once.
    */
   public static byte IDX_COOLDOWN         = 11;
   public static byte IDX_COOLDOWN_MAX     = 12;
   public byte    faceType                 = 13;
   public byte    deathSlot                = 14;
   public byte    mouthType                = 15;
   public static byte damageStat           = 16;
   public static byte slotRegen            = 17;
   public static byte IDX_STATE_TIMER      = 18;
   public byte    IDX_SCORE                = 19;
   public byte    endTile                  = 20;
   public byte    slotBuff                 = 26;
   public byte    slotBase                 = 28;
   /**
    * Every index in the stat block above must stay below this length; the highest one in use is
    * slotBase at 28. A new index of 30 or more would throw ArrayIndexOutOfBoundsException in
    * initStats.
    */
   public byte    STAT_COUNT               = 30;   // length of Actor.stats

   /* ACTOR BYTE STAT INDICES (Actor.byteStats) */
   public byte    IDX_DAMAGE               = 0;
   public byte    IDX_ANIM                 = 1;
   public byte    IDX_HIT                  = 2;
   public byte    cooldownD                = 3;
   public byte    attackTimer              = 4;
   public byte    IDX_STUN                 = 5;
   public byte    IDX_RANDOM_BASE          = 6;
   public byte    IDX_RANDOM_ANIM          = 7;
   public byte    IDX_RANDOM_HIT           = 8;
   public byte    keyPause                 = 9;
   public byte    baseSpeed                = 10;
   /**
    * This value is both the last name in the byte block and the array length, so it is never a
    * usable slot. Writing byteStats[IDX_ACTION_STATE] would throw, because the valid indices run
    * only from 0 to 10.
    */
   public byte    IDX_ACTION_STATE         = 11;   // length of Actor.byteStats

   /* ACTOR BOOLEAN STATE INDICES (Actor.flags) */
   public byte    IDX_ACTIVE               = 0;
   public byte    animRun                  = 1;
   public byte    animJump2                = 2;
   public byte    IDX_DEAD                 = 3;
   /**
    * This value is the flags length, not a flag slot. Only indices 0 to 3 are assigned, so slots 4
    * and 5 keep the default false.
    */
   public byte    ANIM_DEAD                = 6;    // length of Actor.flags

   /* COLLECTION STORAGE */
   public ListNode[]  monsters;
   public ListNode[]  frameSets;
   public ListNode[]  actions;
   public byte[]      cachedTypes;
   public byte[]      cachedLevels;

   /**
    * This holds the id passed to SoundPlayer.play in syncFrame. It is set only from audioState in
    * advanceFrame.
    */
   public int         currentFrame;
   public int         audioState;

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
   private void initStats(Actor actor) {
      actor.stats = new int[STAT_COUNT];
      actor.byteStats = new byte[IDX_ACTION_STATE];

      actor.flags = new boolean[ANIM_DEAD];
      // The four rows start out null. Only the outer array is allocated here.
      actor.frameData = new byte[4][];
      // This is set before the switch, so every kind gets slotBase 5. That includes kinds the
      // switch does not handle, and no case overwrites it.
      actor.stats[slotBase] = 5;

      // Depth 16 maps to 2, depth 8 to 1, and any other depth to 0. Case 3 reads this mapping,
      // while case 2 tests the raw depth instead.
      if (actor.depth == 16)
         actor.depthIndex = 2;
      else if (actor.depth == 8)
         actor.depthIndex = 1;
      else
         actor.depthIndex = 0;
      // A kind with no case here keeps all-zero tables except slotBase and still reaches
      // initSprite.
      switch (actor.kind) {
         // Kinds 1 and 15 share one setup. Each tiered stat is base plus step times (tier - 1), so
         // tier 1 yields the base. For example, with defenseTier 3, beltGrade is 20 + 60*2 = 140
         // and cooldown max is 2000 + 4500*2 = 11000. A tier of 0 would make these negative, since
         // the byte tier is promoted to int before the product.
         case 1, 15:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 1;

            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = 20 + (60 * (defenseTier - 1));
            actor.stats[capeGrade] = 10 + (40 * (defenseTier - 1));

            // The maximum must be written before the next line copies it, so the actor starts at
            // full cooldown. Reversing the two lines would leave the current value at 0.
            actor.stats[IDX_COOLDOWN_MAX] = (2000 + (4500 * (defenseTier - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (1000 + (500 * (defenseTier - 1)));
            actor.stats[endTile] = (600 + (1500 * (defenseTier - 1)));
            // Integer division truncates. At tier 1 this gives 600 / 100 = 6, and at tier 2 it
            // gives 2100 / 100 = 21.
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;

            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            // The byte values set in every case stay within -128 to 127, so the casts keep them
            // unchanged.
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (15);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;
            break;

            case 2:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 2;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 4;
            actor.stats[shieldGrade] = 3;
            actor.stats[IDX_JUMP_VEL] = 20;

            // per-depth variants
            if (actor.depth == 0) {
               actor.stats[beltGrade] = 20 + (30 * (difficultyLevel - 1));
               actor.stats[capeGrade] = 10 + (25 * (difficultyLevel - 1));
               actor.stats[IDX_COOLDOWN_MAX] = (350 + (300 * (difficultyLevel - 1)));
               actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
               actor.stats[faceType] = 50;
               actor.stats[IDX_SCORE] = 30 + (10 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (10 * (difficultyLevel - 1));
               // At difficultyLevel 1 this gives 10 / 10 = 1. At level 3 it gives 30 / 10 = 3.
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            } else if (actor.depth == 8) {
               actor.stats[beltGrade] = 15 + (25 * (difficultyLevel - 1));
               actor.stats[capeGrade] = 20 + (30 * (difficultyLevel - 1));
               actor.stats[IDX_COOLDOWN_MAX] = (500 + (350 * (difficultyLevel - 1)));
               actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
               actor.stats[faceType] = 60;
               actor.stats[IDX_SCORE] = 40 + (20 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (20 * (difficultyLevel - 1));
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            } else if (actor.depth == 16) {
               actor.stats[beltGrade] = 30 + (35 * (difficultyLevel - 1));
               actor.stats[capeGrade] = 5 + (15 * (difficultyLevel - 1));
               actor.stats[IDX_COOLDOWN_MAX] = (250 + (200 * (difficultyLevel - 1)));
               actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
               actor.stats[faceType] = 70;
               actor.stats[IDX_SCORE] = 45 + (25 * (difficultyLevel - 1));
               actor.stats[endTile] = 10 + (20 * (difficultyLevel - 1));
               actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            }

            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = 0;
            actor.byteStats[IDX_ANIM] = 0;
            actor.byteStats[IDX_HIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[attackTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (35);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (30);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (30);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (20);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;

            break;

            case 3:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 3;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 7;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = (40 + (35 * (difficultyLevel - 1)));
            actor.stats[capeGrade] = (10 + (15 * (difficultyLevel - 1)));
            actor.stats[IDX_COOLDOWN_MAX] = (450 + (350 * (difficultyLevel - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (50 + (30 * (difficultyLevel - 1)));
            actor.stats[endTile] = (10 + (30 * (difficultyLevel - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 10);
            // A depthIndex of 1 means depth 8. The value is half the screen width at the moment of
            // init, for example 240 >> 1 = 120, and it does not follow later resizes.
            if (actor.depthIndex == 1) {
               actor.stats[faceType] = GameScreen.screenWidth >> 1;
            } else
               actor.stats[faceType] = 70;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = 0;
            actor.byteStats[IDX_ANIM] = 0;
            actor.byteStats[IDX_HIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[attackTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (20);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (30);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (30);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (20);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;
            break;

            case 4:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 4;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 5;
            actor.stats[shieldGrade] = 3;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = (50 + (45 * (difficultyLevel - 1)));
            actor.stats[capeGrade] = (30 + (15 * (difficultyLevel - 1)));
            actor.stats[IDX_COOLDOWN_MAX] = (1000 + (1500 * (difficultyLevel - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (120 + (150 * (difficultyLevel - 1)));
            actor.stats[endTile] = (50 + (100 * (difficultyLevel - 1)));
            // This case divides by 50 rather than 100 or 10. At level 1 that is 50 / 50 = 1, and
            // at level 2 it is 150 / 50 = 3.
            actor.stats[slotBuff] = (actor.stats[endTile] / 50);
            actor.stats[faceType] = 80;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 0;
            actor.stats[damageStat] = 0;
            actor.stats[slotRegen] = 0;
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = 0;
            actor.byteStats[IDX_ANIM] = 0;
            actor.byteStats[IDX_HIT] = 0;
            actor.byteStats[cooldownD] = 0;
            actor.byteStats[attackTimer] = 0;
            actor.byteStats[IDX_STUN] = 0;
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (20);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (10);
            actor.byteStats[keyPause] = (byte) (10);
            actor.byteStats[baseSpeed] = (byte) (10);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;

            break;

            // Kinds 5 and 21 share one setup, scaled by jumpTier.
            case 5, 21:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 5;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = 45 + (55 * (jumpTier - 1));
            actor.stats[capeGrade] = 15 + (20 * (jumpTier - 1));

            actor.stats[IDX_COOLDOWN_MAX] = (3500 + (5000 * (jumpTier - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (1500 + (500 * (jumpTier - 1)));
            actor.stats[endTile] = (2000 + (1000 * (jumpTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (12);

            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;
            break;

            // This kind scales with attackTier and case 7 scales with speedTier. Each reads its
            // own tier field at init time only.
            case 6:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 6;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = (80 + (55 * (attackTier - 1)));
            actor.stats[capeGrade] = (55 + (20 * (attackTier - 1)));

            actor.stats[IDX_COOLDOWN_MAX] = (10000 + (6000 * (attackTier - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (5000 + (1500 * (attackTier - 1)));
            actor.stats[endTile] = (2500 + (500 * (attackTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (12);

            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;
            break;

            case 7:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 7;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 8;
            actor.stats[shieldGrade] = 6;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = (120 + (40 * (speedTier - 1)));
            actor.stats[capeGrade] = (45 + (15 * (speedTier - 1)));

            actor.stats[IDX_COOLDOWN_MAX] = (3500 + (5000 * (speedTier - 1)));
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = (6500 + (3000 * (speedTier - 1)));
            actor.stats[endTile] = (3000 + (500 * (speedTier - 1)));
            actor.stats[slotBuff] = (actor.stats[endTile] / 100);
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (5);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (12);

            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;
            break;

            case 8:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 8;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            // Kind 8 uses fixed values with no tier scaling. slotBuff is not assigned, so it stays
            // 0, which matches its endTile of 0.
            actor.stats[beltGrade] = 170;
            actor.stats[capeGrade] = 100;
            actor.stats[IDX_COOLDOWN_MAX] = 11000;
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = 0;
            actor.stats[endTile] = 0;
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;

            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (12);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;

            break;

            // Kind 27 reads baseHealth, attack and hpMax. Changing those fields affects only
            // actors initialized afterwards, because the ints are copied into stats.
            case 27:
            actor.stats[bodyType] = 0;
            actor.stats[aiMode] = 0;
            actor.stats[slotKind] = 27;
            actor.stats[armorGrade] = 0;
            actor.stats[IDX_LEFT] = 0;
            actor.stats[IDX_RIGHT] = 0;
            actor.stats[helmGrade] = 6;
            actor.stats[shieldGrade] = 5;
            actor.stats[IDX_JUMP_VEL] = 20;
            actor.stats[beltGrade] = baseHealth;
            actor.stats[capeGrade] = attack;
            actor.stats[IDX_COOLDOWN_MAX] = hpMax;
            actor.stats[IDX_COOLDOWN] = actor.stats[IDX_COOLDOWN_MAX];
            actor.stats[IDX_SCORE] = 7000;
            actor.stats[endTile] = 0;
            actor.stats[faceType] = 60;
            actor.stats[deathSlot] = 0;
            actor.stats[mouthType] = 100;
            actor.stats[damageStat] = (0);
            actor.stats[slotRegen] = (0);
            actor.stats[IDX_STATE_TIMER] = 0;
            actor.byteStats[IDX_DAMAGE] = (byte) (0);
            actor.byteStats[IDX_ANIM] = (byte) (0);
            actor.byteStats[IDX_HIT] = (byte) (0);
            actor.byteStats[cooldownD] = (byte) (0);
            actor.byteStats[attackTimer] = (byte) (0);
            actor.byteStats[IDX_STUN] = (byte) (0);
            actor.byteStats[IDX_RANDOM_BASE] = (byte) (30);
            actor.byteStats[IDX_RANDOM_ANIM] = (byte) (10);

            actor.byteStats[IDX_RANDOM_HIT] = (byte) (15);
            actor.byteStats[keyPause] = (byte) (30);
            actor.byteStats[baseSpeed] = (byte) (12);
            actor.flags[IDX_ACTIVE] = false;
            actor.flags[animRun] = false;
            actor.flags[animJump2] = false;
            actor.flags[IDX_DEAD] = false;

            break;

         case 22:
            // only adjusts one stat; the tables are left as allocated
            if (actor.depth == 0) {
               actor.stats[beltGrade] = 30 + (35 * (difficultyLevel - 1));
            } else if (actor.depth == 1) {
               actor.stats[beltGrade] = 40 + (35 * (difficultyLevel - 1));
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
   private void createEntries() {
      // There are 14 entries under list key 3, with the second argument running 0 to 13 in step
      // with the array index.
      monsters = new ListNode[14];
      monsters[0] = new ListNode((byte) 3, (byte) 0);
      monsters[1] = new ListNode((byte) 3, (byte) 1);
      monsters[2] = new ListNode((byte) 3, (byte) 2);
      monsters[3] = new ListNode((byte) 3, (byte) 3);
      monsters[4] = new ListNode((byte) 3, (byte) 4);
      monsters[5] = new ListNode((byte) 3, (byte) 5);
      monsters[6] = new ListNode((byte) 3, (byte) 6);
      monsters[7] = new ListNode((byte) 3, (byte) 7);
      monsters[8] = new ListNode((byte) 3, (byte) 8);
      monsters[9] = new ListNode((byte) 3, (byte) 9);
      monsters[10] = new ListNode((byte) 3, (byte) 10);
      monsters[11] = new ListNode((byte) 3, (byte) 11);
      monsters[12] = new ListNode((byte) 3, (byte) 12);
      monsters[13] = new ListNode((byte) 3, (byte) 13);

      // There are 7 entries under key 1, and the actions table below has 7 under key 2. In both,
      // the second argument equals the array index.
      frameSets = new ListNode[7];
      frameSets[0] = new ListNode((byte) 1, (byte) 0);
      frameSets[1] = new ListNode((byte) 1, (byte) 1);
      frameSets[2] = new ListNode((byte) 1, (byte) 2);
      frameSets[3] = new ListNode((byte) 1, (byte) 3);
      frameSets[4] = new ListNode((byte) 1, (byte) 4);
      frameSets[5] = new ListNode((byte) 1, (byte) 5);
      frameSets[6] = new ListNode((byte) 1, (byte) 6);

      actions = new ListNode[7];
      actions[0] = new ListNode((byte) 2, (byte) 0);
      actions[1] = new ListNode((byte) 2, (byte) 1);
      actions[2] = new ListNode((byte) 2, (byte) 2);
      actions[3] = new ListNode((byte) 2, (byte) 3);
      actions[4] = new ListNode((byte) 2, (byte) 4);
      actions[5] = new ListNode((byte) 2, (byte) 5);
      actions[6] = new ListNode((byte) 2, (byte) 6);
      // These caches have the same length, 7, as frameSets and actions, and every entry starts at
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
   public final void advanceFrame() {
      // audioState is copied before any stop, so the next syncFrame plays the newly selected id.
      currentFrame = audioState;
      // The sound is stopped only if it is playing. This frees the player so that syncFrame's "not
      // playing" test can pass and start the new sound.
      if (SoundPlayer.isPlaying()) {
         SoundPlayer.stop();
      }
   }

   public final void syncFrame() {
      // Playback starts only in debug mode and only when nothing is already playing. Because of
      // this, calling it every frame does not restart a sound that is still running.
      if (GameUtil.debugMode && !SoundPlayer.isPlaying()) {
         SoundPlayer.play(currentFrame);
      }
   }

}
