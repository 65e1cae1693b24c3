package io.renbeza.client.domain

import android.os.PersistableBundle
import io.renbeza.client.Entity
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaSdk

/**
 * The `Transaction` object holds the parameters of a transaction.
 *
 */
interface Transaction : Pos, Output, Comparable<Transaction> {

  /**
   * The unique identifier of the transaction request, provided as a String.
   *
   */
  val requestId: String

  /**
   * The Point of Sale (POS) reference number, provided as a String.
   *
   */
  val posReferenceNumber: String

  /**
   * The state a [Transaction] is currently in.
   *
   */
  val state: TransactionState

  /**
   * The Audit Number (ADNR) of the transaction.
   *
   */
  val auditNumber: String?

  /**
   * The application data associated with the transaction, provided as a [PersistableBundle].
   *
   */
  @Deprecated("As of 1.4.0, use Transaction.posData", ReplaceWith("posData"))
  val appData: PersistableBundle?

  /**
   * The card scheme of the transaction.
   *
   */
  val scheme: Scheme?

  /**
   * The partial primary account number (PAN) of the card used for the transaction.
   *
   */
  val partialPan: String?

  /**
   * The token associated with the card used for a given transaction.
   *
   */
  val cardToken: CardToken?

  /**
   * The type of the transaction.
   *
   */
  val type: TransactionType?

  /**
   * The amount of the transaction.
   *
   */
  val amount: Amount

  /**
   * The Application Identifier (AID) of the transaction.
   *
   */
  val aid: Aid?

  /**
   * The [TransactionCvm] (Cardholder Verification Method) of the transaction.
   *
   */
  val cvm: TransactionCvm?

  /**
   * The acquirer of the transaction.
   *
   */
  val acquirer: Acquirer?

  /**
   * Batch type
   *
   */
  val batchType: BatchType?

  /**
   * Batch number
   *
   */
  val batchNumber: String?

  /**
   * The Entity (User) of the transaction.
   *
   */
  val entity: Entity?

  /**
   * The Store Id as given by the acquirer.
   *
   */
  val acquirerStoreId: String?

  /**
   * The date of the transaction in epoch milliseconds.
   *
   */
  val date: Long

  /**
   * If the card was stored in terminal.
   *
   */
  val cardStored: Boolean?

  /**
   * This is the transaction receipt.
   *
   */
  val receipt: Receipt?

  /**
   * Deprecated alias of [receiptToken].
   */
  @Deprecated("As of 1.5.5, use receiptToken", ReplaceWith("receiptToken"))
  val receiptId: ReceiptToken?
    get() = receiptToken

  /**
   * Deprecated alias of [loyaltyToken].
   *
   */
  @Deprecated("As of 1.5.5, use loyaltyToken", ReplaceWith("loyaltyToken"))
  val loyaltyId: LoyaltyToken?
    get() = loyaltyToken

  /**
   * Raw receiptToken.
   */
  val receiptToken: ReceiptToken?

  /**
   * Raw loyaltyToken.
   */
  val loyaltyToken: LoyaltyToken?

  /**
   * Id of the store.
   */
  val storeId: Long

  /** Store instance. */
  val store: Store?

  /** Surcharge applied */
  @Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.1")
  val surcharge: Long?

  /** The terminal ID which was used for the transaction. */
  val terminalId: String

  /** The origin of the financial data. */
  val origin: Tier

  /** The Payment Account Reference (PAR) */
  @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
  val par: String?

  /** The tip of the transaction. */
  @Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.14")
  val tip: Tip?
}
