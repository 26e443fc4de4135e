/*
 * Groups per-frame step functions and drives them all with one animator running from 0 to 1. While
 * start's body runs, the companion's now points at this group so that code inside can register
 * steps through value or moved. now is restored afterwards, even if body throws. In calm mode now
 * is null during the body, and every step jumps straight to 1.
 */
package im.tomo.littleforest

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sqrt

/** 动画组：收集步进函数，按 0→1 的进度驱动。 */
class UIAnimation(private val dur: Double, private val delay: Double,
                  private val damping: Double?, private val done: ((Boolean) -> Unit)?) {
    private val steps = ArrayList<(Double) -> Unit>()

    /**
     * Calling f at 0 right away puts the view in its starting pose before any delay.
     */
    fun value(f: (Double) -> Unit) { f(0.0); steps.add(f) }

    fun moved(v: UIView, dx: Double, dy: Double) {
        value { p ->
            v.ax = dx * (1 - p)
            v.ay = dy * (1 - p)
            v.pose()
        }
    }

    fun start(body: () -> Unit) {
        val saved = now
        now = if (App.calm) null else this
        try {
            body()
        } finally {
            now = saved
        }
        if (!App.calm && steps.isNotEmpty()) {
            val anim = ValueAnimator.ofFloat(0f, 1f)
            anim.duration = (dur * 1000.0).toLong()
            anim.startDelay = (delay * 1000.0).toLong()
            // Spring curve that stays real only for damping from 0 to 1; at p≥1 it returns exactly
            // 1 so it settles instead of oscillating.
            anim.interpolator = damping?.let { d ->
                TimeInterpolator { p ->
                    if (p >= 1f) 1f
                    else (1.0 - exp(-6.0 * d * p * 1.4) * cos(p * 12.0 * sqrt(1.0 - d * d))).toFloat()
                }
            } ?: AccelerateDecelerateInterpolator()
            anim.addUpdateListener { steps.forEach { s -> s((it.animatedValue as Float).toDouble()) } }
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    steps.forEach { it(1.0) }
                    done?.invoke(true)
                }
            })
            anim.start()
            return
        }
        // With no animator, steps snap to their end state; done still waits dur+delay unless calm.
        steps.forEach { it(1.0) }
        after(if (App.calm) 0.0 else dur + delay) { done?.invoke(true) }
    }

    companion object {
        var now: UIAnimation? = null
    }
}
