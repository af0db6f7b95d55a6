/*
 * The steps share the static game and run in name order, each continuing from the screen the
 * previous one left. The round's score moves into a fresh HighScores and into the canvas's scores
 * field. Both are read back at the end.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas;
import unnamed.HighScores;

/** Jobs 5 to 11 in one game from a new install: level 0 won, level 1 paused and lost, a name stored. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest {
   private static GameCanvas game;

   @Test
   public void step1Job5LevelSelectWithNoProgressHasOneSlotAndLevelZeroShowsTheInstructions() {
      game = Host.startToMenu();
      // A new store starts as ten default rows, named AAAA and scored 0 down to the tenth.
      HighScores table = new HighScores();
      assertEquals("AAAA", table.names[0]);
      assertEquals(0, table.scores[9]);
      Host.menu(1);
      Host.waitFor("one slot", () -> Host.field("viewPhase") == 1 && Host.field("levelDisplay") == 0);
      // One slot: up and down wrap onto it.
      Host.key(Host.UP);
      Host.key(Host.DOWN);
      Host.key(Host.DOWN);
      // Select reaches screen 20, and a second select opens the round (screen 30) at (0,7) facing
      // 0.
      Host.key(Host.SELECT);
      Host.waitForScreen(20);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      assertEquals(0, game.cube.tileX);
      assertEquals(7, game.cube.tileY);
      assertEquals(0, game.cube.facing);
      // grid is indexed [y][x], as TileRulesTest's board helper writes it, so this is the target
      // (value 1) at x 4, y 3.
      assertEquals(1, game.board.grid[3][4]);
   }

   @Test
   public void step2Job6PlayTheKeysRollTheCubeAndTheClockRuns() {
      int time = game.timeLeft;
      // The digit '6' rolls right just as the right key does. Facing goes from 0 to 5 on this roll
      // and from 5 to 2 on the next.
      Host.key('6');
      Host.waitFor("a step right", () -> game.cube.tileX == 1 && !game.cube.moving);
      assertEquals(5, game.cube.facing);
      Host.roll("R");
      assertEquals(2, game.cube.tileX);
      assertEquals(2, game.cube.facing);
      // More than five ticks must pass while the cube rests, so the clock runs without input.
      Host.waitFor("the clock", () -> game.timeLeft < time - 5);
   }

   @Test
   public void step3Job7RoundWonCountsTheBonusSavesTheLevelAndStartsTheNextRound() throws Exception {
      // From (2,7), RRUUUU ends at (4,3), the target, and screen 45 marks the win.
      Host.roll("RRUUUU");
      Host.waitForScreen(45);
      // timeLeft is read on screen 45. By screen 55 it has been counted down to 0.
      int time = game.timeLeft;
      Host.waitForScreen(52);
      Host.key(Host.SELECT);
      Host.waitForScreen(55);
      assertEquals(0, game.timeLeft);
      assertEquals(1, Host.readBestLevel());
      Host.waitForScreen(30);
      // Level 1 opens at (1,4) facing 1, and best level 1 is now stored.
      assertEquals(1, game.cube.tileX);
      assertEquals(4, game.cube.tileY);
      assertEquals(1, game.cube.facing);
      assertEquals(1, game.board.grid[3][7]);
      // The expected score is 500 plus the time rounded down to tens (1234 left adds 1230), with
      // 1000 more if the path crossed a gold tile.
      int gold = game.totalScore - 500 - time / 10 * 10;
      assertTrue("gold counted: " + gold, gold == 0 || gold == 1000);
   }

   @Test
   public void step4Job11PauseStopsTheClockAndTheRightSoftKeyResumes() throws Exception {
      // The right soft key pauses the round on screen 70, and the clock stays still for half a
      // second. The same key resumes it.
      Host.key(Host.RIGHT_SOFT);
      Host.waitForScreen(70);
      int time = game.timeLeft;
      Thread.sleep(500);
      assertEquals(time, game.timeLeft);
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the clock", () -> game.screen == 30 && game.timeLeft < time);

      // Hiding the canvas behind an Alert also pauses. Showing it again leaves the round on screen
      // 70 with the clock still, until the right soft key resumes it.
      RollMid.instance.display.setCurrent(new Alert("call"));
      Host.waitForScreen(70);
      RollMid.instance.display.setCurrent(game);
      Host.waitFor("the canvas", () -> Host.current() == game);
      int hidden = game.timeLeft;
      Thread.sleep(500);
      assertEquals(70, game.screen);
      assertEquals(hidden, game.timeLeft);
      Host.key(Host.RIGHT_SOFT);
      Host.waitForScreen(30);
   }

   @Test
   public void step5Job8TimeOutWithOver500LeadsToNameEntry() {
      // With the clock forced to 0 and a score over 500, select leads to the name Form on screen
      // 80.
      game.timeLeft = 0;
      Host.waitForScreen(40);
      Host.key(Host.SELECT);
      Host.waitFor("the name form", () -> Host.current() instanceof Form);
      assertEquals(80, game.screen);
   }

   @Test
   public void step6Job9NameEntryKeepsABlankNameAndStoresAGivenOne() {
      Form form = (Form) Host.current();
      ((TextField) form.get(0)).setString(" ");
      Host.command("ОК");
      assertSame(form, Host.current());
      assertEquals(80, game.screen);
      ((TextField) form.get(0)).setString("ZED");
      // A given name is stored as the top row with the game's total score, and the defaults move
      // down one.
      Host.command("ОК");
      Host.waitForScreen(60);
      assertSame(game, Host.current());
      HighScores table = new HighScores();
      assertEquals("ZED", table.names[0]);
      assertEquals(game.totalScore, table.scores[0]);
      assertEquals("AAAA", table.names[1]);
      assertEquals(0, table.scores[1]);
   }

   @Test
   public void step7Job10HighScoresShowTheStoredName() {
      Host.menu(4);
      // Entry 4 shows the canvas's own HighScores, read by reflection. Painting onto an off-screen
      // image checks that the page draws without throwing.
      HighScores shown = (HighScores) Host.get("scores");
      assertEquals("ZED", shown.names[0]);
      assertEquals(game.totalScore, shown.scores[0]);
      assertEquals("AAAA", shown.names[9]);
      game.paint(Image.createImage(240, 320).getGraphics());
   }
}
