/*
 * Writes readable diagnostics for the upgrade flow through one SdkLogger created with the service
 * tag, with each method choosing a sub-tag constant and formatting its arguments into a message.
 * Most methods log at info level. The TapTap install check and the browser and Google Play jumps
 * switch to error level when their flag is false, download failures and JSON errors always log as
 * errors, and the view-type and dialog-tag messages use debug. UpgradeEventReporter calls
 * logJsonError when it cannot build an event payload.
 */
package optional.upgrade

import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import g.base.SdkLogger

/**
 * 版本更新日志记录类
 * 负责所有业务日志的统一输出
 */
object UpgradeLogger {
    
    // SDK日志标签常量
    private const val SERVICE_TAG = "gsdk_upgrade_service"
    private const val CHECK_START_TAG = "check_start"
    private const val CHECK_RESULT_TAG = "check_result"
    private const val CLICK_CONFIRM_TAG = "click_confirm"
    private const val CLICK_CANCEL_TAG = "click_cancel"
    private const val CHECK_CHANNEL_TAPTAP_TAG = "check_channel_taptap"
    private const val CHECK_INSTALL_TAPTAP_TAG = "check_install_taptap"
    private const val JUMP_TO_BROWSER_TAG = "jump2Browser"
    private const val CHECK_NET_WORK_TAG = "check_net_work"
    private const val CHECK_SETTINGS_TAG = "check_settings"
    private const val START_DOWNLOAD_TAG = "start_download"
    private const val DOWNLOAD_SUCCESS_TAG = "download_success"
    private const val DOWNLOAD_FAILED_TAG = "download_failed"
    private const val DATA_LOG_JSON_ERROR_TAG = "data_log_json_error"
    private const val SHOW_VIEW_TYPE_TAG = "show_view_type"
    private const val SHOW_DIALOG_TAG_TAG = "show_dialog_tag"
    
    // 日志记录器实例
    private val logger = SdkLogger(SERVICE_TAG)
    
    /**
     * 输出检查开始日志
     */
    fun logCheckStart(channel: String?, aid: String?, version: String?) {
        logger.logInfo(CHECK_START_TAG, "channel = $channel, aid = $aid, version = $version")
    }
    
    /**
     * 输出需要更新检查结果日志
     */
    fun logCheckNeedUpgrade(checkInfo: UpgradeCheckResponse.Data) {
        // The message content relies on the toString of UpgradeCheckResponse.Data.
        logger.logInfo(CHECK_RESULT_TAG, "need upgrade, checkResult = $checkInfo")
    }
    
    /**
     * 输出不需要更新检查结果日志
     */
    fun logCheckNoUpgrade() {
        logger.logInfo(CHECK_RESULT_TAG, "not need upgrade")
    }
    
    /**
     * 输出检查失败日志
     */
    fun logCheckFailed(errorCode: Int, errorMsg: String) {
        // Logged at info level under CHECK_RESULT_TAG, the same tag used for the two other check
        // outcomes.
        logger.logInfo(CHECK_RESULT_TAG, "check failed, errorCode = $errorCode, errorMsg = $errorMsg")
    }
    
    /**
     * 输出确认更新日志
     */
    fun logClickConfirm() {
        logger.logInfo(CLICK_CONFIRM_TAG, "selected upgrade")
    }
    
    /**
     * 输出取消更新日志
     */
    fun logClickCancel() {
        logger.logInfo(CLICK_CANCEL_TAG, "select not upgrade")
    }
    
    /**
     * 输出TapTap渠道检查日志
     */
    fun logCheckTaptapChannel(channel: String, mainChannel: String, pangolinChannel: String, taptapState: Int) {
        // taptapState is printed as its raw Int value, with no mapping to a label.
        logger.logInfo(
            CHECK_CHANNEL_TAPTAP_TAG,
            "主包渠道 = $mainChannel, " +
                            "二级 = $channel, " +
                            "穿山甲渠道 = $pangolinChannel, " +
                            "是否开启taptap = $taptapState"
        )
    }
    
    /**
     * 输出TapTap安装检查日志
     */
    fun logInstallTaptapCheck(isInstalled: Boolean, errorMsg: String? = "") {
        // errorMsg is printed only when the app is not installed; the default "" leaves an empty
        // suffix, while a null is printed by the template as "null".
        if (isInstalled) {
            logger.logInfo(CHECK_INSTALL_TAPTAP_TAG, "是否安装 = $isInstalled")
        } else {
            logger.logError(CHECK_INSTALL_TAPTAP_TAG, "是否安装 = $isInstalled, 错误信息 = $errorMsg")
        }
    }
    
    /**
     * 输出跳转浏览器日志
     */
    fun logJumpToBrowser(success: Boolean, errorMsg: String? = "") {
        if (success) {
            logger.logInfo(JUMP_TO_BROWSER_TAG, "跳转到浏览器")
        } else {
            // On failure only errorMsg itself is logged, with no fixed text, and a null value is
            // passed straight to logError.
            logger.logError(JUMP_TO_BROWSER_TAG, errorMsg)
        }
    }
    
    /**
     * 输出跳转谷歌日志
     */
    fun logJumpToGoogle(success: Boolean, errorMsg: String? = "") {
        if (success) {
            // Google Play jumps share JUMP_TO_BROWSER_TAG with browser jumps, so only the message
            // text tells the two apart.
            logger.logInfo(JUMP_TO_BROWSER_TAG, "跳转到Google play")
        } else {
            logger.logError(JUMP_TO_BROWSER_TAG, errorMsg)
        }
    }
    
    /**
     * 输出网络状态日志
     */
    fun logNetworkState(networkState: Int) {
        logger.logInfo(CHECK_NET_WORK_TAG, "网络状态 = $networkState")
    }
    
    /**
     * 输出反劫持检查日志
     */
    fun logSettingsCheck(isEnabled: Boolean, config: String? = null) {
        // config defaults to null, which the string template prints as "null".
        logger.logInfo(
            CHECK_SETTINGS_TAG,
            "是否开启反劫持 = $isEnabled, 反劫持配置 = $config"
        )
    }
    
    /**
     * 输出开始下载日志
     */
    fun logStartDownload(callbackInfo: String? = null) {
        // A null callbackInfo marks the call that starts the download; a non-null value logs the
        // callback's reply.
        if (callbackInfo == null) {
            logger.logInfo(START_DOWNLOAD_TAG, "调用开启下载")
        } else {
            logger.logInfo(START_DOWNLOAD_TAG, "开启下载回调 = $callbackInfo")
        }
    }
    
    /**
     * 输出下载成功日志
     */
    fun logDownloadSuccess() {
        logger.logInfo(DOWNLOAD_SUCCESS_TAG, "下载成功")
    }
    
    /**
     * 输出下载失败日志
     */
    fun logDownloadFailed(errorMsg: String) {
        logger.logError(DOWNLOAD_FAILED_TAG, "下载失败 = $errorMsg")
    }
    
    /**
     * 输出JSON错误日志
     */
    fun logJsonError(errorMsg: String) {
        logger.logError(DATA_LOG_JSON_ERROR_TAG, errorMsg)
    }
    
    /**
     * 输出视图类型日志
     */
    fun logShowViewType(showCustomUI: Boolean) {
        // View-type and dialog-tag messages use debug level rather than info.
        logger.logDebug(SHOW_VIEW_TYPE_TAG, "是否显示的自定义UI = $showCustomUI")
    }
    
    /**
     * 输出标签日志
     */
    fun logShowDialogTag(dialogTag: String) {
        logger.logDebug(SHOW_DIALOG_TAG_TAG, "显示的dialog = $dialogTag")
    }
}
