package ZallaTia.Common;

/**
 * Kind of a list column; it decides which control a row cell gets and how the cell is filtered.
 */
public enum ColumnType {
	/**
	 * Adding or reordering constants changes their ordinal values.
	 */
	Text,
	Number,
	Date,
	Identifier,
	Email,
	WebAddress,
	ChooseFromTheList,
	CheckBox,
	MultiChoiceCheckBox,
	TriStateButton,
	Image,
	ImageButton,
	ImageCollection,
	ProgressBar
}
