/*
 * A tappable card that stacks a tinted, clipped art view, a name label and an optional star strip
 * inside the button's face. It lays them out top to bottom on each layout pass.
 */
package im.tomo.littleforest

class TileCard(t: String, tint: Color, val stars: DrawView? = null, art: (Rect) -> Unit, action: () -> Unit) :
    JellyButton(null, null, Color.white, 0.0, Color.white, action) {
    val art = DrawView(art)
    val name = label(t, 24.0)
    init {
        corner = 28.0; accessibilityLabel = t; this.art.backgroundColor = tint
        // Clipping makes the art respect the 19-point corner radius set during layout.
        this.art.layer.masksToBounds = true; addSubview(this.art); addSubview(name)
        if (stars != null) addSubview(stars)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val face = face
        // Stars reserve 32 points. For a face 200 tall, the label gets min(50, 52) = 50 and the
        // art gets 200 - 10 - 50 - 32 = 108.
        val reward = if (stars == null) 0.0 else 32.0
        val labelHeight = min(50.0, face.height * 0.26)
        art.frame = Rect(face.minX + 10, face.minY + 10, face.width - 20, face.height - 10 - labelHeight - reward)
        art.layer.cornerRadius = 19.0
        name.frame = Rect(face.minX + 10, art.frame.maxY, face.width - 20, labelHeight)
        // The stars start 8 points above the label's bottom, so they overlap it slightly.
        stars?.frame = Rect(face.minX + 10, name.frame.maxY - 8, face.width - 20, 30.0)
    }
}
