/*
 * Immutable key made of a source id, a source element id and a value id; equals and hashCode both
 * use all three ids, so two instances with the same ids act as one map or set key.
 */
package ZallaTia.Common;

public class DynamicColumnProperties {
	private final int _sourceElementId;
	private final int _sourceId;
	private final int _valueId;

	/**
	 * Argument order is source, source element, value, which differs from the order the fields are
	 * declared.
	 */
	public DynamicColumnProperties(int sourceId, int sourceElementId, int valueId) {
		_sourceElementId = sourceElementId;
		_sourceId = sourceId;
		_valueId = valueId;
	}

	public int getSourceElementId() {
		return _sourceElementId;
	}

	public int getSourceId() {
		return _sourceId;
	}

	public int getValueId() {
		return _valueId;
	}

	@Override
	public boolean equals(Object obj) {
		final DynamicColumnProperties dynamic = (DynamicColumnProperties) obj;

		final int sourceElementId = dynamic.getSourceElementId();
		final int sourceId = dynamic.getSourceId();
		final int valueId = dynamic.getValueId();

		return sourceElementId == _sourceElementId && sourceId == _sourceId && valueId == _valueId;
	}

	@Override
	public int hashCode() {
		// Multiply-by-31 hash: source element 1, source 2 and value 3 give 31*1+2 = 33, then
		// 31*33+3 = 1026.
		int result = _sourceElementId;
		result = 31 * result + _sourceId;
		result = 31 * result + _valueId;
		return result;
	}
}
