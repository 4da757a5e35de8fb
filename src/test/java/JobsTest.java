/*
 * Drives the game the way a player would, through the Phone helper. Each test takes a canvas from
 * Phone.fresh, menu or play, presses keys that the canvas's own loop picks up, draws frames by
 * hand, and then checks screen, cursor and play-state fields. The emulator is booted once and its
 * first pecMidlet is shared. Every fresh canvas starts from a deleted "pec" store and an empty
 * QuestionRecord list, so saves from earlier tests do not carry over.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import com.brabetix.billing.midp.MasUrl;
import com.brabetix.billing.midp.TrialOnLaunches;

import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each job of the game, driven as a player drives it. */
public class JobsTest {

    @BeforeClass
    public static void launch() {
        // Phone.boot only launches the headless device while no first pecMidlet exists; a later
        // call, such as RulesTest's, gets the same one back.
        Phone.boot();
    }

    @Test
    public void trialLetsTheFirstLaunchInAndRefusesTheNext() {
        pecMidlet launched = Phone.first;
        Phone.waitFor(() -> launched.display.getCurrent() == launched.screen);

        pecMidlet again = new pecMidlet();
        // This test expects a pecMidlet checked after the first launch to find the count at
        // MasUrl.MAS_EXPIRATION_LAUNCHES, so the check answers true and puts up the expired form.
        assertTrue(TrialOnLaunches.expirationOnLaunches(again));
        Phone.waitFor(() -> again.display.getCurrent() instanceof Form);
        // Form.append with a String adds a StringItem, and the expired form holds nothing else, so
        // item 0 is the message.
        StringItem message = (StringItem) ((Form) again.display.getCurrent()).get(0);
        assertEquals(MasUrl.DISPLAY_MESSAGE, message.getText());
    }

    @Test
    public void splashLeadsToTheMenu() {
        GameCanvas c = Phone.fresh();
        // After 29 frames the splash, screen 0, is still up; the 30th frame brings the menu,
        // screen 1, which is why Phone.menu draws exactly 30.
        Phone.frames(c, 29);
        assertEquals(0, c.screen);
        Phone.frames(c, 1);
        assertEquals(1, c.screen);
    }

    /** A paint under way, as the first one is, still leaves the loop one frame's sleep. */
    @Test
    public void keysAreTakenWhileAPaintIsUnderWay() {
        GameCanvas c = Phone.menu();
        // With paintEnd 0 and paintStart now, the paint looks unfinished, yet the DOWN press must
        // still move the cursor from 0 to 1.
        c.paintEnd = 0;
        c.paintStart = System.currentTimeMillis();
        Phone.press(c, Phone.DOWN);
        assertEquals(1, c.cursor);
    }

    /** After a slow paint the loop skips its sleep, yet a screen left still takes the next key. */
    @Test
    public void keysAreTakenOnAStillScreenAfterASlowPaint() throws InterruptedException {
        GameCanvas c = Phone.menu();
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.OK);
        // A paint from 0 to 40 ms counts as slow, and with repaintNeeded false the screen is left
        // still while the loop runs for a second.
        c.paintStart = 0;
        c.paintEnd = 40;
        c.repaintNeeded = false;
        Thread.sleep(1000);
        Phone.press(c, Phone.OK);
        assertEquals(1, c.screen);
        c.paintEnd = 0;
    }

    @Test
    public void menuCursorWrapsOverFiveEntries() {
        GameCanvas c = Phone.menu();
        // UP from entry 0 wraps to entry 4 and DOWN from there back to 0, so the menu has five
        // entries, 0 to 4.
        Phone.press(c, Phone.UP);
        assertEquals(4, c.cursor);
        Phone.press(c, Phone.DOWN);
        assertEquals(0, c.cursor);
    }

    /** Entries 2 and 3 open the screens of the same numbers and return to the menu. */
    static void menuPageOpensAndReturns(int entry, int open, int leave) {
        GameCanvas c = Phone.menu();
        // The entry must be 0 to 4, or the cursor never matches it and this loop does not end.
        while (c.cursor != entry) {
            Phone.press(c, Phone.DOWN);
        }
        Phone.press(c, open);
        assertEquals(entry, c.screen);
        Phone.frames(c, 1);
        Phone.press(c, leave);
        assertEquals(1, c.screen);
        // Leaving puts the cursor back on the page's entry rather than on entry 0.
        assertEquals(entry, c.cursor);
    }

    @Test
    public void rulesScreenOpensAndReturns() {
        menuPageOpensAndReturns(2, Phone.OK, Phone.OK);
    }

    @Test
    public void aboutScreenOpensAndReturns() {
        menuPageOpensAndReturns(3, Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        GameCanvas c = Phone.menu();
        Phone.press(c, Phone.UP);
        Phone.press(c, Phone.OK);
        // MIDlet offers no public way to ask whether it was destroyed, so its private destroyed
        // field is read by reflection.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(c.midlet));
    }

    @Test
    public void newGameStartsStageOne() {
        GameCanvas c = Phone.menu();
        Phone.press(c, Phone.OK);
        assertEquals(5, c.screen);
        assertEquals(1, c.play.state);
        assertEquals(1, c.play.stageNo);
        assertEquals(0, c.play.score);
        assertEquals(3, c.play.energy);
        Phone.until(c, 2);
        // Once rolling (state 2), the map sits at -5, which is 2 * 0 - 5, the offset Phone.walk
        // uses for column 0.
        assertEquals(-5, c.play.mapOffset);
    }

    @Test
    public void diceRollWalksToATileAndOpensItsQuiz() {
        GameCanvas c = Phone.play(1);
        int rolled = Phone.walk(c, 0, 2);
        assertTrue(rolled >= 1 && rolled <= 4);
        assertEquals(1, c.play.pendingAction);
        assertEquals(1, c.play.currentTile);
        Phone.openQuiz(c);
        assertEquals(6, c.play.state);
        // Two columns walked from column 0 give 2 * 2 - 5 = -1.
        assertEquals(2 * 2 - 5, c.play.mapOffset);
        assertEquals(40, QuestionRecord.instances.size());
    }

    @Test
    public void quizScoresRightAnswersAndCostsEnergyForWrongOnes() {
        GameCanvas c = Phone.play(1);
        Phone.walk(c, 0, 1);
        Phone.openQuiz(c);
        Phone.answer(c, false);
        assertEquals(7, c.play.state);
        assertEquals(2, c.play.energy);
        Phone.press(c, Phone.OK);
        // Left alone for 401 frames, the next question times out and also ends in state 7, so two
        // questions count as answered.
        Phone.frames(c, 401);
        assertEquals("the timer ends the question", 7, c.play.state);
        assertEquals(2, c.play.answeredCount);
        Phone.press(c, Phone.OK);
        Phone.until(c, 6);
        int goal = c.play.remainingSteps;
        // Picks the right row with the cursor instead of a number key: DOWN correctRow times from
        // row 0, then OK.
        for (int i = 0; i < c.play.correctRow; i++) {
            Phone.press(c, Phone.DOWN);
        }
        Phone.press(c, Phone.OK);
        assertEquals(1, c.play.resultKind);
        assertEquals(goal - 1, c.play.remainingSteps);
        while (c.play.remainingSteps > 0) {
            Phone.press(c, Phone.OK);
            Phone.answer(c, true);
        }
        // The score is 100 * correct / answered in integer division; 3 right out of 5 would give
        // 60.
        assertEquals(100 * c.play.correctCount / c.play.answeredCount, c.play.score);
        Phone.press(c, Phone.OK);
        assertEquals(19, c.play.state);
        Phone.press(c, Phone.OK);
        assertEquals(2, c.play.state);
        assertFalse(QuestionRecord.hasInstances());
    }

    @Test
    public void forkLetsThePlayerPickTheLowerRow() {
        GameCanvas c = Phone.play(1);
        // From column 5 with 4 steps, the walk halts at the fork, state 10, two columns on: 2 * 7
        // - 5 = 9.
        Phone.walk(c, 5, 4);
        assertEquals(10, c.play.state);
        assertEquals(2 * 7 - 5, c.play.mapOffset);
        Phone.press(c, Phone.RIGHT);
        Phone.press(c, Phone.OK);
        assertEquals(1, c.play.branchIndex);
        Phone.walk(c, 7, 1);
        // map[2 * column] is a column's lower cell and map[2 * column - 1] its upper one, so
        // branch 1 lands on the lower cell of column 8.
        assertEquals(c.play.map[2 * 8], c.play.currentTile);
        assertEquals(1, c.play.pendingAction);
    }

    @Test
    public void luckyAndUnluckyTilesStayInBounds() {
        GameCanvas c = Phone.play(1);
        c.play.energy = 9;
        Phone.walk(c, 0, 3);
        // Starting at the top energy of 9 shows that the lucky tile's gain stops there, while 100
        // or 200 is added to a score of 0.
        assertEquals(8, c.play.state);
        assertEquals(9, c.play.energy);
        assertTrue(c.play.score == 100 || c.play.score == 200);
        Phone.press(c, Phone.OK);
        assertEquals(2, c.play.state);

        c.play.energy = 1;
        // The unlucky tile, state 9, must leave 30 points at 0 and 1 energy at 1.
        c.play.score = 30;
        Phone.walk(c, 3, 2);
        assertEquals(9, c.play.state);
        assertEquals(1, c.play.energy);
        assertEquals(0, c.play.score);
    }

    /** Walks onto the stage's exam and answers it: right answers, then wrong ones. */
    static void exam(GameCanvas c, int wrong) {
        int column = 1;
        // Finds the first column whose upper cell is the exam, kind 5; RulesTest checks that each
        // stage ends in four of them.
        while (c.play.map[2 * column - 1] != 5) {
            column++;
        }
        Phone.walk(c, column - 1, 1);
        assertEquals(11, c.play.state);
        Phone.openQuiz(c);
        assertEquals(5, c.play.currentTile);
        for (int i = 0; i < wrong; i++) {
            Phone.answer(c, false);
            Phone.press(c, Phone.OK);
        }
        while (c.play.remainingSteps > 0) {
            Phone.answer(c, true);
            Phone.press(c, Phone.OK);
        }
    }

    @Test
    public void passedExamShowsTheReportAndStartsTheNextStage() {
        GameCanvas c = Phone.play(1);
        exam(c, 0);
        assertEquals(12, c.play.state);
        assertEquals(100, c.play.finalScore);
        Phone.frames(c, 8);
        assertEquals(1, c.play.rating);
        Phone.until(c, 14);
        Phone.until(c, 1);
        assertEquals(2, c.play.stageNo);
        Phone.frames(c, 1);
        // After a frame of stage 2, setting 0 holds 2, the stage Continue resumes from.
        assertEquals(2, c.recordStore.getSetting(0));
    }

    /** State 17 ends the game and opens the ranking screen. */
    static void endsInTheRanking(GameCanvas c) {
        Phone.until(c, 17);
        Phone.frames(c, 1);
        assertEquals(6, c.screen);
    }

    @Test
    public void failedExamEndsTheGame() {
        GameCanvas c = Phone.play(2);
        c.play.energy = 9;
        exam(c, 3);
        Phone.until(c, 12);
        // 50 is below the 60 that stage 2 needs, so the game goes through state 15 to the ranking.
        assertEquals(50, c.play.finalScore);
        Phone.until(c, 15);
        endsInTheRanking(c);
    }

    @Test
    public void passingTheLastExamEndsInGraduation() {
        GameCanvas c = Phone.play(4);
        exam(c, 0);
        Phone.until(c, 14);
        assertEquals(-1, c.play.stageNo);
        Phone.until(c, 20);
        endsInTheRanking(c);
    }

    @Test
    public void noEnergyLeftEndsTheGame() {
        GameCanvas c = Phone.play(1);
        c.play.energy = 1;
        Phone.walk(c, 0, 1);
        Phone.openQuiz(c);
        Phone.answer(c, false);
        Phone.press(c, Phone.OK);
        assertEquals(15, c.play.state);
        endsInTheRanking(c);
    }

    @Test
    public void pauseDialogResumesOrQuitsToTheMenu() {
        GameCanvas c = Phone.play(1);
        Phone.press(c, Phone.SOFT_RIGHT);
        assertEquals(16, c.play.state);
        Phone.frames(c, 1);
        Phone.press(c, Phone.OK);
        assertEquals(2, c.play.state);
        Phone.press(c, Phone.SOFT_RIGHT);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.OK);
        Phone.frames(c, 1);
        assertEquals(1, c.screen);
    }

    @Test
    public void rankingPlacesTheScoreAndSavesTheName() {
        GameCanvas c = Phone.play(1);
        c.play.score = 150;
        c.play.state = 17;
        endsInTheRanking(c);
        Phone.frames(c, 1);
        assertEquals(0, c.scores.latestSlot);
        // The key presses edit the name; its expected code, 2 * 900 + 26 * 30 + 1 = 2581, reads as
        // the values 2, 26 and 1 in base 30.
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.RIGHT);
        Phone.press(c, Phone.UP);
        Phone.press(c, Phone.OK);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.OK);
        // On a new ConfigStore, reset reads back what the record store holds, so these checks see
        // only what was saved.
        ConfigStore saved = new ConfigStore();
        saved.reset();
        assertEquals(150, saved.getSetting(6));
        assertEquals(2 * 900 + 26 * 30 + 1, saved.getSetting(1));
        Phone.press(c, Phone.OK);
        assertEquals(1, c.screen);

        Phone.press(c, Phone.OK);
        Phone.until(c, 2);
        c.play.score = 90;
        c.play.state = 17;
        endsInTheRanking(c);
        Phone.frames(c, 1);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.SOFT_RIGHT);
        assertEquals(1, c.screen);
        saved.reset();
        // 90 ranks below 150 and lands in slot 1, setting 7; its name code 900 is the values 1, 0
        // and 0.
        assertEquals(90, saved.getSetting(7));
        assertEquals(900, saved.getSetting(2));

        Phone.press(c, Phone.OK);
        Phone.until(c, 2);
        c.play.score = 0;
        c.play.state = 17;
        endsInTheRanking(c);
        Phone.press(c, Phone.SOFT_RIGHT);
        assertEquals(1, c.screen);
    }

    @Test
    public void continueResumesASavedStageOnly() {
        GameCanvas c = Phone.play(3);
        assertEquals(3, c.play.stageNo);

        // Phone.menu deletes the pec store, so the stage 3 save is gone and only the unsaved 9 set
        // next is seen by Continue.
        c = Phone.menu();
        c.recordStore.setSetting(0, 9);
        Phone.press(c, Phone.DOWN);
        Phone.press(c, Phone.OK);
        assertEquals(1, c.screen);
        assertEquals(0, c.cursor);
    }
}
