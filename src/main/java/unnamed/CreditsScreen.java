/*
 * Shows a full-screen page of centred, word-wrapped text over an optional image, inside a white
 * border and above a footer with two captions. setText wraps the text and picks a starting offset.
 * Each paint call counts a tick and, when the text is taller than the area above the footer, moves
 * it up 10 pixels on every sixth call, restarting it from the bottom once it has scrolled off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {

    public Image image;
    public int scrollY = 0;
    public int textColor = 0xffffff;
    public String[] lines;
    public String rightCaption = "";
    public String leftCaption = "";
    public int ticks;

    public CreditsScreen() {
    }

    public CreditsScreen(String text) {
        setText(text);
    }

    public void setImage(String resource) {
        image = Ui.loadImage(resource);
    }

    public void setText(String text) {
        ticks = 0;
        scrollY = 230 - Ui.lineHeight - Ui.lineHeight; // Start at bottom
        // Lines are wrapped to 220 pixels, leaving 10 pixels on each side of the 240-pixel screen.
        lines = Ui.wrapText(text, 240 - 20);
        // Text that fits in 320 - 10 - lineHeight pixels is centred and never scrolls; e.g. with
        // lineHeight 20 and 10 lines, 200 fits in 290, so scrollY becomes (290 - 200) >> 1 = 45.
        if (lines.length * Ui.lineHeight <= 320 - 10 - Ui.lineHeight) {
            scrollY = (320 - 10 - Ui.lineHeight - lines.length * Ui.lineHeight) >> 1;
        }
    }

    public void setCaption(String leftCaption, String rightCaption) {
        this.leftCaption = leftCaption;
        this.rightCaption = rightCaption;
    }

    public void paint(Graphics g) {
        ticks++;

        g.setFont(Ui.font);
        g.setClip(0, 0, 240, 320);

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.setColor(0xffffff);
        g.drawRect(1, 1, 240 - 3, 320 - 3);

        if (image != null) {
            g.drawImage(image, (240 - image.getWidth()) >> 1, (320 - image.getHeight()) / 3, 0);
        }

        // ticks is bumped before this test and reset to 0 after a scroll, so a scroll happens on
        // paints 6, 12, 18 and so on.
        if (lines != null && ticks > 5) {
            if (lines.length * Ui.lineHeight > 320 - 10 - Ui.lineHeight) {
                ticks = 0;

                scrollY -= 10; // Scroll pixels

                // Once the bottom of the last line has risen above y = 10, the block starts again
                // just above the footer area.
                if (scrollY + lines.length * Ui.lineHeight < 10) {
                    scrollY = 320 - 10 - Ui.lineHeight - Ui.lineHeight; // Start at bottom
                }
            }
        }

        g.setColor(textColor);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                int y = scrollY + i * Ui.lineHeight;
                // Lines wholly above the top are skipped, and drawing stops at the first line that
                // would start inside the footer area.
                if (y + Ui.lineHeight < 0) {
                    continue;
                }
                if (y > 320 - 10 - Ui.lineHeight) {
                    break;
                }
                g.drawString(lines[i], (240 - g.getFont().stringWidth(lines[i])) >> 1, y, 0);
            }
        }
        Ui.drawFooter(g, leftCaption, rightCaption);
    }
}
