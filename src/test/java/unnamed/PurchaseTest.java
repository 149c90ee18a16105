package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.SmsBilling;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The full-game purchase past the trial, through the SMS billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest
{
    /**
     * Completes the shipped mission_17, the last of the trial, on the map it leads to (the first
     * map, where a new game starts). The offer keeps the screen: the mission's reward shows none.
     */
    static void passTheTrial() throws Exception
    {
        GameManager gm = GameManager.instance();
        gm.score = 17;
        gm.createMission("mission_17");
        GameHarness.waitClosingDialogs(() -> GameManager.instance().mode == 20, 15000);
        assertEquals("the full-game offer", 1, gm.cameraMode);
        assertEquals(18, gm.score);
        GameHarness.frames();
        assertEquals("the offer stays", 20, gm.mode);
        GameHarness.waitFor(() -> ScrollText.atEnd, 5000);
    }

    @Test
    public void a_unpaidActivationShowsTheFailureAndTheGameStaysLocked() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        passTheTrial();
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 24, 3000);
        GameHarness.waitFor(() -> Player.sendStatus == 3, 5000);
        GameHarness.frames();
        assertFalse(gm.cleared);
        assertEquals(0, Player.purchases[1]);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 20, 3000);
        GameHarness.waitFor(() -> ScrollText.atEnd, 5000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 12, 5000);
        assertFalse("declining leaves the game locked", gm.cleared);
    }

    @Test
    public void b_twoPaidMessagesUnlockTheFullGame() throws Exception
    {
        GameManager gm = GameManager.instance();
        GameHarness.newGame();
        passTheTrial();
        int merit = gm.itemCount;
        SmsBilling.payNextForTest();
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(() -> Player.sendStatus == 2, 5000);
        assertEquals(1, Player.purchases[1]);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 20, 3000);
        assertFalse("one message of two unlocks nothing", gm.cleared);
        GameHarness.waitFor(() -> ScrollText.atEnd, 5000);
        SmsBilling.payNextForTest();
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(() -> Player.sendStatus == 2 && GameManager.instance().mode == 24, 5000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().cleared, 3000);
        assertEquals(merit + 5000, gm.itemCount);
        assertTrue(Player.purchases[1] >= Player.limits[1]);

        // Past the trial a death no longer revives for free: the revive offer, refused, is game over.
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 3000);
        GameHarness.dieNextToASwordsman();
        assertEquals("the death wait", 17, gm.mode);
        GameHarness.waitFor(() -> GameManager.instance().mode == 20, 5000);
        assertEquals("the revive offer", 0, gm.cameraMode);
        GameHarness.waitFor(() -> ScrollText.atEnd, 5000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 18, 3000);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        assertEquals("返回主菜单", 1, gm.cameraY);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 12, 5000);
    }

    /** The offer's text box rewraps narrower when its text overflows; a colour code keeps its place. */
    @Test
    public void c_styledTextThatOverflowsDrawsFromItsRewrap() throws Exception
    {
        int cell = javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth("字");
        ScrollText box = new ScrollText(0, 4 * cell + 2, 2 * (Draw.lineHeight + 2), 0xffffffff, 0xff000000, 0, 1);
        box.setText("字字字字`cFF0000字字字字字字字字字字字字");
        assertEquals("three a line after the rewrap", 3, box.lines[0].length());
        box.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 0, 0);
    }
}
