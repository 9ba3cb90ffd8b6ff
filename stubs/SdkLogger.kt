// Stand-in for the SDK's logger, which the game's SDK provides: writes each line through
// android.util.Log under the given tag, at the level of the call.
package g.base

import android.util.Log

class SdkLogger(private val tag: String) {

    fun logInfo(subTag: String, message: String?) {
        Log.i(tag, "$subTag: $message")
    }

    fun logError(subTag: String, message: String?) {
        Log.e(tag, "$subTag: $message")
    }

    fun logDebug(subTag: String, message: String?) {
        Log.d(tag, "$subTag: $message")
    }
}
