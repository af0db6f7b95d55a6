/*
 * Keeps a ten-entry high-score table in a record store named "puzzle", with names in records 1 to
 * 10 and scores in records 11 to 20. The constructor seeds the store when it holds fewer than 20
 * records, then reads both halves into the names and scores arrays. insertScore changes only the
 * arrays in memory and flags each changed slot in dirty. save writes back just the flagged slots,
 * and close calls save before closing the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {


    /**
     * names[i] and scores[i] together form rank i, best first, so index 0 holds the highest score.
     */
    public String[] names = new String[10];
    public int[] scores;
    private RecordStore recordStore;
    /**
     * One flag per record: flags 0 to 9 match name records 1 to 10 and flags 10 to 19 match score
     * records 11 to 20, so flag k belongs to record k + 1.
     */
    private boolean[] dirty;

    public HighScores() {
        this.scores = new int[10];
        this.recordStore = null;

        try {
            this.recordStore = RecordStore.openRecordStore("puzzle", true);
            //create first list if not exists
            if( this.recordStore.getNumRecords()<20) {   //we need to init
                byte[] score = { '0' };
                int i;
                for( i=0; i<=20; i++ ) {
                    this.recordStore.addRecord(score, 0, score.length);
                }
                for( i=0; i<10; i++ )
                    this.saveName(i+1, "AAAA");
            }
        } catch (Exception e) {
            System.out.println("Exception (cnstrctr):" + e);
        }

        // Record ids start at 1, so names come from records 1 to 10 and the same counter carries
        // on to 11 to 20 for scores.
        int recordId = 1;

        int i;
        for(i = 0; i < 10; ++i) {
            this.names[i] = this.loadName(recordId++);
        }
        for(i = 0; i < 10; ++i) {
            this.scores[i] = this.loadScore(recordId++);
        }

        this.dirty = new boolean[20];

        for(i = 0; i < 20; ++i) {
            this.dirty[i] = false;
        }

    }

    public final boolean insertScore(String name, int score) {
        if (!this.qualifies(score)) {
            return false;
        } else {
            int index;
            // Stops at the first rank whose score is lower than the new one. qualifies has already
            // checked that scores[9] is lower, so index stays within 0 to 9. Equal scores keep
            // their place ahead: inserting 40 into 50, 40, 30 gives index 2.
            for(index = 0; this.scores[index] >= score; ++index) {

            }

            // Copies ranks index to 8 down one place, working from the bottom up so that no entry
            // is overwritten before it is copied; the old rank 9 falls off.
            for(int i = 8; i >= index; --i) {
                this.names[i + 1] = this.names[i];
                this.dirty[i + 1] = true;
                this.scores[i + 1] = this.scores[i];
                this.dirty[10 + i + 1] = true;
            }

            this.names[index] = name;
            this.dirty[index] = true;
            this.scores[index] = score;
            this.dirty[10 + index] = true;
            return true;
        }
    }

    public final void close() {
        this.save();
        if (this.recordStore == null) {
            return;
        }

        try {
            this.recordStore.closeRecordStore();
            this.recordStore = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * The new score must beat the tenth entry strictly, so a tie with it is not inserted.
     */
    public final boolean qualifies(int score) {
        return score > this.scores[this.scores.length - 1];
    }

    private int loadScore(int rec) {
        String scoreStr = "";
        try {
            byte[] score = this.recordStore.getRecord(rec);
            if (score != null) {
                // Each byte becomes one character, matching saveScore, which stores the score's
                // decimal digits.
                for (int i = 0; i < score.length; ++i)
                    scoreStr += (char) score[i];
            }
            return parseScore(scoreStr);
        } catch (Exception e) {
            System.out.println("Exception (load): " + e + " ID=" + rec);
            return 0;
        }
    }

    private String loadName(int recordId) {
        try {
            byte[] record = this.recordStore.getRecord(recordId);
            if (record == null) {
                return "0";
            } else {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(byteStream);
                String name = dataStream.readUTF();
                dataStream.close();
                byteStream.close();
                return name;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final void save() {
        int recordId = 0;

        int i;
        for(i = 0; i < 10; ++i) {
            // recordId is incremented after its flag is read, so flag k is written to record k +
            // 1.
            if (this.dirty[recordId++]) {
                this.saveName(recordId, this.names[i]);
            }
        }

        for(i = 0; i < 10; ++i) {
            if (this.dirty[recordId++]) {
                this.saveScore(recordId, this.scores[i] + "");
            }
        }

        for(i = 0; i < 20; ++i) {
            this.dirty[i] = false;
        }

    }

    private void saveName(int id, String str) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeUTF(str);
            byte[] data = byteStream.toByteArray();
            this.recordStore.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    private void saveScore(int rec, String score) {
        byte[] bytes = score.getBytes();

        try {
            this.recordStore.setRecord(rec, bytes, 0, bytes.length);
        } catch (RecordStoreException e) {
            System.out.println("Exception (save): " + e + " ID=" + rec);
        }
    }

    private int parseScore(String scoreString) {
        int score = 0;

        for(int i = 0; i < scoreString.length(); ++i) {
            // Subtracting 48, the code of '0', turns each digit character into its value: "305"
            // gives 3, then 30, then 305. An empty string gives 0.
            score = score * 10 + (scoreString.charAt(i) - 48);
        }

        return score;
    }
}
