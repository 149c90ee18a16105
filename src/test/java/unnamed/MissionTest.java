/*
 * Loads mission scripts 0 to 17 through GameState and checks each one's type and its target or
 * unit list. It then feeds defeated units to the game one at a time and watches the mission's
 * counter and the score. The tests run in name order: a reaches the main menu, and b starts a new
 * game from there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shipped missions: the chain to the end of the trial, and the count of defeated units. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest
{
    @Test
    public void a_theMissionsToTheEndOfTheTrialUseEveryTypeOnMapsThatShip() throws Exception
    {
        GameHarness.toMainMenu(false);
        Set<Integer> maps = new HashSet<>();
        for (int map : MapObjectsTest.shippedMaps())
            maps.add(map);
        Set<Integer> types = new HashSet<>();
        GameState gs = GameState.getInstance();
        // Each loadScript call overwrites state, unitStats, target and ids on the same GameState.
        for (int k = 0; k <= 17; k++) {
            gs.loadScript("mission_" + k);
            assertTrue("mission_" + k + " has a type", gs.state >= 1 && gs.state <= 6);
            types.add(gs.state);
            // Type 2 must list units. Types 3 to 6 must target a shipped map. Type 1 is checked
            // for neither.
            if (gs.state == 2)
                assertTrue(gs.unitStats.length > 0);
            else if (gs.state != 1)
                assertTrue("mission_" + k + " leads to a shipped map", maps.contains(gs.target));
            assertTrue(gs.ids.length > 0);
        }
        // Across the 18 missions, all six types must occur.
        assertEquals(6, types.size());
        gs.loadScript("mission_17");
        // mission_17's reward comes from stats[0] and stats[1] through scaleByPowerOf10, and must
        // stay below 10.
        assertTrue("the last reward of the trial takes no screen", GameUtil.scaleByPowerOf10(gs.stats[0], gs.stats[1]) < 10);
    }

    @Test
    public void b_defeatedUnitsOfTheMissionsKindsCountUntilItIsComplete() throws Exception
    {
        GameManager gm = GameManager.instance();
        GameHarness.newGame();
        // score is read after the mission is created, so completion shows as exactly one more.
        gm.createMission("mission_4");
        GameState gs = GameState.getInstance();
        int score = gm.score;
        // Row 0 of unitStats holds the kind at [0], the number wanted at [1] and the count so far
        // at [2].
        byte kind = gs.unitStats[0][0];
        byte wanted = gs.unitStats[0][1];
        // Kind 3 if the wanted kind is 2, otherwise kind 2: either way a kind other than the
        // wanted one.
        defeat(gm, kind == 2 ? 3 : 2);
        assertEquals("another kind does not count", 0, gs.unitStats[0][2]);
        // With 3 wanted, the first two defeats set the count to 1 and then 2 while state stays 2.
        // The third completes the mission.
        for (int i = 1; i < wanted; i++) {
            defeat(gm, kind);
            assertEquals(i, gs.unitStats[0][2]);
        }
        assertEquals(2, gs.state);
        defeat(gm, kind);
        assertEquals("complete", score + 1, gm.score);
    }

    private static void defeat(GameManager gm, int kind) throws Exception
    {
        // A new unit at (0, 0) with 1 hit point, so the damageTarget call defeats it.
        MenuItem unit = MenuItem.create(kind, 0, 0, (byte) 2);
        unit.stats[GameManager.statHp] = 1;
        PlayTest.call(gm, "damageTarget", unit);
    }
}
