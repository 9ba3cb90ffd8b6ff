// Stand-in for the SDK core's SdkCoreData, which the game's SDK provides: it holds the config that
// the host sets at start and writes each event through android.util.Log instead of reporting it.
package com.bytedance.ttgame.sdk.module.core.internal

import android.util.Log
import org.json.JSONObject

class SdkCoreData private constructor() {

    class Config {
        var appId: String? = null
        var channelOp: String? = null

        /** Address of the upgrade check server, such as http://127.0.0.1:8080 */
        var upgradeUrl: String? = null
    }

    val config = Config()

    fun sendLog(event: String, params: JSONObject) {
        Log.i("SdkCoreData", "$event $params")
    }

    companion object {
        private val instance = SdkCoreData()

        @JvmStatic
        fun getInstance() = instance
    }
}
