package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text box along the bottom of the screen that shows its text a page at a time, letter by
 * letter. close() turns to the next page; closing the last page clears open, which tells that the
 * whole text was read.
 */
public final class DialogBox
{
    public static boolean active;
    /** Set while a text is shown, cleared once its last page has been closed. */
    public static boolean open;
    /** When set, update() turns the page on the 5 or fire key. */
    public boolean closeOnKey = true;
    private final TextRenderer renderer;
    private String[] pages = { "" };
    private int page;
    private int shown;

    public DialogBox(TextRenderer renderer)
    {
        this.renderer = renderer;
        // Each new box clears the shared static flag that an earlier box may have left set.
        open = false;
    }

    private int boxHeight()
    {
        return GameUtil.quarterScreenHeight;
    }

    public void setText(String text)
    {
        renderer.setFont(GameUtil.defaultFont);
        // A page holds the lines that show whole above the HUD, which is painted over the box's
        // foot: its panel and the portrait that stands 6 px above the panel.
        pages = renderer.splitPages(text.length() == 0 ? " " : text, GameScreen.screenWidth - 12,
                boxHeight() - GameManager.barHeight - 6 - 4);
        page = 0;
        shown = 0;
        open = true;
    }

    /** Shows two more letters; with closeOnKey, the 5 or fire key turns the page. */
    public void update()
    {
        // draw adds two as well, so a frame that calls both shows four more letters.
        shown += 2;
        if (closeOnKey && GameScreen.isPressed(262176))
            close();
    }

    public void close()
    {
        // A page that is still being written is completed first, so turning it takes a second
        // call.
        if (shown < pages[page].length()) {
            shown = pages[page].length();
        } else if (page < pages.length - 1) {
            page++;
            shown = 0;
        } else {
            open = false;
        }
    }

    public void draw(Graphics g)
    {
        shown += 2;
        // shown can pass the page length; min keeps substring in range.
        String text = pages[page].substring(0, Math.min(shown, pages[page].length()));
        renderer.setFont(GameUtil.defaultFont);
        renderer.color = 0;
        renderer.drawWrapped(g, text.length() == 0 ? " " : text, 6, GameScreen.screenHeight - boxHeight() + 4,
                GameScreen.screenWidth - 12, boxHeight() - 8, 20);
    }
}
