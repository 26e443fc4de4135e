/*
 * Checks that a fresh launch with no license code puts an ActivateVC on top, attached to the
 * window, with the device code among its Label texts.
 */
package im.tomo.littleforest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Collects the text of each Label in the tree, depth-first in child order; any ViewGroup adds
     * its children's texts.
     */
    private fun texts(v: View): List<String> =
        (if (v is Label) listOf(v.text) else listOf()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf())

    @Test fun firstPageWithoutCodeIsActivationShowingDeviceCode() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val top = Nav.top
        assertTrue(top is ActivateVC)
        assertTrue(top!!.view.isAttachedToWindow)
        assertTrue(License.deviceCode(act) in texts(top.view))
    }
}
