/*
 * Declares one callback, dateChanged, which takes no arguments and returns nothing.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews;

public interface IHeaderView
{
    public void dateChanged();
}
