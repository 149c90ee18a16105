package unnamed;

import javax.microedition.lcdui.Graphics;

/** Background of the debug screen, over which the task and script numbers are written. */
public final class DebugScreen
{
    public static void paint(Graphics g)
    {
        // Covers the whole screen, so nothing of the previous frame shows beneath.
        g.setColor(0x000080);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }
}
