package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts under the host and paints the logos, the music question and the title. */
public class StartTest
{
    @Test
    public void paintsLogosThenMusicQuestionThenTitle() throws Exception
    {
        GameHarness.start();
        // The first logo's background, 0xff9200, compared at the 16-bit depth the host may keep.
        GameHarness.waitFor(() -> (GameHarness.pixel(2, 2) & 0xf8fcf8) == 0xf89000, 5000);
        GameHarness.waitFor(() -> GameHarness.pixel(2, 2) == 0xffffff, 5000);
        GameHarness.waitFor(() -> GameManager.instance().mode == 14 && GameManager.instance().imgFirstLogo == null, 5000);
        GameManager gm = GameManager.instance();
        assertEquals(1, gm.dialogScreen.phase);
        GameHarness.frames();
        assertEquals(0, GameHarness.pixel(2, 2));
        assertTrue("the question is written", anyLit(140, 180));

        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor(() -> GameManager.instance().dialogScreen.phase == 3, 5000);
        assertTrue("music chosen on", GameUtil.musicOn);
        GameHarness.frames();
        assertEquals(0x203060, GameHarness.pixel(160, 20));
    }

    private static boolean anyLit(int y0, int y1)
    {
        for (int y = y0; y <= y1; y++)
            for (int x = 0; x < GameScreen.screenWidth; x++)
                if (GameHarness.pixel(x, y) != 0)
                    return true;
        return false;
    }
}
