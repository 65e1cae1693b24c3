package pl.zallatia.android.wapromobile.printing.export;

/**
 * One output line together with the vertical space it takes on the page.
 */
public class SectionLine
{
    private Object mContent = null;
    private float mHeight = 0;
    /**
     * Defaults to 3, the densest font, until it is set explicitly.
     */
    private int mLowerFontDensity = 3;

    public SectionLine()
    {
    }

    /**
     * The content is usually a String; PCL5Exporter casts it to String and would fail on any other
     * type.
     */
    public SectionLine(Object pContent, float pHeight)
    {
        mContent = pContent;
        mHeight = pHeight;
    }

    public void setContent(Object pContent)
    {
        mContent = pContent;
    }

    public void setHeight(float pHeight)
    {
        mHeight = pHeight;
    }

    public void setFontDensity(int pFontDensity) { mLowerFontDensity = pFontDensity; }


    public Object getContent()
    {
        return mContent;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public int getLowerFontDensity() { return mLowerFontDensity; }
}
