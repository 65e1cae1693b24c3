/*
 * Declares the action that requests the runtime as a list of strings, plus its static entry point
 * call. call submits an anonymous GetRuntime handler and the optional request code to
 * manager.requestFor, with a block that calls process on it, and returns requestFor's Boolean. The
 * list reaches the callback with a null failure, and a failure arrives with a null list, so the
 * callback must check which argument is set.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CONFIG
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaSdk
import support.asString

/**
 * Requests the runtime as a list of strings.
 */
@Compatibility( RenbezaSdk.GreaterOrEqualThan, "1.4.0" )
@Require( privileges = [ CONFIG ] )
interface GetRuntime : ConfigAction<List<String>> {

    companion object Caller : Action.Caller {

        @JvmStatic
        @JvmOverloads
        @Require( privileges = [ CONFIG ] )
        fun call( manager : ConfigManager, requestCode : Long? = null, callback: CallerCallback<List<String>> ): Boolean =
            manager.requestFor(object : GetRuntime, RequestHandlerOnRequest {
                override fun toString(): String = asString( "GetRuntime.call", requestCode )

                override fun onRequest( request: Request ) {
                    ClientUtil.onRequest( callback, request )
                }

                override fun onSuccess( request: Request, result: List<String> ) {
                    callback.invoke( result, null )
                }

                override fun onFailure( manager: Manager<*>, request: Request, failure: Failure ) {
                    callback.invoke( null, failure )
                }
            }, requestCode ) { it.process() }
    }
}
