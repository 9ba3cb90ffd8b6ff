/*
 * Gives null when the application has no meta-data bundle or no such key; getApplicationInfo
 * throws NameNotFoundException for an unknown package.
 */
package optional.upgrade

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Reads the APK's channel from the host app's manifest, a meta-data entry named apk_channel.
 */
object ChannelResolver {
    private const val CHANNEL_KEY = "apk_channel"

    fun resolve(activity: Activity): String? =
        activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(CHANNEL_KEY)
}
