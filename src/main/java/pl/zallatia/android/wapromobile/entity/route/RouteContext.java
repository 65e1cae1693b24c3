/*
 * Numbers the contexts passed to RouteRepository.find, and getRouteContext turns a stored int back
 * into a constant.
 */
package pl.zallatia.android.wapromobile.entity.route;

public enum RouteContext
{
	NoContext(0), Route(1), RouteDetail(2);

	private int _value;

	public static RouteContext getRouteContext(int value)
	{
		RouteContext result = RouteContext.NoContext;
		RouteContext[] contexts = RouteContext.values();

		// The loop stops at the first match; values that match no constant fall back to NoContext.
		for (int i = 0, count = contexts.length; i < count && result == RouteContext.NoContext; ++i)
		{
			if (contexts[i].getValue() == value)
			{
				result = contexts[i];
			}
		}

		return result;
	}

	private RouteContext(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
