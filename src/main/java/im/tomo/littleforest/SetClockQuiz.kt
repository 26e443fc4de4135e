/*
 * A clock-setting quiz where the player drags the hour or minute hand until the time t, in minutes
 * on a 12-hour dial, equals goal. began picks a hand, moved turns the finger angle into a new t
 * and ticks, and check compares.
 */
package im.tomo.littleforest

class SetClockQuiz(q: Question, h: Int, m: Int, st: Int) : HandQuiz(q) {
    private val goal = (h % 12) * 60 + m
    private val step = st
    /**
     * For example, at 3:20 goal is 200; adding 300 and then 40 gives 540, which is 9:00.
     */
    private var t = (goal + 300 + (if (m == 0) 0 else 60 - m)) % 720   // 从目标之后五到六小时的整点开始
    private var hourHand = false
    override fun check() = t == goal

    val r get() = min(area.width, area.height) / 2 - 8
    private fun ang(p: Pt): Double { var a = atan2(p.x - area.midX, area.midY - p.y); if (a < 0) a += 2 * Math.PI; return a / (2 * Math.PI) }

    override fun began(p: Pt) {
        val c = area.mid
        if (!(dist(p, c) < r * 1.1)) return
        fun tip(h: Double, frac: Double): Pt {
            val a = h * 2 * Math.PI; return Pt(c.x + sin(a) * r * frac, c.y - cos(a) * r * frac)
        }
        // Whichever hand tip (hour at 30% of the radius, minute at 55%) lies nearer the touch is
        // the hand that moves.
        hourHand = dist(p, tip(t.d / 720, 0.30)) < dist(p, tip((t % 60).d / 60, 0.55))
        moved(p)
    }
    override fun moved(p: Pt) {
        val a = ang(p); val old = t
        if (hourHand) {
            // Subtracting the minute share lets the in-between hour hand snap to its nearest hour;
            // the minutes stay the same.
            val hr = (a * 12 - (t % 60).d / 60).rounded().toInt()
            t = Math.floorMod(hr, 12) * 60 + t % 60
        } else {
            val mn = (a * 60 / step).rounded().toInt() * step; var d = mn - t % 60
            // Going the shorter way round carries the hour: from 9:55 to the 0 mark, d is -55,
            // becomes +5, and gives 10:00.
            if (d > 30) d -= 60; if (d < -30) d += 60
            t = Math.floorMod(t + d, 720)
        }
        if (t != old) { Sfx.play(Sfx.Sound.tick); redraw() }
    }
    override fun paint(r: Rect) { MathArt.clock(Rect(area.midX - this.r, area.midY - this.r, this.r * 2, this.r * 2), t / 60, t % 60) }
}
