/*
 * Runs a game in which the arrow keys move a cube sprite over a board, as a state machine drawn on
 * a fixed 240 by 320 full-screen canvas. The integer screen chooses what paint draws, what
 * keyPressed does and what the run loop updates on each tick of about 100 ms; inside the menu,
 * viewPhase picks the subpage. Heavy screens change through screen 10, where the run loop first
 * releases the resources of nextScreen and then loads those of followupScreen and switches to it.
 * Level progress is stored as one int in a record store. One MIDI Player at a time is created,
 * started, paused and closed around these changes.
 */
package unnamed;

import game.RollMid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
  implements Runnable, CommandListener
{
  private RollMid midlet;
  private Thread thread;
  private boolean stopped;
  private Form form;
  private TextField textField;
  private Command commandOK;
  private Command commandBack;
  /**
   * Code of the current state. During a transition it holds 10, while nextScreen and
   * followupScreen hold the codes of the screens being left and entered.
   */
  public int screen;
  public int nextScreen;
  public int followupScreen;
  /**
   * Index of the level being played, 0 to 7 in play. level / 2 picks the background picture, and
   * odd levels add the gray overlay on the picture screen.
   */
  private int level;
  /**
   * Highest level reached, read from and written to the record store. It decides how many rows
   * level select offers.
   */
  private int bestLevel;
  /**
   * Level-select cursor, kept between 0 and levelDisplay by keyPressed.
   */
  private int highlightOption;
  /**
   * Last selectable row on the level-select page. paint sets it to bestLevel / 2 capped at 3, so
   * the key handler relies on paint having drawn that page first.
   */
  private int levelDisplay;
  /**
   * Subpage of screen 60: 0 is the main menu, 1 level select, 2 options, 3 scores, 4 help and 6
   * about.
   */
  private int viewPhase;
  public int menuIndex;
  public final Font font;
  private static final String instructionLines[] = {
    "Инструкция:", "Переместите кубик на", "место прозрачного,", "установив его красной", "точкой вверх.", "Время ограничено!"
  };
  private Image splashImage;
  private Image helpBackground;
  private Image checkImage;
  private Image closeImage;
  private Image menuImages[];
  private Image sceneImage;
  private Image digitsImage;
  private Image frameImage;
  private Image timelineImage;
  private Image winImage;
  private Image overImage;
  private Image picImage;
  private Image grayImage;
  public Random random;
  /**
   * Tick counter reused per screen. On the splash it is the blink phase, and on screens 40, 50 and
   * 55 it counts up to the tick at which the run loop leaves.
   */
  private int delay;
  /**
   * stripeStep counts the win transition down from 10 to 0. stripeMode, 1 to 3, chooses column
   * stripes, row stripes or both.
   */
  private int stripeStep;
  private int stripeMode;
  public int roundScore;
  public int totalScore;
  /**
   * Incremented and repainted between resource steps so the loading screen redraws. It is reset to
   * 0 after each transition.
   */
  public int frameCounter;
  /**
   * Play time in ticks. The run loop removes one per tick in play, and the tally screen turns what
   * remains into points.
   */
  public int timeLeft;
  public PlayerSprite cube;
  public GameBoard board;
  public boolean soundOn;
  public boolean roundWon;
  private Player player;
  private HighScores scores;
  private RecordStore recordStore;
  /**
   * Eight entries. menuIndex, 0 to 7, selects which one is drawn, and the confirm handler switches
   * on the same index.
   */
  public static String menuLabels[] = {
    "НОВАЯ", "ДАЛЕЕ", "ХАЛЯВА", "ОПЦИИ", "РЕКОРД", "ПОМОЩЬ", "АВТОРЫ", "ВЫХОД"
  };

  public IntroScreen introScreen;
  public MenuScreen menuScreen;
  public CreditsScreen exitDialog;
  public int previousScreen;
  public CreditsScreen downloadDialog;
  public CreditsScreen restartDialog;
  public CreditsScreen aboutDialog;

    /**
     * Sets the font and sound defaults and opens the intro screen (300). initGame is the step that
     * sets the splash screen (5) and loads its picture.
     */
    public GameCanvas(RollMid rollmid)
  {
    stopped = false;
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    soundOn = true;
    roundWon = false;
    previousScreen = -1;
    midlet = rollmid;
    setFullScreenMode(true);
    random = new Random();
    showIntro();
  }

  /**
   * Puts the game on the splash screen, reads the stored best level, builds the cube and board,
   * then loads the splash picture and prepares the menu track. resumeMusic starts that track,
   * because playMidi only prefetches it.
   */
  public final void initGame()
  {
    screen = 5;
    nextScreen = 0;
    followupScreen = 0;
    delay = 0;
    frameCounter = 0;
    loadBestLevel();
    cube = new PlayerSprite(this);
    board = new GameBoard(this);
    loadSplashImage();
    resumeMusic();
  }

  /**
   * Draws the string four times, shifted one pixel left, up, right and down, in outlineColor. It
   * then draws it once on top in textColor, which leaves a one-pixel outline.
   */
  public final void drawOutlinedText(Graphics g, String s, int x, int y, int anchor, int outlineColor, int textColor)
  {
    g.setColor(outlineColor);
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.setColor(textColor);
    g.drawString(s, x, y, anchor);
  }

  /**
   * Starts the run loop on a new thread. quitApp ends it by setting stopped, which the loop checks
   * at the top of each tick.
   */
  public final void startThread()
  {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * When the canvas is hidden during play (30), the game moves to the pause screen (70), where the
   * run loop leaves the timer alone. showNotify then does not restart music while paused, and only
   * the back key in 70 returns to play.
   */
  public final void hideNotify()
  {
    if(screen == 30)
      screen = 70;
    if(soundOn)
      pauseMusic();
  }

  public final void showNotify()
  {
    if(screen != 70 && soundOn)
      resumeMusic();
  }

  /**
   * Stops music first and sets stopped so the run loop exits on its next check, then asks the
   * MIDlet to destroy itself.
   */
  public final void quitApp()
  {
    stopMusic();
    stopped = true;
    thread = null;
    try
    {
      midlet.destroyApp(true);
      midlet = null;
    }
    catch(MIDletStateChangeException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Loads the splash picture and prepares the looping menu track. A failed image load is only
   * printed, and the track is still prepared.
   */
  private void loadSplashImage()
  {
    try
    {
      splashImage = Image.createImage("/menu0.png");
      frameCounter++;
      repaint();
      frameCounter++;
      repaint();
    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
    playMidi(0);
  }

  private void unloadSplashImage()
  {
    stopMusic();
    splashImage = null;
    frameCounter++;
    repaint();
    frameCounter++;
    repaint();
  }

  /**
   * Fills menuImages from /menu0 to /menu4 but skips index 2, which stays null. paint uses 0 as
   * the main menu backdrop, 1 for level select, 3 for the button and row frames, and 4 as a strip
   * of level labels. A fresh HighScores is also created for the score page.
   */
  private void loadMenuImages()
  {
    playMidi(0);
    scores = new HighScores();
    frameCounter++;
    repaint();
    delay = 0;
    menuImages = new Image[5];
    try
    {
      for(int i = 0; i < menuImages.length; i++)
      {
        if(i != 2)
          menuImages[i] = Image.createImage((new StringBuffer()).append("/menu").append(i).append(".png").toString());
        frameCounter++;
        repaint();
      }

      helpBackground = Image.createImage("/help.png");
      frameCounter++;
      repaint();
      checkImage = Image.createImage("/confirm.png");
      frameCounter++;
      repaint();
      closeImage = Image.createImage("/back.png");
      frameCounter++;
      repaint();
    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
  }

  /**
   * Drops every reference that loadMenuImages set, so screen 60 must not be drawn again until
   * loadMenuImages has run.
   */
  private void unloadMenuImages()
  {
    stopMusic();
    scores = null;
    frameCounter++;
    repaint();
    menuImages = null;
    frameCounter++;
    repaint();
    helpBackground = null;
    frameCounter++;
    repaint();
    closeImage = null;
    frameCounter++;
    repaint();
    checkImage = null;
    frameCounter++;
    repaint();
  }

  /**
   * Prepares a round: cube and board load the current level, roundWon is cleared, roundScore
   * starts at 500, and the scene, digit, frame and timeline images are read. The background
   * depends on level / 2, so levels 0 and 1 share the first picture and levels 6 and 7 share the
   * fourth.
   */
  private void loadGameImages()
  {
    playMidi(1);
    cube.loadLevel(level, false);
    frameCounter++;
    repaint();
    board.loadLevel(level, false);
    frameCounter++;
    repaint();
    roundWon = false;
    roundScore = 500;
    try
    {
      sceneImage = Image.createImage("/scene.png");
      frameCounter++;
      repaint();
      digitsImage = Image.createImage("/num.png");
      frameCounter++;
      repaint();
      frameImage = Image.createImage("/kuang.png");
      frameCounter++;
      repaint();
      timelineImage = Image.createImage("/timeline.png");
      frameCounter++;
      repaint();
      switch(level/2)
      {
      case 0:
        picImage = Image.createImage("/pic1.png");
        break;

      case 1:
        picImage = Image.createImage("/pic2.png");
        break;

      case 2:
        picImage = Image.createImage("/pic3.png");
        break;

      case 3:
        picImage = Image.createImage("/pic4.png");
        break;
      }
      frameCounter++;
      repaint();
    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
    }
    System.out.println("###########");
    delay = 0;
  }

  /**
   * Releases cube, board and play images but keeps picImage. The transition (45), tally (52) and
   * picture (55) screens still draw it, and leaving screen 55 clears it.
   */
  private void unloadGameImages()
  {
    cube.releaseImages();
    frameCounter++;
    repaint();
    board.releaseImages();
    frameCounter++;
    repaint();
    stopMusic();
    sceneImage = null;
    frameCounter++;
    repaint();
    digitsImage = null;
    frameCounter++;
    repaint();
    frameImage = null;
    frameCounter++;
    repaint();
    timelineImage = null;
    frameCounter++;
    repaint();
  }

  /**
   * Clears to white and draws the current screen. Anchors are MIDP Graphics flags: 20 is TOP|LEFT,
   * 17 TOP|HCENTER, 3 centred on both axes, 33 BOTTOM|HCENTER, 36 BOTTOM|LEFT, 24 TOP|RIGHT and 40
   * BOTTOM|RIGHT.
   */
  public final void paint(Graphics g)
  {
    g.setFont(font);
    g.setClip(0, 0, 240, 320);
    g.setColor(16777215);
    g.fillRect(0, 0, 240, 320);
    switch(screen)
    {
    // Sound question. The bottom-left and bottom-right labels match the -6 and -7 keys that
    // keyPressed handles on this screen.
    case 0:
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("Нужен звук?", 120, 160, 33);
      g.drawString("Да", 0, 320, 36);
      g.drawString("Нет", 240, 320, 40);
      break;

    // Both captions share the centre point. The BOTTOM anchor (33) places one just above it, and
    // the TOP anchor (17) places the other just below.
    case 5:
      g.drawImage(splashImage, 120, 160, 3);
      g.setColor(16711680);
      // blinking caption
      if(delay % 3 != 0)
      {
        drawOutlinedText(g, "Перевёл NightRiver", 120, 160, 33, 16777215, 0);
        drawOutlinedText(g, "НАЖМИТЕ ОК", 120, 160, 17, 16777215, 0);
      }
      break;

    // Loading screen, shown while the run loop handles screen 10. Each frameCounter bump between
    // resource steps lets it redraw.
    case 10:
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      switch(frameCounter % 4)
      {
      case 0:
        g.drawString("Загрузка", 50, 50, 20);
        break;

      case 1:
        g.drawString("Загрузка", 50, 50, 20);
        break;

      case 2:
        g.drawString("Загрузка", 50, 50, 20);
        break;

      case 3:
        g.drawString("Загрузка", 50, 50, 20);
        break;
      }
      break;

    case 20:
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      for(int i = 0; i < instructionLines.length; i++)
        g.drawString(instructionLines[i], 20, 30 * (i + 1), 20);
      break;

    case 30:
      drawScene(g);
      drawScorePanel(g);
      board.draw(g);
      cube.paint(g);
      Ui.drawFooterColored(g, "Меню", "Пауза", 16711680);
      break;

    case 40:
      g.drawImage(overImage, 120, 160, 3);
      break;

    case 45:
      drawTransition(g);
      break;

    case 50:
      g.drawImage(winImage, 0, 0, 20);
      break;

    // Tally screen. Time is shown as timeLeft / 10, so 237 ticks show 23.
    case 52:
      g.drawImage(helpBackground, 0, 0, 20);
      g.setColor(0);
      g.drawString(new StringBuffer("Время: ").append(timeLeft / 10).toString(), 20, 70, 20);
      g.drawString(new StringBuffer("Очки: ").append(roundScore).toString(), 20, 100, 20);
      g.drawString(new StringBuffer("Всего: ").append(totalScore).toString(), 20, 130, 20);
      break;

    // The level picture is drawn alone after even levels, with gray.png laid over it after odd
    // ones.
    case 55:
      g.drawImage(picImage, 0, 0, 20);
      if(level % 2 == 1)
        g.drawImage(grayImage, 0, 0, 20);
      break;

    case 60:
      switch(viewPhase)
      {
      case 0:
        drawMainMenu(g);
        break;

      // Level select. With bestLevel 5, levelDisplay is 2, so the first three rows get labels and
      // the cursor wraps over rows 0 to 2.
      case 1:
        levelDisplay = bestLevel / 2;
        if(levelDisplay > 3)
          levelDisplay = 3;
        g.drawImage(menuImages[1], 0, 0, 20);
        g.drawImage(menuImages[3], 5, 50, 20);
        g.drawImage(menuImages[3], 5, 100, 20);
        g.drawImage(menuImages[3], 5, 150, 20);
        g.drawImage(menuImages[3], 5, 200, 20);
        // falls through: a label for every unlocked level
        switch(levelDisplay)
        {
        case 3:
          // Each case clips to one 60 by 14 slot and draws the label strip shifted so that a
          // different 14-pixel band shows. The slot at 206 with the image at 164 shows strip rows
          // 42 to 56, and the slot at 56 with the image at 56 shows rows 0 to 14.
          g.setClip(12, 206, 60, 14);
          g.drawImage(menuImages[4], 12, 164, 20);
        case 2:
          g.setClip(12, 156, 60, 14);
          g.drawImage(menuImages[4], 12, 128, 20);
        case 1:
          g.setClip(12, 106, 60, 14);
          g.drawImage(menuImages[4], 12, 92, 20);
        case 0:
          g.setClip(12, 56, 60, 14);
          g.drawImage(menuImages[4], 12, 56, 20);
          break;
        }
        // The clip is restored before the cursor is drawn; otherwise the rectangles would be cut
        // to the last label slot.
        g.setClip(0, 0, 240, 320);
        g.setColor(16776960);
        // Two nested rectangles give the selected 74 by 25 row a two-pixel yellow border.
        switch(highlightOption)
        {
        case 0:
          g.drawRect(5, 50, 74, 25);
          g.drawRect(4, 49, 76, 27);
          break;

        case 1:
          g.drawRect(5, 100, 74, 25);
          g.drawRect(4, 99, 76, 27);
          break;

        case 2:
          g.drawRect(5, 150, 74, 25);
          g.drawRect(4, 149, 76, 27);
          break;

        case 3:
          g.drawRect(5, 200, 74, 25);
          g.drawRect(4, 199, 76, 27);
          break;
        }
        break;

      case 2:
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("ОПЦИИ", 120, 30, 17);
        if(soundOn)
          g.drawString("Звук: да", 120, 90, 17);
        else
          g.drawString("Звук: нет", 120, 90, 17);
        g.drawImage(checkImage, 0, 320, 36);
        g.drawImage(closeImage, 240, 320, 40);
        break;

      case 3:
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawScores(g);
        g.drawImage(closeImage, 240, 320, 40);
        break;

      case 4:
        g.drawImage(helpBackground, 0, 0, 20);
        g.setColor(0);
        g.drawString("ПОМОЩЬ", 120, 15, 17);
        for(int i = 0; i < instructionLines.length; i++)
          g.drawString(instructionLines[i], 20, 55 + i * 30, 20);
        g.drawImage(checkImage, 0, 320, 36);
        g.drawImage(closeImage, 240, 320, 40);
        break;

      case 6:
        drawAbout(g);
        break;
      }
      break;

    // Pause screen. It draws the frozen scene and score, but not the board or cube.
    case 70:
      drawScene(g);
      drawScorePanel(g);
      drawOutlinedText(g, "RUGAMES.EXAMPLE TEAM", 120, 160, 33, 16776960, 16711680);
      Ui.drawFooterColored(g, "", "Назад", 16711680);
      break;

    case 90:
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("Система  текст  в четыре раза", 120, 50, 17);
      g.drawString("НАЖМИТЕ OK", 120, 70, 17);
      g.drawString("Начать игру", 120, 90, 17);
      g.drawString("Будьте терпеливы!", 120, 110, 17);
      break;

    case 300:
      drawIntro(g);
      break;

    case 301:
      drawMenu(g);
      break;

    case 302:
      drawExitDialog(g);
      break;

    case 304:
      drawRestartDialog(g);
      break;

    case 402:
      drawDownloadDialog(g);
      break;
    }
  }

  /**
   * Covers the picture and scene with black stripes 16 pixels apart, each (10 - stripeStep) * 2 +
   * 2 wide. That is 2 pixels at stripeStep 10 and 22 at 0, wider than the spacing, so the last
   * frame is fully black. Fifteen columns span 240 pixels and twenty rows span 320; bit 0 of
   * stripeMode selects columns and bit 1 selects rows.
   */
  private void drawTransition(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.drawImage(picImage, 0, 0, 20);
    g.drawImage(sceneImage, 120, 40, 17);
    g.setColor(0);
    // vertical stripes
    if((stripeMode & 1) == 1)
    {
      for(int i = 0; i < 15; i++)
        g.fillRect(16 * i, 0, (10 - stripeStep) * 2 + 2, 320);
    }
    // horizontal stripes
    if((stripeMode >> 1 & 1) == 1)
    {
      for(int i = 0; i < 20; i++)
        g.fillRect(0, 16 * i, 240, (10 - stripeStep) * 2 + 2);
    }
  }

  // draws the number right-aligned from x, one digit at a time from the digit strip
  private void drawNumber(Graphics g, int value, int x, int y)
  {
    int offset = 0;
    int rest = value;
    int digitIndex = 0;
    // Each pass takes off the lowest digit. The clip limits drawing to one 11 by 13 cell, and the
    // strip is shifted left by digit * 11 so that digit's glyph falls inside the cell. For 305,
    // the cells at x, x - 11 and x - 22 show 5, 0 and 3, and the do-while still draws a single 0
    // when the value is 0.
    do
    {
      int digit = rest % 10;
      rest /= 10;
      g.setClip(x - digitIndex * 11, y, 11, 13);
      g.drawImage(digitsImage, x - digitIndex * 11 - digit * 11, y, 20);
      digitIndex++;
    } while(rest > 0);
    g.setClip(0, 0, 240, 320);
  }

  private void drawScorePanel(Graphics g)
  {
    g.drawImage(frameImage, 5, 20, 20);
    drawNumber(g, totalScore, 54, 26);
  }

  /**
   * Shows only the selected label, centred on the button image at y 260 and centred vertically
   * using the button height and the font height. The entry that opens the website is drawn in red.
   */
  private void drawMainMenu(Graphics g)
  {
    g.drawImage(menuImages[0], 0, 0, 20);
    g.drawImage(menuImages[3], 120, 260, 17);
    g.setFont(Ui.font);
    g.setColor(0);
    if(menuLabels[menuIndex % menuLabels.length].equals("ХАЛЯВА"))
      g.setColor(16711680);
    g.drawString(menuLabels[menuIndex % menuLabels.length], 120, 260 + menuImages[3].getHeight() / 2 - Ui.font.getHeight() / 2, 17);
  }

  /**
   * Draws the play backdrop and a yellow time bar timeLeft * 8 / 100 pixels wide. For example, 500
   * ticks give 40 pixels, and the bar loses one pixel every 12 or 13 ticks.
   */
  private void drawScene(Graphics g)
  {
    g.drawImage(picImage, 0, 0, 20);
    g.drawImage(sceneImage, 120, 40, 17);
    g.drawImage(timelineImage, 240, 20, 24);
    g.setColor(16776960);
    g.fillRect(148, 24, timeLeft * 8 / 100, 4);
  }

  /**
   * Dispatches by screen. -6 and -7 match the bottom-left and bottom-right labels, -5 acts like
   * KEY_NUM5 as confirm, and -1 to -4 pair with 2, 8, 4 and 6 as up, down, left and right.
   */
  public final void keyPressed(int keyCode)
  {
    switch(screen)
    {
    case 0:
      switch(keyCode)
      {
      case -7: 
        soundOn = false;
        loadSplashImage();
        screen = 5;
        break;

      case -6: 
        soundOn = true;
        loadSplashImage();
        resumeMusic();
        screen = 5;
        break;
      }
      break;

    // Any key leaves the splash. Its image is released (nextScreen 5) and the menu is loaded
    // (followupScreen 60) through screen 10.
    case 5:
      nextScreen = 5;
      followupScreen = 60;
      screen = 10;
      delay = 0;
      break;

    case 10:
      break;

    case 20:
      switch(keyCode)
      {
      case -7: 
      case -6: 
      case -5: 
      case KEY_NUM5:
        screen = 30;
        break;
      }
      break;

    // -7 pauses (70) and -6 opens the in-game menu screen (301). Each move first calls
    // resumeMusic, which acts only on a prefetched player.
    case 30:
      switch(keyCode)
      {
      case -7: 
        screen = 70;
        break;

      case -6: 
        showMenu();
        break;

      case -5: 
      case KEY_NUM5:
        break;

      case KEY_NUM6:
      case -4: 
        resumeMusic();
        cube.moveRight();
        break;

      case KEY_NUM4:
      case -3: 
        resumeMusic();
        cube.moveLeft();
        break;

      case KEY_NUM8:
      case -2: 
        resumeMusic();
        cube.moveDown();
        break;

      case KEY_NUM2:
      case -1: 
        resumeMusic();
        cube.moveUp();
        break;
      }
      break;

    // Confirm sets delay to the threshold the run loop checks, which skips the rest of the wait.
    // Screens 50 and 55 do the same with their own thresholds.
    case 40:
      if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
        delay = 40;
      break;

    case 45:
      break;

    case 50:
      if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
        delay = 20;
      break;

    // Skipping the tally adds what the run loop would have added, timeLeft / 10 * 10. For example,
    // 237 ticks give 230 points, the same as 23 steps of 10, and the remaining 7 are dropped.
    case 52:
      if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
      {
        totalScore += timeLeft / 10 * 10;
        timeLeft = 0;
      }
      break;

    case 55:
      if(keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5)
        delay = 50;
      break;

    case 60:
      switch(viewPhase)
      {
      case 0:
        switch(keyCode)
        {
        default:
          break;

        // Up and left both step back, and down and right both step forward, through the eight
        // entries, wrapping between 0 and 7.
        case -1: 
        case KEY_NUM2:
        case -3: 
        case KEY_NUM4:
          menuIndex--;
          if(menuIndex < 0)
            menuIndex = 7;
          break;

        case KEY_NUM8:
        case -2: 
        case KEY_NUM6:
        case -4: 
          menuIndex++;
          if(menuIndex > 7)
            menuIndex = 0;
          break;

        case -6: 
        case -5: 
        case KEY_NUM5:
          switch(menuIndex)
          {
          default:
            break;

          case 0:
            // With progress above level 1, a new game asks to confirm first. On Yes,
            // keyRestartDialog resets bestLevel and stores it.
            if(bestLevel > 1)
            {
              showRestartDialog();
              break;
            }
            viewPhase = 1;
            highlightOption = 0;
            break;

          // Continue opens level select directly and keeps the stored progress.
          case 1:
            viewPhase = 1;
            highlightOption = 0;
            break;

          case 6:
            showAbout();
            break;

          case 7:
            showExitDialog();
            break;

          case 2:
            Ui.openWebsite();
            break;

          case 3:
            viewPhase = 2;
            break;

          case 4:
            viewPhase = 3;
            break;

          case 5:
            viewPhase = 4;
            break;
          }
          break;
        }
        break;

      case 1:
        switch(keyCode)
        {
        case KEY_NUM2:
        case -1: 
          highlightOption--;
          if(highlightOption < 0)
            highlightOption = levelDisplay;
          break;

        case KEY_NUM8:
        case -2: 
          highlightOption++;
          if(highlightOption > levelDisplay)
            highlightOption = 0;
          break;

        // Starting a level resets totalScore. level is twice the row, so only even levels can be
        // chosen here. Level 0 shows the instructions (20) before play, and other levels go
        // straight to play (30).
        case -6: 
        case -5: 
        case KEY_NUM5:
          totalScore = 0;
          level = highlightOption * 2;
          if(level == 0)
          {
            nextScreen = 60;
            followupScreen = 20;
            screen = 10;
            break;
          }
          nextScreen = 60;
          followupScreen = 30;
          screen = 10;
          break;

        case -7: 
          viewPhase = 0;
          break;
        }
        break;

      case 2:
        switch(keyCode)
        {
        case -7: 
          viewPhase = 0;
          break;

        case -6: 
        case -5: 
        case KEY_NUM5:
          // Confirm applies the sound setting to the current player; the arrows only flip soundOn.
          if(soundOn)
            resumeMusic();
          else
            pauseMusic();
          viewPhase = 0;
          break;

        case -4: 
        case -3: 
        case -2: 
        case -1: 
        case KEY_NUM2:
        case KEY_NUM4:
        case KEY_NUM6:
        case KEY_NUM8:
          soundOn = !soundOn;
          break;
        }
        break;

      case 3:
        if(keyCode == -7)
          viewPhase = 0;
        break;

      case 4:
        switch(keyCode)
        {
        case -7: 
        case -6: 
          viewPhase = 0;
          break;
        }
        break;

      case 6:
        keyAbout(keyCode);
        break;
      }
      break;

    // -7 returns from the pause screen to play, and the timer did not run in between.
    case 70:
      if(keyCode == -7)
        screen = 30;
      break;

    case 90:
      if(keyCode == -7)
        screen = 5;
      break;

    case 300: 
      keyIntro(keyCode);
      break;

    case 301: 
      keyMenu(keyCode);
      break;

    case 302: 
      keyExitDialog(keyCode);
      break;

    case 304: 
      keyRestartDialog(keyCode);
      break;

    case 402: 
      keyDownloadDialog(keyCode);
      break;
    }
  }

  public final void keyReleased(int keyCode)
  {
  }

  /**
   * Lets the board react each tick. Once roundWon is set, it starts the win transition (45) with
   * stripeStep 10 and stripeMode 1, 2 or 3, because the absolute value of nextInt() % 3 is 0 to 2.
   */
  private void updatePlay()
  {
    board.interact();
    if(roundWon)
    {
      stripeStep = 10;
      stripeMode = Math.abs(random.nextInt()%3)+1;
      screen = 45;
    }
  }

  /**
   * Each tick updates the current screen, repaints and sleeps for whatever remains of 100 ms. A
   * tick that takes longer than that is not made up.
   */
  public final void run()
  {
    do
    {
      if(stopped)
        break;
      long frameStart = System.currentTimeMillis();
      switch(screen) {
	    	  
	      // The splash counter cycles through 0 to 60 and feeds the blink test in paint.
	      case 5:
	          if(delay < 60) {
	                delay++;
	          } else {
	                delay = 0;
	          }
	          break;
	
	      case 10:
	          // release the resources of the screen being left
	          switch(nextScreen) {
	                case 5:
	                   unloadSplashImage();
	                   break;
	
	                case 30:
	                   unloadGameImages();
	                   break;
	
	                case 40:
	                   stopMusic();
	                   overImage = null;
	                   frameCounter++;
	                   repaint();
	                   break;
	
	                case 45:
	                   unloadGameImages();
	                   break;
	
	                case 50:
	                   stopMusic();
	                   winImage = null;
	                   frameCounter++;
	                   repaint();
	                   break;
	
	                case 52:
	                   stopMusic();
	                   helpBackground = null;
	                   frameCounter++;
	                   repaint();
	                   break;
	
	                case 55:
	                   stopMusic();
	                   picImage = null;
	                   grayImage = null;
	                   frameCounter++;
	                   repaint();
	                   break;
	
	                case 60:
	                   unloadMenuImages();
	                   break;
	
	                // Leaving the name form (80) puts this canvas back on the display and drops
	                // the form objects.
	                case 80:
	                   midlet.display.setCurrent(this);
	                   form = null;
	                   textField = null;
	                   commandOK = null;
	                   commandBack = null;
	                   break;
	          }
	          // load the screen being entered
	          switch(followupScreen) {
	                // Both 20 and 30 load the round; with 20, the instructions are shown first
	                // over a round that is already prepared.
	                case 20:
	                   loadGameImages();
	                   screen = 20;
	                   break;
	
	                case 30:
	                   loadGameImages();
	                   screen = 30;
	                   break;
	
	                case 40:
	                   try {
	                     overImage = Image.createImage("/over.png");
	                   } catch (IOException ioexception) {
	                     ioexception.printStackTrace();
	                   }
	                   playMidi(3);
	                   resumeMusic();
	                   screen = 40;
	                   break;
	
	                case 50:
	                   try {
	                     winImage = Image.createImage("/win.png");
	                   } catch (IOException ioexception) {
	                     ioexception.printStackTrace();
	                   }
	                   playMidi(2);
	                   resumeMusic();
	                   screen = 50;
	                   break;
	
	                case 52:
	                   try {
	                     helpBackground = Image.createImage("/help.png");
	                   } catch (IOException ioexception) {
	                     ioexception.printStackTrace();
	                   }
	                   playMidi(2);
	                   resumeMusic();
	                   screen = 52;
	                   break;
	
	                case 55:
	                   try {
	                     grayImage = Image.createImage("/gray.png");
	                   } catch (IOException ioexception) {
	                     ioexception.printStackTrace();
	                   }
	                   screen = 55;
	                   break;
	
	                // The menu always reopens on the main page with the first entry selected.
	                case 60:
	                   loadMenuImages();
	                   resumeMusic();
	                   screen = 60;
	                   viewPhase = 0;
	                   menuIndex = 0;
	                   break;
	
	                // Name entry swaps the display to a form with a four-character field.
	                // commandAction handles its two commands and schedules the way back through
	                // 10.
	                case 80:
	                   form = new Form("Ваше имя");
	                   textField = new TextField("Ваше имя", "AAAA", 4, TextField.ANY);
	                   commandOK = new Command("ОК", Command.OK, 1);
	                   commandBack = new Command("Назад", Command.BACK, 1);
	                   form.append(textField);
	                   form.addCommand(commandOK);
	                   form.addCommand(commandBack);
	                   form.setCommandListener(this);
	                   screen = 80;
	                   midlet.display.setCurrent(form);
	                   break;
	
	                default:
	                   break;
	          }
	          // Resets the counter so the next loading sequence starts from 0.
	          frameCounter = 0;
	          break;
	
	      // In play, timeLeft counts down once per tick of about 100 ms. When it goes below zero,
	      // the game-over screen (40) is queued. updatePlay still runs on that same tick.
	      case 30:
	          timeLeft--;
	          if(timeLeft < 0) {
	                delay = 0;
	                nextScreen = 30;
	                screen = 10;
	                followupScreen = 40;
	          }
	          updatePlay();
	          break;
	
	      // After 40 ticks, at least four seconds, a total above 500 goes to name entry (80);
	      // otherwise the game returns to the menu.
	      case 40:
	          delay++;
	          if(delay >= 40) {
	                if(totalScore > 500) {
	                      nextScreen = 40;
	                      screen = 10;
	                      followupScreen = 80;
	                      break;
	                }
	                nextScreen = 40;
	                screen = 10;
	                followupScreen = 60;
	          }
	          break;
	
	      // Transition after a win. stripeStep counts down from 10 to 0, which widens the stripes
	      // drawn in drawTransition. At 0 the level advances, bestLevel is saved only if it grows,
	      // and the round score is added to the total.
	      case 45:
	          if(stripeStep > 0) {
	                stripeStep--;
	          } else {
	                level++;
	                if(bestLevel < level) {
	                      bestLevel = level;
	                      saveBestLevel();
	                }
	                totalScore += roundScore;
	                nextScreen = 45;
	                screen = 10;
	                followupScreen = 52;
	          }
	          break;
	
	      // The final win screen always leads to name entry after 20 ticks.
	      case 50:
	          delay++;
	          if(delay >= 20) {
	                delay = 0;
	              nextScreen = 50;
	              screen = 10;
	              followupScreen = 80;
	          }
	          break;
	
	      // Tally: each tick moves 10 ticks of time into 10 points until fewer than 10 remain,
	      // then the level picture (55) is shown.
	      case 52:
	          if(timeLeft >= 10) {
	                timeLeft -= 10;
	                totalScore += 10;
	          } else {
	                nextScreen = 52;
	                screen = 10;
	                followupScreen = 55;
	          }
	          break;
	
	      // After 50 ticks, passing the last level (level now above 7) goes to the final win
	      // screen (50); otherwise the next level loads straight into play.
	      case 55:
	          delay++;
	          if(delay >= 50) {
	                delay = 0;
	                if(level > 7) {
	                      nextScreen = 55;
	                      screen = 10;
	                      followupScreen = 50;
	                } else {
	                      nextScreen = 55;
	                      screen = 10;
	                      followupScreen = 30;
	                }
	          }
	          break;
	
	      default:
	          break;
      }
      repaint();
      long elapsed;
      if((elapsed = System.currentTimeMillis() - frameStart) < 100L)
      {
        try
        {
          Thread.sleep(100L - elapsed);
        }
        catch(InterruptedException interruptedexception)
        {
          interruptedexception.printStackTrace();
        }
      }
    } while(true);
  }

  /**
   * Writes bestLevel as a four-byte int into the store named level, adding the first record or
   * overwriting record 1. The first record added to a new RMS store gets ID 1. A failure is only
   * printed, and the value then lives only in memory.
   */
  private void saveBestLevel()
  {
    try
    {
      recordStore = RecordStore.openRecordStore("level", true);
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream;
      (dataoutputstream = new DataOutputStream(bytearrayoutputstream)).writeInt(bestLevel);
      byte arrayOfByte[] = bytearrayoutputstream.toByteArray();
      if(recordStore.getNumRecords() == 0)
        recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      else
        recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      dataoutputstream.close();
      recordStore.closeRecordStore();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    recordStore = null;
  }

  /**
   * Reads that int back from record 1. An empty store means no progress, so bestLevel becomes 0;
   * on any failure bestLevel keeps its previous value.
   */
  private void loadBestLevel()
  {
    try
    {
      recordStore = RecordStore.openRecordStore("level", true);
      if(recordStore.getNumRecords() == 0)
        bestLevel = 0;
      else
      {
        byte arrayOfByte[] = recordStore.getRecord(1);
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
        bestLevel = datainputstream.readInt();
        datainputstream.close();
      }
      recordStore.closeRecordStore();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    recordStore = null;
  }

  /**
   * Lists ten rows 30 pixels apart, each with rank, name and score, from the HighScores created
   * when the menu loaded. An anchor of 0 is treated by MIDP as TOP|LEFT.
   */
  private void drawScores(Graphics g) {
	    g.setColor(0x000000);
	    g.fillRect(0, 0, 240, 320);
	    g.setColor(0xFFFFFF);
	    for(int i = 0; i < 10; i++) {
	    	  g.drawString(new StringBuffer().append(i+1).toString(), 20, 10+i*30, 0);
	          g.drawString(scores.names[i],  60, 10+i*30, 0);
	          g.drawString( new StringBuffer().append(scores.scores[i]).toString(), 150, 10+i*30, 0);
	    }
	}

  /**
   * OK with a blank or space-only name does nothing. Otherwise the form's commands are removed so
   * the score cannot be sent twice; the score is inserted, saved and closed, and the run loop
   * returns to the menu through 10. Back returns the same way without saving.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if(command == commandOK)
    {
      String s;
      if((s = textField.getString()).trim().length() <= 0)
        return;
      form.removeCommand(commandOK);
      form.removeCommand(commandBack);
      form.append("Рекорд записан!");
      HighScores highscores;
      (highscores = new HighScores()).insertScore(s, totalScore);
      highscores.save();
      highscores.close();
      nextScreen = 80;
      followupScreen = 60;
      screen = 10;
      return;
    }
    if(command == commandBack)
    {
      nextScreen = 80;
      followupScreen = 60;
      screen = 10;
      return;
    }
  }

  public final void resumeMusic()
  {
    // Starts only a prefetched player, so a started player is not restarted, and
    // nothing plays while sound is off.
    if(soundOn && player != null && player.getState() == Player.PREFETCHED)
    {
      try
      {
        player.start();
      }
      catch(MediaException mediaexception)
      {
        mediaexception.printStackTrace();
      }
      return;
    }
  }

  public final void pauseMusic()
  {
    // Only a started player is stopped. Rewinding means the next resume plays from the
    // beginning.
    if(player != null && player.getState() == Player.STARTED)
    {
      try
      {
        player.stop();
        player.setMediaTime(0L);
      }
      catch(MediaException mediaexception)
      {
        mediaexception.printStackTrace();
      }
      return;
    }
  }

  /**
   * Replaces player with a realized and prefetched one for the given track, without starting it.
   * Track 0, the menu track, loops without end, while tracks 1 to 3 play once.
   */
  public final void playMidi(int track)
  {
    String path = "";
    switch(track)
    {
    default:
      break;

    case 0:
      path = "/menu.mid";
      break;

    case 1:
      path = "/zhuan.mid";
      break;

    case 2:
      path = "/win.mid";
      break;

    case 3:
      path = "/over.mid";
      break;
    }
    InputStream inputstream = getClass().getResourceAsStream(path);
    try
    {
      player = Manager.createPlayer(inputstream, "audio/midi");
      player.realize();
      player.prefetch();
      if(track == 0)
      {
        player.setLoopCount(-1);
        return;
      } else
      {
        player.setLoopCount(1);
        return;
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Closing releases the player, so later resume and pause calls do nothing until playMidi creates
   * another.
   */
  public final void stopMusic()
  {
    if(player == null)
      return;
    player.close();
    player = null;
  }

  public final void showIntro()
  {
    screen = 300;
    introScreen = new IntroScreen(this);
  }

  /**
   * Paints the intro and advances it once per paint call, so its pace follows the repaints.
   */
  public final void drawIntro(Graphics g)
  {
    if(introScreen != null)
    {
      introScreen.paint(g);
      introScreen.update();
    }
  }

  /**
   * Forwards keys to introScreen, which showIntro must have created first.
   */
  public final void keyIntro(int keyCode)
  {
    introScreen.keyPressed(keyCode);
  }

  /**
   * Each call builds a fresh MenuScreen, and keyMenu forwards keys to that instance.
   */
  public final void showMenu()
  {
    screen = 301;
    menuScreen = new MenuScreen(this);
  }

  public final void drawMenu(Graphics g)
  {
    if(menuScreen != null)
      menuScreen.paint(g);
  }

  public final void keyMenu(int keyCode)
  {
    menuScreen.handleKey(keyCode);
  }

  /**
   * Remembers the screen to return to on No. Yes moves on to the download prompt instead of
   * quitting at once.
   */
  public final void showExitDialog()
  {
    previousScreen = screen;
    screen = 302;
    exitDialog = new CreditsScreen("Выйти из игры?");
    exitDialog.setCaption("Да", "Нет");
  }

  public final void drawExitDialog(Graphics g)
  {
    exitDialog.paint(g);
  }

  public final void keyExitDialog(int keyCode)
  {
    if(keyCode == -6)
    {
      showDownloadDialog();
      return;
    }
    if(keyCode == -7)
      screen = previousScreen;
  }

  public final void showDownloadDialog()
  {
    previousScreen = screen;
    screen = 402;
    downloadDialog = new CreditsScreen("Скачать бесплатно ещё|игры на русском языке|с сайта переводчика?");
    downloadDialog.setCaption("ОК", "ВЫХОД");
    downloadDialog.setImage("/glogo/last.png");
  }

  public final void drawDownloadDialog(Graphics g)
  {
    downloadDialog.paint(g);
  }

  /**
   * -6 stops music and opens the website while staying on this prompt; -7 quits the application.
   */
  public final void keyDownloadDialog(int keyCode)
  {
    if(keyCode == -6)
    {
      stopMusic();
      Ui.openWebsite();
      return;
    }
    if(keyCode == -7)
      quitApp();
  }

  public final void showRestartDialog()
  {
    System.out.println("###");
    previousScreen = screen;
    screen = 304;
    restartDialog = new CreditsScreen("Прогресс удалится");
    restartDialog.setCaption("Да", "Нет");
  }

  public final void drawRestartDialog(Graphics g)
  {
    restartDialog.paint(g);
  }

  /**
   * Yes clears stored progress to 0 and returns to the previous screen showing level select on its
   * first row. No returns without changing progress and drops the dialog.
   */
  public final void keyRestartDialog(int keyCode)
  {
    if(keyCode == -6)
    {
      System.out.println("@@@@");
      bestLevel = 0;
      saveBestLevel();
      viewPhase = 1;
      highlightOption = 0;
      screen = previousScreen;
      return;
    }
    if(keyCode == -7)
    {
      screen = previousScreen;
      restartDialog = null;
    }
  }

  /**
   * About is a menu subpage (viewPhase 6) rather than its own screen, so paint and keyPressed
   * reach it through screen 60.
   */
  public final void showAbout()
  {
    viewPhase = 6;
    aboutDialog = new CreditsScreen("Перевёл игру|NightRiver.|Заходите на форум|сайта RUGAMES.EXAMPLE|за другими играми|на русском языке.|Разработчик:|Example Studio, Китай");
    aboutDialog.setCaption("", "Назад");
  }

  public final void drawAbout(Graphics g)
  {
    aboutDialog.paint(g);
  }

  /**
   * Only -7 closes the about page and returns to the main menu page.
   */
  public final void keyAbout(int keyCode)
  {
    if(keyCode != -6 && keyCode == -7)
    {
      viewPhase = 0;
      aboutDialog = null;
    }
  }
}
