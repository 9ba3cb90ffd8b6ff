/*
 * Mutable record of one upgrade check, filled by UpgradeChecker and reported through
 * UpgradeEventReporter.logCheckFinish; -1 defaults mark fields the path taken did not set, such as
 * upgradeType after a failed check.
 */
package optional.upgrade

class UpgradeLogInfo{

    /**
     * 待升级的版本号
     */
    var versionName: String? = null

    /* 待升级的版本下载地址 */
    var url: String? = null

    /**
     * 升级检测是否成功
     */
    var isSuccess: Int? = -1

    /**
     * 升级检测失败时候，对应的错误码
     */
    var errorCode: Int? = 0

    /**
     * 升级检测失败时候，对应的错误描述
     */
    var errorMsg: String? = null

    /**
     * 升级检测失败的次数
     */
    var errorCount: Int? = 0

    /**
     * 升级检测的结果（0 无更新，1 有需要更新的版本）
     */
    var updateCheckResult: Int? = -1

    /**
     * 升级检测时长
     */
    var duration: Int? = 0

    /**
     * 当前选择升级类型
     */
    var upgradeType: Int? = -1

    /**
     * 更新检查的区间最小版本号
     */
    var minVersion: String? = "0"

    /**
     * 更新检查的区间最大版本号
     */
    var maxVersion: String? = ""

    /**
     * Prints every field in declaration order, with strings in quotes and nulls as null;
     * upgradeType appears under the label upgrageType, so anything parsing this output must match
     * that spelling.
     */
    override fun toString(): String {
        return "UpgradeLogInfo{" +
                "versionName='" + versionName + '\'' +
                ", url='" + url + '\'' +
                ", isSuccess=" + isSuccess +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorCount=" + errorCount +
                ", updateCheckResult=" + updateCheckResult +
                ", duration=" + duration +
                ", upgrageType=" + upgradeType +
                ", minVersion='" + minVersion + '\'' +
                ", maxVersion='" + maxVersion + '\'' +
                '}'
    }
}
