/*
 * Stacks the painted art, three cloud views and a snow layer. `refresh` sets cloud visibility and
 * opacity from the current world and repaints. `syncAnimations` starts or stops cloud drift and
 * snow whenever attachment, `active`, `calm`, layout or the reduce-motion setting may have
 * changed. `drifting` records which clouds already carry the drift animation, so each cloud gets
 * it only once.
 */
package im.tomo.littleforest

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

// Backdrop for a world: the painted art, three drifting clouds and the ice world's snow.
class SceneView(
    val style: Style,
    private val fixed: World? = null,
) : UIView() {

    private val art = DrawView { rect ->
        WorldPainter(rect, world, style).paint()
        // Calm mode lays a pale wash over the art.
        if (calm) {
            Color(0xFFFCF4, 0.62).setFill()
            UIRectFill(rect)
        }
    }
    private val clouds = mutableListOf<DrawView>()
    private val drifting = BooleanArray(3)

    enum class Style { meadow, forest, railway, garden; companion object }
    /**
     * Without a fixed world, the scene reads World.now each time, so it follows whatever world
     * that returns.
     */
    val world get() = fixed ?: World.now

    // Calm mode washes the art pale and stops the clouds and snow.
    var calm = false
        set(value) { field = value; refresh() }

    private val snow = SnowView()

    var active = true
        set(on) {
            if (field == on) return
            field = on; syncAnimations()
        }

    init {
        isUserInteractionEnabled = false
        isAccessibilityElement = false
        art.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        addSubview(art)
        // Builds three identical cloud drawings, each made of four puffs over a flat base; each
        // starts at opacity 0.92 until refresh sets it.
        for (i in 0 until 3) DrawView {
            Color.white.setFill()
            val w = it.width; val h = it.height
            listOf(Triple(0.22, 0.65, 0.3), Triple(0.42, 0.42, 0.4),
                   Triple(0.64, 0.5, 0.36), Triple(0.8, 0.68, 0.28)).forEach { (x, y, s) ->
                ell(w * x, h * y, h * s * .9, h * s * .8).fill()
            }
            // A flat base under the puffs.
            Curve(roundedRect = Rect(w * .12, h * .62, w * .76, h * .32), cornerRadius = h * .16).fill()
        }.also { it.opacity = 0.92; addSubview(it); clouds.append(it) }
        addSubview(snow)
        refresh()
    }

    fun refresh() {
        // The house and ice worlds count as night, which hides the clouds.
        val night = world == World.house || world == World.ice
        clouds.forEach {
            it.isHidden = calm || night
            it.opacity = if (world == World.forest) 0.92 else 0.6
        }
        syncAnimations()
        art.setNeedsDisplay()
    }

    private fun syncAnimations() {
        val moving = isAttachedToWindow() && active && !calm &&
            !UIAccessibility.isReduceMotionEnabled
        // Snow runs only when the scene is moving, shows the ice world and was not given a fixed
        // world.
        snow.on = moving && world == World.ice && fixed == null
        clouds.forEachIndexed { i, c ->
            if (moving && !c.isHidden) {
                if (!drifting[i]) {
                    drifting[i] = true
                    c.layer.add(Anim("transform.translation.x").apply {
                        fromValue = -24; toValue = 34; autoreverses = true
                        // Clouds 0, 1 and 2 take 7, 9 and 11 seconds each way, so their drifts
                        // fall out of step.
                        duration = 7.0 + i.d * 2
                        repeatCount = Double.POSITIVE_INFINITY
                        timing = AccelerateDecelerateInterpolator()
                    }, "drift")
                }
            } else if (drifting[i]) {
                drifting[i] = false; c.layer.removeAllAnimations()
            }
        }
    }

    override fun didMoveToWindow() { super.didMoveToWindow(); syncAnimations() }
    /**
     * Marks every cloud as not drifting, so the next syncAnimations after reattaching adds the
     * drift again.
     */
    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); drifting.fill(false) }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val w = bounds.width; val h = bounds.height
        snow.frame = bounds
        art.frame = bounds
        val sizes = listOf(150.0, 110.0, 130.0)
        clouds.forEachIndexed { i, c ->
            val s = sizes[i]
            // Clouds are 150, 110 and 130 wide, each half as tall, and placed at fixed fractions
            // of the bounds.
            c.frame = Rect(listOf(0.06, 0.45, 0.68)[i] * w, listOf(0.12, 0.05, 0.21)[i] * h, s, s * 0.5)
        }
        syncAnimations()
    }
}
