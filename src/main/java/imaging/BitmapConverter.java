/*
 * Turns a jcodec Picture into an ARGB_8888 Bitmap pixel by pixel over the crop window that starts
 * at startX, startY. Each pixel takes its own luma sample and the chroma sample shared by its 2x2
 * block. These are converted with fixed-point coefficients scaled by 256, and each channel is
 * clamped to 0..255.
 */
package imaging;

import android.graphics.Bitmap;

import org.jcodec.common.model.Picture;

/**
 * Converts a decoded jcodec picture (planar YUV 4:2:0, samples stored as value - 128) to an
 * ARGB bitmap of its cropped size.
 */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    public static Bitmap toBitmap(Picture picture) {
        // Returns null for fewer than three planes, because the conversion needs Y, U and V.
        if (picture == null || picture.getData() == null || picture.getData().length < 3) {
            return null;
        }
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        int startX = picture.getStartX();
        int startY = picture.getStartY();
        byte[] yPlane = picture.getPlaneData(0);
        byte[] uPlane = picture.getPlaneData(1);
        byte[] vPlane = picture.getPlaneData(2);
        int yStride = picture.getPlaneWidth(0);
        int cStride = picture.getPlaneWidth(1);
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int y0 = (j + startY) * yStride;
            // Halving the row index maps two luma rows onto one chroma row, as 4:2:0 requires; the
            // column index is halved the same way below.
            int c0 = ((j + startY) >> 1) * cStride;
            for (int i = 0; i < width; i++) {
                // Adding 128 moves luma back to 0..255. U and V stay centred on zero, which is the
                // form the formulas below expect.
                int y = yPlane[y0 + i + startX] + 128;
                int u = uPlane[c0 + ((i + startX) >> 1)];
                int v = vPlane[c0 + ((i + startX) >> 1)];
                // These are the usual YCbCr weights times 256: 359 is about 1.402, 88 and 183
                // about 0.344 and 0.714, and 454 about 1.772. For y=128, u=0, v=64, red is 128 +
                // (22976 >> 8) = 217.
                int r = clamp(y + ((359 * v) >> 8));
                int g = clamp(y - ((88 * u + 183 * v) >> 8));
                int b = clamp(y + ((454 * u) >> 8));
                // Alpha is fixed at 0xff, so every pixel is opaque.
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }
}
