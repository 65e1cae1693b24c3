package ZallaTia.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attributes of one column, in the order they were added.
 */
public class ColumnAttributes implements Iterable<ColumnAttribute> {
	private final List<ColumnAttribute> _attributes = new ArrayList<ColumnAttribute>();

	public void add(ColumnAttribute attribute) {
		_attributes.add(attribute);
	}

	/**
	 * Returns the first attribute with the given code, or null when the column has none.
	 */
	public ColumnAttribute getAttribute(int attribute) {
		// Linear scan, so with duplicate codes the one added first wins and later ones are never
		// returned.
		for (ColumnAttribute item : _attributes) {
			if (item.getAttribute() == attribute)
				return item;
		}
		return null;
	}

	@Override
	public Iterator<ColumnAttribute> iterator() {
		// This iterator can also remove attributes.
		return _attributes.iterator();
	}
}
