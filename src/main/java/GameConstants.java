/**
 * Constants shared by implementing classes, which use the names unqualified; GameScreen implements
 * it and reads texts this way. The int and boolean fields are compile-time constants, so their
 * values are copied into each class that uses them, and changing one needs those classes
 * recompiled. Many names share a value, so a number seen in code does not tell which name it came
 * from. The string literals are Chinese, so the sources must be compiled with the encoding they
 * were saved in.
 */
public abstract interface GameConstants
{
  /**
   * optionOne, newOne, firstKind, firstMode and levelOne all hold 1, and the twos and threes
   * repeat the same way; editing one leaves the others unchanged.
   */
  public static final int optionOne = 1;
  public static final int optionTwo = 2;
  public static final int maxScore = 100;
  public static final int noneValue = 0;
  public static final boolean defaultFlag = false;
  public static final int optionThree = 3;
  /**
   * seven, countSeven, limitSeven, gotoSeven, elseSeven, caseSeven, sevenValue, seventhMode and
   * levelSeven all equal 7.
   */
  public static final int seven = 7;
  public static final int countSeven = 7;
  public static final int limitSeven = 7;
  /**
   * GameScreen.setup sets its 128 by 128 size from literals and does not read this value.
   */
  public static final int screenLimit = 400;
  public static final int gotoSeven = 7;
  public static final int elseSeven = 7;
  public static final int caseSeven = 7;
  /**
   * Repeats noneValue; this run has no name for 4, jumping from longThree to fiveValue.
   */
  public static final int zeroValue = 0;
  public static final int newOne = 1;
  public static final int twoValue = 2;
  public static final int longThree = 3;
  public static final int fiveValue = 5;
  public static final int sixValue = 6;
  public static final int sevenValue = 7;
  public static final int eightValue = 8;
  public static final int firstKind = 1;
  public static final int secondKind = 2;
  public static final int thirdKind = 3;
  public static final int firstMode = 1;
  public static final int secondMode = 2;
  public static final int thirdMode = 3;
  public static final int fourthMode = 4;
  public static final int fifthMode = 5;
  public static final int sixthMode = 6;
  public static final int seventhMode = 7;
  public static final int eighthMode = 8;
  public static final int ninthMode = 9;
  public static final int tenthMode = 10;
  public static final int elevenMode = 11;
  public static final int twelveMode = 12;
  /**
   * The mode numbers skip 13 here and jump from 21 to 29 below.
   */
  public static final int fourteenMode = 14;
  public static final int fifteenMode = 15;
  public static final int sixteenMode = 16;
  public static final int seventeenMode = 17;
  public static final int eighteenMode = 18;
  public static final int nineteenMode = 19;
  public static final int twentyMode = 20;
  public static final int twentyOneMode = 21;
  public static final int twentyNineMode = 29;
  /**
   * levelN equals N up to 18, then the run resumes at 22; no level constant holds 19, 20 or 21.
   */
  public static final int levelOne = 1;
  public static final int levelTwo = 2;
  public static final int levelThree = 3;
  public static final int levelFour = 4;
  public static final int levelFive = 5;
  public static final int levelSix = 6;
  public static final int levelSeven = 7;
  public static final int levelEight = 8;
  public static final int levelNine = 9;
  public static final int levelTen = 10;
  public static final int levelEleven = 11;
  public static final int levelTwelve = 12;
  public static final int levelThirteen = 13;
  public static final int levelFourteen = 14;
  public static final int levelFifteen = 15;
  public static final int levelSixteen = 16;
  public static final int levelSeventeen = 17;
  public static final int levelEighteen = 18;
  public static final int levelTwentyTwo = 22;
  public static final int levelTwentyThree = 23;
  public static final int levelTwentyFour = 24;
  public static final int levelTwentyFive = 25;
  public static final int levelTwentySix = 26;
  public static final int levelTwentySeven = 27;
  public static final int levelTwentyEight = 28;
  public static final int levelTwentyNine = 29;
  public static final int levelThirty = 30;
  public static final int levelThirtyOne = 31;
  public static final int levelThirtyTwo = 32;
  public static final int levelThirtyThree = 33;
  public static final int levelThirtyFour = 34;
  public static final int levelThirtyFive = 35;
  public static final int levelThirtySix = 36;
  public static final int levelThirtySeven = 37;
  public static final int levelThirtyEight = 38;
  public static final int levelThirtyNine = 39;
  public static final int levelForty = 40;
  public static final int levelFortyOne = 41;
  public static final int levelFortyTwo = 42;
  public static final int levelFortyThree = 43;
  public static final int levelFortyFour = 44;
  public static final int levelFortyFive = 45;
  public static final int levelFortySix = 46;
  public static final int levelFortySeven = 47;
  public static final int levelFortyEight = 48;
  public static final int levelFortyNine = 49;
  public static final int levelFifty = 50;
  public static final int levelFiftyOne = 51;
  public static final int levelFiftyTwo = 52;
  public static final int levelFiftyThree = 53;
  /**
   * GameScreen.drawInfo passes its own copy of this text as a literal to wrapText, so editing
   * it here does not change that screen.
   */
  public static final String rulesText = "连续答对3题奖生命1,生命上限为9.\n[菜单]上下键选择,OK键或左软键确定.\n[游戏]方向键选择,OK键或左软键确定,右软键呼叫退出菜单.数字1234直接选择答案.";
  /**
   * Entries are read by position: drawAbout draws indices 0, 1 and 3 to 6 by number on 20-pixel
   * rows, and the game screens read the rest, so new entries go at the end and reordering
   * changes what those screens show.
   */
  public static final String[] texts = { "星辰-全民教育委员会", "版本:V1.0", 
    "厂商:星辰科技", "版权:星辰科技", "客服电话:800-555-0100", 
    "邮箱:support@mail", ".example", 
    "[1]", 
    "[2]", 
    "[3]", 
    "[4]", 
    "当前阶段:", 
    "按OK键投骰子", 
    "你掷出了", 
    "请选择分支", 
    "走上面", 
    "走下面", 
    "劝令退学！", 
    "你真优秀！", 
    "成绩一般！", 
    "当心降级！", 
    "成绩单", 
    "按OK键继续", 
    "剩余空间不足", 
    "可能无法保存", 
    "文学", 
    "史学", 
    "理学", 
    "艺术", 
    "常识", 
    "考试", 
    "平均成绩", 
    "分数", 
    "测验", 
    "小学", 
    "初中", 
    "高中", 
    "大学", 
    "本课得分:", 
    "科目", 
    "  ,答题目标", 
    "真走近41", 
    "真倒霉！", 
    "OK键进入下一题", 
    "按OK键停", 
    "恭喜你升学！", 
    "祝贺你完成学业！", 
    "太遗憾了...", 
    "确定退出吗？", 
    "取消", 
    "确定", 
    "啦啦啦,上学啦！", 
    "按OK键返回" };
}
