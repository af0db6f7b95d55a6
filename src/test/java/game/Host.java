package game;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Starts the MIDlet as the host does, in MicroEmulator's Headless host in this JVM (one start per
 * JVM), and drives it with the phone's key codes.
 */
public final class Host {
   public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

   public interface Condition {
      boolean holds();
   }

   private Host() {
   }

   public static void start() {
      start(240, 320);
   }

   public static void start(int width, int height) {
      Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "" + width, "" + height, "game.RollMid"});
      waitFor("the MIDlet to start", () -> RollMid.instance != null && RollMid.instance.display != null);
   }

   /** Starts the MIDlet and waits, without answering the sound prompt, for the given intro state. */
   public static GameCanvas startToGame() {
      start();
      waitFor("the game canvas", () -> current() instanceof GameCanvas);
      return game();
   }

   public static GameCanvas game() {
      return RollMid.instance.gameScreen;
   }

   public static Displayable current() {
      return RollMid.instance.display.getCurrent();
   }

   /** Hands a key to the host, which queues it for the current screen. */
   public static void key(int code) {
      MIDletBridge.getMIDletAccess(RollMid.instance).getDisplayAccess().keyPressed(code);
      MIDletBridge.getMIDletAccess(RollMid.instance).getDisplayAccess().keyReleased(code);
   }

   /** Whether the host has ended the MIDlet. */
   public static boolean ended() {
      return MIDletBridge.getMIDletContext(RollMid.instance) == null;
   }

   /** Waits for a state with a generous limit: the game ticks every 100 ms on a noisy machine. */
   public static void waitFor(String what, Condition condition) {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }

   public static void waitForScreen(int screen) {
      waitFor("screen " + screen, () -> game().screen == screen);
   }
}
