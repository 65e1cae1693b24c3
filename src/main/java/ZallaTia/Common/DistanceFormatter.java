/*
 * NumberFormat that prints a double distance as a locale-formatted number followed by a space and
 * km; long values are appended bare without a unit, and parse returns null.
 */
package ZallaTia.Common;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Formatter wartości dystansu
 */
public class DistanceFormatter extends NumberFormat {
	private static final long serialVersionUID = 8415940381775973451L;
	private static final NumberFormat _numberFormatter = NumberFormat.getNumberInstance();

	@Override
	public StringBuffer format(final double value, final StringBuffer buffer, final FieldPosition field) {
		// Grouping and fraction digits come from the default-locale number instance, so 12.5
		// prints as 12.5 km in an English locale.
		buffer.append(_numberFormatter.format(value));
		buffer.append(' ');
		buffer.append("km");
		return buffer;
	}

	@Override
	public StringBuffer format(final long value, final StringBuffer buffer, final FieldPosition field) {
		buffer.append(value);
		return buffer;
	}

	@Override
	public Number parse(final String string, final ParsePosition position) {
		return null;
	}
}
