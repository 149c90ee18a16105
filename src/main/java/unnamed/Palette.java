package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel colours, number drawing and the screen transitions. A transition is drawn one step per
 * call and returns true on the call that completes it; transitionStep counts the steps and fadeColor is the
 * colour a fade goes to.
 */
public final class Palette
{
    /** Steps of one transition. */
    static final int STEPS = 8;
    /** Dark outline, border, inner border, fill. */
    public static int[] colors = { 0x000000, 0x3b2a14, 0xc8a060, 0xf0e0b0 };
    /**
     * Shared by every transition and reset to 0 by step() when one completes, so only one
     * transition can run at a time.
     */
    public static int transitionStep = 0;
    public static int fadeColor = 0xffffff;

    /** The panel along the bottom of the screen, the given number of pixels high. */
    public static void drawPanel(Graphics g, int height)
    {
        int top = GameScreen.screenHeight - height;
        g.setColor(colors[3]);
        g.fillRect(0, top, GameScreen.screenWidth, height);
        g.setColor(colors[1]);
        g.drawRect(0, top, GameScreen.screenWidth - 1, height - 1);
    }

    /** Draws value with the digit strip (ten equal cells, 0 to 9) from x to the right. */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y)
    {
        if (digits == null)
            return;
        // Integer division drops any remainder pixels of the strip width.
        int cell = digits.getWidth() / 10;
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            // A minus sign gives d < 0 and draws nothing, but still takes its cell, since the
            // offset is i * cell.
            int d = text.charAt(i) - '0';
            if (d >= 0 && d <= 9)
                g.drawRegion(digits, d * cell, 0, cell, digits.getHeight(), 0, x + i * cell, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A burst of rays left of (x, y), marking merit just won. */
    public static void drawMeritEffect(Graphics g, int x, int y)
    {
        g.setColor(0xffd700);
        int cx = x - 30;
        // Eight rays 45 degrees apart, 12 pixels long, from a centre 30 pixels left of x.
        for (int i = 0; i < 8; i++)
            g.drawLine(cx, y, cx + Trig.fromFixed(Trig.cos(Trig.toFixed(i * 45)) * 12), y + Trig.fromFixed(Trig.sin(Trig.toFixed(i * 45)) * 12));
    }

    /** Covers the box with fadeColor, a few more rows of every band per step. */
    public static boolean drawFadeOut(Graphics g, int x, int y, int w, int h)
    {
        // Rows grow 1, 2, ... 8, so the last call fills each 8-row band completely.
        return bands(g, x, y, w, h, transitionStep + 1);
    }

    /** Uncovers the box again, the reverse of drawFadeOut. */
    public static boolean drawFadeIn(Graphics g, int x, int y, int w, int h)
    {
        // Rows shrink 7, 6, ... 0, so the completing call leaves the box fully uncovered.
        return bands(g, x, y, w, h, STEPS - 1 - transitionStep);
    }

    private static boolean bands(Graphics g, int x, int y, int w, int h, int rows)
    {
        g.setColor(fadeColor);
        // Bands start every STEPS rows, so the rows drawn per step cover a fraction of every band
        // at once.
        for (int band = y; band < y + h; band += STEPS)
            g.fillRect(x, band, w, rows);
        return step();
    }

    /** Covers the box in black from the left, or from the right when fromRight is set. */
    public static boolean drawWipeOut(Graphics g, int x, int y, int w, int h, boolean fromRight)
    {
        // Multiply before dividing to keep precision: with w 240 the cover grows 30, 60, ... 240.
        int covered = w * (transitionStep + 1) / STEPS;
        g.setColor(0);
        g.fillRect(fromRight ? x + w - covered : x, y, covered, h);
        return step();
    }

    /** Uncovers the black box from the left. */
    public static boolean drawWipeIn(Graphics g, int x, int y, int w, int h)
    {
        // Shrinks 210, 180, ... 0 for w 240, anchored at the right edge, so the uncovering moves
        // in from the left.
        int covered = w * (STEPS - 1 - transitionStep) / STEPS;
        g.setColor(0);
        g.fillRect(x + w - covered, y, covered, h);
        return step();
    }

    private static boolean step()
    {
        // True on the STEPSth call, and the count goes back to 0 for the next transition.
        if (++transitionStep >= STEPS) {
            transitionStep = 0;
            return true;
        }
        return false;
    }
}
