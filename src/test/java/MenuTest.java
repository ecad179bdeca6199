/*
 * Checks the main menu's six rows and what each opens, driving the canvas after stopped(). The
 * tests cover continue and the record it loads, the settings and the bytes they save, help
 * scrolling, the about screen and the music player. Saves are written through saveGame() or
 * command 6 and read back through loadGame(), continue or Zoo.record().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The main menu and what it opens: continue, settings, help, about, and the music. */
public class MenuTest extends Zoo {

  @Test
  public void mainMenuHasSixRowsThatWrap() throws Exception {
    stopped();
    // UP on row 0 wraps to row 5, and DOWN wraps back to 0.
    press(UP);
    assertEquals(5, num("menuSel"));
    press(DOWN);
    assertEquals(0, num("menuSel"));
  }

  @Test
  public void continueLoadsTheSavedGame() throws Exception {
    stopped();
    press(DOWN, OK);
    assertEquals(2, num("state"));
    press(UP);
    newGame();
    set("money", 123);
    command(6);
    set("money", 0);
    // The save made at 123 is loaded over money 0. Its message, state 90, then leads to the
    // command menu.
    press(DOWN, OK);
    assertEquals(90, num("state"));
    assertEquals(123, num("money"));
    readText();
    frames(2);
    assertEquals(101, num("state"));
  }

  @Test
  public void continueResumesAtTheSavedScreen() throws Exception {
    stopped();
    // Each pair gives a saved nextScreen and the state that continue resumes in.
    int[][] screens = {{0, 50}, {2, 490}, {4, 690}};
    for (int[] resume : screens) {
      set("nextScreen", resume[0]);
      game.saveGame();
      set("state", 2);
      set("menuSel", 1);
      // With menuSel at 1, the continue row, OK loads the save just written.
      press(OK);
      assertEquals(resume[1], num("state"));
    }
  }

  @Test
  public void saveRoundTripsNegativeMoneyAndTheMap() throws Exception {
    stopped();
    set("nextScreen", 1);
    set("money", -300);
    set("elapsedMonths", 14);
    set("staffCount", 3);
    ((byte[]) get("animalStatus"))[9] = 3;
    ((short[][]) get("grid"))[1][1] = 2;
    ((short[][]) get("slotInfo"))[2] = new short[] {20, 55, -1};
    ((short[]) get("adCount"))[3] = 2;
    game.saveGame();
    set("money", 0);
    set("elapsedMonths", 0);
    set("staffCount", 0);
    set("animalStatus", new byte[28]);
    set("grid", new short[7][7]);
    set("slotInfo", new short[40][3]);
    set("adCount", new short[5]);
    // For nextScreen 1, loadGame() returns 2.
    assertEquals(2, game.loadGame());
    assertEquals(-300, num("money"));
    assertEquals(14, num("elapsedMonths"));
    assertEquals(3, num("staffCount"));
    assertEquals(3, ((byte[]) get("animalStatus"))[9]);
    assertEquals(2, ((short[][]) get("grid"))[1][1]);
    assertEquals(55, ((short[][]) get("slotInfo"))[2][1]);
    assertEquals(-1, ((short[][]) get("slotInfo"))[2][2]);
    assertEquals(2, ((short[]) get("adCount"))[3]);
  }

  @Test
  public void settingsToggleSoundAndSpeedAndAreSaved() throws Exception {
    stopped();
    // Row 2 opens the settings, state 117.
    press(DOWN, DOWN, OK);
    assertEquals(117, num("state"));
    press(LEFT);
    assertEquals(0, game.soundOff);
    press(RIGHT, RIGHT);
    assertEquals(0, game.soundOff);
    // DOWN reaches the speed row. From 0, three RIGHTs and a LEFT end at 1, which fits a top level
    // of 2 with no wrap.
    press(DOWN, LEFT);
    assertEquals(0, num("speedLevel"));
    press(RIGHT, RIGHT, RIGHT, LEFT);
    assertEquals(1, num("speedLevel"));
    press(BACK);
    assertEquals(2, num("state"));
    // BACK saves the settings: byte 190 holds soundOff and byte 191 the speed level.
    assertEquals(0, record()[190]);
    assertEquals(1, record()[191]);
  }

  @Test
  public void helpScrollsTheIntroText() throws Exception {
    stopped();
    press(DOWN, DOWN, DOWN, OK);
    assertEquals(119, num("state"));
    press(UP);
    assertEquals(0, num("helpScroll"));
    for (int i = 0; i < 20; i++) {
      press(DOWN);
    }
    // Twenty DOWNs stop the scroll ten lines before the end of introText.
    assertEquals(ZooGameCanvas.introText.length - 10, num("helpScroll"));
    press(UP, BACK);
    assertEquals(2, num("state"));
    assertEquals(0, num("helpScroll"));
  }

  @Test
  public void aboutShowsTheContactsUntilBack() throws Exception {
    stopped();
    // Row 4 and two OKs reach the about screen, state 116.
    press(DOWN, DOWN, DOWN, DOWN, OK, OK);
    assertEquals(116, num("state"));
    press(BACK);
    assertEquals(2, num("state"));
  }

  @Test
  public void musicLoopsInTheGameAndStopsAtTheMenu() throws Exception {
    stopped();
    game.soundOff = 0;
    newGame();
    // With soundOff at 0 a new game starts the player. hideNotify() stops it and showNotify()
    // starts it again.
    assertEquals(Player.STARTED, game.player.getState());
    game.hideNotify();
    assertTrue(game.player.getState() != Player.STARTED);
    game.showNotify();
    assertEquals(Player.STARTED, game.player.getState());
    // Leaving through command 6 stops the music.
    command(6);
    assertEquals(2, num("state"));
    assertTrue(game.player.getState() != Player.STARTED);
  }
}
