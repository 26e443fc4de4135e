/*
 * Runs onTick once per display frame by re-posting a Choreographer callback while alive, exposing
 * the frame time and a clamped interval. Pausing keeps the callback posted but skips ticks.
 */
package im.tomo.littleforest

import android.view.Choreographer

/** Per-frame loop driven by Choreographer; call invalidate() when done. */
class FrameLink(private val onTick: (FrameLink) -> Unit) {
    var dt = 0.0; private set          // last frame interval (s, clamped ≤ 50ms)
    var timestamp = 0.0; private set   // frame time (s)
    private var last = 0.0
    private var alive = false
    val isValid: Boolean get() = alive
    /**
     * Unpausing resets last, so the first frame after resuming reports dt 0 instead of the whole
     * pause.
     */
    var isPaused: Boolean = false
        set(v) { if (field != v) { field = v; if (!v) last = 0.0 } }

    private val callback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (!alive) return
            // Re-posting before the pause check keeps frames arriving while paused.
            Choreographer.getInstance().postFrameCallback(this)
            if (isPaused) return
            val ts = frameTimeNanos / 1e9
            dt = if (last == 0.0) 0.0 else min(0.05, ts - last)
            last = ts
            timestamp = ts
            onTick(this@FrameLink)
        }
    }

    fun start(): FrameLink {
        if (!alive) {
            alive = true
            last = 0.0
            Choreographer.getInstance().postFrameCallback(callback)
        }
        return this
    }

    fun invalidate() {
        alive = false
        Choreographer.getInstance().removeFrameCallback(callback)
    }
}
