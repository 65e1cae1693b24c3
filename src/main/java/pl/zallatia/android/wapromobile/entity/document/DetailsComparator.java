/*
 * Comparator that defers entirely to DocumentDetail's own compareTo, for sorting detail lists.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.util.Comparator;

public class DetailsComparator implements Comparator<DocumentDetail>
{
	@Override
	public int compare(DocumentDetail detailsItem1, DocumentDetail detailsItem2)
	{
		return detailsItem1.compareTo(detailsItem2);
	}
}
