package unnamed

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/** API 33's flag objects, equal to the int flags used before it. */
object PackageFlags {
    /**
     * GET_PERMISSIONS fills in requestedPermissions; without it that array stays null.
     */
    @JvmStatic
    fun packageInfoFlags(): PackageManager.PackageInfoFlags = PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())

    @JvmStatic
    fun resolveInfoFlags(): PackageManager.ResolveInfoFlags = PackageManager.ResolveInfoFlags.of(0)
}

/** The package's info, or null when it isn't installed. */
fun queryPackageInfo(packageManager: PackageManager, packageName: String): PackageInfo? =
    try {
        // Flags 0 give only the basic fields.
        packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
