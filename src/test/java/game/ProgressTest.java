/*
 * The steps share the static game and run in name order. step1 stores best level 7 before the menu
 * is reached, and each later step starts on the screen the previous one left. Levels are told
 * apart by the cube's starting tile and facing, checked through assertStart.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas;
import unnamed.HighScores;

/** Levels chosen and won with progress saved before the start: best level 7. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
   private static GameCanvas game;

   /**
    * A level's start position and facing identify which level opened.
    */
   private static void assertStart(int x, int y, int facing) {
      assertEquals(x, game.cube.tileX);
      assertEquals(y, game.cube.tileY);
      assertEquals(facing, game.cube.facing);
   }

   @Test
   public void step1SlotsWrapWithinTheUnlockedOnesAndSlotNStartsLevel2n() throws Exception {
      Host.start();
      Host.writeBestLevel(7);
      game = Host.toMenu(Host.RIGHT_SOFT);
      Host.menu(1);
      // With best level 7 the select shows slots 0 to 3 (levelDisplay 3), and up from slot 0 goes
      // round to 3.
      Host.waitFor("four slots", () -> Host.field("viewPhase") == 1 && Host.field("levelDisplay") == 3);
      Host.key(Host.RIGHT_SOFT, "viewPhase", 0);
      Host.key(Host.SELECT, "viewPhase", 1);
      Host.key(Host.UP, "highlightOption", 3);
      Host.key(Host.DOWN, "highlightOption", 0);
      Host.key(Host.DOWN, "highlightOption", 1);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertStart(6, 6, 1);
      assertEquals(1, game.board.grid[0][4]);
   }

   @Test
   public void step2TimeOutWithNoScoreGoesBackToTheMenu() {
      // Forcing the clock to 0 ends the round on screen 40. With nothing to enter, the game goes
      // straight back to the menu on the same canvas.
      game.timeLeft = 0;
      Host.waitForScreen(40);
      Host.waitForScreen(60);
      assertSame(game, Host.current());
   }

   @Test
   public void step3AWonLevelBelowTheBestLeavesTheStoreAlone() throws Exception {
      Host.menu(1);
      Host.key(Host.DOWN, "highlightOption", 1);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertStart(6, 6, 1);
      // This path ends on the target. After the win, screens 52 and 55 each need select, and then
      // the next level opens at (2,7) facing 4. The stored best stays 7 because the level won lies
      // below it.
      Host.roll("ULUUULUU");
      Host.waitForScreen(52);
      Host.key(Host.SELECT);
      Host.waitForScreen(55);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertStart(2, 7, 4);
      assertEquals(7, Host.readBestLevel());
   }

   @Test
   public void step4NameEntryBackStoresNothing() {
      // This time the timeout leads to the name Form. Its back command returns to the menu without
      // storing anything, so the top row keeps its default name.
      game.timeLeft = 0;
      Host.waitForScreen(40);
      Host.key(Host.SELECT);
      Host.waitFor("the name form", () -> Host.current() instanceof Form);
      Host.command("Назад");
      Host.waitForScreen(60);
      assertSame(game, Host.current());
      assertEquals("AAAA", new HighScores().names[0]);
   }

   @Test
   public void step5AfterLevel7TheWinScreenLeadsToNameEntry() throws Exception {
      Host.menu(1);
      Host.key(Host.UP, "highlightOption", 3);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      // Slot 3 opens at (0,4) facing 5. Winning it and then the following level stores best level
      // 8. Screen 55 then leads to screen 50 and, after select, to the name Form on screen 80.
      assertStart(0, 4, 5);
      Host.roll("UURRRRDRRDR");
      Host.waitForScreen(52);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertStart(1, 6, 3);
      Host.roll("RRRURURUUUU");
      Host.waitForScreen(55);
      assertEquals(8, Host.readBestLevel());
      Host.key(Host.SELECT);
      Host.waitForScreen(50);
      Host.key(Host.SELECT);
      Host.waitFor("the name form", () -> Host.current() instanceof Form);
      assertEquals(80, game.screen);
   }
}
