/*
 * play starts level 0 once for the whole class. Each test then puts an empty 8x8 grid and the cube
 * in place through board, rolls through Host, and checks where the cube rests. NAME_ASCENDING runs
 * the target test, whose name starts with z, last, because it wins the round.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas;
import unnamed.PlayerSprite;

/** The tile rules of job 6 on boards set up through the game's own fields, in a running round. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TileRulesTest {
   private static GameCanvas game;
   private static PlayerSprite cube;

   @BeforeClass
   public static void play() {
      game = Host.startToMenu();
      Host.menu(1);
      Host.key(Host.SELECT);
      Host.waitForScreen(20);
      Host.key(Host.SELECT);
      Host.waitForScreen(30);
      cube = game.cube;
   }

   /** An empty board with the cube at (x, y) and the given cells, as triples of x, y and value. */
   private static void board(int x, int y, int facing, int... cells) {
      // timeLeft is raised to 9000 so the round cannot run out. The grid is indexed [y][x], so
      // each triple (x, y, value) lands in grid[y][x].
      game.timeLeft = 9000;
      game.board.grid = new int[8][8];
      cube.tileX = x;
      cube.tileY = y;
      cube.facing = facing;
      for (int i = 0; i < cells.length; i += 3) {
         game.board.grid[cells[i + 1]][cells[i]] = cells[i + 2];
      }
   }

   private static void waitAt(int x, int y) {
      // The cube counts as settled only at state 0 and not moving, so a tile effect still running
      // keeps the wait going.
      Host.waitFor("the cube at " + x + "," + y, () -> cube.tileX == x && cube.tileY == y && cube.state == 0 && !cube.moving);
   }

   @Test
   public void edgesIronBrokenWoodAndPostsBlock() {
      // A wall (2) sits at (4,3), broken wood (8) at (2,3) and 99 at (3,2). The cube ends one step
      // down at (3,4), with facing 0 turned to 1.
      board(3, 3, 0, 4, 3, 2, 2, 3, 8, 3, 2, 99);
      Host.key(Host.RIGHT);
      Host.key(Host.LEFT);
      Host.key(Host.UP);
      Host.roll("D");
      assertEquals(3, cube.tileX);
      assertEquals(4, cube.tileY);
      assertEquals(1, cube.facing);

      // In the corners (0,7) and (7,0) the cube ends at (0,6) and (6,0), one step in from the
      // edge.
      board(0, 7, 0);
      Host.key('4');
      Host.key('8');
      Host.roll("U");
      waitAt(0, 6);
      board(7, 0, 0);
      Host.key(Host.RIGHT);
      Host.key(Host.UP);
      Host.roll("L");
      waitAt(6, 0);
   }

   @Test
   public void woodBreaksBehindTheCubeAndThenBlocks() {
      // Wood (7) under the cube becomes broken wood (8) once the cube rolls off it. waitAt(4,2)
      // holds only if the left press did not take the cube back onto it.
      board(3, 3, 0, 3, 3, 7);
      Host.roll("R");
      assertEquals(8, game.board.grid[3][3]);
      Host.key(Host.LEFT);
      Host.roll("U");
      waitAt(4, 2);
   }

   @Test
   public void iceSlidesTheCubeOn() {
      // Ice at (3,3) and (4,3) carries one right roll from (2,3) on to (5,3), the first cell past
      // it.
      board(2, 3, 0, 3, 3, 3, 4, 3, 3);
      Host.roll("R");
      waitAt(5, 3);
   }

   @Test
   public void sandSendsTheCubeBack() {
      // Sand (4) at (3,3) puts the cube into state 2 and returns it to (2,3).
      board(2, 3, 0, 3, 3, 4);
      Host.roll("R");
      Host.waitFor("the sand", () -> cube.state == 2);
      waitAt(2, 3);
   }

   @Test
   public void aBombExplodesAndTheCubeRollsOn() {
      // A bomb (5) at (3,3) is cleared to 0 while the cube is in state 4, and the cube can still
      // roll down to (3,4).
      board(2, 3, 0, 3, 3, 5);
      Host.roll("R");
      Host.waitFor("rolling", () -> cube.state == 4);
      assertEquals(0, game.board.grid[3][3]);
      Host.roll("D");
      waitAt(3, 4);
   }

   @Test
   public void sixThrowsTheCubeToAFreeNeighbour() {
      // From a six (6) at (3,3), the neighbours at (2,3), (4,3) and (3,2) are walls, so the only
      // free one, (3,4), takes the cube.
      board(2, 3, 0, 3, 3, 6, 2, 3, 2, 4, 3, 2, 3, 2, 2);
      Host.roll("R");
      waitAt(3, 4);
   }

   @Test
   public void sixWithNoFreeNeighbourKeepsTheCubeOnItsTile() {
      // All four neighbours of (3,3) are closed: (2,3) becomes broken wood once left, and the
      // others are walls. The cube waits in state 3 until (3,4) is cleared, then lands there.
      board(2, 3, 0, 2, 3, 7, 3, 3, 6, 4, 3, 2, 3, 2, 2, 3, 4, 2);
      Host.roll("R");
      Host.waitFor("the throw", () -> cube.state == 3);
      waitAt(3, 3);
      game.board.grid[4][3] = 0;
      waitAt(3, 4);
   }

   @Test
   public void goldAddsAThousandAndLeavesTheBoard() {
      // Gold (9) adds 1000 to totalScore and is cleared to 0.
      board(2, 3, 0, 3, 3, 9);
      int score = game.totalScore;
      Host.roll("R");
      Host.waitFor("the gold", () -> game.totalScore == score + 1000);
      assertEquals(0, game.board.grid[3][3]);
   }

   @Test
   public void zTheTargetWinsOnlyWithFacingZero() {
      // The target at (3,3) reached with facing 5 does not win: the screen is still 30 after three
      // ticks. With facing set to 4 before rolling right, the cube arrives with facing 0 and wins
      // on screen 45.
      board(2, 3, 0, 3, 3, 1);
      Host.roll("R");
      assertEquals(5, cube.facing);
      int time = game.timeLeft;
      Host.waitFor("three ticks", () -> game.timeLeft < time - 3);
      assertEquals(30, game.screen);
      Host.roll("L");
      cube.facing = 4;
      Host.roll("R");
      Host.waitForScreen(45);
   }
}
