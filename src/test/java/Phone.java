import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless device on a fresh memory record store. The first
 * launch goes through the host and the trial; the games under test are further pecMidlets,
 * driven by their canvas's own key loop and by frames drawn on an image.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static pecMidlet first;
    static Graphics G;

    static synchronized pecMidlet boot() {
        if (first == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "pecMidlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof pecMidlet);
            first = (pecMidlet) MIDletBridge.getCurrentMIDlet();
            G = Image.createImage(128, 128).getGraphics();
        }
        return first;
    }

    /** A new game canvas on the splash, with no saved stage or ranking. */
    static GameCanvas fresh() {
        boot();
        try {
            RecordStore.deleteRecordStore("pec");
        } catch (Exception e) {
        }
        QuestionRecord.clearInstances();
        return new pecMidlet().screen;
    }

    /** A fresh game past the splash, on the menu. */
    static GameCanvas menu() {
        GameCanvas c = fresh();
        frames(c, 30);
        return c;
    }

    /** Starts stage 1 from the menu, or a later stage through Continue, up to the first roll. */
    static GameCanvas play(int stage) {
        GameCanvas c = menu();
        if (stage > 1) {
            c.recordStore.setSetting(0, stage);
            c.recordStore.save();
            press(c, DOWN);
        }
        press(c, OK);
        until(c, 2);
        return c;
    }

    static void frames(GameCanvas c, int n) {
        for (int i = 0; i < n; i++) {
            c.drawFrame(G);
        }
    }

    /** Draws frames until the game is in the state. */
    static void until(GameCanvas c, int state) {
        for (int i = 0; i < 1000 && c.play.state != state; i++) {
            c.drawFrame(G);
        }
        if (c.play.state != state) {
            throw new AssertionError("state " + c.play.state + ", not " + state);
        }
    }

    /**
     * Rolls from the place of the given column (0 before the first) and walks the given steps
     * instead of the roll, which it answers.
     */
    static int walk(GameCanvas c, int fromColumn, int steps) {
        c.play.mapOffset = 2 * fromColumn - 5;
        press(c, OK);
        frames(c, 1);
        press(c, OK);
        int rolled = c.play.moveSteps;
        c.play.moveSteps = steps;
        for (int i = 0; i < 100 && (c.play.state == 4 || c.play.state == 5) && c.play.pendingAction == 0; i++) {
            c.drawFrame(G);
        }
        return rolled;
    }

    /** From a quiz tile's stop, through the subject page to the first question. */
    static void openQuiz(GameCanvas c) {
        press(c, OK);
        press(c, OK);
        frames(c, 1);
    }

    static void answer(GameCanvas c, boolean right) {
        press(c, '1' + (right ? c.play.correctRow : (c.play.correctRow + 1) % 4));
    }

    /** A key goes down and up; the canvas's own loop handles it in between. */
    static void press(GameCanvas c, int key) {
        c.keyPressed(key);
        int bit = c.keysHeld;
        waitFor(() -> (c.keysPrev & bit) != 0);
        c.keyReleased(key);
        waitFor(() -> (c.keysPrev & bit) == 0);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
