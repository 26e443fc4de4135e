/*
 * Plays short visual effects on views, and each effect returns at once when App.calm is set.
 * sparkle adds a scale pulse to the view and sends 14 star views outward from its centre. wobble
 * and shake add keyframe offsets along x under their own animation keys. confetti adds a Rain view
 * covering the container. snowfall only builds a Rain with no duration and leaves placing it to
 * the caller.
 */
package im.tomo.littleforest

import kotlin.math.PI

// Celebration burst: stars pop out of the centre.
fun sparkle(v: UIView) {
    // The calm setting suppresses the pulse and the stars together, so nothing is added to the
    // view.
    if (App.calm) return
    v.layer.add(Anim("transform.scale").apply {
        values = listOf(1, 1.04, 0.985, 1.01, 1); duration = 0.55
    }, "hop")
    val palette = listOf(C.yellow, C.red, C.green, C.blue, C.pink)
    for (i in 0 until 14) {
        // Fourteen stars cycle through the five colours, so star 5 is yellow again.
        val color = palette[i % palette.size]
        val star = DrawView(onDraw = { r -> starPath(r.midX, r.midY, r.width * 0.42).toon(color, 2.4) })
        // Each 44 by 44 star is centred on the view and starts at a fifth of its size.
        star.frame = Rect(v.bounds.midX - 22, v.bounds.midY - 22, 44, 44)
        star.transform = Xf.scale(0.2, 0.2)
        v.addSubview(star)
        // Stars are spread evenly round a circle: star 7 gets 7/14 of 2π, which is π and points
        // left.
        val angle = (i.toDouble() / 14.0) * 2 * PI
        // Even stars go further than odd ones, giving two rings: a 200 by 300 view gives 96 and 68
        // points.
        val distance = min(v.bounds.width, v.bounds.height) * (if (i % 2 == 0) 0.48 else 0.34)
        // Removing each star when its animation ends keeps repeated sparkles from piling up
        // subviews.
        UIView.animate(0.9, animations = {
            star.transform = Xf(1.1, 1.1, 2.0, cos(angle) * distance, sin(angle) * distance)
            star.opacity = 0.0
        }, completion = { star.removeFromSuperview() })
    }
}

// Gentle sideways wobble.
fun wobble(v: UIView) {
    if (App.calm) return
    v.layer.add(Anim("transform.translation.x").apply {
        values = listOf(0, -10, 9, -6, 4, 0); duration = 0.4
    }, "no")
}

// Sideways shake.
fun shake(v: UIView) {
    if (App.calm) return
    v.layer.add(Anim("position.x").apply { values = listOf(0, -10, 10, -6, 0); duration = 0.4 }, "shake")
}

// Confetti shower.
fun confetti(container: UIView) {
    if (App.calm) return
    val palette = listOf(C.red, C.yellow, C.green, C.blue, C.purple, C.pink)
    val rain = Rain(rate = 54.0, stopAfter = 0.7, make = {
        Rain.Bit(
            0.0, 0.0,
            kotlin.random.Random.nextDouble(-80.0, 80.0),
            kotlin.random.Random.nextDouble(190.0, 370.0),
            160.0,
            kotlin.random.Random.nextDouble(0.5, 1.0),
            0.0,
            kotlin.random.Random.nextDouble(-1.0, 7.0),
            kotlin.random.Random.nextInt(palette.size)
        )
    }, paint = { b ->
        palette[b.kind].setFill()
        (if (b.kind % 2 == 0) Curve(roundedRect = Rect(-9, -6, 18, 12), cornerRadius = 3.0) else ell(0, 0, 9, 9)).fill()
    })
    // The overlay takes the container's bounds when it is added and does not follow later resizes.
    rain.frame = container.bounds
    container.addSubview(rain)
}

// Gentle snowfall: slow white flakes drifting down.
fun snowfall(): Rain = Rain(
    rate = 3.0, stopAfter = null,
    make = {
        Rain.Bit(
            0.0, 0.0,
            kotlin.random.Random.nextDouble(-14.0, 14.0),
            kotlin.random.Random.nextDouble(30.0, 80.0),
            0.0,
            kotlin.random.Random.nextDouble(0.3, 0.8),
            0.0,
            0.4,
            0,
            kotlin.random.Random.nextDouble(0.6, 1.0)
        )
    },
    paint = { b ->
        Color(0xFFFFFF, b.opacity).setFill()
        ell(0, 0, 8, 8).fill()
    })
