package ZallaTia.Common;

import android.content.Intent;

/**
 * Interfejs do obsługi zwracanego wyniku
 */
public interface OnActivityResult {

    /**
     * Called with the request code that started the activity, together with the result code and
     * intent it returned.
     */
    void closed(int requestCode, int resultCode,
                Intent data) throws Exception;
}
