/**
 * Holds an axis-aligned rectangle as a corner plus width and height, with the right and bottom
 * edges derived as posX+width and posY+height. intersects treats touching edges as overlapping
 * because every comparison is inclusive: a rectangle at x 0, width 10 meets one starting at x 10.
 */
class ClipRect {
  public int posX;
  public int posY;
  public int width;
  public int height;

  public ClipRect(int x, int y, int width, int height)
  {
    (this).posX = x;
    (this).posY = y;
    (this).width = width;
    (this).height = height;
  }

  public ClipRect(ClipRect other)
  {
    (this).posX = other.posX;
    (this).posY = other.posY;
    (this).width = other.width;
    (this).height = other.height;
  }

  public void set(int x, int y, int width, int height)
  {
    (this).posX = x;
    (this).posY = y;
    (this).width = width;
    (this).height = height;
  }

  public int getY()
  {
    return posY;
  }

  public int getBottom()
  {
    return posY + height;
  }

  public int getX()
  {
    return posX;
  }

  public int getRight()
  {
    return posX + width;
  }

  public boolean intersects(ClipRect other)
  {
    return other.posX + other.width >= posX && other.posX <= posX + width && other.posY + other.height >= posY && other.posY <= posY + height;
  }
}
