/*
 * UpgradeRequester's three outcomes, called on the main thread; errorCount is the running failure
 * total.
 */
package optional.upgrade

import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

interface UpgradeCallback {

    fun onCheckSuccess(result: UpgradeCheckResponse.Data)

    fun onCheckNoUpdate()

    fun onCheckFailed(errorCode: Int, errorMsg: String, errorCount: Int)
}
