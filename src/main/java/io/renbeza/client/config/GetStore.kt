/*
 * Declares the action that requests a Store, optionally picked by an acquirer store id or a
 * numeric store id, plus its static entry point. call captures both optional selectors in an
 * anonymous GetStore handler. It submits that handler with the optional request code through
 * manager.requestFor, with a block that calls process. The Store or the failure then goes to a
 * single callback. The two selectors carry narrower privilege annotations, CONFIG_ADMIN or
 * CONFIG_ADMIN_REMOTE, than the CONFIG that call itself lists.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CONFIG
import io.renbeza.client.Privileges.CONFIG_ADMIN
import io.renbeza.client.Privileges.CONFIG_ADMIN_REMOTE
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaSdk
import support.asString

/**
 * Requests the [Store], optionally selected by [acquirerStoreId] or [storeId].
 */
@Require( privileges = [ CONFIG, CONFIG_ADMIN, CONFIG_ADMIN_REMOTE ] )
interface GetStore : ConfigAction<Store> {

    @Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.9.12" )
    @Require( privileges = [ CONFIG_ADMIN, CONFIG_ADMIN_REMOTE ] )
    val acquirerStoreId : String? get() = null

    @Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.9.12" )
    @Require( privileges = [ CONFIG_ADMIN, CONFIG_ADMIN_REMOTE ] )
    val storeId : Long? get() = null

    @Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.4.0" )
    companion object Caller : Action.Caller {

        @JvmStatic
        @JvmOverloads
        @Require( privileges = [ CONFIG ] )
        fun call ( manager: ConfigManager, @Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.9.12" ) @Require( privileges = [ CONFIG_ADMIN, CONFIG_ADMIN_REMOTE ] ) acquirerStoreId : String? = null, @Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.9.12" ) @Require( privileges = [ CONFIG_ADMIN, CONFIG_ADMIN_REMOTE ] ) storeId : Long? = null, requestCode : Long? = null, callback: CallerCallback<Store> ) : Boolean =
                manager.requestFor( object : GetStore, RequestHandlerOnRequest {

                    // Both fields hold the arguments given to call, and either or both may be
                    // null.
                    override val acquirerStoreId = acquirerStoreId
                    override val storeId = storeId

                    // The description shows only one selector, and acquirerStoreId wins over
                    // storeId. For example, acquirerStoreId A1 with storeId 7 gives
                    // acquirer-store-id: 'A1', and with both null the detail passed to asString is
                    // null.
                    override fun toString(): String =
                            asString( "GetStore.call", requestCode, when {
                                acquirerStoreId != null -> "acquirer-store-id: '$acquirerStoreId'"
                                storeId != null -> "store-id: $storeId"
                                else -> null
                            } )

                    override fun onRequest( request: Request ) {
                        ClientUtil.onRequest( callback, request )
                    }

                    override fun onSuccess( request: Request, result: Store ) {
                        callback.invoke( result, null )
                    }

                    override fun onFailure( manager: Manager<*>, request: Request, failure: Failure ) {
                        callback.invoke( null, failure )
                    }
                }, requestCode ) { it.process() }

    }

}
