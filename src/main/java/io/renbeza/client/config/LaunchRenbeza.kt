/*
 * Starts a launch request on a ConfigManager that reports a Boolean outcome. Caller.call builds an
 * anonymous LaunchRenbeza handler that answers the callback itself and hands it, with the request
 * code, to manager.requestFor. The setup block then copies any given locale and posData into the
 * request options before processing. The action argument is exposed through the interface
 * property, and the companion call only forwards to Caller.
 */
package io.renbeza.client.config

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.RenbezaSdk
import support.describeCall
import java.util.Locale

@Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
interface LaunchRenbeza : ConfigAction<Boolean> {

    @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.4.0")
    object Caller : Action.Caller {
        @Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
        @JvmOverloads
        fun call(manager: ConfigManager,
                 locale: Locale? = null,
                 @Compatibility(operator = RenbezaSdk.GreaterThan, outcome = Outcome.NULL, version = "1.9.12") action: String? = null,
                 posData: PersistableBundle? = null,
                 requestCode: Long? = null,
                 callback: CallerCallback<Boolean>) =
                manager.requestFor(
                    object : LaunchRenbeza, RequestHandlerOnRequest {
                        // Overrides the interface default of null, so the handler reports the
                        // action given to call.
                        override val action: String? = action

                        // Request events go straight to ClientUtil with the callback, because this
                        // handler has no base class to handle them first.
                        override fun onRequest(request: Request) {
                            ClientUtil.onRequest(callback, request)
                        }

                        // The callback gets exactly one of result or failure: null and the failure
                        // here, and a non-null Boolean with no failure on success.
                        override fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
                            callback.invoke(null, failure)
                        }

                        override fun onSuccess(request: Request, result: Boolean) {
                            callback.invoke(result, null)
                        }

                        // With action "home" the detail is action: 'home'; with a null action,
                        // null is passed as the detail.
                        override fun toString() = describeCall("LaunchRenbeza.call", requestCode, action?.let { "action: '$action'" })
                    }, requestCode) {
                    // A null argument leaves the option as it was instead of clearing it, so only
                    // supplied values change the request options.
                    if (locale != null) it.options.appLocale = locale
                    if (posData != null) it.options.posData = posData
                    // Processing comes after both assignments, so the request starts with its
                    // options already set.
                    it.process()
                }
    }

    /**
     * Defaults to null for implementations that do not override it.
     */
    @Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
    val action: String? get() = null


    companion object {

        @JvmField
        val caller = Caller

        /**
         * This uses the same defaults as Caller.call. Java overloads drop defaulted parameters
         * from the right, so call(manager, callback) passes no locale, action, posData or request
         * code.
         */
        @Require(privileges = [Privileges.LOGIN, Privileges.CONFIG])
        @JvmStatic
        @JvmOverloads
        fun call(
                manager: ConfigManager,
                locale: Locale? = null,
                @Compatibility(operator = RenbezaSdk.GreaterThan, outcome = Outcome.NULL, version = "1.9.12") action: String? = null,
                posData: PersistableBundle? = null,
                requestCode: Long? = null,
                callback: CallerCallback<Boolean>
        ) = caller.call(manager, locale, action, posData, requestCode, callback)

    }

}
