/**
 * Five entries, highest first. Setting key i+1 holds the name and key i+6 holds the score of slot
 * i, so slot 2 uses keys 3 and 8.
 */
public class HighScores {
    int[] scores = new int[5];
    int[] names = new int[5];
    ConfigStore store;
    int latestSlot;
    int editPos;

    void load(ConfigStore store) {
        this.store = store;
        for (int i = 0; i <= 4; i++) {
            names[i] = this.store.getSetting(i + 1);
            scores[i] = this.store.getSetting(i + 6);
        }
        editPos = 3;
        latestSlot = 5;
    }

    void save() {
        for (int i = 0; i <= 4; i++) {
            store.setSetting(i + 1, names[i]);
            store.setSetting(i + 6, scores[i]);
        }

        // Slot 5 means no score was placed, so there is no slot to write.
        if (latestSlot <= 4) {
            store.setSetting(latestSlot + 1, names[latestSlot]);
            store.setSetting(latestSlot + 6, scores[latestSlot]);
        }
        store.save();
    }

    void addScore(int score) {
        // Reloads all five slots from the store first, so unsaved changes in the arrays are lost.
        for (int i = 0; i <= 4; i++) {
            names[i] = store.getSetting(i + 1);
            scores[i] = store.getSetting(i + 6);
        }
        // Scores below the lowest entry are ignored. A tie is placed above the equal entries
        // already there.
        if (score >= scores[4]) {
            for (int i = 0; i <= 4; i++) {
                if (score >= scores[i]) {
                    int k;
                    // shift lower entries down to make room
                    for (k = 4; k >= i + 1; k--) {
                        scores[k] = scores[k - 1];
                        names[k] = names[k - 1];
                    }
                    // After the shift loop k equals i, the slot being filled.
                    scores[k] = score;
                    names[k] = 0;
                    latestSlot = k;
                    editPos = 0;
                    return;
                }
            }

        }
    }
}
