package pl.zallatia.android.wapromobile.utils.manager

import android.content.Context
import android.widget.Toast

import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.Renbeza
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionManager

import java.util.concurrent.Callable

/**
 * Wraps a Renbeza client. Construction builds the integrator and client, and each startTransaction
 * builds a new payment. Subclasses override makeOnSuccess and makeOnFailure.
 */
open class RenbeZaManager(private val _ctx: Context) {
    private var _client: Client? = null
    private var _manager: TransactionManager? = null
    private var _payment: PaymentTransaction? = null
    private val _requestCode: Long = 100500
    private var _integratorId = ""
    private var _merchName = "";
    private var _currency = "USD"
    private var _appId = ".."
    private var _description = ".."
    private var _amount: Amount? = null
    private var _amountNum: Long? = null
    private var _integrator: Integrator? = null
    private var _secret: CharArray  = charArrayOf()
    private var payment: PaymentTransaction? = null

    init {
        _secret = getSecret()
        _integratorId = getIntegratorId()
        _merchName = getMerchName()
        buildIntegrator()
        prepareForTransaction()
    }

    @Throws(Exception::class)
    open fun makeOnSuccess() {

    }

    @Throws(Exception::class)
    open fun makeOnFailure(msg: String) {
        Toast.makeText(_ctx, "Wystąpił błąd, aplikacja zewnętrzna nie została skonfigurowana $msg", Toast.LENGTH_SHORT).show()
    }

    private fun prepareForTransaction() {
        // clientOrNew reuses an existing Renbeza client if there is one, so the options lambda may
        // not run. The integrator built separately by buildIntegrator is not the one passed here.
        _client = Renbeza.clientOrNew(
            Callable<ClientOptions?>
            {
                ClientOptions(
                    _ctx,
                    Integrator(
                        _integratorId,
                        _merchName,
                        _secret,
                        IntegratorEnvironment.JavaEnvironment(),
                        RenbezaTarget.ANY
                    )
                )
            }
        )
        _manager = _client?.transactionManager
    }

    private fun prepareForTransactionNext() {
        _amount = getAmount()
        _payment = getPayment()
    }
    private fun getPayment(): PaymentTransaction {
        return object : PaymentTransaction {

                override fun getAmount(): Amount {
                    // Only valid after prepareForTransactionNext has set _amount, which
                    // startTransaction always does first.
                    return _amount!!
                }
                override fun getEarlyResult(): Boolean  {
                    return true
                }
                override fun onResult(request: Request, transaction: Transaction?, failure: Failure?) {

                }

                override fun onSuccess(request: Request, transaction: Transaction) {
                    // Errors from makeOnSuccess are passed to makeOnFailure. Any exception from
                    // that is swallowed so it cannot escape into the Renbeza callback.
                    try {
                        makeOnSuccess()
                    } catch (e: Exception) {
                        try{
                            makeOnFailure(e.message ?: "")
                        }catch (ex: Exception){}
                    }
                }

                override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                    try {
                        makeOnFailure(failure.failureMessage ?: "")
                    } catch (_: Exception){}
                }
            }
    }
    private fun getAmount(): Amount {
        // A null amount becomes 0 in the minor units of _currency. The currency is the symbol
        // last passed to startTransaction, or "USD" before any call.
        return Amount(_amountNum ?: 0L, _currency)
    }
    private  fun getSecret(): CharArray {
        return charArrayOf('<','s','e','c','r','e','t','>')
    }
    private  fun getIntegratorId(): String {
        return "SPAY-INTEGRATOR-ID"
    }
    private  fun getMerchName(): String {
        return "ExampleMerchant"
    }


    /**
     * Each call replaces the pending payment and reuses the fixed request code 100500.
     */
    fun startTransaction(currencySym: String,amount: Long){
        _amountNum  = amount
        _currency = currencySym
        prepareForTransactionNext()
        _payment?.let {
            _manager?.requestFor(
                it,
                _requestCode
            ) { request ->
                request.process()
            }
        }


    }

    private fun buildIntegrator() {
        _integrator = Integrator.Builder()
            .id(_integratorId,_merchName)
            .secret(_secret)
            .javaEnvironment(_description,_appId)
            .target(RenbezaTarget.PRODUCTION)
            .build()
    }
}
