/*
 * Draws and moves a piece on an 8 by 8 board in isometric projection, where tile (x, y) lands at
 * screen (8 + (x + y) * 16, 184 + (y - x) * 16). loadLevel loads the images and places the piece,
 * and paint dispatches on state to one drawing routine. Most routines also advance their own
 * animation by counting frame or timer down and, on the last step, return state to 0 and shift the
 * tile. A normal step takes two calls to a move method: the first only sets moving and moveDir,
 * and the next paint calls the same method again to commit the step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite {

    /**
     * Supplies the board grid, the random source and the frameCounter and repaint pair used to
     * show loading progress.
     */
    private GameCanvas canvas;
    private Image[] walkFrames;
    private Image[] pushFrames;
    private Image[] rollFrames;
    private Image[] slideFrames;

    private Image sandImage;
    private Image boomImage;
    private Image tanImage;
    
    /**
     * Set by the first call of a move method and cleared by the second, which drawMoveFrame or
     * drawRollFrame makes on the following paint.
     */
    public boolean moving = false;
    /**
     * Board coordinates, kept within 0..7 by the edge checks in the move methods; the grid is
     * indexed [tileY][tileX].
     */
    public int tileX, tileY;
    /**
     * One of six values 0..5. Each step permutes it, and opposite steps undo each other, e.g.
     * moving left takes 0 to 4 and moving right takes 4 back to 0.
     */
    public int facing;
    /**
     * Chooses what paint does: 0 walk or push drawing, 1 drawSlide, 2 drawSand, 3 drawTumble, 4
     * drawRollFrame, 5 drawExplosion; other values draw nothing.
     */
    public int state;
    /**
     * Direction of the current or last step: 1 raises tileY, 2 lowers it, 3 lowers tileX and 4
     * raises it, matching moveDown, moveUp, moveLeft and moveRight.
     */
    private int moveDir;
    /**
     * Per-paint countdowns: frame drives the slide, sand, tumble and explosion animations, and
     * timer drives how long state 4 lasts.
     */
    public int frame, timer;

    public PlayerSprite(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The frameCounter bumps and repaints between loads let a loading display advance while images
     * load. When keepPosition is true, images reload but position and facing stay as they were.
     */
    public void loadLevel(int level, boolean keepPosition) {
        // The arrays are replaced before loading, so if createImage throws, the slots not yet
        // filled stay null; the catch only prints the trace, and the position is still reset
        // below.
        walkFrames = new Image[4];
        pushFrames = new Image[8];
        rollFrames = new Image[3];
        slideFrames = new Image[4];

        // There are seven bump-and-repaint pairs in all, one before loading and one after each
        // group of images.
        canvas.frameCounter++;
        canvas.repaint();

        try {
            walkFrames[0] = Image.createImage("/r0.png");
            walkFrames[1] = Image.createImage("/r1.png");
            walkFrames[2] = Image.createImage("/r2.png");
            walkFrames[3] = Image.createImage("/r3.png");

            canvas.frameCounter++;
            canvas.repaint();

            pushFrames[0] = Image.createImage("/r0_1.png");
            pushFrames[1] = Image.createImage("/r0_3.png");
            pushFrames[2] = Image.createImage("/r0_4.png");
            pushFrames[3] = Image.createImage("/r0_5.png");

            canvas.frameCounter++;
            canvas.repaint();

            pushFrames[4] = Image.createImage("/r1_1.png");
            pushFrames[5] = Image.createImage("/r1_2.png");
            pushFrames[6] = Image.createImage("/r2_5.png");
            pushFrames[7] = Image.createImage("/r4_4.png");

            canvas.frameCounter++;
            canvas.repaint();

            slideFrames[0] = Image.createImage("/icetx0.png");
            slideFrames[1] = Image.createImage("/icetx1.png");
            slideFrames[2] = Image.createImage("/icetx2.png");
            slideFrames[3] = Image.createImage("/icetx3.png");

            canvas.frameCounter++;
            canvas.repaint();

            sandImage = Image.createImage("/sandtx.png");

            rollFrames[0] = Image.createImage("/rollb0.png");
            rollFrames[1] = Image.createImage("/rollb1.png");
            rollFrames[2] = Image.createImage("/rollb2.png");

            canvas.frameCounter++;
            canvas.repaint();

            boomImage = Image.createImage("/boom.png");
            tanImage = Image.createImage("/rolltan.png");

            canvas.frameCounter++;
            canvas.repaint();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        // Clearing moving, state, frame, timer and moveDir stops a half-done step or animation
        // from carrying over into the new level.
        if (!keepPosition) {
            this.moving = false;
            state = 0;
            frame = 0;
            timer = 0;
            moveDir = 0;
            // Levels 0..7 each have a start tile and facing; any other level value keeps the
            // previous tileX, tileY and facing, though the animation fields above are still
            // cleared.
            switch (level) {
                case 0:
                    tileX = 0;
                    tileY = 7;
                    this.facing = 0;
                    break;
                case 1:
                    tileX = 1;
                    tileY = 4;
                    this.facing = 1;
                    break;
                case 2:
                    tileX = 6;
                    tileY = 6;
                    this.facing = 1;
                    break;
                case 3:
                    tileX = 2;
                    tileY = 7;
                    this.facing = 4;
                    break;
                case 4:
                    tileX = 3;
                    tileY = 7;
                    this.facing = 2;
                    break;
                case 5:
                    tileX = 0;
                    tileY = 7;
                    this.facing = 4;
                    break;
                case 6:
                    tileX = 0;
                    tileY = 4;
                    this.facing = 5;
                    break;
                case 7:
                    tileX = 1;
                    tileY = 6;
                    this.facing = 3;
                    break;
            }
        }
    }

    /**
     * Drops every image reference, with a frameCounter bump and repaint after each, seven in all.
     * After this, any paint that draws the piece would pass null to drawImage, so loadLevel has to
     * run again first.
     */
    public void releaseImages() {
        walkFrames = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        pushFrames = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        slideFrames = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        sandImage = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        rollFrames = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        boomImage = null;
        canvas.frameCounter++;
        canvas.repaint();
        
        tanImage = null;
        canvas.frameCounter++;
        canvas.repaint();
    }

    public void paint(Graphics g) {
        // Shifts the origin so tile (0, 0) sits at (8, 184); tile (7, 7) then lands at (232, 184)
        // and tile (0, 7) at (120, 296). The matching translate at the end restores the caller's
        // origin.
        g.translate(8, 184);
        switch (state) {
            case 0: {
                if (moving) {
                    drawMoveFrame(g);
                } else {
                    // While idle, the walk image for the current facing is drawn with its bottom
                    // centre on the tile's point.
                    drawWalkFrame(g, (tileX + tileY) * 16, (tileY - tileX) * 16, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            }
            case 1:
                drawSlide(g);
                break;

            case 2:
                drawSand(g);
                break;
            case 3:
                drawTumble(g);
                break;
            case 4:
                drawRollFrame(g);
                break;
            case 5:
                drawExplosion(g);
                break;
        }
        g.translate(-8, -184);
    }

    /**
     * Picks one push image by facing and moveDir, then calls the move method for moveDir. Because
     * moving is true, that call clears it and commits the step, so each push image shows for a
     * single paint. If the target has become blocked, the call returns early, moving stays true
     * and the next paint tries again. Steps with moveDir 1 or 4 are anchored by their left edge 16
     * pixels left of the tile point, and 2 or 3 by their right edge 16 pixels right; moveDir 2 and
     * 4 are drawn 8 pixels higher than 1 and 3.
     */
    private void drawMoveFrame(Graphics g) {
        switch (facing) {
            case 0:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[0], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[1], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[2], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[3], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
            case 1:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[5], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[0], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[4], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[4], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
            case 2:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[5], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[5], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[6], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[6], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
            case 3:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[1], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[5], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[6], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[6], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
            case 4:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[7], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[7], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[6], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[2], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
            case 5:
                switch (moveDir) {
                    case 1:
                        g.drawImage(pushFrames[5], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                        moveDown();
                        break;
                    case 2:
                        g.drawImage(pushFrames[5], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                        moveUp();
                        break;
                    case 3:
                        g.drawImage(pushFrames[3], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                        moveLeft();
                        break;
                    case 4:
                        g.drawImage(pushFrames[6], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                        moveRight();
                        break;
                }
                break;
        }
    }

    /**
     * Maps facing to one of four walk images: 0 uses walkFrames[0], 1 uses [2], 4 uses [1], and 2,
     * 3 and 5 share [3]. Values outside 0..5 draw nothing.
     */
    private void drawWalkFrame(Graphics g, int x, int y, int anchor) {
        switch (this.facing) {
            case 0:
                g.drawImage(walkFrames[0], x, y, anchor);
                break;
            case 1:
                g.drawImage(walkFrames[2], x, y, anchor);
                break;
            case 2:
                g.drawImage(walkFrames[3], x, y, anchor);
                break;
            case 3:
                g.drawImage(walkFrames[3], x, y, anchor);
                break;
            case 4:
                g.drawImage(walkFrames[1], x, y, anchor);
                break;
            case 5:
                g.drawImage(walkFrames[3], x, y, anchor);
                break;
        }
    }

    /**
     * Runs while state is 4. A pending step draws a roll image between the tiles and commits
     * through the move method, which accepts state 4; otherwise the resting roll image is drawn on
     * the tile.
     */
    private void drawRollFrame(Graphics g) {
        if (moving) {
            switch (moveDir) {
                case 1:
                    g.drawImage(rollFrames[1], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.LEFT);
                    moveDown();
                    break;
                case 2:
                    g.drawImage(rollFrames[1], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.RIGHT);
                    moveUp();
                    break;
                case 3:
                    g.drawImage(rollFrames[2], (tileX + tileY + 1) * 16, (tileY - tileX) * 16 - 40, Graphics.TOP | Graphics.RIGHT);
                    moveLeft();
                    break;
                case 4:
                    g.drawImage(rollFrames[2], (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 48, Graphics.TOP | Graphics.LEFT);
                    moveRight();
                    break;
            }
        } else {
            g.drawImage(rollFrames[0], (tileX + tileY) * 16, (tileY - tileX) * 16, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // timer drops by one per paint, and at 1 or below state returns to 0; the 51 set by
        // drawExplosion therefore keeps this state for 51 paints.
        if (timer > 1) {
            timer--;
        } else {
            timer = 0;
            state = 0;
        }

    }

    /**
     * Draws the walk image plus a slide overlay, pushed 5 pixels further along moveDir's screen
     * diagonal on each paint as frame counts down. If frame starts at 3, the offset (3 - frame) *
     * 5 goes 0, 5, 10. At frame 1 the tile moves one step in moveDir and state returns to 0
     * without calling a move method, so facing is left unchanged.
     */
    private void drawSlide(Graphics g) {
        switch (moveDir) {
            case 1:
                drawWalkFrame(g, (tileX + tileY) * 16 + (3 - this.frame) * 5, (tileY - tileX) * 16 + (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(slideFrames[0], (tileX + tileY) * 16 + (3 - this.frame) * 5, (tileY - tileX) * 16 + (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.frame > 1) {
                    this.frame--;
                } else {
                    frame = 0;
                    state = 0;
                    tileY++;
                }
                break;
            case 2:
                drawWalkFrame(g, (tileX + tileY) * 16 - (3 - this.frame) * 5, (tileY - tileX) * 16 - (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(slideFrames[1], (tileX + tileY) * 16 - (3 - this.frame) * 5, (tileY - tileX) * 16 - (2 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.frame > 1) {
                    this.frame--;
                } else {
                    frame = 0;
                    state = 0;
                    tileY--;
                }
                break;
            case 3:
                drawWalkFrame(g, (tileX + tileY) * 16 - (3 - this.frame) * 5, (tileY - tileX) * 16 + (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(slideFrames[2], (tileX + tileY) * 16 - (3 - this.frame) * 5, (tileY - tileX) * 16 + (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.frame > 1) {
                    this.frame--;
                } else {
                    frame = 0;
                    state = 0;
                    tileX--;
                }
                break;
            case 4:
                drawWalkFrame(g, (tileX + tileY) * 16 + (3 - this.frame) * 5, (tileY - tileX) * 16 - (3 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(slideFrames[3], (tileX + tileY) * 16 + (3 - this.frame) * 5, (tileY - tileX) * 16 - (2 - this.frame) * 5, Graphics.BOTTOM | Graphics.HCENTER);
                if (this.frame > 1) {
                    this.frame--;
                } else {
                    frame = 0;
                    state = 0;
                    tileX++;
                }
                break;
        }
    }

    /**
     * Draws the sand image one tile height above the tile point while frame counts down.
     */
    private void drawSand(Graphics g) {
        g.drawImage(sandImage, (tileX + tileY) * 16, (tileY - tileX - 1) * 16, Graphics.BOTTOM | Graphics.HCENTER);

        if (this.frame > 1) {
            this.frame--;
        } else {
            frame = 0;
            state = 0;
            switch (moveDir) {
                case 1:
                    tileY--;
                    break;
                case 2:
                    tileY++;
                    break;
                case 3:
                    tileX++;
                    break;
                case 4:
                    tileX--;
                    break;
            }
        }
    }

    /**
     * frame counts down by one per paint. Frames 6 to 2 each clip to a small window over the tile
     * and shift boomImage left, so a different horizontal section shows through each time. Frame 1
     * draws nothing and hands over to state 4 with timer 51; any other frame value only
     * decrements.
     */
    private void drawExplosion(Graphics g) {
        switch (frame) {
            case 1:
                state = 4;
                this.timer = 51;
                break;
            case 2:
                g.setClip((tileX + tileY) * 16 - 8, (tileY - tileX) * 16 - 30, 28, 30);
                g.drawImage(boomImage, (tileX + tileY) * 16 - 4 - 111, (tileY - tileX) * 16 - 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setClip((tileX + tileY) * 16 - 10, (tileY - tileX) * 16 - 30, 20, 30);
                g.drawImage(boomImage, (tileX + tileY) * 16 - 4 - 94, (tileY - tileX) * 16 - 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.setClip((tileX + tileY) * 16 - 15, (tileY - tileX) * 16 - 30, 30, 30);
                g.drawImage(boomImage, (tileX + tileY) * 16 - 4 - 69, (tileY - tileX) * 16 - 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip((tileX + tileY) * 16 - 15, (tileY - tileX) * 16 - 30, 30, 30);
                g.drawImage(boomImage, (tileX + tileY) * 16 - 4 - 39, (tileY - tileX) * 16 - 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.setClip((tileX + tileY) * 16 - 14, (tileY - tileX) * 16 - 30, 28, 30);
                g.drawImage(boomImage, (tileX + tileY) * 16 - 4 - 10, (tileY - tileX) * 16 - 30, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // The decrement also runs after the frame-1 hand-over, so frame is 0 when the roll state
        // starts.
        this.frame--;
    }

    /**
     * frame counts down through 10..2, rising from the ground and then spinning through strip
     * cells. At frame 1 it lands on a random adjacent free tile, or stays if there is none, with a
     * random facing.
     */
    private void drawTumble(Graphics g) {
        switch (frame) {
            case 1:
                // nextInt() % 6 lies in -5..5, so its absolute value is a facing in 0..5;
                // directions below are drawn the same way in 0..3.
                facing = Math.abs(canvas.random.nextInt() % 6);
                int dir = 0;
                boolean free;
                // Loops until a free neighbour is found. If all four are blocked, the cube stays.
                boolean blocked = !isFree(tileX, tileY + 1) && !isFree(tileX, tileY - 1)
                        && !isFree(tileX - 1, tileY) && !isFree(tileX + 1, tileY);
                do {
                    free = false;
                    switch (dir = Math.abs(canvas.random.nextInt() % 4)) {
                        case 0: {
                            /**
                             * Down
                             */
                            free = isFree(tileX, tileY + 1);
                            break;
                        }
                        case 1: {
                            /**
                             * Up
                             */
                            free = isFree(tileX, tileY - 1);
                            break;
                        }
                        case 2: {
                            /**
                             * Left
                             */
                            free = isFree(tileX - 1, tileY);
                            break;
                        }
                        case 3: {
                            /**
                             * Right
                             */
                            free = isFree(tileX + 1, tileY);
                            break;
                        }
                    }
                } while (!free && !blocked);

                // When blocked, -1 matches no case and the tile stays; otherwise the step uses the
                // last dir drawn, which is the one whose neighbour passed isFree.
                switch (blocked ? -1 : dir) {
                    case 0:
                        tileY++;
                        break;
                    case 1:
                        tileY--;
                        break;
                    case 2:
                        tileX--;
                        break;
                    case 3:
                        tileX++;
                        break;
                }

                // state returns to 0 and the decrement after the switch leaves frame at 0.
                this.state = 0;
                break;
            case 2:
                // Frames 7 down to 2 show sections of tanImage through a clip window over the
                // tile, with the image shifted by a different amount each frame.
                g.setClip((tileX + tileY - 1) * 16 - 4, (tileY - tileX) * 16 - 40 - 16, 40, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16 - 4 - 176, (tileY - tileX) * 16 - 40 - 16, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setClip((tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40 - 23, 32, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16 - 144, (tileY - tileX) * 16 - 40 - 23, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.setClip((tileX + tileY - 1) * 16 - 4, (tileY - tileX) * 16 - 40 - 28, 40, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16 - 4 - 104, (tileY - tileX) * 16 - 40 - 28, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip((tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40 - 31, 32, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16 - 72, (tileY - tileX) * 16 - 40 - 31, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.setClip((tileX + tileY - 1) * 16 - 4, (tileY - tileX) * 16 - 40 - 31, 40, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16 - 4 - 32, (tileY - tileX) * 16 - 40 - 31, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.setClip((tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40 - 28, 32, 40);
                g.drawImage(tanImage, (tileX + tileY - 1) * 16, (tileY - tileX) * 16 - 40 - 28, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
                // Frames 10, 9 and 8 draw the walk image raised by 5, 16 and then 23 pixels.
                drawWalkFrame(g, (tileX + tileY) * 16, (tileY - tileX) * 16 - 23, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 9:
                drawWalkFrame(g, (tileX + tileY) * 16, (tileY - tileX) * 16 - 16, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 10:
                drawWalkFrame(g, (tileX + tileY) * 16, (tileY - tileX) * 16 - 5, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }
        this.frame--;
    }

    /**
     * A tile is free when it lies on the 8 by 8 board and its grid value is none of 2, 8 or 99,
     * the same values the move methods treat as blocking.
     */
    private boolean isFree(int x, int y) {
        boolean free = true;
        // The range test comes first, so the grid is never read outside 0..7.
        if (x < 0 || x > 7 || y < 0 || y > 7) {
            free = false;
        } else {
            if (canvas.board.grid[y][x] == 2 || canvas.board.grid[y][x] == 8 || canvas.board.grid[y][x] == 99) {
                free = false;
            }
        }
        return free;
    }

    public void moveLeft() {
        // Only states 0 and 4 accept a step; a call in any other state does nothing.
        if (state == 0 || state == 4) {
            // tileX == 0 is tested first, so the grid is never read at column -1. A blocked target
            // returns before moving is touched, so a first call starts nothing and a pending step
            // stays pending.
            if (tileX == 0 || canvas.board.grid[this.tileY][tileX - 1] == 2 || 
                    canvas.board.grid[this.tileY][tileX - 1] == 8 ||
                    canvas.board.grid[this.tileY][tileX - 1] == 99) {
                return;
            }
            moveDir = 3;

            // The first call sets moving and returns; the second clears it and falls through to
            // commit the step.
            moving = !moving;

            if (moving) {
                return;
            }

            // This is tested before tileX changes, so the effect is added at the cell being left.
            if (canvas.board.grid[this.tileY][this.tileX] == 7) {
                canvas.board.addWoodEffect(this.tileX, this.tileY);
            }

            tileX--;

            // Stepping left moves facing round the cycle 0, 4, 2, 5 and back to 0, while 1 and 3
            // stay.
            switch (this.facing) {
                case 0:
                    this.facing = 4;
                    break;
                case 1:
                    this.facing = 1;
                    break;
                case 2:
                    this.facing = 5;
                    break;
                case 3:
                    this.facing = 3;
                    break;
                case 4:
                    this.facing = 2;
                    break;
                case 5:
                    this.facing = 0;
                    break;
            }
        }
    }

    public void moveRight() {
        if (state == 0 || state == 4) {
            // Same two-call pattern as moveLeft, with the edge check at column 7 so the grid is
            // never read at column 8.
            if (tileX == 7 || canvas.board.grid[this.tileY][tileX + 1] == 2 || 
                    canvas.board.grid[this.tileY][tileX + 1] == 8 || canvas.board.grid[this.tileY][tileX + 1] == 99 ) {
                return;
            }

            moveDir = 4;

            moving = !moving;

            if (moving) {
                return;
            }

            if (canvas.board.grid[this.tileY][this.tileX] == 7) {
                canvas.board.addWoodEffect(this.tileX, this.tileY);
            }

            tileX++;

            // This is the inverse of the left-step mapping, cycling 0, 5, 2, 4 and back to 0, so a
            // left step followed by a right step restores facing.
            switch (this.facing) {
                case 0:
                    this.facing = 5;
                    break;
                case 1:
                    this.facing = 1;
                    break;
                case 2:
                    this.facing = 4;
                    break;
                case 3:
                    this.facing = 3;
                    break;
                case 4:
                    this.facing = 0;
                    break;
                case 5:
                    this.facing = 2;
                    break;
            }
        }
    }

    public void moveUp() {
        if (state == 0 || state == 4) {
            // Same two-call pattern, with the edge check at row 0 so row -1 is never read.
            if (tileY == 0 || canvas.board.grid[this.tileY - 1][tileX] == 2 || 
                    canvas.board.grid[this.tileY - 1][tileX] == 8 || canvas.board.grid[this.tileY - 1][tileX] == 99) {
                return;
            }

            moveDir = 2;

            moving = !moving;

            if (moving) {
                return;
            }

            if (canvas.board.grid[this.tileY][this.tileX] == 7) {
                canvas.board.addWoodEffect(this.tileX, this.tileY);
            }

            tileY--;

            // Stepping up cycles facing 0, 3, 2, 1 and back to 0, while 4 and 5 stay.
            switch (this.facing) {
                case 0:
                    this.facing = 3;
                    break;
                case 1:
                    this.facing = 0;
                    break;
                case 2:
                    this.facing = 1;
                    break;
                case 3:
                    this.facing = 2;
                    break;
                case 4:
                    this.facing = 4;
                    break;
                case 5:
                    this.facing = 5;
                    break;
            }
        }
    }

    public void moveDown() {
        if (state == 0 || state == 4) {
            // Same two-call pattern, with the edge check at row 7 so row 8 is never read.
            if (tileY == 7 || canvas.board.grid[this.tileY + 1][tileX] == 2 || 
                    canvas.board.grid[this.tileY + 1][tileX] == 8 || canvas.board.grid[this.tileY + 1][tileX] == 99) {
                return;
            }

            moveDir = 1;

            moving = !moving;

            if (moving) {
                return;
            }

            if (canvas.board.grid[this.tileY][this.tileX] == 7) {
                canvas.board.addWoodEffect(this.tileX, this.tileY);
            }

            tileY++;

            // This is the inverse of the up-step mapping, cycling 0, 1, 2, 3 and back to 0, while
            // 4 and 5 stay.
            switch (this.facing) {
                case 0:
                    this.facing = 1;
                    break;
                case 1:
                    this.facing = 2;
                    break;
                case 2:
                    this.facing = 3;
                    break;
                case 3:
                    this.facing = 0;
                    break;
                case 4:
                    this.facing = 4;
                    break;
                case 5:
                    this.facing = 5;
                    break;
            }
        }
    }
}
