/*
 * Turns milestones of the upgrade flow into analytics events sent through SdkCoreData's sendLog,
 * with each event name held in a private constant. Methods that carry fields build a JSONObject
 * inside apply, catch JSONException there and report it through UpgradeLogger.logJsonError, then
 * hand the object to sendLog in let. Because the catch sits inside apply, the event is still sent
 * with whatever keys were added before the failure. Methods with nothing to report send an empty
 * JSONObject, and the flag-style methods encode their Boolean argument as strings rather than JSON
 * booleans.
 */
package optional.upgrade

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 版本更新事件上报类
 * 负责埋点事件的统一管理
 */
object UpgradeEventReporter {
    
    // 事件名称常量
    private const val CHECK_START_EVENT = "update_check_start"
    private const val CHECK_FINISH_EVENT = "update_check_finish"
    private const val QUIT_EVENT = "update_quit"
    private const val DOWNLOAD_START_EVENT = "update_download_start"
    private const val DOWNLOAD_FINISH_EVENT = "update_download_finsh"
    private const val JUMP_GOOGLE_REQUEST_EVENT = "update_jump_to_google_request"
    private const val CHECK_TAPTAP_CHANNEL_EVENT = "update_check_taptap_channel_package"
    private const val ENABLE_TAPTAP_EVENT = "update_check_enable_taptap"
    private const val CHECK_TAPTAP_STORE_EVENT = "update_check_taptap_store"
    private const val JUMP_TAPTAP_REQUEST_EVENT = "update_jump_to_taptap_request"
    private const val JUDGE_TYPE_RESULT_EVENT = "update_judge_type_result"
    private const val JUMP_BROWSER_REQUEST_EVENT = "update_jump_to_browser_request"
    private const val INTERNAL_UPDATE_REQUEST_EVENT = "update_internal_update_request"
    
    // is_continue 字段取值
    private const val FALSE_VALUE = "1"
    private const val TRUE_VALUE = "2"
    
    /**
     * 记录检查开始事件
     */
    fun logCheckStart(version: String?) {
        // org.json's put removes the key when the value is null, so a null version yields an event
        // with no package_version.
        JSONObject().apply {
            try {
                put("package_version", version)
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(CHECK_START_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录检查结束事件
     */
    fun logCheckFinish(checkInfo: UpgradeLogInfo) {
        JSONObject().apply {
            try {
                put("package_version", checkInfo.versionName)
                put("target_package_version", checkInfo.maxVersion)
                put("url", checkInfo.url)
                // Values are copied from UpgradeLogInfo unchanged; if any put throws, the later
                // keys are skipped but the event is still sent.
                put("is_success", checkInfo.isSuccess)
                put("error_msg", checkInfo.errorMsg)
                put("error_times", checkInfo.errorCount)
                put("error_code", checkInfo.errorCode)
                put("update_check_result", checkInfo.updateCheckResult)
                put("duration", checkInfo.duration)
                put("upgrade_type", checkInfo.upgradeType)
                // upgrade_section is a two-element array [minVersion, maxVersion], and maxVersion
                // also fills target_package_version above.
                put("upgrade_section", JSONArray(listOf(checkInfo.minVersion, checkInfo.maxVersion)))
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(CHECK_FINISH_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录退出事件
     */
    fun logQuit(isContinued: Boolean) {
        JSONObject().apply {
            try {
                // For example, logQuit(true) sends is_continue "2" and logQuit(false) sends "1".
                put("is_continue", if (isContinued) TRUE_VALUE else FALSE_VALUE)
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(QUIT_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录下载开始事件
     */
    fun logDownloadStart(packageVersion: String?, targetVersion: String?, url: String?, urlType: String?) {
        JSONObject().apply {
            try {
                put("package_version", packageVersion)
                put("target_package_version", targetVersion)
                put("url", url)
                // A null argument drops its key from the payload rather than storing a JSON null.
                put("url_type", urlType)
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(DOWNLOAD_START_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录下载结束事件
     */
    fun logDownloadFinish(downloadInfo: UpgradeLogBrief) {
        JSONObject().apply {
            try {
                put("package_version", downloadInfo.versionName)
                // target_package_version comes from maxVersion here too, matching logCheckFinish.
                put("target_package_version", downloadInfo.maxVersion)
                put("url", downloadInfo.url)
                put("url_type", downloadInfo.urlType)
                put("is_success", downloadInfo.isSuccess)
                put("duration", downloadInfo.duration)
                put("error_code", downloadInfo.errorCode)
                put("error_msg", downloadInfo.errorMsg)
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(DOWNLOAD_FINISH_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录跳转谷歌请求事件
     */
    fun logJumpToGoogle() {
        // This event carries no fields, so an empty JSONObject is sent.
        SdkCoreData.getInstance().sendLog(JUMP_GOOGLE_REQUEST_EVENT, JSONObject())
    }
    
    /**
     * 记录检查TapTap渠道事件
     */
    fun logCheckTaptapChannel(hasChannel: Boolean) {
        JSONObject().apply {
            try {
                // Sends result "1" when the channel check is true and "0" otherwise; the two
                // TapTap methods that follow use the same encoding.
                put("result", if (hasChannel) "1" else "0")
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(CHECK_TAPTAP_CHANNEL_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录启用TapTap事件
     */
    fun logEnableTaptap(isEnabled: Boolean) {
        JSONObject().apply {
            try {
                put("result", if (isEnabled) "1" else "0")
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(ENABLE_TAPTAP_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录检查TapTap商店事件
     */
    fun logCheckTaptapStore(hasStore: Boolean) {
        JSONObject().apply {
            try {
                put("result", if (hasStore) "1" else "0")
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(CHECK_TAPTAP_STORE_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录跳转TapTap请求事件
     */
    fun logJumpToTaptap() {
        SdkCoreData.getInstance().sendLog(JUMP_TAPTAP_REQUEST_EVENT, JSONObject())
    }
    
    /**
     * 记录判断类型结果事件
     */
    fun logJudgeTypeResult(isApk: Boolean) {
        JSONObject().apply {
            try {
                // result is "apk" for true and "h5" for false.
                put("result", if (isApk) "apk" else "h5")
            } catch (e: JSONException) {
                UpgradeLogger.logJsonError(e.toString())
            }
        }.let { jsonObject ->
            SdkCoreData.getInstance().sendLog(JUDGE_TYPE_RESULT_EVENT, jsonObject)
        }
    }
    
    /**
     * 记录跳转浏览器请求事件
     */
    fun logJumpToBrowser() {
        // These two request events, like the Google Play and TapTap jumps, carry an empty payload.
        SdkCoreData.getInstance().sendLog(JUMP_BROWSER_REQUEST_EVENT, JSONObject())
    }
    
    /**
     * 记录内置更新请求事件
     */
    fun logInternalUpdate() {
        SdkCoreData.getInstance().sendLog(INTERNAL_UPDATE_REQUEST_EVENT, JSONObject())
    }
}
