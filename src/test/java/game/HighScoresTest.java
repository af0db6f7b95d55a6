/*
 * One table is filled through insertScore and its arrays are compared. Reopened tables then have
 * to read the same rows back from the store. A last reopen, after record 15 is deleted, must read
 * row 4's score as 0.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.HighScores;

/**
 * The top ten in record store "puzzle": order, ties, the tenth entry, what is stored, and a score
 * record that cannot be read.
 */
public class HighScoresTest {
   @Test
   public void theTableKeepsTheTenBestInScoreOrderAndStoresThem() throws Exception {
      Host.start();
      HighScores table = new HighScores();
      // A fresh table holds ten zero scores, so a score of 0 only ties them and is refused.
      assertFalse(table.insertScore("NONE", 0));
      assertTrue(table.insertScore("B", 300));
      assertTrue(table.insertScore("C", 100));
      // D ties B at 300 and goes below it, so equal scores keep their arrival order.
      assertTrue(table.insertScore("D", 300));
      assertTrue(table.insertScore("E", 200));
      for (int i = 1; i <= 6; i++) {
         assertTrue(table.insertScore("F" + i, i));
      }
      // The ten rows now run 300, 300, 200, 100, 6 down to 1, and LOW only ties the tenth, so it
      // is refused. TOP then enters first and pushes F1 out.
      assertFalse(table.insertScore("LOW", 1));
      assertTrue(table.insertScore("TOP", 400));
      String[] names = {"TOP", "B", "D", "E", "C", "F6", "F5", "F4", "F3", "F2"};
      int[] scores = {400, 300, 300, 200, 100, 6, 5, 4, 3, 2};
      assertArrayEquals(names, table.names);
      assertArrayEquals(scores, table.scores);
      table.close();

      HighScores stored = new HighScores();
      assertArrayEquals(names, stored.names);
      assertArrayEquals(scores, stored.scores);
      assertEquals(2, stored.scores[9]);
      stored.close();

      RecordStore store = RecordStore.openRecordStore("puzzle", false);
      store.deleteRecord(15);
      store.closeRecordStore();
      // With record 15 gone, row 4 (C, 100) reads as 0. Only the scores are compared here, not the
      // names.
      scores[4] = 0;
      assertArrayEquals(scores, new HighScores().scores);
   }
}
