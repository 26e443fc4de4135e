/*
 * Shows one kit game's levels as buttons along a drawn road that ends in a goal. viewWillAppear
 * refreshes each stop's colour, star, label and enabled state from Kit.stars and game.unlocked.
 * arrange computes points, the shared list of stop centres plus one goal point, and places the
 * buttons and hero there. path's paint then draws the road through the same points. Tapping an
 * unlocked stop opens a SessionVC for that level, whose onDone records the pass, while a locked
 * stop only wobbles.
 */
package im.tomo.littleforest

// Level map of one kit game: a winding road of numbered stops.
class KitLevelVC(private val game: KitGame) : StageVC(SceneView.Style.garden) {
	private val close = JellyButton(null, "xmark", color = Color.white, size = 24.0,
			textColor = C.ink, action = { dismiss() })
	private val title = PopLabel(game.title, 46.0)
	private val path = DrawView(::paint)
	/**
	 * The forest world uses the fox, and other worlds use their own hero.
	 */
	private val hero = CritterView(if (World.now == World.forest) Critter.fox
	else World.now.hero)
	private val stops = game.levels.indices.map { i ->
		JellyButton("${i + 1}", color = Color.white, size = 37.0, textColor = C.ink, action = { go(i) })
	}
	private var points = listOf<Pt>()

	override fun viewDidLoad() {
		super.viewDidLoad()
		close.accessibilityLabel = tr("关闭", "Close")
		view.addSubview(path)
		stops.forEach { view.addSubview(it) }
		listOf(hero, title, close).forEach { view.addSubview(it) }
	}

	private fun go(i: Int) {
		if (!game.unlocked(i)) { wobble(stops[i]); return }
		val vc = SessionVC(Kind.matrix, game.questions(i))
		vc.onDone = { Kit.passed(game.id, i) }
		full(vc)
	}

	override fun viewWillAppear(animated: Boolean) {
		super.viewWillAppear(animated)
		stops.forEachIndexed { i, b ->
			val n = i + 1
			val done = Kit.stars(game.id, i)
			val open = game.unlocked(i)
			b.accessibilityLabel = phrase("第 {0} 关", "Level {0}", n) + if (done) tr("，已完成", ", completed")
			else if (open) tr("，下一关", ", next level") else tr("，还没解锁", ", locked")
			b.color = if (done) C.yellow else if (open) C.green
			else Color(0xE8E0CD)
			b.title.text = if (done) "★$n" else "$n"
			b.isEnabled = open
		}
		path.setNeedsDisplay()
		view.setNeedsLayout()
		// every level cleared
		if (game.todo == null) hero.cheer()
	}

	// The stops and the goal run as a serpentine grid, with more columns on
	// wide screens.
	override fun arrange(r: Rect) {
		path.frame = view.bounds
		close.frame = Rect(r.minX, r.minY, 68, 68)
		title.frame = Rect(r.minX + 90, r.minY, r.width - 180, 82)

		val count = stops.size + 1
		// Landscape uses 5 columns above 10 points, 4 above 6, and 3 otherwise, while portrait
		// always uses 3. For example, 8 levels give count 9, which means 4 columns and 3 rows.
		val cols = if (r.width > r.height) { if (count > 10) 5 else if (count > 6) 4 else 3 } else 3
		val rows = (count + cols - 1) / cols
		val xSpace = (r.width - 240) / (cols - 1)
		// maxOf keeps a single row from dividing by zero.
		val ySpace = (r.height - 282) / maxOf(1, rows - 1)
		val size = minOf(126.0, ySpace * 0.72, xSpace * 0.68)

		points = (0 until count).map { k ->
			val row = k / cols
			// Odd rows run right to left so the road snakes back and forth. With 4 columns, point
			// 5 lands in row 1, column 2.
			val col = if (row % 2 == 0) k % cols else cols - 1 - k % cols
			// Even columns get a y offset of plus min(24, 10% of ySpace), and odd columns get the
			// negative, which makes the row wavy.
			Pt(r.minX + 120 + xSpace * col,
					r.maxY - 94 - ySpace * row + if (col % 2 == 0) minOf(24.0, ySpace * 0.1) else -minOf(24.0, ySpace * 0.1))
		}

		stops.forEachIndexed { i, b ->
			val p = points[i]
			b.corner = size / 2
			b.frame = Rect(p.x - size / 2, p.y - size / 2, size, size)
		}
		val at = points[game.todo ?: points.lastIndex]
		val heroSize = size * 0.92
		// The hero is placed on the side of the stop that faces the screen centre.
		hero.frame = Rect((if (at.x > r.midX) at.x - size * 0.85 else at.x + size * 0.85) - heroSize / 2,
				at.y - size * 0.98, heroSize, heroSize)
		path.setNeedsDisplay()
	}

	private fun paint(r: Rect) {
		if (points.isEmpty()) return
		val ground = Curve().apply {
			move(points[0])
			for (k in 1 until points.size) {
				val a = points[k - 1]
				val b = points[k]
				// Consecutive points share an x where the road turns into the next row, and the
				// bend bows that segment outward, away from the centre.
				val bend = if (a.x == b.x) (if (a.x < r.midX) -84.0 else 84.0) else 0.0
				addCurve(b, Pt(a.x + (b.x - a.x) * 0.45 + bend, a.y),
						Pt(b.x - (b.x - a.x) * 0.45 + bend, b.y))
			}
		}
		// The same curve is stroked three times: a dark edge, a lighter fill on top, then a thin
		// dashed centre line.
		ground.line(55.0, Color(0xBA824B))
		ground.line(46.0, Color(0xFDE2A8))
		ground.setLineDash(listOf(11, 15))
		ground.line(4.0, Color(0xC98F52))
		val end = points.last()
		Curve(roundedRect = Rect(end.x - 55, end.y - 46, 110, 90), cornerRadius = 22.0).toon(C.wood, 5.0)
		Curve(roundedRect = Rect(end.x - 58, end.y - 16, 116, 18), cornerRadius = 6.0).toon(C.yellow, 4.0)
		if (game.todo == null) starPath(end.x, end.y, 33.0).toon(C.yellow, 4.0)
		else drawSymbol("lock.fill", end, 38.0)
		stops.forEachIndexed { i, b ->
			if (!b.isEnabled) {
				val p = points[i]
				drawSymbol("lock.fill", Pt(p.x, b.frame.minY - 15), 24.0)
			}
		}
	}
}
