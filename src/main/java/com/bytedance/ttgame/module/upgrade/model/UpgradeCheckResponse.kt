/*
 * Parses the upgrade server's JSON answer into a code, a message and an optional Data record,
 * reading every field with org.json's opt getters so that no missing key throws.
 */
package com.bytedance.ttgame.module.upgrade.model

import org.json.JSONObject

/**
 * The upgrade server's answer: code 0 with data when a newer build exists, code 0 without data
 * when none does, any other code when the check failed.
 */
class UpgradeCheckResponse(json: JSONObject) {
    /**
     * UpgradeRequester treats this -1 like any other non-zero code, as a failure.
     */
    val code = json.optInt("code", -1)
    val message: String = json.optString("message")
    /**
     * Data exists only when data is a JSON object; a missing or non-object value leaves it null.
     */
    val data = json.optJSONObject("data")?.run {
        // optString gives an empty string and optInt gives 0 for an absent key, so the nullable
        // strings here are never null and absent flags read as 0.
        Data(
            channelId = optString("channel_id"),
            url = optString("url"),
            bakUrl = optString("bak_url"),
            urlType = optString("url_type"),
            text = optString("text"),
            forceUpdate = optInt("force_update"),
            forceUpdateType = optInt("force_update_type"),
            version = optString("version"),
            minVersion = optString("min_version"),
            maxVersion = optString("max_version"),
            antiHijacking = optInt("anti_hijacking"),
        )
    }

    data class Data(
        var channelId: String?,
        val url: String?,
        val bakUrl: String?,
        val urlType: String?,
        val text: String,
        val forceUpdate: Int,
        val forceUpdateType: Int,
        val version: String?,
        var minVersion: String?,
        var maxVersion: String?,
        val antiHijacking: Int,
    )
}
