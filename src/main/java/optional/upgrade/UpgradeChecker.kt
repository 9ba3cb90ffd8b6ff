/*
 * Wraps one UpgradeRequester check with logging and timing. startCheck logs the start and records
 * the channel and start time in an UpgradeLogInfo. Each of the three outcomes then fills that
 * record, reports it through logCheckFinish and relays the outcome to the callback. setCallback
 * must be called before the outcome arrives; a null callback drops it silently.
 */
package optional.upgrade

import android.content.Context
import android.os.SystemClock
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

class UpgradeChecker {

    /**
     * isSuccess uses SUCCESS/FAILURE, and updateCheckResult uses OK/NONE.
     */
    companion object{
        private const val FLAG_SUCCESS = 1
        private const val FLAG_FAILURE = 0
        private const val FLAG_OK = 1
        private const val FLAG_NONE = 0
    }

    private var callback: UpgradeCallback? = null

    fun setCallback(listener: UpgradeCallback?) {
        this.callback = listener
    }

    fun startCheck(context: Context?, channelOp: String?, appId: String?, channel: String?) {
        UpgradeEventReporter.logCheckStart(channel)
        UpgradeLogger.logCheckStart(channelOp, appId, channel)
        val startTime = SystemClock.uptimeMillis()
        val upgradeLogInfo = UpgradeLogInfo()
        // versionName receives the channel argument, not a version number.
        upgradeLogInfo.versionName = channel

        UpgradeRequester.get()
            .check(context, channelOp, appId, channel, object : UpgradeCallback {
                override fun onCheckSuccess(result: UpgradeCheckResponse.Data) {
                    UpgradeLogger.logCheckNeedUpgrade(result)
                    // 如果 update_type 为 0，则使用数据中的 version 作为跳转版本
                    if (result.forceUpdateType == 0) {
                        result.maxVersion = result.version
                        result.minVersion = "0"

                    }
                    upgradeLogInfo.url = result.url
                    upgradeLogInfo.isSuccess = FLAG_SUCCESS
                    upgradeLogInfo.updateCheckResult = FLAG_OK
                    // Elapsed milliseconds of uptime since startCheck, truncated to Int; time in
                    // deep sleep is not counted.
                    upgradeLogInfo.duration = (SystemClock.uptimeMillis() - startTime).toInt()
                    upgradeLogInfo.upgradeType = result.forceUpdateType
                    upgradeLogInfo.maxVersion = result.maxVersion
                    upgradeLogInfo.minVersion = result.minVersion
                    UpgradeEventReporter.logCheckFinish(upgradeLogInfo)
                    callback?.onCheckSuccess(result)
                }

                // url, upgradeType and the version range keep their defaults: null, -1, "0" and
                // "".
                override fun onCheckNoUpdate() {
                    UpgradeLogger.logCheckNoUpgrade()
                    upgradeLogInfo.isSuccess = FLAG_SUCCESS
                    upgradeLogInfo.duration = (SystemClock.uptimeMillis() - startTime).toInt()
                    upgradeLogInfo.updateCheckResult = FLAG_NONE
                    UpgradeEventReporter.logCheckFinish(upgradeLogInfo)
                    callback?.onCheckNoUpdate()
                }

                override fun onCheckFailed(errorCode: Int, errorMsg: String, errorCount: Int) {
                    UpgradeLogger.logCheckFailed(errorCode, errorMsg)
                    upgradeLogInfo.isSuccess = FLAG_FAILURE
                    upgradeLogInfo.duration = (SystemClock.uptimeMillis() - startTime).toInt()
                    upgradeLogInfo.errorCode = errorCode
                    upgradeLogInfo.errorMsg = errorMsg
                    upgradeLogInfo.errorCount = errorCount
                    // No update and failure both record NONE here, so only isSuccess tells them
                    // apart in the report.
                    upgradeLogInfo.updateCheckResult = FLAG_NONE
                    UpgradeEventReporter.logCheckFinish(upgradeLogInfo)
                    callback?.onCheckFailed(errorCode, errorMsg, errorCount)
                }
            })
    }
}
