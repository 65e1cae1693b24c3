/*
 * Item-selection callbacks; BarcodeFinderPanel calls userSelectOption for a scan's first match and
 * handleSelectedItemChanged when stepping.
 */
package pl.zallatia.android.opt.presentation.control;

public interface BarcodeFinderMarkItemListener {

	boolean onMark(int itemId, boolean isCheck, String barcode) throws Exception;
	
	boolean handleSelectedItemChanged(int itemId, boolean isNext) throws Exception;
	
	boolean userSelectOption(int itemId, boolean isChecked, String barcode) throws Exception;
	
}
