/*
 * Checks the in-game menu and the map by starting a new game and pressing keys through
 * GameHarness. After each press it reads GameManager's fields directly. The two tests run in name
 * order and share one game: test a must leave play running (mode 0), because test b presses the 0
 * key without starting anything. Each press holds the key 200 ms and then waits 200 ms after the
 * release, which gives the game loop time to act before the next assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (state 19) and the map (state 8), opened from play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest
{
    @Test
    public void a_theMenuWrapsPagesItsHelpAndClosesBackToPlay() throws Exception
    {
        // Answers the music question with the right soft key, then starts a new game that runs
        // until mode 0.
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        // In play, the right soft key opens the menu on optionIndex 2. The wrap assertions show
        // the items run from 2 to 4.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 19, 3000);
        assertEquals(2, gm.optionIndex);
        GameHarness.press(GameHarness.UP);
        assertEquals("up from the first item wraps to the last", 4, gm.optionIndex);
        GameHarness.press(GameHarness.DOWN);
        assertEquals("down from the last wraps to the first", 2, gm.optionIndex);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("item 2 opens the help", 2, gm.menuPage);
        GameHarness.press(GameHarness.DOWN);
        // If DOWN could page past the end, pageStart would leave 0.
        assertEquals("a one-page help does not page past its end", 0, helpOffset(gm));
        // The first right soft key only leaves the help (menuPage back to 0). The second one
        // closes the menu.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, gm.menuPage);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 3000);
    }

    /**
     * Reads GameManager's pageStart through reflection. setAccessible lets this work whatever
     * access the field has.
     */
    private static int helpOffset(GameManager gm) throws Exception
    {
        java.lang.reflect.Field f = GameManager.class.getDeclaredField("pageStart");
        f.setAccessible(true);
        return f.getInt(gm);
    }

    @Test
    public void b_keyZeroOpensTheMapThatScrollsAndClosesBackToPlay() throws Exception
    {
        GameManager gm = GameManager.instance();
        // The char '0' is passed as its key code, 48.
        GameHarness.press('0');
        GameHarness.waitFor(() -> GameManager.instance().mode == 8, 3000);
        assertEquals("the map picture", 1, pictures());
        int x = gm.mapScrollX;
        // Holding LEFT must raise mapScrollX, so the map scrolls the opposite way to the key.
        GameHarness.hold(GameHarness.LEFT, 300);
        assertTrue("the arrows scroll the map", gm.mapScrollX > x);
        GameHarness.press('0');
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 3000);
        assertEquals(0, pictures());
    }

    /**
     * Counts kind-24 actors in group 1. Opening the map must add exactly one of them, and closing
     * it must leave none.
     */
    private static int pictures()
    {
        int n = 0;
        for (MenuItem m : SpriteManager.groups[1])
            if (m.kind == 24)
                n++;
        return n;
    }
}
