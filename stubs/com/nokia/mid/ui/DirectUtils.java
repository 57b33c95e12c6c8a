// Stand-in for the phone's Nokia UI API, which no registry serves: a mutable image that keeps alpha.
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

public class DirectUtils {

    /**
     * A mutable width x height image filled with argb, alpha kept. The emulator's mutable image
     * holds an RGB BufferedImage in its field img; it is swapped for an ARGB one. The field is
     * reached through getClass(), since inside the emulator a class literal names another loader's
     * copy of the class.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[width * height];
        Arrays.fill(row, argb);
        pixels.setRGB(0, 0, width, height, row, 0, width);
        try {
            Field field = image.getClass().getDeclaredField("img");
            field.setAccessible(true);
            // On failure this returns a plain white image; Nokia's is filled with argb.
            field.set(image, pixels);
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        return image;
    }
}
