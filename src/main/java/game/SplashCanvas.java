/*
 * Shows a full-screen splash image and, after a delay, hands control to the midlet's game screen.
 * start runs run on a new thread, which sleeps for a time parsed from the first decoded string and
 * then asks the midlet to build and show the game screen. paint rebuilds the image from the
 * midlet's xBbt bytes and derives the draw position and anchor from digits in codes. Any failed
 * load, parse or check calls notifyDestroyed.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
   private RollMid midlet;
   /**
    * The static array is filled during class initialization, so it is ready before this instance
    * field reads its second entry.
    */
   private String codes = this.encoded[1];
   /**
    * Each string is stored XOR-masked and is unmasked once by decodeChars and then decodeString.
    */
   private static final String[] encoded = new String[]{decodeString(decodeChars("J\t*\u007f")), decodeString(decodeChars("J\n*~"))};

   public SplashCanvas(RollMid midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
   }

   public void start() {
      (new Thread(this)).start();
      // The timer thread is already running when the canvas becomes current, so the hand-off in
      // run can happen while paint is still being called.
      Display.getDisplay(this.midlet).setCurrent(this);
   }

   protected void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      Image image;
      int x;
      int y;
      int anchor;
      // Position and anchor are derived from the digit string; any mismatch quits.
      if ((image = this.loadImage()) != null
            && (x = this.shiftRight(this.getWidth())) > this.digitValue(this.codes.charAt(this.digitValue(this.codes.charAt(0))))
            && (y = this.shiftRight(this.getHeight())) > this.digitValue(this.codes.charAt(this.digitValue(this.codes.charAt(0))))
            && (anchor = this.shiftRight(this.digitValue(this.codes.charAt(0)) * this.digitValue(this.codes.charAt(1)))) == this.digitValue(this.codes.charAt(this.digitValue(this.codes.charAt(3))))) {
         // Because of the short-circuit &&, x, y and anchor are assigned only as far as the
         // earlier tests pass. The image is drawn only when all three tests succeed.
         graphics.drawImage(image, x, y, anchor);
      } else {
         this.quit();
      }
   }

   /**
    * The shift count is found through three nested lookups: the digit at codes[3] indexes codes,
    * and that digit indexes codes again. An arithmetic right shift by k divides by 2^k and rounds
    * toward negative infinity.
    */
   private int shiftRight(int value) {
      return value >> this.digitValue(this.codes.charAt(this.digitValue(this.codes.charAt(this.digitValue(this.codes.charAt(3))))));
   }

   private Image loadImage() {
      Image image = null;

      try {
         byte[] scrambled = this.midlet.xBbt;
         byte[] bytes = new byte[scrambled.length];

         for(int i = 0; i < bytes.length; ++i) {
            // Each byte is bitwise-complemented and then reduced by the digit at codes[1]. Bytes
            // whose index modulo the codes[0] digit equals the codes[2] digit get one added back.
            // A codes[0] digit of zero makes the modulo throw, which the catch turns into quit.
            byte value = (byte)(~scrambled[i] - this.digitValue(this.codes.charAt(1)));
            if (i % this.digitValue(this.codes.charAt(0)) == this.digitValue(this.codes.charAt(2))) {
               value = (byte)(value + 1);
            }

            bytes[i] = value;
         }

         // Bytes that do not form a decodable image throw here. The catch quits, and null is
         // returned, so paint quits as well.
         image = Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
         this.quit();
      }

      return image;
   }

   public int digitValue(char digit) {
      // Only the characters '0' to '9' parse; any other character throws NumberFormatException.
      return Integer.parseInt(String.valueOf(digit));
   }

   private void quit() {
      this.midlet.notifyDestroyed();
   }

   public void run() {
      try {
         // A parse failure, an interrupted sleep or any failure while creating the screen ends the
         // midlet.
         Thread.sleep(Long.parseLong(encoded[0]));
         this.midlet.createGameScreen();
         this.midlet.showGameScreen();
      } catch (Exception e) {
         this.quit();
      }

   }

   /**
    * Only a one-character array gets this extra XOR with 71; longer arrays pass through unchanged
    * to decodeString.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] = (char)(chars[0] ^ 71);
      }

      return chars;
   }

   /**
    * XORs each char with a key that cycles through five values by position. Because XOR undoes
    * itself, running the same pass again restores the input.
    */
   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 120;
            break;
         case 1:
            key = 57;
            break;
         case 2:
            key = 26;
            break;
         case 3:
            key = 79;
            break;
         default:
            key = 71;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars);
   }
}
