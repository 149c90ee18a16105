/*
 * Static fields hold shared game state: setting and state flags, per-character story number lists
 * with a byte read index each, groups of tile ids, fonts, a shared TextRenderer and nested action
 * tables, plus a few integer helpers. Static initialisers run in textual order, so defaultFont
 * exists before the block that builds textRenderer, and quarterScreenHeight and nextActions copy
 * other values once, when this class first loads. randomInRange draws from one shared Random, and
 * splitDigits uses power to break a number into its decimal digits.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

public final class GameUtil {
    
    /**
     * These flags are public and mutable; no code in this class reads or changes them, so their
     * meaning rests entirely with the callers.
     */
    public static boolean soundEnabled = true;
    
    public static boolean musicEnabled = false;
    
    public static boolean suspended = false;

    public static boolean musicOn = false;

    public static boolean firstLoad = true;


    public static boolean paused = false;
    
    public static boolean gameOver = false;

    /** Leaving from the main menu goes through the promotion screen (state 25). */
    public static boolean exitThroughPromo = true;

    /** Leaving from the main menu stops the game loop at once. */
    public static boolean exitImmediately = false;

    /** After death the revive offer follows; without it, game over. */
    public static boolean continueEnabled = true;

    /** Screen flashes are shown. */
    public static boolean flashEnabled = true;


    /**
     * The story number lists, one per character, end in -1 as a terminator; the tile id lists
     * without it have fixed length.
     */
    public static byte zhouYuStoryIndex = 0;

    /**
     * A reader walks a story list from its index byte until it meets the -1 entry, so that entry
     * must stay last, and a byte index cannot pass 127.
     */
    public static byte[] zhouYuStories = {
        1, 3, 4, 5, 6, 9,
        10, 11, 20, 23,
        26, 27, 28, 29, 30, 40, 57, 60, 63, 65, 66, 69, 70, 78, 79, -1
    };


    /**
     * Tile id groups carry no terminator, so their size is the array length; taken together, the
     * groups shown use the ids 0 to 23 with no id in two groups.
     */
    public static byte[] doorTileIds = {17, 18, 19};


    public static byte swordsmanStoryIndex = 0;

    public static byte[] swordsmanStories = {2, 25, -1
    };


    public static byte[] spikeTileIds = {7, 8, 9, 10};


    public static byte zhugeLiangStoryIndex = 0;

    public static byte[] zhugeLiangStories = {7, 8, 12, 18, 31, 32, 33, 34, 35, 36, 39, 42, 45, 64, 73, 74, 76, -1
    };


    public static byte[] waterTileIds = {20, 21, 22};

    public static byte pangTongStoryIndex = 0;

    public static byte[] pangTongStories = {13, 14, 41, 46, 47, 53, -1
    };


    public static byte[] platformTileIds = {14, 15, 16
    };


    public static byte sunShangxiangStoryIndex = 0;

    public static byte[] sunShangxiangStories = {16, 17, 48, 51, 52, 61, 62, -1
    };


    public static byte[] startTileIds = {0, 1, 2, 3};


    public static byte sunQuanStoryIndex = 0;

    public static byte[] sunQuanStories = {24, 56, -1
    };


    public static byte[] enemyTileIds = {11, 12, 13
    };


    public static byte huangGaiStoryIndex = 0;

    public static byte[] huangGaiStories = {67, -1
    };


    public static byte[] checkpointTileIds = {23};

    public static byte[] bonusTileIds = {4, 5, 6};


    public static byte eventStoryIndex = 0;

    /**
     * final fixes only the array reference, so its entries can still be reassigned.
     */
    public static final byte[] eventStories = {15, 19, 21, 22, 37, 38, 43, 44, 49, 50, 54, 55, 58, 59, 68, 71, 72, 75, 76, 77, 80,
        81, 82, 83, 84, 85, 86, -1
    };



    /**
     * Bold small system font; defaultFont below is the plain variant of the same size.
     */
    public static Font smallFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_SMALL
    );

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /**
     * Must stay above the static block that builds textRenderer, because initialisers run in
     * textual order and a null font would make the TextRenderer constructor fail on getHeight.
     */
    public static Font defaultFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL
    );

    /**
     * Shared renderer for black text in defaultFont, assigned in the static block below.
     */
    public static TextRenderer textRenderer;

    static {
        textRenderer = new TextRenderer(defaultFont, 0x000000);
        new TextRenderer(defaultFont, 0x000000);
    }


    /**
     * Computed once at class load from whatever GameScreen.screenHeight holds then; >> 2 divides
     * by 4, so 320 gives 80, and later changes to screenHeight do not update it.
     */
    public static int quarterScreenHeight = GameScreen.screenHeight >> 2;


    public static byte appState = 0;

    public static byte currentMapId = 0;

    /**
     * These are read into nextActions when this class loads, so changing them later does not change
     * nextActions.
     */
    public static int repeatMark = 1;
    public static int chainMark = 2;
    public static int tilePlatform = 5;
    public static int tileSpecial = 4;

    /**
     * Like the marks above, tileSize is copied into nextActions at class load.
     */
    public static int tileSize = 8;

    /**
     * Five tables of rows; each row starts with a mark, three-long rows with repeatMark (1) and
     * four-long rows with chainMark (2) followed by a final number. The second table writes the
     * same marks as the literals 1 and 2, so they hold the same values only while the marks keep
     * their initial values.
     */
    public static int[][][] nextActions = {
        {
            {repeatMark, 0, 0},
            {chainMark, tilePlatform, tileSpecial, 1},
            {repeatMark, tileSize, tileSize},
            {repeatMark, 0, 0},
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 28},
            {chainMark, 0, 0, 30},
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 100},
            {chainMark, 0, 0, 28},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 1},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40},
            {chainMark, 0, 0, 40}
        },
        {
            {1, 0, 0},
            {2, 0, 0, 0},
            {2, 0, 0, 0},
            {2, 0, 0, 0},
            {2, 0, 0, 6},
            {2, 0, 0, 6},
            {2, 0, 0, 0},
            {2, 0, 0, 7},
            {2, 0, 0, 9},
            {2, 0, 0, 11},
            {2, 0, 0, 0},
            {2, 0, 0, 0},
            {2, 0, 0, 15},
            {2, 0, 0, 0},
            {2, 0, 0, 0},
            {2, 0, 0, 16},
            {2, 0, 0, 17}
        },
        {
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7},
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7},
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7}
        },
        {
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7},
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7}
        },
        {
            {repeatMark, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 6},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 7},
            {chainMark, 0, 0, 9},
            {chainMark, 0, 0, 0},
            {chainMark, 0, 0, 0},}
    };

    public static byte slamCooldown = 0;

    public static byte stateD = 0;

    /**
     * One Random, created with the default constructor, serves every call to randomInRange.
     */
    public static Random random = new Random();


    /**
     * Returns a value from minimum to maximum inclusive: the absolute random value modulo the
     * span, plus minimum. For (3, 5) the span is 3, so the result is 3, 4 or 5. maximum must be at
     * least minimum, because a span of 0 divides by zero.
     */
    public static int randomInRange(int minimum, int maximum) {
        final int number = random.nextInt();
        return (number < 0 ? -number : number) % (maximum + 1 - minimum)
                + minimum;
    }


    /**
     * Returns value times 10 to the power of exponent, so (3, 2) gives 300. Values of 0 or less
     * give 0, and 1 gives 1 whatever the exponent.
     */
    public static int scaleByPowerOf10(int value, int exponent) {
        if (value <= 0) {
            return 0;
        }
        if (value == 1) {
            return 1;
        }

        // The repeated multiplication is not checked for int overflow.
        for (int i = 0; i < exponent; i++) {
            value *= 10;
        }
        return value;
    }

    /**
     * Returns the decimal digits of value with the ones digit first. 305 gives [5, 0, 3]. A value
     * of 0 or below gives a single slot that holds the value itself.
     */
    public static int[] splitDigits(int value) {
        int size = 0;

        // size is the digit count minus one and is found by testing from the largest power of ten
        // downwards; the first test that succeeds decides it, and the value cannot pass 7.
        if (value / 10000000 >= 1) {
            size = 7;
        } else if (value / 1000000 >= 1) {
            size = 6;
        } else if (value / 100000 >= 1) {
            size = 5;
        } else if (value / 10000 >= 1) {
            size = 4;
        } else if (value / 1000 >= 1) {
            size = 3;
        } else if (value / 100 >= 1) {
            size = 2;
        } else if (value / 10 >= 1) {
            size = 1;
        } else {
            size = 0;
        }

        final int[] result = new int[size + 1];
        int residue = value;

        if (size == 0) {
            result[0] = value;
        } else {
            // Works from the highest place down: each slot takes residue divided by 10^i, and
            // residue keeps the remainder for the lower places. Slot 0 receives what is left,
            // which is the ones digit.
            for (int i = result.length - 1; i >= 0; --i) {
                if (i == 0) {
                    result[i] = residue;
                } else {
                    result[i] = residue / power(10, i);
                    residue %= power(10, i);
                }
            }
        }
        return result;
    }

    /**
     * Integer power by repeated multiplication. A base of 0 or 1 is returned as is before the
     * exponent is checked, and an exponent of 0 gives 1, so (2, 3) gives 8.
     */
    private static int power(int base, int exponent) {
        if (base == 0 || base == 1) {
            return base;
        }

        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return base;
        }

        int result = base;

        for (int i = 0; i < exponent - 1; ++i) {
            result *= base;
        }

        return result;
    }
}
