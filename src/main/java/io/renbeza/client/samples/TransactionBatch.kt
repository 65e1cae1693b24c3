/*
 * Prints a report for one batch of transactions and then starts the request for the next queued
 * batch. As a GetTransactions request handler, it collects completed transactions through
 * processChunks. Once that call returns true, it sums the amount and count per card scheme for
 * purchases, tips, refunds and other types. It then logs per-scheme lines and overall totals next
 * to the batch's own totals. The shared pendingBatches queue loses one batch per handler, so each
 * batch is requested only after the previous report is logged.
 */
package io.renbeza.client.samples

import io.renbeza.client.Chunkable
import io.renbeza.client.Client
import io.renbeza.client.Entity
import io.renbeza.client.Logger
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.Tier
import io.renbeza.client.chunk
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.domain.amountOf
import io.renbeza.client.processChunks
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.TransactionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * The constructor values are passed unchanged to the next handler at the end of onSuccess; a null
 * reportDate means the date header is not printed.
 */
internal class TransactionBatch(
    val capturedTier: Tier,
    val capturedEntity: Entity,
    val logger: Logger,
    val locale: Locale,
    val format: SimpleDateFormat,
    val client: Client,
    val reportDate: String?,
    val batch: Batch,
    val pendingBatches: LinkedList<Batch>
) : GetTransactions, RequestHandler {

    /**
     * These overrides tell GetTransactions which batch number, entity and tier to query, all taken
     * from the constructor values.
     */
    override val batchNumber = batch.batchNumber
    override val entity = capturedEntity
    override val origin = capturedTier

    /**
     * Held as a field rather than a local, so its contents persist between onSuccess calls; only
     * transactions in COMPLETED state are added.
     */
    private val completedTransactions = mutableListOf<Transaction>()

    override fun onSuccess(request: Request, result: List<Transaction>) {
        // The request must be Chunkable or the cast throws. The lambda adds each completed
        // transaction and always returns true; the report and next-batch step run only when
        // processChunks itself returns true.
        if ((request as Chunkable).processChunks(result) { transaction: Transaction, _, _ ->
                if (transaction.state == TransactionStates.COMPLETED) completedTransactions += transaction
                true
            }) {

            // Without chunk information, the available count falls back to the number of completed
            // transactions collected.
            val availableCount = result.chunk?.end ?: completedTransactions.size
            val completedCount = completedTransactions.size
            val currency = batch.currency

            // Each running total is a pair of amount in the batch currency and count, both
            // starting at zero.
            var totalPurchase = amountOf(0, currency) to 0
            var totalTips = amountOf(0, currency) to 0
            var totalRefund = amountOf(0, currency) to 0
            var totalUnknown = amountOf(0, currency) to 0

            if (reportDate != null) {
                logger("End-of-day report date: %s", reportDate)
                logger("----------------------------------")
            }
            logger("* Currency:               %s", currency)
            logger("- Batch number:           %s", batch.batchNumber)
            logger("- Batch type:             %s", batch.batchType)
            logger("- Available transactions: %d", availableCount)
            logger("- Completed transactions: %d", completedCount)

            if (completedCount > 0) {

                // Min comes from the last element and max from the first, so these labels hold
                // only if transactions arrive in descending audit number order.
                logger("- Min STAN:               %s", completedTransactions.last().auditNumber)
                logger("- Max STAN:               %s", completedTransactions.first().auditNumber)

                val purchases = hashMapOf<String, Pair<Amount, Int>>()
                val refunds = hashMapOf<String, Pair<Amount, Int>>()
                val tips = hashMapOf<String, Pair<Amount, Int>>()
                val unknown = hashMapOf<String, Pair<Amount, Int>>()

                val schemes = mutableSetOf<String>()

                // Sum amount and count per scheme for each transaction type
                completedTransactions.forEach { transaction ->

                    val amount = transaction.amount
                    val tipAmount = transaction.tip?.amount
                    val scheme = transaction.aid.scheme
                    schemes += scheme

                    if (transaction.type == TransactionTypes.PURCHASE) {

                        val purchase = purchases[scheme]
                        // `to` binds looser than `+`, so this builds (sum + amount) to (count +
                        // 1); e.g. 10.00 x1 followed by 5.00 becomes 15.00 x2.
                        purchases[scheme] = if (purchase == null) amount to 1 else purchase.first + amount to purchase.second + 1

                        // Tips are counted only on purchases that carry one, so the tip count can
                        // be lower than the purchase count.
                        if (tipAmount != null) {
                            val tip = tips[scheme]
                            tips[scheme] = if (tip == null) tipAmount to 1 else tip.first + tipAmount to tip.second + 1
                        }
                    } else if (transaction.type == TransactionTypes.REFUND) {
                        // Refunds are kept as negative amounts
                        val refund = refunds[scheme]
                        // Example: refunds of 5.00 then 3.00 give -5.00 x1, then -8.00 x2.
                        refunds[scheme] = (if (refund == null) amount.negated() to 1 else (refund.first - amount) to refund.second + 1)
                    } else {
                        val unk = unknown[scheme]
                        unknown[scheme] = if (unk == null) amount to 1 else unk.first + amount to unk.second + 1
                    }
                }

                // mutableSetOf keeps insertion order, so schemes print in the order first seen; a
                // type missing for a scheme counts as zero.
                schemes.forEach { scheme ->

                    logger("- Scheme:                 %s", scheme)

                    val purchase = purchases[scheme] ?: (amountOf(0, currency) to 0)
                    val tip = tips[scheme] ?: (amountOf(0, currency) to 0)
                    val refund = refunds[scheme] ?: (amountOf(0, currency) to 0)
                    val unk = unknown[scheme] ?: (amountOf(0, currency) to 0)

                    totalPurchase = (totalPurchase.first + purchase.first to totalPurchase.second + purchase.second)
                    totalTips = (totalTips.first + tip.first to totalTips.second + tip.second)
                    totalRefund = (totalRefund.first + refund.first to totalRefund.second + refund.second)

                    logger("  Purchases:              %d = %s", purchase.second, purchase.first.forDisplay(locale))
                    logger("  Tips:                   %d = %s", tip.second, tip.first.forDisplay(locale))
                    logger("  Refunds:                %d = %s", refund.second, refund.first.forDisplay(locale))
                    // Unknown entries are printed and added to the total only when their sum is
                    // positive.
                    if (unk.first.minor > 0) {
                        logger("  Unknowns:               %d = %s", unk.second, unk.first.forDisplay(locale))
                        totalUnknown = (totalUnknown.first + unk.first to totalUnknown.second + unk.second)
                    }
                }
            }
            logger("= Total purchase:         %d = %s", totalPurchase.second, totalPurchase.first.forDisplay(locale))
            logger("= Total tips:             %d = %s", totalTips.second, totalTips.first.forDisplay(locale))
            logger("= Total refund:           %d = %s", totalRefund.second, totalRefund.first.forDisplay(locale))
            // Refunds are already negative, so this is the net: purchases of 100.00 and refunds of
            // -8.00 print 92.00; tips and unknowns are left out.
            logger("= Total:                  %s", (totalPurchase.first + totalRefund.first).forDisplay(locale))
            // The batch's own figures follow the computed ones so the two can be compared; a batch
            // without tips prints none.
            logger("= Batch total:            %s", batch.amount.forDisplay(locale))
            logger("= Batch tips:             %s", batch.tips?.forDisplay(locale) ?: "none")
            if (totalUnknown.first.minor > 0) {
                logger("= Total unknown:          %d = %s", totalUnknown.second, totalUnknown.first.forDisplay(locale))
            }

            // Continue with the next pending batch, reusing the request code
            if (pendingBatches.isNotEmpty()) {
                // Removes the head of the shared queue, so each handler takes exactly one pending
                // batch; this local shadows the batch property.
                val batch = pendingBatches.removeFirst()
                val date = format.format(Date(batch.date))
                // The new handler gets null for reportDate when the next batch's formatted date
                // equals this handler's reportDate, which skips the date header.
                TransactionManager.GetTransactions.call(client.transactionManager, TransactionBatch(capturedTier, capturedEntity, logger, locale, format, client, if (reportDate == date) null else date, batch, pendingBatches), request.requestCode)
            }
        }
    }
}
