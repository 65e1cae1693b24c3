/*
 * A printable element: a value with position, size, font flags, density, alignment, separator,
 * element type and column span, all fixed at build time through a self-typed builder. Init's
 * constructor seeds font options, density, alignment and the first-page flag from the given row.
 * Builder calls made afterwards override those values, and later changes to the row do not reach
 * the builder. Builder is the plain concrete form.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class PrintElement {

    /**
     * Font options are distinct bits that combine with OR, for example BOLD | UNDERLINE = 5;
     * DOUBLE_WIDE is 8 and DOUBLE_HEIGHT is 16.
     */
    public final static int NORMAL      = 0x00000000;
    public final static int BOLD        = 0x00000001;
    public final static int ITALIC      = 0x00000002;
    public final static int UNDERLINE   = 0x00000004;
    public final static int DOUBLE_HEIGHT = 0x00000010;
    public final static int DOUBLE_WIDE = 0x00000008;

    /**
     * Density codes are consecutive values 0 to 3 rather than bits, so only one applies at a time.
     */
    public final static int CPI10 = 0x00000000;
    public final static int CPI12 = 0x00000001;
    public final static int CPI17 = 0x00000002;
    public final static int CPI20 = 0x00000003;

    /**
     * Alignment is a single value, not a combination of flags.
     */
    public final static int ALIGN_LEFT      = 0x00000000;
    public final static int ALIGN_CENTER    = 0x00000002;
    public final static int ALIGN_RIGHT     = 0x00000004;

    /**
     * Element types are exclusive codes from 0 to 5.
     */
    public final static int TYPE_NORMAL          = 0x00000000;
    public final static int TYPE_COLUMN_HEADER   = 0x00000001;
    public final static int TYPE_CELL            = 0x00000002;
    public final static int TYPE_CELL_COLOR      = 0x00000003;
    public final static int TYPE_CELL_CHECKED    = 0x00000004;
    public final static int TYPE_COLUMN_SUMMARY  = 0x00000005;

    protected String mValue;
    protected int mXPosChar;
    protected int mWidthChar;
    protected int mHeightChar;
    protected int mWidthPercent;
    protected int mFontOptions;
    protected int mFontDensity;
    protected int mAlignText;
    protected boolean mWrapText;
    protected String mSeparator;
    protected boolean mPrintOnlyOnFirstPage;
    protected int mElementType;
    protected int mColSpan;

    /**
     * Copies the builder's fields, so reusing the builder afterwards does not change this element.
     */
    protected PrintElement(Init<?> init) {
        mValue = init.mValue;
        mXPosChar = init.mXPosChar;
        mWidthChar = init.mWidthChar;
        mHeightChar = init.mHeightChar;
        mWidthPercent = init.mWidthPercent;
        mFontOptions = init.mFontOptions;
        mFontDensity = init.mFontDensity;
        mAlignText = init.mAlignText;
        mWrapText = init.mWrapText;
        mSeparator = init.mSeparator;
        mPrintOnlyOnFirstPage = init.mPrintOnlyOnFirstPage;
        mElementType = init.mElementType;
        mColSpan = init.mColSpan;
    }

    public boolean isPrintOnlyOnFirstPage() {
        return mPrintOnlyOnFirstPage;
    }

    public String getValue() {
        return mValue;
    }

    public int getXPosChar() {
        return mXPosChar;
    }

    public int getWidthChar() {
        return mWidthChar;
    }

    public int getHeightChar() {
        return mHeightChar;
    }

    public int getWidthPercent() {
        return mWidthPercent;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public int getFontDensity() {
        return mFontDensity;
    }

    public int getAlignText() {
        return mAlignText;
    }

    public boolean isWrapped() {
        return mWrapText;
    }

    public String getSeparator() {
        return mSeparator;
    }

    /**
     * A null separator and an empty separator both count as none.
     */
    public boolean hasSeparator() {
        return (mSeparator != null && mSeparator.length() > 0);
    }

    public void addFontOption(int fontOption) {
        mFontOptions |= fontOption;
    }

    public void removeFontOption(int fontOption) {
        mFontOptions &= ~fontOption;
    }

    public int getElementType() {
        return mElementType;
    }

    public int getColSpan() {
        return mColSpan;
    }

    public void setFontDensity(int fontDensity) {
        mFontDensity = fontDensity;
    }

    public void setAlignText(int alignText) {
        mAlignText = alignText;
    }

    public void setWrapped(boolean wrapText) {
        mWrapText = wrapText;
    }

    /**
     * The self type T lets each setter return the concrete builder, so a chain started on a
     * subclass keeps access to that subclass's own methods.
     */
    public static abstract class Init<T extends Init<T>> {
        protected String mValue = null;
        protected int mXPosChar = 0;
        protected int mWidthChar = 0;
        protected int mHeightChar = 0;
        protected int mWidthPercent = 0;
        protected int mFontOptions = PrintElement.NORMAL;
        protected int mFontDensity = PrintElement.CPI17;
        protected int mAlignText = PrintElement.ALIGN_LEFT;
        protected boolean mWrapText = false;
        protected String mSeparator = null;
        protected boolean mPrintOnlyOnFirstPage = false;
        protected int mElementType = PrintElement.TYPE_NORMAL;
        protected int mColorRed = 0;
        protected int mColorGreen = 0;
        protected int mColorBlue = 0;
        protected int mColSpan = 0;

        /**
         * With a null row the field defaults stay: NORMAL font, CPI17, left alignment and printing
         * on every page.
         */
        public Init(PrintRow row) {
            if (row != null) {
                mFontOptions = row.getFontOptions();
                mFontDensity = row.getFontDensity();
                mAlignText = row.getAlignText();
                mPrintOnlyOnFirstPage = row.isPrintOnlyOnFirstPage();
            }
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot be chained.
         */
        public void printOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
            mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
        }

        public T value(String value) {
            mValue = value;
            return self();
        }

        /**
         * Decodes the bytes with the platform's default charset.
         */
        public T raw(byte[] raw) {
            return value(new String(raw));
        }

        public T xPosChar(int xPosChar) {
            mXPosChar = xPosChar;
            return self();
        }

        public T widthChar(int widthChar) {
            mWidthChar = widthChar;
            return self();
        }

        public T heightChar(int heightChar) {
            mHeightChar = heightChar;
            return self();
        }

        public T widthPercent(int widthPercent) {
            mWidthPercent = widthPercent;
            return self();
        }

        public T fontOptions(int fontOptions) {
            mFontOptions = fontOptions;
            return self();
        }

        public T fontDensity(int fontDensity) {
            mFontDensity = fontDensity;
            return self();
        }

        public T alignText(int alignText) {
            mAlignText = alignText;
            return self();
        }

        public T separator(String separator) {
            mSeparator = separator;
            return self();
        }

        public T addFontOption(int fontOption) {
            mFontOptions |= fontOption;
            return self();
        }

        public T removeFontOption(int fontOption) {
            mFontOptions &= ~fontOption;
            return self();
        }

        public T elementType(int elementType) {
            mElementType = elementType;
            return self();
        }

        public T colSpan(int colSpan) {
            mColSpan = colSpan;
            return self();
        }

        public T color(int red, int green, int blue) {
            mColorRed = red;
            mColorGreen = green;
            mColorBlue = blue;
            return self();
        }

        /**
         * Always creates a plain PrintElement; a subclass builder gets its own element type only
         * by overriding this.
         */
        public PrintElement build() {
            return new PrintElement(this);
        }

        protected abstract T self();

    }

    /**
     * Concrete builder for plain elements, with self returning this builder.
     */
    public static class Builder extends Init<Builder> {

        public Builder(PrintRow row) {
            super(row);
        }

        @Override
        protected Builder self() {
            return this;
        }

    }
}
