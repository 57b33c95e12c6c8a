/*
 * Static drawing and random helpers. draw shows one cell of an image by clipping to it, and
 * drawNumber uses draw to paint an integer digit by digit from a strip of ten equal cells.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SpriteRenderer {
  private static Random random = new Random();

  public static void draw(Graphics graphics, Image image, ClipRect clip, int x, int y)
  {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipHeight = graphics.getClipHeight();
    int clipWidth = graphics.getClipWidth();
    graphics.setClip(x, y, clip.width, clip.height);
    try
    {
      // Offsetting by the cell's corner puts that cell at x,y, and anchor 20 is TOP|LEFT. The
      // caller's clip is restored afterwards.
      graphics.drawImage(image, x - clip.posX, y - clip.posY, 20);
    }
    catch(Exception exception)
    {
      System.out.println(exception.toString());
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  // Draws a number using an image strip of the ten digits 0-9
  public static void drawNumber(Graphics graphics, Image image, boolean horizontal, int number, int x, int y, boolean alignRight)
  {
    ClipRect clip = new ClipRect(0, 0, 0, 0);
    int digitWidth;
    int digitHeight;
    if(horizontal)
    {
      digitWidth = image.getWidth() / 10;
      digitHeight = image.getHeight();
    }
    else
    {
      digitWidth = image.getWidth();
      digitHeight = image.getHeight() / 10;
    }
    if(number == 0)
    {
      clip.set(0, 0, digitWidth, digitHeight);
      draw(graphics, image, clip, x, y);
      clip = null;
      return;
    }
    int extraDigits = 0;
    int digit;
    int divisor;
    // With alignRight set, x marks the leading digit and is moved right to the last one. Without
    // it, x marks the units digit and the number grows leftward. For 345, two extra digits shift x
    // by two widths.
    if(alignRight)
    {
      divisor = 10;
      while(number / divisor != 0)
      {
        extraDigits++;
        divisor *= 10;
      }
      x += digitWidth * extraDigits;
    }
    for(; number > 0; number /= 10)
    {
      digit = number % 10;
      if(horizontal)
        clip.set(digit * digitWidth, 0, digitWidth, digitHeight);
      else
        clip.set(0, digit * digitHeight, digitWidth, digitHeight);
      draw(graphics, image, clip, x, y);
      x -= digitWidth;
    }

    clip = null;
  }

  public static int nextScaledRandom(int range)
  {
    // Maps an unsigned 32-bit value into 0..range-1 by multiplying and keeping the high 32 bits;
    // with range 6, a value of 2^31 gives 3.
    return (int)(((random.nextInt() & 0xffffffffL) * range) >> 32);
  }

  public static int randomInRange(int min, int max)
  {
    return (random.nextInt() >>> 1) % ((max + 1) - min) + min;
  }

}
