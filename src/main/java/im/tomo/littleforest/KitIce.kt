/*
 * Holds the cones' live stacks in s, which starts from k.start. The first tap in began picks a
 * cone into hold, and the next tap drops its top scoop. After every drop s is compared with
 * k.goal, and a match submits a correct answer. paint draws the goal cones on a left panel and the
 * live cones at col, lifting the top scoop of the held cone.
 */
package im.tomo.littleforest

// Ice cream cones: move the top scoop from one cone to another, within each
// cone's capacity, until the cones match the goal.
class KitIce(q: Question, k: KitProblem) : KitQuiz(q, k) {
	private var s by LazyVar { cp(k.start!!) }
	private var hold: Int? = null
	private val again: JellyButton by lazy {
		JellyButton(null, "arrow.counterclockwise", color = Color.white,
				size = 26.0, textColor = C.ink, action = {
					if (!solved) {
						s = cp(k.start!!)
						hold = null
						redraw()
					}
				})
	}

	init {
		again.accessibilityLabel = tr("重来", "Restart")
		addSubview(again)
	}

	override fun layoutSubviews() {
		super.layoutSubviews()
		again.frame = Rect(10.0, bounds.height - 90.0, 90.0, 84.0)
	}

	// Column of cone i, the row of cones centred at 68% of the width.
	private fun col(i: Int): Rect {
		// Each slot is at most 210 wide, and the row spans at most 60% of the width. For example,
		// width 1000 with 3 cones gives slot 200 and total 600, so the row starts at x = 380.
		val slot = minOf(210.0, bounds.width * 0.6 / s.size)
		val total = slot * s.size.toDouble()
		return Rect(bounds.width * 0.68 - total / 2 + slot * i, 0.0, slot, bounds.height)
	}

	override fun began(p: Pt) {
		val i = s.indices.firstOrNull { col(it).contains(p) } ?: return
		if (hold != null) {
			val h = hold!!
			// Tapping the same cone, or a cone already at capacity, only cancels the hold without
			// moving a scoop.
			if (h != i && s[i].size < k.caps!![i]) {
				s[i].append(s[h].popEnd())
				Kit.sfx("pick")
			}
			hold = null
			redraw()
			if (s == k.goal!!) submit(true)
		} else if (s[i].isNotEmpty()) {
			hold = i
			redraw()
		}
	}

	private fun cone(a: List<Int>, cap: Int, r: Rect, lift: Boolean) {
		// Sizes the cone so a full stack fits the column height: each of cap scoops takes 0.62w,
		// plus 1.9w for the cone and label.
		val w = minOf(r.width * 0.8, r.height / (0.62 * cap + 1.9))
		val baseY = r.maxY - w * 1.1
		Kit.draw("ice_cone", Rect(r.midX - w / 2, baseY - w * 0.12, w, w * 1.2))
		a.forEachIndexed { p, flavor ->
			val up = lift && p == a.size - 1
			Kit.draw("ice_$flavor", Rect(r.midX - w / 2,
					baseY - w * (0.62 + 0.6 * p) - (if (up) w * 0.3 else 0.0), w, w * 0.85))
		}
		drawText("${a.size}/$cap", Pt(r.midX, r.maxY - 4.0), 18.0)
	}

	override fun paint(r: Rect) {
		scene(bounds, k.cat)
		val board = Rect(6.0, 6.0, r.width * 0.3, r.height * 0.6)
		panel(board)
		drawText(tr("摆成这样", "Make this"), Pt(board.midX, 34.0), 24.0)
		val step = (board.width - 20) / s.size
		for (p in 0 until s.size) cone(k.goal!![p], k.caps!![p],
				Rect(16.0 + step * p, 60.0, step.toDouble(), board.height - 80.0), false)
		for (i in 0 until s.size) cone(s[i], k.caps!![i], col(i).insetBy(4.0, 14.0), hold == i)
	}
}
