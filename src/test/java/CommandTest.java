/*
 * Drives the zoo game from the main menu through a new game, the dialogue box and each row of the
 * command menu, asserting on ZooGameCanvas fields read by reflection. Each test begins with
 * stopped(), so frames run only when the test calls press() or frames(). Most tests then call
 * newGame() to reach state 101, the command menu, where command(k) picks row k.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** A new game, the dialogue box and the commands of the month. */
public class CommandTest extends Zoo {

  @Test
  public void newGameStartsWithTheOpeningTerms() throws Exception {
    // Values set before OK let the test see that a new game resets them.
    stopped();
    set("money", 7);
    set("staffCount", 3);
    ((short[][]) get("slotInfo"))[1][0] = 9;
    press(OK);
    assertEquals(10, num("state"));
    // The second OK moves from state 10 to the month screen, state 50, and loads the opening terms
    // checked below.
    press(OK);
    assertEquals(50, num("state"));
    assertEquals(300, num("money"));
    assertEquals(15, num("popularity"));
    assertEquals(1, num("ticketPrice"));
    assertEquals(0, num("staffCount"));
    assertEquals(0, ((short[][]) get("slotInfo"))[1][0]);
    byte[] status = (byte[]) get("animalStatus");
    for (int id = 0; id < 28; id++) {
      // Only animals 1, 5 and 20 start at status 5, the status an imported animal reaches on
      // arrival in the import test; all others start at 0.
      assertEquals(id == 1 || id == 5 || id == 20 ? 5 : 0, status[id]);
    }
    byte[][] access = (byte[][]) get("accessTable");
    short[][] grid = (short[][]) get("grid");
    // The 7 by 7 map starts as a copy of accessTable.
    for (int row = 0; row < 7; row++) {
      for (int col = 0; col < 7; col++) {
        assertEquals(access[row][col], grid[row][col]);
      }
    }
    // A third OK opens the opening message; readText() types it out and steps past its end, and
    // two frames later the command menu is up.
    press(OK);
    readText();
    assertEquals("园长、我", line(0));
    frames(2);
    assertEquals(101, num("state"));
  }

  @Test
  public void dialogueTypesScrollsAndEnds() throws Exception {
    stopped();
    press(OK, OK, OK);
    // One frame types a single character of the message.
    frames(1);
    assertEquals("园", line(0));
    press(OK);
    assertEquals("五星级。", line(5));
    frames(1);
    // Mode 2 is the choice at the message's end. The cursor starts on row 3, and UP stops at 0
    // rather than wrapping: four presses from 3 end at 0.
    assertEquals(2, num("dialogMode"));
    assertEquals(3, num("cursorPos"));
    press(UP, UP, UP, UP);
    assertEquals(0, num("cursorPos"));
    press(DOWN);
    assertEquals(1, num("cursorPos"));
    // Row 1 of the choice leads to state 91.
    press(OK);
    assertEquals(91, num("state"));
  }

  @Test
  public void displayPlacesAnimalsOnEmptyPlotsAndReplacesExhibits() throws Exception {
    stopped();
    newGame();
    command(0);
    frames(1);
    // The display list holds the three animals that have status 5 at a new game.
    assertEquals(3, num("listCount"));
    // Animal 20 costs 50: not with 40.
    set("money", 40);
    // With 40 money, choosing row 2, animal 20, ends in state 111 rather than in the plot picker,
    // state 121.
    press(DOWN, DOWN, OK);
    assertEquals(111, num("state"));
    set("money", 300);
    press(OK);
    frames(1);
    // The cursor starts on a path cell, which ignores OK; row 1, column 1 is an empty plot.
    press(OK);
    assertEquals(121, num("state"));
    // DOWN and RIGHT move the cursor from row 0, column 0 to the empty plot at row 1, column 1.
    press(DOWN, RIGHT, OK);
    frames(2);
    short[][] grid = (short[][]) get("grid");
    short[][] slotInfo = (short[][]) get("slotInfo");
    // The plot now holds slot 1, the lowest free slot, and column 0 of that slot records animal
    // 20; money falls from 300 to 250.
    assertEquals(1, grid[1][1]);
    assertEquals(20, slotInfo[1][0]);
    assertEquals(250, num("money"));
    // OK on the exhibit asks first; 替换 keeps the slot.
    press(OK);
    frames(1);
    assertEquals(123, num("state"));
    // Replacing the exhibit charges the price again, 250 to 200, and the plot keeps slot 1.
    press(OK);
    frames(2);
    assertEquals(1, grid[1][1]);
    assertEquals(200, num("money"));
    // Back to the list for animal 5, placed two plots to the right.
    press(BACK);
    frames(1);
    // Row 1 of the list is animal 5, priced 20, so money goes from 200 to 180 and the animal takes
    // slot 2.
    press(DOWN, OK);
    frames(1);
    press(RIGHT, RIGHT, OK);
    frames(2);
    assertEquals(2, grid[1][3]);
    assertEquals(5, slotInfo[2][0]);
    assertEquals(180, num("money"));
    // Two BACKs leave the plot picker and then the list, back to the command menu.
    press(BACK);
    frames(1);
    press(BACK);
    frames(1);
    assertEquals(101, num("state"));
  }

  @Test
  public void placementTakesTheLowestFreeSlotAndNeedsOne() throws Exception {
    stopped();
    newGame();
    short[][] grid = (short[][]) get("grid");
    short[][] slotInfo = (short[][]) get("slotInfo");
    // Slot 1 is taken. Slot 2 holds -1 and still counts as free, as does slot 3, which holds 0.
    slotInfo[1][0] = 20;
    slotInfo[2][0] = -1;
    set("curAnimal", 5);
    set("gridRow", 1);
    set("gridCol", 1);
    set("state", 129);
    // State 129 places curAnimal at gridRow and gridCol on the next frame: first in slot 2, then
    // in slot 3, charging 20 each, so 300 becomes 260.
    frames(1);
    assertEquals(2, grid[1][1]);
    set("gridCol", 3);
    set("state", 129);
    frames(1);
    assertEquals(3, grid[1][3]);
    assertEquals(260, num("money"));
    // Filling slots 1 to 29 leaves no slot free, so the third placement at row 3, column 3 changes
    // neither the grid nor the money.
    for (int slot = 1; slot < 30; slot++) {
      slotInfo[slot][0] = 5;
    }
    set("gridRow", 3);
    set("state", 129);
    frames(1);
    assertEquals(0, grid[3][3]);
    assertEquals(260, num("money"));
  }

  @Test
  public void importBuysAnimalsThatArriveAfterTheirMonths() throws Exception {
    stopped();
    newGame();
    command(1);
    frames(1);
    // The import list holds animals 9, 12, 15 and 18, trimmed to listCount.
    assertArrayEquals(new short[] {9, 12, 15, 18},
        Arrays.copyOf((short[]) get("animalList"), num("listCount")));
    // Buying animal 9 costs 20 and sets its status to 2.
    press(OK);
    byte[] status = (byte[]) get("animalStatus");
    assertEquals(280, num("money"));
    assertEquals(2, status[9]);
    readText();
    frames(2);
    command(1);
    frames(1);
    // OK on row 0 now buys nothing, because animal 9 is already on its way. Row 1 buys animal 12
    // for 30 and gives it status 3.
    press(OK);
    assertEquals(280, num("money"));
    press(DOWN, OK);
    assertEquals(250, num("money"));
    assertEquals(3, status[12]);
    // Each pass runs one month change at state 750. Three passes raise animal 9 from status 2 to
    // 5, one step per month.
    for (int month = 0; month < 3; month++) {
      set("dialogMode", 0);
      set("state", 750);
      frames(1);
    }
    assertEquals(5, status[9]);
    // With all four candidates at status 5, state 130 shows a message starting 现在还 instead of the
    // list.
    status[15] = status[18] = 5;
    set("state", 130);
    frames(1);
    press(OK);
    assertEquals("现在还", line(0));
  }

  @Test
  public void keepersCountWrapsAndTellsTheMonthlyCost() throws Exception {
    stopped();
    newGame();
    command(2);
    frames(1);
    press(OK);
    frames(1);
    assertEquals(142, num("state"));
    // The message in state 142 quotes the current count, 0.
    assertEquals("0人。需要几", line(1));
    // UP from 0 wraps to 5; three DOWNs then go 5, 0, 1, 2.
    press(UP);
    assertEquals(5, num("staffCount"));
    press(DOWN, DOWN, DOWN, OK, OK);
    assertEquals(2, num("staffCount"));
    assertEquals("2人。", line(1));
    // The cost line charges 10 per keeper: 2 keepers cost 20.
    assertEquals("是20元。", line(4));
  }

  @Test
  public void ticketPriceWrapsBetweenOneAndNine() throws Exception {
    stopped();
    newGame();
    command(3);
    frames(1);
    press(OK);
    frames(1);
    // UP from 1 wraps to 9, and two DOWNs go 9, 1, 2.
    press(UP);
    assertEquals(9, num("ticketPrice"));
    press(DOWN, DOWN, OK, OK);
    assertEquals(2, num("ticketPrice"));
    assertEquals("2元。", line(1));
  }

  /** Command 宣传 up to the list of campaigns. */
  static void advertising() throws Exception {
    // Command 4 followed by OK reaches the campaign list, state 162.
    command(4);
    frames(1);
    press(OK);
    frames(1);
    assertEquals(162, num("state"));
  }

  @Test
  public void advertisingBooksMonthsOnceUntilTheyRunOut() throws Exception {
    stopped();
    newGame();
    short[] adCount = (short[]) get("adCount");
    advertising();
    // A flyer for three months: the count starts at one.
    press(DOWN, OK, OK);
    frames(1);
    // Two DOWNs raise the months from 1 to 3. Index 1 of adCount holds the flyer's remaining
    // months.
    press(DOWN, DOWN, OK);
    assertEquals(3, adCount[1]);
    readText();
    frames(2);
    advertising();
    // The running flyer can't be booked again; a poster for 0 months books nothing.
    press(DOWN, OK);
    assertEquals(162, num("state"));
    // Row 0 is the poster. Its month picker goes down from 1 through 0 and wraps to 9, so DOWN
    // from 9 comes back to 0.
    press(UP, OK, OK);
    frames(1);
    press(UP, UP);
    assertEquals(9, num("menuSel"));
    press(DOWN, OK);
    // Confirming 0 months ends in state 90 and leaves adCount[0] at 0.
    assertEquals(90, num("state"));
    assertEquals(0, adCount[0]);
  }

  @Test
  public void previewMovesTheCursorWithHeldKeysToo() throws Exception {
    stopped();
    newGame();
    ((short[][]) get("grid"))[1][6] = 1;
    ((short[][]) get("slotInfo"))[1] = new short[] {20, 30, -1};
    // Slot 1 at row 1, column 6 gives the preview an exhibit: animal 20, wear 30, keeper -1.
    command(5);
    frames(1);
    assertEquals(171, num("state"));
    // From row 0, column 0 the cursor goes RIGHT, DOWN and LEFT, then a second LEFT wraps column 0
    // to 6.
    press(RIGHT, DOWN, LEFT, LEFT);
    assertEquals(6, num("gridCol"));
    assertEquals(1, num("gridRow"));
    // keyRepeated moves the cursor just as keyPressed does: column 6 wraps to 0, and row 1 goes to
    // 2.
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

  @Test
  public void mainMenuCommandSavesAndLeaves() throws Exception {
    stopped();
    newGame();
    set("money", 123);
    // Command 6 saves and returns to the main menu, state 2.
    command(6);
    assertEquals(2, num("state"));
    byte[] data = record();
    assertEquals(1, data[1]);
    // Money is rebuilt from bytes 3 to 5: byte 3 times bytes 4 and 5 read as a base-128 number.
    assertEquals(123, data[3] * (data[4] * 128 + data[5]));
  }
}
