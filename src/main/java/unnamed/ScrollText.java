/*
 * Wraps a string into lines that carry inline style codes and draws them in a clipped box that
 * scrolls in one of three modes. setText measures with Draw's styled font at styledFontSize,
 * splits the text into lines, records style changes as runs and sizes the view. draw paints the
 * visible lines, switching style at each run, plus a scroll bar when the text overflowed.
 * handleInput moves scrollOffset from the frame's input and returns true when the reader is done.
 * Mode 0 scrolls freely by keys or drag, mode 1 pages, and mode 2 scrolls by itself; setText must
 * run before draw, which reads lines unchecked.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
    /**
     * Static, so it is shared by every instance; it is set when a box reaches its end and is never
     * reset here.
     */
    public static boolean atEnd = false;
    /**
     * Each mask ORs flags from GameScreen.keyToFlag: 4100 is code -1 or key 2, 8448 is code -2 or
     * key 8, 16400 is code -3 or key 4, and 327712 is code -5, the left soft key or key 5.
     * handleInput uses them for line back, line forward, page back and page forward/advance.
     */
    public static final int[] keyMasks = new int[] {
        4100, 8448, 16400, 327712
    };
    public int[] masks = keyMasks;
    public int scrollMode;
    private boolean overflowed;
    public int contentWidth;
    public int viewHeight;
    private int boxWidth;
    private int boxHeight;
    public String[] lines;
    private int pageHeight;
    private int lineSpacing;
    private int contentHeight;
    public int wrapWidth;
    public int bgColor;
    public int fgColor;
    public int altColor;
    public int trackColor = -10066330;
    public int thumbColor = -5592406;
    /**
     * Bit 1 shrinks the width to the longest line, bit 2 shrinks the height to the content when it
     * fits, and bit 4 grows the height to hold all content with no overflow check.
     */
    public int flags;
    public int fontStyle = 0;
    public int fontSize = 20;
    public int scrollStep = 1;
    private int holdCount = 0;
    private int scrollOffset;
    /**
     * Each run is {line index, char offset in that line, style, text colour, second colour}, kept
     * in text order.
     */
    private int[][] styleRuns;
    public int styledFontSize = 8;
    public int dragStartOffset;
    public int dragStartPointer;
    
    public ScrollText(int scrollMode, int boxWidth, int boxHeight, int fontColor, int strokeColor, int bgColor, int flags)
    {
        this.scrollMode = scrollMode;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.fgColor = fontColor;
        this.altColor = strokeColor;
        this.bgColor = bgColor;
        this.flags = flags;
        this.styleRuns = new int[0][];
    }
    
    public final void setText(String text)
    {
        // The font size is restored at the end, so callers' Draw settings are left unchanged.
        int savedFontSize = Draw.styledFont.getSize();
        Draw.setStyledFontSize(this.styledFontSize);
        
        clearText();
        // Read after the font size is set, so the spacing matches the font used for wrapping.
        this.lineSpacing = Draw.lineHeight + 2;
        
        Vector lineVector = new Vector();
        
        this.wrapWidth = this.boxWidth;
        this.overflowed = false;
        
        StringBuffer sb = new StringBuffer();
        int currentStyle = this.fontStyle;
        int currentFgColor = this.fgColor;
        int currentAltColor = this.altColor;
        int textLength = text.length();
        
        for (int i = 0; i < textLength; i++) {
            // Both newline and '|' end a line.
            if (text.charAt(i) == '\n' || text.charAt(i) == '|') {
                lineVector.addElement(sb.toString());
                sb.setLength(0);
            } else if (text.charAt(i) == '`') {
                // A backtick starts a style code: `sX (style), `cRRGGBB (text colour), `bRRGGBB (second colour)
                int oldLength = this.styleRuns.length;
                int[][] newStyleRuns = new int[oldLength + 1][];
                System.arraycopy(this.styleRuns, 0, newStyleRuns, 0, oldLength);
                this.styleRuns = newStyleRuns;
                this.styleRuns[oldLength] = new int[5];
                // The run is placed at the line being built and its current length, so it starts
                // exactly where the next visible char will go.
                this.styleRuns[oldLength][0] = lineVector.size();
                this.styleRuns[oldLength][1] = sb.length();
                
                // An unknown letter after the backtick records a run with the style unchanged, and
                // the letter is then read as ordinary text.
                switch (text.charAt(i + 1)) {
                    case 's':
                        switch (text.charAt(i + 2)) {
                            case 'S':
                                currentStyle = 256;
                                break;
                            case 'N':
                                currentStyle = 0;
                                break;
                            case 'C':
                                currentStyle = 170;
                                break;
                            case 'A':
                                currentStyle = 495;
                                break;
                        }
                        // Together with the loop's i++, this skips the backtick, 's' and the style
                        // letter.
                        i += 2;
                        break;
                    
                    case 'c':
                        // The six hex digits become an opaque colour, e.g. FF0000 gives
                        // 0xFFFF0000; i += 7 plus i++ skips all eight chars of the code.
                        currentFgColor = Integer.valueOf(text.substring(i + 2, i + 8), 16).intValue() | 0xff000000;
                        i += 7;
                        break;
                    
                    case 'b':
                        currentAltColor = Integer.valueOf(text.substring(i + 2, i + 8), 16).intValue() | 0xff000000;
                        i += 7;
                        break;
                }
                
                this.styleRuns[oldLength][2] = currentStyle;
                this.styleRuns[oldLength][3] = currentFgColor;
                this.styleRuns[oldLength][4] = currentAltColor;
            } else {
                sb.append(text.charAt(i));
                // Wrapping is per character: a char that makes the line too wide is taken back and
                // i-- makes it start the next line.
                if (Draw.textWidth(sb.toString()) > this.wrapWidth) {
                    sb.setLength(sb.length() - 1);
                    i--;
                    lineVector.addElement(sb.toString());
                    sb.setLength(0);
                }
            }
            
            // The last char flushes the line; text ending in a line break therefore adds a
            // trailing empty line, and empty text gives no lines at all.
            if (i == textLength - 1) {
                lineVector.addElement(sb.toString());
            }
            
            // Text does not fit: restart wrapping with room for a scroll bar
            if (this.scrollMode == 0 && !this.overflowed && (this.flags & 4) == 0) {
                // Checked only in mode 0 without flag 4, and at most once, because overflowed
                // stays true after the restart.
                int height = lineVector.size() * this.lineSpacing;
                // On the first overflow, wrapping starts again from scratch at 5 px narrower,
                // with the style runs and the current style dropped.
                if (height > this.boxHeight || (height == this.boxHeight && i < textLength - 1)) {
                    // E.g. boxHeight 60 and lineSpacing 14: a fifth line gives 70 > 60 and
                    // triggers; lines that exactly fill the box trigger too when text remains.
                    this.overflowed = true;
                    // -1 so the loop's i++ restarts at the first char.
                    i = -1;
                    this.wrapWidth = this.boxWidth - 5;
                    lineVector.removeAllElements();
                    sb.setLength(0);
                    this.styleRuns = new int[0][];
                    currentStyle = this.fontStyle;
                    currentFgColor = this.fgColor;
                    currentAltColor = this.altColor;
                }
            }
        }
        
        this.lines = new String[lineVector.size()];
        lineVector.copyInto(this.lines);
        this.contentHeight = this.lines.length * this.lineSpacing;
        
        // Flag 1 sets the width to the widest line, plus 5 for the scroll bar when the text
        // overflowed.
        if ((this.flags & 1) != 0) {
            this.wrapWidth = 0;
            for (int i = 0; i < this.lines.length; i++) {
                int width = Draw.textWidth(this.lines[i]);
                if (width > this.wrapWidth) {
                    this.wrapWidth = width;
                }
            }
            this.contentWidth = this.wrapWidth;
            if (this.overflowed) {
                this.contentWidth += 5;
            }
        } else {
            // Without flag 1, the bar fits inside boxWidth because wrapWidth was already reduced
            // by 5.
            this.contentWidth = this.boxWidth;
        }
        
        if ((this.flags & 4) != 0) {
            this.viewHeight = this.contentHeight;
            this.pageHeight = this.contentHeight;
        } else {
            // The box height rounded down to whole lines, e.g. 60 / 14 * 14 = 56.
            this.pageHeight = this.boxHeight / this.lineSpacing * this.lineSpacing;
            if ((this.flags & 2) != 0) {
                this.viewHeight = (this.contentHeight <= this.boxHeight) ? this.contentHeight : this.pageHeight;
            } else {
                this.viewHeight = this.boxHeight;
            }
        }
        
        // Mode 2 starts one view height below the top, so the text scrolls in from below.
        this.scrollOffset = (this.scrollMode == 2) ? -this.viewHeight : 0;
        
        Draw.setStyledFontSize(savedFontSize);
    }
    
    private void clearText()
    {
        if (this.lines != null) {
            this.styleRuns = null;
            this.styleRuns = new int[0][];
            this.lines = null;
        }
    }
    
    public final void draw(Graphics g, int x, int y)
    {
        Draw.fillBox(g, x, y, this.contentWidth, this.viewHeight, this.bgColor);
        
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        
        // Clipping to wrapWidth rather than contentWidth keeps text off the scroll bar; clipRect
        // intersects with any clip already set.
        g.clipRect(x, y, this.wrapWidth, this.viewHeight);
        
        int lineOffset;
        int drawY;
        
        if (this.scrollMode == 2 && this.scrollOffset < 0) {
            lineOffset = 0;
            drawY = -this.scrollOffset;
        } else {
            lineOffset = this.scrollOffset / this.lineSpacing;
            drawY = -this.scrollOffset % this.lineSpacing;
        }
        
        // Mode 1 stops at pageHeight, so only lines starting on the current page are drawn.
        int clipHeight = (this.scrollMode == 1) ? this.pageHeight : this.viewHeight;
        int savedFontSize = Draw.styledFont.getSize();
        Draw.setStyledFontSize(this.styledFontSize);
        
        int runIndex;
        int currentStyle = this.fontStyle;
        int currentFgColor = this.fgColor;
        int currentAltColor = this.altColor;
        
        // Find the style in effect at the first visible line
        for (runIndex = this.styleRuns.length - 1; runIndex >= 0; runIndex--) {
            // Only runs on earlier lines count here; runs on the first visible line are applied
            // inside the line loop. If none is found, runIndex ends at -1 and becomes 0 below.
            if (this.styleRuns[runIndex][0] < lineOffset) {
                currentStyle = this.styleRuns[runIndex][2];
                currentFgColor = this.styleRuns[runIndex][3];
                currentAltColor = this.styleRuns[runIndex][4];
                break;
            }
        }
        
        runIndex++;
        
        for (int line = lineOffset; line < this.lines.length && drawY < clipHeight; line++) {
            int lineRunStart = 0;
            int drawX = x;
            
            // Each run on this line draws the text before it in the old style and then switches
            // style. Setting runIndex lets later lines resume the scan from here.
            for (int run = runIndex; run < this.styleRuns.length; run++) {
                if (this.styleRuns[run][0] == line) {
                    String segment = this.lines[line].substring(lineRunStart, this.styleRuns[run][1]);
                    lineRunStart = this.styleRuns[run][1];
                    runIndex = run;
                    
                    Draw.drawStyledText(g, segment, currentFgColor, currentAltColor, drawX, y + drawY, this.wrapWidth, Draw.lineHeight, currentStyle, this.fontSize);
                    drawX += Draw.textWidth(segment);
                    
                    currentStyle = this.styleRuns[run][2];
                    currentFgColor = this.styleRuns[run][3];
                    currentAltColor = this.styleRuns[run][4];
                }
            }
            
            // The rest of the line after the last run is drawn in the style now in effect.
            String remaining = this.lines[line].substring(lineRunStart, this.lines[line].length());
            Draw.drawStyledText(g, remaining, currentFgColor, currentAltColor, drawX, y + drawY, this.wrapWidth, Draw.lineHeight, currentStyle, this.fontSize);
            drawY += this.lineSpacing;
        }
        
        Draw.setStyledFontSize(savedFontSize);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        
        if (this.overflowed) {
            int scrollBarX = x + this.contentWidth - 5;
            int scrollBarY = y + 5 - 1;
            int scrollBarHeight = this.viewHeight - 8;
            
            // Two 5-pixel end boxes and a track between them, with a three-pixel arrow of dots
            // drawn in each end below.
            Draw.drawBorder(g, scrollBarX, y, 5, 5, 1, this.trackColor);
            Draw.drawBorder(g, scrollBarX, y + this.viewHeight - 5, 5, 5, 1, this.trackColor);
            Draw.drawBorder(g, scrollBarX, scrollBarY, 5, scrollBarHeight, 1, this.trackColor);
            
            // Thumb length is proportional to the visible share; e.g. viewHeight 56 and
            // contentHeight 140 give a track of 48 and a thumb of 46 * 56 / 140 = 18.
            int thumbHeight = (scrollBarHeight - 2) * this.viewHeight / this.contentHeight;
            if (thumbHeight < 1) thumbHeight = 1;
            
            // Thumb position is proportional to the offset; in the same example an offset of 42
            // gives 28 * 42 / 84 + 1 = 15.
            int thumbY = (scrollBarHeight - 2 - thumbHeight) * this.scrollOffset / (this.contentHeight - this.viewHeight) + 1;
            
            Draw.fillBox(g, scrollBarX + 2, y + 1, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 1, y + 2, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 3, y + 2, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 2, y + this.viewHeight - 2, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 1, y + this.viewHeight - 3, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 3, y + this.viewHeight - 3, 1, 1, this.thumbColor);
            Draw.fillBox(g, scrollBarX + 1, scrollBarY + thumbY, 3, thumbHeight, this.thumbColor);
        }
    }
    
    public final boolean handleInput()
    {
        // No text counts as already finished.
        if (this.lines == null || this.lines.length == 0)
            return true;
        
        switch (this.scrollMode) {
            case 0:
                if (GameScreen.isPressed(134217728)) {
                    this.dragStartPointer = GameScreen.touchY;
                    this.dragStartOffset = this.scrollOffset;
                } else if (GameScreen.wasHeldLast(134217728)) {
                    // The new offset is the start offset plus how far the pointer moved up, so
                    // dragging upward scrolls forward.
                    this.scrollOffset = -GameScreen.touchY + this.dragStartPointer + this.dragStartOffset;
                }
                
                // A new press acts at once; a held key repeats only after more than five held
                // frames. At most one of the four actions runs per frame, in this order.
                if ((this.holdCount > 5 && GameScreen.wasHeldLast(this.masks[0])) || GameScreen.isPressed(this.masks[0])) {
                    this.scrollOffset -= this.lineSpacing;
                } else if ((this.holdCount > 5 && GameScreen.wasHeldLast(this.masks[1])) || GameScreen.isPressed(this.masks[1])) {
                    this.scrollOffset += this.lineSpacing;
                } else if ((this.holdCount > 5 && GameScreen.wasHeldLast(this.masks[2])) || GameScreen.isPressed(this.masks[2])) {
                    this.scrollOffset -= this.pageHeight;
                } else if ((this.holdCount > 5 && GameScreen.wasHeldLast(this.masks[3])) || GameScreen.isPressed(this.masks[3])) {
                    // Page forward on the last page returns true instead of moving, so the advance
                    // key ends the text.
                    if (this.scrollOffset < this.contentHeight - this.viewHeight) {
                        this.scrollOffset += this.pageHeight;
                    } else {
                        return true;
                    }
                }
                
                if (GameScreen.wasHeldLast(this.masks[0] | this.masks[1] | this.masks[2] | this.masks[3])) {
                    this.holdCount++;
                } else {
                    this.holdCount = 0;
                }
                
                // The bottom clamp runs before the top clamp, so text shorter than the view ends
                // at offset 0; atEnd is set whenever the bottom is reached.
                if (this.scrollOffset + this.viewHeight > this.contentHeight) {
                    this.scrollOffset = this.contentHeight - this.viewHeight;
                    atEnd = true;
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                break;
            
            case 1:
                // The advance key or a pointer press turns the page; when no next page starts
                // inside the content, the text is finished.
                if (GameScreen.isPressed(this.masks[3] | 0x8000000)) {
                    if (this.scrollOffset + this.pageHeight < this.contentHeight) {
                        this.scrollOffset += this.pageHeight;
                    } else {
                        atEnd = true;
                        return true;
                    }
                }
                break;
            
            case 2:
                // Scrolls scrollStep pixels per frame, four times as fast while masks[1] is held.
                if (GameScreen.wasHeldLast(this.masks[1])) {
                    this.scrollOffset += this.scrollStep << 2;
                } else {
                    this.scrollOffset += this.scrollStep;
                }
                
                // Once the text has scrolled fully past the top, the offset resets to start again
                // from below and the call reports the end.
                if (this.scrollOffset >= this.contentHeight) {
                    this.scrollOffset = -this.viewHeight;
                    atEnd = true;
                    return true;
                }
                break;
        }
        
        return false;
    }
}
