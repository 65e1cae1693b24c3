/*
 * Carries the resource, period string, next counter value and template mask from
 * getNumerationContext to getNumber, commit, rollback and isLastNumber.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

class NumerationContext {

    int resourceId;
    String period;
    int nextNumer;
    String templateMask;
}
