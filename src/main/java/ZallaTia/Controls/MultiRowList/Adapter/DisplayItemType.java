/*
 * Integer item type ids; Length counts the fixed ids 0 to 4, and a row level is added to
 * HierarchicalItems, so level 3 gives 1003.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

public class DisplayItemType {
	public static final int Section = 0;
	public static final int Data = 1;
	public static final int Button = 2;
	public static final int TextInColumnPresentation = 3;
	public static final int ProgressBarInColumnPresentation = 4;
	public static final int Length = 5;
	public static final int HierarchicalItems = 1000;
}
