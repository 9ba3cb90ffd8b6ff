package optional.upgrade

import org.json.JSONObject
import org.robolectric.shadows.ShadowLog

/**
 * The events that reached the SDK core's sendLog under this name, oldest first.
 */
fun sentEvents(name: String): List<JSONObject> = ShadowLog.getLogsForTag("SdkCoreData")
    .filter { it.msg.startsWith("$name ") }
    .map { JSONObject(it.msg.substringAfter(' ')) }
