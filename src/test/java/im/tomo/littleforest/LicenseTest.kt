/*
 * Checks that License refuses unsigned codes and that typed codes are normalised by clean before
 * verify checks them.
 */
package im.tomo.littleforest

import im.tomo.littleforest.License.clean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test fun unsignedCodesNeitherActivateNorCount() {
        assertFalse(License.isActive(ctx))
        // "KS1-" followed by the device code is refused and leaves the license inactive.
        assertFalse(License.activate(ctx, "KS1-" + License.deviceCode(ctx)))
        assertFalse(License.isActive(ctx))
    }

    @Test fun typedCodesAreCleanedBeforeChecking() {
        // Lowercase letters are upper-cased, the hyphen and space are dropped, and l and o become
        // 1 and 0.
        assertEquals("KS1AB10", "ks1-ab lo".clean())
        assertFalse(License.verify("XX1" + "0".repeat(100), License.deviceCode(ctx)))
    }
}
