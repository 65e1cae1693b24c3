/*
 * A one-character print element preset to a single vertical bar, built through a self-typed Init
 * like the other elements.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class VerticalLine extends PrintElement {

    public  static final String SINGLE = "|";
    public static  final String SPACE = " ";

    private VerticalLine(Init<?> builder) {
        super(builder);
    }

    public static class Builder extends Init<Builder> {

        public Builder(PrintRow parentRow) {
            super(parentRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    protected abstract  static class Init<T extends Init<T>> extends PrintElement.Init<T> {

        public Init(PrintRow parentRow) {
            super(parentRow);
            // Width one and the SINGLE bar are set here, so every line starts with these values
            // before any builder setter runs.
            mWidthChar = 1;
            mValue = SINGLE;
        }

        @Override
        public VerticalLine build() {
            return new VerticalLine(this);
        }
    }
}
