/*
 * Builds the quiz view for a kit problem by dispatching on its type string, with any unknown type
 * falling back to KitPick. It also supplies the drawing callback plain number quizzes use for
 * their stem and answer card.
 */
package im.tomo.littleforest

/**
  * Maps a kit problem to its quiz view class.
  */
fun makeKitQuiz(q: Question, k: KitProblem): QuizView =
    when (k.t) {
        "num" ->
            if (k.skin == "frog" && k.stem?.nl != null)
                // The frog variant is chosen only when the skin is frog and the stem carries nl;
                // otherwise NumQuiz is used, and it requires k.a to be set.
                KitFrog(q, k, k.stem!!.nl!!)
            else
                NumQuiz(q, k.a!!, numberCard(k))
        "gonogo" -> KitGo(q, k)
        "sort" -> KitSort(q, k)
        "track" -> KitTrack(q, k)
        "slice" -> KitSlice(q, k)
        "tan" -> {
            // The goal is built from the first two entries of grid2 plus tan, so grid2 needs at
            // least two entries.
            val goal = TangramPuzzle(k.grid2!![0], k.grid2!![1], k.tan!!)
            // Each entry of tan gets one random value in 0..3, so start always has the same length
            // as tan.
            val start = k.tan!!.map { Int.random(0..3) }
            // A null flash counts as false.
            TangramQuiz(q, TangramQuest(goal, start, k.flash == true))
        }
        "ice" -> KitIce(q, k)
        "mirror" -> KitMirror(q, k)
        "order" -> KitOrder(q, k)
        "sum" -> KitSum(q, k)
        "board" -> KitBoard(q, k)
        "match" -> if (k.mem == true) KitMemory(q, k) else KitMatch(q, k)
        "trace" -> KitTrace(q, k)
        "align" -> KitAlign(q, k)
        "fill" -> KitFill(q, k)
        else -> KitPick(q, k)
    }

/**
 * Leaves 24 on each side, 20 on top and 120 below; the answer card sits in that bottom band, from
 * maxY - 116 to maxY - 24, and shows a red "?" while the answer string is empty.
 */
fun numberStem(r: Rect) =
    Rect(r.minX + 24.0, r.minY + 20.0, r.width - 48.0, r.height - 140.0)

/** The number-card problem variant: draws the stem plus the answer card. */
fun numberCard(k: KitProblem): (Rect, String, Boolean) -> Unit =
    { r, s, _ ->
        scene(r, k.cat)
        k.stem?.let { drawCell(it, numberStem(r)) }
        val ch = Rect(r.midX - 100.0, r.maxY - 116.0, 200.0, 92.0)
        Curve(roundedRect = ch, cornerRadius = 22.0).toon(Color.white, 4.0)
        drawText(
            if (s.isEmpty()) "?" else s,
            ch.mid,
            46.0,
            if (s.isEmpty()) C.red else C.ink
        )
    }
