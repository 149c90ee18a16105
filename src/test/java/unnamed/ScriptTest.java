package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Scripts run by the real runner: the first mission to its reward, then talking in town. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest
{
    static final int KEY_0 = 48;

    @Test
    public void a_theTriggerScriptGivesAMissionThatEndsWithItsReward() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(false);
        GameHarness.newGame();
        gm.player.x = 255;
        gm.player.y = 198;
        GameHarness.waitFor(() -> GameManager.instance().dialogShowing, 5000);
        assertTrue("the world stands still while a script runs", gm.frozen);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 9, 5000);
        assertEquals("击退江边的曹军探子", gm.missionName);
        GameHarness.frames();
        assertTrue("the banner's box holds the name on one line", GameUtil.textRenderer.charsPerLine >= gm.missionName.length());
        GameHarness.press(KEY_0);
        GameHarness.waitFor(() -> GameManager.instance().currentScript == null && GameManager.instance().mode == 0, 5000);
        assertEquals(3, GameState.getInstance().state);

        gm.playerExp = gm.levelUpExp;
        while (SpriteManager.groups[5].length > 0)
            gm.spriteManager.remove(SpriteManager.groups[5][0]);
        GameHarness.waitClosingDialogs(() -> GameManager.instance().score == 1, 15000);
        assertEquals("the mission's reward levels up", 2, gm.playerLevel);
        assertEquals(50, gm.playerExp);
        GameHarness.waitFor(() -> GameManager.instance().mode == 9 && GameManager.instance().canSkip, 10000);
        assertTrue(gm.missionName.startsWith("获得"));
        Thread.sleep(2500);
        assertEquals("the reward dialog outlasts the level-up", 9, gm.mode);
        GameHarness.press(KEY_0);
        GameHarness.waitFor(() -> GameManager.instance().mode == 0, 5000);
        assertEquals("the next mission: talk to Zhou Yu", 1, GameState.getInstance().state);
    }

    @Test
    public void b_talkingToZhouYuRunsTheStoryScriptWithItsTransitions() throws Exception
    {
        GameManager gm = GameManager.instance();
        GameHarness.waitFor(() -> GameManager.instance().currentScript == null, 10000);
        gm.player.x = 595;
        gm.player.y = 208;
        GameHarness.waitFor(() -> GameUtil.currentMapId == 5 && GameManager.instance().mode == 0, 20000);
        MenuItem zhouYu = SpriteManager.groups[12][0];
        assertEquals(11, zhouYu.kind);
        gm.player.x = zhouYu.x - 20;
        gm.player.y = zhouYu.y;
        gm.player.facing = 0;
        GameHarness.waitFor(() -> GameManager.instance().canTalk, 3000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameManager.instance().mode == 9, 3000);
        assertEquals("talking to him completes mission_1", 2, gm.score);
        GameHarness.press(KEY_0);
        GameHarness.waitFor(() -> GameManager.instance().currentScript != null, 3000);
        assertEquals("story script 1 ran", 2, gm.storyNumber);
        boolean[] seen = new boolean[4];
        long end = System.currentTimeMillis() + 30000;
        while (gm.currentScript != null && System.currentTimeMillis() < end) {
            if (gm.dialogShowing)
                GameHarness.press(GameHarness.FIRE);
            seen[0] |= !gm.wipeOutDone;
            seen[1] |= !gm.wipeInDone;
            seen[2] |= !gm.fadeOutDone;
            seen[3] |= !gm.fadeInDone;
            Thread.sleep(10);
        }
        assertTrue("the script ended", gm.currentScript == null);
        for (int i = 0; i < seen.length; i++)
            assertTrue("transition " + i + " played", seen[i]);
    }
}
