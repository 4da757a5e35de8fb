package com.brabetix.billing.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Launch trial: counts the launches that passed the check in a record store of its own, and
 * refuses every launch once MasUrl.MAS_EXPIRATION_LAUNCHES have been counted.
 */
public class TrialOnLaunches {
    private static final String STORE_NAME = "mas_trial_launches";

    /**
     * Shows MasUrl.DISPLAY_MESSAGE on the MIDlet's display and answers true once the trial has
     * expired; answers false while launches remain.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        if (readLaunches() < MasUrl.MAS_EXPIRATION_LAUNCHES) {
            return false;
        }
        Form expired = new Form("");
        expired.append(MasUrl.DISPLAY_MESSAGE);
        Display.getDisplay(midlet).setCurrent(expired);
        return true;
    }

    /**
     * Records the launch that passed expirationOnLaunches.
     */
    public static void setIsCheckedExpiration() {
        writeLaunches(readLaunches() + 1);
    }

    /**
     * A store that cannot be read counts as expired.
     */
    private static int readLaunches() {
        int launches = MasUrl.MAS_EXPIRATION_LAUNCHES;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            launches = store.getNumRecords() > 0 ? Integer.parseInt(new String(store.getRecord(1))) : 0;
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return launches;
    }

    private static void writeLaunches(int launches) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = String.valueOf(launches).getBytes();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
