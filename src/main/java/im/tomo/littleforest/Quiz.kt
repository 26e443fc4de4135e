/*
 * Draws the coloured quiz tokens and rounded panels, and builds each token's name in Chinese and
 * English. A token's color indexes the four entries of paints here and the four colour words in
 * tokenName. Its shape and turn pick both the drawn outline and the words, so drawToken and
 * tokenName must keep the same numbering.
 */
package im.tomo.littleforest

// Quiz panels, token shapes and token names.
val paints: List<Color> = mutableListOf(C.red, C.yellow, Color(0x4FB548), C.blue)

/**
 * The outline is inset by half the line width so the stroke stays inside r.
 */
fun panel(r: Rect, c: Color = C.cream, radius: Double = 28.0, lw: Double = 3.0) {
    Curve(roundedRect = r.insetBy(lw / 2, lw / 2), cornerRadius = radius).toon(c, lw)
}

fun drawToken(t: Token, c: Pt, d: Double) {
    // Size is a fraction of d: with d = 100 a big token gets s = 45 and a small one s = 25.
    val s = d * if (t.big) 0.45 else 0.25
    val p = paints[t.color]
    val x = c.x; val y = c.y
    when (t.shape) {
        0 -> ell(x, y, s, s).toon(p)
        1 -> poly(listOf(x to y - s, x + s * 1.05 to y + s * .8, x - s * 1.05 to y + s * .8)).toon(p)
        2 -> Curve(roundedRect = Rect(x - s * .85, y - s * .85, s * 1.7, s * 1.7), cornerRadius = 4.0).toon(p)
        // Ten points, with even indices on the outer radius 1.15s and odd ones on the inner radius
        // 0.52s, which gives the star its spikes.
        3 -> poly((0 until 10).map {
            val a = it.d * Math.PI / 5 - Math.PI / 2
            val rr = if (it % 2 == 0) s * 1.15 else s * .52
            x + rr * cos(a) to y + rr * sin(a)
        }).toon(p)
        4 -> {
            // The heart starts at its bottom tip and closes with two cubic curves, one per lobe.
            val hc = Curve(); hc.move(Pt(x, y + s))
            hc.addCurve(Pt(x, y - s * .4), Pt(x - s * 2, y - s * .3), Pt(x - s * .7, y - s * 1.5))
            hc.addCurve(Pt(x, y + s), Pt(x + s * .7, y - s * 1.5), Pt(x + s * 2, y - s * .3))
            hc.close(); hc.toon(p)
        }
        else -> {
            // Arrow pointing up, turned a quarter turn per step of t.turn (0U 1R 2D 3L).
            poly(mutableListOf(0.0 to -s, s * .95 to 0.0, s * .4 to 0.0, s * .4 to s,
                -s * .4 to s, -s * .4 to 0.0, -s * .95 to 0.0)
            ).apply { apply(Xf.rotate(t.turn.d * Math.PI / 2)); apply(Xf.move(x, y)) }.toon(p)
        }
    }
}

fun tokenName(t: Token): String {
    val c = mutableListOf(tr("红色", "red"), tr("黄色", "yellow"), tr("绿色", "green"), tr("蓝色", "blue"))[t.color]
    if (t.shape == 5) return phrase("{0}向{1}的箭头", "{0} arrow pointing {1}", c, mutableListOf(tr("上", "up"), tr("右", "right"), tr("下", "down"), tr("左", "left"))[t.turn])
    val s = mutableListOf(tr("圆形", "circle"), tr("三角形", "triangle"), tr("正方形", "square"), tr("星形", "star"), tr("心形", "heart"))[t.shape]
    // Only small tokens get the extra word, so a big one reads, for example, "red circle".
    return if (t.big) phrase("{0}{1}", "{0} {1}", c, s) else phrase("小{0}{1}", "small {0} {1}", c, s)
}
