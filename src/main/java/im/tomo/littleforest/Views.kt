package im.tomo.littleforest

// Runs f on the main thread after s seconds.
fun after(s: Double, f: () -> Unit) { App.main.postDelayed({ f() }, (s * 1000).toLong()) }

// Rounded label: cute() font at the given size and weight, ink color by default.
fun label(t: String, size: Double, color: Color = C.ink, w: Weight = Weight.heavy) =
    Label(t, cute(size, w), color)

// Linear interpolation between two transforms, used by UIView.transform animations.
internal fun mixXf(a: Xf, b: Xf, t: Double) = Xf(
    a.sx + (b.sx - a.sx) * t,
    a.sy + (b.sy - a.sy) * t,
    a.rot + (b.rot - a.rot) * t,
    a.tx + (b.tx - a.tx) * t,
    a.ty + (b.ty - a.ty) * t,
)
