package ZallaTia.Common.Entity;

import java.util.LinkedHashMap;

/**
 * Field values of one data element of EntityData, kept in insertion order.
 */
public class EntityDataElement extends LinkedHashMap<EntityField, Object> {
	public Object getValue(EntityField entityField) {
		// Null both for a missing field and for a field stored with null.
		return get(entityField);
	}

	/**
	 * The value of the field put first, or null when the element is empty.
	 */
	public Object getFirstValue() {
		return isEmpty() ? null : values().iterator().next();
	}
}
