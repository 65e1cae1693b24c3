/*
 * A print element with no fields of its own, built through the plain PrintElement.Builder, whose
 * build() returns a PageNumberField.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class PageNumberField extends PrintElement {

	public static class Builder extends PrintElement.Builder {
		public Builder(PrintRow printRow) {
			super(printRow);
		}

		@Override
		public PageNumberField build() {
			return new PageNumberField(this);
		}
	}
	
	private PageNumberField(Builder builder) {
		super(builder);
	}
	
}
