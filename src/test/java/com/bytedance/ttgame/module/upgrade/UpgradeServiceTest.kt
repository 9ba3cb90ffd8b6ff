/*
 * Drives the IUpgradeService implementation found by ServiceLoader against the loopback stub
 * server. It checks what reaches the host callback, the dialog, the store intent and the events
 * logged through SdkCoreData. JUnit builds a new instance per test, so each test gets its own
 * server on a free port, its own activity and its own service. setUp points the config at that
 * server, sets the apk_channel meta-data and records callbacks into heard; check() sets the app id
 * that picks a release from the releases file.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.module.upgrade.api.ICustomDialogUI
import com.bytedance.ttgame.module.upgrade.api.IUpgradeCallBack
import com.bytedance.ttgame.module.upgrade.api.IUpgradeService
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult
import com.bytedance.ttgame.module.upgrade.impl.R
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import optional.upgrade.sentEvents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.UpgradeServer
import java.io.File
import java.util.ServiceLoader

@RunWith(RobolectricTestRunner::class)
class UpgradeServiceTest {
    private val server = UpgradeServer(File("stubs/releases.json"))
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val service = ServiceLoader.load(IUpgradeService::class.java).first()
    /**
     * Holds, in order, each UpgradeCheckResult given to success and each code-to-message Pair
     * given to failure.
     */
    private val heard = mutableListOf<Any?>()

    @Before
    fun setUp() {
        SdkCoreData.getInstance().config.apply { channelOp = "gp_op"; upgradeUrl = server.address }
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("apk_channel", "apk_gp") }
        service.setUpgradeCallBack(object : IUpgradeCallBack {
            override fun onUpgradeSuccess(result: UpgradeCheckResult) { heard += result }
            override fun onUpgradeFailed(code: Int, message: String?) { heard += code to message }
        })
    }

    @After
    fun tearDown() {
        server.stop()
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    /** Checks as the host does at start and waits until the answer is handled on the main thread. */
    private fun check(appId: String): Dialog? {
        SdkCoreData.getInstance().config.appId = appId
        // The wait is on the update_check_finish count growing past this baseline, not on a
        // callback, since a released service sends none.
        val finished = sentEvents("update_check_finish").size
        service.tryForceUpgrade(activity)
        val deadline = System.currentTimeMillis() + 10_000
        // Answers are posted to the main looper, which Robolectric runs only when idled; after 10
        // seconds the loop gives up, and the assertions fail instead of hanging.
        while (sentEvents("update_check_finish").size == finished && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // takeIf drops a dialog dismissed earlier, so null means none is up now, as with no update
        // or a custom dialog.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    @Test
    fun updateReachesTheHostThenTheDialog() {
        val dialog = check("1001")!!

        val result = heard.single() as UpgradeCheckResult
        // The result's channel is gp, while the events below carry the manifest's apk_gp.
        assertEquals("gp" to "Version 1.1.0 brings new levels.", result.channelId to result.text)
        assertFalse(result.isForceUpdate)
        assertTrue(result.antiHijacking)
        assertEquals(listOf("1.1.0", "1.1.0", "0"), listOf(result.apkVersion, result.maxVersion, result.minVersion))
        assertEquals(result.text, dialog.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals("apk_gp", sentEvents("update_check_start").single().getString("package_version"))
        val finish = sentEvents("update_check_finish").single()
        // Both flags are 1 when an update is found; with no update, update_check_result is 0.
        assertEquals(listOf(1, 1, "apk_gp"), listOf(finish["is_success"], finish["update_check_result"], finish["package_version"]))
    }

    @Test
    fun noUpdateIsReportedAsFailedWithItsOwnCode() {
        // The stub offers data only when the asking version code is below the release's; 2 is not,
        // so the answer has no data.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).longVersionCode = 2

        assertNull(check("1001"))
        // No update reaches the host as a failure with -72002 and a null message.
        assertEquals(listOf(-72002 to null), heard)
        val finish = sentEvents("update_check_finish").single()
        assertEquals(1 to 0, finish["is_success"] to finish["update_check_result"])
    }

    @Test
    fun failedChecksAreReportedAndCounted() {
        // App 9999 is not in the releases file, so the stub answers code 1001, which the event
        // keeps as error_code.
        check("9999")
        val refused = sentEvents("update_check_finish").single()
        assertEquals(0 to 1001, refused["is_success"] to refused["error_code"])
        server.stop()
        check("1001")

        // The host sees -72003 both for the server's refusal, with the server's message, and for
        // the connection error after the server stops.
        assertEquals(listOf(-72003 to "unknown app_id 9999"), heard.take(1))
        assertEquals(-72003, (heard[1] as Pair<*, *>).first)
        assertTrue((heard[1] as Pair<*, *>).second.toString().contains("ConnectException"))
        val unreachable = sentEvents("update_check_finish")[1]
        // Compared relatively because the failure count is a running total; only the step of one
        // between two failures is fixed.
        assertEquals(refused.getInt("error_times") + 1, unreachable["error_times"])
    }

    @Test
    fun confirmOpensTheStorePageOfTheAppItself() {
        check("1001")!!.findViewById<Button>(R.id.btn_confirm).performClick()

        // Confirm starts a view intent for this package's Play Store page, pinned to the store
        // app.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", intent.dataString)
        assertEquals("com.android.vending", intent.`package`)
        assertEquals(1, sentEvents("update_jump_to_google_request").size)
        // Confirm sends is_continue 1, while cancel and back send 2, and the dialog is closed
        // afterwards.
        assertEquals("1", sentEvents("update_quit").single().getString("is_continue"))
        assertNull(ShadowDialog.getLatestDialog().takeIf { it.isShowing })
    }

    @Test
    fun cancelAndBackOnANonForcedDialogSendQuit() {
        check("1001")!!.findViewById<Button>(R.id.btn_cancel).performClick()
        // Cancel closed the first dialog, so this check shows a new one, which back dismisses
        // because it is not forced.
        check("1001")!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("2", "2"), sentEvents("update_quit").map { it.getString("is_continue") })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun forcedDialogOnlyExitsTheGame() {
        // App 1002's release gives a forced dialog: cancel reads Exit, back leaves it up, and
        // cancel finishes the activity with no update_quit event.
        val dialog = check("1002")!!
        val cancel = dialog.findViewById<Button>(R.id.btn_cancel)
        assertEquals("Exit", cancel.text.toString())

        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        cancel.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(sentEvents("update_quit").isEmpty())
    }

    @Test
    fun customDialogReplacesTheDefaultOne() {
        val shown = mutableListOf<UpgradeCheckResult>()
        service.setCustomDialog(object : ICustomDialogUI {
            override fun customDialog(result: UpgradeCheckResult) { shown += result }
        })

        // With a custom dialog set, no default dialog shows, and the custom one receives exactly
        // what the host callback receives.
        assertNull(check("1001"))
        assertEquals(heard, shown)
        // startForceUpgrade and cancelUpgrade do what confirm and cancel do in the default dialog,
        // including is_continue 1 and 2.
        service.startForceUpgrade(activity)
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
        service.cancelUpgrade()
        assertEquals(listOf("1", "2"), sentEvents("update_quit").map { it.getString("is_continue") })
    }

    @Test
    fun missingStoreAppIsCaughtAndLogged() {
        // With this set, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, as here where no store app is installed.
        shadowOf(activity.application).checkActivities(true)

        check("1001")!!.findViewById<Button>(R.id.btn_confirm).performClick()

        val jump = ShadowLog.getLogsForTag("gsdk_upgrade_service").filter { it.msg.startsWith("jump2Browser") }
        // Two jump2Browser lines are logged; the second carries the caught exception.
        assertEquals(2, jump.size)
        assertTrue(jump[1].msg.contains("ActivityNotFoundException"))
    }

    @Test
    fun releaseDropsOnlyTheCallback() {
        (service as BaseUpgradeService).onRelease()

        // onRelease clears only the host callback: the dialog still shows and heard stays empty.
        assertTrue(check("1001")!!.isShowing)
        assertTrue(heard.isEmpty())
    }
}
