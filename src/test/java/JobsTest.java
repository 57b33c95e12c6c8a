import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** One test a job of the game, each through the real MIDlet as a user drives it. */
public class JobsTest {
  private Phone phone;

  @After
  public void stop() {
    phone.close();
  }

  private int[] abilities() throws Exception {
    return (int[]) phone.get("girlAbility");
  }

  private int lives() throws Exception {
    return phone.num("mPlayerLifeNum");
  }

  private int grid() throws Exception {
    return phone.num("grid");
  }

  @Test
  public void startRunsTheSplashIntoTheMenu() throws Exception {
    phone = new Phone();
    assertEquals(0, phone.scene());
    Phone.waitFor(() -> phone.num("scencePhase") == 4);
    phone.waitScene(Phone.MENU);
  }
}
