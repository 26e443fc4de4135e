/*
 * The start command, not a test: Robolectric stands in for the device. It launches MainActivity
 * as the program does, lets the first page settle, saves a PNG of the window to the path in the
 * system property "shot" (target/start.png by default) and prints which page is on top.
 * Run with: mvn -B -q test -Dtest=Start
 */
package im.tomo.littleforest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
class Start {
    @Test fun start() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val root = act.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File(System.getProperty("shot") ?: "target/start.png").absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Top page: ${Nav.top?.javaClass?.simpleName}")
        println("Screenshot: $file")
    }
}
