/*
 * Runs configuration queries against the client and logs what comes back, one sample function per
 * query: capabilities, runtime, key, a single store, and store lists (plain, by query, linked or
 * chunked). Each sample builds a callback and passes it to client.configManager.requestFor, mostly
 * with a request code, and returns the Boolean that requestFor gives back. The lambda given to
 * requestFor receives the Request, logs its id, code and callback, and only then calls
 * request.process(). Results come back later through the callback's onSuccess or onFailure, or
 * through the chunk hooks, and these only log. No state is shared between samples except the
 * Logger taken from client.log.
 */
package io.renbeza.client.samples

import io.renbeza.client.Capabilities
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedListAction
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.Store
import io.renbeza.client.transaction.PaymentTransaction

import kotlin.jvm.JvmStatic

object GetConfigSamples {

    /**
     * Builds an anonymous GetCapabilities that dumps every field of the result. requestCode
     * defaults to 42; passing null makes the request log print "no code" in its place.
     */
    @JvmStatic
    fun getCapabilitiesSample(client: Client, requestCode: Long? = 42): Boolean {
        val log = client.log
        val callback = object : GetCapabilities {

            override fun onSuccess(request: Request, result: Capabilities) {
                val descriptor = result.descriptor
                // The descriptor of the client's own manager, logged next to the descriptor
                // reported in the capabilities result.
                val posDescriptor = client.clientManager.descriptor
                val readiness = result.readiness
                log("Renbeza app id:             %s", descriptor.appId)
                // The "app version" label prints descriptor.sdk and the "sdk version" label prints
                // descriptor.app. The two POS descriptor lines below use the same pairing.
                log("Renbeza app version:        %s", descriptor.sdk)
                log("Renbeza sdk version:        %s", descriptor.app)
                log("POS app version:            %s", posDescriptor.sdk)
                log("POS sdk version:            %s", posDescriptor.app)
                log("Renbeza descriptor:         %s", descriptor)
                log("Renbeza compatibility:      %s", result.compatibility)
                log("Renbeza ready:              %s", readiness.ready)
                log("Renbeza authenticated:      %s", readiness.authenticated)
                log("Renbeza configured:         %s", readiness.configured)
                log("Renbeza quarantined:        %s", readiness.quarantined)
                log("Renbeza locked:             %s", readiness.locked)
                log("Configured acquirer:        %s", result.acquirer ?: "none")
                // The safe call and elvis print "none" both when no acquirer is configured and
                // when the acquirer has no processor.
                log("Configured processor:       %s", result.acquirer?.processor ?: "none")
                log("Configured terminal:        %s", result.terminalId ?: "none")
                log("Configured store:           %s", result.store ?: "none")
                log("Privileges:                 %s", result.privileges)
                // Each supportedActions entry is rendered as the action class's simple name, "=",
                // and its value. The strings are then sorted, so the output order does not depend
                // on the map's iteration order.
                log("Supported actions:          %s", result.supportedActions.map { it.key.simpleName + "=" + it.value }.sorted())
                // The in operator here calls a contains operator on Capabilities that takes an
                // action class. The three lines from 59 index supportedActions with the same
                // classes, which gives null for a class that is not in the map.
                log("Supports local login:       %s", LoginRenbeza::class.java in result)
                log("Supports local config:      %s", ConfigureRenbeza::class.java in result)
                log("Supports payment:           %s", PaymentTransaction::class.java in result)
                log("Compatibility local login:  %s", result.supportedActions[LoginRenbeza::class.java])
                log("Compatibility local config: %s", result.supportedActions[ConfigureRenbeza::class.java])
                log("Compatibility payment:      %s", result.supportedActions[PaymentTransaction::class.java])
                log("Supported application ids:    %s", result.supportedApplicationIds.values)
                log("Supported locales:            %s", result.supportedLocales)
                log("Supported currencies:         %s", result.supportedCurrencies)
                log("Supported localised text ids: %s", result.supportedLocalisedTextIds)
                log("Supported tipping variants:   %s", result.supportedTippingVariants)
                log("Supported schemes:            %s", result.supportedSchemes)
                log("Supported tipping variants:   %s", result.supportedTippingVariants)
                log("Supported texts:              %s", result.supportedLocalisedTextIds)
                log("Default scheme:               %s", result.defaultScheme ?: "none")
                log("Cancellation interval:        %s", result.cancellationInterval)
                // These values are computed by CapabilitiesUtil from the same result, not read
                // from a single field.
                log("Supported countries:        %s", CapabilitiesUtil.supportedCountries(result))
                log("Supported languages:        %s", CapabilitiesUtil.supportedLanguages(result))
                log("All application ids:        %s", CapabilitiesUtil.cardApplicationIds(result))
                log("All card names:             %s", CapabilitiesUtil.cardNames(result))
                log("All card schemes:           %s", CapabilitiesUtil.cardSchemes(result))
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // A null request marks a failure that happened before any request id was assigned.
                // Otherwise the request is put into the text by a string template, and the failure
                // fills the only %s.
                val message =
                        if (request == null) "Could not get request id for get capabilities: %s"
                        else "Could not get capabilities: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }
        // requestFor gets the callback, the code and a lambda. The lambda logs the request and
        // starts it, so the capabilities arrive later in onSuccess or onFailure.
        return client.configManager.requestFor(callback, requestCode) { request -> logCapabilitiesRequest(log, requestCode, callback, request) }
    }

    /**
     * Same flow as the capabilities sample, but the callback is a RuntimeCallback built with the
     * logger. requestCode defaults to null.
     */
    @JvmStatic
    fun getRuntimeSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val callback = RuntimeCallback(log)
        return client.configManager.requestFor(callback, requestCode) { request -> logRuntimeRequest(log, requestCode, callback, request) }
    }

    /**
     * The key type defaults to RenbezaKeyTypes.PASSWORD and is handed to RenbezaKeyCallback
     * together with the logger.
     */
    @JvmStatic
    fun getRenbezaKeySample(client: Client, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null): Boolean {
        val log = client.log
        val callback = RenbezaKeyCallback(type, log)
        return client.configManager.requestFor(callback, requestCode) { request -> logRenbezaKeyRequest(log, requestCode, callback, request) }
    }

    /**
     * Single-store request through StoreCallback, with requestCode defaulting to 42.
     */
    @JvmStatic
    fun getStoreSample(client: Client, requestCode: Long? = 42): Boolean {
        val log = client.log
        val callback = StoreCallback(log)
        return client.configManager.requestFor(callback, requestCode) { request -> logStoreRequest(log, requestCode, callback, request) }
    }

    /**
     * The callback is both a ChunkedListAction<Store> and a GetStores. It logs each chunk as it is
     * processed and decides whether more chunks are wanted. query defaults to null.
     */
    @JvmStatic
    fun getStoresChunkedListActionSample(client: Client, maxSize: Int = 25, query: String? = null): Boolean {
        val log = client.log
        val callback = object : ChunkedListAction<Store>(), GetStores {

            override val query: String? = query

            // Called with the collected stores.
            override fun a(request: Request, result: ChunkedList<Store>) {
                val size = result.size
                // An empty result returns early with a "No stores" line instead of the
                // count-and-list line.
                if (size == 0) {
                    log("No stores: %s", request)
                    return
                }
                log("Got %d store(s): %s -> %s", size, result, request)
            }

            // Called per processed chunk; true while fewer than maxSize stores were collected.
            override fun a(size: Int, chunk: ChunkedList.Chunk): Boolean {
                log("Processed %s, intermediate size is %d", chunk, size)
                // Math.abs lets a negative limit act like its magnitude, e.g. -25 behaves as 25.
                // With maxSize 0 this returns false on the first chunk. Math.abs(Int.MIN_VALUE)
                // stays negative, so that value also stops after the first chunk. The check runs
                // only after a chunk has been processed, so the collected count can pass maxSize.
                return size < Math.abs(maxSize)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                val message =
                        if (request == null) "Could not get request id for get stores: %s"
                        else "Could not get stores: $request -> %s"
                log(failure.asFailureException(request), message, failure)
            }
        }
        // No request code is passed to requestFor here, and the request log line for this sample
        // prints no code.
        return client.configManager.requestFor(callback) { request -> logStoresChunkedListActionRequest(log, maxSize, callback, request) }
    }

    /**
     * Uses StoresChunkedCallback with a fixed request code of 117, whatever the caller wants.
     * maxSize is passed to both the callback and the log line.
     */
    @JvmStatic
    fun getStoresChunkedSample(client: Client, maxSize: Int = 25): Boolean {
        val log = client.log
        val callback = StoresChunkedCallback(log, maxSize)
        return client.configManager.requestFor(callback, 117) { request -> logStoresChunkedRequest(log, maxSize, callback, request) }
    }

    @JvmStatic
    fun getStoresSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val callback = StoresCallback(log)
        return client.configManager.requestFor(callback, requestCode) { request -> logStoresRequest(log, requestCode, callback, request) }
    }

    fun getStoresByQuerySample(client: Client, query: String, requestCode: Long? = null): Boolean {
        val log = client.log
        val callback = StoresByQueryCallback(query, log)
        return client.configManager.requestFor(callback, requestCode) { request -> logStoresByQueryRequest(log, query, requestCode, callback, request) }
    }

    fun getStoresLinkedSample(client: Client, requestCode: Long? = null): Boolean {
        val log = client.log
        val callback = LinkedStoresCallback(log)
        return client.configManager.requestFor(callback, requestCode) { request -> logLinkedStoresRequest(log, requestCode, callback, request) }
    }

    /**
     * Looks up one store by its acquirer store id, with requestCode defaulting to 43.
     */
    fun getStoreByAcquirerStoreIdSample(client: Client, acquirerStoreId: String, requestCode: Long? = 43): Boolean {
        val log = client.log
        val callback = object : GetStore {
            override val acquirerStoreId: String? = acquirerStoreId
            override fun onSuccess(request: Request, result: Store?) {
                // A null result on success means no store matched, which is logged as "No such
                // store" rather than as a failure.
                if (result != null) log("Got store: %s -> '%s': %s", request, this.acquirerStoreId, result)
                else log("No such store: %s -> '%s'", request, this.acquirerStoreId)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The message is built by concatenation around the id. For example, a null request
                // with id "A1" gives "Could not get request id for get store: 'A1': %s", and the
                // failure then fills the %s.
                val message =
                        (if (request == null) "Could not get request id for get store: '" else "Could not get store by acquirer store id: $request -> '")
                                .plus(acquirerStoreId)
                                .plus("': %s")
                log(failure.asFailureException(request), message, failure)
            }
        }
        return client.configManager.requestFor(callback, requestCode) { request -> logStoreByAcquirerStoreIdRequest(log, requestCode, callback, request) }
    }

    /**
     * Looks up one store by its numeric id, with requestCode defaulting to 44.
     */
    fun getStoreByIdSample(client: Client, storeId: Long, requestCode: Long? = 44): Boolean {
        val log = client.log
        val callback = object : GetStore {
            override val storeId: Long? = storeId
            override fun onSuccess(request: Request, result: Store?) {
                if (result != null) log("Got store: %s -> %s: %s", request, this.storeId, result)
                else log("No such store: %s -> %s", request, this.storeId)
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // plus turns the Long into text. For example, storeId 7 with a request gives
                // "Could not get store by store id: <request> -> 7: %s".
                val message =
                        (if (request == null) "Could not get request id for get store: " else "Could not get store by store id: $request -> ")
                                .plus(storeId)
                                .plus(": %s")
                log(failure.asFailureException(request), message, failure)
            }
        }
        return client.configManager.requestFor(callback, requestCode) { request -> logStoreByIdRequest(log, requestCode, callback, request) }
    }

    /**
     * Every log…Request helper follows this pattern: one log line with the request id, the code or
     * "no code", and the callback, followed by request.process(). Processing therefore starts only
     * after the id has been logged.
     */
    private fun logCapabilitiesRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get capabilities: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logRuntimeRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get runtime: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logRenbezaKeyRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get Renbeza key: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logStoreRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get store: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logStoreByIdRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get store by store id: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logStoreByAcquirerStoreIdRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get store by acquirer store id: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logStoresRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get stores: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logStoresByQueryRequest(log: Logger, query: String, code: Long?, callback: Any, request: Request) {
        log("Got request id for get stores with '%s' query: (%s, %s) -> %s", query, request.id, code ?: "no code", callback)
        request.process()
    }

    private fun logLinkedStoresRequest(log: Logger, code: Long?, callback: Any, request: Request) {
        log("Got request id for get linked stores: (%s, %s) -> %s", request.id, code ?: "no code", callback)
        request.process()
    }

    /**
     * Prints request.requestCode read back from the request rather than a code parameter. For
     * getStoresChunkedSample that is the 117 it sets.
     */
    private fun logStoresChunkedRequest(log: Logger, maxSize: Int, callback: Any, request: Request) {
        log("Got request id to get max %d stores: (%s, %d) -> %s", maxSize, request.id, request.requestCode, callback)
        request.process()
    }

    /**
     * The "~" marks maxSize as approximate, because the chunk check can let the collected count go
     * past it.
     */
    private fun logStoresChunkedListActionRequest(log: Logger, maxSize: Int, callback: Any, request: Request) {
        log("Got request id to get ~%d stores: %s -> %s", maxSize, request.id, callback)
        request.process()
    }

}
