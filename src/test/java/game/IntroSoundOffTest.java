/*
 * Waits for the intro's sound prompt (state 1), then sends select, '5' and down before the right
 * soft key. The intro must then reach state 2 with soundOn false and no intro music, and move on
 * to screen 5.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.IntroScreen;

public class IntroSoundOffTest {
   @Test
   public void otherKeysKeepThePromptAndRightSoftKeyTurnsSoundOff() {
      GameCanvas game = Host.startToGame();
      IntroScreen intro = game.introScreen;
      Host.waitFor("the sound prompt", () -> intro.state == 1);
      Host.key(Host.SELECT);
      Host.key('5');
      Host.key(Host.DOWN);
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the board animation", () -> intro.state == 2);
      assertFalse(game.soundOn);
      assertNull(intro.music);
      Host.waitForScreen(5);
   }
}
