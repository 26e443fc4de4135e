/*
 * Hosts the whole app in one activity: it records itself in App.act, picks the orientation rule
 * and a UI scale, and installs a FrameLayout root as Nav's host. Window insets are converted from
 * pixels into scaled units and stored in Nav.safe and Nav.keyboard. The root recomputes the scale
 * when its size changes and then re-reads the insets. Lifecycle callbacks pass resume, pause and
 * back to the top page and the audio helpers. They act only while this instance is App.act.
 * Permission results go to Listener.
 */
package im.tomo.littleforest

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.min

class MainActivity : Activity() {
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        App.act = this
        val dm = resources.displayMetrics
        // Large screens (600dp and up) may rotate freely.
        if (Build.VERSION.SDK_INT >= 30) {
            val bounds = windowManager.maximumWindowMetrics.bounds
            // Compares pixels with 600 dp in pixels: at density 2.0, a short side of 1200 px is
            // exactly 600 dp, so the user may rotate.
            if (min(bounds.width(), bounds.height()) >= 600 * dm.density) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }
        } else if (resources.configuration.smallestScreenWidthDp >= 600) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
        // A first scale from the display metrics; the root replaces it if its real size gives a
        // different value.
        App.s = windowScale(dm.widthPixels, dm.heightPixels, dm.density)
        // Recomputes the scale when the window size changes and re-reads the insets then.
        val root =
            object : FrameLayout(this) {
                override fun onSizeChanged(
                    w: Int,
                    h: Int,
                    ow: Int,
                    oh: Int,
                ) {
                    super.onSizeChanged(w, h, ow, oh)
                    // Zero sizes and instances that are no longer App.act are ignored.
                    if (w > 0 && h > 0 && App.act === this@MainActivity) {
                        val sc = windowScale(w, h, resources.displayMetrics.density)
                        if (App.s == sc) return
                        App.s = sc
                        // Stored insets are divided by the scale, so they must be converted again
                        // whenever the scale changes.
                        rootWindowInsets?.let { insets(it) }
                    }
                }
            }
        Nav.host = root
        // Nav.stack is cleared before reset, so pages from an earlier onCreate do not remain on
        // it.
        Nav.stack.clear()
        root.setBackgroundColor(C.cream.argb)
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes =
                window.attributes.apply {
                    layoutInDisplayCutoutMode =
                        if (Build.VERSION.SDK_INT >= 30) {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        } else {
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        }
                }
        }
        setContentView(root)
        root.setOnApplyWindowInsetsListener { _, insets ->
            insets(insets)
            // The insets are consumed here, so child views do not apply them again.
            if (Build.VERSION.SDK_INT >= 30) WindowInsets.CONSUMED else insets.consumeSystemWindowInsets()
        }
        hideBars()
        Sfx.warm()
        Voice.shared.warm()
        Kit.warm()
        Nav.reset(startPage())
    }

    fun insets(i: WindowInsets) {
        // Pixels become scaled units: a 96 px top inset at scale 2 gives 48.
        val s = App.s.toDouble()
        val oldSafe = Nav.safe
        val oldKeys = Nav.keyboard
        if (Build.VERSION.SDK_INT >= 30) {
            val g =
                i.getInsets(WindowInsets.Type.displayCutout() or WindowInsets.Type.systemBars())
            Nav.safe = Insets(g.top / s, g.left / s, g.bottom / s, g.right / s)
            Nav.keyboard = i.getInsets(WindowInsets.Type.ime()).bottom / s
        } else {
            // Before API 30, only cutout insets count toward the safe area, and the keyboard
            // height comes from the bottom system-window inset.
            val co = if (Build.VERSION.SDK_INT >= 28) i.displayCutout else null
            Nav.safe =
                Insets(
                    (co?.safeInsetTop ?: 0) / s,
                    (co?.safeInsetLeft ?: 0) / s,
                    (co?.safeInsetBottom ?: 0) / s,
                    (co?.safeInsetRight ?: 0) / s,
                )
            Nav.keyboard = i.systemWindowInsetBottom / s
        }
        // A layout pass is requested only when either value actually changed.
        if (oldSafe != Nav.safe || oldKeys != Nav.keyboard) Nav.top?.view?.setNeedsLayout()
    }

    private fun hideBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    override fun onWindowFocusChanged(on: Boolean) {
        super.onWindowFocusChanged(on)
        // The hidden-bars state is re-applied each time the window regains focus.
        if (on) hideBars()
    }

    private fun handleBack() {
        val page = Nav.top
        if (page == null) { finish(); return }
        // Back lets the page react first.
        if (page.back()) return
        // page.back() returning true means the page handled Back; otherwise a stacked page is
        // dismissed, and the last page sends the task to the background instead of finishing.
        if (Nav.stack.size > 1) page.dismiss() else moveTaskToBack(true)
    }

    @Deprecated("")
    override fun onBackPressed() = handleBack()

    override fun onResume() {
        super.onResume()
        if (App.act !== this) return
        App.active = true
        Music.play()
        Nav.top?.appResumed()
    }

    override fun onPause() {
        super.onPause()
        if (App.act !== this) return
        App.active = false
        Nav.top?.appPaused()
        Voice.shared.stop()
        Music.stop()
        Sfx.stopLoop(Sfx.Sound.rails)
        // Stored data is flushed on every pause, after sound and voice are stopped.
        Store.shared.flush()
    }

    override fun onRequestPermissionsResult(code: Int, names: Array<out String>, r: IntArray) {
        super.onRequestPermissionsResult(code, names, r)
        // The request code is not checked and only the first result is read, so any permission
        // answer resumes the pending Listener.
        Listener.permission(ok = r.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }
}

/**
 * The scale is the smaller of the density and the short side divided by 744, so the short side
 * spans at least 744 units. For 1080×2400 at density 2.75, 1080/744 ≈ 1.45 wins. For 1600×2560 at
 * 2.0, 1600/744 ≈ 2.15 is capped to 2.0. coerceAtLeast(1) keeps a zero side from giving a zero
 * scale.
 */
internal fun windowScale(width: Int, height: Int, density: Float): Float {
    return min(density, min(width, height).coerceAtLeast(1) / 744f)
}
