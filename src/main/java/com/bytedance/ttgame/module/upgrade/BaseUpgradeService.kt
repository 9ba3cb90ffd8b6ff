/*
 * Runs an upgrade check for an activity and sends its result to the host callback and then to
 * either a custom dialog or the default one. tryForceUpgrade reads the channel from the SDK config
 * and resolves the APK channel. It then starts an UpgradeChecker, whose success handler stores the
 * response in checkResponse. Confirming, through the default dialog or startForceUpgrade, passes
 * that stored data with the channel to the subclass's startUpgrade, while cancelling only logs.
 * Since channel and checkResponse are set by the check, startForceUpgrade and cancelUpgrade must
 * follow a successful check.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.content.Context
import com.bytedance.ttgame.module.upgrade.api.ICustomDialogUI
import com.bytedance.ttgame.module.upgrade.api.IUpgradeCallBack
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import optional.upgrade.ChannelResolver
import optional.upgrade.DialogClickType
import optional.upgrade.UpgradeCallback
import optional.upgrade.UpgradeChecker
import optional.upgrade.UpgradeDialogHelper
import optional.upgrade.UpgradeEventReporter
import optional.upgrade.UpgradeLogger

internal abstract class BaseUpgradeService : IUpgradeService {

    /**
     * Set from config.channelOp on every check and written into the response's channelId just
     * before startUpgrade.
     */
    private var channel: String? = null
    protected var mCallBack: IUpgradeCallBack? = null
    protected var mICustomDialogUI: ICustomDialogUI? = null

    /**
     * Assigned only in onCheckSuccess; reading it earlier throws
     * UninitializedPropertyAccessException, so startForceUpgrade, cancelUpgrade and a dialog
     * confirm need a prior successful check.
     */
    protected lateinit var checkResponse: UpgradeCheckResponse.Data

    override fun setUpgradeCallBack(callBack: IUpgradeCallBack?) {
        mCallBack = callBack
    }

    override fun setCustomDialog(customDialog: ICustomDialogUI?) {
        mICustomDialogUI = customDialog
    }

    override fun tryForceUpgrade(ctx: Activity) {
        startGsdkUpgrade(ctx)
    }

    private fun startGsdkUpgrade(activity: Activity) {
        val sdkCoreData = SdkCoreData.getInstance()
        val config = sdkCoreData.config
        channel = config.channelOp
        val apkChannel = ChannelResolver.resolve(activity)

        // call check API
        UpgradeChecker().apply {
            setCallback(object : UpgradeCallback {
                /**
                 * 检查成功，有更新
                 * @param result
                 */
                override fun onCheckSuccess(result: UpgradeCheckResponse.Data) {
                    // Stored before any callback runs, so startForceUpgrade or cancelUpgrade
                    // called from inside onUpgradeSuccess or customDialog find it set.
                    checkResponse = result

                    // The integer flags become booleans: forceUpdate 1 gives isForceUpdate true
                    // and any other value, 0 or 2 alike, gives false; antiHijacking is mapped the
                    // same way.
                    val upgradeCheckResult = UpgradeCheckResult(
                        channelId = result.channelId,
                        url = result.url,
                        bakUrl = result.bakUrl,
                        urlType = result.urlType,
                        text = result.text,
                        isForceUpdate = result.forceUpdate == 1,
                        forceUpdateType = result.forceUpdateType,
                        apkVersion = result.version,
                        minVersion = result.minVersion,
                        maxVersion = result.maxVersion,
                        antiHijacking = result.antiHijacking == 1,
                    )
                    mCallBack?.onUpgradeSuccess(upgradeCheckResult)
                    // The host callback has already run; exactly one dialog path follows, the
                    // custom one when set, otherwise the default.
                    if (mICustomDialogUI != null) {
                        mICustomDialogUI?.customDialog(upgradeCheckResult)
                    } else {
                        showDefaultDialog(activity, result)
                    }
                }

                /**
                 * 检查成功，无更新
                 */
                override fun onCheckNoUpdate() {
                    // No update and failure both run the notForceUpgrade hook first, then report
                    // -72002 or -72003; on failure only errorMsg is forwarded, not errorCode or
                    // errorCount.
                    notForceUpgrade(activity.application)
                    mCallBack?.onUpgradeFailed(-72002)
                }

                /**
                 * 检查失败
                 * @param errorCode
                 * @param errorMsg
                 * @param errorCount 失败次数
                 */
                override fun onCheckFailed(errorCode: Int, errorMsg: String, errorCount: Int) {
                    notForceUpgrade(activity.application)
                    mCallBack?.onUpgradeFailed(-72003, errorMsg)
                }
            })
        }.startCheck(activity, config.channelOp, config.appId, apkChannel)
    }

    protected fun showDefaultDialog(ctx: Activity, result: UpgradeCheckResponse.Data) {
        // When the activity is finishing no dialog appears, so neither confirm nor cancel logic
        // runs for this result.
        if (ctx.isFinishing) return
        UpgradeDialogHelper.showUpgradeDialog(ctx, result) { type, _ ->
            when (type) {
                DialogClickType.CONFIRM -> {
                    // Overwrites the server's channelId with the config channel before
                    // startUpgrade sees it.
                    result.channelId = channel
                    startUpgrade(ctx, result)  //升级的逻辑
                    // Reads checkResponse, which is the same object as result when the dialog
                    // comes from onCheckSuccess; a quit event is logged only for non-forced
                    // updates.
                    if (checkResponse.forceUpdate != 1) {
                        UpgradeEventReporter.logQuit(false)
                    }
                }
                // Cancel logs the click and, for non-forced updates, a quit with true.
                DialogClickType.CANCEL -> cancelUpgrade()
                else -> {}
            }
        }
    }

    /**
     * Path for custom dialogs: forwards the stored response and the custom dialog itself to
     * startUpgrade.
     */
    override fun startForceUpgrade(ctx: Activity) {
        UpgradeLogger.logClickConfirm()
        // Open url and upgrade
        checkResponse.channelId = channel
        startUpgrade(ctx, checkResponse, mICustomDialogUI)
        if (checkResponse.forceUpdate != 1) {
            UpgradeEventReporter.logQuit(false)
        }
    }

    override fun cancelUpgrade() {
        UpgradeLogger.logClickCancel()
        // Check forceUpdate
        if (checkResponse.forceUpdate != 1) {
            UpgradeEventReporter.logQuit(true)
        }
    }

    /**
     * customDialogUI defaults to null, so the default-dialog path passes none.
     */
    abstract fun startUpgrade(
        ctx: Activity,
        data: UpgradeCheckResponse.Data,
        customDialogUI: ICustomDialogUI? = null
    )

    // Hook for subclasses when the check ends without a forced upgrade.
    open fun notForceUpgrade(context: Context) {
    }

    /**
     * Clears only the callback; the custom dialog, channel and stored response stay.
     */
    fun onRelease() {
        mCallBack = null
    }
}
