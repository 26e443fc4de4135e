/*
 * Drives a UIView's offsets, rotation, scale and opacity with ValueAnimators that sweep 0 to 1 (or
 * 0 to a path length) and push each frame through put, which writes the view's l* fields and calls
 * pose. The run map is the shared state: add and follow store their animator there, and
 * removeAllAnimations and add's end listener check or clear it. Because an animator is removed
 * from the map before it is cancelled, a replaced animator never fires its done callback. The two
 * style properties restyle the view on every set.
 */
package im.tomo.littleforest

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.animation.LinearInterpolator

// CALayer, sort of. Running animators are kept by key, so adding one under a key
// cancels and replaces whatever was there, and an animator knows whether it's been replaced.

class Layer(private val view: UIView) {

    var cornerRadius: Double = 0.0 // set and redraw
        set(value) { field = value; view.restyle() }

    var masksToBounds: Boolean = false // set and redraw
        set(value) { field = value; view.restyle() }

    private val run = HashMap<String, ValueAnimator>() // active animators by key

    // Run an animation under a key, replacing whatever was there before.
    fun add(a: Anim, forKey: String) {
        // Removing before cancelling matters: cancel still runs the old animator's end listener,
        // which then finds it is no longer stored and skips its done callback.
        run.remove(forKey)?.cancel()

        val v = ValueAnimator.ofFloat(0f, 1f)
        // Anim durations are in seconds, so 0.25 becomes 250 ms.
        v.duration = (a.duration * 1000).toLong()
        v.interpolator = a.timing ?: LinearInterpolator()
        // Anim counts total plays and ValueAnimator counts extra ones: 3 becomes 2, infinity
        // becomes INFINITE, and 1 or less keeps a single play.
        if (a.repeatCount > 1) v.repeatCount = if (a.repeatCount.isInfinite()) ValueAnimator.INFINITE else a.repeatCount.toInt() - 1
        // Reversing needs at least one repeat, so a single-play autoreverse runs forward and then
        // back.
        if (a.autoreverses) { v.repeatMode = ValueAnimator.REVERSE; if (v.repeatCount == 0) v.repeatCount = 1 }

        v.addUpdateListener { put(a.keyPath, a.at((it.animatedValue as Float).toDouble())) }
        v.addListener(object : AnimatorListenerAdapter() { override fun onAnimationEnd(x: Animator) {
            // On end, including after a cancel, the key is reset to its resting value: 1 for scale
            // and opacity, 0 for everything else.
            put(a.keyPath, if (a.keyPath.contains("scale") || a.keyPath == "opacity") 1.0 else 0.0)
            if (run[forKey] === v) { run.remove(forKey); a.done?.invoke() }
        }})
        run[forKey] = v
        v.start()
    }

    // Animate the view along a path over SECONDS; it is first placed at the path's end.
    fun follow(path: Path, seconds: Double, turn: Boolean = false) {
        run.remove("path")?.cancel()
        val m = PathMeasure(path, false)
        // A zero-length path only stops the previous path animation.
        if (m.getLength() <= 0) return
        val p = FloatArray(2); val tn = FloatArray(2)
        // heading of a tangent, with 0 pointing up
        fun angle(t: FloatArray) = atan2(t[1].toDouble(), t[0].toDouble()) + Math.PI / 2
        // The view's center is set to the path's end point, and every later offset is measured
        // from it.
        m.getPosTan(m.getLength(), p, tn)
        val start = Pt(p[0].toDouble(), p[1].toDouble())
        // A tangent pointing straight up, (0, -1), gives atan2(-1, 0) + π/2 = 0; rotation during
        // the run is taken relative to this end heading.
        val begin = angle(tn)
        view.center = start
        if (turn) view.transform = Xf.rotate(begin)
        // With no window, with App.calm, or with no time given, the view just stays at the end
        // point.
        if (!view.isAttachedToWindow || App.calm || seconds <= 0) return

        val v = ValueAnimator.ofFloat(0f, m.length)
        v.duration = (1000 * seconds).toLong()
        // With turn, the animator keeps ValueAnimator's default easing; otherwise distance grows
        // linearly.
        if (!turn) v.interpolator = LinearInterpolator()
        v.addUpdateListener {
            val f = it.animatedValue as Float
            m.getPosTan(f, p, tn)
            // At f = 0 the offset puts the view at the path's start; at f = length the offset is
            // zero.
            view.lx = p[0] - start.x; view.ly = p[1] - start.y
            if (turn) view.lr = angle(tn) - begin
            view.pose()
        }
        // On end or cancel the offsets are cleared, so the view rests at the end point.
        v.addListener(object : AnimatorListenerAdapter() { override fun onAnimationEnd (a:Animator) {
            run.remove("path"); view.lx = 0.0; view.ly = 0.0; if (turn) view.lr = 0.0; view.pose()
        } })
        run["path"] = v
        v.start()
    }

    /**
     * Maps an Anim keyPath to the view's matching field; an unknown key changes nothing but still
     * calls pose.
     */
    private fun put(k: String, x: Double) { when(k) {
        "transform.rotation" -> view.lr = x
        "opacity" -> view.lop = x
        "transform.translation.x", "position.x" -> view.lx = x
        "transform.translation.y", "position.y" -> view.ly = x
        "transform.scale" -> { view.lsx = x; view.lsy = x }
        "transform.scale.x" -> view.lsx = x
        "transform.scale.y" -> view.lsy = x
    }; view.pose() }

    /**
     * The map is copied and cleared before cancelling, so each end listener finds its key gone and
     * runs no done callback, though values still reset.
     */
    fun removeAllAnimations() {
        val all = run.values.toList(); run.clear(); for (v in all) v.cancel()
    }
}
