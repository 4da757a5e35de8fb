/*
 * Checks the rules the game runs on, piece by piece: ConfigStore's saved record, HighScores
 * placement, QuestionRecord parsing, the shipped question, map and tile files, and GameScreen2's
 * stage, score, shuffle and energy rules. Most tests build a GameScreen2 with a null argument and
 * set its fields directly, with no canvas and no key loop. The emulator is still booted first.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game's jobs rest on. */
public class RulesTest {

    @BeforeClass
    public static void launch() {
        Phone.boot();
    }

    @Test
    public void configStoreKeepsOneRecordOfTheLastSave() {
        ConfigStore store = new ConfigStore();
        // Deleting the store first makes reset start from nothing, where flag is false.
        store.deleteStore();
        store.reset();
        assertFalse(store.flag);
        store.flag = true;
        store.setSetting(10, 77);
        store.save();
        // The second save changes only setting 0, yet 77 still reads back from setting 10, so each
        // save writes every setting.
        store.setSetting(0, 4);
        store.save();
        ConfigStore loaded = new ConfigStore();
        loaded.reset();
        assertTrue(loaded.flag);
        assertEquals(4, loaded.getSetting(0));
        assertEquals(77, loaded.getSetting(10));
        // A store that cannot be opened is not written.
        assertFalse(new ConfigStore() {
            void openStore() {
            }
        }.save());
    }

    @Test
    public void highScoresPlaceTiesAboveAndIgnoreScoresBelowTheLowest() {
        ConfigStore store = new ConfigStore();
        int[] table = {500, 300, 300, 100, 50};
        for (int i = 0; i < 5; i++) {
            store.setSetting(i + 6, table[i]);
            store.setSetting(i + 1, i + 1);
        }
        HighScores scores = new HighScores();
        scores.load(store);
        // 40 is below the lowest score, 50: latestSlot is 5, one past the table, and the table is
        // unchanged.
        scores.addScore(40);
        assertEquals(5, scores.latestSlot);
        assertArrayEquals(table, scores.scores);
        scores.save();
        store.reset();
        assertEquals(50, store.getSetting(10));
        // A tie ranks above equal scores: 300 takes slot 1, the two 300s move to slots 2 and 3,
        // 100 moves to 4 and 50 drops off, and the names shift the same way with the new one as 0.
        scores.addScore(300);
        assertEquals(1, scores.latestSlot);
        assertArrayEquals(new int[] {500, 300, 300, 300, 100}, scores.scores);
        assertArrayEquals(new int[] {1, 0, 2, 3, 4}, scores.names);
    }

    @Test
    public void questionRecordParsesTitleAndAnswers() {
        // "Q_5_10=Title" gives id 5 and the title after '='; each following line that starts with
        // '=' is an answer.
        QuestionRecord q = new QuestionRecord("Q_5_10=Title\r\n=A\r\n=Bb\r\n");
        assertEquals(5, q.getId());
        assertEquals("Title", q.getTitle());
        assertEquals(2, q.getAnswerCount());
        assertEquals("Bb", q.getAnswer(1));
        // An index past the last answer gives an empty string.
        assertEquals("", q.getAnswer(2));
        assertTrue(QuestionRecord.hasInstances());
        QuestionRecord.clearInstances();
        assertFalse(QuestionRecord.hasInstances());
    }

    @Test
    public void shippedQuestionFilesHoldFortyRecordsOfSixDistinctAnswers() {
        GameScreen2 game = new GameScreen2(null);
        for (int kind = 0; kind <= 5; kind++) {
            game.loadQuestions(kind);
            // At least 40 records per question kind, each with 6 answers and answer 0 differing
            // from the other five.
            assertTrue(QuestionRecord.instances.size() >= 40);
            for (int i = 0; i < 40; i++) {
                QuestionRecord q = (QuestionRecord) QuestionRecord.instances.elementAt(i);
                assertEquals(6, q.getAnswerCount());
                for (int a = 1; a < 6; a++) {
                    assertNotEquals(q.getAnswer(0), q.getAnswer(a));
                }
            }
        }
        QuestionRecord.clearInstances();
    }

    @Test
    public void shippedMapsHoldEveryTileKindAndEndInExams() {
        GameScreen2 game = new GameScreen2(null);
        for (int stage = 1; stage <= 4; stage++) {
            game.loadMap(stage);
            // map[0] is the column count n; cells 1 to 2n are the columns' two rows, and 255 marks
            // a cell with no tile.
            int n = game.map[0];
            boolean[] seen = new boolean[9];
            for (int i = 1; i <= 2 * n; i++) {
                if (game.map[i] != 255) {
                    seen[game.map[i]] = true;
                }
            }
            for (int kind = 0; kind < 9; kind++) {
                assertTrue("stage " + stage + " kind " + kind, seen[kind]);
            }
            for (int column = n - 3; column <= n; column++) {
                assertEquals(5, game.map[2 * column - 1]);
            }
        }
    }

    @Test
    public void tileMapReadsLittleEndianCellsRowByRow() {
        // Little-endian: bytes 52 and 18 give 18 * 256 + 52 = 4660.
        assertEquals(4660, TileMap.readShort(new ByteArrayInputStream(new byte[] {52, 18})));
        TileMap map = new TileMap();
        map.init((short) 16, (short) 16, (short) 2, (short) 2);
        map.readTiles(new ByteArrayInputStream(new byte[] {1, 0, 2, 0, 3, 32, 4, 0}));
        assertEquals(2, map.tiles[0][1]);
        // Bytes 3 and 32 make 3 + 8192, which is expected as tile 3 with TileMap.FLIP_X.
        assertEquals(3 + TileMap.FLIP_X, map.tiles[1][0]);
        map.init((short) 16, (short) 16, (short) 8, (short) 8);
        // A 9 placed in the last cell must be overwritten by what bg.dat holds there, 0.
        map.tiles[7][7] = 9;
        map.readTiles(getClass().getResourceAsStream("/bg.dat"));
        assertEquals(0, map.tiles[7][7]);
    }

    @Test
    public void nextStageFailsBelowSixtyAfterStageOneAndEndsAfterFour() {
        GameScreen2 game = new GameScreen2(null);
        // Stage 1 passes even on 0; from stage 2 a score below 60 fails with -2, and after stage 4
        // the result is -1.
        assertEquals(2, game.nextStage(1, 0));
        assertEquals(-2, game.nextStage(2, 59));
        assertEquals(3, game.nextStage(2, 60));
        assertEquals(-1, game.nextStage(4, 80));
    }

    @Test
    public void computeScoreAveragesAttemptedCategories() {
        GameScreen2 game = new GameScreen2(null);
        game.attemptCounts[0] = 5;
        game.correctCounts[0] = 4;
        game.attemptCounts[5] = 5;
        game.correctCounts[5] = 3;
        // Category 0 has 4 of 5 right, 80, and category 5 has 3 of 5, 60: their average is 70, and
        // with nothing attempted the score is 100.
        game.computeScore();
        assertEquals(70, game.finalScore);
        game = new GameScreen2(null);
        game.computeScore();
        assertEquals(100, game.finalScore);
    }

    @Test
    public void shufflesDealDistinctValues() {
        GameScreen2 game = new GameScreen2(null);
        for (int round = 0; round < 20; round++) {
            game.shuffleCards();
            boolean[] dealt = new boolean[40];
            for (int i = 0; i < 40; i++) {
                assertFalse(dealt[game.questionOrder[i]]);
                dealt[game.questionOrder[i]] = true;
            }
            boolean[] shown = new boolean[6];
            for (int k = 0; k < 4; k++) {
                int value = game.answerOrder[k];
                // Value 0, the right answer, must sit exactly on correctRow, and the 4 shown
                // values must differ.
                assertEquals(k == game.correctRow, value == 0);
                assertFalse(shown[value]);
                shown[value] = true;
            }
        }
    }

    @Test
    public void threeRightAnswersInARowGiveEnergyUpToNine() {
        GameScreen2 game = new GameScreen2(null);
        game.energy = 8;
        // Ten remaining steps keep the round going; six right answers from 8 energy make two
        // streaks of three, and energy stops at 9.
        game.remainingSteps = 10;
        for (int i = 0; i < 6; i++) {
            game.selectedIndex = game.correctRow;
            game.onTurnResult();
        }
        assertEquals(9, game.energy);
        game.selectedIndex = game.correctRow + 1;
        // A wrong answer resets the streak and costs one energy.
        game.onTurnResult();
        assertEquals(0, game.streak);
        assertEquals(8, game.energy);
    }
}
