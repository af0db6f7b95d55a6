/*
 * The steps share one MIDlet, started in job1 and run in name order. Each later step uses the
 * state the previous one reached, so none of them can run alone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameCanvas;
import unnamed.IntroScreen;

/** Jobs 1 to 3 in the order a user meets them: splash, intro with sound on, title, main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
   /**
    * getRGB returns ARGB, so the alpha byte is masked off to compare plain 0xRRGGBB values.
    */
   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   @Test
   public void job1SplashShowsItsImageCentredThenHandsOnToTheGameLoop() {
      Host.start();
      Host.waitFor("the splash", () -> Host.current() instanceof SplashCanvas);
      // The image has the host's default 240x320 size, so the splash lays it out as on screen.
      Image screen = Image.createImage(240, 320);
      ((SplashCanvas) Host.current()).paint(screen.getGraphics());
      // The 160x120 placeholder, decoded from RollMid.xBbt, centred on black.
      assertEquals(0xe6c828, pixel(screen, 120, 160));
      // Centring gives x from (240-160)/2 = 40 to 199 and y from (320-120)/2 = 100 to 219. The
      // corners hold the image, while x 39 and y 220 fall on black.
      assertEquals(0xe6c828, pixel(screen, 40, 100));
      assertEquals(0xe6c828, pixel(screen, 199, 219));
      assertEquals(0, pixel(screen, 39, 160));
      assertEquals(0, pixel(screen, 120, 220));
      assertFalse(Host.ended());

      Host.waitFor("the game canvas", () -> Host.current() instanceof GameCanvas);
      // The game canvas opens on screen 300, the intro.
      assertEquals(300, Host.game().screen);
      // Only the game's loop repaints the intro, and the intro moves on to its prompt by itself.
      Host.waitFor("the sound prompt", () -> Host.game().introScreen.state == 1);
   }

   @Test
   public void job2IntroLeftSoftKeyTurnsSoundOnAndPlaysTheIntroTrack() {
      GameCanvas game = Host.game();
      IntroScreen intro = game.introScreen;
      // '5', select and up are sent before the left soft key. The prompt must end in state 2 with
      // the intro track started and sound on, and the intro frames are released by screen 5.
      Host.key('5');
      Host.key(Host.SELECT);
      Host.key(Host.UP);
      Host.key(Host.LEFT_SOFT);
      Host.waitFor("the intro track", () -> intro.music != null && intro.music.started);
      assertEquals(2, intro.state);
      assertTrue(game.soundOn);
      Host.waitForScreen(5);
      assertEquals(null, intro.frames);
   }

   @Test
   public void job3TitleAnyKeyLeadsThroughLoadingToTheMainMenu() {
      GameCanvas game = Host.game();
      // Any key leaves the title. Screen 10 may pass before a poll sees it, so the menu is
      // accepted too before the test waits for screen 60 with entry 0 selected.
      Host.key('1');
      Host.waitFor("loading or the menu", () -> game.screen == 10 || game.screen == 60);
      Host.waitForScreen(60);
      assertEquals(0, game.menuIndex);
   }
}
