/*
 * Turns a button's ButtonStyle into a state-dependent background and text colour.
 * setupButtonForStyle reads the style stored on the IButton and picks one per-style loader, which
 * fills a five-slot Drawable array indexed by the Selected, Pressed, Normal, DisabledSelected and
 * Disabled constants. It passes that array to createBackgroundDrawable, which wraps it in a
 * StateListDrawable. When the button is a Button, createColorStateList maps the same style and the
 * same slot constants to a ColorStateList for the text. The createStateDrawable overloads build a
 * simpler two-state pair: one drawable for enabled and one for every other state.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonStyleFactory {
    /**
     * Slot indices shared by every Drawable array built here and by the states and colours arrays
     * in createColorStateList. DrawablesCount is the array length, so a new slot needs a new index
     * below it and a larger count.
     */
    private static final int Selected = 0;
    private static final int Pressed = 1;
    private static final int Normal = 2;
    private static final int DisabledSelected = 3;
    private static final int Disabled = 4;
    private static final int DrawablesCount = 5;
    /**
     * Minimum height for Navy buttons: 51 passed through DisplayMeasure.scalePixelLength. It is
     * computed once, when the class is first loaded, so the DisplayMeasure instance must be usable
     * by then, and later display changes are not picked up.
     */
    private static final int NavyButtonHeight = DisplayMeasure.getInstance().scalePixelLength(51);

    /**
     * Applies the style already stored on the button, so the style must be set first. It must not
     * be null, because a switch on a null enum throws NullPointerException. A style with no case
     * here leaves drawables null, and the background is then left as it is.
     */
    public static void setupButtonForStyle(IButton button) {
        Context context = button.getContext();
        Drawable[] drawables = null;
        ButtonStyle style = button.getButtonStyle();
        switch (style) {
            case Blue:
                drawables = getBlueDrawables(context);
                break;
            case BlueSand:
                drawables = getBlueSandDrawables(context);
                break;
            case Green:
                drawables = getGreenDrawables(context);
                break;
            case Grey:
                drawables = getGreyDrawables(context);
                break;
            case Navy:
                drawables = getNavyDrawables(context);
                // Navy is the only style that also changes size, through
                // IButton.setMinHeight(int). ImageButton's version of that overload does nothing,
                // so on an ImageButton this has no effect.
                button.setMinHeight(NavyButtonHeight);
                break;
            case Red:
                drawables = getRedDrawables(context);
                break;
            case RedSand:
                drawables = getRedSandDrawables(context);
                break;
            case Silver:
                drawables = getSilverDrawables(context);
                break;
            case SilverSand:
                drawables = getSilverSandDrawables(context);
                break;
            case GreyMini:
                drawables = getGreyMiniDrawables(context);
                break;
            case Segmented:
                drawables = getSegmentedDrawables(context);
                break;
            case WAPRO:
                drawables = getWaproDrawables(context);
                break;
        }

        if (drawables != null)
            button.setBackgroundDrawable(createBackgroundDrawable(context, drawables));
        // Only a Button receives a text colour; other IButton implementations get just the
        // background. A null list, which RedSand produces, leaves the current text colour
        // unchanged.
        if (button instanceof Button) {
            Button btn = (Button)button;
            ColorStateList csl = createColorStateList(button.getButtonStyle());
            if (csl != null) btn.setTextColor(csl);
        }
    }

    /**
     * StateListDrawable uses the first added entry whose state set matches, so the add order here
     * is the priority: pressed first, then focused and enabled, then enabled, then disabled and
     * focused, and the empty set catches every remaining state. For example, a disabled, focused
     * button fails the first three and lands on DisabledSelected, while a disabled, unfocused one
     * falls through to Disabled. The array must hold at least DrawablesCount entries; the context
     * parameter is not read.
     */
    public static Drawable createBackgroundDrawable(Context context, Drawable[] drawables) {
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{ android.R.attr.state_pressed }, drawables[Pressed]);
        drawable.addState(new int[]{ android.R.attr.state_focused, android.R.attr.state_enabled }, drawables[Selected]);
        drawable.addState(new int[]{ android.R.attr.state_enabled }, drawables[Normal]);
        // A negated attribute means the state must be absent, so this entry matches only a view
        // that is disabled and focused.
        drawable.addState(new int[]{ -android.R.attr.state_enabled, android.R.attr.state_focused }, drawables[DisabledSelected]);
        // Must stay last: an empty set matches any state and would hide every entry added after
        // it.
        drawable.addState(new int[] { }, drawables[Disabled]);
        return drawable;
    }

    /**
     * Each loader fills all five slots with Drawables loaded from the context's resources. Some
     * styles reuse one resource in two slots, as Pressed and Selected do here.
     */
    private static Drawable[] getWaproDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.button_style_primary);
        drawables[Pressed] = resources.getDrawable(R.drawable.button_style_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.button_style_pressed);
        drawables[Disabled] = resources.getDrawable(R.drawable.button_style_disabled);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.button_style_disabled);
        return drawables;
    }

    /**
     * Blue differs from BlueSand only in its two disabled slots, which use the shared disable pair
     * also used by Green, Grey and Red.
     */
    private static Drawable[] getBlueDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.blue_sand_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.blue_sand_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.blue_sand_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.disable_selected);
        return drawables;
    }

    private static Drawable[] getBlueSandDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.blue_sand_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.blue_sand_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.blue_sand_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.blue_sand_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.blue_sand_disable_selected);
        return drawables;
    }

    private static Drawable[] getGreenDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.green_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.green_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.green_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.disable_selected);
        return drawables;
    }

    private static Drawable[] getGreyDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.b_normal_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.b_normal_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.b_normal_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.disable_selected);
        return drawables;
    }

    /**
     * GreyMini matches Grey except for its own disabled pair.
     */
    private static Drawable[] getGreyMiniDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.b_normal_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.b_normal_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.b_normal_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.b_normal_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.b_normal_disable_selected);
        return drawables;
    }

    private static Drawable[] getNavyDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.navy_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.navy_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.navy_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.navy_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.navy_disable_selected);
        return drawables;
    }

    private static Drawable[] getRedDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.red_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.red_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.red_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.disable_selected);
        return drawables;
    }

    private static Drawable[] getRedSandDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.red_sand_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.red_sand_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.red_sand_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.red_sand_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.red_sand_disable_selected);
        return drawables;
    }

    private static Drawable[] getSilverDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.silver_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.silver_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.silver_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.silver_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.silver_disable_selected);
        return drawables;
    }

    /**
     * SilverSand matches Silver except for its own disabled pair.
     */
    private static Drawable[] getSilverSandDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.silver_normal);
        drawables[Pressed] = resources.getDrawable(R.drawable.silver_pressed);
        drawables[Selected] = resources.getDrawable(R.drawable.silver_selected);
        drawables[Disabled] = resources.getDrawable(R.drawable.silver_sand_disable);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.silver_sand_disable_selected);
        return drawables;
    }

    /**
     * In the Segmented set, the Disabled and DisabledSelected slots hold the segm_one_*_pressed_s
     * resources, so those images appear when the button is disabled, not when it is pressed.
     */
    private static Drawable[] getSegmentedDrawables(Context context) {
        Resources resources = context.getResources();
        Drawable[] drawables = new Drawable[DrawablesCount];
        drawables[Normal] = resources.getDrawable(R.drawable.segm_one_normal_s);
        drawables[Pressed] = resources.getDrawable(R.drawable.segm_one_active_s);
        drawables[Selected] = resources.getDrawable(R.drawable.segm_one_selected_s);
        drawables[Disabled] = resources.getDrawable(R.drawable.segm_one_normal_pressed_s);
        drawables[DisabledSelected] = resources.getDrawable(R.drawable.segm_one_active_pressed_s);
        return drawables;
    }

    /**
     * Builds the text colour list for a style, or returns null for RedSand so that the caller
     * keeps the existing colour. Colours are written into slots by the shared constants, and the
     * matching state sets are filled afterwards in one block, so both arrays line up index by
     * index.
     */
    private static ColorStateList createColorStateList(ButtonStyle style) {
        ColorStateList csl = null;
        boolean createColorList = true;
        // Both arrays are indexed by the same constants as the drawables.
        int[][] states = new int[DrawablesCount][];
        int[] colors = new int[DrawablesCount];
        // A style with no case here keeps every colour at 0 but still gets a list, because
        // createColorList stays true. A null style throws here, just as in setupButtonForStyle.
        switch (style) {
            case Blue:
            case Green:
            case Grey:
            case Navy:
            case Red:
            case WAPRO:
                colors[Pressed] = Color.rgb(255, 255, 255);
                colors[Normal] = Color.rgb(255, 255, 255);
                colors[Selected] = Color.rgb(255, 255, 255);
                colors[Disabled] = TextColorSettings.DisabledTextColor;
                colors[DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            case BlueSand:
                colors[Pressed] = Color.rgb(255, 255, 255);
                colors[Normal] = Color.rgb(255, 255, 255);
                colors[Selected] = Color.rgb(255, 255, 255);
                colors[Disabled] = Color.rgb(229, 220, 179);
                colors[DisabledSelected] = Color.rgb(229, 220, 179);
                break;
            case RedSand:
                createColorList = false;
                break;
            case Silver:
            case Segmented:
                colors[Pressed] = Color.rgb(17, 17, 17);
                colors[Normal] = Color.rgb(17, 17, 17);
                colors[Selected] = Color.rgb(17, 17, 17);
                colors[Disabled] = Color.rgb(183, 187, 195);
                colors[DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
            case SilverSand:
                colors[Pressed] = Color.rgb(17, 17, 17);
                colors[Normal] = Color.rgb(17, 17, 17);
                colors[Selected] = Color.rgb(17, 17, 17);
                colors[Disabled] = Color.rgb(223, 198, 125);
                colors[DisabledSelected] = Color.rgb(223, 198, 125);
                break;
            case GreyMini:
                colors[Pressed] = Color.rgb(17, 17, 17);
                colors[Normal] = Color.rgb(17, 17, 17);
                colors[Selected] = Color.rgb(17, 17, 17);
                colors[Disabled] = Color.rgb(183, 187, 195);
                colors[DisabledSelected] = TextColorSettings.DisabledTextColor;
                break;
        }
        // ColorStateList also uses the first matching entry, but here the order is array index
        // order. Selected (focused and enabled) is therefore checked before Pressed, unlike the
        // drawable order, so a pressed, focused button takes the Selected colour. Every style
        // above gives Pressed and Selected the same colour, so the text looks the same either way.
        if (createColorList) {
            states[Pressed] = new int[]{ android.R.attr.state_pressed };
            states[Selected] = new int[]{ android.R.attr.state_focused, android.R.attr.state_enabled };
            states[Normal] = new int[]{ android.R.attr.state_enabled };
            states[DisabledSelected] = new int[]{ -android.R.attr.state_enabled, android.R.attr.state_focused };
            // The empty set sits at the last index and acts as the catch-all, so Disabled covers
            // any state that no earlier entry matched.
            states[Disabled] = new int[]{ };
            csl = new ColorStateList(states, colors);
        }
        return csl;
    }

    /**
     * The first drawable is used while the view is enabled. The empty set makes the second
     * drawable the fallback for every other state, so the two calls must stay in this order.
     */
    public static Drawable createStateDrawable(Drawable firstDrawable, Drawable secondDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{ android.R.attr.state_enabled }, firstDrawable);
        drawable.addState(new int[] { }, secondDrawable);
        return drawable;
    }

    /**
     * Loads both drawables from the context's resources by id, then builds the same two-state
     * drawable as the other overload.
     */
    public static Drawable createStateDrawable(Context context, int firstResourceId, int secondResourceId) {
        Resources resources = context.getResources();
        return createStateDrawable(resources.getDrawable(firstResourceId), resources.getDrawable(secondResourceId));
    }
}
