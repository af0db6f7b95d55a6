/*
 * Runs an opening sequence through three values of state: 0 shows the logo for a fixed number of
 * update calls, 1 shows a sound question and waits for a key, and 2 plays a frame-by-frame logo
 * animation inside a 176 by 208 board centred on the screen. update moves the state on and
 * advances the static counters fadeStep and frameIndex. paint draws whatever the current state
 * needs, and keyPressed reacts only in state 1. When the last frame has been held, finish drops
 * the images, frame tables and music and hands control to the game through initGame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {

    public GameCanvas game;
    public int screenWidth;
    public int screenHeight;
    /**
     * 0 is the logo splash, 1 the sound prompt and 2 the animation; paint, update and keyPressed
     * each switch on this value.
     */
    public byte state = 0;
    private int ticks;
    /**
     * update leaves state 0 once ticks exceeds half of this value, so with 20 the logo stays up
     * for 11 updates.
     */
    private int splashTicks = 20;
    public Image logoImage;
    public Image soundAskImage;
    public Image backgroundImage;
    public Image logo51Image;
    public Image logo52Image;
    public Image[] logoImages;

    /**
     * Static, so fadeStep and frameIndex keep their values across IntroScreen instances and are
     * never reset by reset().
     */
    public static byte fadeStep;
    public static int frameIndex = 0;
    public static  int defaultTime = 10;
    /**
     * Horizontal centres of the three columns, measured from the left edge of the 176-pixel board.
     */
    public int[] xOffsets = new int[]{35, 88, 140};
    /**
     * Vertical offsets added to a base of 100 when drawBoard places a logo image. The frame rows
     * hold index 6, value 2, once a column stops changing.
     */
    public int[] yOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * These codes are read only when a column's image index is 5: 18 draws logo51, 15 draws
     * logoImages[5], -2 draws logo52 and 0 draws nothing. Rows cycle through them to vary the
     * image shown in that column from frame to frame.
     */
    public int[] pieceTypes = new int[]{18, 15, -2, 0};
    // Each frame holds an (image index, offset) pair for each of the three columns, then a frame value
    public int[][] frames = new int[][]{
            {2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500},
    
		{2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], defaultTime},
		{2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], defaultTime},
		{2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], defaultTime, 2},
        {-1, pieceTypes[0], -1, pieceTypes[0], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[0], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[1], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[2], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[3], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[0], -1, pieceTypes[0], defaultTime},
        {-1, pieceTypes[0], 5, pieceTypes[1], 5, pieceTypes[0], defaultTime, 1},
        {-1, pieceTypes[0], 5, pieceTypes[2], 5, pieceTypes[1], defaultTime},
        {5, pieceTypes[0], 5, pieceTypes[3], 5, pieceTypes[2], defaultTime},
        {5, pieceTypes[1], 5, pieceTypes[0], 5, pieceTypes[3], defaultTime},
        {5, pieceTypes[2], 5, pieceTypes[1], 5, pieceTypes[0], defaultTime},
        {5, pieceTypes[3], 5, pieceTypes[2], 5, pieceTypes[1], defaultTime},
        {5, pieceTypes[0], 5, pieceTypes[3], 5, pieceTypes[2], defaultTime},
        {5, pieceTypes[1], 5, pieceTypes[0], 5, pieceTypes[3], defaultTime},
        {5, pieceTypes[2], 2, this.yOffsets[0], 5, pieceTypes[0], defaultTime},
        {5, pieceTypes[3], 2, this.yOffsets[1], 5, pieceTypes[1], defaultTime},
        {5, pieceTypes[0], 2, this.yOffsets[2], 5, pieceTypes[2], defaultTime},
        {5, pieceTypes[1], 2, this.yOffsets[3], 5, pieceTypes[3], defaultTime},
        {5, pieceTypes[2], 2, this.yOffsets[4], 5, pieceTypes[0], defaultTime},
        {5, pieceTypes[3], 2, this.yOffsets[5], 5, pieceTypes[1], defaultTime},
        {3, this.yOffsets[0], 2, this.yOffsets[6], 5, pieceTypes[2], defaultTime},
        {3, this.yOffsets[1], 2, this.yOffsets[6], 5, pieceTypes[3], defaultTime},
        {3, this.yOffsets[2], 2, this.yOffsets[6], 5, pieceTypes[0], defaultTime},
        {3, this.yOffsets[3], 2, this.yOffsets[6], 5, pieceTypes[1], defaultTime},
        {3, this.yOffsets[4], 2, this.yOffsets[6], 5, pieceTypes[2], defaultTime},
        {3, this.yOffsets[5], 2, this.yOffsets[6], 5, pieceTypes[3], defaultTime},
        {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000},
        {4, this.yOffsets[3], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[4], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[5], 2, this.yOffsets[6], 3, this.yOffsets[6], defaultTime},
        {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000} 
        	    };

	public MidiPlayer music ;

		  public IntroScreen(GameCanvas game) {
        this.game = game;
        this.reset();
        
    }

    private void reset() {
        this.loadImages();
        this.state = 0;
    }

    public final void paint(Graphics g) {
        // The size is read on every paint, so the centring below follows the canvas's current
        // dimensions.
        this.screenWidth = this.game.getWidth();
        this.screenHeight = this.game.getHeight();
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (this.state) {
            case 1:
                this.paintSoundPrompt(g);
                break;
            case 2:
                // Shift binds more loosely than subtraction, so this is (width - 176) / 2. A 240
                // by 320 screen places the board at 32, 56.
                this.paintBoard(g, this.screenWidth - 176 >> 1, this.screenHeight - 208 >> 1); 
                break;
            case 0:
                this.paintLogo(g);
        }

    }

    public final void update() {
        switch (this.state) {
            case 1:
                return;
            case 2:
                // In phase 2, fadeStep counts up to 8 first. After that each update moves
                // frameIndex on by one frame.
                if (fadeStep < 8) {
                    ++fadeStep;
                }

                if (fadeStep >= 8) {
                    // The null check covers update calls made after releaseImages has cleared
                    // frames.
                    if (this.frames == null || frameIndex >= this.frames.length - 1) {
                        this.finish();
                        return;
                    }

                    ++frameIndex;
                    // fadeStep is set back to 0 only when frameIndex reaches the last frame. That
                    // last frame then stays on screen for 8 more updates before finish() runs.
                    if (frameIndex < this.frames.length - 1) {
                        return;
                    }

                    fadeStep = 0;
                    return;
                }

                return;
            case 0:
                ++this.ticks;
                if (this.ticks > this.splashTicks / 2) {
                    this.state = 1;
                }
        }

    }

    public final void finish() {
        // Images and tables are released before initGame. Any later paint in state 2 therefore
        // finds frames null and draws only the black fill.
        this.releaseImages();
        this.game.initGame();
    }

    public final void keyPressed(int keyCode) {
        switch (this.state) {
            case 1:
                this.answerSoundPrompt(keyCode);
                break;
            case 0:
                return;
        }

    }

    public final void loadImages() {
        try {
		  // The guard keeps images that are already loaded if this runs again. Loading stops at
		  // the first failure, which leaves the later fields null.
		  if(this.logoImage == null)
			{
            this.logoImage = Image.createImage("/glogo/gameLogo.png");
            this.soundAskImage = Image.createImage("/glogo/soundAsk.png");
            this.backgroundImage = Image.createImage("/glogo/bg.png");
            this.logoImages = new Image[6];

            for(int i = 0; i < 6; ++i) {
                this.logoImages[i] = Image.createImage("/glogo/logo" + i + ".png");
            }

            this.logo51Image = Image.createImage("/glogo/logo51.png");
            this.logo52Image = Image.createImage("/glogo/logo52.png");
			}
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }

    }

    public final void releaseImages() {
        this.logoImage = null;
        this.soundAskImage = null;
        this.backgroundImage = null;
        this.logoImages = null;
        this.logo51Image = null;
        this.logo52Image = null;
        // The frame tables are cleared along with the images. drawBoard and update check frames
        // for null because of this.
        this.xOffsets = null;
        this.yOffsets = null;
        this.pieceTypes = null;
        this.frames = null;
		stopMusic();
        System.gc();
    }

    public final void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
    }

    public final void paintSoundPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, 3);
        // Anchor 17 is TOP | HCENTER and the logo uses 3, HCENTER | VCENTER. The prompt's top edge
        // therefore sits 50 pixels above the logo's bottom edge: with a height of 320 and a
        // 100-pixel logo, y = 160 + 50 - 50 = 160.
        g.drawImage(this.soundAskImage, this.screenWidth >> 1, (this.screenHeight >> 1) + (this.logoImage.getHeight() >> 1) - 50, 17);
    }

    public final void answerSoundPrompt(int keyCode) {
        // -6 sets soundOn and calls playMusic, while -7 clears soundOn. Both keys move on to the
        // animation, and any other key leaves the prompt waiting.
        if (keyCode == -6) {
            this.game.soundOn = true;
            this.state = 2;
			this.playMusic();
			
            return;
        }

        if (keyCode == -7) {
            this.game.soundOn = false;
            this.state = 2;
			return;

        }

    }

    public final void paintBoard(Graphics g, int x, int y) {
        this.drawBoard(g, x, y);
    }

    public final void drawBoard(Graphics g, int xOffset, int yOffset) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // The clip keeps the background and logo images inside the 176 by 208 board. It is widened
        // back to the full screen at the end.
        g.setClip(xOffset, yOffset, 176, 208);
        if (this.backgroundImage != null) {
            g.drawImage(this.backgroundImage, xOffset, yOffset, 0);
        }

        for(int i = 0; i < 3; ++i) {
            // Column i reads its image index from frames[frameIndex][2i] and its offset or code
            // from slot 2i + 1. An index of -1 skips the column.
            if (this.frames != null && this.frames[frameIndex][i * 2] != -1) {
                int xPos = this.xOffsets[i];
                // Images 3 and 4 are pinned to the first and last column positions whatever slot
                // they occupy. The row {4, 16, 2, 2, 3, 2} therefore draws image 4 at x 140 and
                // image 3 at x 35.
                if (this.frames[frameIndex][i * 2] == 3) {
                    xPos = this.xOffsets[0];
                } else if (this.frames[frameIndex][i * 2] == 4) {
                    xPos = this.xOffsets[2];
                }

                int drawX = xPos + xOffset;
                if (this.frames[frameIndex][i * 2] == 5) {
                    // logo51 and logo52 are top-anchored at fixed heights and moved one pixel left
                    // in the second and third columns. The code 15 instead draws logoImages[5]
                    // centred at y 100, like the ordinary images.
                    int[] xAdjust = new int[]{0, -1, -1};
                    if (this.frames[frameIndex][i * 2 + 1] == this.pieceTypes[0]) {
                        g.drawImage(this.logo51Image, drawX + xAdjust[i], 73 + yOffset, 17);
                    } else if (this.frames[frameIndex][i * 2 + 1] == this.pieceTypes[1]) {
                        g.drawImage(this.logoImages[this.frames[frameIndex][i * 2]], drawX, 100 + yOffset, 3);
                    } else if (this.frames[frameIndex][i * 2 + 1] == this.pieceTypes[2]) {
                        g.drawImage(this.logo52Image, drawX + xAdjust[i], 72 + yOffset, 17);
                    }
                } else {
                    // Anchor 3 centres the image on the column's x and on 100 plus the row's
                    // offset. Offset 16 on a board at y 56 gives a centre at y 172.
                    g.drawImage(this.logoImages[this.frames[frameIndex][i * 2]], drawX, this.frames[frameIndex][i * 2 + 1] + 100 + yOffset, 3);
                }
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
	 	
  	public final void createMusic() {
		music = new MidiPlayer("/glogo/sound1.mid", 1);
	}

	public final void playMusic() {
		// The player is created on the first play, so a run with sound turned off never builds it.
		if( music == null ) createMusic();
		music.play();
	}
	
	public final void stopMusic() {
		// releaseImages calls this whether or not sound was turned on. When no player exists it
		// does nothing.
		if( music != null )	music.release();
	}
	
}
