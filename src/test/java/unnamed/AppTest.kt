/*
 * Robolectric tests of startup and app listing. The manifest's application class must be running
 * and held by AppContextHolder. The collector must keep only packages that request INTERNET or own
 * a launcher activity, sorted by label.
 */
package unnamed

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun packageInfo(name: String, label: String, vararg permissions: String) = PackageInfo().apply {
        packageName = name
        requestedPermissions = arrayOf(*permissions)
        applicationInfo = ApplicationInfo().apply {
            packageName = name
            nonLocalizedLabel = label
        }
    }

    @Test
    fun startsFromItsManifestWithItsContextHeld() {
        // Robolectric creates the manifest's application class, whose onCreate has already filled
        // the holder.
        assert(app is MainApplication)
        assertSame(app, AppContextHolder.getContext())
    }

    @Test
    fun listsAppsThatUseTheNetworkOrHaveALauncherByLabel() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(packageInfo("com.example.browser", "Zebra Browser", "android.permission.INTERNET"))
        // Requests only CAMERA and has no launcher entry, so the list must leave it out.
        pm.installPackage(packageInfo("com.example.offline", "Offline", "android.permission.CAMERA"))
        val game = packageInfo("com.example.game", "Game")
        pm.installPackage(game)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        pm.addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = game.packageName
                name = "MainActivity"
                applicationInfo = game.applicationInfo
                // This label differs from the app's "Game", and the expected list shows that the
                // launcher activity's label is the one listed.
                nonLocalizedLabel = "Arcade"
            }
        })
        val collector = AppEntryCollector()

        val apps = onMain { collector.installedApps() }

        // "Arcade" sorts before "Zebra Browser", so the game comes first although it was installed
        // later.
        assertEquals(listOf("Arcade", "Zebra Browser"), apps.map { it["label"] })
        assertEquals(listOf("com.example.game", "com.example.browser"), apps.map { it["packageName"] })
        assertEquals(false, apps[0]["isSystem"])
        // The load's completion handler must have cleared the job by the time the result returns.
        assertNull(collector.job)
    }
}
