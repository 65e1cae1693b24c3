/*
 * A print element holding a date or time already turned into text. Patterns carry <date_sep> and
 * <time_sep> placeholders, which are replaced with the chosen separators before SimpleDateFormat
 * formats the value. The generic Init builder sets format and separators, produces the text in
 * value(), and build() copies its settings into the element.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeField extends PrintElement {
	
	/**
	 * With "-" and ":" as separators, LONG_DATETIME becomes "yyyy-MM-dd HH:mm:ss" and SHORT_DATE
	 * becomes "yy-MM-dd".
	 */
	public final static String SHORT_DATE = "yy<date_sep>MM<date_sep>dd";
	public final static String LONG_DATE = "yyyy<date_sep>MM<date_sep>dd";
	public final static String LONG_DATETIME = "yyyy<date_sep>MM<date_sep>dd HH<time_sep>mm<time_sep>ss";
	public final static String DATETIME = "HH<time_sep>mm<time_sep>ss";
	
	public static String formatDateTime(Date datetime) {
		return formatDateTime(datetime, "-", ":");
	}
	
	/**
	 * Formats with the LONG_DATE pattern, so the result holds only year, month and day; the
	 * separators are substituted before SimpleDateFormat sees the pattern.
	 */
	public static String formatDateTime(Date datetime, String dateSeparator, String timeSeparator) {
		String format = LONG_DATE.replace("<date_sep>", dateSeparator).replace("<time_sep>", timeSeparator);
		return new SimpleDateFormat(format).format(datetime);
	}
	
	public static class Builder extends Init<Builder> {
		public Builder(PrintRow printRow) {
			super(printRow);
		}

		@Override
		protected Builder self() {
			return this;
		}
	}
	
	/**
	 * The self-typed parameter lets chained calls return the concrete builder, so subclasses keep
	 * their own methods in a chain.
	 */
	public abstract static class Init<T extends Init<T>> extends PrintElement.Init<T> {
		
		private String mFormat = LONG_DATE;
		private String mDateSeparator = "-";
		private String mTimeSeparator = ":";
		
		public Init(PrintRow printRow) {
			super(printRow);
		}
		
		public T format(String format) {
			mFormat = format;
			return self();
		}
		
		public T dateSeparator(String dateSeparator) {
			mDateSeparator = dateSeparator;
			return self();
		}
		
		public T timeSeparator(String timeSeparator) {
			mTimeSeparator = timeSeparator;
			return self();
		}
		
		/**
		 * The separators are applied now, so dateSeparator and timeSeparator must be called before
		 * value; setting them later changes only the stored fields, not the text.
		 */
		public T value(Date datetime, String format) {
			format = format.replace("<date_sep>", mDateSeparator).replace("<time_sep>", mTimeSeparator);
			mValue = new SimpleDateFormat(format).format(datetime);
			return self();
		}
		
		/**
		 * Uses the current mFormat, so format() must come before this call to take effect.
		 */
		public T value(Date datetime) {
			return value(datetime, mFormat);
		}
		
		@Override
		public DateTimeField build() {
			return new DateTimeField(this);
		}
	}
	
	private String mFormat;
	private String mDateSeparator;
	private String mTimeSeparator;
	
	private DateTimeField(Init<?> builder) {
		super(builder);
		this.mFormat = builder.mFormat;
		this.mDateSeparator = builder.mDateSeparator;
		this.mTimeSeparator = builder.mTimeSeparator;
	}
	
	public String getFormat() {
		return mFormat;
	}
	
	public String getDateSeparator() {
		return mDateSeparator;
	}
	
	public String getTimeSeparator() {
		return mTimeSeparator;
	}
	
}
