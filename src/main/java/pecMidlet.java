/*
 * Gates startup behind a launch-count trial check before showing the game canvas. startApp calls
 * TrialOnLaunches.expirationOnLaunches until a check passes; then startGame shows the canvas on
 * first launch or only flags a repaint on later calls.
 */
import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class pecMidlet extends MIDlet {

    /**
     * Static, so once a check has passed, later startApp calls (after pauseApp) skip it.
     */
    private static boolean isMasTrialStarted = false;
    boolean firstLaunch = true;
    Display display;
    GameCanvas screen = new GameCanvas(this);


    protected void startApp() throws MIDletStateChangeException {
        if (!isMasTrialStarted) {
            if (TrialOnLaunches.expirationOnLaunches(this)) {//call mas trial method here
                // Returning here leaves the canvas undisplayed and the flag unset.
                return;
            }
            isMasTrialStarted = true;
            TrialOnLaunches.setIsCheckedExpiration();
        }
        startGame();

    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startGame() throws MIDletStateChangeException {
        if(!firstLaunch)
        {
            screen.repaintNeeded = true;
        }
        else{
            display.setCurrent(screen);
        }
        firstLaunch = false;
    }

    public pecMidlet() {
        // Set here because startGame's first call needs it.
        display = Display.getDisplay(this);
    }
}
