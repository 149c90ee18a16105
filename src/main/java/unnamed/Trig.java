/*
 * Fixed-point integer math with 64 units per whole, plus a sine on the same 0 to 64 scale, built
 * from a 91-entry quarter-wave table indexed by whole degree.
 */
package unnamed;

public final class Trig
{
    private static final int[] thresholds = new int[] { 64, 173, 472, 1285, 3494 };
    private static final short[] sineTable = new short[] { 
        0,  1,  2,  3,  4,  5,  6,  7,  8,  10, 11, 12, 13, 14, 15, 16,
        17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 32,
        33, 34, 35, 36, 37, 38, 39, 40, 41, 41, 42, 43, 44, 45, 46, 46,
        47, 48, 49, 49, 50, 51, 51, 52, 53, 53, 54, 54, 55, 55, 56, 57,
        57, 58, 58, 58, 59, 59, 60, 60, 60, 61, 61, 61, 62, 62, 62, 62,
        63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 64
    };
    
    /**
     * Rounds to the nearest multiple of 64, so fromFixed rounds to the nearest whole degree, e.g. 95
     * -> 128 -> 2.
     */
    private static int roundToWhole(int fixedValue)
    {
        return (fixedValue + 32) & -64;
    }
    
    public static final int fromFixed(int fixed)
    {
        return roundToWhole(fixed) >> 6;
    }
    
    public static final int toFixed(int i)
    {
        return i << 6;
    }
    
    public static final int mulFixed(int a, int b)
    {
        // The long product avoids overflow and >> 6 rescales; e.g. 128 * 96 >> 6 = 192, which is 2
        // * 1.5 = 3.
        return (int) (((long) a) * b >> 6);
    }
    
    // Angles are in fixed point (64 units per degree), so 23040 is a full turn
    public static final int sin(int angle)
    {
        // Java's % keeps the sign, so negatives are wrapped; e.g. -5760 becomes 17280, which gives
        // -sineTable[90] = -64.
        int a = angle % 23040;
        
        if (a < 0)
            a += 23040;
        
        if (a <= 5760)
            return sineTable[fromFixed(a)];
        
        if (a <= 11520)
            return sineTable[180 - fromFixed(a)];
        
        if (a <= 17280)
            return -sineTable[fromFixed(a) - 180];
        
        return -sineTable[360 - fromFixed(a)];
    }
    
    public static final int cos(int angle)
    {
        // Uses cos(a) = sin(90 degrees - a), with 5760 being 90 degrees.
        return sin(5760 - angle);
    }
}
