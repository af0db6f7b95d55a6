/*
 * Wraps an MMAPI Player for one MIDI resource. The constructor realizes and prefetches the player
 * so that play can start it without loading delay. The started flag is never cleared here, so play
 * starts each instance at most once. release closes the player and the stream and requests garbage
 * collection.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
   private Player player;
   private InputStream stream;
   public boolean started;

   public MidiPlayer(String resource, int loopCount) {
      try {
         this.stream = this.getClass().getResourceAsStream(resource);
         this.player = Manager.createPlayer(this.stream, "audio/midi");
         if (this.player == null) {
            return;
         }

         // Under MMAPI, -1 loops indefinitely and 0 throws IllegalArgumentException, which the
         // catch below only prints.
         this.player.setLoopCount(loopCount);
         this.player.realize();
         this.player.prefetch();
         this.started = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void play() {
      if (this.player != null && !this.started) {
         try {
            System.out.println("**********statrt");
            this.started = true;
            this.player.start();
         } catch (MediaException e) {
            e.printStackTrace();
         }

      }
   }

   public final void release() {
      if (this.player != null) {
         this.player.close();
         this.player = null;
      }

      // The stream is nulled only when close succeeds.
      if (this.stream != null) {
         try {
            this.stream.close();
            this.stream = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      System.gc();
   }
}
