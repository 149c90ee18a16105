package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map and the view onto it. The map is read from the pak file MapData names for it; x and y are
 * the world position of the view's top-left corner. Actors move inside the map's walkable band.
 */
public final class Camera
{
    /**
     * Static, so MenuItem.draw can read the view position without a reference. Every new Camera
     * resets it to 0.
     */
    public static int x;
    public static int y;
    /** Tile size in pixels. */
    public static int scale = 16;
    /** The tile image; null while the map images are released. */
    public Image tileImage;
    public int viewWidth;
    public int viewHeight;
    /** Height of the walkable band in tiles. */
    public int bandRows;
    public int worldWidth;
    public int worldHeight;
    private int bandTop;
    private int bandBottom;
    private byte[][] tiles;
    private String[] names = new String[0];
    private int[][] objects = new int[0][];

    /**
     * Reads "map&lt;id&gt;" from its pak. A pak is text: "map NAME", "size COLUMNS ROWS TILE",
     * "band TOP BOTTOM", one row of tile digits per map row after "tiles", then after "objects"
     * one line per object: "NAME X Y ACTION KIND TAG TARGET BOXLEFT BOXTOP BOXRIGHT BOXBOTTOM", and
     * "end".
     */
    public Camera(int mapId)
    {
        x = 0;
        y = 0;
        try {
            // A missing pak makes the first read throw. The catch then leaves no tiles and no
            // objects.
            Draw.stream = new DataInputStream(Camera.class.getResourceAsStream("/" + MapData.fileNames[mapId]));
            String line;
            boolean found = false;
            // A pak can hold several maps; the lines before "map NAME" are skipped.
            while ((line = readLine(Draw.stream)) != null) {
                if (line.equals("map " + MapData.mapNames[mapId])) {
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new IOException("no " + MapData.mapNames[mapId] + " in " + MapData.fileNames[mapId]);
            Vector nameList = new Vector();
            Vector objectList = new Vector();
            int row = -1;
            while ((line = readLine(Draw.stream)) != null && !line.equals("end")) {
                String[] p = MenuItem.split(line);
                // readLine trims each line, so a blank line splits into no words.
                if (p.length == 0 || p[0].charAt(0) == '#')
                    continue;
                if (p[0].equals("size")) {
                    // Rows come first: "size 40 10 16" gives tiles[10][40], a world 640 px wide
                    // and 160 px high.
                    tiles = new byte[Integer.parseInt(p[2])][Integer.parseInt(p[1])];
                    // scale is static, so the map loaded last sets the tile size for every Camera.
                    scale = Integer.parseInt(p[3]);
                    worldWidth = tiles[0].length * scale;
                    worldHeight = tiles.length * scale;
                } else if (p[0].equals("band")) {
                    bandTop = Integer.parseInt(p[1]);
                    bandBottom = Integer.parseInt(p[2]);
                    // This divides by the current scale, so "band" must come after "size". For
                    // example, band 96 160 with 16 px tiles gives 4 rows.
                    bandRows = (bandBottom - bandTop) / scale;
                } else if (p[0].equals("tiles")) {
                    row = 0;
                } else if (p[0].equals("objects")) {
                    // Resetting row sends every later line to the object branch. Tile lines beyond
                    // the row count also go there.
                    row = -1;
                } else if (row >= 0 && row < tiles.length) {
                    for (int c = 0; c < tiles[row].length && c < p[0].length(); c++)
                        tiles[row][c] = (byte) (p[0].charAt(c) - '0');
                    row++;
                } else {
                    nameList.addElement(p[0]);
                    // An object line with fewer than ten numbers throws. names and objects are
                    // assigned only after the loop, so they then stay empty.
                    int[] o = new int[10];
                    for (int i = 0; i < o.length; i++)
                        o[i] = Integer.parseInt(p[i + 1]);
                    objectList.addElement(o);
                }
            }
            names = new String[nameList.size()];
            nameList.copyInto(names);
            objects = new int[objectList.size()][];
            objectList.copyInto(objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes one char, so only single-byte text reads correctly. '\r' is dropped for
     * CRLF files, and a last line without '\n' is still returned.
     */
    static String readLine(DataInputStream in) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0)
            return null;
        return sb.toString().trim();
    }

    public int count() { return names.length; }
    public String getName(int i) { return names[i]; }
    public int getX(int i) { return objects[i][0]; }
    public int getY(int i) { return objects[i][1]; }
    public int getAction(int i) { return objects[i][2]; }
    public int getKind(int i) { return objects[i][3]; }
    public byte getTag(int i) { return (byte) objects[i][4]; }
    public byte getTarget(int i) { return (byte) objects[i][5]; }
    public int getBoxLeft(int i) { return objects[i][6]; }
    public int getBoxTop(int i) { return objects[i][7]; }
    public int getBoxRight(int i) { return objects[i][8]; }
    public int getBoxBottom(int i) { return objects[i][9]; }

    /** Sets the size of the view on screen. */
    public void setViewSize(int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
    }

    /** Moves the view at most stepX and stepY pixels towards being centred on (centreX, centreY). */
    public void setView(int centreX, int centreY, int stepX, int stepY)
    {
        // For example, world 640, view 240, centre 600: the target is 600 - 120 = 480, clamped to
        // 400. The view then moves at most stepX towards it.
        x = approach(x, clamp(centreX - (viewWidth >> 1), 0, worldWidth - viewWidth), stepX);
        y = approach(y, clamp(centreY - (viewHeight >> 1), 0, worldHeight - viewHeight), stepY);
    }

    private static int approach(int from, int to, int step)
    {
        // Snapping once within one step stops the view from overshooting and swinging back and
        // forth.
        if (Math.abs(to - from) <= step)
            return to;
        return from < to ? from + step : from - step;
    }

    private static int clamp(int v, int low, int high)
    {
        // When the world is smaller than the view, high is below low and the result is always low,
        // so the view stays at 0.
        return v < low ? low : (v > high ? Math.max(low, high) : v);
    }

    /** Moves the actor by its velocity, keeping it on the map and inside the walkable band. */
    public void follow(MenuItem actor)
    {
        // The x range includes worldWidth itself; y stays between bandTop and bandBottom.
        actor.x = clamp(actor.x + actor.velX, 0, worldWidth);
        actor.y = clamp(actor.y + actor.velY, bandTop, bandBottom);
    }

    /** Draws every visible actor, those further up the screen first. */
    public void render(Graphics g)
    {
        // Insertion sort is stable, so actors with equal y keep their group order. Each draw also
        // advances that actor's animation by one frame.
        MenuItem[] all = new MenuItem[0];
        for (int gi = 0; gi < SpriteManager.groups.length; gi++) {
            MenuItem[] grp = SpriteManager.groups[gi];
            MenuItem[] more = new MenuItem[all.length + grp.length];
            System.arraycopy(all, 0, more, 0, all.length);
            System.arraycopy(grp, 0, more, all.length, grp.length);
            all = more;
        }
        for (int i = 1; i < all.length; i++) {
            MenuItem m = all[i];
            int j = i - 1;
            while (j >= 0 && all[j].y > m.y) {
                all[j + 1] = all[j];
                j--;
            }
            all[j + 1] = m;
        }
        for (int i = 0; i < all.length; i++)
            all[i].draw(g);
    }

    /** Draws the map tiles with the view's top-left corner at (offsetX, offsetY) on screen. */
    public void renderAt(Graphics g, int offsetX, int offsetY)
    {
        if (tiles == null || tileImage == null)
            return;
        // Tile t is drawn from column t % kinds of the image's top row. With 8 tiles across, tile
        // 9 is drawn as tile 1.
        int kinds = Math.max(1, tileImage.getWidth() / scale);
        int firstCol = Math.max(0, x / scale);
        // The column that is only partly in view is included. All rows are drawn.
        int lastCol = Math.min(tiles[0].length - 1, (x + viewWidth) / scale);
        for (int r = 0; r < tiles.length; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                int t = tiles[r][c];
                if (t <= 0)
                    continue;
                g.drawRegion(tileImage, (t % kinds) * scale, 0, scale, Math.min(scale, tileImage.getHeight()), 0,
                        c * scale - x + offsetX, r * scale - y + offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
