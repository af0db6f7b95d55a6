/*
 * Static UI helpers shared by the screens. They provide one small system font with its line
 * height, split text into lines on '|' or when it reaches a pixel width, draw soft-key labels in
 * the bottom corners of a 240x320 screen, load images that come back as null on failure, and open
 * a web page before quitting the application.
 */
package unnamed;

import game.RollMid;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ui {
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static int lineHeight;

   static {
      // Adds two pixels of spacing to the font height; the menus and footers use this as their row
      // pitch.
      lineHeight = font.getHeight() + 2;
   }

   public static final String[] wrapText(String text, int maxWidth) {
      return wrapTextWithFont(text, maxWidth, font, '|');
   }

   public static final String[] wrapTextWithFont(String text, int maxWidth, Font textFont, char separator) {
      String[] lines = null;
      Vector lineList = new Vector();
      int width = 0;
      int pos = 0;
      String line = "";
      // Appending '|' when it is missing makes the last line end in a break, so with wrapText's
      // separator it is stored.
      if (!text.endsWith("|")) {
         text = new StringBuffer(String.valueOf(text)).append("|").toString();
      }

      while(pos < text.length()) {
         char ch;
         if ((ch = text.charAt(pos)) == '\n' || ch == '\r') {
            ++pos;
         } else if ((width += textFont.charWidth(ch)) < maxWidth && ch != separator) {
            line = new StringBuffer(String.valueOf(line)).append(ch).toString();
            ++pos;
         } else {
            // A separator is consumed, while an overflowing character is not. Two separators in a
            // row give an empty line.
            if (ch == separator) {
               ++pos;
            }

            lineList.addElement(line);
            width = 0;
            line = "";
         }
      }

      lines = new String[lineList.size()];

      for(pos = 0; pos < lines.length; ++pos) {
         lines[pos] = (String)lineList.elementAt(pos);
      }

      System.gc();
      return lines;
   }

   public static final void drawFooter(Graphics graphics, String left, String right) {
      drawFooterColored(graphics, left, right, 16777215);
   }

   public static final void drawFooterColored(Graphics graphics, String left, String right, int color) {
      graphics.setColor(color);
      graphics.setFont(font);
      if (left != null && !left.equals("")) {
         graphics.drawString(left, 2, 318 - lineHeight, 0);
      }

      if (right != null && !right.equals("")) {
         // Right-aligns the label so that it ends two pixels from the right edge.
         graphics.drawString(right, 238 - font.stringWidth(right), 318 - lineHeight, 0);
      }

   }

   /**
    * Returns null when the resource cannot be read, so callers must check the result.
    */
   public static final Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         System.out.println(new StringBuffer("Image load error:").append(path).toString());
         e.printStackTrace();
      }

      return image;
   }

   public static final void openWebsite() {
      try {
         // platformRequest's boolean, which says whether the midlet must exit before the request
         // is served, is ignored; the application quits on both paths.
         RollMid.instance.platformRequest("http://forum.example/index.php?fid=19");
         RollMid.instance.gameScreen.quitApp();
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
         RollMid.instance.gameScreen.quitApp();
      }

   }
}
