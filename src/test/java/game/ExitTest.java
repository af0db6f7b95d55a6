/*
 * From main menu entry 7 (screen 302), the right soft key returns to the menu at viewPhase 0. On a
 * second visit the left soft key reaches screen 402 with the MIDlet still running, and the right
 * soft key there ends it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.GameCanvas;

public class ExitTest {
   @Test
   public void job14NoReturnsAndYesOffersTheDownloadWhoseExitQuits() {
      GameCanvas game = Host.startToMenu();
      Host.menu(7);
      Host.waitForScreen(302);
      Host.key(Host.RIGHT_SOFT);
      Host.waitForScreen(60);
      assertEquals(0, Host.field("viewPhase"));
      Host.key(Host.SELECT);
      Host.waitForScreen(302);
      Host.key(Host.LEFT_SOFT);
      Host.waitForScreen(402);
      assertFalse(Host.ended());
      Host.key(Host.RIGHT_SOFT);
      Host.waitFor("the MIDlet to end", Host::ended);
   }
}
