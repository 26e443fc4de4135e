/*
 * Holds settings for a numeric animation and computes its value at a point of progress by linear
 * interpolation between keyframes.
 */
package im.tomo.littleforest

import android.animation.TimeInterpolator

/**
 * 参数插值动画。
 */
class Anim(val keyPath: String) {
  var values: List<Number> = listOf()
  var toValue: Number = 0.0
  var fromValue: Number? = null
  var duration = 0.3
  var timing: TimeInterpolator? = null   // 对输入进度时间的缓动
  var repeatCount = 1.0
  var autoreverses = false
  var keyTimes: List<Number>? = null
  var done: (() -> Unit)? = null

  /** 按已过秒数在关键点间线性插值的值。 */
  internal fun at(t: Double): Double {
    val vals = (if (values.isEmpty()) listOf(fromValue ?: 0.0, toValue) else values).map { it.toDouble() }
    if (vals.size == 1) return vals[0]
    val kt = keyTimes?.map { it.toDouble() }
      ?: vals.indices.map { it.toDouble() / (vals.size - 1) }
    var i = 0
    // Finds the segment containing t. With values 0, 10, 20 and default key times 0, 0.5, 1, t =
    // 0.75 lands in segment 1 and returns 15.
    while (i < vals.size - 2 && t > kt[i + 1]) i++
    val span = Math.max(1e-6, kt[i + 1] - kt[i])
    val f = ((t - kt[i]) / span).coerceIn(0.0, 1.0)
    return vals[i] + (vals[i + 1] - vals[i]) * f
  }
}
