/*
 * Runs each of the game's jobs end to end through Phone, which boots the MIDlet in the emulator
 * and feeds it key presses. Each test then reads the canvas's private fields by reflection to
 * check the result. Most tests start at the menu and load a prepared saved game with Phone.resume,
 * so each begins from known topic states, lives and girl abilities. Waits poll the game's own
 * threads instead of sleeping, and the After hook calls the canvas's stopThread.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** One test a job of the game, each through the real MIDlet as a user drives it. */
public class JobsTest {
  /**
   * Each test builds its own Phone, so every test must assign this before stop runs.
   */
  private Phone phone;

  @After
  public void stop() {
    phone.close();
  }

  /**
   * Holds one ability per girl, indexed like girlIdx; every test here uses three entries.
   */
  private int[] abilities() throws Exception {
    return (int[]) phone.get("girlAbility");
  }

  private int lives() throws Exception {
    return phone.num("mPlayerLifeNum");
  }

  private int subState() throws Exception {
    return phone.num("subState");
  }

  @Test
  public void startRunsTheSplashIntoTheMenu() throws Exception {
    phone = new Phone();
    // Scene 0, the splash, comes before MENU.
    assertEquals(0, phone.scene());
    Phone.waitFor(() -> phone.num("scencePhase") == 4);
    phone.waitScene(Phone.MENU);
  }

  @Test
  public void menuSlidesToTheNextEntryAndWraps() throws Exception {
    phone = new Phone().atMenu();
    phone.press(Phone.DOWN);
    // The next key is sent only once scencePhase is back at 2, the same phase atMenu waits for
    // after a slide.
    Phone.waitFor(() -> phone.num("mSelIndex") == 1 && phone.num("scencePhase") == 2);
    phone.press(Phone.UP);
    Phone.waitFor(() -> phone.num("mSelIndex") == 0 && phone.num("scencePhase") == 2);
    phone.press(Phone.UP);
    // UP from entry 0 wraps to the last entry, 5, which menu(5) uses to exit.
    Phone.waitFor(() -> phone.num("mSelIndex") == 5 && phone.num("scencePhase") == 2);
  }

  @Test
  public void newGameTakesANameAndTellsTheIntro() throws Exception {
    phone = new Phone().atMenu();
    // Stale progress is planted before New Game; the checks below show that the new game
    // overwrites all three.
    phone.set("state", new byte[] {3, 3, 3, 3, 3, 3, 3, 3, 3});
    phone.set("girlAbility", new int[] {7, 8, 9});
    phone.set("mPlayerLifeNum", (byte) 2);
    phone.menu(0);
    assertEquals(Phone.NAME, phone.scene());
    assertArrayEquals(new byte[9], (byte[]) phone.get("state"));
    assertArrayEquals(new int[] {50, 50, 50}, abilities());
    assertEquals(10, lives());
    // Spells B then E: RIGHT moves one letter on from A and FIVE enters it, then three more RIGHTs
    // reach E. UP then FIVE confirms the name.
    phone.press(Phone.RIGHT, Phone.FIVE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIVE);
    phone.press(Phone.UP, Phone.FIVE);
    assertEquals(Phone.INTRO, phone.scene());
    assertEquals("BE", phone.get("playerName"));
    // The intro story is built from the entered name.
    assertTrue(((String) phone.get("story")).startsWith("我的名字叫BE，"));
    // The intro runs into the board by itself.
    phone.waitScene(Phone.BOARD);
  }

  @Test
  public void boardOpensOnlyOpenTopicsAndSavesTheGame() throws Exception {
    phone = new Phone().atMenu();
    byte[] topics = {3, 0, 0, 0, 0, 0, 0, 0, 1};
    // Topic 0 is at state 3, topics 1 to 7 are at 0, and topic 8 is at 1.
    phone.resume("ANN", 6, topics, new int[] {60, 40, 30});
    // FIVE at the board's opening position keeps the scene at BOARD instead of opening a pick.
    phone.press(Phone.FIVE);
    assertEquals(Phone.BOARD, phone.scene());

    // A different game is saved first, so the read-back below can only match if the board's save
    // overwrote it.
    SaveData other = new SaveData();
    other.playerName = "X";
    other.lives = 1;
    other.state = new byte[9];
    other.girlAbility = new int[3];
    other.save();
    other.close();
    phone.press(Phone.UP, Phone.FIVE);
    // subState 7 follows the save, and the record then holds this game's name, lives, topics and
    // abilities.
    assertEquals(7, subState());
    SaveData saved = new SaveData();
    assertEquals("ANN", saved.playerName);
    assertEquals(6, saved.lives);
    assertArrayEquals(topics, saved.state);
    assertArrayEquals(new int[] {60, 40, 30}, saved.girlAbility);
    saved.close();
    // LEFT leaves the save state, puts the cursor on board entry 3 and returns to subState 1.
    phone.press(Phone.LEFT);
    assertEquals(3, phone.num("mCurBoardID"));
    Phone.waitFor(() -> subState() == 1);

    // DOWN then FIVE opens topic 1, whose state 0 lets the pick scene start.
    phone.press(Phone.DOWN, Phone.FIVE);
    assertEquals(Phone.PICK, phone.scene());
    assertEquals(1, phone.num("topicIdx"));
  }

  @Test
  public void continueReadsTheSavedGame() throws Exception {
    phone = new Phone().atMenu();
    phone.resume("ZOE", 4, new byte[] {1, 2, 3, 0, 0, 0, 0, 0, 2}, new int[] {70, 55, 20});
    // Continue copies the save's name, lives, topics and abilities into the canvas fields
    // unchanged.
    assertEquals("ZOE", phone.get("playerName"));
    assertEquals(4, lives());
    assertArrayEquals(new byte[] {1, 2, 3, 0, 0, 0, 0, 0, 2}, (byte[]) phone.get("state"));
    assertArrayEquals(new int[] {70, 55, 20}, abilities());
  }

  @Test
  public void pickCyclesTheThreeGirls() throws Exception {
    phone = new Phone().atMenu();
    phone.resume("AMY", 10, new byte[9], new int[] {50, 50, 50});
    phone.press(Phone.FIVE);
    assertEquals(Phone.PICK, phone.scene());
    // From girl 0, RIGHT gives 1, LEFT gives 0, and LEFT again wraps to 2; each key waits for the
    // slide to settle at phase 2.
    for (int girl : new int[] {1, 0, 2}) {
      Phone.waitFor(() -> phone.num("scencePhase") == 2);
      phone.press(girl == 1 ? Phone.RIGHT : Phone.LEFT);
      Phone.waitFor(() -> phone.num("girlIdx") == girl);
    }
    phone.press(Phone.FIVE);
    assertEquals(Phone.GAME, phone.scene());
    assertEquals(2, phone.num("girlIdx"));
  }

  @Test
  public void quizAsksThreeQuestionsOfTheTopicAndScoresTheAnswers() throws Exception {
    phone = new Phone().atMenu();
    phone.resume("AMY", 9, new byte[] {0, 0, 0, 0, 1, 0, 0, 0, 0}, new int[] {50, 50, 50});
    // Topic 4 with girl 1; topic 4 draws raw questions 40 to 49, ten per topic.
    phone.quiz(4, 1);
    int question = phone.num("mCurRawQIdx");
    assertTrue(question >= 40 && question <= 49);
    // A right answer moves girl 1 from 50 to 52, moves each other girl down 1, and adds a life (9
    // becomes 10); subState 4 marks it.
    phone.answer(true);
    assertEquals(4, subState());
    assertArrayEquals(new int[] {49, 52, 49}, abilities());
    assertEquals(10, lives());
    // Sound is on by default, so the answer leaves a player created.
    assertNotNull(Phone.get(phone.get("soundPlayer"), "player"));

    phone.waitQuestion();
    // At difficulty 0 each question restarts at 15.
    assertEquals(15, phone.num("timeLeft"));
    // A wrong answer takes 2 from girl 1 (52 to 50) and one life (10 to 9), leaves the others
    // unchanged, and gives subState 5.
    phone.answer(false);
    assertEquals(5, subState());
    assertArrayEquals(new int[] {49, 50, 49}, abilities());
    assertEquals(9, lives());

    phone.waitQuestion();
    phone.answer(true);
    // The third answer ends the visit, and the topic's state goes from 1 to 2.
    phone.waitScene(Phone.SCORE);
    assertEquals(2, ((byte[]) phone.get("state"))[4]);
  }

  @Test
  public void pauseAndLeaveTheQuiz() throws Exception {
    phone = new Phone().atMenu();
    phone.resume("AMY", 10, new byte[9], new int[] {50, 50, 50});
    phone.quiz(0, 0);
    // SOFT_LEFT enters subState 2, FIVE there changes nothing, and SOFT_LEFT again resumes at 1.
    phone.press(Phone.SOFT_LEFT);
    assertEquals(2, subState());
    phone.press(Phone.FIVE);
    assertEquals(2, subState());
    phone.press(Phone.SOFT_LEFT);
    assertEquals(1, subState());
    // SOFT_RIGHT opens subState 3 and a second SOFT_RIGHT returns to 1; SOFT_RIGHT then SOFT_LEFT
    // leaves to the menu.
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(3, subState());
    phone.press(Phone.SOFT_RIGHT);
    assertEquals(1, subState());
    phone.press(Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
    assertEquals(Phone.MENU, phone.scene());
  }

  @Test
  public void scoreGrowsTheBarsAndReturnsToTheBoard() throws Exception {
    phone = new Phone().atMenu();
    // Topics 7 and 8 are at 2; girl 0 plays topic 8.
    phone.resume("AMY", 10, new byte[] {3, 3, 3, 3, 3, 3, 3, 2, 2}, new int[] {100, 80, 60});
    phone.playTopic(8, 0);
    // Three right answers give 100+2+2+2=106, while 80 and 60 each lose 3.
    assertArrayEquals(new int[] {106, 77, 57}, abilities());
    // barLength moves toward its target over frames, so it is polled until it shows 27, 19 and 14
    // for 106, 77 and 57.
    Phone.waitFor(() -> java.util.Arrays.equals(new byte[] {27, 19, 14}, (byte[]) phone.get("barLength")));
    phone.press(Phone.FIVE);
    assertEquals(Phone.BOARD, phone.scene());
    // Leaving the score raises topic 8 from 2 to 3; topic 7 is still at 2, so play returns to
    // BOARD and not to an ending.
    assertEquals(3, ((byte[]) phone.get("state"))[8]);
  }

  @Test
  public void lastScoreRecordsTheBestGirlAndShowsHerEnding() throws Exception {
    phone = new Phone().atMenu();
    // Every topic but 8 is at 3, so finishing 8 ends the game; girl 0 ends at 114+6=120, the
    // highest of the three.
    phone.resume("EVE", 10, new byte[] {3, 3, 3, 3, 3, 3, 3, 3, 2}, new int[] {114, 60, 60});
    phone.playTopic(8, 0);
    phone.press(Phone.FIVE);
    assertEquals(Phone.ENDING, phone.scene());
    assertEquals(0, phone.num("girlIdx"));
    assertNotNull(phone.get("img2"));
    HighScoreTable table = new HighScoreTable();
    assertArrayEquals(new String[] {"EVE"}, table.getNames());
    // The table stores the player's name with 120, girl 0's final ability.
    assertArrayEquals(new int[] {120}, table.getScores());
    table.close();
    // Each DOWN advances the ending until it returns to the menu; the number of pages is not fixed
    // here.
    while (phone.scene() == Phone.ENDING) {
      phone.press(Phone.DOWN);
    }
    assertEquals(Phone.MENU, phone.scene());
  }

  @Test
  public void highScoresShowTheStoredTable() throws Exception {
    phone = new Phone().atMenu();
    HighScoreTable table = new HighScoreTable();
    // Added out of order; the scene must show them sorted highest first.
    table.add("ANN", 90);
    table.add("BOB", 130);
    table.add("CAT", 110);
    table.close();
    phone.menu(2);
    assertEquals(Phone.HIGHSCORE, phone.scene());
    assertArrayEquals(new String[] {"BOB", "CAT", "ANN"}, (String[]) phone.get("record"));
    assertArrayEquals(new int[] {130, 110, 90}, (int[]) phone.get("score"));
    phone.press(Phone.LEFT);
    assertEquals(Phone.MENU, phone.scene());
  }

  @Test
  public void optionsAreSavedAndUsedByTheQuiz() throws Exception {
    phone = new Phone().atMenu();
    phone.menu(3);
    assertEquals(Phone.OPTIONS, phone.scene());
    // DOWN reaches the music row and RIGHT toggles it to 2; difficulty stays 0 until its own row
    // is reached.
    phone.press(Phone.DOWN, Phone.RIGHT);
    assertEquals(2, phone.num("musicOptNum"));
    assertEquals(0, phone.num("diffOptNum"));
    phone.press(Phone.DOWN, Phone.LEFT);
    assertEquals(2, phone.num("musicOptNum"));
    assertEquals(1, phone.num("diffOptNum"));
    // Confirming saves the choices: musicOptNum 2 is saved as soundOn 0, and diffOptNum 1 as
    // difficulty 1.
    phone.press(Phone.DOWN, Phone.SOFT_LEFT);
    assertEquals(Phone.MENU, phone.scene());
    SaveData saved = new SaveData();
    assertEquals(0, saved.soundOn);
    assertEquals(1, saved.difficulty);
    saved.close();

    phone.resume("AMY", 10, new byte[9], new int[] {50, 50, 50});
    phone.quiz(0, 0);
    phone.answer(false);
    // With sound off, the wrong answer leaves no player.
    assertNull(Phone.get(phone.get("soundPlayer"), "player"));
    phone.waitQuestion();
    // Difficulty 1 starts each question at 9 instead of 15.
    assertEquals(9, phone.num("timeLeft"));
  }

  @Test
  public void helpScrollsAndHashUnlocksTheAnswerKey() throws Exception {
    phone = new Phone().atMenu();
    phone.menu(4);
    assertEquals(Phone.CREDITS, phone.scene());
    // UP at the top is held at 0.
    phone.press(Phone.UP);
    assertEquals(0, phone.num("startPos"));
    for (int i = 0; i < 46; i++) {
      phone.press(Phone.DOWN);
    }
    // Each DOWN scrolls by 3 and 45 steps reach the floor of -135, so the 46th press changes
    // nothing; UP then gives 3 back.
    assertEquals(-135, phone.num("startPos"));
    phone.press(Phone.UP);
    assertEquals(-132, phone.num("startPos"));
    // 35 is the MIDP code for the # key, which here leaves to the menu.
    phone.press(35);
    assertEquals(Phone.MENU, phone.scene());

    phone.resume("AMY", 10, new byte[9], new int[] {50, 50, 50});
    phone.quiz(0, 0);
    // 42 is the * key; after the # in the help it answers the question right, giving subState 4.
    phone.press(42);
    assertEquals(4, subState());
  }

  @Test
  public void exitReleasesTheGameAndEndsTheMIDlet() throws Exception {
    phone = new Phone().atMenu();
    // Read before exit, while the canvas still holds it.
    Thread loop = (Thread) phone.get("gameThread");
    phone.menu(5);
    // Exit, entry 5, clears resource and the MIDlet's canvas, and the game loop thread must end
    // within five seconds.
    assertNull(phone.get("resource"));
    assertNull(Phone.get(phone.midlet, "canvas"));
    loop.join(5000);
    assertFalse(loop.isAlive());
  }
}
