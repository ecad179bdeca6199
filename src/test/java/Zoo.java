/*
 * Base class for the game tests. start() boots the MIDlet in a headless MicroEmulator, and
 * stopped() ends its game thread so that each test steps update() and paint() itself. The other
 * helpers press keys, read and write the canvas's private fields by reflection, and read the saved
 * record. All state is static, so a test's helpers share one canvas.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator in this JVM and drives its canvas: keys through keyPressed,
 * frames through update() and paint(), as the game thread does.
 */
class Zoo {
  /**
   * Key codes as Nokia-style phones report them: the arrows, the centre select as OK, and the
   * right soft key as BACK.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, BACK = -7;
  static ZooGameCanvas game;
  static Graphics screen;

  /** Starts the MIDlet, skips the three splash phases with keys and waits for the main menu. */
  static void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    // The system class loader makes GameMIDlet and ZooGameCanvas the same classes the test sees,
    // so GameMIDlet.instance and the static fields are shared.
    Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
        "GameMIDlet"});
    game = GameMIDlet.instance.canvas;
    screen = Image.createImage(240, 320).getGraphics();
    for (int phase : new int[] {ZooGameCanvas.PHASE_BOX, ZooGameCanvas.PHASE_SPLASH,
        ZooGameCanvas.PHASE_GAME}) {
      game.keyPressed(OK);
      assertEquals(phase, game.phase);
    }
    // Waits for the game thread to reach state 2, polling up to 100 times at 50 ms.
    for (int i = 0; i < 100 && num("state") != 2; i++) {
      Thread.sleep(50);
    }
    assertEquals(2, num("state"));
  }

  /** Starts a new MIDlet and stops its thread at the main menu, so the test runs the frames. */
  static void stopped() throws Exception {
    start();
    // State -1 ends the game loop; it is set again on each pass until the thread has ended.
    while (game.gameThread.isAlive()) {
      set("state", -1);
      game.gameThread.join(50);
    }
    // A fixed seed makes random events the same on every run.
    ZooGameCanvas.random = new Random(1);
    set("state", 2);
  }

  /** Frames of the game loop: update() then paint(). */
  static void frames(int n) {
    for (int i = 0; i < n; i++) {
      game.update();
      game.paint(screen);
    }
  }

  /** Each key is pressed and followed by one frame. */
  static void press(int... codes) {
    for (int code : codes) {
      game.keyPressed(code);
      // serviceRepaints() flushes any repaint the key asked for before the test's own frame.
      game.serviceRepaints();
      frames(1);
    }
  }

  /** OK types the message out; at a ＄ end a second OK goes on to the next state. */
  static void readText() throws Exception {
    press(OK);
    frames(1);
    if (num("dialogMode") == 2) {
      press(OK);
    }
  }

  /** From the main menu: new game, the month screen and the opening message, to the commands. */
  static void newGame() throws Exception {
    press(OK, OK, OK);
    readText();
    frames(2);
    assertEquals(101, num("state"));
  }

  /** Picks row k of the command menu. */
  static void command(int k) {
    for (int i = 0; i < k; i++) {
      press(DOWN);
    }
    press(OK);
  }

  /** The next nextRandom() results, in order; then a seeded stream. */
  static void rolls(final int... values) {
    // Only nextInt() is scripted. Random's nextInt(int) and the other methods draw from next(), so
    // they still follow the seed.
    ZooGameCanvas.random = new Random(1) {
      int next;

      public int nextInt() {
        return next < values.length ? values[next++] << 17 : super.nextInt();
      }
    };
  }

  /** A line of the dialogue box. */
  static String line(int i) throws Exception {
    return ((String[]) get("dialogLines"))[i];
  }

  static byte[] record() throws Exception {
    // Passing false opens only an existing store, so this throws if the game has not saved yet;
    // record 1 holds the save.
    RecordStore store = RecordStore.openRecordStore("ghostl", false);
    byte[] data = store.getRecord(1);
    store.closeRecordStore();
    return data;
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  static Object get(String name) throws Exception {
    Field field = ZooGameCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(game);
  }

  static void set(String name, Object value) throws Exception {
    Field field = ZooGameCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    // Field.set does not narrow an Integer to short, so short fields are given a Short.
    if (field.getType() == short.class) {
      value = ((Number) value).shortValue();
    }
    field.set(game, value);
  }
}
