package pl.zallatia.android.wapromobile.printing.printbuilder;

public class HorizontalLine extends PrintElement {

	public final static String SINGLE_MIDDLE = "-";
	public final static String DOUBLE_MIDDLE = "=";
	public final static String SINGLE_BOTTOM = "_";	
	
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
	 * The defaults are the full page width and a bottom-line character. Callers can replace both
	 * through the base builder.
	 */
	protected abstract static class Init<T extends Init<T>> extends PrintElement.Init<T> {

		public Init(PrintRow printRow) {
			super(printRow);
			
			mWidthChar = PrintBase.PAGE_WIDTH;
			mValue = SINGLE_BOTTOM;
		}
		
		@Override
		public HorizontalLine build() {
			return new HorizontalLine(this);
		}
		
	}
	
	private HorizontalLine(Init<?> builder) {
		super(builder);
	}
	
}
