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
     * Completes a mission at score 17, whose next mission is past the trial. Its reward is not
     * experience: an experience reward's own display would take the screen from the offer.
     */
    static void passTheTrial() throws Exception
    {
        GameManager gm = GameManager.instance();
        gm.score = 17;
        GameState.getInstance().loadScript("mission_0");
        GameState.getInstance().rewardKind = 0;
        while (SpriteManager.groups[5].length > 0)
            gm.spriteManager.remove(SpriteManager.groups[5][0]);
        GameHarness.waitClosingDialogs(() -> GameManager.instance().mode == 20, 15000);
        assertEquals("the full-game offer", 1, gm.cameraMode);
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
    }
}
