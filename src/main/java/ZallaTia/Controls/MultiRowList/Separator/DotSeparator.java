/*
 * Column separator drawn as a dot image. It is as wide as its content and as tall as its parent.
 * The bitmap is decoded once into a static field and shared by all instances.
 */
package ZallaTia.Controls.MultiRowList.Separator;

import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

/**
 * Separator w postaci kropki
 */
class DotSeparator extends ImageView implements ISeparator {

    private static Bitmap _image;

    /**
     * Konstruktor
     * @param context obiet kontekstu
     */
    public DotSeparator(Context context) {
        super(context);
        initialize();
    }

    private void initialize(){
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the first construction decodes the resource. Later instances reuse that same bitmap
        // object.
        if(_image == null) {
            _image = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.list_row_separator_dot);
        }
        this.setImageBitmap(_image);
        // FIT_CENTER scales the dot to fit the full-height bounds while keeping its aspect ratio.
        this.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
    }

}
