import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator in this JVM and drives its canvas.
 */
class Zoo {
  static final int OK = -5;
  static ZooGameCanvas game;

  /** Starts the MIDlet, skips the three splash phases with keys and waits for the main menu. */
  static void start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
        "GameMIDlet"});
    game = GameMIDlet.instance.canvas;
    for (int phase : new int[] {ZooGameCanvas.PHASE_BOX, ZooGameCanvas.PHASE_SPLASH,
        ZooGameCanvas.PHASE_GAME}) {
      game.keyPressed(OK);
      assertEquals(phase, game.phase);
    }
    for (int i = 0; i < 100 && num("state") != 2; i++) {
      Thread.sleep(50);
    }
    assertEquals(2, num("state"));
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  static Object get(String name) throws Exception {
    Field field = ZooGameCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(game);
  }
}
