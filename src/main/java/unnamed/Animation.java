/*
 * Runs a scripted sequence a step at a time. The constructor loads the script lines once, and
 * `current` holds the index of the line to resume from. Each frame, update() skips lines that
 * start with '#' and hands the rest to run(), which dispatches to the GameManager singleton. The
 * index only advances when run reports the step done, so a command that returns false runs again
 * next frame with the same arguments. An unknown command prints a message and counts as done.
 */
package unnamed;

/**
 * A script read from /script/NAME.txt: one command per line, the name of a GameManager script
 * command and its arguments, numbers first and a text last ("showDialog 11 Text..."). update()
 * calls the current command once per frame until it reports its step done, then goes on to the
 * next; it returns true while the script still runs.
 */
public final class Animation
{
    private final String[] lines;
    private int current;

    public Animation(String name)
    {
        // readLines trims lines and drops blank ones, so charAt(0) in update never meets an empty
        // line. A missing resource gives zero lines, and then update returns false on its first
        // call.
        lines = GameState.readLines("/script/" + name + ".txt");
    }

    public boolean update()
    {
        // Several finished commands can run within one frame. The loop stops at the first command
        // still waiting and returns true, so the caller keeps calling.
        while (current < lines.length) {
            if (lines[current].charAt(0) != '#' && !run(lines[current]))
                return true;
            current++;
        }
        return false;
    }

    /** Runs one command; true when its step is done. */
    static boolean run(String line)
    {
        GameManager gm = GameManager.instance();
        // The line is split on spaces and tabs: p[0] is the command, and numeric arguments start
        // at index 1. A non-numeric argument makes num throw NumberFormatException, which is not
        // caught here.
        String[] p = MenuItem.split(line);
        String commandName = p[0];
        if (commandName.equals("triggerStep")) return gm.triggerStep(num(p, 1), num(p, 2), (byte) num(p, 3));
        if (commandName.equals("enterStage")) return gm.enterStage((byte) num(p, 1), (byte) num(p, 2));
        // The number comes before the text, so the text starts after two words: "showDialog 11
        // Hello there" gives 11 and "Hello there".
        if (commandName.equals("showDialog")) return gm.showDialog(text(line, 2), num(p, 1));
        if (commandName.equals("activateObject")) return gm.activateObject(num(p, 1));
        if (commandName.equals("deactivateObject")) return gm.deactivateObject(num(p, 1));
        if (commandName.equals("advanceObject")) return gm.advanceObject(num(p, 1), (byte) num(p, 2), (byte) num(p, 3));
        if (commandName.equals("moveScroller")) return gm.moveScroller(num(p, 1), num(p, 2));
        if (commandName.equals("focusObject")) return gm.focusObject(num(p, 1));
        if (commandName.equals("selectObject")) return gm.selectObject(num(p, 1));
        if (commandName.equals("pollResult")) return gm.pollResult(num(p, 1));
        if (commandName.equals("checkPressed")) return gm.checkPressed();
        if (commandName.equals("checkReady")) return gm.checkReady();
        if (commandName.equals("checkDone")) return gm.checkDone();
        if (commandName.equals("setHint")) return gm.setHint(text(line, 1));
        if (commandName.equals("setMessage")) return gm.setMessage(text(line, 1));
        if (commandName.equals("clearMessage")) return gm.clearMessage();
        if (commandName.equals("showPicture")) return gm.showPicture((byte) num(p, 1));
        if (commandName.equals("hidePicture")) return gm.hidePicture();
        if (commandName.equals("startMission")) return gm.startMission(text(line, 1));
        if (commandName.equals("isFadeDone")) return gm.isFadeDone();
        if (commandName.equals("applyItem")) return gm.applyItem((byte) num(p, 1), (byte) num(p, 2));
        if (commandName.equals("createMission")) return gm.createMission(text(line, 1));
        if (commandName.equals("spawnSprite")) return gm.spawnSprite(num(p, 1), num(p, 2), num(p, 3), num(p, 4), (byte) num(p, 5));
        if (commandName.equals("removeSpritesOfType")) return gm.removeSpritesOfType(num(p, 1));
        if (commandName.equals("moveSpriteToward")) return gm.moveSpriteToward(num(p, 1), num(p, 2), num(p, 3));
        if (commandName.equals("moveRoleToward")) return gm.moveRoleToward(num(p, 1), num(p, 2));
        if (commandName.equals("setSpritePos")) return gm.setSpritePos(num(p, 1), num(p, 2), num(p, 3));
        // These two GameManager calls return nothing, so their step counts as done after one call.
        if (commandName.equals("updateTimer")) {
            gm.updateTimer();
            return true;
        }
        if (commandName.equals("completeMission")) {
            gm.completeMission();
            return true;
        }
        System.out.println("unknown script command: " + line);
        return true;
    }

    private static int num(String[] p, int i)
    {
        return Integer.parseInt(p[i]);
    }

    /** The rest of the line after the first n words. */
    private static String text(String line, int n)
    {
        // Each pass skips one word and then the spaces after it. For n = 1 on "setHint Go left", i
        // stops at 8, giving "Go left". A line with fewer words gives the empty rest.
        int i = 0;
        for (int w = 0; w < n; w++) {
            while (i < line.length() && line.charAt(i) != ' ')
                i++;
            while (i < line.length() && line.charAt(i) == ' ')
                i++;
        }
        return line.substring(i);
    }
}
