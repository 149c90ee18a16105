/*
 * Starts a new game from the main menu and lets the real load steps run. It samples the loading
 * bar while it waits. It then checks where the first map put its actors in SpriteManager's groups,
 * finding each one by kind with a helper that fails on zero or on two matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 新游戏 loads the first map through the real load steps and spawns its objects. */
public class LoadMapTest
{
    @Test
    public void firstMapPutsEachObjectIntoItsGroup() throws Exception
    {
        // The main menu opens on item 1, so the FIRE press below starts the game, as newGame does
        // after moving to item 1.
        GameManager gm = GameHarness.toMainMenu(false);
        // The lambda can only capture effectively final locals. A one-element array lets the
        // condition keep the highest percent seen across its polls.
        int[] highest = { 0 };
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> {
            highest[0] = Math.max(highest[0], GameManager.instance().loadPercent);
            return GameManager.instance().mode == 0;
        }, 20000);
        // The test accepts 90 rather than 100, because the 10 ms polls may miss the last values
        // before mode turns 0.
        assertTrue("the bar climbed", highest[0] >= 90);
        assertEquals(0, GameUtil.currentMapId);
        // The player's side must hold exactly one kind-0 actor, and it must be gm.player itself.
        assertEquals(gm.player, only(3, 0));
        assertEquals(60, gm.player.x);
        assertEquals(44, only(10, 44).kind);
        assertEquals(11, only(12, 11).kind);
        MenuItem trigger = only(10, 28);
        // The trigger box is stored in stats slots whose indices GameManager gives.
        assertEquals("trigger box left", 230, trigger.stats[gm.triggerLeftSlot]);
        assertEquals("trigger box width", 60, trigger.stats[gm.triggerWidthSlot]);
        assertEquals(3, only(5, 3).kind);
        MenuItem jb = only(5, 2);
        assertEquals("map kind 0 keeps the default mode", 0, jb.variant);
        MenuItem door = only(7, 23);
        // This door leads to map 5 and arrives at door tag 2 there.
        assertEquals(5, door.target);
        assertEquals(2, door.tag);
        assertTrue("stats were given", jb.stats[GameManager.IDX_HP] > 0);
        assertTrue("the tiles are loaded", gm.camera.tileImage != null);
    }

    /** The one actor of the kind in the group. */
    private static MenuItem only(int group, int kind)
    {
        // If a second match turns up while found is already set, the test fails. This makes "only"
        // mean exactly one.
        MenuItem found = null;
        for (int i = 0; i < SpriteManager.groups[group].length; i++) {
            if (SpriteManager.groups[group][i].kind == kind) {
                assertEquals("one of kind " + kind, null, found);
                found = SpriteManager.groups[group][i];
            }
        }
        assertTrue("kind " + kind + " in group " + group, found != null);
        return found;
    }
}
