import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new game, the dialogue box and the commands of the month. */
public class CommandTest extends Zoo {

  @Test
  public void previewMovesTheCursorWithHeldKeysToo() throws Exception {
    stopped();
    newGame();
    ((short[][]) get("grid"))[1][6] = 1;
    ((short[][]) get("slotInfo"))[1] = new short[] {20, 30, -1};
    command(5);
    frames(1);
    assertEquals(171, num("state"));
    press(RIGHT, DOWN, LEFT, LEFT);
    assertEquals(6, num("gridCol"));
    assertEquals(1, num("gridRow"));
    game.keyRepeated(RIGHT);
    frames(1);
    game.keyRepeated(DOWN);
    frames(1);
    assertEquals(0, num("gridCol"));
    assertEquals(2, num("gridRow"));
    press(BACK);
    frames(1);
    assertEquals(101, num("state"));
  }
}
