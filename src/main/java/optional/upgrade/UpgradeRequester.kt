/*
 * Builds the check URL from the app's version code and the given ids, then fetches and parses it
 * on a fresh thread. It then posts to the main looper to call exactly one UpgradeCallback method.
 * The single shared instance keeps the failure count, which nothing here resets.
 */
package optional.upgrade

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Asks the upgrade server at the SDK config's upgradeUrl, off the main thread, and answers on the
 * main thread.
 */
class UpgradeRequester private constructor() {

    companion object {
        /**
         * Reported when the fetch or parse throws; it is the same number that a response without a
         * code carries.
         */
        private const val ERROR_NETWORK = -1
        private val instance = UpgradeRequester()

        @JvmStatic
        fun get() = instance
    }

    /**
     * Failed checks so far, counted on the main thread.
     */
    private var errorCount = 0

    fun check(context: Context?, channelOp: String?, appId: String?, channel: String?, callback: UpgradeCallback) {
        val versionCode = context?.run { packageManager.getPackageInfo(packageName, 0).longVersionCode }
        // Entries keep map order and null becomes empty, so for app id 1001, op gp_op, and a null
        // channel and context, the query is app_id=1001&channel_op=gp_op&channel=&version_code=.
        val query = mapOf("app_id" to appId, "channel_op" to channelOp, "channel" to channel, "version_code" to versionCode)
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")}" }
        val url = SdkCoreData.getInstance().config.upgradeUrl + "/check?" + query
        thread {
            // runCatching catches connection errors, bad URLs and non-JSON bodies alike, so every
            // failure still reaches the branch on the main thread.
            val answer = runCatching { UpgradeCheckResponse(JSONObject(URL(url).readText())) }
            Handler(Looper.getMainLooper()).post {
                val response = answer.getOrNull()
                when {
                    // The message is the Throwable's toString, its class name and then its
                    // message, so a refused connection names ConnectException.
                    response == null -> callback.onCheckFailed(ERROR_NETWORK, answer.exceptionOrNull().toString(), ++errorCount)
                    // Pre-increment, so the first failure reports a count of 1.
                    response.code != 0 -> callback.onCheckFailed(response.code, response.message, ++errorCount)
                    response.data == null -> callback.onCheckNoUpdate()
                    else -> callback.onCheckSuccess(response.data)
                }
            }
        }
    }
}
