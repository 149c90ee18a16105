package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

/** With music chosen on, play starts the track the code picks through the host's player; the in-game menu and hiding the canvas stop it. */
public class MusicTest
{
    @Test
    public void musicOnStartsTheMapsTrackAndPausingStopsIt() throws Exception
    {
        GameManager gm = GameHarness.toMainMenu(true);
        GameHarness.newGame();
        GameHarness.waitFor(() -> gm.currentTrack == 1 && player() != null && player().getState() == Player.STARTED, 5000);
        Player player = player();
        assertEquals("an ordinary map's track", 1, field("currentIndex"));
        assertEquals("audio/midi", player.getContentType());
        assertTrue("made by the host", ((List<?>) staticField(org.microemu.MIDletBridge.class, "players")).contains(player));

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> gm.mode == 19, 3000);
        assertEquals("the in-game menu stops it", Player.PREFETCHED, player.getState());
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor(() -> gm.mode == 0, 3000);
        assertEquals("leaving the menu starts it again", Player.STARTED, player.getState());

        GameHarness.screen().hideNotify();
        assertEquals("hiding the canvas stops it", Player.PREFETCHED, player.getState());
        GameHarness.press(GameHarness.DOWN);
        assertEquals("the key that resumes starts it again", Player.STARTED, player.getState());

        for (int i = 0; i < SoundPlayer.sounds.length; i++)
            assertTrue("track " + i + " is MIDI", MidiSystem.getSequence(new ByteArrayInputStream((byte[]) SoundPlayer.sounds[i][0])).getTickLength() > 0);
    }

    static Player player()
    {
        return (Player) field("player");
    }

    static Object field(String name)
    {
        return staticField(SoundPlayer.class, name);
    }

    private static Object staticField(Class<?> c, String name)
    {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(null);
            return value instanceof Byte ? Integer.valueOf((Byte) value) : value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
