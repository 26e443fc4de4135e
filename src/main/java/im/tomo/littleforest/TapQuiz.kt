/*
 * Shows faces in a grid where each tap toggles a face in or out of the on selection. check passes
 * only when on equals answers exactly, and helpMore removes wrong picks.
 */
package im.tomo.littleforest

/// Tap faces to toggle them; correct when the selection equals the answer set.
class TapQuiz(q: Question, faces: List<Face>, answers: Set<Int>) :
    HandQuiz(q) {
    private val faces: List<Face> = cp(faces)
    private val answers: Set<Int> = cp(answers)
    private var on: MutableSet<Int> = mutableSetOf()

    val g: Grid
        get() {
            val cols = if (wide) { if (faces.size > 6) 4 else 3 }
                else { if (faces.size <= 6) 2 else 3 }
            // The grid is rebuilt on every access. For example, a narrow layout with 7 faces gives
            // 3 columns and 3 rows.
            return Grid(area, cols, (faces.size + cols - 1) / cols, 210.0)
        }

    override fun began(p: Pt) {
        val i = g.hit(p) ?: return
        // This rejects taps on the empty trailing cells of the last row.
        if (i >= faces.size) return
        // If remove returns false the face was not selected, so it is added, which makes each tap
        // a toggle.
        if (!on.remove(i)) on.insert(i)
        Sfx.play(Sfx.Sound.pop)
        redraw()
    }

    /**
     * Any missing or extra selection fails the check.
     */
    override fun check(): Boolean = on == answers

    override fun helpMore() {
        // Only correct picks are kept, and missing answers are never added.
        on = on.intersect(answers).toMutableSet()
        redraw()
    }

    override fun paint(r: Rect) {
        for (i in faces.indices) {
            val cell = g.rect(i).insetBy(9.0, 9.0)
            card(cell, if (i in on) Color(0xFFE08A) else Color.white, 26.0)
            drawFace(faces[i], cell.insetBy(18.0, 18.0))
            if (i in on)
                drawSymbol("checkmark.circle.fill",
                    Pt(cell.maxX - 18, cell.minY + 18), 24.0, Color(0x3FA64B))
        }
    }
}
