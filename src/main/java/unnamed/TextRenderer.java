/*
 * Draws text on a MIDP Graphics and treats every character as one fixed width, taken from a
 * full-width CJK glyph, so lines and pages are cut by character count rather than at word
 * boundaries. drawWrapped calls splitPages to set charsPerLine. drawWrappedText then cuts the
 * lines, applies the anchor and draws each line through drawColoredText, where '^' toggles red
 * highlighting. scrollOffset carries marquee progress between drawScrollingText calls until
 * resetScroll clears it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    public int charsPerPage;
    private int charGap;
    public Font font;
    public int color;
    public int clipX;
    public int clipY;
    public int clipHeight;
    public int clipWidth;
    public boolean clipEnabled;
    /**
     * Width of the CJK glyph in the current font; layout uses it for every character.
     */
    private int charWidth;
    public int lineSpacing;
    public int lineHeight;
    /**
     * Pixel shift of the scrolling text; each drawScrollingText call lowers it by 3.
     */
    private int scrollOffset = 0;
    public int textLength;
    public int charsPerLine;
    public int linesPerPage;
    /**
     * Column of the next glyph within the line being drawn; drawColoredText resets it to 0 after
     * each line.
     */
    public byte columnIndex;
    public static int defaultSize = 12;
    public boolean highlightOn;

    public TextRenderer(Font font, int color) {
        this.charsPerPage = 0;
        this.color = 0;
        this.scrollOffset = 0;
        this.textLength = 0;
        this.charsPerLine = 0;
        this.linesPerPage = 0;
        this.columnIndex = 0;
        this.highlightOn = false;

        this.font = font;
        this.color = color;
        this.lineHeight = this.font.getHeight();
        this.font.charWidth(' ');
        this.charWidth = this.font.charWidth('啊');
    }

    /**
     * Only stores the rectangle; drawWrappedText applies it when clipEnabled is true.
     */
    public final void setClip(boolean isEnabled, int x, int y, int width, int height) {
        this.clipEnabled = isEnabled;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * A null font is ignored, and the previous font and its metrics stay in place.
     */
    public final void setFont(Font font) {
        if (font != null) {
            this.font = null;
            this.font = font;
            this.lineHeight = this.font.getHeight();
            this.font.charWidth(' ');
            this.charWidth = this.font.charWidth('啊');
        }
    }

    public final void resetScroll() {
        this.scrollOffset = 0;
    }

    /**
     * Text that fits inside width is drawn still. Longer text starts at the right edge and moves 3
     * pixels left per call. The clip is set to one line plus 4 pixels, and the full screen clip is
     * restored at the end.
     */
    public final void drawScrollingText(Graphics graphics, String text, int x, int y, int width) {
        graphics.setColor(this.color);
        graphics.setClip(x, y, width, this.lineHeight + 4);
        graphics.setFont(GameUtil.defaultFont);

        if (this.measureWidth(text) <= width) {
            graphics.drawString(text, x, y, 20);
        } else {
            graphics.drawString(text, x + this.scrollOffset + width, y, 20);
            this.scrollOffset -= 3;
        }
        // Restarts once the text has passed the left edge completely. With a width of 100 and a
        // text width of 60, this happens when the offset passes -160, on the 54th call.
        if (-this.scrollOffset > width + this.measureWidth(text)) {
            this.scrollOffset = 0;
        }
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Character count times the glyph width, with no gap; 5 characters at 12 pixels give 60.
     */
    public final int measureWidth(String text) {
        return this.font.charWidth('啊') * text.toCharArray().length;
    }

    /**
     * Sets the layout fields and cuts text into pages of charsPerPage characters. With a width of
     * 120 and a glyph width of 12, charsPerLine is 120 / 13 = 9. width and height must fit at
     * least one character and one line; otherwise charsPerPage is 0 and the division throws.
     */
    public final String[] splitPages(String text, int width, int height) {
        this.textLength = text.toCharArray().length;
        this.charsPerLine = width / (this.charWidth + this.getCharGap());
        this.linesPerPage = height / (this.lineHeight + this.lineSpacing);
        this.charsPerPage = this.charsPerLine * this.linesPerPage;
        // Rounds up: 20 characters at 18 per page give 19 / 18 + 1 = 2 pages. Empty text gives one
        // empty page, because -1 / 18 truncates to 0.
        int pageCount = (this.textLength - 1) / this.charsPerPage + 1;
        String[] pages = new String[pageCount];
        for (int i = 0; i < pageCount; ++i) {
            if (i == pageCount - 1) {
                pages[i] = text.substring(this.charsPerPage * i, this.textLength);
            } else {
                pages[i] = text.substring(this.charsPerPage * i, this.charsPerPage * (i + 1));
            }
        }
        return pages;
    }

    /**
     * Rounds the character count up to whole lines; 20 characters at 9 per line give 3.
     */
    public final int countLines(String text, int width) {
        int lineCount = 0;
        final int textLength = text.toCharArray().length;
        int charsPerLine = width / (this.charWidth + this.getCharGap());
        lineCount = textLength / charsPerLine;
        if (textLength % charsPerLine != 0) {
            ++lineCount;
        }
        return lineCount;
    }

    /**
     * splitPages runs only to set charsPerLine for drawWrappedText. The pages it returns are
     * dropped, and this method returns null.
     */
    public final Object[] drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
        this.splitPages(text, width, height);
        this.drawWrappedText(graphics, text, x, y, width, height, anchor);
        return null;
    }

    private Object[] drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
        // Rounds up to whole lines, so empty text gives 0 lines. '^' counts as a character here,
        // even though it takes no column when drawn.
        int lineCount = text.toCharArray().length / this.charsPerLine + 1;

        if (text.toCharArray().length % this.charsPerLine == 0) {
            --lineCount;
        }
        int totalHeight;
        // Only multi-line text adds lineSpacing to each line when computing its height.
        if (lineCount == 1) {
            totalHeight = lineCount * this.lineHeight;
        } else {
            totalHeight = lineCount * (this.lineSpacing + this.lineHeight);
        }
        final String[] lines = new String[lineCount];
        for (int i = 0; i < lineCount; ++i) {
            if (i == lineCount - 1) {
                lines[i] = text.substring(this.charsPerLine * i, text.toCharArray().length);
            } else {
                lines[i] = text.substring(this.charsPerLine * i, this.charsPerLine * (i + 1));
            }
        }
        // The masks are the MIDP anchor bits RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2).
        // For RIGHT and HCENTER, x moves to the right edge or the centre of the box.
        if ((anchor & 0x8) != 0x0) {
            x += width;
        } else if ((anchor & 0x1) != 0x0) {
            x += width / 2;
        }

        if ((anchor & 0x20) != 0x0) {
            y -= totalHeight;
        } else if ((anchor & 0x2) != 0x0) {
            // The shift binds more loosely than the minus, so this adds (height - totalHeight) /
            // 2; a height of 60 with a totalHeight of 36 moves y down by 12.
            y += height - totalHeight >> 1;
        }
        if (this.clipEnabled) {
            graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
        final int color = graphics.getColor();
        final Font font = graphics.getFont();
        graphics.setColor(this.color);
        graphics.setFont(this.font);
        for (int j = 0; j < lineCount; ++j) {
            int lineX = x;
            if ((anchor & 0x9) != 0x0) {
                // A right line ends at x and a centred one centres on it; '^' takes no column.
                int columns = 0;
                for (int k = 0; k < lines[j].length(); ++k) {
                    if (lines[j].charAt(k) != '^') {
                        ++columns;
                    }
                }
                lineX -= (anchor & 0x8) != 0x0 ? columns * this.getCharWidth() : columns * this.getCharWidth() / 2;
            }
            this.drawColoredText(graphics, lines[j], lineX, y);
            y += this.lineHeight;
        }

        // highlightOn carries across the lines of one call, so a '^' pair can span a line break;
        // clearing it here keeps the highlight from leaking into the next call.
        this.highlightOn = false;
        graphics.setColor(0);
        graphics.setColor(color);
        graphics.setFont(font);
        return lines;
    }

    /**
     * Always sets the gap to 1 and returns 1.
     */
    private int getCharGap() {
        this.charGap = 1;
        return this.charGap;
    }

    public final int getCharWidth() {
        return this.font.charWidth('啊');
    }

    /**
     * Resets the clip to the full screen first, so a clip stored with setClip does not apply here.
     */
    public final void drawPlainText(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(this.font);
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        graphics.setColor(this.color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws the shadow one pixel up and left, then the text over it. this.color stays set to color
     * afterwards, so later draws with this renderer use that colour. Null text draws nothing.
     */
    public final void drawShadowedText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int color, final int shadowColor) {
        if (text == null) {
            return;
        }
        this.color = shadowColor;
        this.drawPlainText(graphics, text, x - 1, y - 1, anchor);
        this.color = color;
        this.drawPlainText(graphics, text, x, y, anchor);
    }

    /**
     * Draws one glyph at a time at x + columnIndex * glyph width, with a top-left anchor (20).
     * Highlighted glyphs are drawn in 0xFF0000, and the rest in this.color.
     */
    public final void drawColoredText(Graphics graphics, final String text, final int x, final int y) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        for (int length = text.toCharArray().length, i = 0; i < length; ++i) {
            switch (text.toCharArray()[i]) {
                // '^' is not drawn and does not advance the column; it only toggles the highlight.
                case '^':
                    this.highlightOn = !this.highlightOn;
                    break;
                default:
                    if (this.highlightOn) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(this.color);
                    }
                    graphics.drawChar(text.toCharArray()[i], x + this.columnIndex * this.getCharWidth(), y, 20);
                    ++this.columnIndex;
                    break;
            }
        }
        this.columnIndex = 0;
    }
}
