package pl.zallatia.android.wapromobile.repository.document

/**
 * Wynik assignmentu dla żądania weryfikacji dokumentu.
 */
data class DocumentVerificationAssignmentResult(
    val requestGuid: String,
    val resultCode: Int,
    val resultMessage: String,
    val documentId: Int?
)
