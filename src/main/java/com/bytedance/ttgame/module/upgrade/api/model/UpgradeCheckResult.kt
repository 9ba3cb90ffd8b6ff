/*
 * The upgrade offer given to the host and custom dialog: download URLs, tip text, force flags and
 * version bounds.
 */
package com.bytedance.ttgame.module.upgrade.api.model

data class UpgradeCheckResult(
    val channelId: String?,
    val url: String?,
    val bakUrl: String?,
    val urlType: String?,
    val text: String,
    val isForceUpdate: Boolean,
    val forceUpdateType: Int,
    val apkVersion: String?,
    val minVersion: String?,
    val maxVersion: String?,
    val antiHijacking: Boolean,
)
