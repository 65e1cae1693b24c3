package pl.zallatia.android.wapromobile.utils;

/**
 * Kinds of messages that background tasks send to a Handler; the value travels as Message.what.
 */
public enum HandlerMessage {
	Start(0),
	Progress(1),
	Success(2),
	Error(3);

	private final int _value;

	HandlerMessage(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

	/**
	 * An unknown value is read as Error.
	 */
	public static HandlerMessage getType(int value) {
		for (HandlerMessage type : HandlerMessage.values()) {
			if (type.getValue() == value)
				return type;
		}
		// No match, such as 7, gives Error rather than null, so a caller can switch on the result
		// without a null check.
		return Error;
	}
}
