/*
 * Maps recognised speech text to command codes and single digits by substring matching against
 * localized string resources. Each static method gets the app's Resources through the Application
 * singleton on every call. It then tests the phrases in a fixed order, so the first phrase found
 * in the text decides the result. getCommand yields one of the COMMAND_ codes or 0, and isNumeric
 * and getNumber test the digit words.
 */
package pl.zallatia.android.wapromobile.voice

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R

class CommandChecker {
    companion object {
        /**
         * Codes that getCommand returns; 0 means the text matched none of them.
         */
        @JvmField var COMMAND_START = 1
        @JvmField var COMMAND_PICKED = 2
        @JvmField var COMMAND_CONTINUE = 3
        @JvmField var COMMAND_PREVIOUS = 4
        @JvmField var COMMAND_REPEAT = 5
        @JvmField var COMMAND_SAVE = 6
        @JvmField var COMMAND_CLEAR = 7
        @JvmField var COMMAND_YES = 8
        @JvmField var COMMAND_NO = 9
        @JvmField var COMMAND_STOCKTAKING = 10
        @JvmField var COMMAND_REPEAT_DETAIL = 11
        @JvmField var COMMAND_CLEAR_SINGLE = 12
        @JvmField var COMMAND_COMMAND = 13


        /**
         * The order of checks matters: text holding both the start phrase and the save phrase
         * returns COMMAND_START, because that branch is tested first. A phrase also matches inside
         * a longer word, since contains is a plain substring test.
         */
        @JvmStatic
        fun getCommand(text: String) : Int {
            var resources = Application.getInstance().getApplication().resources
            when {
                text.contains(resources.getString(R.string.CommandStart)) -> return COMMAND_START
                text.contains(resources.getString(R.string.CommandPicked)) -> return COMMAND_PICKED
                text.contains(resources.getString(R.string.CommandContinue)) -> return COMMAND_CONTINUE
                text.contains(resources.getString(R.string.CommandPrevious)) -> return COMMAND_PREVIOUS
                text.contains(resources.getString(R.string.CommandRepeat)) -> return COMMAND_REPEAT
                text.contains(resources.getString(R.string.CommandSave)) -> return COMMAND_SAVE
                text.contains(resources.getString(R.string.CommandClear)) -> return COMMAND_CLEAR
                text.contains(resources.getString(R.string.yes)) -> return COMMAND_YES
                text.contains(resources.getString(R.string.no)) -> return COMMAND_NO
                text.contains(resources.getString(R.string.Stocktaking)) -> return COMMAND_STOCKTAKING
                text.contains(resources.getString(R.string.CommandRepeatDetail)) -> return COMMAND_REPEAT_DETAIL
                text.contains(resources.getString(R.string.CommandClearSingle)) -> return COMMAND_CLEAR_SINGLE
                text.contains(resources.getString(R.string.CommandCommand)) -> return COMMAND_COMMAND
            }
            // Reached when none of the thirteen phrases occurs in the text.
            return 0
        }

        /**
         * Unlike getNumber, this also accepts the zero word, so text whose only digit word is zero
         * gives true here.
         */
        @JvmStatic
        fun isNumeric(text: String) : Boolean {
            var resources = Application.getInstance().getApplication().resources
            when {
                text.contains(resources.getString(R.string.one)) -> return true
                text.contains(resources.getString(R.string.two)) -> return true
                text.contains(resources.getString(R.string.three)) -> return true
                text.contains(resources.getString(R.string.four)) -> return true
                text.contains(resources.getString(R.string.five)) -> return true
                text.contains(resources.getString(R.string.six)) -> return true
                text.contains(resources.getString(R.string.seven)) -> return true
                text.contains(resources.getString(R.string.eight)) -> return true
                text.contains(resources.getString(R.string.nine)) -> return true
                text.contains(resources.getString(R.string.zero)) -> return true
            }
            return false
        }

        /**
         * Picks by check order, not by position in the text: text containing the words for seven
         * and three returns 3.
         */
        @JvmStatic
        fun getNumber(text: String) : Int {
            var resources = Application.getInstance().getApplication().resources
            when {
                text.contains(resources.getString(R.string.one)) -> return 1
                text.contains(resources.getString(R.string.two)) -> return 2
                text.contains(resources.getString(R.string.three)) -> return 3
                text.contains(resources.getString(R.string.four)) -> return 4
                text.contains(resources.getString(R.string.five)) -> return 5
                text.contains(resources.getString(R.string.six)) -> return 6
                text.contains(resources.getString(R.string.seven)) -> return 7
                text.contains(resources.getString(R.string.eight)) -> return 8
                text.contains(resources.getString(R.string.nine)) -> return 9
            }
            // Returned both when no digit word is found and when only the zero word is present.
            return 0
        }
    }
}
