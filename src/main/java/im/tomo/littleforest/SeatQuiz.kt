/*
 * Lets the player drag animal pieces between a tray and a row of numbered seats until every clue
 * holds, then grades the seating. slot maps each piece, in trayOrder, to a seat index or null for
 * the tray. layoutSubviews derives the seats and tray rects that home, paint and the touch
 * handlers all read, so it has to run before any touch. began, moved and ended move one piece at a
 * time and rewrite slot. Once every piece is seated, a delayed check turns slot into a seat order,
 * marks failing clues in bad and submits the result.
 */
package im.tomo.littleforest

// 座位分配：把动物拖到座位上，使每条线索都成立。
// 紧凑：线索在上、座位+牌盘在下。
class SeatQuiz(q: Question, private val s: SeatPuzzle) : QuizView(q) {
    private val n = s.answer.count
    /**
     * Index i is piece i of pals; the value is its seat, or null while it waits in the tray.
     */
    private var slot: MutableList<Int?> = MutableList(n) { null }
    private var trayOrder = s.answer.sorted()
    private var pals = mutableListOf<CritterView>()
    private var rows = mutableListOf<Triple<DrawView, List<CritterView>, Label>>()
    /**
     * Index into pals of the piece being dragged; layout leaves that piece where the finger put
     * it.
     */
    private var drag: Int? = null
    /**
     * Bumped on every drop, so a pending delayed check can tell it went stale.
     */
    private var turn = 0
    private var bad = mutableSetOf<Int>()
    private var startP = Pt.zero
    private var grab = Pt.zero
    private var seats = listOf<Rect>()
    private var tray = listOf<Rect>()

    init {
        for ((i, cl) in s.clues.enumerated()) {
            val bg = DrawView { r -> panel(r, if (i in bad) Color(0xFFC9BF) else C.cream, 22.0, 3.0) }
            val mini = cl.animals.map { CritterView(Critter.of(it)!!) }
            val l = label(cl.text(n), 25.0, C.ink, Weight.bold).also { it.textAlignment = Align.left }
            addSubview(bg); mini.forEach { bg.addSubview(it) }; bg.addSubview(l)
            rows.append(Triple(bg, mini, l))
        }
        for (c in trayOrder) { val cv = CritterView(Critter.of(c)!!); addSubview(cv); pals.append(cv) }
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val rowH = 74.0
        val right: Rect; val left: Rect
        if (wide) {
            val cut = split(bounds.width * 0.56, 0.0); left = cut.first; right = cut.second
        } else {
            // In the narrow layout the clues on top get one 74pt row each, capped at 46% of the
            // height; seats and tray take the rest after a 10pt gap.
            val cutY = min(rowH * rows.count, bounds.height * 0.46)
            left = Rect(0.0, 0.0, bounds.width, cutY); right = Rect(0.0, cutY + 10.0, bounds.width, bounds.height - cutY - 10.0)
        }
        // 线索
        val rh = min(rowH, left.height / rows.count.d)
        val top = left.midY - rh * rows.count.d / 2
        for ((i, row) in rows.enumerated()) {
            val cw = min(left.width, 560.0)
            row.first.frame = Rect(left.midX - cw / 2, top + i.d * rh, cw, rh - 8)
            val cs = rh - 18
            row.second.forEachIndexed { j, cv -> cv.frame = Rect(14 + j.d * (cs + 2), 5.0, cs, cs) }
            val tx = 24 + row.second.count.d * (cs + 2)
            row.third.frame = Rect(tx, 0.0, cw - tx - 14, rh - 8)
        }
        // 座位 + 牌盘
        val sw = min(150.0, (right.width - 64) / n.d)
        val sx0 = right.midX - sw * n.d / 2
        val sh = min(sw, (right.height - 110) / 2, 140.0)
        val seatY = right.midY - sh - 50
        seats = (0 until n).map { Rect(sx0 + it.d * sw, seatY, sw, sh + 46) }
        tray = (0 until n).map { Rect(sx0 + it.d * sw, seatY + sh + 100, sw, sh) }
        pals.forEachIndexed { i, cv -> val s = sh * 0.95; cv.bounds = Rect(0.0, 0.0, s, s); if (drag != i) cv.center = home(i) }
    }

    private fun home(i: Int): Pt =
        slot[i]?.let { Pt(seats[it].midX, seats[it].minY + pals[i].bounds.height / 2) } ?: tray[i].mid

    override fun paint(r: Rect) {
        for ((si, sr) in seats.enumerated()) {
            val ly = sr.maxY - 46
            Curve(roundedRect = Rect(sr.midX - sr.width * 0.36, ly, sr.width * 0.72, 42.0), cornerRadius = 8.0).toon(C.wood, 4.0)
            ell(sr.midX, ly, sr.width * 0.4, 13.0).toon(Color(0xF3CF9B), 4.0)
            drawText("${si + 1}", Pt(sr.midX, ly + 27), 20.0, Color.white)
        }
        tray.first?.let { a -> tray.last?.let { b -> panel(a.union(b).insetBy(-10.0, -8.0), Color(0xFFFFFF, 0.55), 30.0, 0.0) } }
        seats.first?.let { a -> seats.last?.let { b ->
            drawText(tr("左", "L"), Pt(a.minX - 8, a.maxY - 24), 24.0)
            drawText(tr("右", "R"), Pt(b.maxX + 8, b.maxY - 24), 24.0)
        } }
    }

    override fun began(p: Pt) {
        // last picks the latest-added piece under the finger, with 6pt slack. grab keeps the
        // finger offset so the piece doesn't jump.
        pals.indices.filter { pals[it].frame.insetBy(-6.0, -6.0).contains(p) }.last?.let { i ->
            drag = i
            startP = p; grab = Pt(pals[i].center.x - p.x, pals[i].center.y - p.y)
            bringSubviewToFront(pals[i]); UIView.animate(0.15) { pals[i].transform = Xf.scale(1.12, 1.12) }
        }
    }

    override fun moved(p: Pt) { drag?.let { pals[it].center = Pt(p.x + grab.x, p.y + grab.y) } }

    override fun ended(p: Pt) {
        val i = drag ?: return; drag = null
        // Under 10pt of movement counts as a tap. A seated piece returns to the tray, and a tray
        // piece takes the lowest free seat, or stays put if none is free.
        val tap = hypot(p.x - startP.x, p.y - startP.y) < 10
        val c = pals[i].center
        val old = slot[i]
        var new: Int? = if (tap) { if (old != null) null else (0 until n).firstOrNull { it !in slot } }
        else seats.indices.firstOrNull { seats[it].insetBy(-4.0, -40.0).contains(c) }
        // Swap: whoever held the target seat takes the dropper's old place. For example, piece 0
        // on seat 2 dropped on seat 1 held by piece 3 leaves piece 3 on seat 2, or in the tray if
        // piece 0 came from there.
        new?.let { s -> slot.firstIndex(s)?.let { if (it != i) slot[it] = old } }
        slot[i] = new
        bad = mutableSetOf(); turn += 1; rows.forEach { it.first.setNeedsDisplay() }
        UIView.animate(0.35, 0.0, 0.7, 0.0) { for (j in pals.indices) { pals[j].transform = Xf.identity; pals[j].center = home(j) } }
        // Grades only when every seat is filled and something changed; the 0.6s wait is dropped if
        // another drop bumps turn or a drag is under way.
        if (null !in slot && old != new) { val tk = turn; later(0.6) { if (turn == tk && drag == null) check() } }
    }

    private fun check() {
        val order = MutableList(n) { 0 }
        // Turns piece-to-seat into seat-to-animal. For example, slot [2,0,1] with trayOrder
        // [a,b,c] gives order [b,c,a].
        slot.enumerated().forEach { (k, s) -> order[s!!] = trayOrder[k] }
        bad = s.clues.indices.filter { !s.clues[it].holds(order) }.toMutableSet()
        rows.forEach { it.first.setNeedsDisplay() }
        submit(bad.isEmpty)
    }

    override fun showSolved() { pals.forEach { it.cheer() } }
}
