/*
 * Fraction pie quiz: tapping a wedge toggles its index in the on set, check compares how many are
 * toggled with a, and paint draws toggled wedges in red beside the fraction a over n.
 */
package im.tomo.littleforest

/** Fraction pie: tap wedges to toggle them, then press Done. */
class KitSlice(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val on = mutableSetOf<Int>()
    /**
     * The bottom 110 is kept for the Done button; for bounds 400 by 600 the radius is min(400,
     * 490) / 2 - 10 = 190.
     */
    private val radius get() = min(bounds.width, bounds.height - 110.0) / 2.0 - 10.0
    private val pieCenter get() = Pt(bounds.midX, radius + 10.0)

    init {
        addSubview(done)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        done.frame = Rect(bounds.midX - 110.0, bounds.height - 88.0, 220.0, 84.0)
    }

    override fun began(p: Pt) {
        val n = k.n!!
        // Taps outside every wedge do nothing.
        val hit = (0 until n).firstOrNull { pie(pieCenter, radius, it, n).contains(p) }
        if (hit != null) {
            // When insert's result has first false, the index is removed instead, so a second tap
            // untoggles.
            if (!on.insert(hit).inserted) on.remove(hit)
            Kit.sfx("pick")
            redraw()
        }
    }

    override fun check() {
        val c = on.count
        // A null a can never be answered correctly.
        val ok = k.a?.let { c == it } ?: false
        submit(ok)
        // Done stays visible after a wrong answer so the child can retry.
        if (ok) done.isHidden = true
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        val cn = pieCenter
        ell(cn.x, cn.y, radius + 8.0, radius + 8.0).toon(Color(0xC98A4E), 4.0)
        val n = k.n!!
        for (i in 0 until n) {
            pie(cn, radius, i, n).toon(
                if (i in on) C.red else Color(0xFFE9B8),
                4.0
            )
        }
        // Keeps the fraction at least 70 from the right edge.
        val ex = min(r.maxX - 70.0, cn.x + radius + 90.0)
        drawText("${k.a!!}", Pt(ex, cn.y - 46.0), 64.0)
        drawText("${k.n!!}", Pt(ex, cn.y + 46.0), 64.0)
        Curve().apply {
            move(Pt(ex - 46, cn.y))
            addLine(Pt(ex + 46, cn.y))
        }.line(7.0)
    }
}
