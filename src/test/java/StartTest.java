/*
 * Checks that the MIDlet's start leads through the splash phases to the main menu, and that the
 * main menu's exit row destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host starts GameMIDlet; the main menu's last row ends it. */
public class StartTest extends Zoo {

  @Test
  public void splashPhasesLeadToTheMainMenu() throws Exception {
    start();
    assertEquals(ZooGameCanvas.PHASE_GAME, game.phase);
    assertEquals(2, num("state"));
  }

  @Test
  public void exitRowDestroysTheMidlet() throws Exception {
    stopped();
    GameMIDlet midlet = GameMIDlet.instance;
    // UP from row 0 wraps to row 5, the exit row.
    press(UP, OK);
    assertNull(GameMIDlet.instance);
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }
}
