/*
 * Builds and shows the upgrade prompt on a LifecycleDialog obtained for the given Activity,
 * filling the tip text from the check response. Both button taps and a cancel of the dialog itself
 * are routed to one callback. The forceUpdate value decides the rest: when it is 1 the cancel
 * button is relabelled as exit and finishes the Activity after dismissing, and only a value of 0
 * lets a touch dismiss the dialog.
 */
package optional.upgrade

import android.app.Activity
import android.content.DialogInterface
import android.widget.Button
import com.bytedance.ttgame.module.upgrade.impl.R
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

/**
 * 版本更新相关弹窗辅助类
 */
object UpgradeDialogHelper {
    
    /**
     * 显示版本更新弹窗
     */
    @JvmStatic
    fun showUpgradeDialog(
        ctx: Activity,
        result: UpgradeCheckResponse.Data,
        clickCallback: (DialogClickType, DialogInterface) -> Unit
    ) {
        LifecycleDialog.factory.getOrCreate(ctx).apply {
            setLayout(R.layout.dialog_upgrade_check)
            // Only forceUpdate == 0 enables dismiss on touch; any other value, including 1, leaves
            // it off.
            setDismissOnTouch(result.forceUpdate == 0)
            setText(R.id.tv_tip, result.text)
            if (result.forceUpdate == 1)
                setText(R.id.btn_cancel, ctx.getString(R.string.gsdk_upgrade_exit))
            // The callback runs before dismiss, so it still sees an open dialog; for a forced
            // update the Activity is finished last.
            setOnClick<Button>(R.id.btn_cancel) { _, dialog ->
                clickCallback(DialogClickType.CANCEL, dialog)
                dialog.dismiss()
                if (result.forceUpdate == 1)
                    ctx.finish()
            }
            setOnClick<Button>(R.id.btn_confirm) { _, dialog ->
                clickCallback(DialogClickType.CONFIRM, dialog)
                dialog.dismiss()
            }
            // A cancel that does not come from a button also reports CANCEL; onShow and onDismiss
            // only defer to the interface defaults.
            setLifecycleListener(object : LifecycleDialog.DialogLifecycleListener {
                override fun onCancel(dialog: DialogInterface) {
                    super.onCancel(dialog)
                    clickCallback(DialogClickType.CANCEL, dialog)
                }

                override fun onShow(dialog: DialogInterface) {
                    super.onShow(dialog)
                }

                override fun onDismiss(dialog: DialogInterface) {
                    super.onDismiss(dialog)
                }
            })
            // show is called last, so the layout, texts and listeners are all in place first.
            show()
        }
    }
}
