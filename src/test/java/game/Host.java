package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.GameCanvas;
import unnamed.PlayerSprite;

/**
 * Starts the MIDlet as the host does, in MicroEmulator's Headless host in this JVM (one start per
 * JVM), and drives it with the phone's key codes.
 */
public final class Host {
   /**
    * Host key codes for the soft keys, select and the arrows; digit keys are passed as their
    * characters.
    */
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
      // The size reaches the device as strings; a size the splash layout does not fit makes the
      // MIDlet end itself, as SplashCheckTest shows.
      Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "" + width, "" + height, "game.RollMid"});
      // display is set only in startApp, so a non-null display means startApp has run.
      waitFor("the MIDlet to start", () -> RollMid.instance != null && RollMid.instance.display != null);
   }

   /** Starts the MIDlet and waits, without answering the sound prompt, for the game canvas. */
   public static GameCanvas startToGame() {
      start();
      waitFor("the game canvas", () -> current() instanceof GameCanvas);
      return game();
   }

   public static GameCanvas startToMenu() {
      start();
      return toMenu(RIGHT_SOFT);
   }

   /** From a started MIDlet to the main menu, answering the sound prompt with the given soft key. */
   public static GameCanvas toMenu(int soundAnswer) {
      waitFor("the game canvas", () -> current() instanceof GameCanvas);
      GameCanvas game = game();
      // Waits for state 1 so that the soft key answers the prompt.
      waitFor("the sound prompt", () -> game.introScreen.state == 1);
      key(soundAnswer);
      // Screen 5 is the title, where select leads through loading to menu screen 60.
      waitForScreen(5);
      key(SELECT);
      waitForScreen(60);
      return game;
   }

   /** Moves the main menu down to the given entry and selects it. */
   public static void menu(int entry) {
      // Each press waits for menuIndex to change, so keys are never queued ahead of the game; the
      // entries wrap, so pressing down always reaches the entry.
      while (game().menuIndex != entry) {
         int from = game().menuIndex;
         key(DOWN);
         waitFor("the next menu entry", () -> game().menuIndex != from);
      }
      key(SELECT);
   }

   /** Rolls the cube along a path of U, D, L and R, waiting for each step to be committed. */
   public static void roll(String path) {
      PlayerSprite cube = game().cube;
      for (int i = 0; i < path.length(); i++) {
         int x = cube.tileX, y = cube.tileY;
         // The letter's index in "UDLR" picks the key; any other letter gives -1 and throws
         // ArrayIndexOutOfBoundsException.
         key(new int[]{UP, DOWN, LEFT, RIGHT}["UDLR".indexOf(path.charAt(i))]);
         // A step counts only once the cube stops on another tile, so a blocked step times out
         // here.
         waitFor("step " + i + " of " + path, () -> !cube.moving && (cube.tileX != x || cube.tileY != y));
      }
   }

   /** Runs the current screen's command with the given label, as the host does for its soft key. */
   public static void command(String label) {
      DisplayAccess display = MIDletBridge.getMIDletAccess(RollMid.instance).getDisplayAccess();
      for (Enumeration e = display.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements(); ) {
         Command command = ((CommandUI) e.nextElement()).getCommand();
         // Labels must match exactly, and only the first match runs.
         if (command.getLabel().equals(label)) {
            display.commandAction(command, display.getCurrent());
            return;
         }
      }
      throw new AssertionError("no command " + label);
   }

   public static void writeBestLevel(int level) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new DataOutputStream(bytes).writeInt(level);
      RecordStore store = RecordStore.openRecordStore("level", true);
      // Each call adds a record, but readBestLevel reads only record 1, so call this on a fresh
      // store.
      store.addRecord(bytes.toByteArray(), 0, 4);
      store.closeRecordStore();
   }

   public static int readBestLevel() throws Exception {
      RecordStore store = RecordStore.openRecordStore("level", false);
      // Record 1 holds the level as the four-byte int written by writeInt.
      int level = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
      store.closeRecordStore();
      return level;
   }

   public static GameCanvas game() {
      return RollMid.instance.gameScreen;
   }

   /** Reads one of the game canvas's own fields, such as viewPhase, highlightOption or player. */
   public static Object get(String name) {
      try {
         java.lang.reflect.Field field = GameCanvas.class.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(game());
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   public static int field(String name) {
      // The cast fails for a field that does not hold an Integer.
      return (Integer) get(name);
   }

   /** Presses a key and waits for the game canvas's int field to take the given value. */
   public static void key(int code, String field, int value) {
      key(code);
      waitFor(field + " " + value, () -> field(field) == value);
   }

   public static Displayable current() {
      return RollMid.instance.display.getCurrent();
   }

   /** Hands a key to the host, which queues it for the current screen. */
   public static void key(int code) {
      DisplayAccess display = MIDletBridge.getMIDletAccess(RollMid.instance).getDisplayAccess();
      display.keyPressed(code);
      // Press and release go together, so the canvas sees one whole key stroke.
      display.keyReleased(code);
   }

   /** Whether the host has ended the MIDlet. */
   public static boolean ended() {
      // The host drops the MIDlet's context once it has ended, so a null context means ended.
      return MIDletBridge.getMIDletContext(RollMid.instance) == null;
   }

   /** Waits for a state with a generous limit: the game ticks every 100 ms on a noisy machine. */
   public static void waitFor(String what, Condition condition) {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            // The message adds the current screen number, when the canvas exists, to show where
            // the game stopped.
            throw new AssertionError("timed out waiting for " + what + (RollMid.instance == null || game() == null ? "" : " on screen " + game().screen));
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
