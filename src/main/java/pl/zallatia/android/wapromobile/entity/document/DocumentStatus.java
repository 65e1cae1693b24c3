/*
 * Maps stored document status codes to enum constants. It also builds display names and SQL CASE
 * fragments that turn a status column into a label or an Android color int.
 */
package pl.zallatia.android.wapromobile.entity.document;

import android.graphics.Color;

/**
 * Document statuses.
 *
 */
public enum DocumentStatus {

    KNew(0),
    KWaiting(1),
    KApproved(2),
    KIncorrect(3),
    KPostponed(4),
    KReceivedForEdit(10),
    KRVerified(12),
    KDocumentNotExists(99);

    private int _value;

    DocumentStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Unknown codes, for example 5 or 11, fall back to KDocumentNotExists, the same constant that
     * code 99 maps to.
     */
    public static DocumentStatus getType(int value) {
        for (DocumentStatus type : DocumentStatus.values()) {
            if (type.getValue() == value)
                return type;
        }
        return DocumentStatus.KDocumentNotExists;
    }

    public static String getStatusName(int status)
    {
        DocumentStatus type = getType(status);
        return getStatusName(type);
    }

    public static String getStatusName(DocumentStatus status) {
        // The checks are independent ifs over a default, so KDocumentNotExists and a null argument
        // both return the default name.
        String name = "Nieznany";
        if (status == KNew)
            name = "Nowy";
        if (status == KWaiting)
            name = "Oczekujący";
        if (status == KApproved)
            name = "Potwierdzony";
        if (status == KIncorrect)
            name = "Błędny";
        if (status == KPostponed)
            name = "Odłożony";
        if (status == KReceivedForEdit)
            name = "Odebrany do weryfikacji";
        if (status == KRVerified)
            name = "Zweryfikowany";
        return name;
    }

    /**
     * Returns only the WHEN/ELSE part of a CASE expression, so the caller must put the CASE
     * keyword and column before it; the comma after the StatusOpis alias needs another select item
     * to follow.
     */
    public static String getSqlCaseItems() {
        return "WHEN " + KNew.getValue() + " THEN '" + getStatusName(KNew) + "' WHEN "
                + KWaiting.getValue() + " THEN '" + getStatusName(KWaiting) + "' WHEN "
                + KApproved.getValue() + " THEN '" + getStatusName(KApproved) + "' WHEN "
                + KIncorrect.getValue() + " THEN '" + getStatusName(KIncorrect) + "' WHEN "
                + KPostponed.getValue() + " THEN '" + getStatusName(KPostponed) + "' WHEN "
                + KReceivedForEdit.getValue() + " THEN '" + getStatusName(KReceivedForEdit) + "' WHEN "
                + KRVerified.getValue() + " THEN '" + getStatusName(KRVerified) + "' ELSE '" + getStatusName(KDocumentNotExists) + "' END as StatusOpis, ";
    }


    public static String getSqlCaseItemsForColors() {
        // Colors are embedded as signed ARGB ints, so Color.rgb(0, 128, 0) becomes -16744448;
        // unlike the label fragment, this one ends without a comma.
        return "WHEN " + KNew.getValue() + " THEN " + Color.rgb(19,75,137) + " WHEN "
                + KWaiting.getValue() + " THEN " + Color.GRAY + " WHEN "
                + KApproved.getValue() + " THEN " + Color.rgb(0, 128, 0) + " WHEN "
                + KIncorrect.getValue() + " THEN " + Color.RED + " WHEN "
                + KPostponed.getValue() + " THEN " + Color.MAGENTA + " WHEN "
                + KReceivedForEdit.getValue() + " THEN " + Color.rgb(37,123,152) + " WHEN "
                + KRVerified.getValue() + " THEN " + Color.rgb(37,152,123) + " ELSE null END as Color ";
    }
}
