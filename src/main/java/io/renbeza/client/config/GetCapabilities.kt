/*
 * Declares the action that asks a ConfigManager for the Capabilities, plus its static entry point.
 * call wraps the caller's callback in an anonymous object that is both a GetCapabilities and a
 * RequestHandlerOnRequest. It passes that object and the optional request code to
 * manager.requestFor, with a block that calls process on its argument. Outcomes reach the one
 * callback as a (result, null) or (null, failure) pair.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Capabilities
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CONFIG
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.Require
import support.asString

/**
 * Retrieves an overview of the [Capabilities].
 * @see [ConfigAction].
 * @see [ConfigManager.requestFor].
 */
@Require( privileges = [ CONFIG ] )
interface GetCapabilities : ConfigAction<Capabilities> {

    companion object Caller : Action.Caller {

        @JvmStatic
        @JvmOverloads
        @Require( privileges = [ CONFIG ] )
        fun call ( manager: ConfigManager, requestCode: Long? = null, callback: CallerCallback<Capabilities> ) : Boolean =
                manager.requestFor( object : GetCapabilities, RequestHandlerOnRequest {

                    override fun toString(): String =
                            asString( "GetCapabilities.call", requestCode )

                    override fun onRequest( request: Request ) {
                        ClientUtil.onRequest( callback, request )
                    }

                    override fun onSuccess( request: Request, result: Capabilities ) {
                        callback.invoke( result, null )
                    }

                    override fun onFailure( manager: Manager<*>, request: Request, failure: Failure ) {
                        callback.invoke( null, failure )
                    }
                }, requestCode ) { it.process() }
    }

}
