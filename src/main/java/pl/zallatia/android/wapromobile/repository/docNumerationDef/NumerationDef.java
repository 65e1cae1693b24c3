/*
 * Holds the numbering settings filled by getNumerationDef; each field stays null when no
 * definition row matches.
 */
package pl.zallatia.android.wapromobile.repository.docNumerationDef;

import pl.zallatia.android.wapromobile.repository.docNumeration.NumPeriod;
import pl.zallatia.android.wapromobile.repository.docNumeration.ResourceDependency;

public class NumerationDef {
    public NumPeriod period;
    public ResourceDependency dependency;
    public String templateMask;
}
