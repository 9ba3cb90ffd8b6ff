/*
 * Host entry point: set the callback and custom dialog, then check, start or cancel an upgrade.
 */
package com.bytedance.ttgame.module.upgrade.api

import android.app.Activity

interface IUpgradeService {

    fun setUpgradeCallBack(callBack: IUpgradeCallBack?)

    fun setCustomDialog(customDialog: ICustomDialogUI?)

    fun tryForceUpgrade(ctx: Activity)

    fun startForceUpgrade(ctx: Activity)

    fun cancelUpgrade()
}
