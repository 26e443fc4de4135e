/*
 * Builds a popup that ignores touches and shows a Kind's icon, a level heading, a row of stars
 * filled up to the level, and a subtitle, all at fixed offsets. show removes any earlier popup
 * from the container, centers the new one and starts confetti. It then springs the popup in and
 * fades it out a few seconds later before removing it.
 */
package im.tomo.littleforest

// "Level up!" popup
class LevelUpView(k: Kind, level: Int, head: String? = null, sub: String? = null, gold: Boolean = false) : UIView() {

    /**
     * Two rounded rects 8 points apart: the darker lower one peeks out beneath the cream face as
     * its edge.
     */
    private val card = DrawView { r ->
        Curve(roundedRect = r.insetBy(4.0, 8.0).offsetBy(0.0, 4.0), cornerRadius = 40.0).toon(Color(0xD9A62A), 5.0)
        Curve(roundedRect = r.insetBy(4.0, 8.0).offsetBy(0.0, -4.0), cornerRadius = 40.0).toon(C.cream, 5.0)
    }
    private val icon = DrawView { Icon.draw(k, it) }

    private val stars = DrawView { r ->
        val gap = min(44.0, r.width / maxLevel.d)
        for (i in 0 until maxLevel) {
            val cx = r.midX + (i.d - (maxLevel - 1).d / 2.0) * gap
            // five-pointed star: outer and inner points alternate
            poly((0 until 10).map { j ->
                val a = j.d * Math.PI / 5 - Math.PI / 2
                // Vertex j sits j × 36° from the top. Even vertices use the outer radius of 0.46 ×
                // gap and odd ones the inner radius of 0.21 × gap.
                val rr = (if (j % 2 == 0) 0.46 else 0.21) * gap
                Pair(cos(a) * rr + cx, r.midY + sin(a) * rr)
            }).toon(if (i < level) (if (gold) Color(0xFFB400) else C.yellow) else Color(0xE5D9C4), 2.4)
        }
    }
    private val head = PopLabel(head ?: phrase("升到第 {0} 级！", "Level {0}!", level), 46.0, C.yellow)
    private val sub = label(sub ?: phrase("你的{0}又变强了", "Your {0} skills got stronger", k.title), 23.0)

    init {
        // Touches pass through the popup to whatever lies beneath.
        isUserInteractionEnabled = false
        for (view in mutableListOf<UIView>(card, icon, this.head, stars, this.sub)) addSubview(view)
    }

    override fun layoutSubviews() {
        super.layoutSubviews(); val w = bounds.width
        card.frame = bounds
        // The bands fit the 280-point height that show sets: icon 22–112, heading 112–176, stars
        // 178–224, subtitle 226–258.
        icon.frame = Rect(bounds.midX - 45, 22.0, 90.0, 90.0)
        head.frame = Rect(16.0, 112.0, w - 32, 64.0)
        stars.frame = Rect(30.0, 178.0, w - 60, 46.0)
        sub.frame = Rect(20.0, 226.0, w - 40, 32.0)
    }

    companion object {
        // Pops up celebrating the new level, then goes away.
        fun show(k: Kind, level: Int, `in`: UIView, head: String? = null, sub: String? = null) {
            // only one at a time
            `in`.subviews.filterIsInstance<LevelUpView>().forEach { it.removeFromSuperview() }
            // A custom heading turns the filled stars gold.
            val v = LevelUpView(k, level, head, sub, head != null)
            `in`.addSubview(v)
            // The width leaves 40 points on each side, capped at 440, so a 400-wide container
            // gives 320.
            val w = min(440.0, `in`.bounds.width - 80)
            // A top of midY − 170 and a height of 280 put the popup's center 30 points above the
            // container's center.
            v.frame = Rect(`in`.bounds.midX - w/2, `in`.bounds.midY - 170.0, w, 280.0)
            v.layoutIfNeeded()
            confetti(`in`)
            val calm = UIAccessibility.isReduceMotionEnabled
            // With reduce motion on, the popup only fades in instead of also growing from 40%.
            if (!calm) v.transform = Xf.scale(0.4, 0.4)
            v.opacity = 0.0
            UIView.animate(withDuration = 0.6, delay = 0.0, initialSpringVelocity = 0.55, usingSpringWithDamping = 4.0,
                animations = { v.opacity = 1.0; v.transform = Xf.identity })
            // Fades out after 2.6 s over 0.4 s and then leaves the view tree; both animations are
            // scheduled at once.
            UIView.animate(withDuration = 0.4, delay = 2.6, animations = { v.opacity = 0.0 },
                completion = { v.removeFromSuperview() })
        }
    }
}
