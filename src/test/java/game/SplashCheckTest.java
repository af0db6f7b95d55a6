/*
 * With a 1x1 screen the MIDlet must end on its own.
 */
package game;

import org.junit.Test;

public class SplashCheckTest {
   @Test
   public void aScreenThatDoesNotMatchTheSplashLayoutEndsTheMidlet() {
      Host.start(1, 1);
      Host.waitFor("the MIDlet to end", Host::ended);
   }
}
