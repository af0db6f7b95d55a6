/*
 * Holds an 8x8 board of integer tile codes for a puzzle in which the game's cube moves across
 * cells, and draws it in isometric projection. loadLevel loads the tile images, bumping
 * game.frameCounter and calling repaint after each step, and then fills the grid with a fixed
 * layout for the level plus one gold tile at a random empty cell. draw is called each frame: it
 * renders tiles back to front, plays queued wood and tan animations and advances the shared frame
 * counter. interact reads the tile under the cube (grid[tileY][tileX]) and changes the cube's
 * state, the score or the win flag.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
   private GameCanvas game;
   private Image targetImage;
   private Image ironImage;
   private Image iceImage;
   private Image sandImage;
   private Image woodImage;
   private Image bombImage;
   private Image goldImage;
   private Image tanImage;
   /**
    * Indexed as grid[row][col], where row is the cube's tileY and col is its tileX. Codes 1 to 9
    * are drawn. Codes 0, 10 and 99 are not drawn and have no effect in interact.
    */
   public int[][] grid;
   /**
    * Animation tick shared by all animated tiles. It runs 0..120 and is taken modulo 2, 3 or 4 to
    * pick a sprite-strip frame.
    */
   private int frame;
   /**
    * Each entry is int[]{x, y, step}, with step counting 0..2 before the entry is removed.
    */
   private Vector woodEffects;
   private Vector tanEffects;

   public GameBoard(GameCanvas game) {
      this.game = game;
      this.woodEffects = new Vector();
      this.tanEffects = new Vector();
   }

   /**
    * Images are reloaded on every call. An IOException skips the loads that remain and keeps the
    * images that were already set. When keepBoard is true, only frame is reset; the grid, the
    * effects and timeLeft stay as they were.
    */
   public final void loadLevel(int level, boolean keepBoard) {
      try {
         this.targetImage = Image.createImage("/target.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.ironImage = Image.createImage("/luzhang.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.iceImage = Image.createImage("/ice.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.sandImage = Image.createImage("/sand.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.woodImage = Image.createImage("/wood.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.bombImage = Image.createImage("/bomb.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.tanImage = Image.createImage("/tan.png");
         ++this.game.frameCounter;
         this.game.repaint();
         this.goldImage = Image.createImage("/gold.png");
         ++this.game.frameCounter;
         this.game.repaint();
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.frame = 0;
      if (!keepBoard) {
         this.woodEffects.removeAllElements();
         this.tanEffects.removeAllElements();
         this.grid = null;
         this.grid = new int[8][8];

         for(int row = 0; row < this.grid.length; ++row) {
            for(int col = 0; col < this.grid[row].length; ++col) {
               this.grid[row][col] = 0;
            }
         }

         ++this.game.frameCounter;
         this.game.repaint();
         // Corners are marked 99. They are never drawn, and because they are nonzero, the gold
         // search below never picks them.
         this.grid[0][0] = 99;
         this.grid[7][7] = 99;
         // A level outside 0..7 leaves only the two corners set and does not change game.timeLeft.
         switch(level) {
         case 0:
            this.grid[3][4] = 1;
            this.grid[7][0] = 10;
            this.game.timeLeft = 750;
            break;
         case 1:
            this.grid[3][7] = 1;
            this.grid[4][1] = 10;
            this.grid[2][7] = 2;
            this.grid[2][6] = 2;
            this.grid[3][6] = 2;
            this.grid[4][6] = 2;
            this.game.timeLeft = 750;
            break;
         case 2:
            this.grid[0][4] = 1;
            this.grid[6][6] = 10;
            this.grid[6][4] = 3;
            this.grid[0][5] = 3;
            this.grid[0][3] = 4;
            this.grid[1][5] = 2;
            this.grid[1][3] = 2;
            this.grid[4][2] = 7;
            this.grid[4][4] = 7;
            this.game.timeLeft = 750;
            break;
         case 3:
            this.grid[1][5] = 1;
            this.grid[7][2] = 10;
            this.grid[1][4] = 2;
            this.grid[1][6] = 2;
            this.grid[1][1] = 3;
            this.grid[0][5] = 4;
            this.grid[3][6] = 5;
            this.grid[5][5] = 6;
            this.grid[3][2] = 7;
            this.grid[6][4] = 7;
            this.game.timeLeft = 900;
            break;
         case 4:
            this.grid[6][7] = 1;
            this.grid[7][3] = 10;
            this.grid[6][6] = 2;
            this.grid[6][4] = 2;
            this.grid[6][3] = 2;
            this.grid[6][2] = 2;
            this.grid[7][2] = 2;
            this.grid[1][6] = 3;
            this.grid[1][1] = 3;
            this.grid[4][2] = 4;
            this.grid[4][3] = 4;
            this.grid[4][4] = 4;
            this.grid[2][3] = 5;
            this.grid[7][6] = 6;
            this.game.timeLeft = 900;
            break;
         case 5:
            this.grid[1][6] = 1;
            this.grid[7][0] = 10;
            this.grid[3][0] = 2;
            this.grid[6][1] = 2;
            this.grid[7][3] = 2;
            this.grid[5][4] = 2;
            this.grid[4][2] = 4;
            this.grid[2][1] = 4;
            this.grid[1][4] = 4;
            this.grid[3][5] = 5;
            this.grid[0][7] = 6;
            this.grid[7][6] = 6;
            this.grid[1][5] = 7;
            this.grid[1][7] = 7;
            this.grid[0][6] = 7;
            this.grid[2][6] = 7;
            this.game.timeLeft = 900;
            break;
         case 6:
            this.grid[4][7] = 1;
            this.grid[4][0] = 10;
            this.grid[4][1] = 2;
            this.grid[5][1] = 2;
            this.grid[6][5] = 3;
            this.grid[7][0] = 4;
            this.grid[6][1] = 4;
            this.grid[5][4] = 4;
            this.grid[3][1] = 5;
            this.grid[7][2] = 5;
            this.grid[2][5] = 5;
            this.grid[0][7] = 6;
            this.grid[1][0] = 6;
            this.grid[3][7] = 7;
            this.grid[5][7] = 7;
            this.grid[3][6] = 7;
            this.grid[4][6] = 7;
            this.grid[5][6] = 7;
            this.game.timeLeft = 1050;
            break;
         case 7:
            this.grid[0][6] = 1;
            this.grid[6][1] = 10;
            this.grid[0][1] = 2;
            this.grid[2][2] = 2;
            this.grid[3][5] = 2;
            this.grid[6][5] = 2;
            this.grid[5][7] = 2;
            this.grid[4][4] = 3;
            this.grid[4][2] = 4;
            this.grid[5][3] = 4;
            this.grid[1][3] = 5;
            this.grid[5][2] = 5;
            this.grid[3][7] = 5;
            this.grid[7][0] = 5;
            this.grid[7][4] = 6;
            this.grid[3][0] = 6;
            this.grid[6][0] = 7;
            this.grid[6][2] = 7;
            this.grid[5][1] = 7;
            this.grid[7][1] = 7;
            this.grid[0][5] = 7;
            this.grid[0][7] = 7;
            this.grid[1][6] = 7;
            this.game.timeLeft = 1050;
         }

         // The search starts at (0,0), which is always 99, so at least one random pick happens.
         // Each coordinate is |nextInt() % 8|, which lies in 0..7. For example, nextInt() = -13
         // gives -13 % 8 = -5, and then 5.
         int col = 0;
         int row = 0;

         // Pick random cells until an empty one is found for the gold.
         for(; this.grid[row][col] != 0; col = Math.abs(this.game.random.nextInt() % 8), row = Math.abs(this.game.random.nextInt() % 8)) {
         }

         // Code 9 is gold. It is animated in draw and collected in interact.
         this.grid[row][col] = 9;
      }
   }

   /**
    * Drops every tile image, with the same progress step after each one. draw must not run again
    * until loadLevel has reloaded the images.
    */
   public final void releaseImages() {
      this.targetImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.ironImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.iceImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.sandImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.woodImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.bombImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.tanImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
      this.goldImage = null;
      ++this.game.frameCounter;
      this.game.repaint();
   }

   public final void draw(Graphics graphics) {
      // Moves the origin so that cell (row, col) maps to ((col+row)*16, (row-col)*16). For
      // example, row 7, col 0 gives (112, 112), which is screen point (120, 296).
      graphics.translate(8, 184);

      for(int row = 0; row < this.grid.length; ++row) {
         // Within a row, higher columns have smaller y and sit further back, so they are drawn
         // first; later rows lie lower and are drawn over earlier ones.
         for(int col = this.grid[row].length - 1; col >= 0; --col) {
            // Resets the clip to the whole 240x320 screen in translated coordinates, because the
            // sprite cases narrow it for the previous cell.
            graphics.setClip(-8, -184, 240, 320);
            switch(this.grid[row][col]) {
            case 1:
               // Anchor 33 is HCENTER|BOTTOM, so the target and iron sprites stand on the cell
               // point.
               graphics.drawImage(this.targetImage, (col + row) * 16, (row - col) * 16, 33);
               break;
            case 2:
               graphics.drawImage(this.ironImage, (col + row) * 16, (row - col) * 16, 33);
               break;
            case 3:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               // The clip is a 32x32 window, and the strip is shifted left by 32 pixels per frame
               // so one frame shows through. For example, ice at row 2, col 1 with frame 5 gives 5
               // % 3 = 2, so the strip starts at x = 32 - 64 = -32 and the third frame is visible.
               graphics.drawImage(this.iceImage, (col + row - 1) * 16 - this.frame % 3 * 32, (row - col - 2) * 16, 20);
               break;
            case 4:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               graphics.drawImage(this.sandImage, (col + row - 1) * 16 - this.frame % 4 * 32, (row - col - 2) * 16, 20);
               break;
            case 5:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               graphics.drawImage(this.bombImage, (col + row - 1) * 16 - this.frame % 2 * 32, (row - col - 2) * 16, 20);
               break;
            case 6:
               // Tan uses a 60-pixel-high window. An even col+row shows the strip's lower 60 rows;
               // an odd col+row shows the top 60.
               graphics.setClip((col + row - 1) * 16, (row - col) * 16 - 60, 32, 60);
               graphics.drawImage(this.tanImage, (col + row - 1) * 16, (row - col) * 16 - 120 + (col + row) % 2 * 60, 20);
               break;
            case 7:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               graphics.drawImage(this.woodImage, (col + row - 1) * 16, (row - col - 2) * 16, 20);
               break;
            case 8:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               // Code 8 always shows the third 32-pixel frame of the wood strip, the frame a wood
               // effect ends on.
               graphics.drawImage(this.woodImage, (col + row - 1) * 16 - 64, (row - col - 2) * 16, 20);
               break;
            case 9:
               graphics.setClip((col + row - 1) * 16, (row - col - 2) * 16, 32, 32);
               graphics.drawImage(this.goldImage, (col + row - 1) * 16 - this.frame % 2 * 32, (row - col - 2) * 16, 20);
            }
         }
      }

      // Effects are drawn after every tile, so they sit on top of the board and inside the same
      // translated space.
      this.drawWoodEffects(graphics);
      this.drawTanEffects(graphics);
      graphics.translate(-8, -184);
      graphics.setClip(0, 0, 240, 320);
      // Wraps back to 0 after reaching 120, so the cycle has 121 ticks.
      if (this.frame < 120) {
         ++this.frame;
      } else {
         this.frame = 0;
      }

   }

   /**
    * For ice, sand, bomb and tan, the cube's frame and state are set only when cube.frame is 0;
    * otherwise the break leaves everything unchanged. Gold is collected whatever the frame.
    */
   public final void interact() {
      switch(this.grid[this.game.cube.tileY][this.game.cube.tileX]) {
      case 1:
         if (this.game.cube.facing == 0) {
            // Winning needs the cube both on the target cell and with facing 0.
            this.game.roundWon = true;
         }

         return;
      case 2:
      case 7:
      case 8:
      default:
         return;
      case 3:
         if (this.game.cube.frame == 0) {
            this.game.cube.frame = 3;
            this.game.cube.state = 1;
            return;
         }
         break;
      case 4:
         if (this.game.cube.frame == 0) {
            this.game.cube.frame = 51;
            this.game.cube.state = 2;
            return;
         }
         break;
      case 5:
         if (this.game.cube.frame == 0) {
            // The bomb cell is cleared at once, so it triggers only once.
            this.grid[this.game.cube.tileY][this.game.cube.tileX] = 0;
            this.game.cube.frame = 6;
            this.game.cube.state = 5;
            return;
         }
         break;
      case 6:
         if (this.game.cube.frame == 0) {
            this.game.cube.frame = 10;
            this.game.cube.state = 3;
            // The tan tile stays in the grid; only a three-frame overlay is queued.
            this.addTanEffect(this.game.cube.tileX, this.game.cube.tileY);
            return;
         }
         break;
      case 9:
         this.grid[this.game.cube.tileY][this.game.cube.tileX] = 0;
         // Clearing the cell first means each gold tile scores only once.
         this.game.totalScore += 1000;
      }

   }

   /**
    * Here x is the column and y the row. The cell becomes 8, so when the three-frame effect ends,
    * the static tile keeps showing its last frame.
    */
   public final void addWoodEffect(int x, int y) {
      int[] effect = new int[]{x, y, 0};
      this.woodEffects.addElement(effect);
      this.grid[y][x] = 8;
   }

   private void drawWoodEffects(Graphics graphics) {
      for(int i = 0; i < this.woodEffects.size(); ++i) {
         int[] effect = (int[])this.woodEffects.elementAt(i);
         graphics.setClip((effect[0] + effect[1] - 1) * 16, (effect[1] - effect[0] - 2) * 16, 32, 32);
         graphics.drawImage(this.woodImage, (effect[0] + effect[1] - 1) * 16 - effect[2] * 32, (effect[1] - effect[0] - 2) * 16, 20);
         // The step advances after drawing, and the entry is removed after step 2 has been drawn,
         // so each effect lasts three frames. Decrementing i after removal keeps the next entry
         // from being skipped.
         if (effect[2] < 2) {
            ++effect[2];
         } else {
            this.woodEffects.removeElementAt(i--);
         }
      }

   }

   private void addTanEffect(int x, int y) {
      int[] effect = new int[]{x, y, 0};
      this.tanEffects.addElement(effect);
   }

   private void drawTanEffects(Graphics graphics) {
      for(int i = 0; i < this.tanEffects.size(); ++i) {
         int[] effect = (int[])this.tanEffects.elementAt(i);
         graphics.setClip((effect[0] + effect[1] - 1) * 16, (effect[1] - effect[0]) * 16 - 60, 32, 60);
         // The parity of x+y picks the same vertical half of the strip as tile code 6, so the
         // overlay lines up with the tile beneath it.
         switch((effect[0] + effect[1]) % 2) {
         case 0:
            graphics.drawImage(this.tanImage, (effect[0] + effect[1] - 1) * 16 - effect[2] * 32, (effect[1] - effect[0]) * 16 - 120, 20);
            break;
         case 1:
            graphics.drawImage(this.tanImage, (effect[0] + effect[1] - 1) * 16 - effect[2] * 32, (effect[1] - effect[0]) * 16 - 60, 20);
         }

         if (effect[2] < 2) {
            ++effect[2];
         } else {
            this.tanEffects.removeElementAt(i--);
         }
      }

   }
}
