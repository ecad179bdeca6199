import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    for (int i = 0; i < 2000 && num("state") != 580; i++) {
      frames(1);
      int rating = ((short[]) get("hitDamage"))[0];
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
    if (rolls.length > 0) {
      rolls(rolls);
    }
    press(OK);
  }

  @Test
  public void wearGoesToTheExhibitLookedAt() throws Exception {
    short[][] slotInfo = zooWithOneExhibit();
    visit();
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
      if (((short[]) get("hitTarget"))[1] >= 0) {
        int text = ((short[]) get("hitDamage"))[1];
        assertTrue("review " + text, text >= 10 && text <= 12);
        turnedAway++;
      }
    }
    assertTrue(turnedAway > 0);
    assertEquals(0, num("visitorCount"));
  }

  @Test(timeout = 20000)
  public void recruitEventHintsAnAnimalThatCanBeImported() throws Exception {
    stopped();
    newGame();
    int[][] animalStats = (int[][]) get("animalStats");
    int hints = 0;
    for (int star = 0; star <= 2; star += 2) {
      for (int seed = 0; seed < 100; seed++) {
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
}
