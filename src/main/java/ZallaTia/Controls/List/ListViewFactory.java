/*
 * Maps a ListType to a new IListView: Normal gives the platform-backed ListView and Simple gives
 * the layout-based SimpleListView. A case not listed leaves the result null.
 */
package ZallaTia.Controls.List;

import android.content.Context;

public class ListViewFactory
{
    public IListView build(ListType type, Context context)
    {
        IListView retVal = null;

        switch (type)
        {
            case Normal:
                retVal = new ListView(context);
                break;
            case Simple:
                retVal = new SimpleListView(context);
                break;
            default:
                break;
        }

        return retVal;
    }
}
