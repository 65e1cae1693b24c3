/*
 * Builds Android drawables for control backgrounds: a wrapper that switches between an enabled and
 * a disabled drawable, a background picked by a switch over BackgroundStyle, and a rounded
 * bordered box whose colours follow a control's state. Sizes are converted once, at class load,
 * from fixed dip or pixel values through DisplayMeasure, so that singleton must be ready before
 * any member here is touched.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Controls.Drawable.CustomRoundDrawable;
import ZallaTia.Controls.Drawable.GradientDrawableWithLines;
import ZallaTia.Controls.Drawable.YellowBackgroundDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class BackgroundFactory {
    /**
     * Corner radius of 5 dip in pixels, shared by every rounded button and header shape below.
     */
    private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(5);
    /**
     * RoundRectShape reads eight values as x and y radius pairs for the four corners, so repeating
     * one radius rounds every corner evenly.
     */
    private static final float[] Corners = new float[] {RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue};
    private static final float Stroke = DisplayMeasure.getInstance().scaleDipLength(2);

    /**
     * Defaults that getCustomBackgroundDrawable falls back to when the caller passes null margins.
     */
    public static final float MARGIN = DisplayMeasure.getInstance().scalePixelLength(2);
    public static final float MARGIN_SIDE = DisplayMeasure.getInstance().scalePixelLength(1);

    /**
     * The result shows enabled while the view is enabled and disabled in every other state.
     */
    public static Drawable createStateDrawable(final Drawable enabled, final Drawable disabled) {
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled}, enabled);
        // StateListDrawable uses the first entry whose states match, and an empty state set
        // matches anything, so this fallback must be added after the enabled entry or it would
        // shadow it.
        drawable.addState(new int[]{}, disabled);
        return drawable;
    }

    /**
     * Loads both drawables by resource id and delegates to the two-drawable overload.
     */
    public static Drawable createStateDrawable(final Context context, final  int enabledResourceId, final int disabledResourceId){
        final Resources resources = context.getResources();
        return createStateDrawable(resources.getDrawable(enabledResourceId),  resources.getDrawable(disabledResourceId));
    }

    /**
     * Returns a new drawable for the style; height is only the end y of the vertical gradients, so
     * it should be the view's pixel height. Styles with no case, such as Unknown, return null, and
     * a null style throws NullPointerException at the switch.
     */
    public static Drawable createBackgroundDrawable(final Context context, BackgroundStyle style, int height) {
        final Resources resources = context.getResources();
        Drawable drawable = null;
        LinearGradient linearGradient;
        ShapeDrawable shapeDrawable;
        Paint paint;

        switch (style) {
            case HeaderDark:
                int[] colors = new int[]{Color.rgb(104, 123, 149), Color.rgb(29, 58, 98), Color.rgb(11, 42, 85), Color.rgb(11, 42, 85)};
                // The repeated 0.5 makes a hard stop: with height 40, y 0 to 20 fades between the
                // first two colours and y 20 to 40 stays solid because the last two colours are
                // equal.
                float[] offsets = new float[]{0, 0.5f, 0.5f, 1};
                // CLAMP keeps the edge colours if the drawable ends up taller than height.
                linearGradient = new LinearGradient(0, 0, 0, height, colors, offsets, Shader.TileMode.CLAMP);
                drawable = shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setShader(linearGradient);
                break;
            case HeaderBright:
                drawable = new GradientDrawableWithLines(GradientDrawable.Orientation.TOP_BOTTOM, new int [] {Color.rgb(102, 153, 207), Color.rgb(71, 131, 194)},  new int [] {Color.rgb(38, 96, 159), Color.rgb(178, 204, 231)}, new int[] {Color.rgb(38, 96, 159)});
                break;
            case HeaderFiltered:
                // Reuses the colors and offsets variables declared in the HeaderDark case, since
                // every case shares one switch scope.
                colors = new int[] { Color.rgb(255, 249, 231), Color.rgb(255, 227, 146), Color.rgb(253, 214 , 101), Color.rgb(253, 214 , 101) };
                offsets = new float[]{0, 0.5f, 0.5f, 1};
                linearGradient = new LinearGradient(0, 0, 0, height, colors, offsets, Shader.TileMode.CLAMP);
                drawable = shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setShader(linearGradient);
                break;
            case ButtonDefault:
                colors = new int[] { 0xFF5093CD, 0xFF124A88};
                // Null positions spread the two colours evenly from y 0 to y height.
                linearGradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
                drawable = shapeDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
                paint = shapeDrawable.getPaint();
                paint.setShader(linearGradient);
                paint.setStrokeWidth(Stroke);
                break;
            case Button:
                colors = new int[] { 0xFF8B909A, 0xFF263041};
                linearGradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
                drawable = shapeDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
                paint = shapeDrawable.getPaint();
                paint.setShader(linearGradient);
                paint.setStrokeWidth(Stroke);

                break;
            case Error:
                colors = new int[] { 0xFFE1151E, 0xFFA5030A, };
                linearGradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
                // Unlike the button styles, Error keeps square corners.
                drawable = shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.getPaint().setShader(linearGradient);
                break;
            case HeaderError:
                // A solid colour with no shader, so height plays no part here or in WaproGray.
                drawable = shapeDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
                shapeDrawable.getPaint().setColor(ColorManager.ColorPrimaryDark);
                shapeDrawable.getPaint().setStrokeWidth(Stroke);
                break;
            case WaproGray:
                drawable = shapeDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
                paint = shapeDrawable.getPaint();
                paint.setColor(ColorManager.BackgroundHeaderColor);
                paint.setStrokeWidth(Stroke);
                break;
            case Dashboard:
                // Resource-backed styles ignore height and return the drawable the resources
                // supply.
                drawable = resources.getDrawable(R.drawable.dash_bg_ns);
                break;
            case GradientBlueBackground:
                drawable = resources.getDrawable(R.drawable.geo_bg);
                break;
            case GradientGreyBackground:
                drawable = resources.getDrawable(R.drawable.lokalne_bg);
                break;
            case AddressOld:
                // This radius comes from 10 pixel units through scalePixelLength, not from the
                // dip-based Corners.
                float roundedCorner = DisplayMeasure.getInstance().scalePixelLength(10);
                // GradientDrawable spreads its colours over its own bounds, so height is not used
                // here or in GradientBlueBrightBackgroud.
                drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffdee1e7, 0xffffffff });
                ((GradientDrawable)drawable).setCornerRadius(roundedCorner);
                break;
            case Address:
                drawable = resources.getDrawable(R.drawable.dock);
                break;
            case Frame:
                drawable = resources.getDrawable(R.drawable.clear_frame);
                break;
            case GradientBrightBackground:
                drawable = resources.getDrawable(R.drawable.quick_filtr_bg);
                break;
            case YellowBackground:
                drawable = new YellowBackgroundDrawable();
                break;
            case GradientBlueBrightBackgroud:
                // BOTTOM_TOP puts the first colour at the bottom edge.
                drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xFFDAECFF, 0xFFE9F2FC});
                break;
        }
        return drawable;
    }

    /**
     * Picks fill, border and earaserColor from resources by control state and builds a rounded
     * bordered drawable; a null state or one not tested below keeps the normal background, the
     * default border and a black earaserColor.
     */
    public static Drawable getCustomBackgroundDrawable(final Context context ,ControlState consroledState, Float marginSide, Float margin){
        final Resources resources = context.getResources();
        int backgroundColor = resources.getColor(R.color.textBoxBackgroundNormal);
        int color = resources.getColor(R.color.textBoxBorderDefault);
        int earaserColor = Color.BLACK;

        // Disabled is the only state that also changes the background; the other branches set the
        // border and earaserColor to one shared colour.
        if (consroledState == ControlState.Disabled) {
            backgroundColor = resources.getColor(R.color.textBoxBackgroundDisabled);
            color = resources.getColor(R.color.textBoxBorderDefault);
            earaserColor = resources.getColor(R.color.textBoxBorderDefault);
        }
        else if (consroledState == ControlState.Invalid) {
            color = resources.getColor(R.color.textBoxBorderError);
            earaserColor = resources.getColor(R.color.textBoxBorderError);
        }
        else if (consroledState == ControlState.Selected) {
            color = resources.getColor(R.color.textBoxBorderFocused);
            earaserColor = resources.getColor(R.color.textBoxBorderFocused);
        }
        else if (consroledState == ControlState.Valid) {
            color = resources.getColor(R.color.textBoxBorderOK);
            earaserColor = resources.getColor(R.color.textBoxBorderOK);
        }
        // These sizes are passed as raw numbers with no DisplayMeasure scaling.
        Integer borderSize = 2;
        Integer earaserBorderSize = 4;

        // A null marginSide falls back to MARGIN_SIDE for the first two margin arguments, and a
        // null margin falls back to MARGIN for the last two.
        return new CustomRoundDrawable(color, borderSize, backgroundColor, earaserBorderSize, earaserColor,
                marginSide!=null?marginSide:MARGIN_SIDE,
                marginSide!=null?marginSide:MARGIN_SIDE,
                margin!=null?margin:MARGIN,
                margin!=null?margin:MARGIN);
    }
}
