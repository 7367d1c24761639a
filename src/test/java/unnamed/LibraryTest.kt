/*
 * Robolectric tests of the smaller helpers: icon conversion, package lookup, the store's init
 * tasks, unwrapping of store states, window-token registration, SearchView focus forwarding,
 * BigInteger JSON output, slot growth and a resumed ContinuationState. Several reach their code
 * through the kind number passed to InstalledAppsLoader, ServiceLoginCoroutine or
 * ServiceEventFlow, so that number picks which body runs. Suspend code runs under runBlocking on
 * the test thread.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SearchViewFocusListener
import com.google.gson.stream.JsonWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.StringWriter
import java.math.BigInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun icon(drawable: Drawable) = runBlocking {
        // Kind 1 of the loader converts the drawable to a bitmap; withContext runs that body in
        // the current context and returns its result.
        withContext(coroutineContext, InstalledAppsLoader(drawable, null, 1) as suspend CoroutineScope.() -> Bitmap)
    }

    @Test
    fun iconsComeBackAs128PixelBitmaps() {
        val fitting = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
        // A bitmap already 128 by 128 comes back as the same object.
        assertSame(fitting, icon(BitmapDrawable(app.resources, fitting)))
        val scaled = icon(BitmapDrawable(app.resources, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888)))
        // A 48 by 64 bitmap is stretched to the full 128 by 128, so its aspect ratio isn't kept.
        assertEquals(listOf(128, 128), listOf(scaled.width, scaled.height))

        // A drawable that isn't a bitmap is drawn to fill a 128-pixel canvas, so the centre pixel
        // is red. Its own bounds must be the same afterwards.
        val color = ColorDrawable(Color.RED).apply { setBounds(1, 2, 3, 4) }
        val drawn = icon(color)
        assertEquals(listOf(128, 128, Color.RED), listOf(drawn.width, drawn.height, drawn.getPixel(64, 64)))
        assertEquals(Rect(1, 2, 3, 4), color.bounds)

        // A BitmapDrawable without a bitmap fails with IllegalStateException instead of giving a
        // null.
        assertThrows(IllegalStateException::class.java) { icon(BitmapDrawable(app.resources, null as Bitmap?)) }
    }

    @Test
    fun packageInfoOfOneApp() {
        // Kind 0 looks the string up as a package name: the test app's own package is found, and
        // an uninstalled one gives null.
        val info = runBlocking { ServiceLoginCoroutine(app.packageName, 0).invoke(null) }
        assertEquals(app.packageName, (info as android.content.pm.PackageInfo).packageName)
        assertNull(runBlocking { ServiceLoginCoroutine("org.example.missing", 0).invoke(null) })
    }

    @Test
    fun theStoreRunsItsInitTasksOnce() {
        val store = t8("a")
        lateinit var kept: DataStoreUpdater
        val tasks = r0(listOf<suspend (DataStoreUpdater) -> Any?>(
            { it.updateData { value -> "$value-b" } },
            { it.updateData { value -> value } },
            { kept = it; it.updateData { value -> "$value-c" } },
        ))

        val data = runBlocking { DataStoreInitializer(store, tasks).invoke() }

        // The tasks' updates apply in list order, so "a" becomes "a-b-c" (the middle task changes
        // nothing), and the stored hash must be that string's hashCode.
        assertEquals(listOf("a-b-c", "a-b-c".hashCode(), 2), listOf(data.b, data.hashCode, data.version))
        assertNull(tasks.d)
        // An updater kept after initialization must refuse any further update with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { kept.updateData { it } } }
    }

    private fun unwrap(state: Any?, mode: Int = 0): List<Any?> = runBlocking {
        // Sends one state through ServiceEventFlow in the given mode and returns whatever reached
        // downstream.
        mutableListOf<Any?>().also { out -> flowOf(state).collect(ServiceEventFlow({ out += it }, mode)) }
    }

    @Test
    fun storeStatesAndSettingsMapsAreUnwrapped() {
        // In mode 0, data gives its value, and a read error rethrows that same exception. A
        // pending or closed store fails with IllegalStateException.
        assertEquals(listOf(7), unwrap(StoreData(7)))
        val error = java.io.IOException("unreadable")
        assertSame(error, assertThrows(java.io.IOException::class.java) { unwrap(StoreReadError(error)) })
        assertThrows(IllegalStateException::class.java) { unwrap(PendingState) }
        assertThrows(IllegalStateException::class.java) { unwrap(ClosedState) }
        // Mode 3 turns a settings map into its key set.
        assertEquals(listOf(setOf("mode", "port")), unwrap(ConfigMap(mapOf("mode" to "rule", "port" to 7890)), 3))
    }

    @Test
    fun theWindowTokenIsRegisteredOnceTheViewAttaches() {
        val registered = mutableListOf<Pair<IBinder, Activity>>()
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val activity = controller.get()
        val view = View(activity)
        // The listener is added before the view is attached, so registration has to wait for the
        // attach.
        view.addOnAttachStateChangeListener(ActivityAttachListener({ token, owner -> registered += token to owner }, activity))
        activity.setContentView(view)

        controller.start().resume().visible()
        activity.setContentView(View(activity))
        // Detaching and reattaching the view must not register again: exactly one pair is
        // expected.
        activity.setContentView(view)

        // The token registered is the window's layout token, paired with the activity given to the
        // listener.
        assertEquals(listOf(activity.window.attributes.token to activity), registered)
    }

    @Test
    fun searchViewFocusReachesItsQueryTextFocusListener() {
        // SearchView's constructors need appcompat's generated resources, which this build hasn't
        // got: the instance is made without running one.
        val unsafe = ReflectionHelpers.getStaticField<sun.misc.Unsafe>(sun.misc.Unsafe::class.java, "theUnsafe")
        val searchView = unsafe.allocateInstance(SearchView::class.java) as SearchView
        // With no focus listener set, forwarding a focus change must still not throw.
        SearchViewFocusListener(searchView).onFocusChange(View(app), true)

        val seen = mutableListOf<Pair<View, Boolean>>()
        // Setting the private field directly installs the listener without running any SearchView
        // code.
        ReflectionHelpers.setField(searchView, "mOnQueryTextFocusChangeListener", View.OnFocusChangeListener { v, focus -> seen += v to focus })
        SearchViewFocusListener(searchView).onFocusChange(View(app), true)

        // The listener receives the SearchView itself, not the view whose focus changed, along
        // with the focus flag.
        assertEquals(listOf<Pair<View, Boolean>>(searchView to true), seen)
    }

    @Test
    fun bigIntegersAreWrittenAsJsonNumbers() {
        val out = StringWriter()
        JsonWriter(out).use { writer ->
            writer.beginArray()
            BigIntegerAdapter().write(writer, BigInteger("123456789012345678901234567890"))
            BigIntegerAdapter().write(writer, null)
            writer.endArray()
        }
        // The BigInteger goes out as a bare JSON number with all 30 digits, and null goes out as
        // JSON null.
        assertEquals("[123456789012345678901234567890,null]", out.toString())
    }

    @Test
    fun slotArraysGrowAndReadPastTheirEnd() {
        val first = object : SlotItem {}
        val slots = SlotArray(4)
        slots.setItem(1, first)
        // An index past the end grows the array: index 5 with length 4 gives length 8.
        slots.setItem(5, object : SlotItem {})
        assertEquals(8, slots.length())
        slots.setItem(20, object : SlotItem {})
        // Index 20 with length 8 gives exactly 21, just enough to hold it.
        assertEquals(21, slots.length())
        assertSame(first, slots.getItem(1))
        // Reading past the end gives null instead of throwing.
        assertNull(slots.getItem(21))
    }

    @Test
    fun aResumedContinuationReentersItsOwner() {
        var finished: Result<Any?>? = null
        val owner = object : CoroutineOwner {
            // The owner's call as Java sees it: the continuation it is handed is the state.
            override suspend fun call(arg: Any?): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
                val state = continuation as ContinuationState
                // A negative label marks the state as re-entering the owner rather than starting
                // fresh.
                assertTrue(state.label < 0)
                "${state.result} done"
            }
        }
        // The completion records whatever the state finally delivers.
        val state = ContinuationState(owner, Continuation<Any?>(EmptyCoroutineContext) { finished = it })

        state.resumeWith(Result.success("resumed"))

        // resumeWith re-enters the owner's call with "resumed" as the state's result, and the
        // call's direct return reaches the completion as a success.
        assertEquals(Result.success("resumed done"), finished)
    }
}
