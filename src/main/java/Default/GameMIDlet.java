package Default;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Draw;
import unnamed.GameScreen;

/** The MIDlet the phone starts: it shows the game canvas and runs its loop. */
public final class GameMIDlet extends MIDlet
{
    private static GameMIDlet instance;
    private GameScreen screen;

    public GameMIDlet()
    {
        instance = this;
    }

    public static GameMIDlet getInstance()
    {
        return instance;
    }

    protected void startApp()
    {
        // startApp runs again after every pause, so the screen is built and its loop started only
        // on the first call.
        if (screen == null) {
            Draw.appHost = this;
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            screen.startLoop();
        }
    }

    protected void pauseApp()
    {
    }

    /** Ends the game loop and the application. */
    public void destroyApp(boolean unconditional)
    {
        // Clearing the flag stops the loop that startApp started; notifyDestroyed then tells the
        // platform that the MIDlet has ended.
        GameScreen.running = false;
        notifyDestroyed();
    }
}
