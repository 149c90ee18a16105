package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager
{
	public byte phase = 0;
	public static boolean isLoaded = false;
	private static ScrollText assetLoader = null;
	public static GameManager instance;
	public boolean awaitingReply = false;
	public boolean dirty = false;
	public MenuItem player;
	public MenuItem bossActor;
	public MenuItem target;
	public MenuItem[] actors;
	public MenuItem selected;
	public SpriteManager spriteManager;
	public boolean fighting = false;
	public int comboStreak = 0;
	public int counter = 0;
	public boolean cleared = false;
	public boolean frozen = false;
	public boolean gameOver2 = false;
	public boolean dialogClosed = false;
	public boolean active = true;
	public boolean fadeBlack = false;
	public int posX = 0;
	public boolean visible = false;
	public boolean escaping = false;
	public boolean dead = false;
	public DialogBox dialog;
	public int currentLevel = 1;
	public int score;
	public int blinkTick = 0;
	public byte choice;
	public boolean attacking = false;
	public boolean busy = false;
	public boolean isPaused = false;
	public boolean animating = true;
	public boolean canBuy = false;
	public Image background;
	public Image frameImage;
	public Image backgroundImage;
	public Image backgroundImage2;
	public Image dialogImage;
	public Image barImage;
	public Image arrowImage;
	public Image arrowImage2;
	public int currentHealth = 200;
	public int hpMax = 200;
	public int charge = 0;
	public int energy2 = 100;
	public int direction = 0;
	public int dirY = 0;
	public int itemCount = 0;
	public boolean gameOver = false;
	public static boolean debugMode = false;
	public boolean bossBattle = false;
	public static boolean canFire = false;
	public byte energy = 50;
	public byte animIndex2;
	public byte animStep2 = 0;
	public byte animUp = 22;
	public byte animDown = 23;
	public byte animLeft = 24;
	public byte animRight = 25;
	public byte attackTimer = 4;
	public byte IDX_STUN = 5;
	public byte IDX_RANDOM_BASE = 6;
	public byte IDX_RANDOM_ANIM = 7;
	public byte IDX_RANDOM_HIT = 8;
	public byte keyPause = 9;
	public byte baseSpeed = 10;
	public byte keyCancel = 11;
	public byte IDX_ACTIVE = 0;
	public byte animRun = 1;
	public byte animJump2 = 2;
	public byte IDX_DEAD = 3;
	public byte animHit = 4;
	public byte animStand = 0;
	public int cellX = 0;
	public int[][] animFrames = {{7, 8, 9, 10, 21}, {7, 8, 9, 10, 22}, {12, 13, 14, 15, 23}, {7, 8, 9, 10, 24},
			{7, 8, 9, 10, 25}, {17, 18, 19, 20, 41}};
	public static byte lastSkill = 0;
	public byte frameSetIndex = 0;
	public byte mode;
	public byte nextMode;
	public byte cameraMode;
	public int cameraY;
	public static boolean initialized = false;
	public static int saveSlots = 4;
	public Camera camera;
	public long lastFrameTime;
	public int currentFrame;
	public int currentLabelIndex;
	public int audioState;
	public int barX;
	public int barY;
	public int maxScrollX;
	public int screenH;
	public int activeLabelIndex;
	public int activeTab;
	public byte actionLevel;
	public boolean bossSpawned;
	public long delayMs;
	public long delayStart;
	public boolean inTransition;
	public int holdTime;
	public int doneCount;
	public int scrollSpeed;
	public byte menuState;
	public boolean isTipShown;
	public int hitCount;
	public boolean gotExp;

	// Runs the script of every trigger area (type 28) the player stands in
	private void checkTriggers()
	{
		// Triggers run only in mode 0 and outside a boss battle.
		if(bossBattle||bossBattle||mode!=0){
			return;
		}
		for(int i=0;i<SpriteManager.groups[10].length;i++){
			if(SpriteManager.groups[10][i].type==28&&isInsideBox(player,(SpriteManager.groups[10][i]))){
				// While animating, the first trigger entered runs "begin3" once. canBuy stays true
				// afterwards, so later triggers fall through to the level checks.
				if(animating&&canBuy==false){
					loadScript("begin3");
					canBuy=true;
				}else if(GameUtil.stateB==21&&(currentLevel==44||currentLevel==50)){
					// Each level branch consumes the next blockedTileIds entry only when it equals
					// currentLevel. groupIndexH then moves on, so scripts fire in table order and
					// an entry cannot fire twice. Most branches also need bossSpawned and phase >=
					// 15.
					if(bossSpawned&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==12&&currentLevel==22){
					if(bossSpawned&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==24&&currentLevel==38){
					if(bossSpawned&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==44&&currentLevel==55){
					if(bossSpawned&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==40&&currentLevel==58){
					if(bossSpawned&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==16&&currentLevel==76){
					if(bossSpawned){
						if(GameState.getInstance().stage==1&&phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
							runNextScript();
							GameUtil.groupIndexH++;
						}
					}
				}else if(GameUtil.stateB==56&&currentLevel==80){
					if(currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==56&&currentLevel==81&&bossSpawned){
					if(phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==62&&currentLevel==83&&bossSpawned){
					if(phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==49&&currentLevel==84){
					if(currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==49&&currentLevel==85&&bossSpawned){
					if(phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
					}
				}else if(GameUtil.stateB==49&&currentLevel==86&&bossSpawned){
					if(phase>=15&&currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
						runNextScript();
						GameUtil.groupIndexH++;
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
		// Bounds at animUp and animDown give the box origin; animLeft and animRight give its
		// extents. All edges are inclusive: with bounds[22] = 100 and bounds[24] = 32, posX from
		// 100 to 132 counts as inside.
		if(target.posX <= source.bounds[this.animUp] + source.bounds[this.animLeft] && target.posX >= source.bounds[this.animUp]
				&& target.posY <= source.bounds[this.animDown] + source.bounds[this.animRight] && target.posY >= source.bounds[this.animDown])
		{
			return true;
		}
		return false;
	}

	private void updateGridX()
	{
		// Shifting by 4 turns pixel scroll into 16-pixel cells, so scrollX 50 gives cell 3.
		this.cellX = Camera.scrollX >> 4;
	}

	private void clampPlayer()
	{
		// Player x is kept within 1 to mapHeight - 1. Group 5 sprites are held 10 px from the left
		// edge and 20 px from the right edge while the camera is at that edge, and never lower
		// than 40 px above the screen bottom.
		if(player.posX<1){
			player.posX=1;
		}else if(player.posX+1>camera.mapHeight){
			player.posX=camera.mapHeight-1;
		}
		for(int i=0;i<SpriteManager.groups[5].length;i++){
			if(Camera.scrollX<10&&SpriteManager.groups[5][i].posX<10){
				SpriteManager.groups[5][i].posX=10;
			}
			if(Camera.scrollX+GameScreen.screenWidth>=camera.mapHeight-20&&SpriteManager.groups[5][i].posX>camera.mapHeight-20){
				SpriteManager.groups[5][i].posX=camera.mapHeight-20;
			}
			if(SpriteManager.groups[5][i].posY>Camera.scrollY+GameScreen.screenHeight-40){
				SpriteManager.groups[5][i].posY=Camera.scrollY+GameScreen.screenHeight-40;
			}
		}
		// When frozen and not active the camera follows bossActor. When frozen and active it is
		// left where it is.
		if(frozen){
			if(!active){
				camera.setPosition(bossActor.posX,bossActor.posY,25,25);
			}
		}else{
			camera.setPosition(player.posX,player.posY,25,25);
		}
	}

	private void initSprite(MenuItem sprite)
	{
		// Types 1 to 8 replace this table. Any other type keeps four empty rows.
		sprite.frameTable = new byte[4][];
		switch(sprite.type){
			case 1:
				// The stat at attackTimer is rolled from randomInRange(baseSpeed - 5, baseSpeed)
				// and stored as a byte.
				sprite.stats[attackTimer] = (byte)GameUtil.randomInRange(sprite.stats[baseSpeed] - 5, sprite.stats[baseSpeed]);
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
				sprite.stats[attackTimer] = (byte)GameUtil.randomInRange(sprite.stats[baseSpeed] - 5, sprite.stats[baseSpeed]);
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
					if(gameOver2&&GameScreen.isHeld(262176)){
						if(!DialogBox.open){
							dialog.close();
						}
						// Setting dialogClosed and clearing gameOver2 makes this branch act only
						// once per game over.
						if(DialogBox.open){
							dialogClosed=true;
							gameOver2=false;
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
				if(audioState==2){
					// delayStart of 0 means the timer has not started. The first frame in mode 9
					// with audioState 2 stamps it, and after delayMs the track changes.
					if(delayStart==0L){
						delayStart=System.currentTimeMillis();
					}
					long now;
					if((now=System.currentTimeMillis())>=delayStart+delayMs){
						if(GameUtil.debugMode){
							SoundPlayer.release();
							if(isSpecialLevel()){
								SoundPlayer.play(0);
								audioState=0;
							}else{
								SoundPlayer.play(1);
								audioState=1;
							}
						}
						delayStart=0L;
					}
				}
				// Mode 9 is left with key 1 or a touch anywhere on the screen. Otherwise it stays
				// and keeps waiting.
				if(!GameScreen.isHeld(1)&&!GameScreen.isPointerIn(0,0,GameScreen.screenWidth,GameScreen.screenHeight)){
					break;
				}
				hitCount=0;
				gotExp=false;
				escaping=true;
				setState((byte)0);
				if(attacking){
					// A matching table entry runs the scripted sequence. Otherwise the per-target
					// script runs and inTransition is set.
					if(tryAdvanceSequence(target)){
						runNextScript();
						inTransition=false;
						bossActor=target;
					}else{
						loadFeihuaScript(target);
						inTransition=true;
						bossActor=target;
					}
				}
				delayStart=0L;
				// If the delay had not elapsed before leaving, the track switch happens now
				// instead: track 0 on special levels, track 1 otherwise.
				if(audioState==2&&GameUtil.debugMode){
					SoundPlayer.release();
					if(isSpecialLevel()){
						SoundPlayer.play(0);
						audioState=0;
						return;
					}
					SoundPlayer.play(1);
					audioState=1;
					return;
				}
				break;
			}
			case 15:{
				updateSaveDialog();
				return;
			}
			case 18:{
				updateMenuChoice();
				return;
			}
			case 19:{
				updateOptions();
				return;
			}
			case 20:{
				// Mode 20 reacts only after ScrollText.atEnd. The flag is cleared after handling,
				// so the next text must reach its end again.
				if(!GameScreen.isHeld(131072)&&!isCancelHeld()||!ScrollText.atEnd){
					if(!GameScreen.isHeld(65536)&&!isConfirmHeld()||!ScrollText.atEnd){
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
				switch(Player.state){
					case 2:{
						if(!GameScreen.isHeld(262176)&&!GameScreen.isHeld(65536)&&!isConfirmHeld()){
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
									if(Player.levels[cameraMode]>=Player.maxLevels[cameraMode]){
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
						if(GameUtil.debugMode){
							SoundPlayer.play(currentFrame);
						}
						// Commits after every reward branch, including cameraMode values that
						// change nothing.
						Player.commit();
						return;
					}
					case 3:{
						if(!GameScreen.isHeld(262176)&&!GameScreen.isHeld(65536)&&!isConfirmHeld()){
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
		if(GameScreen.isHeld(262176)){
			// energy is a byte and wraps past 127. Starting from 50, the eighth press gives -126.
			energy+=10;
		}
	}

	private void resumeOnKey()
	{
		if(GameScreen.isHeld(131072)||isCancelHeld()){
			setState((byte)0);
		}
	}

	private void handleStandingInput()
	{
		doneCount++;
		// doneCount counts frames since the last key activity; any active key resets it.
		if(GameScreen.isActive(-1)){
			doneCount=0;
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
		handleKeyInput();
		if(GameScreen.isHeld(262176)){
			if(attacking){
				choice=(byte)target.type;
				applyGainedExp();
				// applyGainedExp may switch to mode 9. If it does, the script waits until that
				// mode is left.
				if(mode==9){
					return;
				}
				if(tryAdvanceSequence(target)){
					runNextScript();
					inTransition=false;
					bossActor=target;
				}else{
					loadFeihuaScript(target);
					inTransition=true;
					active=false;
					bossActor=target;
				}
			}else if(busy){
				setState((byte)15);
			}
		}else if(GameScreen.isHeld(1)||isExtraHeld()){
			setState((byte)8);
		}else if(!GameScreen.isHeld(65536)){
			if(isConfirmHeld()){
				return;
			}
			if(GameScreen.isHeld(131072)||isCancelHeld()){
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
		if(debugMode||bossBattle){
			return false;
		}
		boolean matched=false;
		switch(sprite.type){
			case 1:{
				if(GameUtil.coinTileIds[GameUtil.groupIndexE]==currentLevel){
					matched=true;
					GameUtil.groupIndexE++;
				}
				break;
			}
			case 2:{
				if(GameUtil.ladderTileIds[GameUtil.groupIndexB]==currentLevel){
					matched=true;
					GameUtil.groupIndexB++;
				}
				break;
			}
			case 9:{
				if(GameUtil.exitTileIds[GameUtil.groupIndexF]==currentLevel){
					matched=true;
					GameUtil.groupIndexF++;
				}
				break;
			}
			case 10:{
				if(GameUtil.hazardTileIds[GameUtil.groupIndexD]==currentLevel){
					matched=true;
					GameUtil.groupIndexD++;
				}
				break;
			}
			case 11:{
				if(GameUtil.solidTileIds[GameUtil.groupIndexA]==currentLevel){
					matched=true;
					GameUtil.groupIndexA++;
				}
				break;
			}
			case 13:{
				if(GameUtil.decorTileIds[GameUtil.groupIndexC]==currentLevel){
					matched=true;
					GameUtil.groupIndexC++;
				}
				break;
			}
			case 27:{
				if(GameUtil.keyTileIds[GameUtil.groupIndexG]==currentLevel){
					matched=true;
					GameUtil.groupIndexG++;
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
		if(bossBattle||debugMode){
			return false;
		}
		boolean matched=false;
		if(currentLevel==GameUtil.blockedTileIds[GameUtil.groupIndexH]){
			matched=true;
			GameUtil.groupIndexH++;
		}
		// Level 74 sets score to 90 and fires "mission_90" on every call, whether or not an entry
		// matched.
		if(currentLevel==74){
			score=90;
			GameState.getInstance().triggerEvent("mission_90");
		}
		return matched;
	}

	private void updateWalking()
	{
		doneCount++;
		if(GameScreen.isActive(-1)){
			doneCount=0;
		}
		// With charge at 100 or more and key 512 held, movement is skipped this frame even when no
		// slam starts.
		if(charge>=100&&(GameScreen.isHeld(512)||isUnusedHeld())&&!isSpecialLevel()){
			if(!debugMode&&!canFire){
				tryStartSlam();
			}
			return;
		}
		if(debugMode){
			if(GameScreen.isActive(16402)){
				player.facing=1;
			}else if(GameScreen.isActive(32840)){
				player.facing=0;
			}
			reverseIfBlocked(player,direction);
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
		handleKeyInput();
		if(GameScreen.isActive(262176)){
			switch(player.actionState){
				case 4:{
					gameOver=true;
					break;
				}
				default:{
					// Continue the current combo chain, or restart it
					if(animStep2>0&&animIndex2<animFrames[lastSkill].length-1){
						animIndex2++;
						changeActorState(player,animFrames[lastSkill][animIndex2]);
						break;
					}
					changeActorState(player,7);
					animStep2=0;
					animIndex2=0;
					break;
				}
			}
			if(busy){
				setState((byte)15);
			}
		}else if(!GameScreen.isHeld(1)&&!isExtraHeld()){
			if(GameScreen.isHeld(131072)||isCancelHeld()){
				setState((byte)19);
			}
		}else if(isPaused==false){
			setState((byte)8);
		}
	}

	private void updateScroll()
	{
		if(GameScreen.isHeld(131072)||GameScreen.isHeld(1)||isCancelHeld()||isExtraHeld()){
			for(int i=0;i<SpriteManager.groups[1].length;i++){
				if(SpriteManager.groups[1][i].type==24){
					spriteManager.remove(SpriteManager.groups[1][i]);
				}
			}
			setState((byte)0);
		}else if(GameScreen.isHeld(2048)){
			// Key 2048 swaps type-24 sprites between two labels, but only when the two label
			// indices differ.
			if(currentLabelIndex!=activeLabelIndex){
				activeTab=activeTab==0?1:0;
				for(int i=0;i<SpriteManager.groups[1].length;i++){
					MenuItem sprite;
					if((sprite=SpriteManager.groups[1][i]).type==24){
						if(activeTab==0){
							sprite.setAnim(currentLabelIndex,0);
						}else{
							sprite.setAnim(activeLabelIndex,0);
						}
					}
				}
			}
		}
		if(GameScreen.isActive(4100)){
			barY+=scrollSpeed;
			if(barY<0){
				barY=0;
			}
		}
		if(GameScreen.isActive(8448)){
			barY-=scrollSpeed;
			if(barY>screenH){
				barY=screenH;
			}
		}
		if(GameScreen.isActive(16400)){
			barX+=scrollSpeed;
			if(barX<0){
				barX=0;
			}
		}
		if(GameScreen.isActive(32832)){
			barX-=scrollSpeed;
			if(barX>maxScrollX){
				barX=maxScrollX;
			}
		}
	}

	private void finishAction()
	{
		if(!GameScreen.isHeld(262176)&&!GameScreen.isHeld(65536)&&!isConfirmHeld()){
			if(GameScreen.isHeld(131072)||isCancelHeld()){
				setState((byte)18);
			}
			return;
		}
		// Restores health to hpMax and charge to energy2 and spends one counter, then commits.
		setState((byte)0);
		changeActorState(player,40);
		currentHealth=hpMax;
		charge=energy2;
		counter--;
		Player.commit();
	}

	private void updateMenuChoice()
	{
		if(GameScreen.isHeld(4100)||GameScreen.isHeld(8448)){
			// Two-item menu: either up or down flips between 0 and 1.
			cameraY=cameraY==0?1:0;
			return;
		}
		if(GameScreen.isHeld(262176)||GameScreen.isHeld(65536)||isConfirmHeld()){
			if(cameraY==0){
				if(dirty){
					resetToMenu();
					return;
				}
				endBattle();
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
		actionLevel=0;
	}

	private void updateSaveDialog()
	{
		// menuState 0 moves to 1 on the next frame. State 1 asks, 2 writes the save exactly once
		// and moves to 3, and 3 waits for confirm before resetting.
		switch(menuState){
			case 0:{
				menuState=1;
				return;
			}
			case 1:{
				if(!GameScreen.isHeld(262176)&&!GameScreen.isHeld(65536)&&!isConfirmHeld()){
					if(GameScreen.isHeld(131072)||isCancelHeld()){
						setState((byte)0);
						menuState=0;
					}else if(GameScreen.isHeld(4100)||
							 GameScreen.isHeld(8448)||
							 GameScreen.isHeld(16400)||
							 GameScreen.isHeld(32832)){
						// isTipShown marks which answer is chosen; any arrow key flips it.
						isTipShown=!isTipShown;
					}
					return;
				}
				if(isTipShown){
					menuState=2;
					return;
				}
				setState((byte)0);
				menuState=0;
				return;
			}
			case 2:{
				fighting=true;
				dirty=true;
				writeSave();
				menuState=3;
				return;
			}
			case 3:{
				if(!GameScreen.isHeld(262176)&&!GameScreen.isHeld(65536)&&!isConfirmHeld()){
					break;
				}
				setState((byte)0);
				menuState=0;
				isTipShown=false;
				break;
			}
			default:{
				break;
			}
		}
	}

	private void drawSaveDialog(Graphics g)
	{
		switch(menuState){
			case 0:{
				return;
			}
			case 1:{
				String str="是否存档?";
				GameUtil.textRenderer.setFont(GameUtil.defaultFont);
				// The width fits five characters plus a border on each side. (screenWidth - w) >>
				// 1 centres it: a 240 px screen and w = 100 give x = 70.
				int w=GameUtil.textRenderer.getCharWidth()*5+backgroundImage2.getWidth()*2;
				int h=GameUtil.textRenderer.lineHeight*2+backgroundImage2.getHeight();
				int x=GameScreen.screenWidth-w>>1;
				int y=GameScreen.screenHeight-h>>1;
				g.setColor(Palette.colors[3]);
				g.fillRect(x,y,w,h);
				Draw.drawFrame(g,backgroundImage2,background,x,y,w,h);
				GameUtil.textRenderer.color=0;
				GameUtil.textRenderer.drawPlainText(g,str,x+backgroundImage2.getWidth(),y+(backgroundImage2.getHeight()>>1),20);
				g.setColor(Palette.colors[2]);
				// The highlight sits under the first option when isTipShown is set, otherwise
				// three characters to the right under the second.
				if(isTipShown){
					g.fillRect(x+backgroundImage2.getWidth(),y+(backgroundImage2.getHeight()>>1)+GameUtil.textRenderer.lineHeight,GameUtil.textRenderer.getCharWidth(),GameUtil.textRenderer.lineHeight);
				}else{
					g.fillRect(x+backgroundImage2.getWidth()+GameUtil.textRenderer.getCharWidth()*3,y+(backgroundImage2.getHeight()>>1)+GameUtil.textRenderer.lineHeight,GameUtil.textRenderer.getCharWidth(),GameUtil.textRenderer.lineHeight);
				}
				GameUtil.textRenderer.color=0;
				GameUtil.textRenderer.drawPlainText(g,"是",x+backgroundImage2.getWidth(),y+(backgroundImage2.getHeight()>>1)+GameUtil.textRenderer.lineHeight,20);
				GameUtil.textRenderer.drawPlainText(g,"否",x+backgroundImage2.getWidth()+GameUtil.textRenderer.getCharWidth()*3,y+(backgroundImage2.getHeight()>>1)+GameUtil.textRenderer.lineHeight,20);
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
				drawPanel(g,"存档完成！",0);
				break;
			}
			default:{
				break;
			}
		}
	}

	private void startFlash(boolean restart)
	{
		// Only the first call sets saveSlots to 5; later calls only set the flash frames.
		if(!initialized){
			initialized=true;
			saveSlots=5;
		}
		setFlashFrames(restart);
	}
}
