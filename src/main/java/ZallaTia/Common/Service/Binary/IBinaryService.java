package ZallaTia.Common.Service.Binary;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * This service is used for obtaining and managing binary objects (images).
 */
public interface IBinaryService {

    /**
     * Method used for obtaining bitmap from resources
     * 
     * @param resourceId
     *            of bitmap in application resources
     * @return bitmap image
     */
    public Bitmap getBitmap(Integer resourceId) throws Exception;

    /**
     * Method used for obtaining drawable from res/drawable folder in application
     * 
     * @param resourceId
     *            of bitmap in application resources
     * @return Drawable object
     */
    public Drawable getDrawable(Integer resourceId);

    /**
     * Tints a specified drawable with a specified tint.
     * 
     * @param drawable
     *            The drawable to tint.
     * @param color
     *            The color to apply to the drawable.
     * @return Tinted drawable.
     */
    public Drawable setTint(Drawable drawable, int color);

    /**
     * Renders the drawable into a bitmap.
     */
    public Bitmap drawableToBitmap(Drawable drawable);

    /**
     * Drops any cached binary objects, so later requests load them again.
     */
    public void clearCache();
}
