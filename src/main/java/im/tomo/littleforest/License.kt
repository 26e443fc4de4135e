/*
 * Derives a short code for each device from its Android ID and checks unlock codes made of a KS1
 * prefix plus a base32 ECDSA signature over that device code. activate stores a code only after it
 * verifies, and isActive re-verifies the stored file against the current device on each check. A
 * stored code therefore unlocks only the device it was signed for. clean normalizes typed input
 * before the prefix check and before decoding; encode and decode handle the base32 step.
 */
package im.tomo.littleforest

import android.content.Context
import android.provider.Settings
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Locale

// The license scheme: a code is an ECDSA signature over this device's code, checked with the public key below.
// Paid = signature matches your device ID.
object License {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ" // Crockford base32: no I/L/O/U, so all uppercase.
    private const val PREFIX = "KS1"
    const val PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEZ1QfCoAFNTPYWMmaHl1aTpo8Z2xPBsMSolUnzD9x23mGyULX7gYUciNm/kc0NV0oZQgWXXbuQycYuIBGaLSNmA=="
    /**
     * verify reads this on every call, so replacing it changes which signer's codes are accepted
     * from then on.
     */
    @Volatile var publicKey: String = PUBLIC_KEY

    // ── This device's code: a short hash of its Android ID, written as XXXX-XXXX. ──
    fun deviceCode(c: Context): String {
        // A missing Android ID falls back to a fixed string, so all such devices share one code.
        val id = Settings.Secure.getString(c.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        val h = MessageDigest.getInstance("SHA-256").digest("littleforest-device:$id".toByteArray())
        // Five bytes are 40 bits, exactly eight base32 letters, split four and four.
        val s = h.copyOf(5).encode()
        return s.substring(0, 4) + "-" + s.substring(4, 8)
    }

    // Tell them by group of six. Verify strips dashes first. Crockford has no I/L/O/U, so all uppercase.
    fun format(code: String) = code.chunked(6).joinToString("-")
    // Verify the incoming code against this device's ID. Nonlinear: one wrong letter, and it fails.
    fun verify(code: String, device: String): Boolean = try {
        // Because the code is cleaned first, dashes, spaces and lowercase in a typed code don't
        // matter.
        val c = code.clean()
        if (!c.startsWith(PREFIX)) false else {
            // A letter outside the alphabet makes decode throw, and the catch turns that into
            // false.
            val sig = c.removePrefix(PREFIX).decode()
            val pub: PublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
            val v = Signature.getInstance("SHA256withECDSA")
            v.initVerify(pub)
            // The message uses the cleaned device code, so "abcd-efgh" and "ABCDEFGH" produce the
            // same bytes.
            v.update(message(device))
            v.verify(sig)
        }
    } catch (t: Throwable) { false }

    // The signed bytes for a device.
    private fun message(device: String): ByteArray = ("KS1:" + device.clean()).toByteArray()

    // ── Unlocking: verify and store; re-verify the stored file when checked. ──
    // Dashes and case: strip and uppercase first. Crockford map: I and L to 1, O to 0.
    fun String.clean(): String = buildString {
        // For example, "ks1-ab lo" becomes "KS1AB10".
        for (ch in uppercase(Locale.ROOT)) if (ch in '0'..'9' || ch in 'A'..'Z') append(when (ch) { 'I', 'L' -> '1'; 'O' -> '0'; else -> ch })
    }
    private fun file(c: Context) = File(c.filesDir, "license.txt")
    /**
     * A missing or unreadable file, or a code that no longer verifies for this device, reads as
     * inactive.
     */
    fun isActive(c: Context): Boolean = runCatching { file(c).readText().trim() }.getOrNull()?.let { verify(it, deviceCode(c)) } ?: false
    fun activate(c: Context, code: String): Boolean {
        val clean = code.clean()
        if (!verify(clean, deviceCode(c))) return false
        // Stores the cleaned code, which isActive trims and verifies again.
        file(c).writeText(clean); return true
    }

    // ── Crockford base32: 5 bits per letter, no padding. ──
    fun ByteArray.encode(): String {
        // b holds pending bits and n their count; each byte adds 8 bits, and every full 5 bits
        // emit a letter taken from the top.
        val sb = StringBuilder(); var b = 0; var n = 0
        for (x in this) { b = (b shl 8) or (x.toInt() and 0xff); n += 8
            while (n >= 5) { n -= 5; sb.append(ALPHABET[(b shr n) and 31]) }
            b = b and ((1 shl n) - 1) }
        // Leftover bits are zero-padded on the right: one byte 0xFF emits index 31, keeps 3 bits
        // (value 7), then 7 shl 2 gives index 28.
        if (n > 0) sb.append(ALPHABET[(b shl (5 - n)) and 31]); return sb.toString()
    }
    fun String.decode(): ByteArray {
        val out = ByteArrayOutputStream(); var b = 0; var n = 0
        // An unknown letter fails require with an IllegalArgumentException.
        for (ch in this) { val v = ALPHABET.indexOf(ch); require(v >= 0); b = (b shl 5) or v; n += 5
            // Every 8 collected bits write one byte, and fewer than 8 left at the end are dropped,
            // so the two letters from one byte decode back to that single byte.
            if (n >= 8) { n -= 8; out.write((b shr n) and 0xff); b = b and ((1 shl n) - 1) } }
        return out.toByteArray()
    }
}
