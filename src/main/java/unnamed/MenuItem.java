package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One actor of the game world: the player, enemies, NPCs, doors, drops and effects. Its kind is
 * the type it was created with, actionState the animation it plays and frame the frame of that
 * animation. Position is the foot point (bottom centre) in world pixels.
 */
public final class MenuItem
{
    /** Per-kind sprite data read from /sprites.txt: {width, height, reach, frames, action, frames, ...}. */
    private static int[][] spriteData;

    public int kind;
    public int actionState;
    public int frame;
    public int x;
    public int y;
    public int velX;
    public int velY;
    /** 0 faces towards increasing x, 1 towards decreasing x. */
    public byte facing;
    public int variant;
    public int layer;
    public byte stage;
    public byte tag;
    public byte target;
    public int timer;
    public int[] stats = new int[30];
    public byte[] byteStats = new byte[11];
    public boolean[] flags = new boolean[6];
    public byte[][] frameTable = new byte[4][];
    public boolean visible = true;
    public boolean alive = true;
    public boolean enabled = true;
    public boolean finished;
    public boolean started;
    public boolean pending;

    public MenuItem(int kind, int x, int y, byte layer)
    {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.layer = layer;
    }

    public static MenuItem create(int kind, int x, int y, byte layer)
    {
        return new MenuItem(kind, x, y, layer);
    }

    /** Starts an animation at the given frame; the animation counts as finished after its last frame. */
    public final void setAction(int action, int frame)
    {
        this.actionState = action;
        this.frame = frame;
        this.finished = false;
    }

    public final boolean isAnimationDone()
    {
        return finished;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /** A non-zero argument turns the actor round. */
    public final void setFlip(int flip)
    {
        // Each call with a non-zero argument toggles the facing, so two such calls restore it. It
        // does not set a direction.
        if (flip != 0)
            facing = (byte) (facing == 0 ? 1 : 0);
    }

    public final void setStage(int stage)
    {
        this.stage = (byte) stage;
    }

    public final void setVariant(int variant)
    {
        this.variant = variant;
    }

    public final void move()
    {
        x += velX;
        y += velY;
    }

    public final int width()
    {
        return data()[0];
    }

    public final int height()
    {
        return data()[1];
    }

    /** Attack reach in front of the actor. */
    public final int reach()
    {
        return data()[2];
    }

    public final int frameCount()
    {
        int[] d = data();
        // Action pairs follow the first four numbers. The row {24, 32, 20, 4, 2, 6} gives action 2
        // six frames and every other action four.
        for (int i = 4; i + 1 < d.length; i += 2) {
            if (d[i] == actionState)
                return d[i + 1];
        }
        return d[3];
    }

    /** Draws the current frame at its screen position and steps the animation by one frame. */
    public final void draw(Graphics g)
    {
        // A hidden actor neither draws nor advances its animation.
        if (!visible)
            return;
        Image image = GameScreen.images == null || kind < 0 || kind >= GameScreen.images.length ? null : GameScreen.images[kind];
        if (image != null) {
            // The whole image is drawn with its bottom centre on the foot point, mirrored when
            // facing is 1.
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), facing == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR,
                    x - Camera.x, y - Camera.y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The frame stays on the last one until setAction is called. From then on, finished is set
        // on every draw.
        if (frame + 1 < frameCount()) {
            frame++;
        } else {
            finished = true;
        }
    }

    private int[] data()
    {
        if (spriteData == null)
            spriteData = loadSpriteData();
        if (kind >= 0 && kind < spriteData.length && spriteData[kind] != null)
            return spriteData[kind];
        // Kinds without a line, and kinds outside 0 to 100, use the defaults row.
        return spriteData[spriteData.length - 1];
    }

    /**
     * Reads /sprites.txt. Each line is "kind width height reach frames [action:frames ...]"; the
     * last array entry holds the defaults used for kinds without a line.
     */
    static int[][] loadSpriteData()
    {
        // Row 100 holds the defaults: 16 by 16 px, reach 16, 4 frames. A line for kind 100
        // replaces them, and kinds above 100 throw.
        int[][] table = new int[101][];
        table[100] = new int[] { 16, 16, 16, 4 };
        String[] lines = GameState.readLines("/sprites.txt");
        for (int l = 0; l < lines.length; l++) {
            // readLines drops empty lines, so charAt(0) is always there.
            if (lines[l].charAt(0) == '#')
                continue;
            // "2:6" becomes "2 6", so each action pair reads as two numbers.
            String[] parts = split(lines[l].replace(':', ' '));
            int[] row = new int[parts.length - 1];
            for (int i = 1; i < parts.length; i++)
                row[i - 1] = Integer.parseInt(parts[i]);
            table[Integer.parseInt(parts[0])] = row;
        }
        return table;
    }

    /**
     * Splits on runs of spaces and tabs and ignores them at either end. An empty or all-blank
     * string gives an empty array.
     */
    static String[] split(String s)
    {
        java.util.Vector parts = new java.util.Vector();
        int start = -1;
        for (int i = 0; i <= s.length(); i++) {
            boolean space = i == s.length() || s.charAt(i) == ' ' || s.charAt(i) == '\t';
            if (space && start >= 0) {
                parts.addElement(s.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
