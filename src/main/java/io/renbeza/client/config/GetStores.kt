/*
 * Builds a store-list request on a ConfigManager. Caller.call wraps the caller's filters and
 * callback in an anonymous handler that is both a ListRequestHandler<Store> and a GetStores, then
 * passes it and the request code to manager.requestFor and processes the resulting request. The
 * handler exposes query and linked through the interface properties and sends request and failure
 * events to its base class first. The companion call only delegates to Caller.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaSdk
import support.ListRequestHandler
import support.describeCall

@Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
interface GetStores : ConfigAction<List<Store>> {

    object Caller : Action.Caller {
        @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12") query: String? = null,
                @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12") linked: Boolean? = null,
                requestCode: Long? = null,
                callback: CallerCallback<List<Store>>
        ) = manager.requestFor(
            object : ListRequestHandler<Store>(callback), GetStores {
                // The call arguments override the interface's null defaults, so anything reading
                // query and linked from this handler sees the values given to call.
                override val query: String? = query
                override val linked: Boolean? = linked

                // The base class handles the request first, then ClientUtil gets the same request
                // together with the caller's callback.
                override fun onRequest(request: Request) {
                    super<ListRequestHandler>.onRequest(request)
                    ClientUtil.onRequest(callback, request)
                }

                // Failures go only to the base class, which was built with the callback; nothing
                // here invokes the callback directly.
                override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                    super<ListRequestHandler>.onFailure(manager, request, failure)
                }

                // The query is described in preference to the linked flag.
                override fun toString() = describeCall("GetStores.call", requestCode, query?.let { "query: '$query'" }
                        ?: linked?.let { "linked: $linked" })
            }, requestCode) { it.process() }
    }

    /**
     * Both properties default to null, so an implementation that does not override them reports no
     * filter.
     */
    @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
    val query: String? get() = null

    @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
    val linked: Boolean? get() = null

    companion object {

        /**
         * Static field that lets Java code reach the Caller singleton.
         */
        @JvmField
        val caller = Caller

        /**
         * Java overloads drop defaulted parameters from the right and keep callback last:
         * call(manager, callback), call(manager, query, callback), call(manager, query, linked,
         * callback) and the full form.
         */
        @Require(privileges = [Privileges.CONFIG_ADMIN, Privileges.CONFIG_ADMIN_REMOTE])
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12") query: String? = null,
                @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12") linked: Boolean? = null,
                requestCode: Long? = null,
                callback: CallerCallback<List<Store>>
        ) =  caller.call(manager, query, linked, requestCode, callback)
    }
}
