/*
 * Plays short byte-array clips through the Nokia sound API and stops vibration. A higher-priority
 * clip cuts off a lower one that is still playing. Each play method picks a clip and a priority, 1
 * or 4, and passes both to playClip.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer {
  private volatile boolean running;
  private Sound player;
  private volatile int priority;
  private static final byte clipOne[] = {
      
  };
  private static final byte clipTwo[] = {
      
  };
  private static final byte toneClip[] = {
      2, 74, 58, 64, 4, 0, 7, 28, -78, -19, 
      0
  };
  private static final byte warningClip[] = {
      
  };
  private static final byte errorClip[] = {
      2, 74, 58, 64, 4, 0, 13, 28, -77, 81, 
      57, 2, 80, 38, -128, 0
  };

 //构造函数
  SoundPlayer() {
		this.running = true;
		this.player = null;
		this.priority = 0;
	}

  boolean canPlay()
  {
    return true;
  }

  boolean canVibrate()
  {
    return true;
  }

  private synchronized void setRunning(boolean isActive)
  {
    running = isActive;
  }

  void stopAll()
  {
    setRunning(true);
    if(player != null)
      player.stop();
    DeviceControl.stopVibra();
  }

  void shutdown()
  {
    setRunning(false);
  }

  // A playing clip is only interrupted by one of higher priority
  private void playClip(int clipPriority, byte data[])
  {
    try
    {
      // A new Sound is built when none exists or its state is anything but 0. Otherwise the
      // current one is reused, and it is replaced only if the new clip outranks it.
      if(player == null || player.getState() != 0)
      {
        player = new Sound(data, 1);
        player.setGain(200);
        player.play(1);
        priority = clipPriority;
        return;
      }
      // Equal priority does not interrupt, so a priority 1 clip never cuts off another priority 1
      // clip, while error and warning at 4 override them.
      if(clipPriority > priority)
      {
        player.stop();
        player.init(data, 1);
        player.play(1);
        priority = clipPriority;
      }
    }
    catch(Exception exception)
    {
      // Any failure resets the priority to 0, so the next clip of either priority can interrupt.
      priority = 0;
    }
  }

  void playClipOne()
  {
    playClip(1, clipOne);
  }

  void playClipTwo()
  {
    playClip(1, clipTwo);
  }

  void playTone()
  {
    playClip(1, toneClip);
  }

  void playError()
  {
    playClip(4, errorClip);
  }

  void playWarning()
  {
    playClip(4, warningClip);
  }

}
