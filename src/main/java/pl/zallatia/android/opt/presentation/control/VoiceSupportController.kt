/*
 * Lets callers ask whether voice support is on and flip it.
 */
package pl.zallatia.android.opt.presentation.control

interface VoiceSupportController {

    fun isVoiceSupportActive(): Boolean

    fun toggleVoiceSupport()

}
