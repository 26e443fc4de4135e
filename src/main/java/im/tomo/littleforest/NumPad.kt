/*
 * A 4×3 number pad with nine digit keys, then delete, zero and check. Every change to `text` goes
 * through its setter, which calls `changed` and enables check only when `text` is non-empty. Check
 * calls `go`, which the owner supplies.
 */
package im.tomo.littleforest

class NumPad : UIView() {
    var text = ""
        set(v) {
            field = v
            changed(v)
            ok.isEnabled = text.isNotEmpty()
        }
    var changed: (String) -> Unit = {}
    var go: () -> Unit = {}

    private val keys = mutableListOf<JellyButton>()
    private val ok by lazy { JellyButton(symbol = "checkmark", color = C.green, size = 32.0) { go() } }

    init {
        // The order of `keys` sets grid position: 1–9 fill three rows, then delete, 0 and check
        // form the last row.
        for (i in 1..9) keys.append(key("$i", Color.white))
        keys.append(JellyButton(symbol = "delete.left.fill", color = Color(0xd8cbb8), size = 26.0, textColor = C.ink) {
            if (text.isEmpty()) return@JellyButton; text = text.dropLast()
        }.also { it.accessibilityLabel = tr("删除", "Delete") })
        keys.append(key("0", Color.white))
        ok.accessibilityLabel = tr("确定", "Check answer")
        ok.isEnabled = false
        keys.append(ok)
        for (k in keys) addSubview(k)
    }

    private fun key(s: String, c: Color) = JellyButton(text = s, color = c, size = 34.0, textColor = C.ink) {
        // Input is capped at four characters. A lone "0" is replaced rather than extended, so "0"
        // then "5" gives "5", not "05".
        if (text.count >= 4) return@JellyButton
        text = if (text == "0") s else text + s
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val gap = 12.0
        val cw = (bounds.width - gap * 2) / 3
        val ch = (bounds.height - gap * 3) / 4
        // Index k maps to column k % 3 and row k / 3. With a width of 300, cw = (300 − 24) / 3 =
        // 92, so the 0 key (index 10) sits at x = 104 in row 3.
        for ((k, b) in keys.enumerated()) b.frame = Rect((k % 3).d * (cw + gap), (k / 3).d * (ch + gap), cw, ch)
    }
}
