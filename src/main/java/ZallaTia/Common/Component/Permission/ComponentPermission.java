package ZallaTia.Common.Component.Permission;

/**
 * Uprawnienie komponentu prezentacji: uprawnienie do obiektu (Authorization)
 * lub parametr obiektu (Parameter).
 */
public class ComponentPermission {

	final int _id;

	final String _value;
	final PermissionType _type;
	final Integer _featureEntityElementId;

	/**
	 * Uprawnienia
	 * @param id
	 */
	public ComponentPermission(int id) {
		// Authorization permissions carry only an id; value and feature id are always null.
		this._id = id;
		this._value = null;
		this._type = PermissionType.Authorization;
		this._featureEntityElementId = null;
	}

	/**
	 * Parametry
	 * @param id
	 * @param value
	 * @param featureEntityElementId
	 */
	public ComponentPermission(int id, String value, Integer featureEntityElementId) {
		// Parameter permissions carry a value and an optional feature entity element id, which may
		// be null.
		this._id = id;
		this._value = value;
		this._type = PermissionType.Parameter;
		this._featureEntityElementId = featureEntityElementId;
	}

	/**
	 * Identyfikator akcji, do której zdefiniywano uprawnienie do obiektu.
	 */
	public int getId() {
		return _id;
	}

	/**
	 * Wartość-parametr akcji.
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * Typ uprawnienia: "Authorization" albo "Parameter".
	 */
	public PermissionType getType() {
		return _type;
	}

	/**
	 * Identyfikator cechy z listy cech encji - Feature.
	 */
	public Integer getFeatureEntityElementId() {
		return _featureEntityElementId;
	}

	/**
	 * Typ uprawienienia:
	 * 
	 * "Authorization" określa uprawnienie do widoczności, czy dostępności danej
	 * akcji podczas wykonywania w aplikacji mobilnej.
	 * "Parameter" określa uprawnienie związane z parametrem akcji podczas
	 * wykonywania w aplikacji mobilnej.
	 */
	public enum PermissionType {
		/**
		 * Set only by the constructor used, so the type tells which of value and feature id are
		 * meaningful.
		 */
		Authorization, Parameter
	}
};
