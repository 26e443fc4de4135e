/*
 * Runs a rail-turning puzzle where each cell holds a four-bit exit mask (bit 0 up, 1 right, 2
 * down, 3 left). Tapping an unlocked, non-empty cell turns its exits clockwise. A breadth-first
 * search from start then rebuilds the parent map in connected, which paint uses to light reachable
 * rails. Once goal is in that map, the parent chain becomes route, the train follows it and the
 * answer is submitted after the animation. A non-empty route blocks further taps.
 */
package im.tomo.littleforest

import android.graphics.Path
import kotlin.math.PI

class KitTrack(q: Question, k: KitProblem) : KitQuiz(q, k) {
    private val tiles = k.ini!!.cp()
    private var grid = Grid(Rect.zero, 1, 1)
    private val train = DrawView { RailQuiz.engine(it) }
    private val start = k.io!![0]
    private val goal = k.io!![1]
    private var route = emptyList<Int>()
    /**
     * Computed at construction so the first paint already lights the rails joined to the start
     * cell.
     */
    private var connected = reachable()

    init { addSubview(train) }

    private fun faceStart() {
        // The angle depends only on whether the start cell has its right exit (bit 1).
        train.transform = Xf.rotate(if (tiles[start] and 2 != 0) PI / 2 else PI)
    }

    override fun layoutSubviews() {
        super.layoutSubviews()
        val g = Grid(bounds.insetBy(70.0, 14.0), k.grid2!![1], k.grid2!![0], 130.0)
        // A moved grid would leave a running path animation on stale coordinates, so it is
        // cancelled.
        if (g.frame != grid.frame) train.layer.removeAllAnimations()
        grid = g
        val side = min(68.0, g.cell * 0.8)
        train.bounds = Rect(0.0, 0.0, side, side)
        // After a solve the train rests on the goal, the last cell of route; before that it sits
        // on start.
        train.center = grid.rect(route.lastOrNull() ?: start).mid
        if (route.isEmpty()) faceStart()
    }

    override fun began(p: Pt) {
        if (route.isNotEmpty()) return
        val i = grid.hit(p) ?: return
        // Empty cells (mask 0) and locked indices never turn.
        if (tiles[i] == 0 || k.lock?.contains(i) == true) return
        // Turn the tile's exits a quarter turn clockwise.
        tiles[i] = ((tiles[i] shl 1) and 0xF) or (tiles[i] shr 3)
        // The turn wraps bit 3 back to bit 0, so 0b1001 (up, left) becomes 0b0011 (up, right).
        Kit.sfx("pick"); connected = reachable(); redraw()
        if (!connected.containsKey(goal)) {
            // Turning the start cell changes which way the train should face.
            if (i == start) faceStart()
            return
        }
        // Follows parents from goal back to start; start maps to itself, so the explicit check
        // ends the chain. With parents {1→0, 2→1} and goal 2 this yields [2, 1, 0], reversed to
        // [0, 1, 2].
        route = generateSequence(goal) { if (it == start) null else connected[it] }.toList().reversed()
        // 0.3 s plus 0.14 s per step, so the three-cell route above takes 0.58 s.
        val duration = 0.3 + 0.14 * (route.size - 1)
        val seg = Path().apply {
            val mids = route.map { grid.rect(it).mid }
            moveTo(mids[0].x.toFloat(), mids[0].y.toFloat())
            // Each step ends at the midpoint between two cell centres and bends with the earlier
            // centre as control point, which rounds the turns; the first step is straight.
            for (n in 1 until mids.size) {
                val a = mids[n - 1]; val b = mids[n]
                val c = ((a.x + b.x) / 2).toFloat() to ((a.y + b.y) / 2).toFloat()
                if (n == 1) lineTo(c.first, c.second)
                else quadTo(a.x.toFloat(), a.y.toFloat(), c.first, c.second)
            }
            val last = mids.last(); lineTo(last.x.toFloat(), last.y.toFloat())
        }
        train.layer.follow(seg, duration, true)
        Sfx.play(Sfx.Sound.whistle)
        submitAfter(true, duration)
    }

    /** Breadth-first search from the start tile; maps each reachable tile to the tile it was reached from. */
    private fun reachable(): Map<Int, Int> {
        // Column count, since up and down are ±c in the row-major index.
        val c = k.grid2!![1]
        val seen = mutableMapOf(start to start)
        var stack = mutableListOf(start)
        while (stack.isNotEmpty()) {
            // Taking from the front makes the list a queue.
            val i = stack.removeAt(0)
            for (d in 0 until 4) {
                if (tiles[i] and (1 shl d) == 0) continue
                val n = when (d) {
                    0 -> i - c
                    // The modulo checks stop left and right moves from wrapping onto another row;
                    // moves above the first or below the last row fall out at the index check.
                    1 -> if (i % c == c - 1) continue else i + 1
                    2 -> i + c
                    else -> if (i % c == 0) continue else i - 1
                }
                // A cell already seen keeps its first parent.
                if (n !in tiles.indices || n in seen) continue
                // The neighbour must open back toward i: moving right (d 1) needs its left bit 3.
                if (tiles[n] and (1 shl ((d + 2) % 4)) != 0) {
                    seen[n] = i; stack.add(n)
                }
            }
        }
        return seen
    }

    override fun paint(r: Rect) {
        scene(bounds, k.cat)
        panel(grid.frame.insetBy(-12.0, -12.0), C.wood)
        val lit = connected.keys
        for (i in tiles.indices) {
            val r = grid.rect(i).insetBy(2.0, 2.0)
            val mid = r.mid; val h = r.width / 2
            Curve(roundedRect = r, cornerRadius = 10.0).toon(if (tiles[i] == 0) Color(0xC9BBA5) else if (k.lock?.contains(i) == true) Color(0xF3D9A6) else Color(0xD9F0B8), 2.0)
            val ends = mutableListOf(0.0 to -h, h to 0.0, 0.0 to h, -h to 0.0)
                .enumerated().filter { tiles[i] shr it.offset and 1 == 1 }
                .map { Pt(mid.x + it.element.first, mid.y + it.element.second) }
            val rails = Curve()
            // Two exits draw one curve bending through the centre; any other count draws spokes
            // from the centre.
            if (ends.count == 2) { rails.move(ends[0]); rails.addQuadCurve(ends[1], mid) }
            else for (e in ends) { rails.move(mid); rails.addLine(e) }
            // A wide ink stroke under a narrower one outlines the rail; the inner colour is yellow
            // only for cells in connected.
            rails.line(h * 0.5, C.ink)
            rails.line(h * 0.36, if (i in lit) C.yellow else Color(0x8A8F98))
        }
        val s = grid.rect(k.io!![0]); val g = grid.rect(k.io!![1])
        UIGraphicsGetCurrentContext()?.saveGState()
        ell(s.midX, s.midY, 24.0, 24.0).toon(C.green, 4.0)
        ell(g.midX, g.midY, 24.0, 24.0).toon(C.red, 4.0)
        drawSymbol("flag.checkered", g.mid, 24.0, Color.white)
        UIGraphicsGetCurrentContext()?.restoreGState()
    }
}
