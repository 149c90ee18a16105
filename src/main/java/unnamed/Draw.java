package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Drawing helpers, the font used for styled text, the record store that holds the save, and the
 * stream of the map pak being read.
 */
public final class Draw
{
    /** The running MIDlet, for platform requests. */
    public static MIDlet appHost;
    /** Stream of the pak file a map is being read from; closed when loading ends. */
    public static DataInputStream stream;
    /** Font for styled text; setStyledFontSize switches its size. */
    public static Font styledFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Must match styledFont; setStyledFontSize updates both together.
     */
    public static int lineHeight = styledFont.getHeight();

    public static void setStyledFontSize(int size)
    {
        styledFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        lineHeight = styledFont.getHeight();
    }

    public static int textWidth(String text)
    {
        return styledFont.stringWidth(text);
    }

    /** Drops the cached sprite images. */
    public static void clear()
    {
        // The slots are set to null but the array is kept, so kind range checks against its length
        // still hold.
        if (GameScreen.images != null) {
            for (int i = 0; i < GameScreen.images.length; i++)
                GameScreen.images[i] = null;
        }
    }

    public static boolean contains(int px, int py, int x, int y, int w, int h)
    {
        // The right and bottom edges are excluded: x 10 with w 5 contains 10 to 14.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        if (image != null)
            g.drawImage(image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy)
    {
        drawRegion(g, image, sx, sy, w, h, dx, dy, 0);
    }

    /** Draws part of an image with a Sprite transform; parts outside the image are cut off. */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int transform)
    {
        if (image == null)
            return;
        // Graphics.drawRegion throws when the region goes past the image. Trimming the size and
        // checking the origin skips such parts instead.
        w = Math.min(w, image.getWidth() - sx);
        h = Math.min(h, image.getHeight() - sy);
        if (w > 0 && h > 0 && sx >= 0 && sy >= 0)
            g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the part of sprite kind's image at (sx, sy, w, h) to (dx, dy). */
    public static void drawSprite(Graphics g, int kind, int sx, int sy, int w, int h, int dx, int dy)
    {
        if (GameScreen.images != null && kind >= 0 && kind < GameScreen.images.length)
            drawRegion(g, GameScreen.images[kind], sx, sy, w, h, dx, dy);
    }

    /** Draws the image with a transform, anchored at the box corner that the anchor names. */
    public static void drawCorner(Graphics g, Image image, int x, int y, int w, int h, int transform, int anchor)
    {
        if (image == null)
            return;
        // Right and bottom anchors take the far edge of the box as their reference point.
        int cx = (anchor & Graphics.RIGHT) != 0 ? x + w : x;
        int cy = (anchor & Graphics.BOTTOM) != 0 ? y + h : y;
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, cx, cy, anchor);
    }

    /** Fills the box with the fill image, tiled, and puts the border image on its four corners. */
    public static void drawFrame(Graphics g, Image border, Image fill, int x, int y, int w, int h)
    {
        // The old clip is saved, so the fill can be clipped to the box. It is restored before the
        // corners are drawn.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        if (fill != null) {
            for (int ty = y; ty < y + h; ty += fill.getHeight())
                for (int tx = x; tx < x + w; tx += fill.getWidth())
                    g.drawImage(fill, tx, ty, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
        drawCorner(g, border, x, y, w, h, 0, Graphics.TOP | Graphics.LEFT);
        // Sprite transforms: 2 mirrors, 1 flips vertically, 3 rotates 180, so one corner image
        // serves all four corners.
        drawCorner(g, border, x, y, w, h, 2, Graphics.TOP | Graphics.RIGHT);
        drawCorner(g, border, x, y, w, h, 1, Graphics.BOTTOM | Graphics.LEFT);
        drawCorner(g, border, x, y, w, h, 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Fills a box with an ARGB colour; a colour with alpha 0 leaves the box unpainted. */
    public static void fillBox(Graphics g, int x, int y, int w, int h, int color)
    {
        // Only alpha 0 skips drawing. Any other alpha draws fully opaque, because setColor takes
        // only the RGB part.
        if ((color >>> 24) == 0)
            return;
        g.setColor(color & 0xffffff);
        g.fillRect(x, y, w, h);
    }

    /** Outlines a box with lines of the given thickness. */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int thickness, int color)
    {
        g.setColor(color & 0xffffff);
        for (int i = 0; i < thickness; i++)
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
    }

    /** An arc around the centre (cx, cy) with radii rx and ry. */
    public static void drawArc(Graphics g, int cx, int cy, int rx, int ry, int start, int arc, int color)
    {
        g.setColor(color);
        g.drawArc(cx - rx, cy - ry, rx << 1, ry << 1, start, arc);
    }

    /**
     * Text in the colour fg; a non-zero style first draws it one pixel down and right in the
     * colour alt, as a shadow. Colours are ARGB.
     */
    public static void drawStyledText(Graphics g, String text, int fg, int alt, int x, int y, int w, int h, int style, int size)
    {
        g.setFont(styledFont);
        if (style != 0) {
            g.setColor(alt & 0xffffff);
            g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(fg & 0xffffff);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Record n of the save store, or null when the store or the record does not exist. */
    public static byte[] readRecord(int n)
    {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", false);
            try {
                // RMS record ids start at 1, so slot n is record n + 1. This relies on writeRecord
                // filling every id from 1 up.
                return n < rs.getNumRecords() ? rs.getRecord(n + 1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // A store that does not exist makes the open throw, which gives null here.
            return null;
        }
    }

    public static void writeRecord(int n, byte[] data)
    {
        try {
            RecordStore rs = RecordStore.openRecordStore("save", true);
            try {
                // Pads the store with empty records up to slot n. Writing slot 2 into an empty
                // store adds three.
                while (rs.getNumRecords() <= n)
                    rs.addRecord(new byte[0], 0, 0);
                rs.setRecord(n + 1, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // A failure is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
