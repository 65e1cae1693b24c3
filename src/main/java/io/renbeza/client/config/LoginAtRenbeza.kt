/*
 * Starts a login request on a ConfigManager that reports a Boolean outcome and is also typed as
 * MustRemainInBackground. Caller.call passes the request code, the process flag and an anonymous
 * handler to requestWithOptions. That call's options block changes the options only when a locale
 * is given. The handler extends BaseRequestHandler, routes request and abort events through
 * ClientUtil, and answers the callback on success or failure; the companion call only forwards to
 * Caller.
 */
package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.Require
import requests.requestWithOptions
import support.BaseRequestHandler
import support.describeCall
import java.util.Locale

@Require(privileges = [Privileges.LOGIN])
interface LoginAtRenbeza : ConfigAction<Boolean>, MustRemainInBackground<Boolean> {

    object Caller : Action.Caller {
        @Require(privileges = [Privileges.LOGIN])
        @JvmOverloads
        fun call(manager: ConfigManager,
                 force: Boolean = false,
                 locale: Locale? = null,
                 process: Boolean? = true,
                 requestCode: Long? = null,
                 callback: CallerCallback<Boolean>) =
                manager.requestWithOptions(requestCode, process,
                    object : BaseRequestHandler(), LoginAtRenbeza, RequestHandlerOnRequest, RequestHandlerOnAbort {
                        // Carries the force argument into the interface property, whose own
                        // default is false.
                        override val force: Boolean = force

                        // Request events reach ClientUtil together with the caller's callback.
                        override fun onRequest(request: Request) {
                            ClientUtil.onRequest(callback, request)
                        }

                        // Abort notifications, with their aborted flag and failure, are relayed to
                        // ClientUtil along with the callback.
                        override fun onAbort(request: Request, aborted: Boolean, failure: Failure) {
                            ClientUtil.onAbort(callback, request, aborted, failure)
                        }

                        // The base handler sees the failure before the callback receives null and
                        // the failure.
                        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                            super<BaseRequestHandler>.onFailure(manager, request, failure)
                            callback.invoke(null, failure)
                        }

                        // On success the callback receives the Boolean result with a null failure.
                        override fun onSuccess(request: Request, result: Boolean) {
                            callback.invoke(result, null)
                        }

                        // Only the call name and request code are described; force, locale and
                        // process do not appear.
                        override fun toString() = describeCall("LoginAtRenbeza.call", requestCode)
                    }) { _, options ->
                    // Only the app locale is applied to the request options.
                    if (locale != null) options.appLocale = locale
                }
    }

    /**
     * Defaults to false, so an implementation that does not override it leaves force off.
     */
    val force: Boolean get() = false

    companion object {

        @JvmField
        val caller = Caller

        /**
         * process defaults to true here, as in Caller.call; an explicit null is passed on
         * unchanged to requestWithOptions.
         */
        @Require(privileges = [Privileges.LOGIN])
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                force: Boolean = false,
                locale: Locale? = null,
                process: Boolean? = true,
                requestCode: Long? = null,
                callback: CallerCallback<Boolean>
        ) =  caller.call(manager, force, locale, process, requestCode, callback)

    }

}
