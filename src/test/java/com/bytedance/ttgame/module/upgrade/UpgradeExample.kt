/*
 * Runs a whole check as a host would. It starts the loopback stub server, points the SDK config at
 * it and gives a Robolectric activity an apk_channel meta-data entry. It then loads the service
 * through ServiceLoader and calls tryForceUpgrade. The answer arrives as a post to the main
 * looper, so the test idles that looper until a callback fires, prints the dialog's tip if one
 * exists, and stops the server.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.bytedance.ttgame.module.upgrade.api.IUpgradeCallBack
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult
import com.bytedance.ttgame.module.upgrade.impl.R
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.UpgradeServer
import java.io.File
import java.util.ServiceLoader

/**
 * The host's part, under Robolectric: mvn -B test -Dtest=UpgradeExample
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeExample {

    @Test
    fun run() {
        // The path is relative to the working directory, and the server rereads the file on every
        // request.
        val server = UpgradeServer(File("stubs/releases.json"))
        SdkCoreData.getInstance().config.apply { appId = "1001"; channelOp = "gp_op"; upgradeUrl = server.address }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The channel the service reads from the manifest; apk_gp later shows up as
        // package_version in the events.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("apk_channel", "apk_gp") }

        var answered = false
        // first() throws when no IUpgradeService provider is registered on the classpath.
        ServiceLoader.load(IUpgradeService::class.java).first().apply {
            setUpgradeCallBack(object : IUpgradeCallBack {
                override fun onUpgradeSuccess(result: UpgradeCheckResult) {
                    println("onUpgradeSuccess: $result")
                    answered = true
                }

                override fun onUpgradeFailed(code: Int, message: String?) {
                    println("onUpgradeFailed: $code $message")
                    answered = true
                }
            })
            tryForceUpgrade(activity)
        }
        // Robolectric's paused main looper runs posted tasks only when idled, so the loop idles it
        // until either callback sets answered.
        while (!answered) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        ShadowDialog.getLatestDialog()?.let { println("dialog: " + it.findViewById<TextView>(R.id.tv_tip).text) }
        server.stop()
    }
}
