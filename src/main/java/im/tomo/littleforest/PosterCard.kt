/*
 * Builds a tappable card with a colored band over the inset face, an art area at the top, and a
 * large outlined name with a smaller white detail line below it. Each layout pass recomputes every
 * frame from face. imageFrame is public, so other code can get the art rectangle with the same
 * math that layoutSubviews uses.
 */
package im.tomo.littleforest

/// 海报卡：上方彩色底上的图区，下方名字和一行说明。
internal class PosterCard(
    text: String,
    color: Color,
    draw: (Rect) -> Unit,
    action: () -> Unit,
) : JellyButton(color = Color.white, action = action) {
    val art = DrawView(draw)
    private val name = PopLabel(text, size = 40.0).apply { edgeWidth = 7.0 }
    private val detail = label("", 22.0, Color.white, Weight.bold)
    private val band = DrawView { rect ->
        color.setFill()
        UIRectFill(rect)
    }

    var note: String
        get() = detail.text
        set(value) {
            detail.text = value
            // Setting the note also rebuilds the accessibility label as the name and the note,
            // joined by a separator that tr picks by language.
            accessibilityLabel = name.text + tr("\uff0c", ", ") + value
        }

    init {
        corner = 36.0
        art.layer.cornerRadius = 25.0
        art.layer.masksToBounds = true
        band.layer.cornerRadius = 25.0
        band.layer.masksToBounds = true
        listOf(band, art, name, detail).forEach(::addSubview)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val inset = face.insetBy(9, 9)
        band.frame = inset
        art.frame = imageFrame
        // 图区下方剩下的高度，分给名字和说明
        val rest = inset.maxY - art.frame.maxY
        // The name and detail split the height left under the art. With rest 100, the name covers
        // 0 to 61 and the detail covers 57 to 91.
        name.frame = Rect(inset.minX + 12, art.frame.maxY, inset.width - 24, 0.61 * rest)
        detail.frame = Rect(inset.minX + 18, art.frame.maxY + 0.57 * rest, inset.width - 36, 0.34 * rest)
    }

    val imageFrame: Rect
        get() {
            val inset = face.insetBy(9, 9)
            // Only the bottom part is cut off, at most 100. A 300-high inset gives 300 - min(100,
            // 102) = 200, and a 200-high inset gives 200 - 68 = 132.
            return inset.copy(height = inset.height - min(100.0, inset.height * 0.34))
        }
}
