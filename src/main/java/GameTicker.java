/**
 * Counts whole periods of period ms since the last reset. From start on, its own thread brings the
 * count up to date at each period boundary.
 */
class GameTicker implements Runnable {
  private int period;
  private long resetTime;
  private int count;

  public GameTicker(int period)
  {
    (this).period = period;
  }

  public void start()
  {
    // Reset comes first, so the thread never counts from a zero resetTime.
    reset();
    new Thread(this).start();
  }

  public synchronized void reset()
  {
    (this).resetTime = System.currentTimeMillis();
    (this).count = 0;
  }

  public synchronized int ticks()
  {
    return (this).count;
  }

  public void run()
  {
    try
    {
      while(true)
      {
        long elapsed;
        synchronized(this)
        {
          // With period 100 and 250 ms since reset, count becomes 2 and the sleep below lasts 50
          // ms. A zero period throws on the division.
          elapsed = System.currentTimeMillis() - (this).resetTime;
          (this).count = (int)(elapsed / (this).period);
        }
        // Sleeps until the next boundary, so a reset in between is counted from its own time.
        Thread.sleep((this).period - elapsed % (this).period);
      }
    }
    catch(InterruptedException interruptedexception)
    {
      // The emulator interrupts the thread when the MIDlet ends.
    }
  }
}
