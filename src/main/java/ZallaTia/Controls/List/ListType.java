/*
 * Chooses which IListView implementation ListViewFactory builds: Normal or Simple.
 */
package ZallaTia.Controls.List;

public enum ListType
{
    Normal, Simple
}
