/*
 * Transaction states. Every state except PROCESSING is final, and none is unknown.
 */
package io.renbeza.client.domain

enum class TransactionStates : TransactionState {
    PROCESSING,
    COMPLETED,
    DECLINED,
    CANCELLED,
    FAILED;

    override val final: Boolean
        get() = this != PROCESSING

    override val unknown: Boolean
        get() = false
}
