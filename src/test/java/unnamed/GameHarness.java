package unnamed;

import Default.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM under MicroEmulator's headless host and drives its
 * canvas: key presses go to GameScreen, and frames are painted into an image the test can read.
 */
final class GameHarness
{
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static GameScreen screen;
    static Image frame;

    static synchronized GameScreen start() throws Exception
    {
        if (screen == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240", "Default.GameMIDlet" });
            waitFor(() -> GameMIDlet.getInstance() != null && Display.getDisplay(GameMIDlet.getInstance()).getCurrent() instanceof GameScreen, 10000);
            screen = (GameScreen) Display.getDisplay(GameMIDlet.getInstance()).getCurrent();
            frame = Image.createImage(320, 240);
            waitFor(() -> GameManager.instance() != null, 10000);
        }
        return screen;
    }

    /** Paints one frame as the host would and returns the game. */
    static GameManager paint()
    {
        Graphics g = frame.getGraphics();
        g.setClip(0, 0, 320, 240);
        screen.paint(g);
        return GameManager.instance();
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A press and release, held long enough for the game loop to see it. */
    static void press(int keyCode) throws InterruptedException
    {
        screen.keyPressed(keyCode);
        Thread.sleep(200);
        screen.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** From the start to the main menu, answering the music question. */
    static GameManager toMainMenu(boolean music) throws Exception
    {
        start();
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
        while (gm.menuIndex != 1)
            press(UP);
        press(FIRE);
        waitFor(() -> GameManager.instance().mode == 5, 5000);
        waitFor(() -> GameManager.instance().mode == 0, 20000);
        return gm;
    }

    interface Condition { boolean holds(); }

    /** Paints frames until the condition holds or the time runs out. */
    static void waitFor(Condition c, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            if (screen != null)
                paint();
            Thread.sleep(20);
        }
    }
}
