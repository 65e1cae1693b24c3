package ZallaTia.Common;

/**
 * Where a control goes in its container. The index orders it among its siblings. A layout
 * position id, when given, names an inner slot of the container instead (such as the menu or the
 * filter panel of a list); null adds the control as an ordinary child.
 */
public class ControlLayoutInfo {
	private final int _index;
	/**
	 * Integer, not int, so null can mean no slot.
	 */
	private final Integer _layoutPositionId;

	public ControlLayoutInfo(int index, Integer layoutPositionId) {
		_index = index;
		_layoutPositionId = layoutPositionId;
	}

	/**
	 * Boxes the int, so unlike getLayoutPositionId it never returns null.
	 */
	public Integer getIndex() {
		return _index;
	}

	public Integer getLayoutPositionId() {
		return _layoutPositionId;
	}
}
