package optional.upgrade

/**
 * Holds the same fields as UpgradeLogInfo without result or upgrade type, plus the download's url
 * type. Its version range defaults to null, not "0" and "".
 */
class UpgradeLogBrief {
    /**
     * 待升级的版本号
     */
    var versionName: String? = null

    /* 待升级的版本下载地址 */
    var url: String? = null

    /* 下载地址的类型 */
    var urlType: String? = null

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

    /* 下载时长 */
    var duration: Int? = 0

    /**
     * 更新检查的区间最小版本号
     */
    var minVersion: String? = null

    /**
     * 更新检查的区间最大版本号
     */
    var maxVersion: String? = null
}
