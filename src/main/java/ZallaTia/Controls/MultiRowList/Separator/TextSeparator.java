/*
 * Column separator shown as a text label. It is as wide as its content and as tall as its parent,
 * with the text centred vertically.
 */
package ZallaTia.Controls.MultiRowList.Separator;

import ZallaTia.Controls.Label;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Separator tenkstowy
 */
class TextSeparator extends Label implements ISeparator {

    /**
     * Konstruktor
     * @param context obiekt kontekstu
     * @param separatorText tekst separatora
     */
    public TextSeparator(Context context, String separatorText) {
        super(context);
        initialize(separatorText);
    }

    private void initialize(String separatorText){
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER_VERTICAL);
        // The text is set as given. SeparatorFactory passes its separatorText argument here when
        // the Text type is requested.
        this.setText(separatorText);
    }

}
