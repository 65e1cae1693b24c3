/*
 * Holds one output line for the exporters: untyped content, a height in the units of the running Y
 * position, and a font density. The PCL exporter casts content to String, adds the height to its Y
 * position, and compares it with fixed line heights.
 */
package pl.zallatia.android.wapromobile.printing.export;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

public class SectionLine
{
    private Object mContent = null;
    /**
     * Height 0 by default, so a line made with the no-argument constructor advances the Y position
     * by nothing until setHeight is called.
     */
    private float mHeight = 0;
    /**
     * Defaults to CPI20, the densest font, until it is set explicitly.
     */
    private int mLowerFontDensity = PrintElement.CPI20;

    public SectionLine()
    {
    }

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
