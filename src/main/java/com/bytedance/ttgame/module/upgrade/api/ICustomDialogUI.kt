/*
 * Hands an upgrade check result to a dialog the host draws itself.
 */
package com.bytedance.ttgame.module.upgrade.api

import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult

interface ICustomDialogUI {

    fun customDialog(result: UpgradeCheckResult)
}
