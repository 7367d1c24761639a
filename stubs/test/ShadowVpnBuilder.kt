// Stand-in for the TUN device, which Robolectric hasn't got: a shadow of VpnService.Builder whose
// establish hands back the write end of a pipe. Tests and the run apply it with @Config(shadows).
package unnamed

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    /**
     * Ignores its arguments; Android's Builder throws on an invalid address.
     */
    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        val pipe = ParcelFileDescriptor.createPipe()
        readEnd = pipe[0]
        return pipe[1]
    }

    companion object {
        /** The device's side of the last TUN: it reads end-of-file once the TUN is closed. */
        @JvmStatic
        var readEnd: ParcelFileDescriptor? = null
    }
}
