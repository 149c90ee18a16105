/*
 * Plays looping MIDI tracks, loaded when the class initialises, through one MMAPI Player kept in
 * static state. play builds a new player only when the requested track differs from the loaded
 * one, and otherwise restarts the existing one. release closes the player and its stream and
 * forgets the track, so the next play rebuilds it. Exceptions in play and stop are caught and
 * ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private static Player player;
    private static InputStream sourceStream;
    public static Object[][] sounds = new Object[0][];
    private static byte volume = 100;
    private static byte currentIndex = -1;

    /** The tracks that the game picks by number: /sound/N.mid, MIDI, looping. */
    static {
        sounds = new Object[4][];
        for (int i = 0; i < sounds.length; i++)
            sounds[i] = new Object[] { GameState.readBytes("/sound/" + i + ".mid"), new Byte((byte) 1), new Byte((byte) -1) };
    }
    private static final String[] mimeTypes = new String[] { 
        "audio/x-wav", 
        "audio/midi", 
        "audio/x-tone-seq", 
        "audio/amr" 
    };
    
    /**
     * Synchronized, and it returns at once if a track is already playing, so calling it every
     * frame does not restart the music.
     */
    public static final synchronized void play(int index)
    {
        // Volume starts full; a volume of 0 plays nothing.
        if (volume <= 0) return;
        if (isPlaying()) return;
        
        try {
            // For the same index the realized player is reused, so stop followed by play continues
            // from where it stopped.
            if (currentIndex != index) {
                release();
                sourceStream = new ByteArrayInputStream((byte[]) sounds[index][0]);
                player = Manager.createPlayer(sourceStream, mimeTypes[((Byte) sounds[index][1]).byteValue()]);
                player.realize();
                player.setLoopCount(((Byte) sounds[index][2]).byteValue());
                // The index is stored only after realize and setLoopCount succeed, so a failed
                // load leaves -1 and the next call tries again.
                currentIndex = (byte) index;
            }
            // Applies the stored volume to the player before starting.
            setVolume(volume);
            player.start();
        } catch (Exception e) {
            return;
        }
    }
    
    public static final void stop()
    {
        try {
            if (player != null)
                player.stop();
        } catch (MediaException e) {
            return;
        }
    }
    
    public static final void release()
    {
        if (player != null) {
            player.close();
            player = null;
        }
        
        if (sourceStream != null) {
            try {
                sourceStream.close();
            } catch (IOException e) {
            }
            sourceStream = null;
        }
        
        currentIndex = -1;
    }
    
    private static void setVolume(int level)
    {
        volume = (byte) level;
        
        if (player != null) {
            VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            vc.setLevel(level);
        }
    }
    
    public static final boolean isPlaying()
    {
        if (player != null && player.getState() == Player.STARTED)
            return true;
        return false;
    }
}
