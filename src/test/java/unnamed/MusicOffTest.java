package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** With music chosen off, play asks the host for no player. */
public class MusicOffTest
{
    @Test
    public void musicOffStartsNoPlayer() throws Exception
    {
        GameHarness.toMainMenu(false);
        GameHarness.newGame();
        GameHarness.frames();
        assertNull(MusicTest.player());
    }
}
