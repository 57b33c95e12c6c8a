/*
 * Checks the rules the jobs rest on: the high-score table, the saved game, resource loading,
 * answer scoring and bounds, the quiz timer, question shuffling and the question bank, number
 * drawing, option focus and the choice of ending. Tests that need no screen only build a Phone, so
 * that the game's classes and record stores run inside the emulator, and then call those classes
 * directly. The others drive the canvas by keys, as JobsTest does. Canvas fields are read, and
 * where a case needs it written, by reflection to set up states that play would take long to
 * reach.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The rules that the jobs rest on, each through the game's own classes inside the emulator. */
public class RulesTest {
  private Phone phone;

  @After
  public void stop() {
    phone.close();
  }

  @Test
  public void highScoresKeepTheFiveHighestFirst() throws Exception {
    phone = new Phone();
    // Seven entries go in; after reopening, only the five highest remain, highest first.
    HighScoreTable table = new HighScoreTable();
    String[] names = {"A", "B", "C", "D", "E", "F", "G"};
    int[] scores = {50, 70, 60, 90, 80, 40, 65};
    for (int i = 0; i < names.length; i++) {
      table.add(names[i], scores[i]);
    }
    table.close();
    table = new HighScoreTable();
    assertArrayEquals(new String[] {"D", "E", "B", "G", "C"}, table.getNames());
    assertArrayEquals(new int[] {90, 80, 70, 65, 60}, table.getScores());
    // G's 65 was the last entry added and landed at index 3, after 90, 80 and 70.
    assertEquals(3, table.getInsertIndex());
    table.close();
  }

  @Test
  public void savedDataStartsWithDefaultsAndReadsBackWhatWasSaved() throws Exception {
    phone = new Phone();
    // A fresh Phone holds no save yet, so this first read gives the defaults.
    SaveData save = new SaveData();
    assertTrue(save.isFirstRun());
    assertEquals(1, save.soundOn);
    assertEquals(0, save.difficulty);
    assertEquals(10, save.lives);
    assertEquals("", save.playerName);
    assertArrayEquals(new byte[9], save.state);
    assertArrayEquals(new int[3], save.girlAbility);
    save.soundOn = 0;
    save.difficulty = 1;
    save.lives = 3;
    save.playerName = "KAI";
    save.state = new byte[] {1, 2, 3, 0, 0, 0, 0, 0, 3};
    save.girlAbility = new int[] {120, 5, 77};
    save.save();
    save.close();

    // A second instance reads back every field that save wrote.
    SaveData read = new SaveData();
    assertFalse(read.isFirstRun());
    assertEquals(0, read.soundOn);
    assertEquals(1, read.difficulty);
    assertEquals(3, read.lives);
    assertEquals("KAI", read.playerName);
    assertArrayEquals(new byte[] {1, 2, 3, 0, 0, 0, 0, 0, 3}, read.state);
    assertArrayEquals(new int[] {120, 5, 77}, read.girlAbility);
    read.close();
  }

  @Test
  public void imagesComeFromThePackageOrALooseResource() throws Exception {
    phone = new Phone();
    ResourceLoader loader = new ResourceLoader();
    // open fails on a package that isn't there and succeeds on image.bin.
    assertFalse(loader.open("/nothing.bin"));
    assertTrue(loader.open("/image.bin"));
    Image life = loader.loadImage("pic/life.png");
    assertEquals(13, life.getWidth());
    assertEquals(12, life.getHeight());
    // A name not in the package still loads as a loose resource; a name found in neither gives
    // null.
    Image loose = loader.loadImage("loose.png");
    assertEquals(3, loose.getWidth());
    assertNull(loader.loadImage("pic/nowhere.png"));

    // A stream may hand out fewer bytes than asked for; the entry must still come back whole.
    ClassLoader trickle = new ClassLoader(getClass().getClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only ResourceLoader is defined again, from its own class file, so that copy belongs to
        // this loader; every other class comes from the parent and stays shared with the test.
        if (!name.equals("ResourceLoader")) {
          return super.loadClass(name, resolve);
        }
        try {
          // Paths.get needs the class file as a plain file on disk; any failure here becomes a
          // ClassNotFoundException.
          byte[] code = Files.readAllBytes(Paths.get(getParent().getResource("ResourceLoader.class").toURI()));
          return defineClass(name, code, 0, code.length);
        } catch (Exception e) {
          throw new ClassNotFoundException(name, e);
        }
      }

      public InputStream getResourceAsStream(String name) {
        // Resources asked of this loader come through a stream that hands out at most 64 bytes per
        // read.
        return new FilterInputStream(super.getResourceAsStream(name)) {
          public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 64));
          }
        };
      }
    };
    // The copy is a different class from the test's ResourceLoader, so it can't be cast and is
    // driven by reflection.
    Constructor<?> make = trickle.loadClass("ResourceLoader").getDeclaredConstructor();
    make.setAccessible(true);
    Object slow = make.newInstance();
    Method open = slow.getClass().getMethod("open", String.class);
    Method getData = slow.getClass().getMethod("getData", String.class);
    open.setAccessible(true);
    getData.setAccessible(true);
    assertEquals(true, open.invoke(slow, "/image.bin"));
    // The entry read in 64-byte pieces must equal the one read normally.
    assertArrayEquals(loader.getData("pic/main.png"), (byte[]) getData.invoke(slow, "pic/main.png"));
    loader.close();
  }

  @Test
  public void answersKeepAbilitiesAndLivesInBoundsAndOneLifeEndsTheGame() throws Exception {
    phone = new Phone().atMenu();
    // Girl 0 at 3 and girl 1 at 1 sit near the bottom.
    phone.resume("AMY", 10, new byte[9], new int[] {3, 1, 50});
    phone.quiz(0, 0);
    phone.answer(false);
    // The wrong answer costs a life but leaves girl 0 at 3 instead of going lower.
    assertArrayEquals(new int[] {3, 1, 50}, (int[]) phone.get("girlAbility"));
    assertEquals(9, phone.num("mPlayerLifeNum"));
    phone.waitQuestion();
    phone.answer(true);
    phone.waitQuestion();
    phone.answer(true);
    // Two right answers give girl 0 3+2+2=7 and girl 2 50-1-1=48, while girl 1 stays at 1; lives
    // go from 9 to 10 and no further.
    assertArrayEquals(new int[] {7, 1, 48}, (int[]) phone.get("girlAbility"));
    assertEquals(10, phone.num("mPlayerLifeNum"));
    phone.waitScene(Phone.SCORE);
    phone.press(Phone.FIVE);

    // Set directly on the canvas so that the next wrong answer meets the last life.
    phone.set("mPlayerLifeNum", (byte) 1);
    phone.quiz(0, 0);
    phone.answer(false);
    // With one life, a wrong answer gives subState 6 instead of 5, keeps the count at 1, and play
    // then returns to the menu.
    assertEquals(6, phone.num("subState"));
    assertEquals(1, phone.num("mPlayerLifeNum"));
    phone.waitScene(Phone.MENU);
  }

  @Test
  public void runningOutOfTimeCountsAsAWrongAnswer() throws Exception {
    phone = new Phone().atMenu();
    // Sets diffOpt directly instead of going through the options screen.
    phone.set("diffOpt", (byte) 1);
    phone.resume("AMY", 10, new byte[9], new int[] {50, 50, 50});
    phone.quiz(0, 0);
    // At most 9, since the timer may already have ticked by the time it is read.
    assertTrue(phone.num("timeLeft") <= 9);
    // No key is pressed; the timer running out gives subState 5 with the life and ability cost of
    // a wrong answer.
    Phone.waitFor(() -> phone.num("subState") == 5);
    assertEquals(9, phone.num("mPlayerLifeNum"));
    assertArrayEquals(new int[] {48, 50, 50}, (int[]) phone.get("girlAbility"));
  }

  @Test
  public void questionsStayInTheTopicWithFourDistinctOptions() throws Exception {
    phone = new Phone();
    // Supplies the array that shufflingAnswer fills, since this Phone never opens a quiz.
    phone.set("answerOrder", new byte[4]);
    for (int topic = 0; topic < 9; topic++) {
      // Topic t's bounds are t*10 to t*10+9, ten questions each.
      phone.set("mQStartIdx", topic * 10);
      phone.set("mQEndIdx", topic * 10 + 9);
      for (int i = 0; i < 100; i++) {
        phone.canvas.shufflingAnswer();
        assertEquals(topic, phone.num("mCurRawQIdx") / 10);
        byte[] columns = ((byte[]) phone.get("answerOrder")).clone();
        Arrays.sort(columns);
        // The four options must come out as a permutation of 1 to 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, columns);
      }
    }
    Field field = SpriteRenderer.class.getDeclaredField("random");
    field.setAccessible(true);
    Object random = field.get(null);
    // A Random whose nextInt always returns Integer.MIN_VALUE, the one int whose negation is
    // itself; randomInRange must still give 10 to 19.
    field.set(null, new Random() {
      public int nextInt() {
        return Integer.MIN_VALUE;
      }
    });
    try {
      int index = SpriteRenderer.randomInRange(10, 19);
      assertTrue(index >= 10 && index <= 19);
    } finally {
      // random is static, so the real one is put back even when the check fails.
      field.set(null, random);
    }

    // Nine topics of ten questions each.
    assertEquals(90, QuestionBank.questions.length);
    for (String[] row : QuestionBank.questions) {
      assertTrue(row[0].length() <= 40);
      // The distinct count of 4 holds only if all four options are each at most 6 long and all
      // different.
      assertEquals(4, Arrays.stream(row, 1, 5).filter(o -> o.length() <= 6).distinct().count());
    }
  }

  @Test
  public void nameEntryKeepsSevenCharactersAndRefusesAnEmptyName() throws Exception {
    phone = new Phone().atMenu();
    phone.menu(0);
    // This confirm comes with no name entered, so the scene stays NAME.
    phone.press(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.FIVE);
    assertEquals(Phone.NAME, phone.scene());
    phone.press(Phone.DOWN);
    // Eight presses of one letter leave seven: the eighth is refused.
    for (int i = 0; i < 8; i++) {
      phone.press(Phone.FIVE);
    }
    assertEquals("EEEEEEE", phone.get("strBuf").toString());
    phone.press(Phone.UP, Phone.LEFT, Phone.FIVE);
    assertEquals("EEEEEE", phone.get("strBuf").toString());
    // The first FIVE adds a space, making seven characters; the second is refused at the limit.
    phone.press(Phone.LEFT, Phone.FIVE, Phone.FIVE);
    assertEquals("EEEEEE ", phone.get("strBuf").toString());
    phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIVE);
    assertEquals(Phone.INTRO, phone.scene());
    // The trailing space is kept in the name.
    assertEquals("EEEEEE ", phone.get("playerName"));
  }

  @Test
  public void numbersAreDrawnRightAligned() throws Exception {
    phone = new Phone();
    // A 7-wide digit strip, with digit d in rows 10d to 10d+9 and blue 25*d.
    Image digits = Image.createImage(7, 100);
    Graphics graphics = digits.getGraphics();
    for (int d = 0; d < 10; d++) {
      graphics.setColor(0, 0, 25 * d);
      graphics.fillRect(0, 10 * d, 7, 10);
    }
    Image right = Image.createImage(28, 10);
    SpriteRenderer.drawNumber(right.getGraphics(), digits, false, 345, 0, 0, true);
    // Zero still draws one digit, here at x 21.
    SpriteRenderer.drawNumber(right.getGraphics(), digits, false, 0, 21, 0, true);
    Image left = Image.createImage(28, 10);
    // With the flag false, x=14 is where the last digit starts, so 345 covers 0 to 20 just as with
    // true at x=0.
    SpriteRenderer.drawNumber(left.getGraphics(), digits, false, 345, 14, 0, false);
    int[] drawn = new int[28];
    right.getRGB(drawn, 0, 28, 0, 5, 28, 1);
    for (int x = 0; x < 28; x++) {
      // Row 5 crosses each digit's middle; adding 12 and dividing by 25 rounds the blue back to a
      // digit, for example 75 gives 3. A new mutable image is white, blue 255, which reads as 10,
      // so the 0 in the last cell proves a digit was drawn there.
      assertEquals(new int[] {3, 4, 5, 0}[x / 7], ((drawn[x] & 255) + 12) / 25);
    }
    int[] unaligned = new int[21];
    left.getRGB(unaligned, 0, 21, 0, 5, 21, 1);
    assertArrayEquals(Arrays.copyOf(drawn, 21), unaligned);
  }

  @Test
  public void optionsToggleOnlyTheFocusedRowAndLeaveOnlyFromConfirm() throws Exception {
    phone = new Phone().atMenu();
    phone.menu(3);
    // On the opening row, LEFT and RIGHT change neither music nor difficulty.
    phone.press(Phone.LEFT, Phone.RIGHT, Phone.RIGHT);
    assertEquals(1, phone.num("musicOptNum"));
    assertEquals(0, phone.num("diffOptNum"));
    // SOFT_LEFT away from the confirm row keeps the options scene.
    phone.press(Phone.UP, Phone.SOFT_LEFT);
    assertEquals(Phone.OPTIONS, phone.scene());
    phone.press(Phone.UP, Phone.UP);
    assertEquals(3, phone.num("optionRow"));
  }

  @Test
  public void bestGirlBelowHerNeededScoreGivesTheLonelyEnding() throws Exception {
    phone = new Phone().atMenu();
    // Finishing topic 8 with girl 1 ends the game at 57, 96 and 17; girl 1 is the best, yet the
    // ending picks no girl.
    phone.resume("LEO", 10, new byte[] {3, 3, 3, 3, 3, 3, 3, 3, 2}, new int[] {60, 90, 20});
    phone.playTopic(8, 1);
    phone.press(Phone.FIVE);
    assertEquals(Phone.ENDING, phone.scene());
    assertEquals(-1, phone.num("girlIdx"));
    // With no girl chosen, no second picture is loaded.
    assertNull(phone.get("img2"));
  }
}
