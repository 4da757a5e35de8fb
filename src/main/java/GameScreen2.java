/*
 * Runs one stage of a quiz board game: a tile map and a question file are read from resources, a
 * die roll moves the player along the map, and landing tiles start multiple-choice question
 * sessions, bonus or penalty events, or the end of the stage. drawScene is the per-frame
 * dispatcher that switches on state, and the other methods change state, frameTick and needRedraw
 * to move between screens, resetting frameTick to 0 on each change. Sprites are loaded lazily by
 * the load methods and dropped by the clear methods, and the drawing code expects the matching set
 * to be loaded. attachResources must run before any drawing, since screen size and lineHeight come
 * from it, and shuffleCards must run before drawQuestion reads questionOrder.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 implements GameConstants {
	/**
	 * One generator shared by every instance; the static block seeds it with the clock when the
	 * class loads, so each run draws a different sequence.
	 */
	static Random random;
	int bankId = 0;
	int moveSteps;
	/**
	 * Indexed by tile kind (currentTile, 0..5): how many questions of that kind were asked this
	 * stage. Together with correctCounts it gives the per-kind percentages used by drawResultPanel
	 * and computeScore.
	 */
	int attemptCounts[] = new int[6];
	int correctCounts[] = new int[6];
	int tempCount;
	int selectedIndex;
	/**
	 * A permutation of 0..39 built by shuffleCards; entry answeredCount picks the QuestionRecord
	 * shown next, so an index only resolves when the loaded file yields at least 40 records.
	 */
	int questionOrder[] = new int[40];
	/**
	 * Slot k of the answer list shows the record's answer number answerOrder[k]; number 0 is the
	 * correct answer and sits at correctRow.
	 */
	int answerOrder[] = new int[4];
	int screenWidth;
	int stageNo;
	/**
	 * Index into map of the leftmost visible column. It starts at -5, so the first columns drawn
	 * lie before the map, and each column moved adds 2 because a column is stored as two shorts.
	 */
	int mapOffset;
	int frameTick;
	/**
	 * Lane the player follows on a forked column: 0 for the upper tile, 1 for the lower one.
	 */
	int branchIndex;
	int pendingSteps;
	/**
	 * Set by drawMoveAnimation and consumed by afterMove: 1 after stopping on an ordinary tile, 2
	 * after reaching tile 5.
	 */
	int pendingAction; 	
	int correctRow;		
	int currentTile;
	int score;
	int finalScore;	
	/**
	 * Capped at 9 by onTurnResult and the bonus events, shown clamped at 0 by drawStatusBar, and
	 * decideNextState ends the stage when it reaches 0.
	 */
	int energy; 	
	int lastStage;
	int streak;
	/**
	 * Random outcome 1..4 of a bonus (tile 7) or penalty (tile 8) event; drawPanel modes 7 and 8
	 * display it.
	 */
	int eventType; 
	int screenHeight;
	int correctCount;
	/**
	 * Number of correct answers needed to finish a question session; startStage derives it from
	 * the stage number.
	 */
	int maxSteps;
	int answeredCount; 
	int state;
	/**
	 * 0 while the question is unanswered, 1 after a correct answer, 2 after a wrong one; it
	 * chooses the result sprite in drawQuestion.
	 */
	int resultKind;
	/**
	 * 1..3 from finalScore in drawResultPanel; states 14 and 15 show texts[18 + rating - 1].
	 */
	int rating; 
	int savedState;
	SizedImage topBarSprite; 
	SizedImage blockSprite; 
	SizedImage diceSprite; 
	SizedImage flagSprite; 
	SizedImage pointerSprite; 
	SizedImage resultSprite; 
	SizedImage goSprite; 
	SizedImage timeSprite; 
	SizedImage zhangSprite; 
	pecMidlet midlet;
	int lineHeight;
	int selectedRow;
	boolean needRedraw = true;
	/**
	 * Correct answers still needed in the current session; the session is complete when it reaches
	 * 0.
	 */
	int remainingSteps;
	/**
	 * 1 when the session was started by tile 5, which makes decideNextState compute the final
	 * score instead of returning to the map.
	 */
	int endingFlag;
	GameScreen resources;
	/**
	 * map[0] holds the column count N and map[1..2N] holds one (upper, lower) pair of tile kinds
	 * per column; a lower value of 255 marks a single-lane column. With 256 entries, N can be at
	 * most 127.
	 */
	short map[] = new short[256];  

	static {
		random = new Random(System.currentTimeMillis());
	}

	public GameScreen2(pecMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Copies screen metrics from the shared GameScreen; lineHeight (font height + 2) spaces every
	 * text row drawn here.
	 */
	void attachResources(GameScreen resources) {
		this.resources = resources;
		screenWidth = this.resources.screenWidth;
		screenHeight = this.resources.screenHeight;
		lineHeight = this.resources.fontHeight + 2;
		pendingAction = 0;
	}

	/**
	 * Each sprite is loaded only while its field is null, so repeated calls keep the sprites
	 * already loaded.
	 */
	void loadFlagSprites() {
		if (flagSprite == null) {
			flagSprite = resources.loadSprite(bankId, "flag1");
			GameScreen.setSpriteRegion(flagSprite, 1, 12, 16);
		}
		if (pointerSprite == null) {
			pointerSprite = resources.loadSprite(bankId, "flag2");
		}
		if (topBarSprite == null) {
			topBarSprite = resources.loadSprite(bankId, "topbar");
		}
	}

	/**
	 * Drops the map sprites before loading the quiz sprites, so drawMap and the walk animations
	 * need loadBlockSprites again before they can draw.
	 */
	void loadTimeSprites() {
		clearBlockSprites();
		if (resultSprite == null) {
			resultSprite = resources.loadSprite(bankId, "flag3");
			GameScreen.setSpriteRegion(resultSprite, 1, 48, 48);
		}
		if (timeSprite == null) {
			timeSprite = resources.loadSprite(bankId, "time");
		}
	}

	void clearTimeSprites() {
		resultSprite = null;
		timeSprite = null;
	}

	void loadBlockSprites() {
		if (blockSprite == null) {
			blockSprite = resources.loadSprite(bankId, "block");
			GameScreen.setSpriteRegion(blockSprite, 1, 24, 16);
		}
		if (diceSprite == null) {
			diceSprite = resources.loadSprite(bankId, "dice");
			GameScreen.setSpriteRegion(diceSprite, 1, 28, 28);
		}
		if (goSprite == null) {
			goSprite = resources.loadSprite(bankId, "go");
			GameScreen.setSpriteRegion(goSprite, 1, 24, 32);
			GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
		}
	}

	void clearBlockSprites() {
		blockSprite = null;
		diceSprite = null;
		goSprite = null;
	}

	void loadZhangSprite() {
		if (zhangSprite == null) {
			zhangSprite = resources.loadSprite(bankId, "zhang");
			GameScreen.setSpriteRegion(zhangSprite, 1, 32, 32);
		}
	}

	void clearZhangSprite() {
		zhangSprite = null;
	}

	void clearAllSprites() {
		flagSprite = null;
		pointerSprite = null;
		resultSprite = null;
		blockSprite = null;
		diceSprite = null;
		goSprite = null;
		zhangSprite = null;
		topBarSprite = null;
		timeSprite = null;
	}

	/**
	 * Resets the per-stage counters and picks maxSteps from the stage: stage 1 gives 2, stage 2
	 * gives 3, stages 3 to 5 give 4, later stages 5. lastStage is not updated for stage 1. state 1
	 * starts the intro walk in drawScene.
	 */
	void startStage(int stageNo) {
		int count;
		this.stageNo = stageNo;
		streak = 0;
		frameTick = 0;
		needRedraw = true;
		endingFlag = 0; 
		finalScore = 0; 
		// loadMap also resets mapOffset to -5, so every stage starts with the player before the
		// first column.
		loadMap(stageNo);
		for (count = 0; count < 6; count++) {
			attemptCounts[count] = correctCounts[count] = 0;
		}
		if (this.stageNo <= 2) {
			maxSteps = this.stageNo + 1;
		} else if (this.stageNo <= 5) {
			maxSteps = 4;
		} else {
			maxSteps = 5;
		}
		if (stageNo != 1) {
			lastStage = stageNo;
		}
		state = 1;
	}

	/**
	 * Reads the resource "/<num>.map": one byte for the column count, then two bytes per column,
	 * each stored as a short 0..255. Any exception, including a missing resource, is swallowed and
	 * leaves the earlier map contents in place.
	 */
	void loadMap(int num) {
		mapOffset = -5;
		InputStream in = getClass().getResourceAsStream(
				new StringBuffer().append("/").append(num).append(".map")
						.toString());  
		try {
			map[0] = (short) in.read();
			for (int i = 1; i <= map[0] * 2; i++) {
				map[i] = (short) in.read();
			}
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Draws 24 px columns from x0 rightwards, reading pairs from index i. Pairs with i below 0 lie
	 * before the map and are skipped but still take up their 24 px. xOffset -1 means draw from x 0
	 * without the player sprite.
	 */
	void drawMap(Graphics g, int i, int xOffset) {
		int j;
		// Index of the last pair's lower tile. mapOffset starts odd (-5) and always moves by 2, so
		// j stays odd and points at a column's upper tile.
		int lastIndex = 2 * map[0];
		int x0 = xOffset != -1 ? xOffset : 0;
		// Top of the lane area: 59 px above the 34 px bottom panel.
		int y = screenHeight - 34 - 59;
		resources.backgroundMap.drawMap(g, 0, 0);
		try {
			j = i;
			while (j <= lastIndex) {
				if (j >= 0) {
					// A single-lane column is drawn once, centred at y + 33; a forked column draws
					// its upper tile at y + 23 and its lower tile 20 px below.
					if (map[j + 1] == 255) {
						GameScreen.setSpriteRegion(blockSprite, 2, 24 * map[j],
								0);
						GameScreen.drawSprite(g, blockSprite, x0, y + 33);
					} else {
						GameScreen.setSpriteRegion(blockSprite, 2, 24 * map[j],
								0);
						GameScreen.drawSprite(g, blockSprite, x0, y + 23);
						GameScreen.setSpriteRegion(blockSprite, 2,
								24 * map[j + 1], 0);
						GameScreen.drawSprite(g, blockSprite, x0, y + 43);
					}
				}
				j += 2;
				x0 += 24;
				// Stops once a column would start past the right edge, so only the visible part of
				// the map is drawn.
				if (x0 > screenWidth) {
					break;
				}
			}
			if (xOffset == -1) {
				return;
			}
			// The player stands at x 48, the third column, whose pair is map[i + 4] and map[i +
			// 5]. A single-lane column, or the start position -5, puts the sprite in the middle;
			// otherwise branchIndex picks the upper (y) or lower (y + 20) lane.
			if (map[i + 5] == 255 || i == -5) {
				GameScreen.drawSprite(g, goSprite, 48, y + 10);
				return;
			}
			if (branchIndex == 0) {
				GameScreen.drawSprite(g, goSprite, 48, y);
			} else if (branchIndex == 1) {
				GameScreen.drawSprite(g, goSprite, 48, y + 20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole resource in chunks of up to 1024 bytes; the loop ends when a read finds
	 * the end of the stream.
	 */
	void loadQuestions(int type) {  
		// A new Vector replaces the previous question list before parsing starts.
		QuestionRecord.instances = new Vector();
		DataInputStream dataInputStream;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		dataInputStream = new DataInputStream(getClass()
				.getResourceAsStream(
						new StringBuffer().append("/q").append(type)  
								.append(".txt").toString()));
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);
		byte rawData[] = new byte[1024];

		int i = rawData.length;
		// i starts at 1024 so the loop runs at least once. When read returns -1 the write call
		// with length -1 fails, the catch absorbs it, and the loop then ends because i is
		// negative.
		while (i >= 0) {
			try {
				i = dataInputStream.read(rawData);
				dataOutputStream.write(rawData, 0, i);
			} catch (Exception e) {
			}
		}
		try {
			dataInputStream.close();
		} catch (Exception e) {
		}
		rawData = byteArrayOutputStream.toByteArray();
		String recordText = "";
		try {
			// If decoding fails the text stays empty and no records are built.
			recordText = new String(rawData, "UTF-8");
		} catch (Exception e) {
		}

		int j = 0;
		// Each record runs from one "Q_" marker up to the next marker or the end of the text.
		// Setting i1 to j makes the next search start one character after the current marker; for
		// "Q_aQ_b" this yields "Q_a" and then "Q_b".
		for (int i1 = 0; i1 < recordText.length(); i1++) {
			j = recordText.indexOf("Q_", i1);
			if (j == -1) {
				break;
			}
			int k = recordText.indexOf("Q_", j + 1);
			if (k == -1) {
				k = recordText.length();
			}
			new QuestionRecord(recordText.substring(j, k));
			i1 = j;
		}
	}

	/**
	 * The answer number 0 always lands in slot correctRow. The other three slots get distinct
	 * numbers from 1..5, and a duplicate makes the same slot draw again. With five values for
	 * three slots the retry loop always ends.
	 */
	void shuffleAnswers() {
		// nextRandom is never negative, so the slot falls in 0..3.
		correctRow = nextRandom() % 4;  	
		answerOrder[correctRow] = 0;
		resultKind = 0;
		selectedIndex = 0;
		for (int k = 0; k < 4; k++) {
			if (k != correctRow) {
				answerOrder[k] = nextRandom() % 5 + 1;
				for (int m = k - 1; m >= 0; m--) {
					if (m != correctRow && answerOrder[k] == answerOrder[m]) {
						// Decrementing k cancels the loop's k++, so the same slot is drawn again
						// after a duplicate.
						k--;
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a permutation of 0..39 by drawing at random and retrying on any duplicate; later
	 * slots need more retries as fewer values remain. Then it resets the session counters,
	 * shuffles the first question's answers and requires maxSteps correct answers.
	 */
	void shuffleCards() {
		correctCount = 0;
		answeredCount = 0;
		for (int n = 0; n < 40; n++) {
			questionOrder[n] = nextRandom() % 40;   
			for (int i1 = n - 1; i1 >= 0; i1--) {
				if (questionOrder[n] == questionOrder[i1]) {
					n--;
					break;
				}
			}
		}
		shuffleAnswers();
		remainingSteps = maxSteps;
	}

	/**
	 * Scores the current question by comparing the selected slot with correctRow; the drawScene
	 * timeout calls it with whatever selectedIndex holds.
	 */
	void onTurnResult() {
		attemptCounts[currentTile]++;
		answeredCount++;
		if (selectedIndex == correctRow) {
			resultKind = 1;
			correctCounts[currentTile]++;
			correctCount++;
			remainingSteps--;
			streak++;
			// Every third correct answer in a row adds one energy, capped at 9; the streak then
			// starts over.
			if (streak == 3) {
				energy = energy + 1 < 9 ? energy + 1 : 9;
				streak = 0;
			}
			// On the answer that finishes the session, the score gains that session's accuracy: 3
			// correct out of 4 answered adds 100 * 3 / 4 = 75.
			if (remainingSteps == 0) {
				score += 100 * correctCount / answeredCount;
			}
		} else {
			streak = 0;
			resultKind = 2;
			// Energy is not floored here; drawStatusBar clamps it when drawing it.
			energy--;
		}
	}

	void drawQuestion(Graphics g, int xo, int yo) {
		Vector lines;
		String answer = "";
		try {
			int answerX = 2, y0 = 22;
			// Before an answer, answeredCount points at the question to show. onTurnResult has
			// already incremented it once resultKind is 1 or 2, so one is subtracted to keep the
			// answered question on screen.
			int idx = resultKind != 1 && resultKind != 2 ? answeredCount
					: answeredCount - 1;
			QuestionRecord q = (QuestionRecord) QuestionRecord.instances
					.elementAt(questionOrder[idx]);
			// Wraps the title to screenWidth - 5 pixels; the empty break string lets lines break
			// at any character.
			lines = wrapText(q.getTitle(), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),  
					screenWidth - 5, "");
			for (int k = 0; k < lines.size(); k++) {
				g.drawString((String) lines.elementAt(k), 2, y0, Graphics.TOP | Graphics.LEFT);
				y0 += lineHeight;
			}
			answerX += 15;
			g.drawString(texts[7], answerX, y0, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[8], answerX, y0 + lineHeight, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[9], answerX, y0 + 2 * lineHeight, Graphics.TOP | Graphics.LEFT);
			answer = texts[10];
			g.drawString(answer, answerX, y0 + 3 * lineHeight, Graphics.TOP | Graphics.LEFT);
			// If getAnswer fails, the row reuses the previous value of answer, which for the first
			// row is texts[10].
			for (int k = 0; k <= 3; k++) {
				try {
					answer = q.getAnswer(answerOrder[k]);
				} catch (Exception e) {
				}
				// answerOrder[k] picks which answer of the record is shown in row k.
				g.drawString(answer, answerX + 3 * lineHeight / 2,
						y0 + k * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			// The pointer stays on the chosen row and the bottom flag is drawn; the correct case
			// shows a 64 px wide region of resultSprite and the wrong case a 48 px one.
			if (resultKind == 1) {
				GameScreen.drawSprite(g, pointerSprite, answerX - 12, y0
						+ selectedIndex * (lineHeight + 1)
						+ (lineHeight - 8) / 2 + 1);
				drawPanel(g, -1 - (remainingSteps == 0 ? 1 : 0));
				GameScreen.setSpriteRegion(resultSprite, 2, 0, 0);
				GameScreen.setSpriteRegion(resultSprite, 1, 64, 48);
				GameScreen.drawSprite(g, resultSprite,
						(screenWidth - 64) / 2 + 10, y0);
			} else if (resultKind == 2) {
				GameScreen.drawSprite(g, pointerSprite, answerX - 12, y0
						+ selectedIndex * (lineHeight + 1)
						+ (lineHeight - 8) / 2 + 1);
				drawPanel(g, -1 - (remainingSteps == 0 ? 1 : 0));
				GameScreen.setSpriteRegion(resultSprite, 2, 96, 0);
				GameScreen.setSpriteRegion(resultSprite, 1, 48, 48);
				GameScreen.drawSprite(g, resultSprite,
						(screenWidth - 48) / 2, y0);
			} else if (resultKind == 0) {
				GameScreen.drawSprite(g, pointerSprite, answerX - 12, y0
						+ selectedIndex * (lineHeight + 1)
						+ (lineHeight - 8) / 2 - 2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The red bar is always 100 px wide and the yellow bar shrinks by one pixel every 4 ticks: at
	 * frameTick 200 it is 50 px wide, and at 400 it is empty, matching the timeout in state 6.
	 */
	void drawProgressBar(Graphics g) {
		int i = 100;
		GameScreen.drawSprite(g, timeSprite, (screenWidth - 2 - i) / 2,
				screenHeight - 17);
		g.setColor(200, 0, 0);
		g.fillRect((screenWidth - i) / 2, screenHeight - 15, i, 3);
		g.setColor(255, 255, 0);
		g.fillRect((screenWidth - i) / 2, screenHeight - 15, i
				- frameTick / 4, 3);
	}

	void drawMoveAnimation(Graphics g) {
		try {
			// Each step of the roll takes 4 frames: with moveSteps 3, frames 1..12 animate and
			// frame 13 lands.
			if (frameTick <= 4 * moveSteps) {
				GameScreen.setSpriteRegion(goSprite, 2, (frameTick - 1) % 4
						* 24, 0);
				if (frameTick % 4 == 0) {
					GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
				}
				// The view moves one column on frames 3, 7, 11 and so on. The x offset is -12 for
				// frames 1 and 2 of each step and 0 for frames 3 and 4, so the map scrolls half a
				// column at a time.
				int row = mapOffset + 2 * ((frameTick + 1) / 4);
				drawMap(g, row, ((frameTick - 1) % 4 / 2 - 1) * 12);
				if ((row + 4 + branchIndex) >= 0) {
					// The tile under the player is read from the lane given by branchIndex; a 255
					// there means a single-lane column, so the upper tile is used.
					currentTile = map[row + 4 + branchIndex];
				}
				if (currentTile == 255) {
					currentTile = map[row + 4];
				}
				drawPanel(g, 3);
				// On the second half of each step, tile 6 (a fork) and tile 5 stop the walk even
				// with steps left. mapOffset advances only by the columns already passed; tile 6
				// opens the lane choice of state 10, tile 5 goes to state 11 with pendingAction 2.
				if ((frameTick - 1) % 4 / 2 == 1) {
					if (currentTile == 6) {
						GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
						mapOffset += 2 * ((frameTick + 1) / 4);
						state = 10;
						selectedIndex = 0;
						frameTick = 0;
						needRedraw = true;
					} else if (currentTile == 5) {
						pendingAction = 2;
						mapOffset += 2 * ((frameTick + 1) / 4);
						frameTick = 0;
						needRedraw = true;
						state = 11;
					}
				}
			} else {
				drawMap(g, mapOffset + 2 * moveSteps, 0);
				if (currentTile == 7) {
					eventType = nextRandom();
					eventType = eventType % 4 + 1;
					// Bonus 4 is downgraded to 3 when energy is 8 or more, and 3 to 2 at energy 9,
					// so a bonus never lifts energy past 9: energy 8 rolling 4 becomes +1,
					// reaching 9.
					if (eventType == 4 && energy >= 8) {
						eventType = 3;
					}
					if (eventType == 3 && energy == 9) {
						eventType = 2;
					}
					switch (eventType) {
					case 1:
						score += 100;
						break;
					case 2:
						score += 200;
						break;
					case 3:
						energy++;
						break;
					case 4:
						energy += 2;
						break;
					}
					state = 8;
					drawPanel(g, 7);
					frameTick = 0;
					needRedraw = true;
					mapOffset += 2 * moveSteps;
				} else if (currentTile == 8) {
					eventType = nextRandom();
					eventType = eventType % 4 + 1;
					// Score losses floor at 0, and the energy loss is replaced by a score loss
					// when energy is 1, so this event never drops energy to 0.
					if (eventType == 4 && energy == 1) {
						eventType = 3;
					}
					switch (eventType) {
					case 1:
						score = score > 50 ? score - 50 : 0;
						break;
					case 2:
						score = score > 100 ? score - 100 : 0;
						break;
					case 3:
						score = score > 200 ? score - 200 : 0;
						break;
					case 4:
						energy--;
						break;
					}
					state = 9;
					drawPanel(g, 8);
					frameTick = 0;
					needRedraw = true;
					mapOffset += 2 * moveSteps;
				} else {
					// An ordinary tile only sets pendingAction and shows the landing panel;
					// mapOffset is advanced later by afterMove.
					pendingAction = 1; 
					drawPanel(g, 4);  
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shuffles a fresh question set and finishes the move recorded in pendingAction. Action 1 adds
	 * the full roll to mapOffset, which drawMoveAnimation skipped on ordinary tiles; action 2
	 * already advanced it there and instead marks the session as the stage's last. Both lead to
	 * state 18; with pendingAction 0 only the shuffle happens.
	 */
	void afterMove() {
		shuffleCards(); 
		if (pendingAction == 1) {
			frameTick = 0;
			needRedraw = true;
			pendingAction = 0;
			mapOffset += 2 * moveSteps;
			state = 18;
		} else if (pendingAction == 2) {
			frameTick = 0;
			needRedraw = true;
			pendingAction = 0;
			endingFlag = 1;
			selectedIndex = 0;
			state = 18;
		}
	}

	void drawResultPanel(Graphics g) {
		int x = 1;
		int y = 1;
		int dx = screenWidth - 2;
		int dy = screenHeight - 2;
		g.setColor(0);
		g.drawLine(x - 1, y - 1, x - 1, y - 1 + dy + 1);// left
		g.drawLine(x + dx, y - 1, x + dx, y - 1 + dy + 1);// right
		g.drawLine(x - 1, y - 1, x - 1 + dx + 1 + 1, y - 1);// top
		g.drawLine(x - 1, y + dy, x - 1 + dx + 1, y + dy);// bottom
		g.setColor(64, 56, 0);

		g.drawRect(x, y, dx, dy);
		g.setColor(230, 230, 230);
		g.fillRect(x + 1, y + 1, dx - 1 - 1, dy - 1 - 1);
		int y0 = y + 20;
		g.setColor(0);
		// Only tile kinds that were asked are listed, as label plus percentage. x toggles between
		// the left and right halves, and y0 moves down one row after each right-hand entry.
		for (int i = 0; i < 6; i++) {
			if (attemptCounts[i] > 0) {
				// Kind i uses texts[25 + i], except kind 5, which uses texts[30].
				String label = texts[26 + i - 1];
				if (i == 5) {
					label = texts[30];
				}
				g.drawString(label, x + 1, y0 + 1, Graphics.TOP | Graphics.LEFT);
				resources.drawNumber(g, x + 2 * lineHeight, y0 + 1
						+ (lineHeight - 10) / 2, 100 * correctCounts[i]
						/ attemptCounts[i]);
				if (x < (screenWidth - 4) / 2) {
					x += screenWidth / 2 - 1;
				} else {
					x -= screenWidth / 2 - 1;
					y0 += lineHeight + 1;
				}
			}
		}
		int xo = 2;
		y = screenHeight - 20 - 30;
		g.drawString(texts[31], xo, y + lineHeight, Graphics.TOP | Graphics.LEFT);
		resources.drawNumber(g, xo + 4 * lineHeight, y + lineHeight
				+ (lineHeight - 10) / 2, finalScore);
		g.drawString(texts[21], (screenWidth - 3 * lineHeight) / 2, 2, Graphics.TOP | Graphics.LEFT);
		// After 8 ticks the stamp appears: below 60 gives rating 3, below 80 rating 2, otherwise
		// rating 1, so a score of 75 gets rating 2.
		if (frameTick > 7) {
			if (finalScore < 60) {
				GameScreen.setSpriteRegion(zhangSprite, 2, 32, 0);
				rating = 3;
			} else if (finalScore < 80) {
				GameScreen.setSpriteRegion(zhangSprite, 2, 0, 0);
				rating = 2;
			} else {
				GameScreen.setSpriteRegion(zhangSprite, 2, 64, 0);
				rating = 1;
			}
			GameScreen.drawSprite(g, zhangSprite, (screenWidth - 32) / 2,
					(screenHeight - 32) / 2);
		}
	}

	/**
	 * Averages the per-kind percentages over the kinds that had attempts: 80% and 50% give (80 +
	 * 50) / 2 = 65. finalScore is added to, so it relies on startStage having reset it and on one
	 * call per stage.
	 */
	void computeScore() {
		int k = 0; 
		for (int i = 0; i < 6; i++) {
			if (attemptCounts[i] != 0) {  
				finalScore += 100 * correctCounts[i] / attemptCounts[i]; 
				k++;  
			}
		}
		// A total of 0, whether from no attempts or from no correct answers, becomes 100; this
		// also keeps k == 0 from reaching the division.
		if (finalScore == 0) { 
			finalScore = 100; 
		} else {
			finalScore /= k;
		}
	}

	void drawPanel(Graphics g, int mode) {
		int x = 0;
		int y = screenHeight - 34; 
		// Modes 0 and above draw the 34 px bottom panel, one 120 px region on 120 px screens and
		// an extra 60 px region at x 68 on 128 px screens. Negative modes skip the panel and only
		// draw the flag.
		if (mode >= 0) {
			if (screenWidth == 120) {
				GameScreen.setSpriteRegion(topBarSprite, 2, 0, 20); 
				GameScreen.setSpriteRegion(topBarSprite, 1, 120, 34);
				GameScreen.drawSprite(g, topBarSprite, x, y);
			} else if (screenWidth == 128) {
				GameScreen.setSpriteRegion(topBarSprite, 2, 0, 20); 
				GameScreen.setSpriteRegion(topBarSprite, 1, 120, 34);
				GameScreen.drawSprite(g, topBarSprite, x, y);
				GameScreen.setSpriteRegion(topBarSprite, 2, 60, 20); 
				GameScreen.setSpriteRegion(topBarSprite, 1, 60, 34);
				GameScreen.drawSprite(g, topBarSprite, x + 68, y);
			}
		} else if (mode < 0) {
			y = screenHeight - 20;
		}
		// The flag frame alternates every 2 ticks between x offsets 132 and 156.
		GameScreen.setSpriteRegion(flagSprite, 2, 132
				+ (frameTick / 2 % 2) * 24, 0);
		GameScreen.setSpriteRegion(flagSprite, 1, 24, 12);
		switch (mode) {
		case -2:
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case -1:
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 0: 
			g.drawString(texts[51], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 1: 
			g.drawString(texts[11], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[34 + stageNo - 1], x + 4 + 4 * lineHeight
					+ lineHeight / 2, y + 3, Graphics.TOP | Graphics.LEFT);
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 2:
			g.drawString(texts[44], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 3:
			g.drawString(texts[13], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			g.setColor(16711680);
			resources.drawNumber(g, x + 4 + 4 * lineHeight, y + 4, moveSteps);
			g.setColor(0);
			break;
		case 4:
			String label; 
			// Kinds 1..4 use texts[25 + kind], and kind 5 uses texts[30], the same labels as the
			// result panel.
			label = texts[26 + currentTile - 1];
			if (currentTile == 5) {
				label = texts[30];
			}
			g.drawString(label, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[40], x + 29, y + 3, Graphics.TOP | Graphics.LEFT);
			resources.drawNumber(g, x + 4 + 7 * lineHeight + 2, y + 4,
					maxSteps);
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 5:
			g.drawString(texts[45], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 6:
			g.drawString(texts[15], x + 15, y + 3, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[16], x + 5 + 70, y + 3, Graphics.TOP | Graphics.LEFT);
			// The two lane choices sit 60 px apart, and selectedIndex (0 or 1) moves the pointer
			// between them.
			GameScreen.drawSprite(g, pointerSprite, x + 5
					+ selectedIndex * 60, y + 6);
			break;
		case 7: 
			// The amounts shown match the changes drawMoveAnimation applied for the same
			// eventType. The energy icon changes the flag sprite's region, so the region is
			// restored before the animated flag is drawn.
			switch (eventType) {
			case 1: 
				g.drawString("积分", x + 4, y + 3 + (lineHeight - 13) / 2, 0);
				g.drawString("+", x + 4 + 30, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 40, y + 3 + (lineHeight - 8)
						/ 2, 100);
				break;
			case 2: 
				g.drawString("积分", x + 4, y + 3 + (lineHeight - 13) / 2, 0);
				g.drawString("+", x + 4 + 30, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 40, y + 3 + (lineHeight - 8)
						/ 2, 200);
				break;
			case 3: 
				GameScreen.setSpriteRegion(flagSprite, 1, 12, 14);
				GameScreen.setSpriteRegion(flagSprite, 2, 24, 0);
				GameScreen.drawSprite(g, flagSprite, x + 4, y + 3
						+ (lineHeight - 13) / 2);
				g.drawString("+", x + 4 + 15, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 25, y + 3
						+ (lineHeight - 8) / 2, 1);
				break;
			case 4: 
				GameScreen.setSpriteRegion(flagSprite, 1, 12, 14);
				GameScreen.setSpriteRegion(flagSprite, 2, 24, 0);
				GameScreen.drawSprite(g, flagSprite, x + 4, y + 3
						+ (lineHeight - 13) / 2);
				g.drawString("+", x + 4 + 15, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 25, y + 3
						+ (lineHeight - 8) / 2, 2);
				break;
			}
			GameScreen.setSpriteRegion(flagSprite, 2, 132
					+ (frameTick / 2 % 2) * 24, 0);
			GameScreen.setSpriteRegion(flagSprite, 1, 24, 12);
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 8: 
			switch (eventType) {
			case 1: 
				g.drawString("积分", x + 4, y + 3 + (lineHeight - 13) / 2, 0);
				g.drawString("-", x + 4 + 30, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 40, y + 3 + (lineHeight - 8)
						/ 2, 50);
				break;
			case 2: 
				g.drawString("积分", x + 4, y + 3 + (lineHeight - 13) / 2, 0);
				g.drawString("-", x + 4 + 30, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 40, y + 3 + (lineHeight - 8)
						/ 2, 100);
				break;
			case 3: 
				g.drawString("积分", x + 4, y + 3 + (lineHeight - 13) / 2, 0);
				g.drawString("-", x + 4 + 30, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 40, y + 3 + (lineHeight - 8)
						/ 2, 200);
				break;
			case 4: 
				GameScreen.setSpriteRegion(flagSprite, 1, 12, 14);
				GameScreen.setSpriteRegion(flagSprite, 2, 24, 0);
				GameScreen.drawSprite(g, flagSprite, x + 4, y + 3
						+ (lineHeight - 13) / 2);
				g.drawString("-", x + 4 + 15, y + 3 + (lineHeight - 8) / 2, 0);
				resources.drawNumber(g, x + 4 + 25, y + 3
						+ (lineHeight - 8) / 2, 1);
				break;
			}
			GameScreen.setSpriteRegion(flagSprite, 2, 132
					+ (frameTick / 2 % 2) * 24, 0);
			GameScreen.setSpriteRegion(flagSprite, 1, 24, 12);
			GameScreen.drawSprite(g, flagSprite, (screenWidth - 2 - 22) / 2,
					screenHeight - 16 - 2);
			break;
		case 10: 
			g.drawString(texts[46], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			break;
		case 11:
			g.drawString(texts[47], x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/**
	 * Draws the 20 px top bar in two regions, then energy at the right edge. Mode 1 adds the
	 * score. Mode 2 adds one flag per required answer: maxSteps - remainingSteps in the first
	 * style, then remainingSteps in the second, so maxSteps 4 with 1 remaining gives 3 and then 1.
	 */
	void drawStatusBar(Graphics g, int mode) {
		int x = 0;
		int y = 0; 
		int flagSpacing = 13;
		try {
			GameScreen.setSpriteRegion(topBarSprite, 2, 0, 0); 
			GameScreen.setSpriteRegion(topBarSprite, 1, 120, 20);
			GameScreen.drawSprite(g, topBarSprite, x, y);
			GameScreen.setSpriteRegion(topBarSprite, 2, 60, 0); 
			GameScreen.setSpriteRegion(topBarSprite, 1, 60, 20);
			GameScreen.drawSprite(g, topBarSprite, x + 68, y);
			x += 3;
			y += 4;
			// Negative energy from wrong answers is clamped to 0 here, before it is drawn.
			if (energy < 0) {
				energy = 0;
			}
			resources.drawNumber(g, x + screenWidth - 15, y + 1, energy);
			if (mode == 1) {
				g.drawString("积分", x, y, 0);
				resources
						.drawNumber(g, x + 27, y + 1, score);
			} else if (mode == 2) {
				x += 2; 
				GameScreen.setSpriteRegion(flagSprite, 1, 12, 12);
				GameScreen.setSpriteRegion(flagSprite, 2, 0, 0);
				for (int loop = 0; loop < maxSteps - remainingSteps; loop++) {
					GameScreen.drawSprite(g, flagSprite, x, y);
					x += flagSpacing;
				}
				GameScreen.setSpriteRegion(flagSprite, 1, 12, 12);
				GameScreen.setSpriteRegion(flagSprite, 2, 12, 0);
				for (int loop = 0; loop < remainingSteps; loop++) {
					GameScreen.drawSprite(g, flagSprite, x, y);
					x += flagSpacing;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void drawScene(Graphics g) {
		Rect rect = new Rect();
		try {
			switch (state) {
			case 1:
				drawMap(g, mapOffset, -1);
				drawStatusBar(g, 1);
				drawPanel(g, 0); 
				// From tick 7 to 24 the player walks in 3 px steps from x -2 + 3 * (frameTick -
				// 10); at tick 25 it stands at x 48, where drawMap places it, and the stage moves
				// on to state 2.
				if (frameTick >= 7) {
					if (frameTick < 25) {
						GameScreen.setSpriteRegion(goSprite, 2,
								(frameTick + 1) % 4 * 24, 0);
						if ((frameTick - 10) % 4 == 0) {
							GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
						}
						GameScreen
								.drawSprite(
										g,
										goSprite,
										-2 + 3 * (frameTick - 10),
										screenHeight
												- 83);
					} else {
						GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
						GameScreen.drawSprite(g, goSprite,
								48, screenHeight - 83);
						frameTick = 0;
						needRedraw = true;
						state = 2;
					}
				}
				g.setColor(16777215);
				// The banner indexes texts by stageNo - 2, so it relies on stageNo being 2 or
				// more.
				g.drawString(new StringBuffer()
						.append(texts[35 + stageNo - 2]).append("开学！")
						.toString(), screenWidth / 2, 80,
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 2: 
				if (needRedraw) {
					drawMap(g, mapOffset, 0);
					drawStatusBar(g, 1); 
					needRedraw = false;
				}
				drawPanel(g, 1); 
				if (mapOffset == -5) {
					g.setColor(16777215);
					g.drawString(new StringBuffer()
							.append(texts[35 + stageNo - 2]).append("开学！")
							.toString(), screenWidth / 2, 80,
							Graphics.HCENTER | Graphics.TOP);
				}
				break;
			case 3: 
				drawPanel(g, 2);
				// The roll is drawn once, on tick 1, as 1..4; later ticks only cycle the die
				// through 16 frames of 28 px.
				if (frameTick == 1) {
					moveSteps = nextRandom();
					moveSteps = moveSteps % 4 + 1;
				}
				GameScreen.setSpriteRegion(diceSprite, 2, frameTick % 16 * 28,
						0);
				GameScreen.drawSprite(g, diceSprite, screenWidth - 31,
						screenHeight - 31);
				break;
			case 4:  
				drawPanel(g, 3); 
				if (frameTick > 7) {
					frameTick = 0;
					needRedraw = true;
					state = 5;
				}
				break;
			case 5:
				drawMoveAnimation(g);
				drawStatusBar(g, 1); 
				break;
			case 6:
				// Questions are loaded on first need from the file for the current tile kind;
				// decideNextState clears them at stage end.
				if (QuestionRecord.hasInstances() == false) {
					loadQuestions(currentTile);   
				}
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 1);
					drawStatusBar(g, 2); 
					drawQuestion(g, 0, 1); 
					needRedraw = false;
				}
				drawProgressBar(g);
				// After 400 ticks the question times out and is scored with the row currently
				// selected.
				if (frameTick > 400) {
					frameTick = 0;
					needRedraw = true;
					state = 7;
					onTurnResult(); 
				}
				break;
			case 7: 
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 1);
					drawStatusBar(g, 2); 
					needRedraw = false;
				}
				drawQuestion(g, 0, 1); 
				break;
			case 8: 
				drawStatusBar(g, 1);
				drawPanel(g, 7);
				break;
			case 9:
				drawStatusBar(g, 1);
				drawPanel(g, 8); 
				break;
			case 10:
				drawPanel(g, 6);
				break;
			case 11:
				drawMap(g, mapOffset, 0);
				drawStatusBar(g, 1); 
				drawPanel(g, 4); 	
				break;
			case 12:
				drawResultPanel(g);
				if (frameTick > 14) {
					frameTick = 0;
					needRedraw = true;
					selectedIndex = 0;
					// nextStage returns -1 or above to continue (-1 being the final walk) and -2
					// for a failed stage.
					stageNo = nextStage(stageNo, finalScore);
					if (stageNo >= -1) {
						frameTick = 0;
						needRedraw = true;
						state = 14;
					} else if (stageNo == -2) {
						frameTick = 0;
						needRedraw = true;
						state = 15;
					}
				}
				break;
			case 14: 
				
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 1);
					if (stageNo == -1) {
						loadBlockSprites();
						resources.backgroundMap.drawMap(g, 0, 0);
						GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
						GameScreen.drawSprite(g, goSprite, 48,
								screenHeight - 83);
						GameScreen.setSpriteRegion(flagSprite, 2, 180, 0);
						GameScreen.setSpriteRegion(flagSprite, 1, 20, 16);
						GameScreen.drawSprite(g, flagSprite, 48 - 3,
								screenHeight - 83 - 6);
					} else {
						g.drawString(texts[18 + rating - 1], screenWidth / 2,
								(screenHeight - 32) / 2 + 16,
								Graphics.HCENTER | Graphics.TOP);
					}
					if (stageNo >= 2) {
						drawPanel(g, 5);
					} else if (stageNo == -1) {
						drawPanel(g, 10);
					}
					needRedraw = false;
				}
				if (frameTick > 7) {
					frameTick = 0;
					needRedraw = true;
					// Stages 2 to 5 restart via startStage; -1 reloads the map sprites for the
					// closing walk in state 20.
					if (stageNo >= 2 && stageNo <= 5) {
						loadBlockSprites();
						startStage(stageNo);
					} else if (stageNo == -1) {
						loadBlockSprites();
						state = 20;
					}
				}
				break;
			case 15:
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 1);
					// rating 0 selects texts[17], the line shown when a stage is failed or energy
					// runs out.
					rating = 0;
					g.drawString(texts[18 + rating - 1], screenWidth / 2,
							(screenHeight - 32) / 2 + 16, Graphics.HCENTER
									| Graphics.TOP);
					drawPanel(g, 11);
					needRedraw = false;
				}
				if (frameTick > 7) {
					state = 17;
				}
				break;
			case 16:
				// draw dialog
				frameTick--;
				g.setColor(166, 166, 166);
				g.fillRect((screenWidth - 110) / 2,
						(screenHeight - 80) / 2, 110, 80);
				g.setColor(137, 137, 137);
				g.drawLine(screenWidth / 2 + 55, (screenHeight - 80) / 2,
						screenWidth / 2 + 55, screenHeight / 2 + 40);
				g
						.drawLine((screenWidth - 110) / 2,
								screenHeight / 2 + 40, screenWidth / 2 + 55,
								screenHeight / 2 + 40);
				g.setColor(255, 255, 255);
				g.drawLine((screenWidth - 110) / 2, (screenHeight
						- 80)
						/ 2, (screenWidth - 110) / 2,
						screenHeight / 2 + 40);
				g.drawLine((screenWidth - 110) / 2, (screenHeight
						- 80)
						/ 2, screenWidth / 2 + 55, (screenHeight - 80) / 2);
				setRect(rect, (screenWidth - 110) / 2,
						(screenHeight - 80) / 2, 110, 80);
				g.setColor(0);
				rect.y += 5;
				g.drawString(texts[48], screenWidth
						/ 2, (screenHeight - 60) / 2 + 5, Graphics.HCENTER
						| Graphics.TOP);
				rect.y += lineHeight + 5;
				g.drawString(texts[49], screenWidth / 2,
						(screenHeight - 60) / 2 + 5 + (lineHeight + 5),
						Graphics.HCENTER | Graphics.TOP);
				rect.y += lineHeight + 5;
				g.drawString(texts[50], screenWidth / 2,
						(screenHeight - 60) / 2 + 5 + 2 * (lineHeight + 5),
						Graphics.HCENTER | Graphics.TOP);
				// selectedRow counts the dialog rows from 1, so row 1 puts the pointer level with
				// the first line.
				GameScreen.drawSprite(g, pointerSprite, rect.x + 25, rect.y
						+ ((selectedRow - 1) * (lineHeight + 5)
						+ (screenHeight - 108) / 2) + 3);
				break;
			case 18:  
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 2);
					g.setColor(16777215);
					g.drawString(texts[25 + currentTile], screenWidth / 2,
							(screenHeight - 32) / 2, Graphics.HCENTER
									| Graphics.TOP);
					needRedraw = false;
				}
				drawPanel(g, -1);
				break;
			case 19: 
				if (needRedraw) {
					resources.drawBackground(g);
					drawStatusBar(g, 1);
					g.setColor(16777215);
					g.drawString(texts[25 + currentTile], screenWidth / 2,
							(screenHeight - 32) / 2, Graphics.HCENTER
									| Graphics.TOP);
					// answeredCount is at least 1 here, because this screen follows a completed
					// session.
					g.drawString("+", (screenWidth - 64) / 2 + 32, (screenHeight - 32) / 2 + 35, 0);
					resources.drawNumber(g, (screenWidth - 64) / 2 + 42, (screenHeight - 32) / 2 + 35, 100
							* correctCount / answeredCount);
					needRedraw = false;
				}
				drawPanel(g, -1);
				break;
			case 20:
				GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
				resources.backgroundMap.drawMap(g, 0, 0);
				drawPanel(g, 10);
				GameScreen.setSpriteRegion(flagSprite, 2, 180, 0);
				GameScreen.setSpriteRegion(flagSprite, 1, 20, 16);
				if (frameTick < 25) {
					GameScreen.setSpriteRegion(goSprite, 2,
							(frameTick - 1) % 4 * 24, 0);
					if (frameTick % 4 == 0) {
						GameScreen.setSpriteRegion(goSprite, 2, 24, 0);
					}
					// Player and flag move 3 px per tick from x 48 for 24 ticks; at tick 25 the
					// state becomes 17.
					GameScreen.drawSprite(g, goSprite, 48 + 3
							* (frameTick - 1), screenHeight - 83);
					GameScreen.drawSprite(g, flagSprite, 45 + 3
							* (frameTick - 1), screenHeight - 83 - 6);
				} else {
					state = 17;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stage 1 always advances. A later stage scoring below 60 returns -2 (failure), passing stage
	 * 4 returns -1 (the ending), and any other pass returns the next stage: stage 3 with 72
	 * returns 4.
	 */
	int nextStage(int stageNo, int finalScore) {
		if (stageNo == 1) {
			return stageNo + 1;
		}

		if (finalScore < 60) {
			return -2;   
		}

		if (stageNo == 4) {
			return -1; 

		} else {
			return stageNo + 1;
		}
	}

	/**
	 * Chooses the screen after a question result: another question while answers are still needed,
	 * final scoring (state 12) when the session came from tile 5, otherwise the session summary
	 * (state 19). Energy 0 overrides all three with the failure screen.
	 */
	void decideNextState() {
		frameTick = 0;
		needRedraw = true;
		if (remainingSteps != 0) {  
			shuffleAnswers(); 
			frameTick = 0;
			needRedraw = true;
			state = 6;  
		} else if (endingFlag == 1) {
			computeScore();
			clearTimeSprites();
			loadZhangSprite();
			state = 12;
			QuestionRecord.clearInstances();
		} else if (endingFlag == 0) {
			frameTick = 0;
			needRedraw = true;
			state = 19;
		}
		if (energy == 0) {
			state = 15;
			frameTick = 0;
			needRedraw = true;
		}
	}

	/**
	 * Returns null when the image cannot be created.
	 */
	Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage(filename);
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * Masking the sign bit keeps the result in 0..Integer.MAX_VALUE, so the callers' % n stays in
	 * 0..n-1.
	 */
	int nextRandom() {
		return random.nextInt() & Integer.MAX_VALUE;
	}

	void setRect(Rect rect, int x, int y, int width, int height) {
		rect.x = x;
		rect.y = y;
		rect.width = width;
		rect.height = height;
	}

	/**
	 * Splits text into lines no wider than lineWidth. A newline ends a line when the text before
	 * it fits; otherwise i, kept from the previous line as the starting guess, steps up or down
	 * until the prefix fits and one more character would not. Any exception returns the lines
	 * gathered so far.
	 */
	Vector wrapText(String text, Font font, int lineWidth, String breakChars) {
		int position = -1;
		int offset = 0;
		int i = 1;
		int step = 0;

		Vector lines = new Vector();
		try {
			String s = text;

			while (!s.equals("")) {
				position = s.indexOf("\n");
				if ((position > 0)
						&& (font.stringWidth(s.substring(0, position - 1))) >= lineWidth) {
					position = -1;
				}

				if (position == -1) {
					if (i > s.length()) {
						i = s.length();
					} else {
						step = (font.stringWidth(s.substring(0, i)) > lineWidth ? -1
								: 1);
						while (i < s.length()) {
							if ((font.stringWidth(s.substring(0, i)) <= lineWidth)
									&& (font.stringWidth(s.substring(0, i + 1)) > lineWidth)) {
								break;
							}
							i += step;
							if (i == s.length()) {
								break;
							}
						}
					}

					// With break characters, the cut moves back to the nearest one; if none is
					// found before the start, the width-based cut i is kept.
					if (breakChars.equals("")) {
						position = i;
					} else {
						position = i;
						offset = i;
						while (offset < s.length()) {
							if (breakChars
									.indexOf(s.substring(offset - 1, offset)) != -1) {
								position = offset;
								break;
							}
							offset--;
							if (offset == 0) {
								position = i;
								break;
							}
						}
					}
				}

				i = position;
				lines.addElement(s.substring(0, position));

				if (position == s.length()) {
					s = "";
				} else {
					s = s.substring(position);

					// A newline that ended the previous line is dropped so the next line does not
					// begin with it.
					if (s.substring(0, 1).equals("\n")) {
						s = s.substring(1);
					}

				}
			}
		} catch (Exception e) {
		}
		return lines;
	}

}
