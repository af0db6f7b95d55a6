package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas;
import unnamed.MenuScreen;

/** Jobs 4, 12, 13 and 15 with sound on and progress to level 2 saved; ends the MIDlet through ХАЛЯВА. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
   /**
    * Set in step1 and read by every later step.
    */
   private static GameCanvas game;

   /**
    * Fetched again on each call, because the game swaps players between tracks: step5 keeps the
    * old menu player to check that it was closed.
    */
   private static Player player() {
      return (Player) Host.get("player");
   }

   /**
    * A null player counts as not yet in the state, so the wait also covers the time before a track
    * exists.
    */
   private static void waitForMusic(int state) {
      Host.waitFor("the player in state " + state, () -> player() != null && player().getState() == state);
   }

   /**
    * Sends one key and waits until the in-game menu's selected entry equals the expected one. A
    * wrong move fails only after Host.waitFor's 60-second limit.
    */
   private static void menuKey(int code, int selected) {
      Host.key(code);
      Host.waitFor("menu entry " + selected, () -> game.menuScreen.selected == selected);
   }

   @Test
   public void step1Job4TheEntriesWrapBothWays() throws Exception {
      Host.start();
      // Best level 2 is written before the game reaches its menu, so it is read as saved progress.
      // The left soft key then answers the sound prompt with sound on.
      Host.writeBestLevel(2);
      game = Host.toMenu(Host.LEFT_SOFT);
      // There are eight entries, 0 to 7. Up, left and the keys '2' and '4' go from 0 round to 7,
      // and down, right, '8' and '6' go from 7 back to 0.
      Host.key(Host.UP, "menuIndex", 7);
      Host.key(Host.DOWN, "menuIndex", 0);
      Host.key(Host.LEFT, "menuIndex", 7);
      Host.key(Host.RIGHT, "menuIndex", 0);
      Host.key('2', "menuIndex", 7);
      Host.key('8', "menuIndex", 0);
      Host.key('4', "menuIndex", 7);
      Host.key('6', "menuIndex", 0);
   }

   @Test
   public void step2NewGameAsksPastLevel1AndYesClearsTheStoredProgress() throws Exception {
      // With progress stored, entry 0 first asks on screen 304. The right soft key declines and
      // returns to the menu, and the store still holds level 2.
      Host.key(Host.SELECT);
      Host.waitForScreen(304);
      Host.key(Host.RIGHT_SOFT);
      Host.waitForScreen(60);
      assertEquals(0, Host.field("viewPhase"));
      assertEquals(2, Host.readBestLevel());
      Host.key(Host.SELECT);
      Host.waitForScreen(304);
      // The left soft key accepts: it opens the level select (viewPhase 1) and writes 0 as the
      // best level.
      Host.key(Host.LEFT_SOFT);
      Host.waitForScreen(60);
      assertEquals(1, Host.field("viewPhase"));
      assertEquals(0, Host.readBestLevel());
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      // Without progress НОВАЯ goes straight to the level select.
      Host.key(Host.SELECT, "viewPhase", 1);
      // The level select is a phase of screen 60, not a screen of its own.
      assertEquals(60, game.screen);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
   }

   @Test
   public void step3Job13OptionsToggleSoundAndSelectAppliesIt() {
      // Sound was turned on at the prompt, so the menu track must already be playing.
      waitForMusic(Player.STARTED);
      Host.menu(3);
      Host.waitFor("the options", () -> Host.field("viewPhase") == 2);
      // Down then select turns sound off. The player only stops to PREFETCHED; it is not closed.
      Host.key(Host.DOWN);
      Host.key(Host.SELECT, "viewPhase", 0);
      assertFalse(game.soundOn);
      assertEquals(Player.PREFETCHED, player().getState());
      Host.key(Host.SELECT, "viewPhase", 2);
      // Up moves back to the on choice, and leaving with the right soft key still sets soundOn.
      // The player stays PREFETCHED, so this exit does not restart the track.
      Host.key(Host.UP);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      assertTrue(game.soundOn);
      assertEquals(Player.PREFETCHED, player().getState());
      Host.key(Host.SELECT, "viewPhase", 2);
      // Left then right leave the on choice in place, and this time select restarts the track.
      Host.key(Host.LEFT);
      Host.key(Host.RIGHT);
      Host.key(Host.SELECT, "viewPhase", 0);
      assertTrue(game.soundOn);
      waitForMusic(Player.STARTED);
   }

   @Test
   public void step4Job4HelpScoresAndCreditsReturn() {
      // Entries 4, 5 and 6 open viewPhases 3, 4 and 6. The help page closes with either soft key
      // and reopens with select.
      Host.menu(4);
      Host.waitFor("the scores", () -> Host.field("viewPhase") == 3);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      Host.menu(5);
      Host.waitFor("the help page", () -> Host.field("viewPhase") == 4);
      Host.key(Host.LEFT_SOFT, "viewPhase", 0);
      Host.key(Host.SELECT, "viewPhase", 4);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      Host.menu(6);
      Host.waitFor("the credits", () -> Host.field("viewPhase") == 6);
      // On the credits the left soft key and select go unwaited. The right soft key must still
      // reach viewPhase 0 and leave no aboutDialog behind.
      Host.key(Host.LEFT_SOFT);
      Host.key(Host.SELECT);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      assertEquals(null, game.aboutDialog);
   }

   @Test
   public void step5Job15MusicPausesWithFocusAndResumes() {
      // Putting an Alert on the display hides the canvas, which pauses the menu track to
      // PREFETCHED. Showing the canvas again restarts it.
      RollMid.instance.display.setCurrent(new Alert("call"));
      waitForMusic(Player.PREFETCHED);
      RollMid.instance.display.setCurrent(game);
      waitForMusic(Player.STARTED);
      Player menuTrack = player();
      // Entry 1 and select reach screen 20 and close the menu track. A second select opens the
      // round (screen 30) with a new player that stays PREFETCHED until the first roll.
      Host.menu(1);
      Host.key(Host.SELECT);
      Host.waitForScreen(20);
      assertEquals(Player.CLOSED, menuTrack.getState());
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertEquals(Player.PREFETCHED, player().getState());
      Host.roll("R");
      assertEquals(Player.STARTED, player().getState());
   }

   @Test
   public void step6Job12InGameMenu() {
      // The left soft key in a round opens the five-entry in-game menu on screen 301 and pauses
      // the round's track.
      Host.key(Host.LEFT_SOFT);
      Host.waitForScreen(301);
      assertArrayEquals(new String[]{"ПРОДОЛЖИТЬ", "ЗВУК", "ПОМОЩЬ", "В МЕНЮ", "ВЫХОД"}, game.menuScreen.options);
      assertEquals(Player.PREFETCHED, player().getState());
      // Up from entry 0 goes round to 4. The right soft key resumes the round: the clock falls
      // again and the track restarts.
      menuKey(Host.UP, 4);
      menuKey(Host.DOWN, 0);
      Host.key(Host.RIGHT_SOFT);
      int time = game.timeLeft;
      Host.waitFor("the clock", () -> game.screen == 30 && game.timeLeft < time);
      assertEquals(Player.STARTED, player().getState());

      Host.key(Host.LEFT_SOFT);
      Host.waitForScreen(301);
      MenuScreen menu = game.menuScreen;
      // Entry 1 opens a sound panel. Each select flips its first line between the two strings, and
      // soundOn follows the line.
      menuKey(Host.DOWN, 1);
      Host.key(Host.SELECT);
      Host.waitFor("the sound panel", () -> menu.soundPanel != null && menu.soundPanel.lines != null);
      assertEquals("Звук: да", menu.soundPanel.lines[0]);
      Host.key(Host.SELECT);
      Host.waitFor("the panel's sound off", () -> "Звук: нет".equals(menu.soundPanel.lines[0]));
      assertFalse(game.soundOn);
      Host.key(Host.SELECT);
      Host.waitFor("the panel's sound on", () -> "Звук: да".equals(menu.soundPanel.lines[0]));
      assertTrue(game.soundOn);
      // The right soft key returns from the panel, and later from the help (state 2), to the list
      // (state 0).
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the menu", () -> menu.state == 0);
      menuKey(Host.DOWN, 2);
      Host.key(Host.SELECT);
      Host.waitFor("the help", () -> menu.state == 2);
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the menu", () -> menu.state == 0);
      menuKey(Host.DOWN, 3);
      menuKey(Host.DOWN, 4);
      // Entry 4 reaches screen 302, as main menu entry 7 does in ExitTest, but here the right soft
      // key returns to the in-game menu instead.
      Host.key(Host.SELECT);
      Host.waitForScreen(302);
      Host.key(Host.RIGHT_SOFT);
      Host.waitForScreen(301);
      // Entry 3 asks a question (state 3). The right soft key declines. The left soft key accepts,
      // closing the round track and returning to the main menu, whose track starts again.
      menuKey(Host.UP, 3);
      Host.key(Host.SELECT);
      Host.waitFor("the question", () -> menu.state == 3);
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the menu", () -> menu.state == 0);
      Host.key(Host.SELECT);
      Host.waitFor("the question", () -> menu.state == 3);
      Player roundTrack = player();
      Host.key(Host.LEFT_SOFT);
      Host.waitForScreen(60);
      assertEquals(Player.CLOSED, roundTrack.getState());
      waitForMusic(Player.STARTED);
   }

   @Test
   public void step7Job4FreeOpensTheSiteAndQuits() {
      // MicroEmulator's host prints the request to open a page instead of opening one, so
      // System.out is captured to see it. The finally block restores it even when a wait times
      // out.
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      PrintStream out = System.out;
      System.setOut(new PrintStream(printed, true));
      try {
         Host.menu(2);
         Host.waitFor("the MIDlet to end", Host::ended);
         Host.waitFor("the site's request", () -> printed.toString().contains("handle the following URL: http://"));
      } finally {
         System.setOut(out);
      }
   }
}
