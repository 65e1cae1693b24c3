/*
 * A print element holding a number as text. The builder rounds a BigDecimal half-up to a scale and
 * shows a comma as the decimal mark, and build() copies scale and the group-separator flag into
 * the element.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumericField extends PrintElement {

	public static class Builder extends Init<Builder> {
		public Builder(PrintRow printRow) {
			super(printRow);
		}

		@Override
		protected Builder self() {
			return this;
		}
	}
	
	public abstract static class Init<T extends Init<T>> extends PrintElement.Init<T> {

		/**
		 * Scale 0 by default, so value(BigDecimal) with no scale rounds to a whole number, for
		 * example 2.5 becomes "3".
		 */
		private int mScale = 0;
		boolean mUseGroupSeparator = false;
		
		public Init(PrintRow printRow) {
			super(printRow);
		}
		
		public T scale(int scale) {
			mScale = scale;
			return self();
		}
		
		public T useGroupSeparator(boolean useGroupSeparator) {
			mUseGroupSeparator = useGroupSeparator;
			return self();
		}
		
		public T value(int value) {
			mValue = String.valueOf(value);
			return self();
		}
		
		/**
		 * Null leaves mValue null. Otherwise, for example, 12.345 with scale 2 rounds to 12.35 and
		 * becomes "12,35"; a negative scale makes BigDecimal.toString use exponent notation.
		 */
		public T value(BigDecimal value, int scale, boolean useGroupSeparator) {
			String resultValue = null;
			
			if (value != null) {
				value = value.setScale(scale, RoundingMode.HALF_UP);
				if (useGroupSeparator)
					resultValue = value.toString().replace(".", ",");
				else
					resultValue = value.toString().replace(".", ",");
			}
			
			// Separator tysięcy nie jest jeszcze obsługiwany
			
			mValue = resultValue;
			
			return self();
		}
		
		public T value(BigDecimal value, int scale) {
			return value(value, scale, mUseGroupSeparator);
		}
		
		/**
		 * Uses the scale and flag set so far, so scale() and useGroupSeparator() must come before
		 * this call.
		 */
		public T value(BigDecimal value) {
			return value(value, mScale, mUseGroupSeparator);
		}

		@Override
		public NumericField build() {
			return new NumericField(this);
		}
	}
	
	private int mScale = 0;
	boolean mUseGroupSeparator;
	
	private NumericField(Init<?> builder) {
		super(builder);
		mScale = builder.mScale;
		mUseGroupSeparator = builder.mUseGroupSeparator;
	}
	
	public int getScale() {
		return mScale;
	}
	
	public boolean isUseGroupSeparator() {
		return mUseGroupSeparator;
	}
	
}
