/*
 * Serves as the MIDlet entry point. The constructor publishes the instance in a static field. The
 * first startApp fetches the Display and starts a SplashCanvas. The game canvas is built by
 * createGameScreen, which must run before showGameScreen, because showGameScreen calls startThread
 * on gameScreen.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class RollMid extends MIDlet {
   /**
    * Set in the constructor, before startApp runs; the tests poll it and its display to learn that
    * the MIDlet has started.
    */
   public static RollMid instance;
   public Display display;
   public GameCanvas gameScreen;
   // The splash image, stored the way SplashCanvas.loadImage reads it back.
   byte[] xBbt = new byte[]{116, -84, -81, -75, -16, -14, -29, -14, -3, -4, -3, -17, -76, -76, -71, -86, -3, -4, -3, 92, -3, -4, -3, -124, -4, -7, -3, -4, -3, -83, -111, -111, -47, -4, -3, -4, -6, -84, -79, -88, -72, 22, 53, -44, -63, 121, -103, -120, -3, -4, -3, -29, -76, -72, -68, -88, -123, 34, 16, 59, -4, -17, -3, -4, -3, 58, 93, 5, -82, -113, -18, -11, -23, -4, -3, -19, -9, -13, 37, -4, -4, -127, 105, 112, -30, -4, -3, -4, -3, -77, -72, -82, -71, 78, -69, -100, 123};
   private boolean started;

   public RollMid() {
      instance = this;
   }

   protected void startApp() {
      // startApp runs again when a paused MIDlet resumes, so this flag stops a second splash from
      // being created.
      if (!this.started) {
         this.started = true;
         this.display = Display.getDisplay(this);
         (new SplashCanvas(this)).start();
      }
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      this.notifyDestroyed();
   }

   public void createGameScreen() {
      this.gameScreen = new GameCanvas(this);
   }

   public void showGameScreen() {
      this.display.setCurrent(this.gameScreen);
      // The canvas is made current first, then its thread starts.
      this.gameScreen.startThread();
   }
}
