package unnamed

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the program in its host (README: mvn test -Dtest=AppRun): the app boots from its
 * manifest, the host asks for the installed apps, then starts and stops the acceleration service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class AppRun {
    @Test
    fun run() {
        // The device's part: one installed browser and the app's two services.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            requestedPermissions = arrayOf("android.permission.INTERNET")
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser"; nonLocalizedLabel = "Browser" }
        })
        // Both services are registered before the first bind, so binding finds their binders.
        createServices()

        println("installed apps: " + onMain { AppEntryCollector().installedApps() })
        val params = StartParams(vpnStart = true)
        // Runs through onMain, so start and stop happen on the main thread as the host calls them.
        onMain { startService({ println("start answered: $it") }, params) }
        // Read once start has answered, so these values show its outcome.
        println("start time: ${VpnServiceController.lastStartTime}, error: '${VpnServiceController.lastError}'")
        onMain { stopService({ println("stop answered: $it") }, params) }
        println("start time after stop: ${VpnServiceController.lastStartTime}")
    }
}
