package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds game state and the script commands. A command returns true when its step has finished, and
 * many return false until called again after a fade or dialog completes.
 */
public final class GameManager
{
  public byte subState = 0;
  public static byte endingFlag;
  public static boolean isLoaded;
  private static ScrollText assetLoader;
  public static GameManager instance;
  public boolean dirty = false;
  public MenuItem player;
  public MenuItem lastSpawn;
  public MenuItem selected;
  public MenuItem reserveActor;
  public MenuItem markerActor;
  public MenuItem bubble;
  public SpriteManager spriteManager;
  public int stepCounter = 0;
  public boolean cleared = false,
                 canSkip = false,
                 dialogOpen = false,
                 dialogClosed = false,
                 active = true,
                 blocked = false,
                 isPaused = false,
                 canAct = true,
                 fadeBlack = false,
                 canDefend = true,
                 hidden = false,
                 canUseItem = true,
                 dead2 = false,
                 autoRun = true;
  public int posX = 0;
  public boolean bossMode = false,
                 visible = false,
                 hintDone = false,
                 missionShown = false,
                 escaping = false,
                 isRaining = false,
                 alerted = false,
                 autoMove = true,
                 animating = false;
  public String dialogText;
  public String dialogText2;
  public DialogBox dialog;
  public int currentMenu = 0;
  public String lastMessage = null;
  public int currentLevel = 1;
  public int score;
  public int lastMissionId = 0;
  public byte choice;
  public byte menuIndex = 0;
  public boolean locked = false;
  public boolean introEnabled = true;
  public boolean attacking2 = false;
  public byte subIndex = 0;
  public Image backImage;
  public Image imgTask;
  public boolean[] unlockFlags = {false, false, false, false, false, false, false};
  public int difficulty = 1;
  public int currentHealth = 200;
  public int hpMax = 200;
  public int charge = 0;
  public int energy2 = 100;
  public int groundY = 190;
  public int bossHp = 200;
  public int coinCount = 0;
  public boolean contacted = false,
                 eventPending = false,
                 eventHandled = false,
                 inputLocked = false,
                 hudHidden = false;
  public static boolean debugMode;
  public byte animStand = 0,
              lastKey = -1,
              lastKeyRepeat = -1;
  public String hint = null;
  public String missionName = null;
  public Vector eventQueue = new Vector<>();
  public int[][] animFrames = {{7, 8, 9, 10, 21}, {7, 8, 9, 10, 22}, {12, 13, 14, 15, 23}, {7, 8, 9, 10, 24},
            {7, 8, 9, 10, 25}, {17, 18, 19, 20, 41}};
  public static byte lastSkill;
  public IntLinkedList effectPool = new IntLinkedList();
  public IntLinkedList fontSmall = new IntLinkedList();
  public IntLinkedList fontTitle = new IntLinkedList();
  public byte frameSetIndex = 0;
  public byte actionCounter = 0;
  public byte animIndex = 0;
  public byte lastEvent;
  public static byte chapter;
  public byte attackType;
  public byte mode, nextMode, cameraMode;
  public Camera camera;
  public int audioState;
  public boolean inTransition;
  public byte orientation;
  public int rewardMaxHeight;
  public int hitCount;
  public Image imgExtraA;
  public Image imgExtraB;
  public int colorIndex;

  static
  {
    endingFlag = 0;
    isLoaded = false;
    assetLoader = null;
    debugMode = false;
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
    // and 2 and 3 go through applyActionAlt. Every match then gets direction through
    // setActorState.
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(id)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(id)][n].id == id) {
	    if (id == 26) {
		setActorState(SpriteManager.groups[getGroupIndex(id)][n], state);
	    } else if (id != 8 && id != 5 && id != 7 && id != 1 && id != 6 && id != 10 && id != 9
		       && id != 12 && id != 13 && id != 11 && id != 27) {
		if (id == 0) {
		    changeActorState(player, state);
		    contacted = false;
		} else if (id == 2 || id == 3) {
		    applyActionAlt(SpriteManager.groups[getGroupIndex(id)][n], state);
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
    attackType = chapter;
    setState((byte)5);
    if (SpriteManager.groups != null) {
	int n;
	if (SpriteManager.groups[5] != null) {
	    for (n = 0; n < SpriteManager.groups[5].length; n++)
		GameScreen.images[SpriteManager.groups[5][n].id] = null;
	}
	if (SpriteManager.groups[12] != null) {
	    for (n = 0; n < SpriteManager.groups[12].length; n++)
		GameScreen.images[SpriteManager.groups[12][n].id] = null;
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
    (String text, int menu)
  {
    if (menu == 26)
      menu = 0;
    if (menu == 4)
      menu = 2;
    if (dialog == null) {
	dialog = new DialogBox(GameUtil.textRenderer);
	dialogText = text;
	dialog.setText(dialogText);
	dialogOpen = true;
	dialogClosed = false;
	currentMenu = menu;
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
    (int i)
  {
    if (i == 26)
      i = 0;
    else if (i == 4)
      i = 2;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(i)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
	    SpriteManager.groups[getGroupIndex(i)][n].enabled = true;
	}
    }
    return true;
  }

  public final boolean deactivateObject
    (int i)
  {
    if (i == 26)
      i = 0;
    else if (i == 4)
      i = 2;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(i)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
	    SpriteManager.groups[getGroupIndex(i)][n].enabled = false;
	}
    }
    return true;
  }

  public final boolean advanceObject
    (int i, byte kind, byte bounce)
  {
    if (i == 26)
      i = 0;
    if (i == 4)
      i = 2;
    // small hop: up 10 then back down 10
    if (bounce == 0 && !visible) {
	for (int n = 0;
	     n < SpriteManager.groups[getGroupIndex(i)].length;
	     n++) {
	    if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
		// posX counts the hop one step per call. 0 arms it at 2, 2 lifts by 10, and 1 lowers by 10
		// and sets visible, so the hop does not repeat until visible is cleared.
		if (posX == 0)
		    posX = 2;
		else if (posX == 2) {
		    SpriteManager.groups[getGroupIndex(i)][n].y -= 10;
		    posX--;
		} else if (posX == 1) {
		    SpriteManager.groups[getGroupIndex(i)][n].y += 10;
		    posX--;
		    visible = true;
		}
	    }
	}
    }
    // Kind 11 plays no bubble. It finishes at once unless bossMode holds it.
    if (kind == 11) {
	if (bossMode)
	    return false;
	else {
	    visible = false;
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
	     n < SpriteManager.groups[getGroupIndex(i)].length;
	     n++) {
	    if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
		targetX = SpriteManager.groups[getGroupIndex(i)][n].x;
		targetY = SpriteManager.groups[getGroupIndex(i)][n].y;
	    }
	}
	bubble.setPosition(targetX, targetY);
	bubble.start(kind, 0);
    }
    if (bubble.isDone() && bubble.started) {
	bubble.started = false;
	visible = false;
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
    (int i, int y)
  {
    active = true;
    // The view centre is clamped to half a screen from either world edge. With screenWidth 240 and
    // worldWidth 1000 it stays within 120 to 880. Returns true once Camera.x plus half a screen
    // equals it.
    if (i + (GameScreen.screenWidth >> 1) > camera.worldWidth)
	i = camera.worldWidth - (GameScreen.screenWidth >> 1);
    else if (i < GameScreen.screenWidth >> 1)
	i = GameScreen.screenWidth >> 1;
    camera.setView(i, y, 25, 25);
    if (i == Camera.x + (GameScreen.screenWidth >> 1))
	return true;
    return false;
  }

  public final boolean focusObject
    (int i)
  {
    if (i == 26)
      i = 0;
    if (i == 4)
      i = 2;
    active = true;
    int targetX = 0;
    int targetY = 0;
    // If no object has the id, the target stays at 0,0 and the clamp moves it to half a screen.
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(i)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
	    targetX = SpriteManager.groups[getGroupIndex(i)][n].x;
	    targetY = SpriteManager.groups[getGroupIndex(i)][n].y;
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
    (int i)
  {
    if (i == 26)
      i = 0;
    if (i == 4)
      i = 2;
    active = false;
    for (int n = 0; n < SpriteManager.groups[getGroupIndex(i)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(i)][n].id == i)
	    selected = SpriteManager.groups[getGroupIndex(i)][n];
    }
    return true;
  }

  /**
   * The first call arms the wipe-out with the given direction and clears canAct. drawResult sets
   * canAct when the wipe finishes, and the next call here returns true and disarms.
   */
  public final boolean pollResult
    (int direction)
  {
    if (!isPaused) {
	if (direction == 0)
	    blocked = false;
	else
	    blocked = true;
	canAct = false;
	isPaused = true;
    }
    if (canAct)
	isPaused = false;
    return canAct;
  }

  private void drawResult
    (Graphics g)
  {
    if (!canAct) {
	if (Palette.drawWipeOut
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight,
		 blocked)) {
	    fadeBlack = true;
	    canAct = true;
	}
    }
  }

  public final boolean checkPressed()
  {
    // Consumes the fadeBlack left by the finished wipe-out, so the wipe-in starts once. Returns
    // true after drawPanel has finished it.
    if (fadeBlack) {
	canDefend = false;
	fadeBlack = false;
    }
    return canDefend;
  }

  private void drawPanel
    (Graphics g)
  {
    if (!canDefend) {
	if (Palette.drawWipeIn
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))
	    canDefend = true;
    }
  }

  /**
   * Same handshake for the fade-out: hidden marks it armed, and drawReady sets canUseItem and
   * dead2 when it is done.
   */
  public final boolean checkReady()
  {
    if (!hidden) {
	canUseItem = false;
	hidden = true;
    }
    if (canUseItem)
	hidden = false;
    return canUseItem;
  }

  private void drawReady
    (Graphics g)
  {
    if (!canUseItem) {
	if (Palette.drawFadeOut
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight)) {
	    dead2 = true;
	    canUseItem = true;
	}
    }
  }

  public final boolean checkDone()
  {
    // dead2 from the finished fade-out starts the fade-in drawn by drawDone.
    if (dead2) {
	autoRun = false;
	dead2 = false;
    }
    return autoRun;
  }

  private void drawDone
    (Graphics g)
  {
    if (!autoRun) {
	if (Palette.drawFadeIn
		(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight))
	    autoRun = true;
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
    isRaining = true;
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
    int i = GameScreen.screenWidth
	    - lastMessage.toCharArray().length
		   * GameUtil.textRenderer.getCharWidth()
	    >> 1;
    GameUtil.textRenderer.drawPlainText(g, lastMessage, i,
					(GameScreen.screenHeight >> 1) - 20,
					20);
  }

  public final boolean clearMessage()
  {
    isRaining = false;
    return true;
  }

  public final boolean showPicture
    (byte i)
  {
    alerted = true;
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
    alerted = false;
    return true;
  }

  /**
   * The first call shows the mission in state 9. Once missionShown is set outside this method, the
   * call returns true and goes back to state 0.
   */
  public final boolean startMission
    (String name)
  {
    if (!escaping) {
	escaping = true;
	missionShown = false;
	missionName = name;
	setState((byte)9);
	if (GameUtil.debugMode) {
	    SoundPlayer.release();
	    SoundPlayer.play(2);
	    audioState = 2;
	}
    }
    if (missionShown) {
	escaping = false;
	setState((byte)0);
	canSkip = false;
    }
    return missionShown;
  }

  public final boolean isFadeDone()
  {
    if (!animating) {
	animating = true;
	autoMove = false;
    } else
	advanceFade();
    if (autoMove)
	animating = false;
    return autoMove;
  }

  private void advanceFade()
  {
    // Charge rises by a twentieth of energy2 per call and is clamped to it. With energy2 at 100 it
    // takes 20 calls from 0. autoMove is set only on the call after charge reaches energy2.
    if (charge != energy2) {
	charge += energy2 / 20;
	if (charge > energy2)
	    charge = energy2;
    } else
	autoMove = true;
  }

  /**
   * Unlike the other id lookups, this one does no aliasing and returns false when no object
   * matches. Id 0 starts the slam instead of calling handleDeath2.
   */
  public final boolean applyItem
    (byte i, byte stand)
  {
    for (int n = 0;
	 n < SpriteManager.groups[getGroupIndex(i)].length; n++) {
	if (SpriteManager.groups[getGroupIndex(i)][n].id == i) {
	    if (i != 0) {
		animStand = stand;
		handleDeath2(SpriteManager.groups[getGroupIndex(i)][n]);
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
    groundY += GameUtil.scaleByPowerOf10(Engine.getInstance().reward[0],
					 Engine.getInstance().reward[1]);
    // Each pass turns one full bossHp of groundY into a difficulty step with full health. Example:
    // groundY 190, bossHp 200 and a reward of 230 give 420, then 220, then 20, so difficulty rises
    // by two. Exactly 200 does not level up because the test is strict.
    while (groundY > bossHp)
      {
	updateSpawnBounds();
	difficulty++;
	groundY -= bossHp;
	currentHealth = hpMax;
	setState((byte)13);
      }
  }

  private void drawTask
    (Graphics g)
  {
    if (orientation == 0) {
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
    // slide through hitCount is centred as well.
    int i = (GameScreen.screenWidth
	     - (imgTask.getWidth() >> 1) >> 1);
    int top = (GameScreen.screenHeight
		 - (imgTask.getHeight() >> 1) >> 1) - (rewardMaxHeight >> 1);
    // the image holds two halves side by side; orientation picks one
    if (orientation == 1) {
	Draw.drawRegion
	    (g, imgTask, 0, 0, imgTask.getWidth() >> 1,
	     imgTask.getHeight(), i, top + hitCount);
    } else if (orientation == 2) {
	Draw.drawRegion(g, imgTask, imgTask.getWidth() >> 1, 0,
			imgTask.getWidth() >> 1, imgTask.getHeight(), i,
			top + hitCount);
    }
    hitCount++;
    // After rewardMaxHeight frames the banner hides and the counter resets.
    if (hitCount >= rewardMaxHeight) {
	orientation = 0;
	hitCount = 0;
    }
  }

  public final void completeMission()
  {
    if (Engine.getInstance().rewardKind == 1) {
	updateTimer();
	if (GameUtil.scaleByPowerOf10(Engine.getInstance().reward[0],
				      Engine.getInstance().reward[1]) < 10)
	    canSkip = false;
	else
	    canSkip = true;
    } else
	orientation = 2;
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
    Engine.getInstance().loadScript(name);
    // For mission type 4, the group-12 object whose id matches the mission id is re-created at the
    // same position, registered, given stats, and the old one removed.
    if (Engine.getInstance().missionType == 4) {
	for (int i = 0; i < SpriteManager.groups[12].length; i++) {
	    MenuItem item;
	    if ((item = SpriteManager.groups[12][i]).id == Engine.getInstance().getMissionId()) {
		lastSpawn
		    = MenuItem.create(Engine.getInstance().getMissionId(),
				      item.x, item.y, (byte) 2);
		SpriteManager.put(12, lastSpawn);
		initStats(lastSpawn);
		spriteManager.remove(item);
	    }
	}
    }
    System.out.println(new StringBuffer().append("创建任务：").append(score)
			   .toString());
    if (name.equals("mission_28"))
      endingFlag = 1;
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
	if (dirty) {
	    dataoutputstream.writeInt(1);
	} else {
	    dataoutputstream.writeInt(0);
	}
	dataoutputstream.writeInt(difficulty);
	dataoutputstream.writeInt(currentHealth);
	dataoutputstream.writeInt(charge);
	dataoutputstream.writeByte(actionCounter);
	dataoutputstream.writeInt(groundY);
	dataoutputstream.writeInt(coinCount);
	dataoutputstream.writeByte(frameSetIndex);
	dataoutputstream.writeByte(animIndex);
	dataoutputstream.writeByte(lastKey);
	dataoutputstream.writeByte(lastKeyRepeat);
	dataoutputstream.writeByte(chapter);
	dataoutputstream.writeByte(attackType);
	dataoutputstream.writeInt(score);
	dataoutputstream.writeInt(currentLevel);
	// Mission data is added only for mission type 2. The reader reads these bytes back only when
	// the script that createMission reloads also has type 2.
	if (Engine.getInstance().missionType == 2) {
	    byte[][] data = Engine.getInstance().missionData;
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
	charge = energy2;
	if (datainputstream.readInt() == 1) {
	    dirty = true;
	} else {
	    dirty = false;
	}
	effectPool = new IntLinkedList();
	fontSmall = new IntLinkedList();
	fontTitle = new IntLinkedList();
	difficulty = datainputstream.readInt();
	currentHealth = datainputstream.readInt();
	charge = datainputstream.readInt();
	actionCounter = datainputstream.readByte();
	groundY = datainputstream.readInt();
	coinCount = datainputstream.readInt();
	// Spawn bounds are recomputed right after groundY and coinCount are restored, before the frame
	// set and animation index are applied.
	updateSpawnBounds();
	frameSetIndex = datainputstream.readByte();
	animIndex = datainputstream.readByte();
	advanceLevel(frameSetIndex);
	setAnimIndex(animIndex);
	lastKey = datainputstream.readByte();
	lastKeyRepeat = datainputstream.readByte();
	chapter = datainputstream.readByte();
	attackType = datainputstream.readByte();
	score = datainputstream.readInt();
	currentLevel = datainputstream.readInt();
	if (chapter < 5) {
	    introEnabled = true;
	    attacking2 = false;
	}
	updateLevelIndices(currentLevel);
	// The mission script is reloaded before mission data is read back, because the missionType
	// check and the missionData sizes come from that script.
	createMission(new StringBuffer().append("mission_").append(score)
			  .toString());
	if (Engine.getInstance().missionType == 2) {
	    for (int i = 0; i < Engine.getInstance().missionData.length; i++) {
		for (int j = 0;
		     j < Engine.getInstance().missionData[i].length; j++)
		    Engine.getInstance().missionData[i][j]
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
    colorIndex = 0;
    try {
      imgExtraA = Image.createImage("/logoTencent.png");
      imgExtraB = Image.createImage("/logoJJH.png");
    } catch (Exception exception) {
	exception.printStackTrace();
    }
  }

  private void unloadLogos()
  {
    imgExtraA = null;
    imgExtraB = null;
  }

  private void drawSplash
    (Graphics g)
  {
    // colorIndex counts frames. Frames 0 to 15 show the first logo on a coloured background, 16 to
    // 30 the second on white, and after 30 the game moves to state 14 and drops both images.
    if (colorIndex > 30) {
	setState((byte)14);
	unloadLogos();
    } else if (colorIndex > 15) {
	g.setColor(16777215);
	g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	g.drawImage(imgExtraB,
		    GameScreen.screenWidth - imgExtraB.getWidth() >> 1,
		    GameScreen.screenHeight - imgExtraB.getHeight() >> 1,
		    20);
    } else {
	g.setColor(16749056);
	g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	g.drawImage(imgExtraA,
		    GameScreen.screenWidth - imgExtraA.getWidth() >> 1,
		    GameScreen.screenHeight - imgExtraA.getHeight() >> 1,
		    20);
    }
    colorIndex++;
  }
}
