// Stand-in for the app's backend, which cannot be had here: makes the plain placeholder image
// served for every image path, a small solid-colour PNG whose colour is derived from the path.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class Png {
    public static final int SIZE = 64;

    private Png() {
    }

    /** A SIZE x SIZE opaque PNG; channels stay in 40..167 so white text on it stays readable. */
    public static byte[] forPath(String path) {
        int h = path.hashCode() * 0x9E3779B1;
        return solid(40 + ((h >>> 24) & 0x7F), 40 + ((h >>> 12) & 0x7F), 40 + (h & 0x7F));
    }

    public static byte[] solid(int r, int g, int b) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) image.setRGB(x, y, (r << 16) | (g << 8) | b);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
