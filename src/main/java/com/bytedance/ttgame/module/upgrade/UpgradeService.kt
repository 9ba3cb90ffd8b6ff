/*
 * Performs the upgrade by opening the app's own store page in the Google Play app. Any exception
 * from building or starting the intent is caught and logged, so startUpgrade never throws.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bytedance.ttgame.module.upgrade.api.ICustomDialogUI
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import optional.upgrade.UpgradeEventReporter
import optional.upgrade.UpgradeLogger

internal class UpgradeService : BaseUpgradeService() {

    companion object {
        private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
        private const val GOOGLE_APP_DETAIL_PREFIX = "https://play.google.com/store/apps/details?id="
    }

    override fun startUpgrade(
        ctx: Activity,
        data: UpgradeCheckResponse.Data,
        customDialogUI: ICustomDialogUI?
    ) {
        try {
            UpgradeEventReporter.logJumpToGoogle()
            // Success is logged before startActivity, so a failed launch logs true and then false.
            UpgradeLogger.logJumpToGoogle(true)
            val uri = Uri.parse(GOOGLE_APP_DETAIL_PREFIX + ctx.packageName)
            Intent(Intent.ACTION_VIEW).apply {
                this.data = uri
                // Limits the intent to the Play Store app; without it installed, startActivity
                // throws ActivityNotFoundException, which the catch logs.
                setPackage(GOOGLE_PLAY_PACKAGE)
                ctx.startActivity(this)
            }
        } catch (e: Exception) {
            UpgradeLogger.logJumpToGoogle(false, e.toString())
        }
    }
}
