import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The host starts GameMIDlet. */
public class StartTest extends Zoo {

  @Test
  public void splashPhasesLeadToTheMainMenu() throws Exception {
    start();
    assertEquals(ZooGameCanvas.PHASE_GAME, game.phase);
    assertEquals(2, num("state"));
  }
}
