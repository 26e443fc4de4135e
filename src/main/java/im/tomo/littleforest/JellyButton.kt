/*
 * A tappable button that draws a raised rounded face over a darker copy offset downward by
 * `depth`, which reads as a 3D slab. It shows a text label, a drawn symbol, or both, and lays them
 * out inside the face rectangle. Pressing lowers the face toward the shadow and springs the whole
 * view to 94% scale. A tap plays haptic feedback and a sound, then runs `action`.
 */
package im.tomo.littleforest

open class JellyButton(
    text: String? = null,
    symbol: String? = null,
    color: Color = Color.white,
    size: Double = 28.0,
    textColor: Color = Color.white,
    private val action: (() -> Unit)? = null,
) : Control() {
    val title = label(text.orEmpty(), size, textColor).apply { minimumScaleFactor = 0.4 }
    val icon = symbol?.let { s ->
        DrawView { drawSymbol(this@JellyButton.symbol ?: s, it.mid, size, textColor) }
    }
    var color = color
        set(v) {
            // Redraws only when the colour really changes.
            if (field == v) return
            field = v
            invalidate()
        }
    var corner: Double = 24.0
    var symbol: String? = symbol
        set(v) {
            field = v
            icon?.setNeedsDisplay()
        }
    var titleShift: Double = 0.0
        set(v) {
            field = v
            setNeedsLayout()
        }
    private val depth: Double = 6.0
    private val hasTitle = text != null
    override var isHighlighted: Boolean = false
        set(v) {
            // The early return stops a repeated value from restarting the spring animation.
            if (field == v) return
            field = v
            // The face rectangle depends on this flag, so both the drawing and the subview frames
            // must be redone.
            invalidate()
            setNeedsLayout()
            UIView.animate(0.25, usingSpringWithDamping = 0.45) {
                transform = if (v) Xf.scale(0.94, 0.94) else Xf.identity
            }
        }

    override fun setEnabled(v: Boolean) {
        if (isEnabled == v) return
        super.setEnabled(v)
        // The label and icon are dimmed to 40% while the fill colour is muted in `draw`.
        title.opacity = if (v) 1.0 else 0.4
        icon?.opacity = if (v) 1.0 else 0.4
        invalidate()
    }

    init {
        // A button with neither text nor a symbol still gets the empty label, so layout always has
        // a view to place.
        if (hasTitle || icon == null) addSubview(title)
        icon?.let { addSubview(it) }
        title.importantForAccessibility = 2 // IMPORTANT_FOR_ACCESSIBILITY_NO
        accessibilityLabel = text
        onTap {
            Buzz().impactOccurred()
            Sfx.play(Sfx.Sound.tap)
            action?.invoke()
        }
    }

    val face: Rect
        get() {
            val d = 6.0
            return Rect(3.0, 3.0 + if (isHighlighted) (depth - 2) else 0.0, bounds.width - d, bounds.height - d - depth)
        }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val face = this.face
        val icon = this.icon
        if (icon == null) {
            title.frame = face.insetBy(10, 2)
                .offsetBy(0, titleShift)
        } else if (hasTitle && !title.isHidden) {
            icon.frame = Rect(face.minX + 10, face.minY, 38.0, face.height)
            title.frame = Rect(face.minX + 48, face.minY, face.width - 60, face.height)
        } else {
            icon.frame = face
        }
    }

    override fun draw(rect: Rect) {
        // The radius is capped at half the face height, so short buttons become pills. With a
        // height of 60 the cap is 27, so the default 24 stays.
        val radius = min(corner, (bounds.height - depth) / 2)
        val d = 6.0
        val shadow = Rect(3.0, 3 + depth, bounds.width - d, bounds.height - d - depth)
        val fill = if (isEnabled) color else color.mix(Color(0xE6DECF), 0.75)
        // The shadow is drawn first, so the face painted next covers its upper part.
        Curve(roundedRect = shadow, cornerRadius = radius).toon(fill.mix(C.ink, 0.22), 3.0)
        Curve(roundedRect = face, cornerRadius = radius).toon(fill, 3.0)
    }
}
