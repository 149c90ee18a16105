package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving at a storage point and 继续游戏; death with no continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest
{
    @Test
    public void a_saveAtTheStoragePointThenContinueResumesTheMapLevelAndItems() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        gm.player.x = 595;
        gm.player.y = 208;
        GameHarness.waitFor(() -> GameUtil.currentMapId == 5 && GameManager.instance().mode == 0, 20000);
        gm.playerLevel = 3;
        gm.skillTier = 2;
        gm.armorIndex = 4;
        gm.player.x = 340;
        gm.player.y = 188;
        GameHarness.waitFor(() -> GameManager.instance().atSavePoint, 3000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 15, 3000);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().saveDialogStep == 3, 3000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 3000);

        gm.player.x = 200;
        GameHarness.waitFor(() -> GameManager.instance().player.actionState == 2, 3000);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> GameManager.instance().mode == 19, 3000);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 12, 3000);
        assertEquals("leaving play resets the game", 1, gm.playerLevel);

        GameHarness.press(GameHarness.DOWN);
        assertEquals(2, gm.menuIndex);
        // As at a fresh start: the first load takes the other step machine, and door 0 is the
        // arrival.
        GameUtil.firstLoad = true;
        gm.lastEvent = 0;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 20000);
        assertEquals("next to the town's door 0", 570, gm.player.x);
        assertEquals(208, gm.player.y);
        GameHarness.frames();
        assertEquals("resumed in town, clear of its door", 5, GameUtil.currentMapId);
        assertEquals(0, gm.mode);
        assertEquals(3, gm.playerLevel);
        assertEquals(2, gm.skillTier);
        assertEquals(4, gm.armorIndex);
        assertEquals("the armour's health bonus is back", gm.baseHpMax + 15 * 2 + gm.armors[4].stats[3], gm.hpMax);
    }

    @Test
    public void b_deathWithNoContinueReachesGameOverAndTheMainMenu() throws Exception
    {
        GameManager gm = GameManager.instance();
        gm.score = 18;
        GameUtil.continueEnabled = false;
        gm.currentHealth = 1;
        gm.player.x = 40;
        gm.player.y = 208;
        GameHarness.waitFor(() -> GameUtil.currentMapId == 0 && GameManager.instance().mode == 0, 20000);
        GameHarness.dieNextToASwordsman();
        assertEquals("the death wait", 17, gm.mode);
        GameHarness.waitFor(() -> GameManager.instance().mode == 18, 5000);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, gm.cameraY);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 12, 5000);
        assertTrue(Draw.readRecord(0) != null);
    }
}
