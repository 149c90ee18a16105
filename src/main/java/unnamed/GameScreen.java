/*
 * A full-screen canvas that runs the game loop on its own thread and turns key and pointer events
 * into bit flags. Event callbacks OR flags into pressedKeys and heldKeys. Each tick, snapshotInput
 * copies them into framePresses and prevHeldKeys, which the static query methods read, so game
 * code sees one stable input set for the whole frame. run ticks, repaints and then sleeps to a
 * frame period that depends on GameManager's mode; both paint and the update dispatch switch on
 * GameUtil.appState. Hiding the canvas suspends updates until the next key or pointer press.
 */
package unnamed;

import Default.GameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable
{
    public static DataInputStream dataStream;
    public static InputStream resourceStream;
    public static int state = 0;
    public static int tick = 0;
    public static int baseWidth = 320;
    public static int baseHeight = 240;
    public static int screenWidth = baseWidth;
    public static int screenHeight = baseHeight;
    public static Image[] images;
    /**
     * Bits are set on press and cleared on release by the event callbacks, and copied by the loop
     * thread in snapshotInput.
     */
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static boolean dragging = false;
    private static int pointerX;
    private static int pointerY;
    private static int prevHeldKeys = 0;
    /**
     * Presses latched at the last snapshot; isPressed and isActive read this, not pressedKeys.
     */
    public static int framePresses = 0;
    public static int touchX;
    public static int touchY;
    public Image backImage = null;
    /**
     * Recomputed on every loop pass in run, so this starting value only stands until the first
     * frame.
     */
    public static int frameDelay = 75;
    public static boolean running = true;
    
    public final void hideNotify()
    {
        // While suspended, tick skips all updates and paint overlays the continue prompt; clearing
        // input stops keys held at hide time from staying down.
        GameUtil.suspended = true;
        GameManager.instance().pauseMusic();
        clearInput();
    }
    
    public final void showNotify()
    {
        GameMIDlet.getInstance();
    }
    
    public GameScreen()
    {
        setFullScreenMode(true);
        // The size is read after full-screen mode is switched on, because that can change getWidth
        // and getHeight.
        screenWidth = getWidth();
        screenHeight = getHeight();
        new GameManager();
        
        // The base size is taken from the real screen size rather than the 320 by 240 defaults.
        baseWidth = screenWidth;
        baseHeight = screenHeight;
        
        System.out.println(new StringBuffer().append("screen_width is ").append(screenWidth).toString());
        System.out.println(new StringBuffer().append("screen_height is ").append(screenHeight).toString());
    }
    
    public final void startLoop()
    {
        new Thread(this).start();
    }
    
    // Maps a device key code to the game's key bit flag
    private static final int keyToFlag(int deviceKeyCode)
    {
        // Negative codes are device key codes. -6, -21 and 21 share the flag 65536, and -7, -22
        // and 22 share 131072; each digit key gets its own bit from 1 to 512.
        switch (deviceKeyCode) {
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -5:
                return 262144;
            case -6:
            case -21:
                return 65536;
            case -7:
            case -22:
                return 131072;
            case -10:
                return 524288;
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_NUM9:
                return 512;
            case 21:
                return 65536;
            case 22:
                return 131072;
            case KEY_POUND:
                return 1024;
            case KEY_STAR:
                return 2048;
            default:
                // An unknown code returns the sign bit, so it still sets a flag that a mask such
                // as -1 will match.
                return Integer.MIN_VALUE;
        }
    }
    
    public final void keyPressed(int deviceKeyCode)
    {
        // The first key after a suspension resumes music and is also recorded as a normal press
        // below.
        if (GameUtil.suspended) {
            GameUtil.suspended = false;
            GameManager.instance().resumeMusic();
        }
        
        // Any key press resets the idle timer.
        if (GameManager.idleTimer != 0)
            GameManager.idleTimer = 0;
        
        int flag = keyToFlag(deviceKeyCode);
        pressedKeys |= flag;
        heldKeys |= flag;
    }
    
    public final void keyReleased(int deviceKeyCode)
    {
        int flag = keyToFlag(deviceKeyCode);
        releasedKeys |= flag;
        heldKeys &= ~flag;
    }
    
    public final void pointerPressed(int x, int y)
    {
        if (GameUtil.suspended) {
            GameUtil.suspended = false;
            GameManager.instance().resumeMusic();
        }
        
        if (GameManager.idleTimer != 0)
            GameManager.idleTimer = 0;
        
        // 0x8000000 (134217728) is the pointer flag; isPointerIn tests the same bit.
        pressedKeys |= 0x8000000;
        heldKeys |= 0x8000000;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }
    
    public final void pointerReleased(int x, int y)
    {
        releasedKeys |= 0x8000000;
        // This mask clears only the pointer bit and leaves key bits held.
        heldKeys &= 0xf7ffffff;
        dragging = false;
        pointerX = x;
        pointerY = y;
    }
    
    /**
     * A drag changes only the position, so the pointer bit stays held and isActive keeps reporting
     * it.
     */
    public final void pointerDragged(int x, int y)
    {
        dragging = true;
        pointerX = x;
        pointerY = y;
    }
    
    /**
     * Latches the press flags into framePresses for one frame and then clears them, so a press is seen
     * by exactly one update even if it happened between frames.
     */
    private static final void snapshotInput()
    {
        framePresses = pressedKeys;
        // releasedKeys is cleared without being copied, so release events are not seen by the
        // query methods.
        prevHeldKeys = heldKeys;
        touchX = pointerX;
        touchY = pointerY;
        pressedKeys = 0;
        releasedKeys = 0;
    }
    
    /**
     * Drops all input state, including keys still physically held, until their next press.
     */
    public static final void clearInput()
    {
        pressedKeys = 0;
        heldKeys = 0;
        releasedKeys = 0;
        dragging = false;
        framePresses = 0;
        prevHeldKeys = 0;
    }
    
    /**
     * Tests the presses latched this frame, not held keys.
     */
    public static final boolean isPressed(int mask)
    {
        // True if any bit of mask was pressed; e.g. mask 262176 = 262144 | 32 matches code -5 or
        // key 5.
        if ((framePresses & mask) != 0)
            return true;
        return false;
    }
    
    /**
     * Reads keys held at this frame's snapshot, not at the previous frame.
     */
    public static final boolean wasHeldLast(int mask)
    {
        if ((prevHeldKeys & mask) != 0)
            return true;
        return false;
    }
    
    /**
     * Also catches a tap that was pressed and released between two frames, which never shows in
     * prevHeldKeys.
     */
    public static final boolean isActive(int mask)
    {
        if (((framePresses | prevHeldKeys) & mask) != 0)
            return true;
        return false;
    }
    
    public static final boolean isPointerIn(int x, int y, int w, int h)
    {
        // Needs the pointer flag this frame and a touch point that Draw.contains places in the
        // given rectangle.
        if (isActive(134217728) && Draw.contains(touchX, touchY, x, y, w, h))
            return true;
        return false;
    }
    
    private static void updateFrame()
    {
        // The snapshot is taken before the state check, so presses are used up even in state 0.
        snapshotInput();
        
        switch (GameUtil.appState) {
            case 0:
                return;
            case 1:
                GameManager.instance().update();
                break;
            default:
                break;
        }
    }
    
    public final void paint(Graphics g)
    {
        switch (GameUtil.appState) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                
                if (backImage != null)
                    g.drawImage(backImage, 0, 0, 20);
                break;
            case 1:
                GameManager.instance().renderGame(g);
                break;
            default:
                break;
        }
        
        // The pause overlay is skipped while GameManager's mode is 24 or 20.
        if (GameUtil.suspended && 
            GameManager.instance().mode != 24 && 
            GameManager.instance().mode != 20) {
            g.setColor(0);
            // A band 40 pixels high, centred vertically: (height - 40) / 2.
            g.fillRect(0, getHeight() - 40 >> 1, getWidth(), 40);
            GameUtil.textRenderer.color = 16777215;
            GameUtil.textRenderer.setFont(GameUtil.defaultFont);
            // Centring assumes six characters, each as wide as the first one, which matches the
            // prompt's length.
            GameUtil.textRenderer.drawColoredText(g, "按任意键继续", (getWidth() - GameUtil.defaultFont.charWidth('按') * 6) / 2, getHeight() - 20 >> 1);
        }
    }
    
    private static void updateState()
    {
        switch (GameUtil.appState) {
            case 0:
                // State 0 lasts only one tick before the game state takes over.
                GameUtil.appState = 1;
                return;
            case 1:
                GameManager.instance().updateCurrentMode();
                return;
            case 2:
                // In state 2, code -5 or key 5 returns to state 0.
                if (isPressed(262176))
                    GameUtil.appState = 0;
                break;
            default:
                break;
        }
    }
    
    private void tick()
    {
        // While suspended, the loop still repaints so the overlay shows, but no game logic runs.
        if (!GameUtil.suspended) {
            updateFrame();
            updateState();
        }
    }
    
    public final void run()
    {
        while (running) {
            long startTime = System.currentTimeMillis();
            tick();
            repaint();
            // serviceRepaints waits for paint to finish, so elapsed includes drawing time.
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - startTime;
            
            try {
                // Modes 14 and 17 run at 150 ms per frame and all others at 65 ms.
                if ((GameManager.instance().mode == 14) || (GameManager.instance().mode == 17))
                    frameDelay = 150;
                else
                    frameDelay = 65;
                
                // Sleeps only for the rest of the period; e.g. a 20 ms frame at 65 ms sleeps 45
                // ms, and a frame longer than the period does not sleep.
                if (frameDelay - elapsed > 0L)
                    Thread.sleep(frameDelay - elapsed);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        
        // The loop ends only when running is cleared, and then the MIDlet is destroyed.
        GameMIDlet.getInstance().destroyApp(true);
    }
}
