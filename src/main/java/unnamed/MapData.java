package unnamed;

/** Which pak file holds each map, and the map's name inside it. */
public final class MapData
{
    /**
     * Both arrays are indexed by map id, 0 to 99.
     */
    public static String[] fileNames = new String[100];
    public static String[] mapNames = new String[100];
}
