/*
 * Drives the main menu with GameScreen key events and checks the drawn frame through the
 * emulator's display image. The class-wide setup reaches the menu once, with music off. The tests
 * run in name order: a must return menuState to 0, because b continues from that menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu driven through GameScreen's keys, and the pause when the canvas is hidden. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        GameHarness.toMainMenu(false);
        assertFalse("music chosen off", GameUtil.musicOn);
    }

    @Test
    public void a_downSkipsItemThreeAndAboutShowsItsPage() throws Exception
    {
        GameManager gm = GameManager.instance();
        // The menu opens on item 1.
        assertEquals(1, gm.menuIndex);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.waitFor(() -> GameManager.instance().menuIndex == 2, 3000);
        GameHarness.press(GameHarness.DOWN);
        // Waits for any change from 2, because which item comes next is the point of the test.
        // Item 3 is skipped, and the cursor lands on 4.
        GameHarness.waitFor(() -> GameManager.instance().menuIndex != 2, 3000);
        assertEquals("设置 is skipped", 4, gm.menuIndex);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.waitFor(() -> GameManager.instance().menuIndex == 5, 3000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().menuState == 5, 3000);
        GameHarness.frames();
        // A pixel inside the page shows the panel fill colour, colors[3].
        assertEquals(Palette.colors[3], GameHarness.pixel(160, 200));
        // The comparison is on the whole 24-bit colour, so the red byte mostly decides it:
        // 0x3fffff counts as dark and 0x400000 does not. More than 20 such pixels in the 120 rows
        // below y 40 shows text was drawn.
        assertTrue("the about lines are written", darkPixelsIn(0, 40, GameScreen.screenWidth, 120) > 20);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().menuState == 0, 3000);
    }

    @Test
    public void b_hidingTheCanvasPausesUntilAKey() throws Exception
    {
        GameScreen screen = GameHarness.start();
        GameManager gm = GameManager.instance();
        // Calling hideNotify directly must set the pause at once.
        screen.hideNotify();
        assertTrue(GameUtil.suspended);
        byte index = gm.menuIndex;
        // A release with no press, followed by 400 ms, must leave the menu cursor where it was.
        screen.keyReleased(GameHarness.DOWN);
        Thread.sleep(400);
        assertEquals("nothing moves while paused", index, gm.menuIndex);
        // A full press ends the pause. Only the flag is checked, not whether the cursor moved.
        GameHarness.press(GameHarness.DOWN);
        assertFalse(GameUtil.suspended);
    }

    private static int darkPixelsIn(int x0, int y0, int w, int h)
    {
        int n = 0;
        for (int y = y0; y < y0 + h; y++)
            for (int x = x0; x < x0 + w; x++)
                if (GameHarness.pixel(x, y) < 0x404040)
                    n++;
        return n;
    }
}
