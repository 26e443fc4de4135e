/*
 * Runs a timed stream over k.seqb, where step advances every 1.75 seconds and opens each cell 0.35
 * seconds later. began records at most one tap per cell in hitThis. step scores the previous cell
 * before moving on, and paint reads index, open and hitThis.
 */
package im.tomo.littleforest

// Go / no-go: cells appear one at a time; tap only while a "yes" cell shows,
// and leave the "no" cells alone.
class KitGo(q: Question, k: KitProblem) : KitQuiz(q, k) {
	private var index = -1
	private var open = false
	private var hitThis = false
	private var wrong = false

	override fun didMoveToWindow() {
		super.didMoveToWindow()
		if (window != null) later(2.0) { step() }
	}

	private fun step() {
		if (solved) return
		// A missed yes and a tap on a no both count as wrong, because the tap flag must equal the
		// cell's boolean.
		if (index >= 0 && k.seqb!![index] != hitThis) wrong = true
		index += 1
		hitThis = false
		open = false
		redraw()
		if (index >= k.seqb!!.size) {
			if (wrong) {
				// flawless is the goal: replay the whole stream until it is.
				submit(false)
				index = -1
				wrong = false
				redraw()
				later(2.0) { step() }
			} else submit(true)
			return
		}
		later(0.35) {
			open = true
			redraw()
		}
		later(1.75) { step() }
	}

	override fun began(p: Pt) {
		// Taps before the cell opens, and any second tap on the same cell, are ignored.
		if (!open || hitThis) return
		hitThis = true
		Kit.sfx(if (k.seqb!![index]) "pick" else "wrong")
		redraw()
	}

	override fun paint(r: Rect) {
		scene(bounds, k.cat)
		val side = minOf(r.width, r.height) * 0.6
		val cell = Rect(r.midX - side / 2, r.midY - side / 2, side, side)
		card(cell.insetBy(-20.0, -20.0), if (hitThis) C.yellow else C.cream)
		if (index < 0) drawText(tr("准备好……", "Get ready..."), cell.mid, 40.0)
		else if (open && index < k.seqb!!.size) {
			drawCell(if (k.seqb!![index]) k.yes!! else k.no!!, cell)
		}
	}
}
