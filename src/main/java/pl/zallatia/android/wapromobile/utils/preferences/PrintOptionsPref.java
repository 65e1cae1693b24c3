/*
 * Inherited accessors over a file whose name the caller supplies, so each name is a separate
 * store.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class PrintOptionsPref extends BasePreferences {
    public PrintOptionsPref(Context context, String fileName){
        super(context,fileName);
    }

}
