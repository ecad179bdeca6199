/*
 * Runs a zoo management game on a full-screen canvas. A background thread calls update and then
 * repaint about every 100 ms. update moves the integer state machine on, driven by the key masks
 * that keyPressed and keyRepeated set, and clears those masks after every tick. Painting goes into
 * an off-screen buffer: three timed splash images first, then render, which picks a screen from
 * the same state value. A text dialog (showText, parseTextStep) sits over the state machine and
 * adds one to state when it closes. The game data lives in one fixed 210-byte record that saveGame
 * writes and loadGame reads.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 经营类的动物乐园，玩家使用自己的经营模式管理动物乐园
 * 作为园长，五年之内以五星级的动物乐园为目标而努力
 */
class ZooGameCanvas extends FullCanvas implements Runnable {

  /**
   * Negative key codes mapped in keyPressed: the four directions, select and the left soft key
   * confirm, the right soft key cancels.
   */
  static final int CODE_UP = -1;
  static final int CODE_DOWN = -2;
  static final int CODE_LEFT = -3;
  static final int CODE_RIGHT = -4;
  static final int CODE_SELECT = -5;
  static final int CODE_SOFT_LEFT = -6;
  static final int CODE_SOFT_RIGHT = -7;

  /**
   * Bit masks for the abstract keys held in pressedKeys and repeatKeys. Handlers test them with
   * ==, so each key event stores exactly one bit. The cancel bit is ORed in, but in practice it is
   * alone.
   */
  static final long KEY_UP = 4096L;
  static final long KEY_LEFT = 8192L;
  static final long KEY_RIGHT = 16384L;
  static final long KEY_DOWN = 32768L;
  static final long KEY_OK = 65536L;
  static final long KEY_CANCEL = 131072L;

  /**
   * Size of the off-screen buffer. It is also the width and height of the play area, whose
   * top-left corner sits at logical (32, 16).
   */
  public static final int WIDTH = 240;
  public static final int HEIGHT = 320;
  /**
   * Chooses the clip mode of clipTo and restoreClip. When true, clips are taken as given. When
   * false, they are cut to the 200-pixel-high middle band.
   */
  private boolean clipFixed;
  /**
   * Added to every coordinate by the draw helpers. The constructor sets 0 and 40, which render's
   * translate(-32, -56) turns into a mapping of logical (32, 16) to buffer (0, 0).
   */
  private int offsetX;
  private int offsetY;
  /**
   * One-shot key mask for the current tick: KEY_OK, KEY_CANCEL or a direction. update zeroes it at
   * the end of each tick, so a press acts once.
   */
  private long pressedKeys = 0;
  /**
   * Direction mask that is also set by auto-repeat. Lists, pickers and the map cursor read it so
   * that holding a key keeps moving.
   */
  private long repeatKeys = 0;
  /**
   * Current screen and step. update uses it in its big switch and render uses it to choose what to
   * draw. A dialog's closing adds one to it, so a wait state X is followed by X + 1.
   */
  private int state = 0;
  /**
   * State seen at the end of the last render. A difference forces a redraw. pollKeys(0) sets it to
   * −1 on idle ticks to force one.
   */
  int lastState = 0;
  /**
   * Set after a continued game loads. render then clears the whole buffer once, redraws the status
   * bar and hands over to panelMode or needRedraw.
   */
  boolean fullRedraw;
  /**
   * Which picture backgroundImage holds: 1 for bg1, 2 for map1. −1 makes the next screen reload
   * its own picture.
   */
  private int loadedBackground;
  private Image backgroundImage, iconSheet, cursorImage;
  private Image[] itemIcons = new Image[2];
  /**
   * Visitor sprites, indexed by the partyTable sprite number 0..3, then pose: 0 walking, 1 frozen
   * in front of an exhibit, 2 paused.
   */
  private Image[][] charImages = new Image[4][3];
  private Image keeperSheet, pictureImage;
  /**
   * Text lines built by parseTextStep. drawMenuPanel shows three of them, starting at cursorPos.
   */
  private String[] dialogLines = new String[9];
  /**
   * Read position: the character within textPieces[textIndex], and the dialogLines entry being
   * filled.
   */
  private int charIndex;
  private int lineIndex;
  /**
   * First dialog line shown. It moves down as text passes three lines and can be scrolled back
   * once the text ends.
   */
  private int cursorPos;
  private int savedChar;
  private int savedLine;
  private int savedCursor;
  /**
   * Highest cursorPos the text reached. It is the bottom limit for scrolling in dialog mode 2.
   */
  private int maxCursor;
  /**
   * textPieces entry being read. showText sets it and parseTextStep moves it forward piece by
   * piece.
   */
  private int textIndex;
  /**
   * Values put in place of ＠ (index 0) and ＆ (index 1) while text is parsed. They must be set
   * before showText is called.
   */
  private String[] dialogArgs = new String[2];
  /**
   * Highlighted row within the visible window of the current list or menu.
   */
  private short menuSel;
  /**
   * Index of the first list entry shown. The chosen entry is pageOffset + menuSel.
   */
  private short pageOffset;
  /**
   * Menu position restored on entering the command menu (state 100). It is zeroed each month.
   */
  private short savedMenuSel;
  private short savedPage;
  /**
   * Map cursor cell, moved by moveCursor. Both coordinates stay within 0..6.
   */
  private short gridCol;
  private short gridRow;
  /**
   * Scratch value whose meaning depends on the state: an animal id while exhibiting or importing,
   * an ad type index in the ad screens, and a slot number in the keeper loop.
   */
  private short curAnimal;
  /**
   * Frame counter for timed steps: the keeper work animation, the removal animation and the sprite
   * frame for slots marked 40.
   */
  private short animFrame;
  /**
   * Number of the picture loaded in pictureImage, so showText reloads only on change. −1 marks the
   * title picture.
   */
  private int pictureId = -1;
  /**
   * Dialog overlay mode. 0 is none. 1 reveals one character per tick. 2 waits for OK and allows
   * scrolling. 3 keeps the text on screen while the state machine runs the input that ＃ asked for.
   */
  private int dialogMode = 0;
  /**
   * True while saveGame is doing record-store work. awaitSaveFinish spins on it.
   */
  private boolean saving;
  /**
   * For each visitor kind 0..7: the sprite number for the leading member [0] and for the follower
   * [1]. −1 means that member is not drawn. A −1 follower also gives the review panel its
   * one-person layout.
   */
  private int[][] partyTable = {
      {0, -1}, {2, 1}, {1, 2}, {0, 1}, {2, -1}, {1, -1}, {0, 2}, {1, -1}};
  /**
   * updateCharacters ticks this evening. A pair spawns every 24 ticks, and counting stops after
   * 480, which starts the wind-down.
   */
  private int tickCount;
  /**
   * Twelve visitor slots used as six pairs, even index leading. chrKind −1 is a free slot and 9 a
   * keeper. chrSatisfaction is a visitor's satisfaction, or a keeper's target slot.
   */
  private short[] chrCol = new short[12];
  private short[] chrRow = new short[12];
  private short[] chrKind = new short[12];
  private short[] chrStep = new short[12];
  private short[] chrDir = new short[12];
  private short[] chrPause = new short[12];
  private short[] chrSatisfaction = new short[12];
  private short[] chrFrozen = new short[12];
  /**
   * Per-frame draw order for visitors. drawKey is an approximate screen y, used only to swap the
   * two members of a pair.
   */
  private short[] drawOrder = new short[12];
  private short[] drawKey = new short[12];
  /**
   * Review panels: index 0 for a group leaving through the exit, 1 for one turned away at the
   * gate; −1 hides it. reviewIndex holds the reviewTexts index.
   */
  private short[] reviewKind = {-1, -1};
  private short[] reviewIndex = new short[2];
  /**
   * Frames a review panel has been shown. drawMap counts them and hides the panel after 20 − 6 ×
   * speedLevel frames.
   */
  private short[] reviewTimer = new short[2];
  /**
   * Status-bar values last drawn. render repaints the bar only when one of them differs. Setting
   * lastDrawMonth to −1 forces a repaint.
   */
  private short lastDrawMonth = -1;
  private short lastStarLevel;
  private short lastMoney;
  private short lastPopularity;
  /**
   * Animal ids offered by the current exhibit or import list, packed from index 0. listCount says
   * how many are valid.
   */
  private short[] animalList = new short[28];
  private short listCount;
  /**
   * Per-slot count of frames left in the viewing flash, set when a leading visitor looks at the
   * slot. drawItem shows alternate frames while it is above 0.
   */
  private short[] flashTimers = new short[30];
  /**
   * Months played, from 0 to 59. The banner shows year 1 + months / 12 and month 1 + months % 12,
   * so 14 reads as year 2, month 3.
   */
  private short elapsedMonths;
  /**
   * Screen that a continued game resumes at, and the record's marker of a saved game. 0 is the
   * month start, 1 the command menu, 2 the viewing intro and 4 the report. −1 means there is
   * nothing to continue.
   */
  private short nextScreen;
  /**
   * Star rating, 0 to 5. It changes by at most one per review, and reaching 5 leads to the success
   * ending.
   */
  private short starLevel;
  /**
   * Cash. Exhibiting and importing subtract costs and the monthly settlement adds profit. It can
   * go below zero, which leads to debt warnings.
   */
  private short money;
  /**
   * Visitor draw. Exits raise or lower it within 0..120. Reviews use it capped at 100, and the
   * status bar shows it capped at 99.
   */
  private short popularity;
  /**
   * Admission per visitor, 1 to 9, set in the price picker. It multiplies visitorCount to give
   * income.
   */
  private short ticketPrice;
  /**
   * Number of keepers, 0 to 5. Each costs 10 a month and takes keeper slots 0..staffCount−1 after
   * viewing.
   */
  private short staffCount;
  /**
   * Months in a row that ended with money below zero. At 2 the game ends in bankruptcy.
   */
  private short debtWarnings;
  /**
   * Animal named by the quarterly recruit event, or −1. Exhibits of it raise exit ratings.
   */
  private short recruitId;
  /**
   * Visitors who left through the exit this month, counting both members of a pair. Monthly income
   * is ticketPrice times this.
   */
  private int visitorCount;
  /**
   * Per animal id: 0 is not owned, 1 to 4 are months of import progress (one is added each month),
   * and 5 is ready to exhibit.
   */
  private byte[] animalStatus = new byte[28];
  /**
   * Map cells indexed [row][col]. −1 is path or blocked. 0 is an empty pen. 1 to 29 name the
   * slotInfo row of the exhibit placed there.
   */
  private short[][] grid = new short[7][7];
  /**
   * Exhibit slots 1..29: [0] is the animal id, or 40 while the removal animation plays, and below
   * 1 when free. [1] is wear from 0 to 100, raised by visitors and lowered by keepers. [2] is the
   * keeper assigned, or −1. Row 0 is never used.
   */
  private short[][] slotInfo = new short[40][3];
  /**
   * Months left for each of the four ad types. Index 4 is an event boost that counts down the same
   * way. The ad fees charge only indices 0..3, and only those four are saved.
   */
  private short[] adCount = new short[5];
  private short bonusFlag;
  /**
   * Walk and animation pace, from 0 to 2; higher is quicker. A visitor takes 3 − speedLevel + 1
   * ticks per cell, and keepers work 1 + speedLevel times per frame.
   */
  private short speedLevel = 2;
  /**
   * Window style for drawPanel: 0 flat blue, 1 blue with a white border, 2 bordered with a
   * gradient.
   */
  private short displayMode;
  private Image menuImage, indexImage, groundImage;
  /**
   * First help line shown. It ranges from 0 to introText.length − 10, because ten lines fit the
   * view.
   */
  private int helpScroll = 0;
  private int aboutScroll = 0;
  /**
   * Lines of the help screen (state 119), drawn 22 pixels apart from helpScroll onward.
   */
  public static String[] introText = {
      " [游戏简介]", "    这是一个经营类", "的游戏,玩家用自",
      "己的经营理念来经营", "动物乐园。玩家作为",
      "动物乐园的园长,五年", "之内以五星级的动物",
      "乐园为目标而努力.", " [玩法说明]",
      " 　　通过菜单中的", " “引进,展出”等", " 指令，并通过一定的",
      " 宣传，吸引游客进入", " 动物乐园，逐渐提高",
      " 知名度，提升星级。", " [按键信息]",
      "　方向上/2键：游标向上", "　方向左/4键：游标向左",
      "　方向下/8键：游标向下", "　方向右/6键：游标向右",
      "　数字5键：确定", "　右软键:确定,菜单", "　左软键：返回"
  };
  public static String[] contactInfo = {
      "示例游戏工作室", "出品", "客服电话:", "000-00000000",
      "客服邮箱:", "support@studio.example", "制作:示例团队", "www.studio.example"
  };
  /**
   * Soft-key hint images, drawn near the bottom corners of most screens.
   */
  Image backImage, okImage;
  /**
   * Background tile per map cell, indexed [row][col]. drawMap takes tile n from the map1 sheet:
   * 1–4 from the top row at x 0, 32, 64, 96; 5–8 from the second row; 9–10 from the third row.
   */
  static int[][] mapLayout = {
      {1, 2, 3, 10, 1, 2, 4},
      {9, 10, 9, 10, 9, 10, 10},
      {9, 10, 9, 10, 5, 6, 3},
      {9, 10, 9, 10, 10, 10, 9},
      {9, 10, 9, 10, 10, 10, 9},
      {9, 10, 9, 10, 1, 2, 7},
      {8, 10, 5, 6, 7, 10, 10}};
  /**
   * Graphics of the off-screen buffer during a paint. Every draw helper uses it.
   */
  private Graphics gfx;
  Display display;
  Command[] commands = new Command[10];
  /**
   * Shared generator behind nextRandom.
   */
  static Random random = new Random();

  /**
   * Time by which the next frame should start. run sets it to 100 ms after each sleep.
   */
  long nextFrameTime;
  long frameStart;
  Thread gameThread;
  int frameIdx;

  /**
   * Font chosen from levelConfig. Its size decides the text metrics below.
   */
  Font font;
  /**
   * Half the width of eight latin characters, capped at 51. drawCenteredLine moves its start this
   * far left of centre.
   */
  private int halfTextWidth;
  /**
   * Above 0, makes render redraw the menu background, the picture and the dialog panel. showText
   * and most state changes set it to 2.
   */
  int needRedraw;
  /**
   * 0 draws the menu-panel screens. 1 draws the map and forces a redraw every frame. 2 draws the
   * map after a full redraw without forcing one each frame.
   */
  private int panelMode;
  /**
   * Brings the BOTTOM-anchored text up to the font's middle. For a font 16 high with its baseline
   * at 13, it is 8 − 13 = −5.
   */
  private int textOffset;
  /**
   * Re-entry guard for paint: 1 while a paint or loadImages is running, and paint then returns at
   * once.
   */
  private int painting = 0;
  /**
   * Month index and day stored in the record by the last save, read back by loadGame.
   */
  int saveMonth;
  int saveDay;
  /**
   * Current month count and day taken from the device calendar in the constructor. saveGame stores
   * them.
   */
  int curMonthIdx;
  int curDay;
  /**
   * Day number (days since the epoch) stored as eight decimal digits at record offset 200. The
   * first failed load sets it from the clock.
   */
  int startDays;

  /**
   * Row of levelConfig in use. The constructor's loop leaves it at 22.
   */
  static int levelIndex = 23;
  /**
   * Per row: [0] font size (0 large, 1 medium, 2 small); [1] pixels added to text y; [2] compared
   * with 20 to set bonusFlag; [3] display mode, with speedLevel = 2 − [3].
   */
  static final byte[][] levelConfig = {
      {0, 1, 0, 2},
      {1, -2, 10, 0},
      {1, -2, 10, 0},
      {2, 0, 20, 0},
      {1, -1, 20, 0},
      {1, 1, 20, 0},
      {1, 0, 20, 0},
      {1, -1, 20, 1},
      {1, -1, 20, 1},
      {2, -1, 20, 1},
      {2, 0, 20, 1},
      {1, -1, 21, 1},
      {2, 0, 25, 2},
      {1, -1, 25, 2},
      {1, 0, 25, 2},
      {1, 0, 25, 2},
      {1, 0, 25, 2},
      {1, -1, 25, 2},
      {2, 0, 25, 2},
      {2, 0, 25, 2},
      {0, 0, 30, 2},
      {0, 0, 30, 2},
      {0, -1, 30, 2},
      {0, -1, 30, 2}
  };

  private static GameMIDlet midlet;
  private Display screenDisplay;
  /**
   * Off-screen image that paint draws every frame into before copying it to the screen in one
   * drawImage call.
   */
  Image buffer;
  Image mobileImage;
  long mobileStart;
  long mobileNow;
  /**
   * One-shot flags: each splash phase takes its start time on its first paint, then counts 2000 ms
   * from it.
   */
  boolean splashPending = true;
  boolean boxPending = true;
  Image boxImage;
  long boxStart;
  long boxNow;
  Image splashImage;
  long splashStart;
  long splashNow;
  boolean splashFirst = true;
  /**
   * Start-up sequence: 0, 1 and 2 show the three splash images, and 7 runs the game. Only in phase
   * 7 are keys turned into game input.
   */
  public int phase = 0; /*初始为Logo画面*/
  public static final int PHASE_MOBILE = 0;
  public static final int PHASE_BOX = 1;
  public static final int PHASE_SPLASH = 2;
  public static final int PHASE_GAME = 7;
  /**
   * Screen Graphics passed to paint. The finished buffer is copied onto it.
   */
  Graphics outGfx;
  int loadCount;
  int saveTries;
  /**
   * Set by pollKeys(1) on idle ticks. render then blinks a prompt sprite, switching blinkPhase
   * between 0 and 1 each frame.
   */
  boolean pressOnce = false;
  int blinkPhase = 0;

  /**
   * Visitor routing per [row][col]: the value − 1 is the direction to walk from that cell (0 up, 1
   * right, 2 down, 3 left). For example, (0, 4) holds 3 and turns visitors down. The route goes
   * from the gate at the top right to the exit below column 0.
   */
  final byte[][] stepTable = {
      {3, 4, 4, 0, 3, 4, 4},
      {3, 0, 1, 0, 3, 0, 0},
      {3, 0, 1, 0, 2, 2, 3},
      {3, 0, 1, 0, 0, 0, 3},
      {3, 0, 1, 0, 0, 0, 3},
      {3, 0, 1, 0, 3, 4, 4},
      {3, 0, 1, 4, 4, 0, 0}};

  /**
   * Per path cell [row][col], the direction of the pen it faces (0 up, 1 right, 2 down, 3 left).
   * Visitors look at that pen and keepers stand there to serve it. −1 and 9 select no pen.
   */
  final byte[][] dirTable = {
      {9, 2, 1, -1, 3, 3, 2},
      {0, -1, 1, -1, 0, -1, -1},
      {1, -1, 3, -1, 0, 0, 2},
      {1, -1, 1, -1, -1, -1, 3},
      {0, -1, 3, -1, -1, -1, 3},
      {1, -1, 0, -1, 0, 3, 2},
      {0, -1, 3, 3, 1, -1, -1}};

  /**
   * Command menu entries, shown four at a time. The index pageOffset + menuSel picks the branch in
   * state 101.
   */
  final String[] menuItems = {
      "展出", "引进", "员工", "门票",
      "宣传", "预览", "主菜单", "下一步"};

  /**
   * Help lines for each command menu entry, drawn in the lower panel.
   */
  final String[][] menuHelp = {
      {"将动物展出"}, {"从别的地方引", "进新的动物"},
      {"雇用员工", "和解雇员工"}, {"设定门票价格"},
      {"做宣传活动"}, {"看具体的情况"},
      {"返回主菜单"}, {"进入下一个界面"}};

  final String[] previewLabels = {"预览", "主菜单"};

  final String[][] menuDesc = {
      {"看具体的情报"}, {"进入下一个界面"}, {"返回主菜单"}};

  /**
   * Names of the four ad types. Their monthly fees (5, 10, 30, 60) are added up in the settlement.
   */
  final String[] adTypes = {"海报", "传单", "报纸杂志", "电视广告"};

  final String[][] adDesc = {
      {"去外面贴海报。", "一个月5元"},
      {"车站前面发散传单。", "一个月10元"},
      {"在报纸杂志上登", "广告。一个月30元"},
      {"电视上播放广告。", "一个月60元"}};

  /**
   * Starting grid for a new game: 0 marks cells where an animal can be placed, and −1 marks path
   * or scenery.
   */
  final byte[][] accessTable = {
      {-1, -1, -1, 0, -1, -1, -1},
      {-1, 0, -1, 0, -1, 0, 0},
      {-1, 0, -1, 0, -1, -1, -1},
      {-1, 0, -1, 0, 0, 0, -1},
      {-1, 0, -1, 0, 0, 0, -1},
      {-1, 0, -1, 0, -1, -1, -1},
      {-1, 0, -1, -1, -1, 0, 0}};

  /**
   * Animal names by id. Entry 0 is blank, so id 0 means none.
   */
  final String[] animalNames = {
      "", "铃兰", "天鹅", "乌龟", "蜥蜴", "孔雀", "穿山甲",
      "紫貂", "骆驼", "河狸", "藏羚羊", "豹", "鸵鸟", "梅花鹿",
      "松鼠", "斑马", "树袋熊", "猴子", "鳄鱼", "华南虎", "长颈鹿",
      "狼", "狐狸", "狮子", "河马", "棕熊", "熊猫", "大象"};

  /**
   * Per animal id: [0] sheet (0 small, 1 large), [1] and [2] source x and y of a 22×22 icon, and
   * [3] nonzero to animate by switching to the frame 22 pixels right.
   */
  final int[][] itemIconPos = {
      {0, 0, 0, 0},
      {0, 0, 0, 0},
      {0, 22, 0, 0},
      {0, 66, 0, 0},
      {0, 88, 0, 0},
      {0, 44, 0, 0},
      {0, 110, 0, 0},
      {0, 132, 0, 0},
      {0, 154, 0, 0},
      {0, 132, 22, 1},
      {0, 0, 44, 1},
      {0, 44, 44, 1},
      {0, 0, 22, 1},
      {0, 44, 22, 1},
      {0, 0, 66, 1},
      {0, 44, 66, 1},
      {0, 88, 66, 1},
      {0, 132, 44, 1},
      {1, 0, 0, 1},
      {1, 44, 0, 1},
      {0, 88, 22, 1},
      {1, 88, 0, 1},
      {0, 88, 44, 1},
      {1, 88, 22, 1},
      {1, 132, 22, 1},
      {1, 132, 0, 1},
      {1, 0, 22, 1},
      {1, 44, 22, 1}};

  /**
   * Description lines per animal id, shown under the exhibit and import lists.
   */
  final String[][] animalDesc = {
      {""}, {"用来点缀动", "物乐园的花草"}, {"湖泊、池沼或其",
                                  "他水域中游泳自如"}, {"一般生活在河、",
                                             "湖、沼泽、水库"}, {"为中小型陆栖动物",
                                                            ",体型一般较细长"}, {"非常的漂亮，能",
                                                                           "够吸引游人的眼光"}, {"多在山麓地带草丛",
                                                                                            "中地方挖穴而居"}, {"体躯细长,四肢",
                                                                                                          "短健，肉食性动物"}, {"躯体高大,有“沙",
                                                                                                                         "漠之舟”的称呼"},
      {"善游泳和潜水，", "主要在夜间活动"}, {"中国青藏高原", "的特有动物"}, {"体型与虎相似,为",
                                                     "大中型食肉兽类"}, {"生活在沙漠草原", "地带，嗅听觉灵敏"}, {"毛棕黄色，遍布鲜", "明白色梅花斑点"}, {"很可爱，",
                                                                                                      "喜欢吃松果"}, {"全身有斑纹", "的一种脊椎动物"}, {"又名考拉，",
                                                                                                                  "长相酷似小熊"}, {"非常机灵，喜欢",
                                                                                                                                "到处乱跑乱跳"}, {"属脊椎类两", "栖爬行动物"},
      {"我国特有的虎种，", "非常的珍贵"}, {"哺乳动物,颈很", "长,故称长颈鹿"}, {"凶悍、残忍的", "一种肉食动物"}, {"属食肉目犬", "科非常狡猾"}, {"非常凶猛的", "食肉动物"}, {"每天大部", "分时间在水中"}, {"主要栖息在寒", "温带针叶林中"}, {"我国的国宝，",
                                                                                                                         "喜欢吃竹叶"}, {"主食竹笋、竹嫩",
                                                                                                                                     "叶、野芭蕉等"}};

  /**
   * Per animal id: [0] exhibit cost, [1] star level needed to import, [2] appeal, which drives
   * visitor satisfaction, [3] import cost, and [4] import months.
   */
  final int[][] animalStats = {
      {0, 0, 0, 0, 0},
      {1, 0, 0, 10, 1},
      {4, 1, 0, 20, 1},
      {8, 2, 1, 20, 1},
      {20, 3, 2, 20, 2},
      {20, 0, 2, 20, 2},
      {10, 1, 3, 20, 2},
      {15, 2, 4, 30, 2},
      {15, 3, 5, 20, 2},
      {20, 0, 3, 20, 3},
      {20, 1, 3, 20, 3},
      {20, 2, 3, 20, 3},
      {50, 0, 6, 30, 2},
      {60, 1, 6, 20, 2},
      {60, 2, 6, 20, 2},
      {30, 0, 3, 20, 2},
      {40, 2, 2, 20, 3},
      {40, 3, 2, 30, 2},
      {50, 0, 6, 30, 2},
      {60, 1, 7, 30, 2},
      {50, 0, 6, 20, 2},
      {60, 1, 7, 30, 2},
      {80, 3, 8, 30, 3},
      {70, 2, 6, 30, 3},
      {80, 3, 8, 30, 3},
      {70, 2, 8, 40, 3},
      {100, 4, 9, 40, 3},
      {100, 4, 9, 40, 3}
  };

  /**
   * Entries 0..9 are exit ratings, from worst to best. Entries 10..12 are said by pairs turned
   * away at the gate.
   */
  private final String[] reviewTexts = {
      "不好玩", "没想象的好玩", "没什么意思", "不过如此", "没什么特别的地方",
      "就这样吧", "还不错", "感觉蛮好玩的", "下次还来玩", "很好玩",
      "没什么", "下次再来看吧", "还是不进去看了"};

  /**
   * Dialog script. showText starts at an index and parseTextStep reads on piece after piece, each
   * piece ending a line. ＠ and ＆ insert dialogArgs, ＄ ends a dialog that waits for OK, and ＃ ends
   * one that needs input.
   */
  private final String[] textPieces = {
      "园长、我", "们的目标", "是五年之", "内把动物", "乐园变成", "五星级。＄",
      "好了，这", "个月大家", "努力点吧。＄", "已经从别", "的地方引", "进新动物。",
      "吸引更多", "人来参观。＄", "现在还", "不能引进", "新的动物。＄", "我们去动", "物乐园看，",
      "看,希望", "有很多", "的客人", "来游玩。＄", "饲养员是", "＠人。需要几", "个饲养员?＃",
      "饲养员定为", "＠人。", "每个月", "的支出", "是＆元。＄", "现在的门票是",
      "＠元。", "设为多少?＃", "门票设为", "＠元。＄", "进行什么样的", "宣传活动？＃",
      "「＠」需要", "进行", "几个月？＃", "把「＠」进行", "＆个月。", "这样的方法",
      "可以吸引", "游客。＄", "报告这个", "月的结果。＄", "这个月的游", "客是＠人。收",
      "入是＆元。＄", "经费等的支", "出是＠元。", "利益", "是＆元。＄", "恩！",
      "干的很好", "我们需要", "再接再厉！＄", "照情况来看，", "我想,我", "们还需要",
      "更加的", "努力", "才可以。＄", "啊！！！", "没有钱了。", "想点", "办法。＄",
      "哇、没有", "经费了。继", "续这样下", "去的话", "就要", "破产啊！", "怎么办？＄",
      "唉、这个月", "又亏了，要", "和动物乐园", "离别了。", "再见。＄", "干得好!", "评价为",
      "＠星的动物", "乐园!＄", "已经被评", "价为＠的", "动物", "乐园。＄", "园长!",
      "「＠」是很", "人气的内", "容记载在",
      "杂志上。", "我们也", "引进吧!＄", "园长!这个", "动物乐园", "已经在", "杂志上",
      "介绍了!这", "样会来很", "多客人!＄", "园长、", "感觉到",
      "不好的", "传闻要", "扩散。＄", "园长、", "回来了!",
      "更加", "努力吧!＄", "园长、成", "了谁都能", "佩服的", "美好的", "动物乐园。＄",
      "和父亲约", "定总算要", "完成了!＄", "园长，", "和父亲约", "定5年时间",
      "已经过了。＄", "虽然没有", "成为５星的", "动物乐园但", "还算是", "好的动物",
      "乐园。＄", "有机会的话", "我们", "再一起来",
      "经营动物", "乐园吧。＄", "园长!", "动物乐园",
      "在电视上", "已经介绍!", "来很多", "客人的话",
      "多好!＄", "园长!有", "名的姐妹", "来看这个",
      "动物乐园", "成了可以",
      "宣传的", "话题！＄", "园长!", "我们竟然", "中奖了！用",
      "这笔资金", "建设很好", "的动物", "乐园吧！＄", "园长!", "不好了！",
      "我们的钱", "被偷走了！", "哎呀",
      "怎么办？＄"};

  /**
   * 载入游戏中使用的图片
   */
  void loadImages() {
    // Stops paint from drawing while the sheets load. loadImage returns null on a missing file and
    // the draw helpers skip null images.
    painting = 1;
    iconSheet = loadImage("font");
    cursorImage = loadImage("cur");
    itemIcons[0] = loadImage("item_s");
    itemIcons[1] = loadImage("item_l");
    for (int i = 0; i < 4; i++) {
      charImages[i][0] = loadImage("c" + i + "a");
      charImages[i][1] = loadImage("c" + i + "b");
      charImages[i][2] = loadImage("c" + i + "c");
    }
    keeperSheet = loadImage("c4");
    // The first update after construction then runs loadGame, which goes to the main menu, state
    // 2.
    state = 0;
    painting = 0;
  }

  /**
   * 游戏逻辑的每帧处理
   */
  public void update() {
    // Labeled block: cases that finish use break handled and skip the monthly settlement at the
    // bottom. Only cases that end with a plain break fall through to the settlement.
    handled: {
      // While a dialog reveals text (mode 1) or waits (mode 2), the state machine is paused. In
      // mode 3 the state machine runs again while the text stays on screen.
      if (dialogMode > 0 && dialogMode < 3) {
        switch (dialogMode) {
          case 1: {
            needRedraw = 1;
            // One character per tick gives the typewriter effect. The returned step says whether
            // the text stopped at ＃, at ＄, or on a full page.
            short step = parseTextStep();
            if (step == 3) {
              dialogMode = 3;
              state++;
              break;
            }
            if (step == 2) {
              dialogMode = 2;
              break;
            }
            if (step == 1) {
              needRedraw = 2;
            }
            // OK reveals the rest at once. parseTextStep returns 2 or 3 without moving on, so the
            // loop stops at the first end marker.
            if (pressedKeys == KEY_OK) {
              needRedraw = 2;
              while (parseTextStep() < 2) {
              }
            }
            break;
          }
          // Finished text: up and down scroll the three-line window from 0 to maxCursor, and OK
          // closes the dialog.
          case 2:
            pollKeys(1);
            if (repeatKeys == KEY_UP) {
              if (cursorPos > 0) {
                cursorPos--;
                needRedraw = 2;
              }
              break;
            }
            if (repeatKeys == KEY_DOWN) {
              if (cursorPos < maxCursor) {
                cursorPos++;
                needRedraw = 2;
              }
              break;
            }
            if (pressedKeys == KEY_OK) {
              needRedraw = 1;
              // Closing the dialog moves state from its wait value X to X + 1, where the flow goes
              // on.
              dialogMode = 0;
              state++;
            }
            break;
          default:
            break;
        }
      }
      else {
        switch (state) {
          // Start-up: loadGame makes sure a record exists, and play goes to the main menu, state
          // 2.
          case 0:
            if (loadGame() == 1) {
              state = 20;
              break handled;
            }
            state = 2;
            break handled;
          // Main menu with six entries: 0 new game, 1 continue, 2 settings, 3 help, 4 about, 5
          // quit.
          case 2:
            if (handleMenuNav(6, 0) == 1) {
              if (menuSel == 0) {
                state = 10;
                playMusic(1);
              }
              if (menuSel == 5) {
                GameMIDlet.quit();
              }
              if (menuSel == 2) {
                menuSel = 0;
                needRedraw = 0;
                state = 117;
              }
              if (menuSel == 3) {
                needRedraw = 0;
                state = 119;
              }
              if (menuSel == 4) {
                needRedraw = 0;
                state = 116;
              }
              if (menuSel == 1) {
                // Continue works only when loadGame returns 2, which means a record with
                // nextScreen of at least 0. The saved nextScreen picks the screen to resume, with
                // fullRedraw so the whole screen is rebuilt.
                if (loadGame() == 2) {
                  needRedraw = 2;
                  fullRedraw = true;
                  switch (nextScreen) {
                    case 0:
                      state = 50;
                      break;
                    case 1:
                      showText(1, 108);
                      state = 90;
                      break;
                    case 2:
                      state = 490;
                      break;
                    case 4:
                      state = 690;
                      break;
                    default:
                      break;
                  }
                }
                else {
                  state = 2;
                }
                playMusic(1);
              }
            }
            break handled;
          case 5:
            if (animFrame < 50) {
              animFrame++;
            }
            if (animFrame < 10) {
              pressedKeys = 0;
            }
            if (pressedKeys != KEY_OK && animFrame != 50) {
              break handled;
            }
            state = 2;
            stopMusic();
            break handled;
          // New-game title: OK resets every game field to its start values and enters the first
          // month.
          case 10:
            resetMenu(0, 0);
            if (pressedKeys == KEY_OK) {
              elapsedMonths = 0;
              nextScreen = 0;
              starLevel = 0;
              staffCount = 0;
              debtWarnings = 0;
              money = 300;
              popularity = 15;
              ticketPrice = 1;
              recruitId = -1;
              for (short i = 0; i < 28; i++) {
                animalStatus[i] = 0;
              }
              // Animals 1, 5 and 20 start ready to exhibit. All other animals must be imported.
              animalStatus[20] = animalStatus[5] = animalStatus[1] = 5;
              for (short i = 0; i < 7; i++) {
                for (short j = 0; j < 7; j++) {
                  grid[i][j] = accessTable[i][j];
                }
              }
              for (short i = 0; i < 30; i++) {
                for (short j = 0; j < 3; j++) {
                  slotInfo[i][j] = 0;
                }
              }
              for (short i = 0; i < 5; i++) {
                adCount[i] = 0;
              }
              state = 50;
            }
            break handled;
          case 20:
            resetMenu(5, 0);
            if (pressedKeys != KEY_OK && pressedKeys != KEY_CANCEL) {
              break handled;
            }
            state++;
            break handled;
          case 21:
            resetMenu(4, 3);
            if (pressedKeys == 262144L || pressedKeys != KEY_CANCEL) {
              break handled;
            }
            loadedBackground = -1;
            state = 20;
            break handled;
          // Month start banner. OK picks the month's event. Month 0 plays the opening speech,
          // quarter months roll an event, and months with remainder 2 review the stars.
          case 50:
            if (pollKeys(1)) {
              recruitId = -1;
              // Quarterly events use this roll modulo 9. Values 6 to 8 fall through to the plain
              // message.
              short event = (short) (nextRandom() % 9);
              short pop = popularity;
              if (pop > 100) {
                pop = 100;
              }
              if (elapsedMonths == 0) {
                showText(0, 0);
              }
              else if (elapsedMonths % 3 == 0) {
                switch (event) {
                  case 0:
                    if (starLevel > 2) {
                      popularity -= 20;
                      if (popularity < 0) {
                        popularity = 0;
                      }
                      showText(7, 103);
                      break;
                    }
                    showText(0, 6);
                    break;
                  case 1:
                    if (starLevel < 5) {
                      // Draws until an animal whose import star requirement is met by the current
                      // level.
                      do {
                        recruitId = (short) (1 + nextRandom() % 27);
                      }
                      while (animalStats[recruitId][1] > starLevel);
                      dialogArgs[0] = animalNames[recruitId];
                      showText(6, 89);
                      break;
                    }
                    showText(0, 6);
                    break;
                  case 2:
                    adCount[4]++;
                    showText(11, 96);
                    break;
                  case 3:
                    adCount[4] += 2;
                    showText(8, 135);
                    break;
                  case 4:
                    adCount[4] += 3;
                    showText(9, 142);
                    break;
                  case 5:
                    if (money < 600) {
                      money += 300;
                      showText(10, 149);
                      break;
                    }
                    money -= 300;
                    showText(12, 156);
                    break;
                  default:
                    showText(0, 6);
                    break;
                }
              }
              else if (elapsedMonths % 3 == 2) {
                if (pop / 20 > starLevel) {
                  starLevel++;
                  dialogArgs[0] = "" + starLevel;
                  showText(4, 81);
                }
                else if (pop / 20 < starLevel) {
                  starLevel--;
                  dialogArgs[0] = "" + starLevel;
                  showText(5, 85);
                }
                else {
                  showText(0, 6);
                }
              }
              else {
                showText(0, 6);
              }
              // 90 is a wait state. The dialog's close makes it 91.
              state = 90;
            }
            break handled;
          // Below 5 stars the month goes on to the command menu with picture 0. Reaching 5 stars
          // plays the success ending from state 771.
          case 91:
            if (starLevel < 5) {
              if (pictureId != 0) {
                pictureId = 0;
                pictureImage = loadImage("0");
              }
              clearText();
              state = 100;
              break handled;
            }
            state = 771;
            break handled;
          // Enters the command menu with the saved position. nextScreen 1 makes a save resume
          // here.
          case 100:
            menuSel = savedMenuSel;
            pageOffset = savedPage;
            clearText();
            resetMenu(0, 0);
            nextScreen = 1;
            needRedraw = 2;
            state++;
            break handled;
          // Command menu: four rows visible out of eight. Each entry jumps to the first state of
          // its screen.
          case 101:
            if (handleMenuNav(4, 8) == 1) {
              switch (menuSel + pageOffset) {
                case 0:
                  state = 110;
                  break;
                case 1:
                  state = 130;
                  break;
                case 2:
                  state = 140;
                  break;
                case 3:
                  state = 150;
                  break;
                case 4:
                  state = 160;
                  break;
                case 5:
                  state = 170;
                  break;
                case 6:
                  state = 180;
                  menuSel = 0;
                  break;
                case 7:
                  state = 190;
                  break;
                default:
                  break;
              }
            }
            break handled;
          // Builds the exhibit list from every animal whose status is 5 (ready), leaving out id 0.
          case 110:
            for (short i = 0; i < 28; i++) {
              animalList[i] = 0;
            }
            listCount = 0;
            for (short i = 1; i < 28; i++) {
              if (animalStatus[i] == 5) {
                animalList[listCount] = i;
                listCount++;
              }
            }
            pageOffset = 0;
            menuSel = 0;
            state++;
            break handled;
          // Exhibit list. Cancel returns to the command menu. OK goes to placement only if money
          // covers the animal's exhibit cost, column 0.
          case 111: {
            short visible;
            if (listCount < 4) {
              visible = listCount;
            }
            else {
              visible = 4;
            }
            switch (handleMenuNav(visible, listCount)) {
              case -1:
                needRedraw = 2;
                resetMenu(0, 0);
                state = 100;
                break;
              case 1:
                curAnimal = animalList[pageOffset + menuSel];
                if (animalStats[curAnimal][0] <= money) {
                  state = 120;
                }
                break;
              default:
                break;
            }
            break handled;
          }
          // About screen. Cancel returns to the main menu.
          case 116:
            if (pressedKeys == KEY_CANCEL) {
              state = 2;
              aboutScroll = 0;
            }
            if (repeatKeys == KEY_UP) {
              System.out.println("ddd");
            }
            if (repeatKeys == KEY_DOWN) {
              System.out.println("11111");
            }
            break handled;
          // Settings: up and down choose a row, left and right flip sound or step speedLevel
          // within 0..2. Cancel makes handleMenuNav return −1, which skips the change.
          case 117:
            if (handleMenuNav(2, 0) != -1) {
              if (repeatKeys == KEY_LEFT) {
                switch (menuSel) {
                  case 0:
                    toggleSound();
                    break;
                  case 1:
                    if (speedLevel > 0) {
                      speedLevel--;
                    }
                    break;
                  default:
                    break;
                }
              }
              else if (repeatKeys == KEY_RIGHT) {
                switch (menuSel) {
                  case 0:
                    toggleSound();
                    break;
                  case 1:
                    if (speedLevel < 2) {
                      speedLevel++;
                    }
                    break;
                  default:
                    break;
                }
              }
            }
            // Leaving by OK or cancel saves the record so that sound and speed persist, then
            // returns to the main menu.
            if (pressedKeys != KEY_OK && pressedKeys != KEY_CANCEL) {
              break handled;
            }
            try {
              saveGame();
            }
            catch (Exception e) {
              System.out.println("sound");
            }
            menuSel = 2;
            state = 2;
            stopMusic();
            break handled;
          // Help screen: up and down scroll helpScroll, kept within 0..introText.length − 10.
          case 119:
            if (pressedKeys == KEY_CANCEL) {
              state = 2;
              helpScroll = 0;
            }
            if (repeatKeys == KEY_UP) {
              if (helpScroll > 0) {
                helpScroll--;
              }
              else {
                helpScroll = 0;
              }
            }
            if (repeatKeys == KEY_DOWN) {
              if (helpScroll < introText.length - 10) {
                helpScroll++;
              }
              else {
                helpScroll = introText.length - 10;
              }
            }
            break handled;
          // Placement on the map. panelMode 1 makes render draw the map every frame.
          case 120:
            panelMode = 1;
            state++;
            break handled;
          // Placement: the cursor moves and cancel goes back to the list. OK on a usable cell asks
          // first when a pen is already filled (grid > 0), and places directly when it is empty
          // (0). Path cells (−1) ignore OK.
          case 121:
            moveCursor();
            if (pressedKeys == KEY_CANCEL) {
              panelMode = 0;
              needRedraw = 2;
              state = 110;
              break handled;
            }
            if (pressedKeys == KEY_OK && grid[gridRow][gridCol] >= 0) {
              if (grid[gridRow][gridCol] > 0) {
                state++;
              }
              else {
                state = 129;
              }
            }
            break handled;
          case 122:
            menuSel = 0;
            state++;
            break handled;
          // Replace confirmation. "Yes" places over the old animal. "No" or cancel returns to the
          // cursor.
          case 123:
            switch (confirmNav()) {
              case -1:
                state = 120;
                break;
              case 1:
                state = 129;
                break;
              default:
                break;
            }
            break handled;
          // Places curAnimal. An empty pen takes the first free slot from 1..29. A filled pen
          // reuses its slot, so replacing resets wear to 0.
          case 129: {
            short slot = grid[gridRow][gridCol];
            if (slot == 0) {
              for (short i = 1; i < 30; i++) {
                if (slotInfo[i][0] < 1) {
                  slot = i;
                  i = 30;
                  grid[gridRow][gridCol] = slot;
                }
              }
            }
            // With no free slot the value stays 0, and nothing is placed or charged.
            if (slot > 0 && slot < 30) {
              slotInfo[slot][0] = curAnimal;
              slotInfo[slot][1] = 0;
              money -= animalStats[curAnimal][0];
            }
            // Placing continues while the same animal stays affordable. With money 30 and cost 20,
            // one placement leaves 10, and the game returns to the list.
            if (money < animalStats[curAnimal][0]) {
              panelMode = 0;
              needRedraw = 2;
              state = 110;
              break handled;
            }
            state = 120;
            break handled;
          }
          // Import list: animals not yet ready whose star requirement the rating meets. Animals
          // still in transit are listed greyed, with the months left.
          case 130:
            for (short i = 0; i < 28; i++) {
              animalList[i] = 0;
            }
            listCount = 0;
            for (short i = 1; i < 28; i++) {
              if (animalStatus[i] < 5 && animalStats[i][1] <= starLevel) {
                animalList[listCount] = i;
                listCount++;
              }
            }
            if (listCount > 0) {
              pageOffset = 0;
              menuSel = 0;
              state++;
              break handled;
            }
            // Nothing to import: piece 14 is shown and the dialog returns to the command menu.
            showText(2, 14);
            state = 90;
            break handled;
          // Import list. A purchase needs money ≥ the import cost in column 3 and status 0, so
          // animals already in transit can't be bought twice.
          case 131: {
            short visible;
            if (listCount < 4) {
              visible = listCount;
            }
            else {
              visible = 4;
            }
            switch (handleMenuNav(visible, listCount)) {
              case -1:
                needRedraw = 2;
                resetMenu(0, 0);
                state = 100;
                break;
              case 1:
                curAnimal = animalList[pageOffset + menuSel];
                if (animalStats[curAnimal][3] <= money &&
                    animalStatus[curAnimal] == 0) {
                  money -= animalStats[curAnimal][3];
                  // Status becomes 5 − months, and the monthly increment brings it to 5. A 3-month
                  // import starts at 2 and is ready three months later.
                  animalStatus[curAnimal] =
                      (byte) (5 - animalStats[curAnimal][4]);
                  dialogArgs[0] = animalNames[curAnimal];
                  showText(1, 9);
                  state = 90;
                }
                break;
              default:
                break;
            }
            break handled;
          }
          // Keeper count: the dialog ends with ＃, which makes the state 141, then 142 for the
          // picker.
          case 140:
            resetMenu(0, 0);
            dialogArgs[0] = "" + staffCount;
            showText(0, 23);
            state++;
            break handled;
          // Keeper picker: up and down wrap around 0..5. OK confirms with a dialog that shows the
          // count and its monthly cost.
          case 142:
            pollKeys(0);
            if (repeatKeys == KEY_UP) {
              if (staffCount > 0) {
                staffCount--;
                break handled;
              }
              staffCount = 5;
              break handled;
            }
            if (repeatKeys == KEY_DOWN) {
              if (staffCount < 5) {
                staffCount++;
                break handled;
              }
              staffCount = 0;
              break handled;
            }
            if (pressedKeys == KEY_OK) {
              dialogArgs[0] = "" + staffCount;
              dialogArgs[1] = "" + (staffCount * 10);
              showText(0, 26);
              state = 90;
            }
            break handled;
          // Ticket price: a dialog ending in ＃ leads to the picker in state 152.
          case 150:
            resetMenu(0, 0);
            dialogArgs[0] = "" + ticketPrice;
            showText(0, 31);
            state++;
            break handled;
          // Price picker: up and down wrap around 1..9. OK confirms with a dialog.
          case 152:
            pollKeys(0);
            if (repeatKeys == KEY_UP) {
              if (ticketPrice > 1) {
                ticketPrice--;
                break handled;
              }
              ticketPrice = 9;
              break handled;
            }
            if (repeatKeys == KEY_DOWN) {
              if (ticketPrice < 9) {
                ticketPrice++;
                break handled;
              }
              ticketPrice = 1;
              break handled;
            }
            if (pressedKeys == KEY_OK) {
              dialogArgs[0] = "" + ticketPrice;
              showText(0, 34);
              state = 90;
            }
            break handled;
          // Ad menu: a dialog ending in ＃ leads to the chooser in state 162.
          case 160:
            menuSel = 0;
            showText(0, 36);
            state++;
            break handled;
          case 162:
            switch (handleMenuNav(4, 0)) {
              case -1:
                needRedraw = 2;
                resetMenu(0, 0);
                state = 100;
                break;
              case 1:
                // Only an ad type that is not running (adCount 0) can be chosen. Running types are
                // greyed in drawMenuPanel.
                if (adCount[menuSel] == 0) {
                  curAnimal = menuSel;
                  resetMenu(2, 0);
                  dialogArgs[0] = adTypes[curAnimal];
                  showText(0, 38);
                  menuSel = 1;
                  state = 165;
                }
                break;
              default:
                break;
            }
            break handled;
          // Ad length picker: up and down wrap around 0..9 months. OK stores the months for the
          // type in curAnimal, so choosing 0 leaves it inactive.
          case 166:
            pollKeys(0);
            if (repeatKeys == KEY_UP) {
              if (menuSel > 0) {
                menuSel--;
                break handled;
              }
              menuSel = 9;
              break handled;
            }
            if (repeatKeys == KEY_DOWN) {
              if (menuSel < 9) {
                menuSel++;
                break handled;
              }
              menuSel = 0;
              break handled;
            }
            if (pressedKeys == KEY_OK) {
              if (adCount[curAnimal] == 0) {
                dialogArgs[0] = adTypes[curAnimal];
                dialogArgs[1] = "" + menuSel;
                showText(0, 41);
                adCount[curAnimal] = menuSel;
                state = 90;
              }
              break handled;
            }
            // Cancel returns to the ad chooser, whose dialog is set up again in state 160.
            if (pressedKeys == KEY_CANCEL) {
              needRedraw = 2;
              menuSel = 0;
              state = 160;
            }
            break handled;
          // Preview: the map is shown with a cursor so pens can be inspected. Cancel returns to
          // the command menu.
          case 170:
            panelMode = 1;
            state++;
            break handled;
          case 171:
            moveCursor();
            if (pressedKeys == KEY_CANCEL) {
              panelMode = 0;
              needRedraw = 2;
              resetMenu(0, 0);
              state = 100;
            }
            break handled;
          // Confirmation for going on to viewing. "Yes" plays piece 17, and its close leads to
          // 193.
          case 190:
            resetMenu(2, 0);
            menuSel = 0;
            state++;
            break handled;
          case 191:
            switch (confirmNav()) {
              case -1:
                needRedraw = 2;
                resetMenu(0, 0);
                menuSel = 3;
                state = 100;
                break;
              case 1:
                resetMenu(0, 0);
                showText(1, 17);
                state++;
                break;
              default:
                break;
            }
            break handled;
          // nextScreen 2 makes a save resume at the viewing intro.
          case 193:
            clearText();
            nextScreen = 2;
            state = 490;
            break handled;
          // Viewing intro banner. OK starts the visitor simulation.
          case 490:
            if (pollKeys(1)) {
              panelMode = 1;
              state = 500;
              lastDrawMonth = -1;
            }
            break handled;
          // Clears all twelve visitor slots, both review panels and the tick and visitor counters
          // before the day starts.
          case 500:
            resetMenu(1, 0);
            for (short i = 0; i < 12; i++) {
              chrKind[i] = -1;
            }
            reviewKind[0] = reviewKind[1] = -1;
            visitorCount = 0;
            tickCount = 0;
            panelMode = 1;
            state++;
            break handled;
          // Viewing day: updateCharacters runs once a tick until it moves state to 580. OK opens
          // the pause menu.
          case 501:
            if (pressedKeys == KEY_OK) {
              menuSel = 0;
              state = 510;
              break handled;
            }
            updateCharacters();
            break handled;
          case 510:
            resetMenu(2, 0);
            panelMode = 2;
            state++;
            break handled;
          // Pause menu: cancel goes back to viewing. Entry 0 inspects the map. Entry 1 goes to
          // state 180, where render saves and returns to the main menu.
          case 511:
            switch (handleMenuNav(2, 0)) {
              case -1:
                resetMenu(1, 0);
                state = 501;
                panelMode = 1;
                break;
              case 1:
                switch (menuSel) {
                  case 0:
                    state = 520;
                    break;
                  case 1:
                    panelMode = 0;
                    menuSel = 0;
                    state = 180;
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
            }
            break handled;
          // Map inspection during viewing. Cancel returns to the pause menu.
          case 520:
            resetMenu(2, 0);
            panelMode = 1;
            state++;
            break handled;
          case 521:
            moveCursor();
            if (pressedKeys == KEY_CANCEL) {
              state = 510;
            }
            break handled;
          case 570:
            resetMenu(2, 0);
            menuSel = 0;
            state++;
            break handled;
          case 571:
            switch (confirmNav()) {
              case -1:
                resetMenu(1, 0);
                menuSel = 2;
                state = 510;
                break;
              case 1:
                resetMenu(0, 0);
                panelMode = 1;
                state++;
                break;
              default:
                break;
            }
            break handled;
          case 572:
            while (state != 580) {
              updateCharacters();
            }
            break handled;
          // After viewing: clears flash timers for slots 1..29 before the keepers work.
          case 580:
            for (short i = 1; i < 30; i++) {
              flashTimers[i] = 0;
            }
            panelMode = 1;
            state++;
            break handled;
          // With no keepers the work step is skipped. Otherwise every slot's keeper assignment is
          // cleared first, so each keeper competes only with the keepers before it.
          case 581:
            if (staffCount == 0) {
              state = 590;
              break handled;
            }
            for (short i = 1; i < 30; i++) {
              slotInfo[i][2] = -1;
            }
            /* 为每个饲养员挑选最需要照顾的展区 */
            for (short keeper = 0; keeper < staffCount; keeper++) {
              short chosen = 0;
              for (short row = 0; row < 7; row++) {
                for (short col = 0; col < 7; col++) {
                  short targetCol = col;
                  short targetRow = row;
                  // Each path cell looks at the pen in its dirTable direction. Cells with −1 or 9
                  // give no target.
                  switch (dirTable[row][col]) {
                    case 0:
                      targetRow--;
                      break;
                    case 1:
                      targetCol++;
                      break;
                    case 2:
                      targetRow++;
                      break;
                    case 3:
                      targetCol--;
                      break;
                    default:
                      targetCol = 99;
                      break;
                  }
                  if (targetCol < 99) {
                    curAnimal = grid[targetRow][targetCol];
                  }
                  else {
                    curAnimal = -1;
                  }
                  // Only worn pens (wear > 0) that no keeper has yet are candidates.
                  if (curAnimal > 0 && curAnimal < 30 &&
                      slotInfo[curAnimal][2] == -1 &&
                      slotInfo[curAnimal][1] > 0) {
                    // The first candidate sets up the keeper at this path cell. A later candidate
                    // with more wear frees the earlier choice and takes over. The keeper ends on
                    // the most worn free pen, and a tie goes to the first found in row-major
                    // order.
                    if (chrKind[keeper] < 0) {
                      slotInfo[curAnimal][2] = keeper;
                      // Kind 9 marks the slot as a keeper for drawing and for the work loop.
                      // chrSatisfaction is reused to hold the keeper's target slot.
                      chrKind[keeper] = 9;
                      chrCol[keeper] = col;
                      chrRow[keeper] = row;
                      if (row >= 0 && row < 7 && col >= 0 && col < 7) {
                        chrDir[keeper] = dirTable[row][col];
                      }
                      else {
                        System.out.println("error6");
                      }
                      chrSatisfaction[keeper] = curAnimal;
                      chosen = curAnimal;
                    }
                    else if (slotInfo[curAnimal][1] > slotInfo[chosen][1]) {
                      slotInfo[chosen][2] = -1;
                      slotInfo[curAnimal][2] = keeper;
                      chrCol[keeper] = col;
                      chrRow[keeper] = row;
                      if (row >= 0 && row < 7 && col >= 0 && col < 7) {
                        chrDir[keeper] = dirTable[row][col];
                      }
                      chrSatisfaction[keeper] = curAnimal;
                      chosen = curAnimal;
                    }
                  }
                }
              }
            }
            animFrame = 0;
            state++;
            break handled;
          // Keeper work animation lasting 30 − 10 × speedLevel frames. Each frame, each keeper
          // takes 2 wear off its pen (1 + speedLevel) times. Speed 2 gives 10 × 3 × 2 = 60, and
          // speed 1 gives 20 × 2 × 2 = 80.
          case 582:
            if (animFrame < 30 - speedLevel * 10) {
              for (short i = 0; i < staffCount; i++) {
                if (chrKind[i] == 9) {
                  chrStep[i]++;
                  chrStep[i] %= 2;
                  curAnimal = chrSatisfaction[i];
                  for (short j = 0; j < 1 + speedLevel; j++) {
                    if (curAnimal > 0 && curAnimal < 30 &&
                        slotInfo[curAnimal][1] > 0) {
                      slotInfo[curAnimal][1] -= 2;
                    }
                  }
                }
              }
              animFrame++;
              break handled;
            }
            state = 590;
            break handled;
          // Any pen at wear 100 or more is marked 40 for the removal animation. With none, state
          // skips ahead by 2 to the end of the day.
          case 590:
            animFrame = -1;
            for (short i = 1; i < 30; i++) {
              if (slotInfo[i][1] >= 100) {
                slotInfo[i][0] = 40;
                animFrame = 0;
              }
            }
            if (animFrame == 0) {
              state++;
              break handled;
            }
            state += 2;
            break handled;
          // After 5 animation frames, worn-out animals are cleared from their grid cells and
          // slots, so the pens become empty.
          case 591:
            if (animFrame < 5) {
              animFrame++;
              break handled;
            }
            for (short i = 0; i < 7; i++) {
              for (short j = 0; j < 7; j++) {
                short animal = grid[i][j];
                if (animal > 0 && animal < 30 && slotInfo[animal][1] >= 100) {
                  slotInfo[animal][0] = -1;
                  grid[i][j] = 0;
                }
              }
            }
            // Slots marked 40 that no grid cell points to are freed too.
            for (short i = 1; i < 30; i++) {
              if (slotInfo[i][0] == 40) {
                slotInfo[i][0] = -1;
              }
            }
            state++;
            break handled;
          // End of day. OK goes to the report, and nextScreen 4 makes a save resume there.
          case 592:
            if (pollKeys(1)) {
              nextScreen = 4;
              state = 690;
            }
            break handled;
          // Report banner. OK begins the report dialogs.
          case 690:
            panelMode = 1;
            if (pollKeys(1)) {
              panelMode = 0;
              lastDrawMonth = -1;
              state = 700;
            }
            break handled;
          // Report dialogs run in sequence. Each dialog's close adds one to state: 701, then 702
          // for visitors and income, then 704 for costs and net.
          case 700:
            panelMode = 0;
            needRedraw = 2;
            resetMenu(0, 0);
            showText(0, 46);
            state++;
            break handled;
          case 702:
            dialogArgs[0] = "" + visitorCount;
            dialogArgs[1] = "" + (ticketPrice * visitorCount);
            showText(1, 48);
            state++;
            break handled;
          // Shows the costs (10 per keeper plus the fees of active ads) and the net. The real
          // money change happens in the settlement below.
          case 704: {
            short cost = (short) (staffCount * 10);
            if (adCount[0] > 0) {
              cost += 5;
            }
            if (adCount[1] > 0) {
              cost += 10;
            }
            if (adCount[2] > 0) {
              cost += 30;
            }
            if (adCount[3] > 0) {
              cost += 60;
            }
            dialogArgs[0] = "" + cost;
            dialogArgs[1] = "" + (ticketPrice * visitorCount - cost);
            showText(1, 51);
            state++;
            break handled;
          }
          // Plain break: falls through to the settlement. There state becomes 710 + 1 = 711, and
          // the dialog's close gives 712.
          case 706:
            state = 710;
            break;
          case 710:
            break;
          // Negative money after settling: the first month shows warning 69 and the second shows
          // 76. Non-negative money clears the count.
          case 712:
            if (money < 0) {
              if (debtWarnings == 0) {
                showText(2, 69);
              }
              else {
                showText(3, 76);
              }
              state++;
              break handled;
            }
            debtWarnings = 0;
            state = 750;
            break handled;
          // The first negative month only warns. The second in a row ends the game, and nextScreen
          // −1 stops it from being continued.
          case 714:
            debtWarnings++;
            if (debtWarnings < 2) {
              state = 750;
              break handled;
            }
            nextScreen = -1;
            state = 800;
            break handled;
          // Before month 59 the month moves on: ad months count down, imports progress, and the
          // monthly counters and menu positions reset. At month 59 the five-year ending plays.
          case 750:
            if (elapsedMonths < 59) {
              elapsedMonths++;
              for (short i = 0; i < 5; i++) {
                if (adCount[i] > 0) {
                  adCount[i]--;
                }
              }
              // Status 1..4 moves one step toward 5 (ready). Statuses 0 and 5 stay the same.
              for (short i = 0; i < 28; i++) {
                if (animalStatus[i] > 0 && animalStatus[i] < 5) {
                  animalStatus[i]++;
                }
              }
              visitorCount = 0;
              menuSel = 0;
              pageOffset = 0;
              savedMenuSel = 0;
              savedPage = 0;
              nextScreen = 0;
              state = 50;
              break handled;
            }
            // Five-year ending without 5 stars: dialogs 120, 124 and 130 run through states
            // 760–765, then the game ends.
            showText(2, 120);
            state = 760;
            break handled;
          case 761:
            showText(0, 124);
            state++;
            break handled;
          case 763:
            showText(1, 130);
            state++;
            break handled;
          case 765:
            nextScreen = -1;
            state = 800;
            break handled;
          // Five-star ending: dialogs 112 and 117, then the game ends from state 850.
          case 771:
            showText(0, 112);
            state++;
            break handled;
          case 773:
            showText(1, 117);
            state++;
            break handled;
          case 775:
            nextScreen = -1;
            state = 850;
            break handled;
          // Game over: loadedBackground −1 makes the title picture reload.
          case 800:
          case 850:
            loadedBackground = -1;
            state = 10;
            break handled;
          default:
            break handled;
        }
        /* 月底结算本月的收支 */
        short cost = (short) (staffCount * 10);
        if (adCount[0] > 0) {
          cost += 5;
        }
        if (adCount[1] > 0) {
          cost += 10;
        }
        if (adCount[2] > 0) {
          cost += 30;
        }
        if (adCount[3] > 0) {
          cost += 60;
        }
        // Example: 2 keepers and a poster give cost 25. At price 3 with 40 visitors, profit is 120
        // − 25 = 95.
        short profit = (short) (ticketPrice * visitorCount - cost);
        // A profit above 10 picks the good report, below −10 the bad one, and anything between the
        // neutral one.
        if (profit > 10) {
          showText(1, 55);
        }
        else if (profit < -10) {
          showText(2, 65);
        }
        else {
          showText(0, 59);
        }
        money += profit;
        state++;
      }
    }
    // Both masks are cleared after every tick. A press is therefore seen by exactly one update,
    // even if paint runs more often.
    repeatKeys = 0;
    pressedKeys = 0;
  }

  /**
   * 画面执行的func
   * 处理画面的绘制需求
   */
  public void paint(Graphics graphics) {
    // Skips a paint that starts while another paint or image loading is running.
    if (painting == 1) {
      return;
    }
    painting = 1;
    gfx = graphics;
    outGfx = gfx;
    // Each paint takes a new Graphics from the buffer, so render's translate starts from zero
    // every frame.
    if (gfx != null) {
      gfx = buffer.getGraphics();
    }
    // Three splash phases. Each draws its image centred on white and moves on after 2000 ms, or
    // earlier on any key (see keyPressed). Each image is released after its phase.
    switch (phase) {
      case PHASE_MOBILE:
        if (splashPending) {
          if (mobileImage == null) {
            mobileImage = loadImage("mobile");
          }
          mobileStart = System.currentTimeMillis();
          splashPending = false;
        }
        mobileNow = System.currentTimeMillis();
        if (mobileImage != null) {

          gfx.setColor(255, 255, 255);
          gfx.fillRect(0, 0, WIDTH, HEIGHT);
          gfx.drawImage(mobileImage, (WIDTH / 2), (HEIGHT / 2),
                        Graphics.VCENTER | Graphics.HCENTER);
        }
        if ((mobileNow - mobileStart) > 2000) {
          phase = PHASE_BOX;
          mobileImage = null;
        }
        break;
      case PHASE_BOX:
        if (boxPending) {
          if (boxImage == null) {
            boxImage = loadImage("box");
          }
          boxStart = System.currentTimeMillis();
          boxPending = false;
        }
        boxNow = System.currentTimeMillis();
        if (boxImage != null) {

          gfx.setColor(255, 255, 255);
          gfx.fillRect(0, 0, WIDTH, HEIGHT);
          gfx.drawImage(boxImage, (WIDTH / 2), (HEIGHT / 2),
                        Graphics.VCENTER | Graphics.HCENTER);
        }
        if ((boxNow - boxStart) > 2000) {
          phase = PHASE_SPLASH;
          boxImage = null;
        }
        break;
      case PHASE_SPLASH:
        if (splashFirst) {
          if (splashImage == null) {
            splashImage = loadImage("splash");
          }
          splashStart = System.currentTimeMillis();
          splashFirst = false;
        }
        splashNow = System.currentTimeMillis();
        if (splashImage != null) {

          gfx.setColor(255, 255, 255);
          gfx.fillRect(0, 0, WIDTH, HEIGHT);
          gfx.drawImage(splashImage, (WIDTH / 2), (HEIGHT / 2),
                        Graphics.VCENTER | Graphics.HCENTER);
        }
        if ((splashNow - splashStart) > 2000) {

          phase = PHASE_GAME;
          splashImage = null;
        }
        break;
      case PHASE_GAME:
        /* draw a new frame */
        render();
        break;
      default:
        break;
    }
    // Copies the finished frame to the screen in one step, so partly drawn frames are not shown.
    outGfx.drawImage(buffer, 0, 0, 0);
    painting = 0;
  }

  /**
   * 繪製界面主func
   */
  public void render() {

    // Combined with offsetY 40, this puts logical (32, 16) at buffer (0, 0): 32 − 32 = 0 and 16 +
    // 40 − 56 = 0.
    gfx.translate( -32, -56);

    // About screen: a ground tile grid, a title and contact lines, redrawn every frame.
    if (state == 116) {
      setRgb(0, 0, 0);
      clearScreen();

      setClipRect(32, 16, WIDTH, HEIGHT);
      fillArea(32, 16, WIDTH + 32, HEIGHT + 16);

      if (groundImage == null) {
        groundImage = loadImage("ground");
      }

      for (int i = 0; i < 10; i++) {
        for (int j = 0; j < 14; j++) {
          drawImage(groundImage, i * 24 + 32, j * 24 + 16);
        }
      }
      gfx.setColor(0xCCFF33);
      drawText("关于", (WIDTH / 2), 60);

      for (int i = 0; i < (contactInfo.length - aboutScroll); i++) {
        drawTextLeft(contactInfo[i + aboutScroll], 54, 80 + 23 * (i + 1));
      }

      drawImage(backImage, 252, 316);
    }

    // Help screen: a tiled background, then introText lines from helpScroll, clipped to 300 pixels
    // so they stay above the soft-key row.
    if (state == 119) {
      setRgb(0, 0, 0);
      clearScreen();

      setClipRect(32, 16, WIDTH, HEIGHT);
      fillArea(0, 0, WIDTH + 32, HEIGHT + 16);

      if (groundImage == null) {
        groundImage = loadImage("ground");
      }

      for (int i = 0; i < 10; i++) {
        for (int j = 0; j < 14; j++) {
          drawImage(groundImage, i * 24 + 32, j * 24 + 16);
        }
      }
      gfx.setColor(0xCCFF33);
      drawText("说明", (WIDTH / 2) - 10, 60);

      setClipRect(32, 16, WIDTH, 300);

      for (int i = 0; i < (introText.length - helpScroll); i++) {

        drawTextLeft(introText[i + helpScroll], 70, 55 + 22 * (i + 1));
      }

      setClipRect(32, 16, WIDTH, HEIGHT);
      drawImage(backImage, 252, 316);
    }

    // Settings screen: a red bar marks the chosen row (100 pixels apart). The values show soundOff
    // and speedLevel.
    if (state == 117) {

      setRgb(0, 0, 0);
      clearScreen();

      fillArea(32, 16, WIDTH, HEIGHT);

      drawPanel(32, 16, WIDTH, HEIGHT);

      setColor(0xFF0000);
      fillArea(44, 68 + menuSel * 100, 220, 32);

      setRgb(251, 220, 48);

      drawText(" 声音 ", 100, 100);
      drawText(" 速度  ", 100, 200);

      if (soundOff == 0) {
        drawText("[ 开 ]", 200, 100);
      }
      else {
        drawText("[ 关 ]", 200, 100);
      }

      if (speedLevel == 0) {
        drawText("[ 慢 ]", 200, 200);
      }
      if (speedLevel == 1) {
        drawText("[ 中 ]", 200, 200);
      }
      if (speedLevel == 2) {
        drawText("[ 快 ]", 200, 200);
      }
      drawImage(backImage, 252, 316);
      drawImage(okImage, 42, 316);
    }

    // Full redraw happens only when the state changed, the map is live (panelMode 1) or needRedraw
    // is set. Other frames keep the previous buffer contents.
    if ( (state != lastState) || (panelMode == 1) || (needRedraw > 0)) {
      if ( (state != 2) && (state != 850) && (state != 800)) {
        // Title screens: the background and title picture load once, tracked by loadedBackground.
        if ( (state == 10) || (state == 20) || (state == 21)) {
          clearScreen();

          if (loadedBackground != 1) {
            backgroundImage = loadImage("bg1.png");
            loadedBackground = 1;
            pictureImage = loadImage("maruC");
            pictureId = -1;
          }

          drawImage(backgroundImage, 32, 85);

          for (int i = 0; i < 2; i++) {
            if (i == 1) {
              setColor(0xFFFFFF);

            }
            else {
              setColor(0x404040);
            }

            if (state == 10) {
              gfx.setColor(0xFFFF00);
              gfx.drawString("重 新 开 始", 152, 110,
                             Graphics.TOP | Graphics.HCENTER);
            }
          }
        }
        else if ( (state == 50) || (state == 490) || (state == 690)) {
          // Month banner for the month start, viewing and report screens. Each uses its own
          // 60-band gradient, and state 50's red channel runs 255, 251, … down to 19.
          setColor(0x808080);
          gfx.fillRect(0, 0, WIDTH, 300);

          clipFixed = true;
          clipTo(32, 16, WIDTH, HEIGHT);

          clipFixed = false;

          for (int i = 0; i < 60; i++) {
            switch (state) {
              case 50:

                setRgb(255 - 4 * i, 160 - 2 * i, 200 - 3 * i);
                break;
              case 490:
                setRgb(160 - 2 * i, 255 - 4 * i, 200 - 3 * i);
                break;
              case 690:
                setRgb(160 - 2 * i, 200 - 3 * i, 255 - 4 * i);
                break;
              default:
                break;

            }
            fillArea(32, i * 6 + 16, WIDTH, 6);
          }

          setColor(0xFFFFFF);

          drawText("第" + (1 + elapsedMonths / 12) +
                   "年" + (1 + (elapsedMonths % 12)) + "月", 150, 90);
          switch (state) {
            case 50:

              drawText("指示界面", (WIDTH / 2) + 30, 180);
              break;
            case 490:

              drawText("阅览界面", (WIDTH / 2) + 30, 180);
              break;
            case 690:

              drawText("报告结果", (WIDTH / 2) + 30, 180);
              break;
            default:
              break;
          }
          // Forces the status bar to be drawn again when the next screen starts.
          lastDrawMonth = -1;

        }
        else if (state >= 90) {
          // States from 90 up draw the map when panelMode is above 0, and otherwise the menu panel
          // with its dialog.
          if (panelMode > 0) {
            clipFixed = true;
            drawMap();
          }
          else {
            clipFixed = false;
            drawMenuPanel();
          }

          // The status bar is rebuilt only when a shown value changed, during viewing (501), or
          // after a load.
          if ( (lastDrawMonth != elapsedMonths) ||
              (lastStarLevel != starLevel) ||
              (lastMoney != money) ||
              (lastPopularity != popularity) || (state == 501) ||
              (fullRedraw)) {
            if (fullRedraw) {
              setColor(0x808080);
              gfx.fillRect(0, 0, WIDTH, HEIGHT);
            }

            clipFixed = true;
            clipTo(32, 16, WIDTH, HEIGHT);

            for (int ii = 0; ii < 8; ii++) {

              setRgb(160 - 22 * ii, 200 - 14 * ii, 255);

              fillArea(32, ii * 6 + 16, WIDTH, 6);
            }

            // Moves the origin into the status bar. The digit helpers subtract 30 and add 20
            // themselves.
            gfx.translate(25, 15);
            drawDigit(66, 0, 1 + elapsedMonths / 12);
            drawSprite(iconSheet, 50, 20, 8, 14, 91, 0);
            drawTwoDigits(1 + elapsedMonths % 12, 88, 0);
            drawSprite(iconSheet, 155, 20, 10, 14, 130, 0);

            drawSprite(iconSheet, 93, 20, 11, 14, 156, 0);
            drawDigit(135, 0, starLevel);
            drawMoney(money, 139, 0);
            // The minus sign is drawn at a column chosen by the size of the debt, so it sits left
            // of the first digit.
            if ( (money < 0) && (money > -10)) {
              drawSprite(iconSheet, 129, 20, 10, 12, 80, 0);
            }

            if ( (money < -10) && (money > -100)) {
              drawSprite(iconSheet, 125, 20, 10, 12, 80, 0);
            }

            if ( (money < -100) && (money > -1000)) {
              drawSprite(iconSheet, 117, 20, 10, 12, 80, 0);
            }

            drawSprite(iconSheet, 82, 20, 8, 14, 109, 0);
            short pop = popularity;
            if (pop > 99) {
              pop = 99;
            }

            drawTwoDigits(pop, 195, 0);
            drawSprite(iconSheet, 188, 20, 11, 14, 141, 0);

            lastDrawMonth = elapsedMonths;
            lastStarLevel = starLevel;
            lastMoney = money;
            lastPopularity = popularity;
            clipFixed = false;
            // After the one-time clear, the viewing states go on with the map in panelMode 2, and
            // other states redraw their menu panel.
            if (fullRedraw) {
              fullRedraw = false;
              if ( (state >= 490) && (state < 690)) {
                panelMode = 2;
              }
              else {
                needRedraw = 2;
              }

              clipTo(32, 16, WIDTH, HEIGHT);
            }
          }

          // Viewing pause menu: two entries with a red bar 40 pixels per row, and the chosen
          // entry's help line below.
          if (state == 511) {
            gfx.setClip(32, 16, WIDTH, HEIGHT);
            gfx.translate(0, 30);
            drawPanel(32, 36, 60, 86);

            setColor(0xFF0000);
            fillArea(34, 39 + menuSel * 40, 56, 40);

            setColor(0xFFFFFF);

            for (int i = 0; i < 2; i++) {

              drawText(previewLabels[i], 58, 35 + 40 * i + 30);
            }
            gfx.setClip(32, 16, WIDTH, HEIGHT + 20);
            drawPanel(32, 208, WIDTH, 95);

            int length = menuDesc[menuSel].length;

            for (int i = 0; i < length; i++) {
              gfx.translate(0, 10);
              drawCenteredLine(menuDesc[menuSel][i], i);
            }
            gfx.setClip(32, 16, WIDTH, HEIGHT);
            gfx.translate(0, -40);
            drawImage(backImage, 252, 316);

            drawImage(okImage, 42, 316);
          }
          else if (state == 123) {
            drawConfirm(1);
          }
          else if (state == 571) {
            drawConfirm(0);
          }
          else if ( (state == 180) || (state == 530)) {
            try {
              saveGame();
            }
            catch (Exception e0) {
              System.out.println("SaveError");
            }
            menuSel = 0;
            state = 2;
            stopMusic();
          }
        }
      }
      else {
        // Main menu and game-over states. The main menu pointer moves 26 pixels per entry. 800 and
        // 850 are sent back to the main menu with the music stopped.
        clearScreen();

        setColor(0xFFFFFF);

        if (state == 2) {
          if (menuImage == null) {
            menuImage = loadImage("menu");
          }
          drawImage(menuImage, 32, 16);
          if (indexImage == null) {
            indexImage = loadImage("index");
          }

          drawImage(indexImage, 73, 75 + 26 * menuSel);
        }
        else if (state == 800) {
          state = 2;

          stopMusic();

        }
        else {
          state = 2;

          stopMusic();
        }
      }
    }

    gfx.translate(0, 100);
    // The blinking prompt is drawn only while the state stays the same and the last poll saw no
    // key.
    if (pressOnce && (state == lastState)) {
      blinkPhase++;
      blinkPhase %= 2;
      if (blinkPhase == 0) {
        drawSprite(iconSheet, 140, 200, 12, 14, 200, 0);
      }
      else {
        drawSprite(iconSheet, 140, 200, 12, 14, 186, 0);
      }
    }
    gfx.translate(0, -100);
    lastState = state;
  }

  /**
   * 绘制系统道具
   * @param x 横坐标
   * @param y 纵坐标
   * @param id 道具编号
   * @param anim 动画计数
   */
  public void drawItem(int x, int y, int id, int anim) {
    // Large-sheet icons are raised so both sheets line up: y − 4 + 3 + 5 gives y + 4, against y +
    // 5 for the small sheet.
    int n = itemIconPos[id][0];
    int srcX = itemIconPos[id][1], srcY = itemIconPos[id][2];
    if (n == 1) {
      y -= 4;
    }
    // When flashing, animated icons switch between the two frames that sit 22 pixels apart.
    if ( (anim > 0) && (itemIconPos[id][3] > 0)) {
      srcX += (anim % 2) * 22;
    }
    /*绘制各道具*/
    drawSprite(itemIcons[n], x + 6 + 1,
               y + 3 * n + 5,
               22, 22, srcX, srcY);
  }

  /**
   * 精灵光标移动
   */
  void moveCursor() {
    // Moves the cursor one cell on repeatKeys and wraps at the edges: up from row 0 goes to row 6.
    pollKeys(0);
    if (repeatKeys == KEY_UP) {
      if (gridRow > 0) {
        gridRow--;
      }
      else {
        gridRow = 6;
      }
    }
    else if (repeatKeys == KEY_DOWN) {
      if (gridRow < 6) {
        gridRow++;
      }
      else {
        gridRow = 0;
      }
    }
    else if (repeatKeys == KEY_LEFT) {
      if (gridCol > 0) {
        gridCol--;
      }
      else {
        gridCol = 6;
      }
    }
    else if (repeatKeys == KEY_RIGHT) {
      if (gridCol < 6) {
        gridCol++;
      }
      else {
        gridCol = 0;
      }
    }
  }

  /**
   * 绘制动物乐园地图
   */
  public void drawMap() {
    // Draws the park map. The map1 sheet loads once, and loadedBackground 2 records that. A
    // visitor layer, review panels and wear bars are added during viewing, and a pen popup at
    // other times.
    gfx.translate(0, 30);
    setColor(0x0000FF);

    fillArea(32, 33, 10, 226);
    fillArea(262, 33, 10, 226);

    if (loadedBackground != 2) {
      backgroundImage = null;
      backgroundImage = loadImage("map1");
      loadedBackground = 2;
    }

    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 7; j++) {

        // mapLayout is read as [row][col]: i is the column and j the row, so a cell lands at (40 +
        // 32i, 32 + 32j).
        switch (mapLayout[j][i]) {
          case 1:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 0, 0);
            break;
          case 2:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 32, 0);
            break;
          case 3:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 64, 0);
            break;
          case 4:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 96, 0);
            break;
          case 5:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 0, 32);
            break;
          case 6:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 32, 32);
            break;
          case 7:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 64, 32);
            break;
          case 8:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 96, 32);
            break;
          case 9:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 0, 64);
            break;
          case 10:
            drawSprite(backgroundImage, 40 + 32 * i, 16 * 2 + 32 * j, 32,
                       32, 32, 64);
            break;
          default:
            break;
        }
      }
    }

    gfx.setClip(32, 16, WIDTH, HEIGHT + 10);
    for (int ii = 0; ii < 8; ii++) {

      setRgb(160 - 22 * ii, 200 - 14 * ii, 255);

      fillArea(32, ii * 2 + 16 + 241, 304, 35);
    }

    gfx.translate(0, -30);

    // The status bar and the grid cursor are drawn only outside viewing, plus state 521. During
    // viewing the cursor would cover visitors.
    if ( (state < 500) || (state == 521)) {
      gfx.translate(25, 15);
      drawDigit(66, 0, 1 + elapsedMonths / 12);
      drawSprite(iconSheet, 50, 20, 8, 14, 91, 0);
      drawTwoDigits(1 + elapsedMonths % 12, 88, 0);
      drawSprite(iconSheet, 155, 20, 10, 14, 130, 0);

      drawSprite(iconSheet, 93, 20, 11, 14, 156, 0);
      drawDigit(135, 0, starLevel);
      drawMoney(money, 139, 0);
      if ( (money < 0) && (money > -10)) {
        drawSprite(iconSheet, 129, 20, 10, 12, 80, 0);
      }

      if ( (money < -10) && (money > -100)) {
        drawSprite(iconSheet, 125, 20, 10, 12, 80, 0);
      }

      if ( (money < -100) && (money > -1000)) {
        drawSprite(iconSheet, 117, 20, 10, 12, 80, 0);
      }

      drawSprite(iconSheet, 82, 20, 8, 14, 109, 0);
      short pop = popularity;
      if (pop > 99) {
        pop = 99;
      }

      drawTwoDigits(pop, 195, 0);
      drawSprite(iconSheet, 188, 20, 11, 14, 141, 0);

      gfx.translate( -25, -15);

      gfx.translate(0, 30);

      // At column 2, row 1 the cursor sprite lands at (105, 50) before the translate.
      short cursorX = (short) ( (gridCol * 32) + 9 + 32);
      short cursorY = (short) ( (gridRow * 32) + 21);
      cursorY += 16;
      drawSprite(cursorImage, cursorX, cursorY - 3, 32, 32, 0, 0);
    }

    for (short i = 0; i < 7; i++) {
      for (short j = 0; j < 7; j++) {
        short animal = grid[i][j];
        if ( (animal > 0) && (animal < 30)) {
          // Slots marked 40 show the removal animation, stepped by animFrame in 22-pixel frames.
          if (slotInfo[animal][0] == 40) {
            drawSprite(itemIcons[0], j * 32 + 39, i * 32 + 66, 22,
                       22, animFrame * 22, 94);
          }
          else {
            // Viewing draws under a different translate, so icons are placed 30 pixels lower to
            // line up with the visitor layer.
            if ( (state > 500) && (state != 521)) {
              drawItem(j * 32 + 39, i * 32 + 63, slotInfo[animal][0],
                       flashTimers[animal]);
            }
            else {
              drawItem(j * 32 + 39, i * 32 + 33, slotInfo[animal][0],
                       flashTimers[animal]);
            }

            // Each drawn frame uses up one flash step, so the flash lasts 5 − speedLevel frames.
            if (flashTimers[animal] > 0) {
              flashTimers[animal]--;
            }
          }
        }

      }
    }
    gfx.setClip(32, 16, WIDTH, HEIGHT);

    // Visitor layer for viewing and the states after it, except the inspection cursor state.
    if ( (state > 500) && (state != 521)) {
      gfx.translate(10, 40);
      for (short i = 0; i < 12; i++) {
        drawOrder[i] = i;
        // Approximate screen y: the row at 16 per cell, adjusted by walking progress when moving
        // up or down.
        drawKey[i] = (short) (chrRow[i] * 16);
        short n = (short) (chrStep[i] * 16 / (4 - speedLevel));
        switch (chrDir[i]) {
          case 0:
            drawKey[i] -= n;
            break;
          case 2:

            drawKey[i] += n;
            break;
          default:
            break;
        }
      }

      // Swaps only the two members of each pair, so the lower one is drawn last and overlaps.
      // Different pairs are not sorted against each other.
      for (short i = 0; i < 12; i += 2) {
        if (drawKey[i] > drawKey[i + 1]) {
          short n = drawOrder[i];
          drawOrder[i] = drawOrder[i + 1];
          drawOrder[i + 1] = n;
        }
      }

      for (short i0 = 0; i0 < 12; i0++) {
        short i = drawOrder[i0];
        if (chrKind[i] < 0) {
          continue;
        }
        short x = (short) (chrCol[i] * 32 + 6);
        short y = (short) (chrRow[i] * 32);

        // Keepers use one sheet: 50 pixels per direction and 25 per step frame.
        if (chrKind[i] == 9) {
          drawSprite(keeperSheet, x + 30, y + 35, 25, 26,
                     25 * (chrStep[i] % 2) + (50 * chrDir[i]), 0);
        }
        else if ( (chrKind[i] >= 0) && (chrKind[i] < 8) &&
                 (partyTable[chrKind[i]][i % 2] >= 0)) {

          // Walking moves between cells. At speed 0 the steps 0..3 give 0, 8, 16, 24 pixels, and
          // at speed 2 the steps 0..1 give 0 and 16.
          short n = (short) (chrStep[i] * 32 / (4 - speedLevel));
          switch (chrDir[i]) {
            case 0:
              y -= n;
              break;
            case 1:
              x += n;
              break;
            case 2:
              y += n;
              break;
            case 3:
              x -= n;
              break;
            default:
              break;
          }
          short frameX = (short) ( (25 * (chrStep[i] % 2)) + (50 * chrDir[i]));
          if(frameX > 256) frameX =0;
          // Pose choice: a paused visitor uses sheet 2, a frozen one sheet 1, and others the
          // walking sheet 0. Sprites whose y + 20 reaches 220 are not drawn.
          if (chrPause[i] > 0) {
            if (y + 20 < 220) {
              if ( (i >= 0) && (i < 12)) {
                if ( (chrKind[i] >= 0) && (chrKind[i] < 8)) {
                  if ( (partyTable[chrKind[i]][i % 2] >= 0) &&
                      (partyTable[chrKind[i]][i % 2] < 4)) {
                    if (charImages[partyTable[chrKind[i]][i % 2]][2] !=
                        null) {
                      drawSprite(charImages[ (partyTable[chrKind[i]][i % 2])][2],
                                 x + 26, y + 20, 24, 31,
                                 24 * (chrPause[i] % 2) + 1,
                                 0);
                    }
                  }
                  else {
                    System.out.println(
                        " partyTable[chrKind[i]][i % 2]== " +
                        partyTable[chrKind[i]][i % 2]);
                  }
                }
                else {
                  System.out.println("chrKind[i]== " + chrKind[i]);
                }
              }
              else {
                System.out.println("i== " + i);
              }

            }
          }
          else if (chrFrozen[i] > 0) {
            if (y + 20 < 220) {
              if ( (i >= 0) && (i < 12)) {
                if ( (chrKind[i] >= 0) && (chrKind[i] < 8)) {
                  if ( (partyTable[chrKind[i]][i % 2] >= 0) &&
                      (partyTable[chrKind[i]][i % 2] < 4)) {
                    if (charImages[partyTable[chrKind[i]][i % 2]][1] != null) {
                      drawSprite(charImages[ (partyTable[chrKind[i]][i % 2])][1],
                                 x + 26, y + 20, 25, 31, frameX, 0);
                    }
                  }
                  else {
                    System.out.println(
                        " partyTable[chrKind[i]][i % 2]== " +
                        partyTable[chrKind[i]][i % 2]);
                  }
                }
                else {
                  System.out.println("chrKind[i]== " + chrKind[i]);
                }
              }
              else {
                System.out.println("i== " + i);
              }

            }
          }
          else {
            if (y + 20 < 220) {
              if ( (i >= 0) && (i < 12)) {
                if ( (chrKind[i] >= 0) && (chrKind[i] < 8)) {
                  if ( (partyTable[chrKind[i]][i % 2] >= 0) &&
                      (partyTable[chrKind[i]][i % 2] < 4)) {
                    if (charImages[partyTable[chrKind[i]][i % 2]][0] != null) {
                      drawSprite(charImages[ (partyTable[chrKind[i]][i % 2])][0],
                                 x + 26,
                                 y + 20, 25, 30, frameX, 0);
                    }
                  }
                  else {
                    System.out.println(
                        " partyTable[chrKind[i]][i % 2]== " +
                        partyTable[chrKind[i]][i % 2]);
                  }
                }
                else {
                  System.out.println("chrKind[i]== " + chrKind[i]);
                }
              }
              else {
                System.out.println("i== " + i);
              }

            }
          }
        }
      }
      // Review panels: index 0 at the bottom (baseY 280) and index 1 at the top (16). Each shows a
      // sprite of the group and its reviewTexts line.
      for (short ii = 0; ii < 2; ii++) {
        if (reviewKind[ii] >= 0) {
          int baseY = (ii == 0) ? 280 : 16;
          gfx.setClip(32, 16, WIDTH, HEIGHT);

          // A pair with a follower sprite uses the taller layout above baseY. A one-person kind
          // uses the layout below.
          if (partyTable[reviewKind[ii]][1] != -1) {
            gfx.setClip(0, 16, 272, HEIGHT);
            gfx.translate( -10, -50);
            short k;
            for (k = 0; k < 1; k++) {
              drawPanel(32, baseY - 50, WIDTH, 42);
            }

            try {
              drawSprite(charImages[partyTable[reviewKind[ii]][k]][0],
                         k * 24 + 0 + 10,
                         baseY - 50 + 7, 25, 28, 25 * 5, 0);
              gfx.setClip(32, 16, WIDTH, HEIGHT);
              drawText(reviewTexts[reviewIndex[ii]], 116, baseY - 50 + 35);
            }
            catch (Exception e1) {

            }
            gfx.translate(10, 50);
          }
          else {
            gfx.setClip(0, 16, 272, HEIGHT);
            gfx.translate( -10, 0);
            drawPanel(32, baseY + 50 - 20, WIDTH, 40);
            drawSprite(charImages[partyTable[reviewKind[ii]][0]][0],
                       0 + 10 + 26, baseY + 50 - 16, 25, 28, 25 * 5, 0);
            gfx.setClip(32, 16, WIDTH, HEIGHT);

            drawText(reviewTexts[reviewIndex[ii]], 116, baseY + 50 + 16);
            gfx.translate(10, 0);
          }

          // Counted per drawn frame. At speed 2 a panel lasts 9 frames before it hides.
          if (reviewTimer[ii] < 20 - 6 * speedLevel) {
            reviewTimer[ii]++;
          }
          else {
            reviewKind[ii] = -1;
            reviewTimer[ii] = 0;
          }
        }

        for (int jj = 0; jj < 8; jj++) {

          setRgb(160 - 22 * jj, 200 - 14 * jj, 255);
          fillArea(32, jj * 2 + 16 + 280, WIDTH, 35);
        }
      }

      for (int ii = 0; ii < 8; ii++) {

        setRgb(160 - 22 * ii, 200 - 14 * ii, 255);
        fillArea(32, ii * 2 + 16 + 280, WIDTH, 40);
      }

      // After the keeper step, every filled pen gets a bar: red for the full width, green for 24 ×
      // (100 − wear) / 100. Wear 25 gives 18 pixels of green.
      if (state > 580) {
        for (short i = 0; i < 7; i++) {
          for (short j = 0; j < 7; j++) {
            short animal = grid[i][j];
            if ( (animal > 0) && (animal < 30)) {
              setColor(0xFF0000);
              fillArea(j * 24 + 12 + 24, i * 24 + 44 + 8 + 4, 24, 4);
              setColor(0x00FF00);

              fillArea(j * 24 + 4 + 32, i * 24 + 44 + 8 + 4,
                       24 * (100 - slotInfo[animal][1]) / 100, 4);
            }

          }
        }
      }

      gfx.translate( -10, -40);
      return;
    }

    // Outside viewing: a pen under the cursor gets a popup with its name and condition bar. The
    // popup goes to the opposite side, so a cursor at column 1, row 5 puts it at x 120, y 36.
    short animal = grid[gridRow][gridCol];
    if (animal >= 0) {
      if ( (animal > 0) && (animal < 30)) {
        int baseX = gridCol < 3 ? 120 : 0, baseY = gridRow < 3 ? HEIGHT -
            132 : 16;

        if ( (gridCol < 3) && (gridRow >= 3)) {
          drawPanel(baseX, baseY + 20, 88, 42);
        }
        if ( (gridCol >= 3) && (gridRow >= 3)) {
          drawPanel(baseX + 32, baseY + 20, 90, 42);
        }
        if ( (gridCol < 3) && (gridRow < 3)) {
          drawPanel(baseX, baseY - 30, 88, 42);
        }
        if ( (gridCol >= 3) && (gridRow < 3)) {
          drawPanel(baseX + 32, baseY - 30, 90, 42);
        }

        if ( (gridCol >= 3) && (gridRow >= 3)) {
          drawText(animalNames[slotInfo[animal][0]], baseX + 77,
                   baseY + 50);
          setColor(0xFF0000);
          fillArea(baseX + 20 + 5, baseY + 36 + 12, 60, 4);
          setColor(0x00FFFF);

          fillArea(baseX + 20 + 5, baseY + 36 + 12,
                   60 * (100 - slotInfo[animal][1]) / 100, 4);
        }
        if ( (gridCol < 3) && (gridRow >= 3)) {
          drawText(animalNames[slotInfo[animal][0]], baseX + 47,
                   baseY + 50);
          setColor(0xFF0000);
          fillArea(baseX - 3 + 20, baseY + 36 + 12, 60, 4);
          setColor(0x00FFFF);

          fillArea(baseX - 3 + 20, baseY + 36 + 12,
                   60 * (100 - slotInfo[animal][1]) / 100, 4);
        }
        if ( (gridCol >= 3) && (gridRow < 3)) {
          drawText(animalNames[slotInfo[animal][0]], baseX + 73, baseY);
          setColor(0xFF0000);
          fillArea(baseX + 15 + 30, baseY, 60, 4);
          setColor(0x00FFFF);
          fillArea(baseX + 15 + 30, baseY,
                   60 * (100 - slotInfo[animal][1]) / 100, 4);
        }
        if ( (gridCol < 3) && (gridRow < 3)) {
          drawText(animalNames[slotInfo[animal][0]], baseX + 38, baseY);
          setColor(0xFF0000);
          fillArea(baseX - 3 + 18, baseY, 60, 4);
          setColor(0x00FFFF);

          fillArea(baseX - 3 + 18, baseY,
                   60 * (100 - slotInfo[animal][1]) / 100, 4);
        }
      }
      // Placement: a pointer frame and the icon of the animal being placed are drawn next to the
      // cursor. Each screen quarter uses its own frame from cursorImage.
      if (state == 121) {

        short x = (short) ( (gridCol * 36 + 36));
        short y = (short) ( (gridRow * 36 + 22));
        y += 16;
        if (gridCol < 3) {
          if (gridRow < 3) {
            drawSprite(cursorImage, x + 16, y + 2, 40, 43, 143, 0);

            drawItem(x + 20, y + 10, curAnimal, 0);
          }
          else {
            drawSprite(cursorImage, x + 16, y - 43, 40, 43, 67, 0);
            drawItem(x + 20, y - 43 + 8, curAnimal, 0);
          }
        }
        else {
          if (gridRow < 3) {
            drawSprite(cursorImage, x - 30, y, 40, 43, 107, 0);
            drawItem(x - 29, y + 8, curAnimal, 0);

          }
          else {
            drawSprite(cursorImage, x - 26, y - 43, 37, 43, 32, 0);
            drawItem(x - 25, y - 43 + 8, curAnimal, 0);
          }
        }
        for (int ii = 0; ii < 8; ii++) {

          setRgb(160 - 22 * ii, 200 - 14 * ii, 255);
          fillArea(32, ii * 2 + 16 + 185, WIDTH, 15);
        }

        blinkPhase++;
        blinkPhase %= 2;
        if (blinkPhase == 0) {

          drawSprite(iconSheet, 140, 280, 12, 14, 187, 0);
        }
        else {
          drawSprite(iconSheet, 140, 280, 12, 14, 200, 0);
        }

      }
    }
    gfx.setClip(32, 16, WIDTH, HEIGHT);
    gfx.translate(0, -30);
    drawImage(backImage, 252, 316);
  }

  /**
   * 绘制菜单面板
   */

  public void drawMenuPanel() {
    // Draws the menu screens. The background and dialog panel are drawn again only when needRedraw
    // is set. The list and picker overlays are drawn every frame for their states.
    gfx.translate(0, 30);

    if (needRedraw > 0) {

      if (loadedBackground != 1) {
        backgroundImage = null;
        backgroundImage = loadImage("bg1.png");
        loadedBackground = 1;
      }
      drawImage(backgroundImage, 32, 33);
      // Picture −1 means no dialog picture goes over the background.
      if (pictureId >= 0) {
        drawImage(pictureImage, 100, 100);
      }
    }
    if (needRedraw > 0) {
      drawPanel(32, 208, WIDTH, 95);

      // Three dialog lines from cursorPos are shown, so scrolling changes which lines of
      // dialogLines are visible.
      if (dialogMode > 0) {
        savedChar = charIndex;
        savedLine = lineIndex;
        savedCursor = cursorPos;

        setColor(0xFFFFFF);

        for (int i = 0; i < 3; i++) {
          drawCenteredLine(dialogLines[cursorPos + i], i);
        }
      }

      gfx.translate(0, 60);

      // In dialog mode 2 the arrows show which scroll directions are left within 0..maxCursor.
      if (dialogMode == 2) {
        if (cursorPos > 0) {
          drawScrollUp(54, 88 + 60);
        }
        if (cursorPos < maxCursor) {
          drawScrollDown(54, 128 + 60);
        }
      }
      gfx.translate(0, -90);
    }

    // Command menu: entries pageOffset..pageOffset + 3, a red bar 38 pixels per row, and help for
    // the chosen entry. The down arrow shows while the page can still move, up to 8 − 4 = 4.
    if (state == 101) {

      gfx.translate(0, 30);

      drawPanel(32, 38, 75, 159);

      setColor(0xFF0000);
      fillArea(34, 40 + menuSel * 38, 71, 40);
      setColor(0xFFFFFF);

      for (int i = 0; i < 4; i++) {
        drawText(menuItems[pageOffset + i], 67, 30 + 38 + 38 * i);
      }

      drawPanel(32, 208, WIDTH, 95);
      int length = menuHelp[pageOffset + menuSel].length;

      for (int i = 0; i < length; i++) {
        drawCenteredLine(menuHelp[pageOffset + menuSel][i], i);
      }

      if (pageOffset > 0) {

        drawScrollUp(43, 18);
      }

      gfx.translate(0, 40);
      if (pageOffset < 4) {
        drawScrollDown(43, 125);

      }
      gfx.setClip(32, 16, WIDTH, HEIGHT);
      gfx.translate(0, -40 - 30);
      drawImage(okImage, 42, 316);
    }
    else if ( (state == 111) || (state == 131)) {

      // Exhibit or import list with up to four rows, 40 pixels apart. The panel height follows the
      // number of rows, so a 2-entry list gets an 88-pixel panel.
      gfx.translate(0, 30);
      short width;
      if (listCount < 4) {
        width = listCount;
      }
      else {
        width = 4;
      }

      drawPanel(32, 36, WIDTH, 8 + 40 * width);

      setColor(0xFF0000);

      fillArea(39 - 4, 39 + menuSel * 40, WIDTH - 6, 40);

      for (int i = 0; i < 4; i++) {

        short animal = 0;
        if (pageOffset + i < 28) {
          animal = animalList[pageOffset + i];
        }

        // Rows that can be chosen are white and others grey: for imports, affordable and not
        // owned; for exhibits, affordable.
        if (animal > 0) {
          setColor(0x808080);
          if (state == 131) {
            if ( (animalStats[animal][3] <= money) &&
                (animalStatus[animal] == 0)) {
              setColor(0xFFFFFF);
            }
          }
          else {

            if (animalStats[animal][0] <= money) {
              setColor(0xFFFFFF);
            }
          }

          int rowY = 35 + 40 * i + 10;
          gfx.translate(0, -60);

          // A row index above 2 is used as a raw y in drawCenteredLine, so the name lands on its
          // own row.
          drawCenteredLine(animalNames[animal], rowY + 9);
          gfx.translate(0, 60);
          rowY -= 8;
          if (state == 131) {
            drawThreeDigits(animalStats[animal][3], 182, rowY);
          }
          else {
            drawThreeDigits(animalStats[animal][0], 182, rowY);
          }
          drawSprite(iconSheet, 192, rowY + 20, 10, 14, 129, 0);
        }
      }

      drawPanel(32, 208, WIDTH, 95);
      gfx.setClip(32, 16, WIDTH, HEIGHT);
      // The lower panel describes the chosen animal. An import in transit shows the months left:
      // status 2 gives 5 − 2 = 3.
      short animal = animalList[pageOffset + menuSel];
      if ( (animalStatus[animal] > 0) && (state == 131)) {
        drawCenteredLine("引进之中", 0);
        drawCenteredLine("还有" + (5 - animalStatus[animal]) + "个月。", 1);

      }
      else {
        int length = animalDesc[animal].length;

        for (int i = 0; i < length; i++) {
          drawCenteredLine(animalDesc[animal][i], i);
        }

        if (state == 131) {
          drawCenteredLine("还有" + animalStats[animal][4] + "个月完成", 2);

        }
      }
      // Scroll arrows appear only when the list is longer than the four visible rows.
      if (listCount >= 4) {
        if (pageOffset > 0) {

          drawScrollUp(54, 18);
        }
        if (pageOffset < listCount - 4) {

          drawScrollDown(24, 128);
        }
      }

      gfx.setClip(32, 16, WIDTH, HEIGHT);
      gfx.translate(0, -30);
      drawImage(backImage, 252, 316);
      drawImage(okImage, 42, 316);
    }
    else if (state == 142) {

      // Keeper picker box. The arrows show which way the count can still move within 0..5.
      gfx.translate(0, 30);

      drawPanel(32, 36, 60, 39);

      setColor(0xFFFFFF);
      drawText( (staffCount) + "人", 60, 70);
      if (staffCount > 0) {
        drawScrollUp(40, 18);
      }
      if (staffCount < 5) {
        drawScrollDown(40, 42);
      }
      gfx.setClip(32, 16, WIDTH, HEIGHT);
      gfx.translate(0, -30);
      drawImage(okImage, 42, 316);
    }
    else if (state == 152) {

      // Price picker box. The arrows follow the 1..9 range.
      gfx.translate(0, 30);

      drawPanel(32, 36, 60, 39);

      setColor(0xFFFFFF);
      drawText( (ticketPrice) + "元", 60, 70);
      if (ticketPrice > 1) {
        drawScrollUp(40, 18);
      }
      if (ticketPrice < 9) {
        drawScrollDown(40, 42);
      }
      gfx.setClip(32, 16, WIDTH, HEIGHT);
      gfx.translate(0, -30);
      drawImage(okImage, 42, 316);
    }
    else if (state == 162) {

      // Ad chooser: running types are grey, and the lower panel shows either the type's
      // description or its months left.
      gfx.translate(0, 30);

      drawPanel(32, 36, 80, 163);

      setColor(0xFF0000);
      fillArea(39 - 4, 39 + menuSel * 38, 75, 42);
      for (int i = 0; i < 4; i++) {
        if (adCount[i] == 0) {
          setColor(0xFFFFFF);
        }
        else {
          setColor(0x808080);
        }
        drawText(adTypes[i], 70, 35 + 30 + 40 * i);
      }

      drawPanel(32, 208, WIDTH, 95);
      if (adCount[menuSel] <= 0) {
        int length = adDesc[menuSel].length;

        for (int i = 0; i < length; i++) {
          drawCenteredLine(adDesc[menuSel][i], i);
        }

      }
      else {
        drawCenteredLine("还有" + adCount[menuSel] +
                         "需要几个月的时间", 0);

        drawCenteredLine("来宣传。", 1);

      }
      gfx.setClip(32, 16, WIDTH, HEIGHT);

      gfx.translate(0, -30);

      drawImage(backImage, 252, 316);
      drawImage(okImage, 42, 316);
    }
    else if (state == 166) {
      // Ad length box showing the chosen number of months.
      gfx.translate(0, 30);

      drawPanel(32, 36, 60, 39);

      setColor(0xFFFFFF);
      drawText( (menuSel) + "个月", 60, 70);
      if (menuSel > 1) {
        drawScrollUp(40, 18);
      }
      if (menuSel < 9) {
        drawScrollDown(40, 42);
      }

      gfx.translate(0, -30);

      drawImage(backImage, 252, 316);
      drawImage(okImage, 42, 316);

    }
    else if (state == 191) {
      drawConfirm(0);
    }
  }

  /**
   * 刷新角色
   */
  void updateCharacters() {
    // Every 24 ticks the first pair with both slots free gets a new party at the gate cell (column
    // 7, row 0) facing left. With no free pair the spawn is skipped.
    if (tickCount % 24 == 0) { /*游客开始出现*/
      short n = -1;
      for (short i = 0; i < 12; i += 2) {
        if ( (chrKind[i] == -1) && (chrKind[i + 1] == -1)) {
          n = i;
          i = 12;
        }
      }
      if (n >= 0) {
        for (short i = n; i < (n) + 2;
             i++) {

          // Kinds go round 0..7 in spawn order, so the kind at tick 48 is 2.
          chrKind[i] = (short) ( (tickCount / 24) % 8);
          chrCol[i] = 7;
          chrRow[i] = 0;
          // The follower starts at a negative step and trails the leader by 3 − speedLevel ticks.
          chrStep[i] = (short) (-1 * (3 - speedLevel) * (i - n));
          chrDir[i] = 3;
          chrPause[i] = 0;
          chrSatisfaction[i] = 0;
          chrFrozen[i] = 0;
        }
      }
    }
    // After tick 480 (21 spawn chances) counting stops. The day ends once every visitor is gone
    // and the panels are hidden, or as soon as the state is no longer 501.
    if (tickCount > 480) {
      short count = 0;
      for (short i = 0; i < 12; i++) {
        if (chrKind[i] >= 0) {
          count++;
        }
      }

      // The && binds first, so the state test alone can end the day. A panel sum below 0 holds
      // when both are −1.
      if ( (count == 0) && (reviewKind[0] + reviewKind[1] < 0) ||
          (state != 501)) {
        reviewKind[0] = reviewKind[1] = -1;
        for (short i = 0; i < 12; i++) {
          chrKind[i] = -1;
        }
        state = 580;

        return;
      }
    }
    else {
      tickCount++;
    }

    for (short i = 0; i < 12; i++) {
      if (chrKind[i] < 0) {
        continue;
      }
      // Each tick a visitor counts down a pause, or steps toward the next cell, or, once steps
      // reach 3 − speedLevel, moves one cell in chrDir.
      if (chrPause[i] > 0) {
        chrPause[i]--;
      }
      else if (chrStep[i] < (3 - speedLevel)) {
        chrStep[i]++;
      }
      else {
        chrStep[i] = 0;
        switch (chrDir[i]) {
          case 0:
            chrRow[i]--;
            break;
          case 1:
            chrCol[i]++;
            break;
          case 2:
            chrRow[i]++;
            break;
          case 3:
            chrCol[i]--;
            break;
          default:
            break;
        }
        // Leaving below row 6 counts as an exit. Only the leader rates the visit, and each member
        // adds one visitor.
        if (chrRow[i] > 6) {
          if (i % 2 == 0) {

            reviewKind[0] = chrKind[i];

            // Exit rating. Each exhibit of the animal named in the recruit event adds to a base of
            // (1 + count) / 3; 2 exhibits give 1. Then chrSatisfaction / (2 × (star + 1)) − 1 plus a
            // roll is added: at star 1 a satisfaction of 40 adds 9 plus the roll. The result is
            // clamped to 0..9 and indexes reviewTexts.
            short rating = 0;
            if (recruitId > 0) {
              for (short j = 1; j < 30; j++) {
                if (slotInfo[j][0] == recruitId) {
                  rating++;
                }
              }
              rating = (short) ( (1 + rating) / 3);
            }

            rating += chrSatisfaction[i] / (2 * (starLevel + 1)) - 1 + nextRandom() % 3;
            if (rating < 0) {
              rating = 0;
            }

            if (rating > 9) {
              rating = 9;
            }
            reviewIndex[0] = rating;

            // Truncating division: rating 5 at star 1 adds (5 − 2) / 2 = 1, rating 1 adds (−1) / 2
            // = 0, and rating 0 takes away 1.
            popularity += (rating - starLevel - 1) / 2;
            if (popularity < 0) {
              popularity = 0;
            }

            if (popularity > 120) {
              popularity = 120;
            }

          }

          visitorCount++;

          chrKind[i] = -1;
        }

        else if (chrCol[i] == 7) {
          // Back at column 7 means the pair was turned away at the gate. The leader removes both,
          // shows a refusal line and, above the star band, costs one popularity.
          if (i % 2 == 0) {

            if ( (popularity > starLevel * 20 + 20) && (starLevel > 0)) {
              popularity--;
            }
            reviewKind[1] = chrKind[i];

            reviewIndex[1] = (short) (10 + nextRandom() % 3);

            chrKind[i + 1] = -1;
          }
          chrKind[i] = -1;
        }
        else {

          // Inside the grid the stepTable value − 1 sets the next direction. A 0 in the table
          // gives −1, and the visitor then stays in its cell.
          if ( (chrRow[i] >= 0) && (chrRow[i] < 7) &&
              (chrCol[i] >= 0) && (chrCol[i] < 7)) {
            chrDir[i] = (short) (stepTable[chrRow[i]][chrCol[i]] - 1);
          }

          // A frozen visitor counts down instead of losing satisfaction. Otherwise satisfaction
          // drops by one with a one-in-three chance each tick.
          if (chrFrozen[i] > 0) {
            chrFrozen[i]--;
          }
          else if (chrSatisfaction[i] > 0) {
            if (nextRandom() % 3 == 2) {
              chrSatisfaction[i]--;
            }
          }

          if (i % 2 == 0) {

            if ( (chrCol[i] == 6) && (chrRow[i] == 0)) {
              // Gate decision at column 6, row 0. Each yuan of price above starLevel + 1 costs 20
              // points. For example, at star 1, price 3, no ads and a roll of 0: overcharge = 1,
              // score = 30, interest = 21, and the pair enters when the next roll is at most 50 + 21
              // − 20 = 51.
              short overcharge = (short) (ticketPrice - starLevel - 1);
              if (overcharge < 0) {
                overcharge = 0;
              }
              short score = (short) ( (starLevel * 20) + 10 -
                                     nextRandom() % 10);
              if (adCount[0] > 0) {
                score += 5;
              }
              if (adCount[1] > 0) {
                score += 10;
              }
              if (adCount[2] > 0) {
                score += 20;
              }
              if (adCount[3] > 0) {
                score += 30;
              }
              if (adCount[4] > 0) {
                score += 30;
              }
              short interest = (short) (score - starLevel * 9);
              if (interest < 0) {
                interest = 0;
              }
              if (! (nextRandom() % 100 <= 50 + interest - overcharge * 20)) {
                chrDir[i] = 1;
                chrDir[i + 1] = 1;
                chrCol[i + 1] = chrCol[i];

              }
            }

            // The leader looks at the pen its cell faces (dirTable) and reacts to the exhibit
            // there.
            short lookRow = chrRow[i];
            short lookCol = chrCol[i];

            if ( (chrRow[i] >= 0) && (chrRow[i] < 7) &&
                (chrCol[i] >= 0) && (chrCol[i] < 7)) {
              switch (dirTable[chrRow[i]][chrCol[i]]) {
                case 0:
                  lookRow--;
                  break;
                case 1:
                  lookCol++;
                  break;
                case 2:
                  lookRow++;
                  break;
                case 3:
                  lookCol--;
                  break;
                default:
                  break;
              }
            }

            short animal = 0;
            if ( (lookCol >= 0) && (lookCol < 7) && (lookRow >= 0) && (lookRow < 7)) {
              animal = grid[lookRow][lookCol];
            }
            if ( (animal > 0) && (animal < 30)) {

              // Flashes the pen and adds one wear for the look, up to 100.
              flashTimers[animal] = (short) (5 - speedLevel);
              if (slotInfo[animal][1] < 100) {
                slotInfo[animal][1]++;
              }
              short s = slotInfo[animal][0];

              // The exhibit holds interest while satisfaction is at most 10 × appeal. A frozen
              // visitor is not engaged again until its count runs out.
              if ( (chrSatisfaction[i] <= 10 * animalStats[s][2]) &&
                  (chrFrozen[i] == 0)) {
                // With appeal 6 and satisfaction 0, a roll 0..9 below 6 − 0 − 2 = 4 freezes the
                // pair (40%) for 4–5 moves. Otherwise both pause for 5 − speedLevel ticks.
                if (nextRandom() % 10 < animalStats[s][2] -
                    chrSatisfaction[i] / 10 - 2) {
                  chrFrozen[i] = chrFrozen[i + 1] =
                      (short) (4 + nextRandom() % 2);

                }
                else {
                  chrPause[i] = chrPause[i + 1] = (short) (5 - speedLevel);
                }

                // The + binds before >>, so the bonus is (appeal + 1) / 4, and at least 1. Appeal
                // 6 gives 1 and appeal 9 gives 2.
                short satisfactionBonus = (short) (animalStats[s][2] + 1 >> 2);
                if (satisfactionBonus <= 0) {
                  satisfactionBonus = 1;
                }

                // Up to four gains, each also adding one wear. Appeal 9 from satisfaction 0 gives
                // +8 satisfaction and +4 wear.
                for (short j = 0; j < 4; j++) {

                  if (chrSatisfaction[i] <= 10 * animalStats[s][2]) {
                    chrSatisfaction[i] += satisfactionBonus;
                    if (slotInfo[animal][1] < 100) {
                      slotInfo[animal][1]++;
                    }
                  }
                }
              }

            }
          }
        }
      }
    }
  }

  /**
   * 确认对话框，0为是/不是，1为替换/不替换
   * @param mode 对话框种类
   */
  void drawConfirm(int mode) {
    // Confirmation box with two buttons. menuSel (0 or 1) picks the highlighted one, with a yellow
    // frame and red fill.
    gfx.translate(32, 50);
    drawPanel(35, 98, 171, 86);
    setColor(0xFFFFFF);
    if (mode == 0) {
      drawText("进入阅览界面？", 120, 130);
    }
    else {
      drawText("", 120, 99);
    }

    for (int i = 0; i < 2; i++) {
      if (menuSel == i) {
        setColor(0xFFFF00);
      }
      else {
        setColor(0xFFFFFF);
      }

      fillArea(40 + i * 83, 125, 78, 36);
      if (menuSel == i) {
        setColor(0xFF0000);
      }
      else {
        setColor(0x0000FF);
      }
      fillArea(40 + 1 + i * 83, 125 + 1, 76, 34);

      setColor(0xFFFFFF);
      // State 123 labels the buttons for replacing a placed animal, and every other state uses yes
      // and no.
      if (state == 123) {
        if (i == 0) {
          drawText("替换", 80, 159);
        }
        else {
          drawText("不替换", 160, 159);
        }
      }
      else {
        if (i == 0) {
          drawText("是", 80, 159);
        }
        else {
          drawText("不是", 120 + 43, 159);
        }
      }
    }

    gfx.setClip(0, 0, WIDTH, HEIGHT);
    gfx.translate( -32, -50);
    drawImage(okImage, 42, 316);
    drawImage(backImage, 252, 316);
  }

  /**
   * Starts a dialog at textPieces[textIdx] with picture picId. Callers set dialogArgs first.
   * update then reveals the text and adds one to state when it ends.
   */
  public void showText(int picId, int textIdx) {
    clearText();

    // The picture is reloaded only when the number changes, which saves image loading between
    // dialogs.
    if (pictureId != picId) {

      pictureId = picId;
      pictureImage = loadImage(picId + "");
    }
    charIndex = lineIndex = 0;
    textIndex = textIdx;
    cursorPos = maxCursor = 0;
    dialogMode = 1;
    needRedraw = 2;
  }

  /**
   * 清除文字
   */
  public void clearText() {
    // Blanks all nine lines so parseTextStep can append to them.
    for (int i = 0; i < 9; i++) {
      dialogLines[i] = "";
    }
  }

  /**
   * 解析文字
   * @return 0继续，1已满三行，2文字结束，3需要玩家输入
   */
  short parseTextStep() {
    int n = textPieces[textIndex].length();
    String character = textPieces[textIndex].substring(charIndex, charIndex + 1);

    // Placeholders add the whole argument and move on one character.
    if (character.equals("＠")) {
      dialogLines[lineIndex] = (dialogLines[lineIndex] + dialogArgs[0]);
      charIndex++;
    }

    else if (character.equals("＆")) {
      dialogLines[lineIndex] = (dialogLines[lineIndex] + dialogArgs[1]);
      charIndex++;
    }

    else if (character.equals("＄")) {
      // End markers don't advance the read position, so later calls return the same value until
      // showText starts new text.
      return 2;

    }
    else if (character.equals("＃")) {
      return 3;

    }
    else {
      // At the last character of a piece, reading moves to the next piece and the next line.
      dialogLines[lineIndex] = (dialogLines[lineIndex] + character);

      if (charIndex < (n - 1)) {
        charIndex++;
      }
      else {
        charIndex = 0;
        textIndex++;

        // Finishing the third line or any later one moves the view down one line and raises
        // maxCursor, so the next line shows at the bottom.
        if (lineIndex >= 2) {
          lineIndex++;
          cursorPos++;
          maxCursor = cursorPos;
          return 1;

        }
        else {
          lineIndex++;
        }
      }
    }
    return 0;
  }

  /**
   * 绘制基础的窗口
   * @param baseX 左上角横坐标
   * @param baseY 左上角纵坐标
   * @param width 宽度
   * @param height 高度
   */
  public void drawPanel(int baseX, int baseY, int width, int height) {
    // Draws a window in the displayMode style and leaves the colour white for the text that
    // follows.
    if (displayMode == 0) {
      setColor(0x0000FF);

      fillArea(baseX, baseY, width, height);
    }
    else {
      setColor(0x000000);

      fillArea(baseX, baseY, width, height);
      setColor(0xFFFFFF);

      fillArea(baseX + 1, baseY + 1, width - 2, height - 2);
      if (displayMode == 1) {
        setColor(0x0000FF);

        fillArea(baseX + 2, baseY + 2, width - 4, height - 4);
      }
      else {
        // Mode 2 fills the inside with 32 bands that darken downward. Each band is (height − 4) /
        // 32 + 1 high so no gaps remain.
        for (int i = 0; i < 32; i++) {

          setRgb(160 - 5 * i, 200 - 6 * i, 255);
          fillArea(baseX + 2, baseY + 2 + i * (height - 4) / 32,
                   width - 4, (height - 4) / 32 + 1);
        }
      }
    }

    setColor(0xFFFFFF);

  }

  /**
   * 绘制金钱
   * @param money 金额
   * @param x 横坐标
   * @param y 纵坐标
   */
  void drawMoney(int money, int x, int y) {
    // Draws a money amount with digits in fixed columns 9 pixels apart, starting with the
    // ten-thousands. Leading zero digits are left out. For a negative amount, one minus sprite is
    // drawn near the first digit, and the minus counter stops it being drawn again.
    int minus = 0;

    int n = money;
    if (money < 0) {
      minus = 1;
      money *= -1;
      n = money;
    }

    if (money >= 10000) {
      drawDigit(x, y, n / 10000);
      if (minus == 1) {
        drawSprite(iconSheet, x - 8, y, 6, 14, 180, 0);
        minus++;
      }

    }
    n %= 10000;
    if (money >= 1000) {
      drawDigit(x + 9, y, n / 1000);
      if (minus == 1) {
        drawSprite(iconSheet, x + 4, y, 6, 14, 180, 0);
        minus++;
      }
    }
    n %= 1000;
    if (money >= 100) {
      drawDigit(x + 18, y, n / 100);
      if (minus == 1) {
        drawSprite(iconSheet, x + 16, y, 6, 14, 180, 0);
        minus++;
      }
    }
    n %= 100;
    if (money >= 10) {
      drawDigit(x + 27, y, n / 10);
      if (minus == 1) {
        drawSprite(iconSheet, x + 28, y, 6, 14, 180, 0);
        minus++;
      }
    }
    // The units digit is always drawn, so 0 shows as a single 0.
    drawDigit(x + 36, y, n % 10);
    if (minus == 1) {
      drawSprite(iconSheet, x + 40, y, 6, 14, 180, 0);
    }
  }

  /**
   * 绘制三位数
   * @param value 数值
   * @param x 横坐标
   * @param y 纵坐标
   */
  void drawThreeDigits(int value, int x, int y) {
    // Digits in 12-pixel columns. Leading zeros are left out, so 45 leaves the hundreds column
    // empty.
    int n = value;
    if (value >= 100) {
      drawDigit(x, y, n / 100);
    }

    n %= 100;
    if (value >= 10) {
      drawDigit(x + 12, y, n / 10);
    }

    drawDigit(x + 24, y, n % 10);
  }

  /**
   * 绘制两位数
   * @param value 数值
   * @param x 横坐标
   * @param y 纵坐标
   */
  void drawTwoDigits(int value, int x, int y) {
    // Two 12-pixel digit columns with the tens left out below 10.
    if (value > 100) {
      value = 99;
    }

    int n = value;
    if (value >= 10) {
      drawDigit(x, y, n / 10);
    }

    drawDigit(x + 12, y, n % 10);
  }

  /**
   * 绘制一位数
   * @param x 横坐标
   * @param y 纵坐标
   * @param n 数字
   */
  void drawDigit(int x, int y, int n) {
    // Glyph n sits at x = 8n on the icon sheet. The −30 and +20 match the translate used by the
    // status bar.
    drawSprite(iconSheet, x - 30, y + 20, 7, 14, n * 8, 0);
  }

  /**
   * 绘制向上翻页的提示
   * @param x 横坐标
   * @param y 纵坐标
   */
  void drawScrollUp(int x, int y) {
    // Up and down arrow glyphs taken from the icon sheet.
    drawSprite(iconSheet, x, y + 20, 8, 14, 178, 0);
  }

  /**
   * 绘制向下翻页的提示
   * @param x 横坐标
   * @param y 纵坐标
   */
  void drawScrollDown(int x, int y) {
    drawSprite(iconSheet, x, y + 20, 8, 14, 170, 0);
  }

  /**
   * Shared list navigation. It returns 1 on OK, −1 on cancel and 0 otherwise. Up and down move
   * menuSel within the window, then scroll pageOffset over totalCount entries, then wrap. Fixed
   * menus pass totalCount 0.
   */
  int handleMenuNav(int visibleCount, int totalCount) {
    int result = 0;

    // Keeps the highlight inside the window when the list got shorter.
    if (menuSel >= visibleCount) {
      menuSel = 0;
    }
    pollKeys(0);
    // For 6 entries with 4 visible, up from the first entry wraps to pageOffset 2, menuSel 3, the
    // last entry. Callers passing 0 read only menuSel, which wraps to the last row.
    if (repeatKeys == KEY_UP) {
      if (menuSel > 0) {
        menuSel--;
      }
      else if ( (totalCount > 0) && (pageOffset > 0)) {
        pageOffset--;
      }
      else {
        pageOffset = (short) (totalCount - visibleCount);
        menuSel = (short) (visibleCount - 1);
      }
    }
    else if (repeatKeys == KEY_DOWN) {
      // Down past the last row scrolls while more entries remain, then wraps to the top.
      if (menuSel < visibleCount - 1) {
        menuSel++;
      }
      else if ( (totalCount > 0) && (pageOffset < totalCount - visibleCount)) {
        pageOffset++;
      }
      else {
        pageOffset = 0;
        menuSel = 0;
      }
    }
    else if (pressedKeys == KEY_OK) {
      result = 1;

    }
    else if (pressedKeys == KEY_CANCEL) {
      result = -1;
    }
    return result;
  }

  /**
   * Switches soundOff between 0 (on) and 1 (off).
   */
  void toggleSound() {
    if (soundOff == 0) {
      soundOff = 1;

    }
    else if (soundOff == 1) {
      soundOff = 0;

    }
  }

  /**
   * Grey over the whole buffer, then the black play area.
   */
  void clearScreen() {
    setColor(0x808080);
    gfx.fillRect(0, 0, WIDTH, HEIGHT);
    setColor(0x000000);
    fillArea(32, 16, WIDTH, HEIGHT);
  }

  /**
   * Two-button navigation: left and right choose between 0 and 1. OK on button 0 returns 1 and on
   * button 1 returns −1, and cancel returns −1.
   */
  int confirmNav() {
    int result = 0;

    pollKeys(0);
    if (repeatKeys == KEY_LEFT) {
      if (menuSel > 0) {
        menuSel--;
      }
    }
    else if (repeatKeys == KEY_RIGHT) {
      if (menuSel < 1) {
        menuSel++;
      }
    }
    else if (pressedKeys == KEY_CANCEL) {
      result = -1;
    }
    else if (pressedKeys == KEY_OK) {
      if (menuSel == 0) {
        result = 1;

      }
      else {
        result = -1;
      }
    }
    return result;
  }

  /**
   * 构造方法
   */
  public ZooGameCanvas(GameMIDlet midlet) {
    // Everything that render and update need is set up here before the game thread starts.
    buffer = Image.createImage(WIDTH, HEIGHT);
    for (frameIdx = 0; frameIdx < 23; frameIdx++) {
      levelIndex = frameIdx;
    }

    // Chooses the font size from column 0 of the config row. Row 22 gives the large font.
    switch (levelConfig[levelIndex][0]) {
      case 0:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        break;
      case 1:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        break;
      case 2:
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        break;
      default:
        break;
    }

    // Measures latin text in the chosen font. The cap keeps dialog lines inside the panel.
    halfTextWidth = font.stringWidth("abcdefgh") / 2;
    if (halfTextWidth > 51) {
      halfTextWidth = 51;
    }

    textOffset = (font.getHeight() >> 1) - font.getBaselinePosition();
    /* 由配置决定游戏速度 */
    speedLevel = (short) (2 - levelConfig[levelIndex][3]);
    // Row 22 has 2 in column 3: speedLevel becomes 0 and displayMode 2. A saved record then
    // replaces both in loadGame.
    displayMode = levelConfig[levelIndex][3];
    // Month count and day of the month from the device clock. saveGame records them.
    Calendar calendar = Calendar.getInstance();
    curMonthIdx = (12 * (calendar.get(Calendar.YEAR) - 2004)) +
        calendar.get(Calendar.MONTH);
    curDay = calendar.get(Calendar.DAY_OF_MONTH);

    commands[0] = new Command("  ", Command.SCREEN, 0);

    commands[1] = new Command("菜单", Command.SCREEN, 0);

    commands[2] = new Command("返回", Command.SCREEN, 0);

    commands[3] = new Command("是", Command.SCREEN, 0);

    commands[4] = new Command("题目", Command.SCREEN, 0);

    commands[5] = new Command("接着", Command.SCREEN, 0);

    if (levelConfig[levelIndex][2] > 20) {
      bonusFlag = 0;
    }
    else {
      bonusFlag = -1;
    }

    // offsetY 40 matches the −56 translate in render (see there).
    offsetX = 0;
    offsetY = 40;
    if (backImage == null) {
      backImage = loadImage("back");
    }
    if (okImage == null) {
      okImage = loadImage("ok");
    }

    loadImages();

    setMidlet(midlet);

    // The thread starts last, so its first update sees fully set-up fields.
    startThread();

  }

  /**
   * 设置游戏MIDlet
   */
  void setMidlet(GameMIDlet mid) {
    // The static field lets other parts of the class reach the MIDlet.
    midlet = mid;
    screenDisplay = Display.getDisplay(mid);
  }

  /**
   * 开启游戏线程
   */
  void startThread() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * 游戏的线程执行func
   */
  public void run() {
    // Game loop: it sleeps, updates and requests a paint until state becomes −1.
    int timeout;
    while (state != -1) {
      long timeDif;

      timeout = (100 + speedLevel * 50);
      frameStart = System.currentTimeMillis();
      // Late frames sleep for the speed timeout. Otherwise the loop sleeps what is left of 100 ms.
      // If update and paint took 30 ms, the next sleep is 70 ms.
      if (frameStart > nextFrameTime) {
        try {
          Thread.sleep(timeout);

        }
        catch (Exception e) {

        }
      }
      else {
        timeDif = nextFrameTime - frameStart;
        // Gaps above 100 ms or below 0 are replaced with the timeout.
        if (timeDif > 100) {
          timeDif = timeout;
        }
        else if (timeDif < 0) {
          timeDif = timeout;
        }

        try {
          Thread.sleep(timeDif);

        }
        catch (Exception e0) {

        }
      }
      nextFrameTime = System.currentTimeMillis() + 100;

      update();

      // repaint only requests a paint. The painting guard keeps overlapping paints from drawing
      // twice.
      repaint();
    }
  }

  /**
   * 在前台作用时执行
   */
  protected void showNotify() {
    // Music restarts on return to the foreground only during the game itself, not in the menus or
    // at start-up.
    if ( (state != 2) && (state != 116) && (state != 117) && (state != 119) &&
        (state != 0)) {
      playMusic(soundWanted);
      return;
    }

  }

  /**
   * 在后台作用时执行
   */
  protected void hideNotify() {
    // Music stops in the background under the same state rule.
    if ( (state != 2) && (state != 116) && (state != 117) && (state != 119) &&
        (state != 0)) {
      stopMusic();
      return;
    }

  }

  /**
   * Only in the game phase do keys count. Number keys 2, 4, 6, 8 move, 5 confirms, and * sets a
   * bit no handler compares with. Moves set both masks so the one-shot and the repeat checks both
   * see them.
   */
  public void keyPressed(int code) {
    // Each press replaces the previous masks, so only the latest key counts until the next update.
    repeatKeys = 0;
    pressedKeys = 0;
    if (phase == PHASE_GAME) {
      /*判断按钮种类*/
      if ( (code >= KEY_POUND) && (code <= KEY_NUM9) ||
          (code == CODE_SOFT_RIGHT) || (code == CODE_SOFT_LEFT)) {
        // Number keys: 5 and the left soft key become OK, and 2, 4, 6, 8 become directions.
        switch (code) {
          case CODE_SOFT_LEFT:
          case KEY_NUM5:

            pressedKeys = KEY_OK;
            break;
          case KEY_STAR:
            pressedKeys = 2048;
            break;
          case KEY_NUM2:
            repeatKeys = KEY_UP;
            pressedKeys = KEY_UP;
            break;
          case KEY_NUM4:
            repeatKeys = KEY_LEFT;
            pressedKeys = KEY_LEFT;
            break;
          case KEY_NUM6:
            repeatKeys = KEY_RIGHT;
            pressedKeys = KEY_RIGHT;
            break;
          case KEY_NUM8:
            repeatKeys = KEY_DOWN;
            pressedKeys = KEY_DOWN;
            break;
          default:
            break;
        }

      }
      else if (code != 0) {
        switch (code) {
          case CODE_SELECT:

            pressedKeys = KEY_OK;
            break;

          case CODE_RIGHT:

            repeatKeys = KEY_RIGHT;
            pressedKeys = KEY_RIGHT;
            break;

          case CODE_LEFT:

            repeatKeys = KEY_LEFT;
            pressedKeys = KEY_LEFT;
            break;

          case CODE_DOWN:

            repeatKeys = KEY_DOWN;
            pressedKeys = KEY_DOWN;
            break;

          case CODE_UP:

            repeatKeys = KEY_UP;
            pressedKeys = KEY_UP;
            break;

          default:
            break;
        }

      }

      // The right soft key is the only source of KEY_CANCEL.
      if (code == CODE_SOFT_RIGHT) {
        pressedKeys |= KEY_CANCEL;
        repaint();
      }
      if (code == CODE_SOFT_LEFT) {
        pressedKeys = KEY_OK;
        repaint();
      }
    }
    // During the splash phases any key skips to the next image. From the last splash it goes
    // straight to the game with the menu row reset.
    switch (phase) {
      case PHASE_MOBILE:
        mobileImage = null;
        phase = PHASE_BOX;
        repaint();
        break;
      case PHASE_BOX:
        boxImage = null;
        phase = PHASE_SPLASH;
        repaint();
        break;
      case PHASE_SPLASH:
        /* to main menu */
        phase = PHASE_GAME;
        splashImage = null;
        menuSel = 0;
        repaint();
        break;
      default:
        break;
    }
    painting = 0;
    repaint();
  }

  /**
   * Holding a key repeats only directions. repeatKeys is set and pressedKeys cleared, so OK and
   * cancel never repeat.
   */
  public void keyRepeated(int code) {
    repeatKeys = 0;
    pressedKeys = 0;
    if ( (code >= KEY_POUND) && (code <= KEY_NUM9)) {
      switch (code) {
        case KEY_NUM2:
          repeatKeys = KEY_UP;
          break;
        case KEY_NUM4:
          repeatKeys = KEY_LEFT;
          break;

        case KEY_NUM6:
          repeatKeys = KEY_RIGHT;
          break;

        case KEY_NUM8:
          repeatKeys = KEY_DOWN;
          break;

      }

    }
    else if (code != 0) {
      switch (code) {
        case CODE_RIGHT:

          repeatKeys = KEY_RIGHT;

          break;

        case CODE_LEFT:

          repeatKeys = KEY_LEFT;

          break;

        case CODE_DOWN:

          repeatKeys = KEY_DOWN;

          break;

        case CODE_UP:

          repeatKeys = KEY_UP;

          break;

      }
    }
  }

  void waitInput() {
    while (repeatKeys == 0 && pressedKeys == 0) {
    }
  }

  /**
   * Keeps the high 15 bits of the int, so results run 0..32767 and a % result is never negative.
   */
  public short nextRandom() {
    return (short) (random.nextInt() >>> 17);
  }

  /**
   * Loads /images/<name> from the jar and adds .png when the name has no dot after its first
   * character: map1 becomes map1.png and bg1.png stays. It returns null when loading fails.
   */
  Image loadImage(String name) {
    Image image = null;
    int n = name.length();
    int i;
    // i = 100 marks that a dot was found and ends the scan.
    for (i = 1; i < n; i++) {
      if (name.substring(i, i + 1).equals(".")) {

        i = 100;
      }
    }
    if (i < 100) {
      name += ".png";
    }

    try {
      image = Image.createImage("/images/" + name);

    }
    catch (Exception e) {

    }
    return image;
  }

  public void awaitSaveFinish() {
    while (saving) {
    }
  }

  /**
   * Screen coordinates for the draw helpers: the logical position plus the fixed offsets.
   */
  public int applyOffsetX(int x) {
    return x + offsetX;
  }

  public int applyOffsetY(int y) {
    return y + offsetY;
  }

  /**
   * Text also gets the per-config y adjustment from column 1, which is −1 for row 22.
   */
  public int applyOffsetTextY(int y) {
    return y + offsetY + levelConfig[levelIndex][1];
  }

  /**
   * 载入ＲＭＳ数据
   */
  public short loadGame() {
    // Reads the single record, using the layout that saveGame writes. It returns 2 for a game that
    // can be continued, 0 when nextScreen is below 0, and −1 or −2 on store errors. After an error
    // it writes a fresh record.
    RecordStore gameStore = null;
    int loadResult = 0;
    try {
      gameStore = RecordStore.openRecordStore("ghostl", false);
      byte[] data = gameStore.getRecord(1);
      elapsedMonths = data[0];
      nextScreen = data[1];
      starLevel = data[2];
      // Sign byte times a value split into base 128: −300 is stored as −1, 2, 44, and read back as
      // −1 × (2 × 128 + 44).
      money = (short) (data[3] * (data[4] * 128 + data[5]));
      popularity = data[6];
      ticketPrice = data[7];
      staffCount = data[8];
      debtWarnings = data[9];
      recruitId = data[10];
      visitorCount = data[11];

      for (short i = 0; i < 28; i++) {
        animalStatus[i] = data[12 + i];
      }

      for (short i = 0; i < 7; i++) {
        for (short j = 0; j < 7; j++) {
          grid[i][j] = data[40 + j + (i) * 7];
        }
      }

      for (short i = 0; i < 30; i++) {
        for (short j = 0; j < 3; j++) {
          slotInfo[i][j] = data[90 + j + (i * 3)];
        }
      }

      for (short i = 0; i < 4; i++) {
        adCount[i] = data[180 + i];
      }

      // Sound, speed and window style are saved too, so the settings survive a restart.
      soundOff = data[190];
      speedLevel = data[191];
      displayMode = data[192];
      // Eight decimal digits at offset 200, as written by writeDecimal.
      startDays = readDecimal(data, 200);
      loadResult = 2;
      if (nextScreen < 0) {
        loadResult = 0;
      }
      saveMonth = data[193];
      saveDay = data[194];
      short n = (short) (data[193] * 30 + (data[194]));
    }
    catch (RecordStoreNotOpenException rnoe) {
      // A missing store also raises a RecordStoreException and gives −2 on the first run.
      loadResult = -1;
    }
    catch (RecordStoreException rse) {
      loadResult = -2;

    }
    finally {
      // Closed here too when a failed save left the store without record 1.
      if (gameStore != null) {
        try {
          gameStore.closeRecordStore();
        }
        catch (RecordStoreException rse) {
        }
      }
    }
    // On failure a record with nextScreen −1 is written, so later loads find a store and continue
    // stays disabled.
    if (loadResult < 0) {
      startDays = daysOf(System.currentTimeMillis());
      saveMonth = curMonthIdx;
      saveDay = curDay;
      nextScreen = -1;
      saveGame();
    }
    loadCount++;
    return (short) loadResult;
  }

  public int saveGame() {
    int saveResult = 0, n;
    RecordStore gameStore = null;
    // Packs the game into 210 bytes: scalars at 0..11, animalStatus at 12..39, the grid at 40..88,
    // slotInfo at 90..179, ads at 180..183, settings and date at 190..194, and startDays at
    // 200..207.
    byte[] data = new byte[210];
    data[0] = (byte) elapsedMonths;
    data[1] = (byte) nextScreen;
    data[2] = (byte) starLevel;
    n = money;
    // Stored as a sign byte and the size in base 128, as loadGame reads it.
    if (money < 0) {
      n *= -1;
      data[3] = -1;

    }
    else {
      data[3] = 1;
    }

    data[4] = (byte) (n / 128);
    data[5] = (byte) (n % 128);
    data[6] = (byte) popularity;
    data[7] = (byte) ticketPrice;
    data[8] = (byte) staffCount;
    data[9] = (byte) debtWarnings;
    data[10] = (byte) recruitId;
    data[11] = (byte) visitorCount;
    for (int i = 0; i < 28; i++) {
      data[12 + i] = animalStatus[i];
    }

    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 7; j++) {
        data[40 + j + (i) * 7] = (byte) grid[i][j];
      }
    }

    for (int i = 0; i < 30; i++) {
      for (int j = 0; j < 3; j++) {
        data[90 + j + (i * 3)] = (byte) slotInfo[i][j];
      }
    }

    for (int i = 0; i < 4; i++) {
      data[180 + i] = (byte) adCount[i];
    }

    data[190] = (byte) soundOff;
    data[191] = (byte) speedLevel;
    data[192] = (byte) displayMode;
    // The current clock date is saved, not the loaded saveMonth and saveDay.
    data[193] = (byte) curMonthIdx;
    data[194] = (byte) curDay;
    writeDecimal(data, 200, startDays);

    // The flag covers only the record-store work, so awaitSaveFinish waits for the write and the
    // close.
    saving = true;
    try {
      gameStore = RecordStore.openRecordStore("ghostl", true);
      // The first save adds the record, and the store gives it id 1. Later saves overwrite record
      // 1, which loadGame reads.
      if (gameStore.getNumRecords() == 0) {
        gameStore.addRecord(data, 0, data.length);

      }
      else {
        gameStore.setRecord(1, data, 0, data.length);
      }

    }
    catch (RecordStoreNotOpenException rnoe) {
      saveResult = -1;

    }
    catch (RecordStoreException rse) {
      saveResult = -2;

    }
    finally {
      // Closed here so that a failed write doesn't leave the store open.
      if (gameStore != null) {
        try {
          gameStore.closeRecordStore();
        }
        catch (RecordStoreException rse) {
          saveResult = -2;
        }
      }
    }
    saving = false;
    saveTries++;
    return saveResult;
  }

  public void resetMenu(int mode, int option) {

  }

  /**
   * Top-left anchored. A null image (one that failed to load) is skipped.
   */
  public void drawImage(Image image, int x, int y) {
    if (image != null) {
      gfx.drawImage(image, x + offsetX, y + offsetY,
                    Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * With clipFixed the clip is set as given. Otherwise it is cut to the 200-pixel band starting at
   * logical y 33, so sprites can't draw over the status bar.
   */
  public void clipTo(int x, int y, int width, int height) {
    if (clipFixed) {
      gfx.setClip(x + offsetX, y + offsetY, width, height);
    }
    else {
      gfx.setClip(32 + offsetX, 16 + 17 + offsetY, WIDTH, 200);
      gfx.clipRect(x + offsetX, y + offsetY, width, height);
    }

  }

  /**
   * Sets the clip to the offset rectangle as given.
   */
  public void setClipRect(int x, int y, int width, int height) {
    gfx.setClip(x + offsetX, y + offsetY, width, height);
  }

  /**
   * Default clip after a sprite: the 8-pixel status strip when clipFixed, and the middle band from
   * y 24 otherwise.
   */
  public void restoreClip() {
    if (clipFixed) {
      gfx.setClip(32 + offsetX, 16 + offsetY, WIDTH, 8);
    }
    else {
      gfx.setClip(32 + offsetX, 24 + offsetY, WIDTH, 200);
    }
  }

  /**
   * Draws one cell of a sheet: clip to the target rectangle, then draw the whole sheet shifted so
   * that (nx, ny) lands at (x, y). For example, digit 3 at x 36 clips (36, 20, 7, 14) and draws
   * the sheet at x 12.
   */
  public void drawSprite(Image image, int x, int y, int width, int height,
                         int nx, int ny) {
    clipTo(x, y, width, height);
    drawImage(image, x - nx, y - ny);
    restoreClip();

  }

  public void setColor(int color) {
    gfx.setColor(color);
  }

  public void setRgb(int r, int g, int b) {
    gfx.setColor(r, g, b);
  }

  /**
   * Horizontally centred on x. The bottom anchor plus textOffset puts the text's middle near y.
   */
  public void drawText(String text, int x, int y) {
    gfx.drawString(text,
                   applyOffsetX(x),
                   applyOffsetTextY(y) + textOffset,
                   Graphics.BOTTOM | Graphics.HCENTER);
  }

  /**
   * Like drawText but left-aligned at x.
   */
  public void drawTextLeft(String text, int x, int y) {
    gfx.drawString(text,
                   applyOffsetX(x),
                   applyOffsetTextY(y) + textOffset,
                   Graphics.BOTTOM | Graphics.LEFT);
  }

  /**
   * 在画面上绘制text内容
   * @param text String 要绘制的文字
   * @param lineIndex int 第几行进行绘制
   */
  public void drawCenteredLine(String text, int lineIndex) {
    // Line numbers 0..2 are panel rows at y 165, 187 and 209. Larger values are used as a raw y,
    // which is how the lists place their rows.
    if (lineIndex < 3) {
      lineIndex = 55 + 110 + lineIndex * 22;
    }
    // Starts halfTextWidth + 20 left of the centre. The text is left-aligned, and the +80 moves it
    // into the lower panel.
    gfx.drawString(text, applyOffsetX( (WIDTH / 2) - halfTextWidth) - 20,
                   applyOffsetTextY(lineIndex) + textOffset + 80,
                   Graphics.BOTTOM | Graphics.LEFT);
  }

  /**
   * Filled rectangle at the offset position. Width and height are used as given.
   */
  public void fillArea(int x, int y, int w, int h) {
    gfx.fillRect(applyOffsetX(x), applyOffsetY(y), w, h);
  }

  /**
   * Outline through four lines at offset corners, covering w + 1 by h + 1 pixels.
   */
  public void drawBorder(int x, int y, int w, int h) {
    gfx.drawLine(applyOffsetX(x), applyOffsetY(y),
                 applyOffsetX(x + w), applyOffsetY(y));

    gfx.drawLine(applyOffsetX(x + w), applyOffsetY(y),
                 applyOffsetX(x + w), applyOffsetY(y + h));

    gfx.drawLine(applyOffsetX(x + w), applyOffsetY(y + h),
                 applyOffsetX(x),
                 applyOffsetY(y + h));

    gfx.drawLine(applyOffsetX(x), applyOffsetY(y + h), applyOffsetX(x),
                 applyOffsetY(y));
  }

  /**
   * Returns true when OK was pressed this tick. On an idle tick, mode 1 turns on the blinking
   * prompt and mode 0 sets lastState to −1, which forces render to redraw.
   */
  public boolean pollKeys(int mode) {
    boolean confirmed = false;

    pressOnce = false;
    if (pressedKeys + repeatKeys == 0L) {
      if (mode == 1) {
        pressOnce = true;

      }
      else {
        lastState = -1;
      }
    }
    if (pressedKeys == KEY_OK) {
      confirmed = true;

    }
    return confirmed;
  }

  /**
   * Writes value as eight decimal digits, most significant first: 19000 becomes 0,0,0,1,9,0,0,0.
   * The value must be non-negative and below 100,000,000 to round-trip.
   */
  void writeDecimal(byte[] data, int offset, int value) {
    data[offset + 0] = 0;
    data[offset + 1] = 0;
    data[offset + 2] = 0;
    data[offset + 3] = 0;
    data[offset + 4] = 0;
    data[offset + 5] = 0;
    data[offset + 6] = 0;
    data[offset + 7] = 0;
    data[offset + 0] = (byte) (value / 10000000);
    value -= data[offset + 0] * 10000000;
    data[offset + 1] = (byte) (value / 1000000);
    value -= data[offset + 1] * 1000000;
    data[offset + 2] = (byte) (value / 100000);
    value -= data[offset + 2] * 100000;
    data[offset + 3] = (byte) (value / 10000);
    value -= data[offset + 3] * 10000;
    data[offset + 4] = (byte) (value / 1000);
    value -= data[offset + 4] * 1000;
    data[offset + 5] = (byte) (value / 100);
    value -= data[offset + 5] * 100;
    data[offset + 6] = (byte) (value / 10);
    value -= data[offset + 6] * 10;
    data[offset + 7] = (byte) value;
  }

  /**
   * Rebuilds the number from the eight digits that writeDecimal stored.
   */
  int readDecimal(byte[] data, int offset) {
    return (data[offset + 0] * 10000000 +
            data[offset + 1] * 1000000 +
            data[offset + 2] * 100000 +
            data[offset + 3] * 10000 +
            data[offset + 4] * 1000 +
            data[offset + 5] * 100 +
            data[offset + 6] * 10 + data[offset + 7]);
  }

  /**
   * Whole days since the epoch: milliseconds / 60000 / 60 / 24.
   */
  int daysOf(long millis) {
    return (int) ( (millis / (long) (60000) / (long) 60 / (long) 24));
  }

  /**
   * Days passed between the given day number and today.
   */
  int daysSince(int day) {
    return (int) ( (long) daysOf(System.currentTimeMillis()) - (long) day);
  }

  int remainingDays() {
    return (int) (30 - daysSince(startDays));
  }

  // 音乐播放器
  public Player player;
  // 当前组号
  private static int currentTrack = -1;
  /**
   * 1 turns the music off and 0 on, as the settings screen shows and playMusic requires. It
   * starts at 1, off.
   */
  public int soundOff = 1;
  /**
   * Track that showNotify restarts when the canvas comes back to the foreground.
   */
  public volatile int soundWanted = 1;

  /**
   * 播放指定编号的音乐
   */
  public void playMusic(int soundIndex) {
    // Only while sound is on (soundOff 0). Any earlier player is stopped and released, then
    // /sound/<n>.mid loops until stopped. On failure currentTrack goes back to −1.
    if (soundOff == 0 /*有效*/) {
      try {
        // 关闭已播放的音乐
        if (currentTrack != -1) {
          // Stop and deallocate run in that order, so a started player first drops to prefetched
          // and is then released.
          if (player.getState() == Player.STARTED) {
            player.stop();
          }
          if (player.getState() == Player.PREFETCHED) {
            player.deallocate();
          }
        }
        player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + soundIndex +
            ".mid"), "audio/midi");
        player.realize();
        player.prefetch();
        // A loop count of −1 repeats the MIDI without end.
        player.setLoopCount( -1);
        player.start();
        // 设定当前播放音乐的组号
        currentTrack = frameIdx;
      }
      catch (Exception ex) {
        ex.printStackTrace();
        currentTrack = -1;
      }
    }
  }

  /**
   *        设音乐停止播放的方法
   */
  private final void stopMusic() {
    // Does nothing when sound is off, so a player started before sound was turned off keeps its
    // state.
    if (soundOff == 0 /*有效*/) {
      try {
        // 关闭已播放的音乐
        if (player.getState() == Player.STARTED) {
          player.stop();
        }
        if (player.getState() == Player.PREFETCHED) {
          player.deallocate();
        }
        //将当前播放音乐的组号设置为-1
        currentTrack = -1;
      }
      catch (Exception ex) {
        ex.printStackTrace();

      }
    }
  }

}
