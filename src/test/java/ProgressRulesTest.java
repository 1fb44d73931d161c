/*
 * Checks the rules of saved records directly on cGame's static fields. setUp deletes the store,
 * nulls every cached array and calls initRecords, so each test starts from fresh arrays in mode 1,
 * the course mode. Tests cover the seven-record layout and its reload, the round shift after the
 * last kept round, ranking order and filters, level unlocking in course and practice, and the rank
 * text bands.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

/** The rules of saved progress, scores and ranks, on the class's own copy: no game runs on it. */
public class ProgressRulesTest {
   @Before
   public void setUp() throws Exception {
      Game.start();
      // The records are deleted first so that initRecords cannot read back what an earlier test
      // saved.
      cGame.deleteRecords();
      cGame.progress = null;
      cGame.names = null;
      cGame.currentRounds = null;
      cGame.timestamps = null;
      cGame.resumePoints = null;
      cGame.completed = null;
      cGame.grid = null;
      cGame.profileCount = 0;
      cGame.mode = 1;
      // initRecords runs only after every array is nulled, and it leaves names, progress,
      // currentRounds and grid non-null so the tests can write into them.
      cGame.initRecords();
   }

   /**
    * Each of actions 0 to 4 goes through saveRecord in turn with the same profile and score.
    */
   static void save(int profile, int score) throws Exception {
      for (int action = 0; action < 5; ++action) {
         cGame.saveRecord(action, profile, score);
      }
   }

   @Test
   public void aSaveWritesRecordsOneToSevenAndTheLoadReadsThemBack() throws Exception {
      cGame.profileCount = 2;
      cGame.names[0] = "ANN";
      cGame.names[1] = "BOB";
      cGame.progress[0] = 10;
      cGame.currentRounds[1] = 0;
      cGame.playerProfiles = new byte[] {1};
      cGame.currentPlayer = 0;
      cGame.difficulty = 1;
      cGame.choice = 31;
      // BOB's score for lesson 31 at Medium: a course saved to go on with lesson 32 (9 + 3).
      save(1, 250);
      RecordStore store = RecordStore.openRecordStore("EnglishtrainerCp", false);
      String[] records = new String[7];
      for (int id = 1; id <= 7; ++id) {
         records[id - 1] = new String(store.getRecord(id));
      }
      store.closeRecordStore();
      String zeros = "";
      // This builds one profile's empty grid: 9 rounds of 9 lesson cells, each cell written as
      // "0;" and each round closed by ':'.
      for (int row = 0; row < 9 * 9; ++row) {
         zeros += row % 9 == 8 ? "0;:" : "0;";
      }
      // The first three cells, "0;0;0;" (6 characters), are replaced so that lesson index 2
      // (lesson 31) of round 0 holds 250.
      String bob = "0;0;250;" + zeros.substring(6);
      // These are records 1 to 7 in order: the nine progress cells, the profile count, the names
      // of the two used profiles, the resume points, the current rounds, the timestamps, and then
      // the grids of both profiles, each followed by '-'. ANN has never played, so her round and
      // timestamp are -1.
      assertArrayEquals(new String[] {"10;0;0;0;0;0;0;0;0;", "2", "ANN;BOB;", "0;12;", "-1;0;",
         "-1;" + cGame.timestamps[1] + ";", zeros + "-" + bob + "-"}, records);

      cGame.progress = null;
      cGame.names = null;
      cGame.currentRounds = null;
      cGame.timestamps = null;
      cGame.resumePoints = null;
      cGame.grid = null;
      cGame.profileCount = 0;
      // The reload reads the store again and fills 4-slot arrays, leaving null, 0 or -1 in the two
      // unused slots.
      cGame.initRecords();
      assertEquals(2, cGame.profileCount);
      assertEquals(10, cGame.progress[0]);
      assertArrayEquals(new String[] {"ANN", "BOB", null, null}, cGame.names);
      assertArrayEquals(new byte[] {0, 12, 0, 0}, cGame.resumePoints);
      assertArrayEquals(new short[] {-1, 0, -1, -1}, cGame.currentRounds);
      assertEquals(250, cGame.grid[1][0][2]);

      // The last lesson ends the course: nothing is left to go on with.
      cGame.choice = 37;
      save(1, 0);
      assertEquals(0, cGame.resumePoints[1]);
   }

   @Test
   public void fromTheTenthRoundTheRoundsMoveUpAndTheLastIsCleared() throws Exception {
      cGame.profileCount = 1;
      cGame.names[0] = "ANN";
      cGame.currentRounds[0] = 7;
      for (int round = 0; round < 9; ++round) {
         cGame.grid[0][round][0] = (short)(round + 1);
      }
      // Round 7 completes into round 8 without any shift, which is why round 0 still holds 1.
      cGame.recordCompletion((byte)0);
      assertEquals(8, cGame.currentRounds[0]);
      assertEquals(1, cGame.grid[0][0][0]);
      cGame.recordCompletion((byte)0);
      assertEquals(9, cGame.currentRounds[0]);
      // completed is set when the count reaches 9.
      assertTrue(cGame.completed[0]);
      cGame.grid = null;
      // The grid is reloaded from the store, so the shift checked below is the one the completion
      // saved: rounds 0 to 7 now hold 2 to 9.
      cGame.initRecords();
      for (int round = 0; round < 8; ++round) {
         assertEquals(round + 2, cGame.grid[0][round][0]);
      }
      assertEquals(0, cGame.grid[0][8][0]);
   }

   @Test
   public void rankingsListPositiveScoresHighestFirstOverallByGroupAndByLesson() {
      cGame.profileCount = 2;
      cGame.grid[0][0][0] = 300;
      cGame.grid[0][1][3] = 100;
      cGame.grid[0][0][4] = 200;
      cGame.grid[1][2][4] = 200;
      cGame.grid[1][1][8] = 500;
      // Entries are {profile, lesson, group, score, round}; of equal scores the later round leads.
      cGame.buildRanking(0, -1, (byte)2, (byte)40);
      assertEquals("[[1, 8, 2, 500, 1], [0, 0, 0, 300, 0], [1, 4, 1, 200, 2], [0, 4, 1, 200, 0], [0, 3, 1, 100, 1]]",
         cGame.entries.toString());
      // A last argument of 2 cuts the list to two entries.
      cGame.buildRanking(0, -1, (byte)2, (byte)2);
      assertEquals(2, cGame.entries.size());
      // Type 1 with 1 keeps group 1 only, and type 2 with 8 keeps lesson 8 only.
      cGame.buildRanking(1, 1, (byte)2, (byte)40);
      assertEquals("[[1, 4, 1, 200, 2], [0, 4, 1, 200, 0], [0, 3, 1, 100, 1]]", cGame.entries.toString());
      cGame.buildRanking(2, 8, (byte)2, (byte)40);
      assertEquals("[[1, 8, 2, 500, 1]]", cGame.entries.toString());
   }

   @Test
   public void levelsOpenByTheCourseTotalOrInPracticeByTheLessonsOwnProgress() {
      // Easy is open even with no progress at all.
      assertTrue(cGame.isLevelUnlocked(0));
      cGame.progress = new byte[] {4, 4, 4, 4, 4, 4, 4, 4, 3};
      // In course mode Medium opens at a total of 36: a total of 35 stays shut. Hard opens at 117,
      // while 116 stays shut.
      assertFalse(cGame.isLevelUnlocked(1));
      cGame.progress[8] = 4;
      assertTrue(cGame.isLevelUnlocked(1));
      cGame.progress = new byte[] {13, 13, 13, 13, 13, 13, 13, 13, 12};
      assertFalse(cGame.isLevelUnlocked(2));
      cGame.progress[8] = 13;
      assertTrue(cGame.isLevelUnlocked(2));
      // Every lesson passed at Hard sums to 243, which stays open.
      cGame.progress = new byte[] {19, 20, 21, 22, 23, 24, 25, 26, 27};
      assertTrue(cGame.isLevelUnlocked(2));

      cGame.mode = 2;
      // In practice mode the lesson's own cell counts: choice 31 reads progress[2]. 3 leaves
      // Medium shut, 12 opens Medium but not Hard, and 21 opens Hard.
      cGame.choice = 31;
      cGame.progress[2] = 3;
      assertFalse(cGame.isLevelUnlocked(1));
      cGame.progress[2] = 12;
      assertTrue(cGame.isLevelUnlocked(1));
      assertFalse(cGame.isLevelUnlocked(2));
      cGame.progress[2] = 21;
      assertTrue(cGame.isLevelUnlocked(2));
   }

   @Test
   public void ratingsGoInBandsOfTwentyFromThirty() {
      // Each pair is a score and the text id expected for it: below 30 gives 14, and then each
      // band of 20 points from 30 moves one id up. Both 90 and 100 give 18.
      int[][] bands = {{0, 14}, {29, 14}, {30, 15}, {49, 15}, {50, 16}, {69, 16}, {70, 17}, {89, 17}, {90, 18}, {100, 18}};
      for (int[] band : bands) {
         assertEquals(cGame.getText(1, band[1], -1, -1), cGame.getRank(band[0], (byte)30, (byte)20));
      }
      // A negative score gives the empty string.
      assertEquals("", cGame.getRank(-1, (byte)30, (byte)20));
   }
}
