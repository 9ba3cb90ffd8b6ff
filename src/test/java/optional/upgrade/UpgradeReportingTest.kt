/*
 * Checks that UpgradeEventReporter's events reach SdkCoreData.sendLog with their fields, and that
 * UpgradeLogger's lines reach the SDK logger at their levels; both are read back from ShadowLog.
 */
package optional.upgrade

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UpgradeReportingTest {

    @Test
    fun eventsReachSendLogWithTheirFields() {
        // Min and max versions are sent as a two-item upgrade_section array, and the max is also
        // sent as target_package_version.
        UpgradeEventReporter.logCheckFinish(UpgradeLogInfo().apply { minVersion = "1.0"; maxVersion = "2.0" })
        // logQuit(true) is sent as is_continue 2.
        UpgradeEventReporter.logQuit(true)
        UpgradeEventReporter.logDownloadFinish(UpgradeLogBrief().apply {
            url = "https://example.com/a.apk"; maxVersion = "2.0"; errorCode = 7; errorMsg = "timeout"; duration = 30
        })

        val finish = sentEvents("update_check_finish").single()
        assertEquals("[\"1.0\",\"2.0\"]", finish.getJSONArray("upgrade_section").toString())
        assertEquals("2.0", finish.getString("target_package_version"))
        assertEquals("2", sentEvents("update_quit").single().getString("is_continue"))
        // sentEvents matches the event name exactly, so this string must match the reporter's
        // spelling.
        val download = sentEvents("update_download_finsh").single()
        assertEquals("2.0 https://example.com/a.apk 7 timeout 30", listOf("target_package_version", "url",
            "error_code", "error_msg", "duration").joinToString(" ") { download.getString(it) })
    }

    @Test
    fun linesReachSdkLoggerAtTheirLevel() {
        UpgradeLogger.logCheckNoUpgrade()
        UpgradeLogger.logJsonError("bad json")
        UpgradeLogger.logShowViewType(true)

        val lines = ShadowLog.getLogsForTag("gsdk_upgrade_service")
        // ShadowLog keeps call order, so the levels line up with the three calls: info, error,
        // debug.
        assertEquals(listOf(Log.INFO, Log.ERROR, Log.DEBUG), lines.map { it.type })
        assertEquals("data_log_json_error: bad json", lines[1].msg)
    }
}
