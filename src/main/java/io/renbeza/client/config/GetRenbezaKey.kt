/*
 * Declares the action that requests a RenbezaKey of a chosen RenbezaKeyType, needing both LOGIN
 * and CONFIG, plus its static entry point. call builds an anonymous handler that carries the
 * requested type. It submits that handler with the optional request code through
 * manager.requestFor, with a block that calls process. The outcome goes to one callback: the key
 * with a null failure, or a null key with the failure.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CONFIG
import io.renbeza.client.Privileges.LOGIN
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.meta.Require
import support.asString

/**
 * Requests a [RenbezaKey] of a given [RenbezaKeyType].
 * @see [ConfigAction].
 * @see [ConfigManager.requestFor].
 */
@Require( privileges = [ LOGIN, CONFIG ] )
interface GetRenbezaKey : ConfigAction<RenbezaKey> {

    /**
     * Defaults to PASSWORD, matching call's default, so an implementation that does not override
     * it asks for a password key.
     */
    val type : RenbezaKeyType get() = RenbezaKeyTypes.PASSWORD

    companion object Caller : Action.Caller {

        @JvmStatic
        @JvmOverloads
        @Require( privileges = [ LOGIN, CONFIG ] )
        fun call ( manager: ConfigManager, type: RenbezaKeyType = RenbezaKeyTypes.PASSWORD, requestCode: Long? = null, callback: CallerCallback<RenbezaKey> ) : Boolean =
                manager.requestFor( object : GetRenbezaKey, RequestHandlerOnRequest {

                    // Holds the type argument given to call, so toString reports the type that
                    // call received.
                    override val type: RenbezaKeyType = type

                    override fun toString(): String =
                            asString( "GetRenbezaKey.call", requestCode, "type: ${this.type}" )

                    override fun onRequest( request: Request ) {
                        ClientUtil.onRequest( callback, request )
                    }

                    override fun onSuccess( request: Request, result: RenbezaKey ) {
                        callback.invoke( result, null )
                    }

                    override fun onFailure( manager: Manager<*>, request: Request, failure: Failure ) {
                        callback.invoke( null, failure )
                    }
                }, requestCode ) { it.process() }
    }

}
