/*
 * Tells the host how a check ended: the offered update, or a failure code.
 */
package com.bytedance.ttgame.module.upgrade.api

import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult

interface IUpgradeCallBack {

    fun onUpgradeSuccess(result: UpgradeCheckResult)

    fun onUpgradeFailed(code: Int, message: String? = null)
}
