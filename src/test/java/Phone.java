import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real ePSMIDlet headless in MicroEmulator, record stores in memory, and
 * drives its canvas through the emulator's key events as a user would.
 */
class Phone {
  static final byte MENU = 1, NAME = 2, INTRO = 3, BOARD = 4, PICK = 5, GAME = 6, SCORE = 7,
      ENDING = 8, HIGHSCORE = 9, OPTIONS = 10, CREDITS = 11;
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7,
      FIVE = 53;

  final MIDlet midlet;
  final GirlGameCanvas canvas;

  Phone() throws Exception {
    Headless.main(new String[] {"--usesystemclassloader", "ePSMIDlet"});
    midlet = MIDletBridge.getCurrentMIDlet();
    waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
    canvas = (GirlGameCanvas) Display.getDisplay(midlet).getCurrent();
  }

  /** Each key goes through the emulator's event queue; returns once the canvas has handled it. */
  void press(int... keys) throws Exception {
    for (int key : keys) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
      boolean[] handled = {false};
      // callSerially runs after the key event queued before it, so handled means the canvas has
      // taken the key.
      Display.getDisplay(midlet).callSerially(() -> handled[0] = true);
      // Exit releases the canvas, and then the wait also ends.
      waitFor(() -> handled[0] || get(midlet, "canvas") == null);
    }
  }

  static Object get(Object target, String name) throws Exception {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }

  Object get(String name) throws Exception {
    return get(canvas, name);
  }

  void set(String name, Object value) throws Exception {
    Field field = canvas.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(canvas, value);
  }

  int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  int scene() throws Exception {
    return num("scence");
  }

  /** Polls the game's own threads' progress, failing after a time-out rather than sleeping blind. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    // 90 seconds at most, polled every 10 ms.
    long end = System.currentTimeMillis() + 90000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(10);
    }
  }

  void waitScene(byte scene) throws Exception {
    // The scene alone is not enough; the game must also be out of suspended.
    waitFor(() -> scene() == scene && !(Boolean) get("suspended"));
  }

  /** A key skips the splash; returns when the menu strip has slid in. */
  Phone atMenu() throws Exception {
    press(FIVE);
    waitScene(MENU);
    waitFor(() -> num("scencePhase") == 2);
    return this;
  }

  /** Slides the menu strip down to entry and selects it. */
  void menu(int entry) throws Exception {
    for (int i = 1; i <= entry; i++) {
      press(DOWN);
      int index = i;
      // One entry at a time: the next press waits until the slide has ended at phase 2.
      waitFor(() -> num("mSelIndex") == index && num("scencePhase") == 2);
    }
    press(SOFT_LEFT);
  }

  /** Writes a saved game to MemoryConfig and opens it with Continue. */
  void resume(String name, int lives, byte[] topics, int[] abilities) throws Exception {
    SaveData save = new SaveData();
    save.playerName = name;
    save.lives = (byte) lives;
    save.state = topics;
    save.girlAbility = abilities;
    save.save();
    save.close();
    menu(1);
    waitScene(BOARD);
  }

  /** From the board: opens topic (row*3+column), picks girl and waits for the first question. */
  void quiz(int topic, int girl) throws Exception {
    // Topic 4 is one DOWN and one RIGHT.
    for (int i = 0; i < topic / 3; i++) press(DOWN);
    for (int i = 0; i < topic % 3; i++) press(RIGHT);
    press(FIVE);
    waitScene(PICK);
    waitFor(() -> num("scencePhase") == 2);
    for (int i = 0; i < girl; i++) {
      press(RIGHT);
      waitFor(() -> num("scencePhase") == 2);
    }
    press(FIVE);
    waitScene(GAME);
    waitQuestion();
  }

  /** Plays a whole visit of topic with girl, answering right, up to the score. */
  void playTopic(int topic, int girl) throws Exception {
    quiz(topic, girl);
    for (int i = 0; i < 3; i++) {
      waitQuestion();
      answer(true);
    }
    waitScene(SCORE);
  }

  void waitQuestion() throws Exception {
    waitFor(() -> scene() == GAME && num("subState") == 1);
  }

  /** Moves over the 2x2 options to a right or a wrong one and answers with 5. */
  void answer(boolean right) throws Exception {
    byte[] columns = (byte[]) get("answerOrder");
    int slot = 0;
    while ((columns[slot] == 1) != right) slot++;
    // mQIdx counts from 1. RIGHT flips the column bit and DOWN the row bit, so from option 0, slot
    // 3 takes both.
    int current = num("mQIdx") - 1;
    if ((current & 1) != (slot & 1)) press(RIGHT);
    if ((current & 2) != (slot & 2)) press(DOWN);
    press(FIVE);
  }

  void close() {
    canvas.stopThread();
  }
}
