package unnamed;

import java.io.InputStream;

/**
 * The current mission. loadScript reads /script/NAME.txt, lines "KEY VALUES...":
 * "type T" (state: 1 talk to the NPC of kind target, 2 defeat units, 3 clear map target,
 * 4 bring the companion of kind group to map target, 5 survive time seconds on map target,
 * 6 reach map target), "target N", "group KIND", "reward KIND MANTISSA EXPONENT" (kind 1 is
 * experience), "time SECONDS", "marks MAP..." (maps marked on the map screen), "doors MAP..."
 * (maps whose doors are shown), "unit KIND COUNT" (units to defeat), "stage N".
 * When the condition of its type holds, the mission is completed through the game.
 */
public final class GameState
{
    private static GameState instance;
    /** Doors to these map ids are shown. */
    public static boolean[] itemFlags = new boolean[128];

    /** Mission type. */
    public int state;
    public int level = 1;
    public int counter;
    public int stage = 1;
    public int subStage;
    public byte stageType;
    public int target = -1;
    public int group;
    public int rewardKind;
    /** Reward as mantissa and power of ten. */
    public int[] stats = new int[2];
    public int totalTime;
    public int elapsedTime;
    private long startTime;
    /** Maps marked on the map screen. */
    public byte[] ids = new byte[0];
    /** Per unit to defeat: kind, count wanted, count defeated. */
    public byte[][] unitStats = new byte[0][];
    /** Map the companion was last brought to. */
    public byte companionChapter = -1;

    public static GameState getInstance()
    {
        if (instance == null)
            instance = new GameState();
        return instance;
    }

    public void loadScript(String name)
    {
        // Every mission field is reset first, so keys a script leaves out keep these defaults.
        // level, counter and companionChapter carry over.
        state = 0;
        target = -1;
        group = 0;
        rewardKind = 0;
        stats = new int[2];
        totalTime = 0;
        elapsedTime = 0;
        startTime = 0;
        stage = 1;
        ids = new byte[0];
        unitStats = new byte[0][];
        String[] lines = readLines("/script/" + name + ".txt");
        for (int i = 0; i < lines.length; i++) {
            String[] p = MenuItem.split(lines[i]);
            // Lines with only one word are skipped.
            if (p.length < 2 || p[0].charAt(0) == '#')
                continue;
            if (p[0].equals("type")) state = Integer.parseInt(p[1]);
            else if (p[0].equals("target")) target = Integer.parseInt(p[1]);
            else if (p[0].equals("group")) group = Integer.parseInt(p[1]);
            else if (p[0].equals("time")) totalTime = Integer.parseInt(p[1]);
            else if (p[0].equals("stage")) stage = Integer.parseInt(p[1]);
            else if (p[0].equals("reward")) {
                rewardKind = Integer.parseInt(p[1]);
                stats[0] = Integer.parseInt(p[2]);
                stats[1] = Integer.parseInt(p[3]);
            } else if (p[0].equals("marks")) {
                // A later "marks" line replaces an earlier one, while each "unit" line adds
                // another entry.
                ids = new byte[p.length - 1];
                for (int k = 1; k < p.length; k++)
                    ids[k - 1] = (byte) Integer.parseInt(p[k]);
            } else if (p[0].equals("doors")) {
                for (int k = 1; k < p.length; k++)
                    itemFlags[Integer.parseInt(p[k])] = true;
            } else if (p[0].equals("unit")) {
                byte[][] more = new byte[unitStats.length + 1][];
                System.arraycopy(unitStats, 0, more, 0, unitStats.length);
                // Stored as bytes, so a kind or count above 127 wraps to a negative number. The
                // defeated count starts at 0.
                more[unitStats.length] = new byte[] { (byte) Integer.parseInt(p[1]), (byte) Integer.parseInt(p[2]), 0 };
                unitStats = more;
            }
        }
    }

    /** Reads a resource whole; null when it is missing or cannot be read. */
    static byte[] readBytes(String path)
    {
        try {
            InputStream in = GameState.class.getResourceAsStream(path);
            if (in == null)
                return null;
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1)
                bytes.write(c);
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads a resource as lines; a missing resource gives no lines. */
    static String[] readLines(String path)
    {
        java.util.Vector lines = new java.util.Vector();
        byte[] data = readBytes(path);
        if (data == null)
            return new String[0];
        try {
            // Lines are split on '\n' only; trim removes a trailing '\r'.
            String text = new String(data, "UTF-8");
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    String line = text.substring(start, i).trim();
                    if (line.length() > 0)
                        lines.addElement(line);
                    start = i + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** The companion or NPC kind the mission is about. */
    public int getGroup()
    {
        return group;
    }

    /** Type 1: the player talked to an NPC of this kind. */
    public void setChoice(byte kind)
    {
        if (kind == target)
            complete();
    }

    /** Type 2: a unit of this kind is defeated; the mission is complete once every count is reached. */
    public void countUnit(int kind)
    {
        // Kinds not in the list change no count. With no "unit" lines, all stays true and the
        // first call completes the mission.
        boolean all = true;
        for (int i = 0; i < unitStats.length; i++) {
            if (unitStats[i][0] == kind && unitStats[i][2] < unitStats[i][1])
                unitStats[i][2]++;
            if (unitStats[i][2] < unitStats[i][1])
                all = false;
        }
        if (all)
            complete();
    }

    /** Type 3: the map is cleared. */
    public void applyAttack(byte chapter, boolean cleared)
    {
        if (chapter == target && cleared)
            complete();
    }

    /** Type 4: the companion of this kind is on the map. */
    public void applyAttack(byte chapter, byte companion)
    {
        if (chapter == target && companion == group)
            complete();
    }

    /** Type 5: survival on the map; the time counts while the player is there. */
    public void startAttack(byte chapter)
    {
        // Leaving the map keeps elapsedTime, so on return the clock resumes from it. Time spent
        // away does not count.
        if (chapter != target) {
            startTime = 0;
            return;
        }
        long now = System.currentTimeMillis();
        if (startTime == 0)
            startTime = now - elapsedTime * 1000L;
        // Whole seconds, rounded down. A totalTime of 0 completes the mission on the first call.
        elapsedTime = (int) ((now - startTime) / 1000);
        if (elapsedTime >= totalTime)
            complete();
    }

    /** Type 6: the map is reached. */
    public void finishAttack(byte chapter)
    {
        if (chapter == target)
            complete();
    }

    public void recordChapter(byte chapter, byte kind)
    {
        if (kind == group)
            companionChapter = chapter;
    }

    private void complete()
    {
        // The type is cleared before the game is told, so the mission has no type while it is
        // being completed.
        state = 0;
        GameManager.instance().completeMission();
    }
}
