/*
 * Drives the program from one background thread that polls keys, routes them and requests repaints
 * about every 20 ms. keyPressed and keyReleased set and clear bits in keysHeld, and each pass of
 * run turns those bits into the set of newly pressed keys. The pass then hands that set to the
 * handler for the current screen, and repaints if something changed. paint calls drawFrame, which
 * advances the tick counters of the screen and game objects and draws the current screen; during a
 * game, play.state picks both the key handler and what is drawn. The key callbacks and the frame
 * thread share keysHeld, and paint and the loop share repaintNeeded, which keyPressed, updateKeys
 * and the splash, game and ranking screens set again to keep frames coming. Starting a game frees
 * screen resources and loads sprites in steps, forcing a loading-bar frame between them; a game
 * that reaches state 17 saves its score and moves to name entry.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs its own frame loop. screen 0 is the splash, 1 the menu, 2 the info page, 3 the credits, 5
 * the game, 6 the ranking and name entry, and 7 calls update.
 */
public class GameCanvas extends FullCanvas implements GameConstants, Runnable {
    // Keypad state bits
    public static final int
            KEY_UP = 4096,
            KEY_DOWN = 32768,
            KEY_LEFT = 8192,
            KEY_RIGHT = 16384,
            KEY_FIRE = 65536,
            KEY_1 = 2,
            KEY_2 = 4,
            KEY_3 = 8,
            KEY_4 = 16,
            KEY_5 = 32,
            KEY_6 = 64,
            KEY_7 = 128,
            KEY_8 = 256,
            KEY_9 = 512,
            KEY_0 = 1,
            KEY_STAR = 1024,
            KEY_HASH = 2048,
            KEY_SOFT_LEFT = 131072,
            KEY_SOFT_RIGHT = 262144;
    /**
     * Held bits from the previous poll; updateKeys compares against these to find keys that went
     * down since then.
     */
    public int keysPrev = 0;
    /**
     * Keys that went down since the last poll. Handlers switch on this whole value, so two keys
     * pressed within the same poll match no single-key case.
     */
    public int keysPressed = 0;
    /**
     * Seeded once from the clock and shared by every instance.
     */
    static Random random = new Random(System.currentTimeMillis());
    InputStream dataStream = null;
    int screen;
    /**
     * Shared by several screens: the menu row 0 to 4, or the letter 1 to 26 being edited in name
     * entry. The info and credits screens set it to their own menu row on the way back, so that
     * row is highlighted.
     */
    int cursor;
    long timestamp;
    public ConfigStore recordStore;
    /**
     * Written by the key callbacks and read by the frame thread, so it is volatile.
     */
    protected volatile int keysHeld = 0;
    GameScreen screens;
    GameScreen2 play;
    HighScores scores;
    pecMidlet midlet;
    Image boxSplash, cmnetSplash, loadingImage;
    int splashFrame = 0;
    /**
     * Times around the last drawFrame, read by run to size its sleep.
     */
    volatile long paintStart, paintEnd;
    /**
     * paint draws nothing unless this is set and clears it on entry, so a screen that animates
     * must set it again while drawing.
     */
    public volatile boolean repaintNeeded = true;
    /**
     * Progress of the loading sequence. The loading screen shows loadingStep*20 percent, so the
     * four steps show 20 to 80.
     */
    int loadingStep = 0;
    
    public GameCanvas(pecMidlet midlet) {
        this.midlet = midlet;
        // Everything must be set up before the thread starts, because run uses screens, play and
        // scores at once.
        this.initGame();
        this.screen = 0;
        (new Thread(this)).start();
    }

    /**
     * The loop has no exit condition, so this thread serves the canvas for its whole life.
     */
    public void run() {
        while (true) {
            // A paint still under way has its paintEnd older than its paintStart: it counts as 0 ms.
            long paintTime = this.paintEnd - this.paintStart;
            // Example: a paint that took 8 ms leads to a 12 ms sleep, and one of 20 ms or more
            // leads to no sleep at all.
            if (20 > paintTime) {
                try {
                    Thread.sleep(20 - Math.max(0, paintTime));
                } catch (Exception e) {
                }
            }

            // Keys are polled before handling so each handler sees only the presses since the
            // previous pass.
            this.updateKeys();
            this.handleScreenKeys();
            // While nothing is pending no repaint is requested, and the loop only sleeps and
            // polls.
            if (this.repaintNeeded) {
                this.repaint();
                // serviceRepaints can return while the host's display thread is still painting, so
                // the next frame may read the timings of a paint under way.
                this.serviceRepaints();
            }
        }
    }

    /**
     * Called by the platform for each repaint request.
     */
    public void paint(Graphics g) {
        if (!this.repaintNeeded) {
            return;

        }
        // Cleared before drawing, so a draw path that sets it again asks for the next frame.
        this.repaintNeeded = false;
        this.paintStart = System.currentTimeMillis();

        // The font is set on every paint, so every screen draws text with the small system font.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.drawFrame(g);
        this.paintEnd = System.currentTimeMillis();
    }

    /**
     * splashFrame is raised before the switch, so the first call sees 1 and case 0 is never taken.
     * Frames 1 to 12 show the first image and 13 to 20 the second, frames 21 to 29 draw nothing,
     * and frame 30 frees both images and opens the menu.
     */
    void drawSplash(Graphics g) {
        // Set at once so the splash keeps advancing without any key input.
        this.repaintNeeded = true;
        final int SPLASH_FRAMES = 30;

        this.splashFrame = this.splashFrame + 1;


        switch (this.splashFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:

                // Loaded on first use and kept until frame 13.
                if (this.cmnetSplash == null) {
                    this.cmnetSplash = this.loadImage("/images/cmnet_splash.png");
                }
                g.drawImage(this.cmnetSplash, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                this.cmnetSplash = null;//第12帧以后释放资源

                // Asking for a collection right after dropping the first image lets its memory be
                // reclaimed before the second one is loaded.
                System.gc();
                Thread.yield();
                if (this.boxSplash == null) {
                    this.boxSplash = this.loadImage("/images/box_splash.png");
                }
                g.drawImage(this.boxSplash, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                // Without this check the menu would open on frame 21 instead of after the pause.
                if (this.splashFrame >= SPLASH_FRAMES) {
                    this.boxSplash = null;
                    this.cmnetSplash = null;
                    this.enterMenu();
                }
        }

    }

    /**
     * Maps key codes to KEY_ bits. The negative codes are the direction, select and soft keys.
     * Unknown codes are ignored.
     */
    public void keyPressed(int key) {
        // Any press asks for a frame, even a key that no handler uses.
        this.repaintNeeded = true;
        if (key == Canvas.KEY_NUM0) {
            this.keysHeld |= KEY_0;
        } else if (key == Canvas.KEY_NUM1) {
            this.keysHeld |= KEY_1;
        } else if (key == Canvas.KEY_NUM2) {
            this.keysHeld |= KEY_2;
        } else if (key == Canvas.KEY_NUM3) {
            this.keysHeld |= KEY_3;
        } else if (key == Canvas.KEY_NUM4) {
            this.keysHeld |= KEY_4;
        } else if (key == Canvas.KEY_NUM5) {
            this.keysHeld |= KEY_5;
        } else if (key == Canvas.KEY_NUM6) {
            this.keysHeld |= KEY_6;
        } else if (key == Canvas.KEY_NUM7) {
            this.keysHeld |= KEY_7;
        } else if (key == Canvas.KEY_NUM8) {
            this.keysHeld |= KEY_8;
        } else if (key == Canvas.KEY_NUM9) {
            this.keysHeld |= KEY_9;
        } else if (key == Canvas.KEY_STAR) {
            this.keysHeld |= KEY_STAR;
        } else if (key == Canvas.KEY_POUND) {
            this.keysHeld |= KEY_HASH;
        } else if (key == -1) {
            this.keysHeld |= KEY_UP;
        } else if (key == -2) {
            this.keysHeld |= KEY_DOWN;
        } else if (key == -3) {
            this.keysHeld |= KEY_LEFT;
        } else if (key == -4) {
            this.keysHeld |= KEY_RIGHT;
        } else if (key == -6) {
            this.keysHeld |= KEY_SOFT_LEFT;
        } else if (key == -7) {
            this.keysHeld |= KEY_SOFT_RIGHT;
        } else if (key == -5) {
            this.keysHeld |= KEY_FIRE;
        }
    }

    /**
     * Clears the matching bit with its complement. A release does not by itself request a
     * repaint.
     */
    public void keyReleased(int key) {
        if (key == Canvas.KEY_NUM0) {
            this.keysHeld &= ~KEY_0;
        } else if (key == Canvas.KEY_NUM1) {
            this.keysHeld &= ~KEY_1;
        } else if (key == Canvas.KEY_NUM2) {
            this.keysHeld &= ~KEY_2;
        } else if (key == Canvas.KEY_NUM3) {
            this.keysHeld &= ~KEY_3;
        } else if (key == Canvas.KEY_NUM4) {
            this.keysHeld &= ~KEY_4;
        } else if (key == Canvas.KEY_NUM5) {
            this.keysHeld &= ~KEY_5;
        } else if (key == Canvas.KEY_NUM6) {
            this.keysHeld &= ~KEY_6;
        } else if (key == Canvas.KEY_NUM7) {
            this.keysHeld &= ~KEY_7;
        } else if (key == Canvas.KEY_NUM8) {
            this.keysHeld &= ~KEY_8;
        } else if (key == Canvas.KEY_NUM9) {
            this.keysHeld &= ~KEY_9;
        } else if (key == Canvas.KEY_STAR) {
            this.keysHeld &= ~KEY_STAR;
        } else if (key == Canvas.KEY_POUND) {
            this.keysHeld &= ~KEY_HASH;
        } else if (key == -1) {
            this.keysHeld &= ~KEY_UP;
        } else if (key == -2) {
            this.keysHeld &= ~KEY_DOWN;
        } else if (key == -3) {
            this.keysHeld &= ~KEY_LEFT;
        } else if (key == -4) {
            this.keysHeld &= ~KEY_RIGHT;
        } else if (key == -6) {
            this.keysHeld &= ~KEY_SOFT_LEFT;
        } else if (key == -7) {
            this.keysHeld &= ~KEY_SOFT_RIGHT;
        } else if (key == -5) {
            this.keysHeld &= ~KEY_FIRE;
        }
    }

    public void updateKeys() {
        // Only a rising edge counts. With prev 0110 and held 0011, pressed becomes 0001. keysHeld is
        // read once, so a key that goes down during the poll is still taken on the next one.
        int held = this.keysHeld;
        this.keysPressed = (this.keysPrev ^ held) & held;
        this.keysPrev = held;
        if (this.keysPressed != 0) {
            this.repaintNeeded = true;
        }
    }

    /**
     * Screens 0 and 7 take no keys. Each handler gets the whole pressed set and 0 as the game
     * action.
     */
    public void handleScreenKeys() {
        switch (this.screen) {
            case 1:
                this.handleMenuKeys(this.keysPressed, 0);
                break;
            case 2:
                this.handleInfoKeys(this.keysPressed, 0);
                break;
            case 3:
                this.handleCreditKeys(this.keysPressed, 0);
                break;
            case 5:
                this.handleGameKeys(this.keysPressed, 0);
                break;
            case 6:
                this.handleNameKeys(this.keysPressed, 0);
        }

    }

    Image loadImage(String imagePath) {
        Image image = null;

        try {
            // Attempt to create image from the given path
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            // Missing or invalid images leave the result null
        }

        return image;
    }

    /**
     * Clearing the sign bit gives a value from 0 to Integer.MAX_VALUE, so a caller can apply %
     * without getting a negative result.
     */
    int nextRandom() {
        return random.nextInt() & Integer.MAX_VALUE;
    }

    /**
     * Draws the width by height region of img that starts at imgX, imgY at screen point clipX,
     * clipY. It clips to the target rectangle and shifts the whole image. Example: an 8 by 8
     * region at 16,0 drawn at 40,20 puts the image at 24,20 under an 8 by 8 clip at 40,20.
     */
    void drawImageClipped(Graphics g, Image img, int clipX, int clipY, int imgX, int imgY, int width, int height) {
        int originalClipX = g.getClipX();
        int originalClipY = g.getClipY();
        int originalClipWidth = g.getClipWidth();
        int originalClipHeight = g.getClipHeight();

        g.setClip(clipX, clipY, width, height);

        g.drawImage(img, clipX - imgX, clipY - imgY, Graphics.TOP | Graphics.LEFT);

        // Restores the caller's clip, or later drawing would stay confined to the region.
        g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
    }

    /**
     * The order matters. scores.load reads the record store, screens.setup takes the scores, and
     * play.attachResources takes the screens.
     */
    void initGame() {
        this.initRecordStore();
        this.initScores();
        this.initScreens();
        this.initPlay();
    }

    /**
     * A second call reuses the existing object and only runs setup again; the other init methods
     * follow the same pattern.
     */
    void initScreens() {
        if (this.screens == null) {
            this.screens = new GameScreen(this.midlet);
        }

        this.screens.setup(this.scores);
    }

    void initRecordStore() {
        if (this.recordStore == null) {
            this.recordStore = new ConfigStore();
        }

        this.recordStore.reset();
    }

    void initScores() {
        if (this.scores == null) {
            this.scores = new HighScores();
        }

        this.scores.load(this.recordStore);
    }

    void initPlay() {
        if (this.play == null) {
            this.play = new GameScreen2(this.midlet);
        }

        this.play.attachResources(this.screens);
    }

    /**
     * The five rows wrap, so up from row 0 goes to 4 and down from 4 goes to 0. Confirm on row 0
     * starts stage 1, row 1 starts the stored stage, rows 2 and 3 open the info and credits
     * screens, and row 4 ends the MIDlet.
     */
    boolean handleMenuKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_UP:
                this.cursor = this.cursor > 0 ? this.cursor - 1 : 4;
                return true;
            case KEY_DOWN:
                this.cursor = this.cursor < 4 ? this.cursor + 1 : 0;
                return true;
            case KEY_FIRE:
            case KEY_SOFT_LEFT:

                // Screen 5 with state 29 is set first, so each repaint below draws the loading
                // bar. drawFrame sets repaintNeeded again in screen 5, so none of these paints is
                // skipped, and serviceRepaints pushes each frame out before the next slow step.
                if (this.cursor == 0) {
                    this.screen = 5;
                    this.play.state = 29;

                    this.loadingStep = 0;
                    this.loadingStep = this.loadingStep + 1;
                    this.repaint();
                    this.serviceRepaints();

                    this.screens.releaseImages();

                    this.loadingStep = this.loadingStep + 1;
                    this.repaint();
                    this.serviceRepaints();


                    this.play.loadFlagSprites();
                    this.play.loadBlockSprites();


                    this.loadingStep = this.loadingStep + 1;
                    this.repaint();
                    this.serviceRepaints();

                    // A new run starts with score 0 and energy 3.
                    this.play.score = 0;
                    this.play.energy = 3;

                    this.loadingStep = this.loadingStep + 1;
                    this.repaint();
                    this.serviceRepaints();

                    this.play.startStage(1);
                    // Dropping the loading image lets it be reclaimed; drawFrame reloads it the
                    // next time state 29 is drawn.
                    this.loadingImage = null;

                    // State 1 leaves the loading screen, so drawFrame draws the scene from the
                    // next frame on.
                    this.play.state = 1;
                } else if (this.cursor == 1) {
                    // Setting 0 holds the stage that drawFrame stored from play.lastStage. Only
                    // values 2 to 8 start a game; any other value just moves the cursor to row 0.
                    if (this.recordStore.getSetting(0) >= 2 && this.recordStore.getSetting(0) <= 8) {
                        this.loadingStep = 0;
                        this.screen = 5;
                        this.play.state = 29;

                        this.loadingStep = this.loadingStep + 1;
                        this.repaint();
                        this.serviceRepaints();

                        this.screens.releaseImages();

                        this.loadingStep = this.loadingStep + 1;
                        this.repaint();
                        this.serviceRepaints();

                        this.play.loadFlagSprites();
                        this.play.loadBlockSprites();

                        this.loadingStep = this.loadingStep + 1;
                        this.repaint();
                        this.serviceRepaints();

                        this.loadingStep = this.loadingStep + 1;
                        this.repaint();
                        this.serviceRepaints();

                        this.play.score = 0;
                        this.play.energy = 3;
                        this.play.startStage(this.recordStore.getSetting(0));
                        this.loadingImage = null;

                        this.play.state = 1;
                    } else {
                        this.cursor = 0;
                    }
                } else if (this.cursor == 2) {
                    this.screen = 2;
                } else if (this.cursor == 3) {
                    this.screen = 3;
                } else if (this.cursor == 4) {
                    this.midlet.notifyDestroyed();
                }
                // Every confirm returns true, including a continue with no usable stage.
                return true;
            default:
                return false;
        }
    }

    /**
     * Name entry has three letter positions, editPos 0 to 2. editPos 3 means the name is saved, or
     * no score was placed, and the next confirm leaves the screen.
     */
    boolean handleNameKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            // Left stores the current letter in its slot, steps back, and loads that position's
            // letter into cursor. It acts only at positions 1 and 2.
            case KEY_LEFT:
                if (this.scores.editPos >= 1 && this.scores.editPos != 3) {
                    this.screens.nameLetters[this.scores.editPos] = this.cursor;
                    this.scores.editPos--;
                    this.cursor = this.screens.nameLetters[this.scores.editPos];
                }

                return true;
            case KEY_RIGHT:
                // Right acts only from positions 0 and 1, so it stops at the last letter and never
                // reaches 3.
                if (this.scores.editPos <= 1) {
                    this.screens.nameLetters[this.scores.editPos] = this.cursor;
                    this.scores.editPos++;
                    this.cursor = this.screens.nameLetters[this.scores.editPos];
                }

                return true;
            // Up and down cycle the letter through 1 to 26 with wrap: up from 1 gives 26 and down
            // from 26 gives 1. A cursor of 0 goes to 26 on up and to 1 on down.
            case KEY_UP:
                this.cursor--;
                if (this.cursor <= 0) {
                    this.cursor = 26;
                }

                return true;
            // 32768 is KEY_DOWN, and 65536 and 131072 below are KEY_FIRE and KEY_SOFT_LEFT.
            case 32768:
                this.cursor++;
                if (this.cursor > 26) {
                    this.cursor = 1;
                }

                return true;
            case 65536:
            case 131072:
                // Confirm at positions 0 and 1 moves right, at position 2 it stores the last
                // letter and saves the name, and at 3 it returns to the menu.
                if (this.scores.editPos <= 1) {
                    this.screens.nameLetters[this.scores.editPos] = this.cursor;
                    this.scores.editPos++;
                    this.cursor = this.screens.nameLetters[this.scores.editPos];
                } else if (this.scores.editPos == 2) {
                    this.screens.nameLetters[this.scores.editPos] = this.cursor;
                    this.scores.editPos++;
                    // The three letters, each 0 to 26, are packed base 30 into one int. Example:
                    // letters 1, 2, 3 give 1*900 + 2*30 + 3 = 963.
                    this.scores.names[this.scores.latestSlot] = this.screens.nameLetters[0] * 900 + this.screens.nameLetters[1] * 30 + this.screens.nameLetters[2];
                    this.scores.save();
                } else if (this.scores.editPos == 3) {
                    this.cursor = 0;
                    this.enterMenu();
                }

                return true;
            case KEY_SOFT_RIGHT:
                // Soft-right saves the letters as they stand and leaves at once. Letters not yet
                // visited keep their current value, which is 0 after drawFrame cleared them when
                // the game ended.
                if (this.scores.editPos != 3) {
                    this.screens.nameLetters[this.scores.editPos] = this.cursor;
                    this.scores.editPos = 3;
                    this.scores.names[this.scores.latestSlot] = this.screens.nameLetters[0] * 900 + this.screens.nameLetters[1] * 30 + this.screens.nameLetters[2];
                    this.scores.save();
                    this.cursor = 0;
                    this.enterMenu();
                } else {
                    this.cursor = 0;
                    this.enterMenu();
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Each of the three confirm keys returns to the menu with row 2 highlighted. Up and down are
     * consumed but change nothing.
     */
    boolean handleInfoKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_SOFT_LEFT:
            case KEY_SOFT_RIGHT:
                this.cursor = 2;
                this.enterMenu();
                return true;
            case KEY_UP:
                return true;
            case KEY_DOWN:
                return true;
            default:
                return false;
        }
    }

    boolean handleGameKeys(int keyCode, int gameAction) {
        // Soft-right opens the confirm dialog, state 16, from any other state. The current state
        // is kept in savedState and handleConfirmKeys restores it.
        if (keyCode == KEY_SOFT_RIGHT && this.play.state != 16) {
            this.play.savedState = this.play.state;
            this.play.selectedRow = 0;
            this.play.state = 16;
            return true;
        } else if (this.play.state != 6 && this.play.state != 7 && this.play.state != 19) {
            if (this.play.state != 2 && this.play.state != 3) {
                if (this.play.state == 10) {
                    return this.handleSelectKeys(keyCode, gameAction);
                } else if (this.play.state == 16) {
                    return this.handleConfirmKeys(keyCode, gameAction);
                } else if (this.play.state != 5 && this.play.state != 11) {
                    return this.play.state != 18 && this.play.state != 8 && this.play.state != 9 ? true : this.handleWaitKeys(keyCode, gameAction);
                } else {
                    return this.handleContinueKeys(keyCode, gameAction);
                }
            } else {
                return this.handleStartKeys(keyCode, gameAction);
            }
        } else {
            return this.handleQuizKeys(keyCode, gameAction);
        }
    }

    /**
     * In state 6 the four answers are rows 0 to 3, chosen by up and down with wrap, or at once by
     * keys 1 to 4.
     */
    boolean handleQuizKeys(int keyCode, int gameAction) {
        if (this.play.state == 6) {
            switch (keyCode) {
                case KEY_UP:
                    this.play.needRedraw = true;
                    this.play.selectedIndex = this.play.selectedIndex > 0 ? this.play.selectedIndex - 1 : 3;
                    return true;
                case KEY_DOWN:
                    this.play.needRedraw = true;
                    this.play.selectedIndex = this.play.selectedIndex < 3 ? this.play.selectedIndex + 1 : 0;
                    return true;
                // A number key sets the answer, resets frameTick, calls onTurnResult and only then
                // sets state 7.
                case KEY_1:
                    this.play.selectedIndex = 0;
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    this.play.onTurnResult();
                    this.play.state = 7;
                    return true;
                case KEY_2:
                    this.play.selectedIndex = 1;
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    this.play.onTurnResult();
                    this.play.state = 7;
                    return true;
                case KEY_3:
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    this.play.selectedIndex = 2;
                    this.play.onTurnResult();
                    this.play.state = 7;
                    return true;
                case KEY_4:
                    this.play.selectedIndex = 3;
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    this.play.onTurnResult();
                    this.play.state = 7;
                    return true;
                // Fire takes the answer under the cursor. Here state is set to 7 before
                // onTurnResult runs, so that call sees state 7, whereas after a number key it sees
                // state 6.
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    this.play.state = 7;
                    this.play.onTurnResult();
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    return true;
                default:
                    return false;
            }
        } else if (this.play.state == 7) {
            // State 7 waits for confirm and lets decideNextState pick the state that follows.
            switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    this.play.decideNextState();
                    return true;
                default:
                    return false;
            }
        } else if (this.play.state == 19) {
            // Leaving state 19 returns to state 2 with block sprites reloaded and no question
            // records or time sprites left.
            switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    QuestionRecord.clearInstances();
                    this.play.clearTimeSprites();

                    this.play.loadBlockSprites();

                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    this.play.state = 2;
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Confirm steps state 2 to 3 and state 3 to 4. Each step resets frameTick, which drawFrame
     * raises once per frame, so the new state counts its frames from 0.
     */
    boolean handleStartKeys(int keyCode, int gameAction) {
        if (this.play.state == 2) {
            switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    this.play.state = 3;
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    return true;
                default:
                    return false;
            }
        } else if (this.play.state == 3) {
            switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    this.play.state = 4;
                    this.play.frameTick = 0;
                    this.play.needRedraw = true;
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Confirm in state 18 loads time sprites and moves to answer state 6. In states 8 and 9 it
     * goes back to state 2.
     */
    boolean handleWaitKeys(int keyCode, int gameAction) {
        if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
            this.play.frameTick = 0;
            this.play.needRedraw = true;
            if (this.play.state == 18) {
                this.play.loadTimeSprites();

                this.play.frameTick = 0;
                this.play.needRedraw = true;
                this.play.state = 6;
            } else {
                this.play.frameTick = 0;
                this.play.needRedraw = true;
                this.play.state = 2;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog has rows 0 and 1. Confirm on row 0 is rewritten as soft-right, which closes the
     * dialog and restores savedState. Confirm on row 1 sets state 21, which drawFrame turns into a
     * return to the menu, and then falls to the default case.
     */
    boolean handleConfirmKeys(int keyCode, int gameAction) {
        if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
            if (this.play.selectedRow == 0) {
                keyCode = KEY_SOFT_RIGHT;
            } else if (this.play.selectedRow == 1) {
                this.play.state = 21;
            }
        }

        // Up and down wrap between the two rows: up from 0 gives 1 and down from 1 gives 0.
        switch (keyCode) {
            case KEY_UP:
                this.play.selectedRow = this.play.selectedRow > 0 ? this.play.selectedRow - 1 : 1;
                return true;
            case KEY_DOWN:
                this.play.selectedRow = this.play.selectedRow < 1 ? this.play.selectedRow + 1 : 0;
                return true;
            case KEY_SOFT_RIGHT:
                this.play.needRedraw = true;
                this.play.selectedRow = 0;
                this.play.state = this.play.savedState;
                return true;
            default:
                return false;
        }
    }

    /**
     * Left and right toggle selectedIndex between 0 and 1. Confirm copies it to branchIndex and
     * returns to state 2.
     */
    boolean handleSelectKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_LEFT:
                this.play.selectedIndex = this.play.selectedIndex > 0 ? this.play.selectedIndex - 1 : 1;
                return true;
            case KEY_RIGHT:
                this.play.selectedIndex = this.play.selectedIndex < 1 ? this.play.selectedIndex + 1 : 0;
                return true;
            case KEY_FIRE:
            case KEY_SOFT_LEFT:
                this.play.frameTick = 0;
                this.play.needRedraw = true;
                this.play.state = 2;
                this.play.branchIndex = this.play.selectedIndex;
            // Confirm falls through to here, so every key, handled or not, returns true.
            default:
                return true;
        }
    }

    /**
     * Keys act only while pendingAction is nonzero: confirm then calls afterMove and any key
     * returns true. With no pending action every key returns false.
     */
    boolean handleContinueKeys(int keyCode, int gameAction) {
        if (this.play.pendingAction != 0) {
            switch (keyCode) {
                case KEY_FIRE:
                case KEY_SOFT_LEFT:
                    this.play.afterMove();
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns to the menu with row 3 highlighted.
     */
    boolean handleCreditKeys(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_FIRE:
            case KEY_SOFT_LEFT:
            case KEY_SOFT_RIGHT:
                this.cursor = 3;
                this.enterMenu();
                return true;
            default:
                return false;
        }
    }

    /**
     * Both tick counters advance once per drawn frame rather than once per loop pass, because
     * paint skips drawFrame when no repaint was requested.
     */
    public void drawFrame(Graphics g) {
        this.play.frameTick = this.play.frameTick + 1;
        this.screens.tick = this.screens.tick + 1;

        switch (this.screen) {
            case 0:
                this.drawSplash(g);
                break;
            case 1:
                this.screens.drawMenu(g, this.cursor);
                break;
            case 2:
                this.screens.drawInfo(g);
                break;
            case 3:
                this.screens.drawAbout(g);
                break;
            case 5:
                // The game screen asks for a new frame every time it is drawn.
                this.repaintNeeded = true;
                // A nonzero lastStage is written to setting 0 and saved once, then cleared, so the
                // menu's continue row can later start from it.
                if (this.play.lastStage != 0) {
                    this.recordStore.setSetting(0, this.play.lastStage);
                    this.recordStore.save();
                    this.play.lastStage = 0;
                }

                switch (this.play.state) {
                    // State 17 ends the run. Scores are reread from the store and a nonzero score
                    // is offered to the table. If it places, addScore sets editPos to 0 and name
                    // entry begins; otherwise load leaves editPos at 3 and the ranking only shows
                    // the table.
                    case 17:
                        this.scores.load(this.recordStore);
                        if (this.play.score != 0) {
                            this.scores.addScore(this.play.score);
                        }

                        this.screens.nameLetters[0] = this.screens.nameLetters[1] = this.screens.nameLetters[2] = 0;
                        this.screen = 6;
                        this.screens.loadImages();
                        return;
                    case 21:
                        // Reached from the confirm dialog's row 1.
                        this.enterMenu();
                        return;
                    case 29:
                        // Loaded on first use and kept until a game start drops it.
                        if (this.loadingImage == null) {
                            this.loadingImage = this.loadImage("/images/loading.png");
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, this.getWidth(), this.getHeight());
                        // The image is centred. Example: a 176 wide canvas and a 100 wide image
                        // give x = (176 - 100) / 2 = 38.
                        g.drawImage(this.loadingImage, (this.getWidth() - this.loadingImage.getWidth()) / 2, (this.getHeight() - this.loadingImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        g.setColor(65280);
                        // The bar starts 10 px in from the image's left edge and 2 px below its
                        // top, and grows 15 px per step. Example: step 3 gives 45 px, while the
                        // text above reads 60%.
                        g.fillRect((this.getWidth() - this.loadingImage.getWidth()) / 2 + 10, (this.getHeight() - this.loadingImage.getHeight()) / 2 + 2, 15 * (this.loadingStep % 5), 4);
                        g.drawString(this.loadingStep * 20 + "%", this.getWidth() / 2 - 20, (this.getHeight() - this.loadingImage.getHeight()) / 2 - 30, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0);
                        return;
                    default:
                        this.play.drawScene(g);
                        return;
                }
            case 6:
                this.repaintNeeded = true;
                // cursor is passed as the letter being edited.
                this.screens.drawRanking(g, this.cursor);
                break;
            case 7:
                this.screens.update();
                break;
        }

    }

    /**
     * Every return to the menu in this class goes through here, so question records and time
     * sprites are cleared before screen 1 is drawn.
     */
    void enterMenu() {
        QuestionRecord.clearInstances();
        this.play.clearTimeSprites();

        this.screen = 1;
        this.screens.loadImages();
    }
}
