/*
 * Loads or rescales bitmaps so that the longer side is at most a given size, and never enlarges
 * them. The file variant first reads only the image bounds, then decodes a power-of-two subsampled
 * copy and scales it to the exact target, which keeps the decoded buffer small. When the bounds
 * are not positive or the image already fits, the file is decoded at full size. Debug log lines
 * report free heap and sizes estimated at 3 bytes per pixel.
 */
package ZallaTia.Common.Bitmap;

import ZallaTia.Common.Logger;
import ZallaTia.Common.Logger.LogType;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Klasa zarządzająca sposobem zmiany rozmiaru obiektu Bitmapa
 */
public class BitmapResizer {

    /**
     * Funkcja wczytuje obrazek bitmapę z rzeczonego pliku @param imagePath i skaluje do wymiaru @param size
     *
     * @param imagePath Ściezka pliku
     * @param size      rozmiar skalowania
     * @return obrazek
     */
    public static Bitmap resize(String imagePath, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; if both are
        // non-positive, scale stays 1 in the overload below and no downscaling happens.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return resize(imagePath, options.outWidth, options.outHeight, size);
    }

    private static Bitmap resize(String imagePath, int outWidth, int outHeight, int size) {
        Bitmap result = null;
        long memFree = Runtime.getRuntime().freeMemory();
        Logger.logMessage(LogType.Debug, String.format("Dostępny rozmiar pamięci: %d kb", memFree / 1024));
        Logger.logMessage(LogType.Debug,
                String.format("Rozmiar obrazka w postaci bitmapy: %d kb", outWidth * outHeight * 3 / 1024));

        // przy nieznanych wymiarach obrazek jest wczytywany bez skalowania
        float scale = 1;
        float maxOutSize = Math.max(outWidth, outHeight);

        float maxSize = size;

        // Guards the division when the bounds are unknown.
        if (maxOutSize > 0) {
            scale = maxSize / maxOutSize;
        }

        // A scale of 1 or more means the image already fits, so control falls through to the plain
        // decode at the end.
        if (scale < 1) {
            int scaledWidth = Math.round(scale * outWidth);
            int scaledHeight = Math.round(scale * outHeight);

            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                opts.inPurgeable = true;
                opts.inInputShareable = true;

                int scaledWidthSample = scaledWidth;
                int scaledHeightSample = scaledHeight;

                if (scale < 1) {
                    // Picks the power of two nearest to 1/scale on a log scale. Example: scale 0.3
                    // gives log(0.3)/log(0.5) ≈ 1.74, which rounds to 2, so inSampleSize is 4 and
                    // the image decodes at a quarter size. createScaledBitmap then brings it to
                    // exactly 0.3 of the original.
                    opts.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(scale) / Math
                            .log(0.5)));
                    scaledWidthSample /= opts.inSampleSize;
                    scaledHeightSample /= opts.inSampleSize;
                }

                // The estimate is only logged and assumes 3 bytes per pixel.
                long estimatedSize = scaledWidthSample * scaledHeightSample * 3;
                Logger.logMessage(LogType.Debug, String.format("Rozmiar obrazka do przeskalowania w postaci bitmapy: %d kb", (estimatedSize / 1024)));
                Bitmap bmTemp = BitmapFactory.decodeFile(imagePath, opts);
                result = Bitmap.createScaledBitmap(bmTemp, scaledWidth, scaledHeight, true);
                bmTemp.recycle();
            } catch (OutOfMemoryError oome) {
                throw oome;
            }
        }

        // Reached when no downscaling was needed.
        if (result == null) {
            result = BitmapFactory.decodeFile(imagePath);
        }

        return result;
    }

    /**
     * Funkcja skaluje obrazek <code>bitmap</code> do <code>size</code>
     *
     * @param bitmap obrazek
     * @param size   maksymalny rozmiar dłuższego boku
     * @return przeskalowany obrazek
     */
    public static Bitmap resize(Bitmap bitmap, int size) {
        // Same scale rule, applied in memory. Example: 800×600 with size 400 gives scale 0.5 and a
        // new 400×300 bitmap. If the bitmap already fits, the same instance is returned, and the
        // input is never recycled here.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scale = 1;
        float maxOutSize = Math.max(bitmap.getWidth(), bitmap.getHeight());

        float maxSize = size;

        if (maxOutSize > 0) {
            scale = maxSize / maxOutSize;
        }

        if (scale < 1) {

            int scaledWidth = Math.round(scale * width);
            int scaledHeight = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }

        return bitmap;
    }
}
