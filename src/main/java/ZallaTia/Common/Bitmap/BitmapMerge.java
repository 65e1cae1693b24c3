/*
 * Overlays one bitmap on a copy of another at one of five anchor positions and returns that copy,
 * so neither input is drawn on. merge makes a mutable copy of the base, asks
 * getContentBitmapPosition for the content's top-left offset, and draws the content there through
 * a Canvas. The position helpers work only from the two sizes, so content larger than the base
 * gets negative offsets and the canvas clips whatever falls outside.
 */
package ZallaTia.Common.Bitmap;

import ZallaTia.Common.Dimensions;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

/**
 * Klasa reprezentująca obiekt umożliwiający scalanie obiektów Bitmap
 */
public class BitmapMerge {

    /**
     * Enumerat definiujący sposobu umiejscowienia bitmapy, której zawartość ma zostać umieszczona na innej,
     * bazowej bitmapie
     */
    public static enum Align {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight,
        Center;
    }

    /**
     * Funkcja scalająca rzeczony obiekt @param contentBitmap z obiektem bazowym @param baseBitmap.
     * Rzeczona zawartość jest wklejana na wskazanej pozycji w oparciu o @link ZallaTia.Common.Bitmap.BitmapMerge.Align
     *
     * @param baseBitmap    obrazek bazowy
     * @param contentBitmap zawartość obrazka
     * @param align         sposób wyrównania
     * @return wynikowa bitmapa
     */
    public static Bitmap merge(Bitmap baseBitmap, Bitmap contentBitmap, Align align) {
        // getConfig can return null for a bitmap whose pixel format has no public Config, so
        // ARGB_8888 is used to give copy a valid config.
        Config config = baseBitmap.getConfig();
        if (config == null)
            config = Config.ARGB_8888;

        // The second argument makes the copy mutable, which Canvas needs in order to draw into it.
        Bitmap mergeBitmap = baseBitmap.copy(config, true);
        Dimensions dimensions = getContentBitmapPosition(baseBitmap, contentBitmap, align);
        Canvas canvas = new Canvas(mergeBitmap);
        // Dimensions is used as a point here: getWidth is the left offset and getHeight the top
        // offset, and a null paint draws with default settings.
        canvas.drawBitmap(contentBitmap, dimensions.getWidth(), dimensions.getHeight(), null);
        return mergeBitmap;
    }

    /**
     * Turns the alignment into the content's top-left corner in base coordinates; a null align
     * makes the enum switch throw NullPointerException.
     */
    private static Dimensions getContentBitmapPosition(Bitmap baseBitmap, Bitmap contentBitmap, Align align) {
        int baseWidth = baseBitmap.getWidth();
        int baseHeight = baseBitmap.getHeight();
        int contentWidth = contentBitmap.getWidth();
        int contentHeight = contentBitmap.getHeight();

        Dimensions dimensions = null;
        switch (align) {
            case BottomLeft:
                dimensions = calculateBottomLeftPosition(baseHeight, contentHeight);
                break;
            case BottomRight:
                dimensions = calculateBottomRightPosition(baseWidth, baseHeight, contentWidth, contentHeight);
                break;
            case Center:
                dimensions = calculateCenterPosition(baseWidth, baseHeight, contentWidth, contentHeight);
                break;
            case TopLeft:
                dimensions = calculateTopLeftPosition();
                break;
            case TopRight:
                dimensions = calculateTopRightPosition(baseWidth, contentWidth);
                break;
        }
        return dimensions;
    }

    private static Dimensions calculateBottomLeftPosition(int baseHeight, int contentHeight) {
        int wContent = 0;
        // Example: a base 100 pixels tall and content 30 tall give a top of 70, so the content's
        // bottom edge meets the base's bottom edge.
        int hContent = baseHeight - contentHeight;
        return new Dimensions(wContent, hContent);
    }

    private static Dimensions calculateBottomRightPosition(int baseWidth, int baseHeight, int contentWidth,
                                                           int contentHeight) {
        int wContent = baseWidth - contentWidth;
        int hContent = baseHeight - contentHeight;
        return new Dimensions(wContent, hContent);
    }

    private static Dimensions calculateTopLeftPosition() {
        return new Dimensions(0, 0);
    }

    private static Dimensions calculateTopRightPosition(int baseWidth, int contentWidth) {
        return new Dimensions(baseWidth - contentWidth, 0);
    }

    private static Dimensions calculateCenterPosition(int baseWidth, int baseHeight, int contentWidth,
                                                      int contentHeight) {
        // Integer division rounds toward zero, so a base 101 wide and content 50 wide give a left
        // of 25, leaving 25 pixels on the left and 26 on the right.
        int wContent = (baseWidth - contentWidth) / 2;
        int hContent = (baseHeight - contentHeight) / 2;
        return new Dimensions(wContent, hContent);
    }
}
