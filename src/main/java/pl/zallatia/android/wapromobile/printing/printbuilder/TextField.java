/*
 * A plain print element with no settings of its own; everything comes from PrintElement's builder.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class TextField extends PrintElement  {

    private TextField(Builder builder) {
        super(builder);
    }

    public static class Builder extends PrintElement.Builder {

        public Builder(PrintRow parentRow) {
            super(parentRow);
        }
    }
}
