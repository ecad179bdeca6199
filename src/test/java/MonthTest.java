/*
 * Covers a month from the Next month command onward: the visit from state 500 to 580, the keepers'
 * care, the report that settles money, the month change at state 750, the events rolled at month
 * start, and the endings. The helpers jump straight to a state with set() and then run frames, so
 * each test checks one step without playing the steps before it. rolls() scripts the random
 * events.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Next month: the visit, keepers, report and settlement, month change, events and endings. */
public class MonthTest extends Zoo {

  /** A new game with animal 20 (attraction 6) in slot 4 at row 1, column 1, seen from row 0. */
  static short[][] zooWithOneExhibit() throws Exception {
    stopped();
    newGame();
    short[][] slotInfo = (short[][]) get("slotInfo");
    ((short[][]) get("grid"))[1][1] = 4;
    slotInfo[4][0] = 20;
    return slotInfo;
  }

  /** Runs the visit from state 500 until it ends at 580, checking the review and popularity. */
  static void visit() throws Exception {
    set("state", 500);
    // The loop is capped at 2000 frames, so a visit that never ends fails the assert below instead
    // of hanging. Every frame must keep entry 0 of reviewIndex within 0 to 9 and popularity within
    // 0 to 120.
    for (int i = 0; i < 2000 && num("state") != 580; i++) {
      frames(1);
      int rating = ((short[]) get("reviewIndex"))[0];
      assertTrue(rating >= 0 && rating <= 9);
      assertTrue(num("popularity") >= 0 && num("popularity") <= 120);
    }
    assertEquals(580, num("state"));
  }

  /** Month start at the given month, with the given rolls if any. */
  static void monthStart(int month, int... rolls) throws Exception {
    set("elapsedMonths", month);
    set("dialogMode", 0);
    set("state", 50);
    // Without rolls, the random stream stays as stopped() seeded it.
    if (rolls.length > 0) {
      rolls(rolls);
    }
    // OK on the month screen, state 50, runs the month start: the star review and the events.
    press(OK);
  }

  /** Month end with the given money: the debt check, and its message if there is one. */
  static void monthEnd(int money) throws Exception {
    set("money", money);
    set("dialogMode", 0);
    set("state", 712);
    frames(1);
    // State 712 moves to 713 only when a debt message is due; readText() and one more update()
    // then leave that message.
    if (num("state") == 713) {
      readText();
      game.update();
    }
  }

  @Test
  public void nextMonthRunsTheVisit() throws Exception {
    short[][] slotInfo = zooWithOneExhibit();
    // Command 7 asks first. After its message the state is 490, and OK there starts the visit at
    // 501.
    command(7);
    frames(1);
    press(OK);
    readText();
    frames(1);
    assertEquals(490, num("state"));
    press(OK);
    frames(1);
    assertEquals(501, num("state"));
    for (int i = 0; i < 2000 && num("state") != 580; i++) {
      frames(1);
    }
    assertEquals(580, num("state"));
    assertTrue(num("visitorCount") > 0);
    assertTrue(slotInfo[4][1] > 0);
    assertTrue(num("popularity") != 15);
    // Money is still 300, because ticket income is paid only in the report.
    assertEquals(300, num("money"));
  }

  @Test
  public void wearGoesToTheExhibitLookedAt() throws Exception {
    short[][] slotInfo = zooWithOneExhibit();
    visit();
    // Slots 0 to 3 hold nothing; only slot 4, the plot the visitors look at, gains wear.
    for (int slot = 0; slot < 4; slot++) {
      assertEquals(0, slotInfo[slot][1]);
    }
    assertTrue(slotInfo[4][1] > 0);
  }

  @Test
  public void gateTurnsGroupsAwayWhenThePriceIsTooHigh() throws Exception {
    zooWithOneExhibit();
    set("ticketPrice", 9);
    set("state", 500);
    int turnedAway = 0;
    for (int i = 0; i < 2000 && num("state") != 580; i++) {
      frames(1);
      // An entry 1 review kind of 0 or more marks a group at the gate. At price 9 each such review
      // is text 10 to 12, and no visitor gets in.
      if (((short[]) get("reviewKind"))[1] >= 0) {
        int text = ((short[]) get("reviewIndex"))[1];
        assertTrue("review " + text, text >= 10 && text <= 12);
        turnedAway++;
      }
    }
    assertTrue(turnedAway > 0);
    assertEquals(0, num("visitorCount"));
  }

  @Test
  public void exitRatingAndPopularityStayInBounds() throws Exception {
    stopped();
    newGame();
    set("starLevel", 4);
    set("popularity", 1);
    // An empty zoo at four stars drags popularity from 1 down to the floor of 0.
    visit();
    assertEquals(0, num("popularity"));
    short[][] grid = (short[][]) get("grid");
    short[][] slotInfo = (short[][]) get("slotInfo");
    int[][] cells = {{1, 1}, {1, 3}, {0, 3}, {1, 6}, {2, 1}, {3, 1}};
    // Six exhibits of animal 20, in slots 1 to 6 at these cells, push popularity from 118 to the
    // cap of 120.
    for (int i = 0; i < cells.length; i++) {
      grid[cells[i][0]][cells[i][1]] = (short) (i + 1);
      slotInfo[i + 1][0] = 20;
    }
    set("recruitId", 20);
    set("starLevel", 0);
    set("popularity", 118);
    visit();
    assertEquals(120, num("popularity"));
  }

  @Test
  public void visitMenuPreviewsResumesAndLeaves() throws Exception {
    zooWithOneExhibit();
    set("state", 500);
    frames(5);
    // Five frames into the visit, OK opens the visit menu, state 511. Its first row opens a map
    // preview, state 521, where RIGHT still works.
    press(OK);
    frames(1);
    assertEquals(511, num("state"));
    press(OK);
    frames(1);
    press(RIGHT);
    assertEquals(521, num("state"));
    press(BACK);
    frames(1);
    // Two BACKs return to the running visit, state 501.
    press(BACK);
    assertEquals(501, num("state"));
    press(OK);
    frames(1);
    // Row 1 of the visit menu saves with resume byte 1 and returns to the main menu.
    press(DOWN, OK);
    assertEquals(2, num("state"));
    assertEquals(1, record()[1]);
  }

  @Test
  public void keepersCareForTheMostWornExhibits() throws Exception {
    stopped();
    newGame();
    short[][] grid = (short[][]) get("grid");
    short[][] slotInfo = (short[][]) get("slotInfo");
    // Three exhibits have wear 50, 80 and 10 and keeper 0. Every chrKind entry is then set to -1.
    grid[1][1] = 1;
    slotInfo[1] = new short[] {20, 50, 0};
    grid[1][3] = 2;
    slotInfo[2] = new short[] {5, 80, 0};
    grid[0][3] = 3;
    slotInfo[3] = new short[] {1, 10, 0};
    Arrays.fill((short[]) get("chrKind"), (short) -1);
    set("staffCount", 2);
    set("state", 580);
    // Two frames assign keepers by wear: keeper 0 goes to slot 2 at 80 and keeper 1 to slot 1 at
    // 50. Slot 3 at 10 gets -1, as there are only two keepers.
    frames(2);
    assertEquals(0, slotInfo[2][2]);
    assertEquals(1, slotInfo[1][2]);
    assertEquals(-1, slotInfo[3][2]);
    for (int i = 0; i < 100 && num("state") != 592; i++) {
      frames(1);
    }
    // Care takes slot 2 from 80 down to 20 and slot 1 from 50 down to 0; the unattended slot 3
    // keeps 10.
    assertEquals(20, slotInfo[2][1]);
    assertEquals(0, slotInfo[1][1]);
    assertEquals(10, slotInfo[3][1]);
    // From state 592, OK goes to the report at 690.
    press(OK);
    assertEquals(690, num("state"));
  }

  @Test
  public void exhibitsWornToOneHundredLeaveTheMap() throws Exception {
    stopped();
    newGame();
    short[][] grid = (short[][]) get("grid");
    short[][] slotInfo = (short[][]) get("slotInfo");
    grid[1][1] = 1;
    slotInfo[1] = new short[] {20, 100, -1};
    grid[1][3] = 2;
    slotInfo[2] = new short[] {5, 99, -1};
    set("state", 580);
    for (int i = 0; i < 20 && num("state") != 592; i++) {
      frames(1);
    }
    // Wear 100 clears the plot and marks the slot -1, free; the exhibit at wear 99 stays.
    assertEquals(0, grid[1][1]);
    assertEquals(-1, slotInfo[1][0]);
    assertEquals(2, grid[1][3]);
    assertEquals(5, slotInfo[2][0]);
  }

  @Test
  public void reportSettlesIncomeAgainstKeepersAndCampaigns() throws Exception {
    stopped();
    newGame();
    set("visitorCount", 50);
    set("ticketPrice", 3);
    set("staffCount", 1);
    set("adCount", new short[] {1, 1, 1, 1, 0});
    set("state", 690);
    press(OK);
    frames(1);
    readText();
    frames(1);
    press(OK);
    // 50 visitors at price 3 bring in 150.
    assertEquals("客是50人。收", line(1));
    assertEquals("入是150元。", line(2));
    frames(1);
    press(OK);
    frames(1);
    press(OK);
    // Costs come to 115: 10 for the one keeper, as the keeper test prices keepers, and 105 for the
    // four running campaigns. 150 less 115 leaves 35, so money goes from 300 to 335.
    assertEquals("出是115元。", line(1));
    assertEquals("是35元。", line(3));
    frames(1);
    press(OK);
    frames(1);
    assertEquals(335, num("money"));
    readText();
    frames(1);
    // After the settlement message, the month change follows at state 750.
    assertEquals(750, num("state"));
  }

  @Test
  public void secondNegativeMonthInARowEndsTheGame() throws Exception {
    stopped();
    newGame();
    // Money of -5 gives the first warning, and the month goes on. Money of 0 is not debt and
    // resets the count.
    monthEnd(-5);
    assertEquals(750, num("state"));
    assertEquals(1, num("debtWarnings"));
    monthEnd(0);
    assertEquals(0, num("debtWarnings"));
    monthEnd(-5);
    assertEquals(750, num("state"));
    // A second negative month in a row goes to state 800 with nextScreen -1, then one update later
    // to the new game screen, 10.
    monthEnd(-5);
    assertEquals(800, num("state"));
    assertEquals(-1, num("nextScreen"));
    game.update();
    assertEquals(10, num("state"));
  }

  @Test
  public void monthChangeCountsDownCampaignsAndImports() throws Exception {
    stopped();
    newGame();
    set("elapsedMonths", 4);
    set("adCount", new short[] {0, 2, 0, 1, 3});
    byte[] status = (byte[]) get("animalStatus");
    status[9] = 3;
    set("visitorCount", 40);
    set("state", 750);
    // One frame at state 750 moves the month from 4 to 5 and takes one month off each running
    // campaign. Animal 9 goes from status 3 to 4, while statuses 0 and 5 stay, visitors reset, and
    // the month screen, 50, follows.
    frames(1);
    assertEquals(50, num("state"));
    assertEquals(5, num("elapsedMonths"));
    assertArrayEquals(new short[] {0, 1, 0, 0, 2}, (short[]) get("adCount"));
    assertEquals(4, status[9]);
    assertEquals(0, status[12]);
    assertEquals(5, status[1]);
    assertEquals(0, num("visitorCount"));
  }

  @Test
  public void quarterlyEventsChangeMoneyCampaignsAndPopularity() throws Exception {
    stopped();
    newGame();
    // Each call lands on a multiple of 3 with a scripted roll. Roll 5 adds 300 at month 3 and
    // takes 300 at month 6. Rolls 2 and 3 at months 9 and 12 only run through, and roll 4 at month
    // 15 leaves campaign 4 with 6 months.
    monthStart(3, 5);
    assertEquals(600, num("money"));
    monthStart(6, 5);
    assertEquals(300, num("money"));
    monthStart(9, 2);
    monthStart(12, 3);
    monthStart(15, 4);
    assertEquals(6, ((short[]) get("adCount"))[4]);
    set("starLevel", 3);
    set("popularity", 50);
    // Roll 0 at month 18, with three stars and popularity 50, cuts popularity to 30 and shows a
    // message, state 90.
    monthStart(18, 0);
    assertEquals(30, num("popularity"));
    assertEquals(90, num("state"));
  }

  @Test
  public void starReviewMovesOneStarAtATime() throws Exception {
    stopped();
    newGame();
    set("popularity", 120);
    // At month 2, popularity 120 lifts the stars from 0 to only 1; at month 5, popularity 0 drops
    // them from 3 to only 2.
    monthStart(2);
    assertEquals(1, num("starLevel"));
    set("popularity", 0);
    set("starLevel", 3);
    monthStart(5);
    assertEquals(2, num("starLevel"));
  }

  @Test(timeout = 20000)
  public void recruitEventHintsAnAnimalThatCanBeImported() throws Exception {
    stopped();
    newGame();
    int[][] animalStats = (int[][]) get("animalStats");
    int hints = 0;
    for (int star = 0; star <= 2; star += 2) {
      for (int seed = 0; seed < 100; seed++) {
        // Each seed replaces the shared random stream, so 100 seeds at stars 0 and 2 sample the
        // recruit event. A hinted animal's column 1 in animalStats must not exceed the star level,
        // and at least one seed must give a hint.
        ZooGameCanvas.random = new Random(seed);
        set("starLevel", star);
        monthStart(3);
        int recruit = num("recruitId");
        if (recruit != -1) {
          assertTrue(animalStats[recruit][1] <= star);
          hints++;
        }
      }
    }
    assertTrue(hints > 0);
  }

  @Test
  public void endingsReturnToTheNewGameScreen() throws Exception {
    stopped();
    newGame();
    set("starLevel", 5);
    set("state", 91);
    // Five stars at state 91 lead through two messages to state 775, then nextScreen -1, then the
    // new game screen.
    frames(2);
    readText();
    frames(1);
    readText();
    assertEquals(775, num("state"));
    game.update();
    assertEquals(-1, num("nextScreen"));
    game.update();
    assertEquals(10, num("state"));
    set("elapsedMonths", 59);
    set("state", 750);
    // Month 59 turning over ends the game: three messages, then state 800, then 10.
    frames(1);
    readText();
    frames(1);
    readText();
    frames(1);
    readText();
    game.update();
    assertEquals(800, num("state"));
    game.update();
    assertEquals(10, num("state"));
  }
}
