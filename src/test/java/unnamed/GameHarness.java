package unnamed;

import Default.GameMIDlet;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the real MIDlet once per test JVM under MicroEmulator's headless host. Key presses go
 * to GameScreen as the host sends them; the screen is read from the host's display image, which
 * the game loop paints.
 */
final class GameHarness
{
    /**
     * Negative key codes as passed straight to GameScreen.keyPressed; the map key is sent as the
     * character '0'.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static GameScreen screen;

    static GameScreen screen()
    {
        return screen;
    }

    /**
     * Starts the MIDlet only on the first call; later calls return the same screen, so tests in
     * one JVM share the game's state.
     */
    static synchronized GameScreen start() throws Exception
    {
        if (screen == null) {
            // The system class loader makes the MIDlet's classes the same ones the tests read,
            // static fields included.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "Default.GameMIDlet" });
            // Until then the display may hold another displayable, and the cast below would fail.
            waitFor(() -> GameMIDlet.getInstance() != null && Display.getDisplay(GameMIDlet.getInstance()).getCurrent() instanceof GameScreen, 10000);
            screen = (GameScreen) Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
            // The manager can appear after the screen does.
            waitFor(() -> GameManager.instance() != null, 10000);
        }
        return screen;
    }

    /** The colour of a pixel of the last frame the game painted. */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so results compare with plain 0xRRGGBB colours.
        return rgb[0] & 0xffffff;
    }

    /** Waits for a few frames to be painted. */
    static void frames() throws InterruptedException
    {
        Thread.sleep(400);
    }

    /** A press and release, held long enough for the game loop to see it. */
    static void press(int keyCode) throws InterruptedException
    {
        screen.keyPressed(keyCode);
        // The game loop reads key state per frame, so a shorter hold can be missed.
        Thread.sleep(200);
        screen.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** Holds a key down for a time. */
    static void hold(int keyCode, long millis) throws InterruptedException
    {
        screen.keyPressed(keyCode);
        Thread.sleep(millis);
        screen.keyReleased(keyCode);
    }

    /** From the start to the main menu, answering the music question. */
    static GameManager toMainMenu(boolean music) throws Exception
    {
        start();
        // Mode 14 is the music question: left soft key for on, right for off.
        waitFor(() -> GameManager.instance().mode == 14, 10000);
        press(music ? SOFT_LEFT : SOFT_RIGHT);
        waitFor(() -> GameManager.instance().dialogScreen.phase == 3, 5000);
        press(FIRE);
        waitFor(() -> GameManager.instance().mode == 12, 5000);
        press(FIRE);
        waitFor(() -> GameManager.instance().introDone == 1, 5000);
        return GameManager.instance();
    }

    /** 新游戏 from the main menu, through the loading screen into play. */
    static GameManager newGame() throws Exception
    {
        GameManager gm = GameManager.instance();
        // Index 1 is the new-game item.
        while (gm.menuIndex != 1)
            press(UP);
        press(FIRE);
        // Mode 5 is the loading screen; loading may take up to 20 seconds before play, mode 0.
        waitFor(() -> GameManager.instance().mode == 5, 5000);
        waitFor(() -> GameManager.instance().mode == 0, 20000);
        return gm;
    }

    /** Waits, closing each script dialog that opens meanwhile with the fire key. */
    static void waitClosingDialogs(Condition c, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // An open dialog would hold the condition back, so each is closed as it appears.
            if (GameManager.instance().dialogShowing)
                press(FIRE);
            Thread.sleep(10);
        }
    }

    /** Holds the player at one hit point next to a swordsman of the map until its hit lands. */
    static void dieNextToASwordsman() throws InterruptedException
    {
        GameManager gm = GameManager.instance();
        MenuItem soldier = null;
        // Takes the last kind 2 actor of group 5.
        for (int i = 0; i < SpriteManager.groups[5].length; i++)
            if (SpriteManager.groups[5][i].kind == 2)
                soldier = SpriteManager.groups[5][i];
        long end = System.currentTimeMillis() + 30000;
        while (gm.mode == 0 && System.currentTimeMillis() < end) {
            // Set again every 10 ms; 35 pixels left at the same depth keeps the soldier's reach on
            // the player. The loop ends when play leaves mode 0 or after 30 seconds.
            gm.playerDefense = 0;
            gm.currentHealth = Math.min(gm.currentHealth, 1);
            gm.player.x = soldier.x - 35;
            gm.player.y = soldier.y;
            Thread.sleep(10);
        }
    }

    interface Condition { boolean holds(); }

    static void waitFor(Condition c, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
