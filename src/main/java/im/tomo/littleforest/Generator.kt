/*
 * The random source that the question builders draw from: r picks a whole number in a range, flip
 * a coin, pick one element. make turns a Kind and a level into a question, and the top-level make
 * turns one of Speed's one-step arithmetic makers into an expression question.
 */
package im.tomo.littleforest

import kotlin.random.Random

class Generator(private val rnd: Random = Random.Default) {
    fun r(range: IntRange): Int = range.random(rnd)
    fun flip(): Boolean = rnd.nextBoolean()
    fun <T> pick(from: List<T>): T = from.random(rnd)

    /** A caterpillar puzzle over [full] with the piece at [hole] missing; the choices hold it and the other pieces. */
    fun tokens(full: List<Token>, hole: Int): WormPuzzle {
        val answer = full[hole]
        val others = full.distinct().filter { it != answer }.shuffled(rnd).take(3).toMutableList()
        // A single repeated piece still gets a wrong choice: the same shape in the next colour.
        if (others.isEmpty()) others.add(answer.copy(color = (answer.color + 1) % 4))
        return WormPuzzle(full, hole, (others + answer).shuffled(rnd))
    }

    fun make(kind: Kind, level: Int): Question = when (kind) {
        Kind.worm -> {
            // A repeating unit of two or three pieces, eight long, with one of the later pieces hidden.
            val unit = List(r(2..3)) { Token(shape = it, color = r(0..3)) }
            val puzzle = tokens(List(8) { unit[it % unit.size] }, r(4..7))
            Question(Kind.worm, level, tr("猜猜看，缺了哪一节？", "Which piece is missing?"),
                tr("从头念一念，几个一组？", "Say the pattern from the start. How many pieces repeat?"),
                "", Puzzle.worm(puzzle))
        }
        Kind.memory -> memory(level)
        Kind.focus -> focus(level)
        Kind.clock -> clock(level)
        Kind.farm -> farm(level)
        Kind.seat -> seat(level)
        Kind.sudoku -> sudoku(level)
        Kind.matrix -> matrix(level)
        Kind.balance -> balance(level)
        Kind.ring -> ring(level)
        Kind.target -> target(level)
        Kind.train -> train(level)
        Kind.stroke -> stroke(level)
        Kind.rail -> rail(level)
        Kind.stack -> stack(level)
        Kind.parking -> parking(level)
        Kind.blocks -> blocks(level)
        Kind.cube -> cube(level)
        Kind.mirror -> mirror(level)
        Kind.paper -> paper(level)
        Kind.jigsaw -> jigsaw(level)
        Kind.tangram -> tangram(level)
        else -> if (kind.area.isMath) math(kind, level) else throw IllegalStateException("no generator for $kind yet")
    }

    private fun ask(k: Kind, level: Int, prompt: String, hint: String, body: Puzzle, reveal: String = "") =
        Question(k, level, prompt, hint, reveal, body)

    /** Cells light on an n-by-n grid, all at once up to level 3 and one by one from level 4. */
    private fun memory(level: Int): Question {
        val n = if (level <= 3) 3 else 4
        val cells = (0 until n * n).shuffled(rnd).take(2 + level)
        return ask(Kind.memory, level, tr("记住亮起的格子，再点一遍", "Remember the cells that light up, then tap them"),
            tr("边看边小声数一数", "Count them quietly while they light up"), Puzzle.memory(MemoryPuzzle(n, cells, level >= 4)))
    }

    private val colorNames get() = listOf(tr("红色", "red"), tr("黄色", "yellow"), tr("绿色", "green"), tr("蓝色", "blue"))
    private val shapeNames get() = listOf(tr("圆形", "circle"), tr("三角形", "triangle"), tr("正方形", "square"), tr("星形", "star"), tr("心形", "heart"))

    /** Tokens flash one at a time; the rule says which to tap, and later levels go faster. */
    private fun focus(level: Int): Question {
        val rule = when (level) {
            1, 2 -> FocusPuzzle.Rule.color(r(0..3))
            3 -> FocusPuzzle.Rule.shape(r(0..4))
            4 -> FocusPuzzle.Rule.notColor(r(0..3))
            5 -> FocusPuzzle.Rule.both(r(0..4), r(0..3))
            else -> FocusPuzzle.Rule.sameShape
        }
        val items = List(10) { Token(shape = r(0..4), color = r(0..3)) }.toMutableList()
        // At least three targets, so every round has something to tap.
        val p0 = FocusPuzzle(rule, items, 0.0, 0)
        while (items.indices.count { p0.hit(it) } < 3) {
            val i = r(1 until items.size)
            items[i] = when (rule) {
                is FocusPuzzle.Rule.color -> items[i].copy(color = rule.v0)
                is FocusPuzzle.Rule.shape -> items[i].copy(shape = rule.v0)
                is FocusPuzzle.Rule.both -> Token(shape = rule.v0, color = rule.v1)
                is FocusPuzzle.Rule.notColor -> items[i].copy(color = (rule.v0 + 1 + r(0..2)) % 4)
                FocusPuzzle.Rule.sameShape -> items[i].copy(shape = items[i - 1].shape)
            }
        }
        val say = when (rule) {
            is FocusPuzzle.Rule.color -> phrase("看到{0}的就点", "Tap every {0} one", colorNames[rule.v0])
            is FocusPuzzle.Rule.shape -> phrase("看到{0}就点", "Tap every {0}", shapeNames[rule.v0])
            is FocusPuzzle.Rule.both -> phrase("只点{0}", "Tap only the {0}", tokenName(Token(rule.v0, rule.v1)))
            is FocusPuzzle.Rule.notColor -> phrase("不是{0}的才点", "Tap the ones that are not {0}", colorNames[rule.v0])
            FocusPuzzle.Rule.sameShape -> tr("和前一个形状一样时就点", "Tap when the shape matches the one before")
        }
        return ask(Kind.focus, level, say, tr("眼睛盯住中间，别着急", "Keep your eyes on the middle"),
            Puzzle.focus(FocusPuzzle(rule, items, 1.6 - level * 0.1, if (level <= 3) 1 else 0)))
    }

    /** Holes on a ring light in turn; from level 4 they are tapped back in reverse order. */
    private fun clock(level: Int): Question {
        val holes = if (level <= 2) 6 else if (level <= 4) 8 else 12
        val back = level >= 4
        val seq = (0 until holes).shuffled(rnd).take(2 + (level + 1) / 2)
        return ask(Kind.clock, level,
            if (back) tr("倒着点一遍亮过的孔", "Tap the holes that lit, last one first") else tr("按顺序点一遍亮过的孔", "Tap the holes in the order they lit"),
            tr("跟着亮光在心里说一遍", "Say the order to yourself as they light"), Puzzle.clock(ClockPuzzle(holes, seq, back)))
    }

    /** Animals walk in and out of the barn; ask how many are inside, or which ones from level 3. */
    private fun farm(level: Int): Question {
        val pals = Critter.allCases.take(6).shuffled(rnd).take(if (level <= 2) 3 else 4).map { it.rawValue }
        val inside = mutableMapOf<Int, Int>()
        val moves = mutableListOf<FarmPuzzle.Move>()
        repeat(2 + level) {
            val out = inside.filter { it.value > 0 }.keys.toList()
            val inn = out.isEmpty() || flip() || it < 2
            val pal = if (inn) pick(pals) else pick(out)
            inside[pal] = (inside[pal] ?: 0) + if (inn) 1 else -1
            moves.add(FarmPuzzle.Move(pal, inn))
        }
        val count = level <= 2 || level % 2 == 1
        return ask(Kind.farm, level, if (count) tr("谷仓里有几只？", "How many animals are in the barn?") else tr("谷仓里有谁？", "Who is in the barn?"),
            tr("进去加一，出来减一", "In adds one, out takes one away"), Puzzle.farm(FarmPuzzle(moves, pals, count)))
    }

    /** Animals in a row of seats, with clues added until only one seating fits them all. */
    private fun seat(level: Int): Question {
        val n = if (level <= 2) 3 else if (level <= 4) 4 else 5
        val answer = Critter.allCases.take(6).shuffled(rnd).take(n).map { it.rawValue }
        // The seatings that every clue so far allows.
        var left = permutations(answer)
        val clues = mutableListOf<Clue>()
        fun seatOf(c: Int) = answer.indexOf(c)
        while (left.size > 1) {
            val a = pick(answer); val b = pick(answer - a)
            val c = when (r(0..4)) {
                0 -> Clue.at(a, seatOf(a))
                1 -> if (seatOf(a) < seatOf(b)) Clue.leftOf(a, b) else Clue.leftOf(b, a)
                2 -> if (kotlin.math.abs(seatOf(a) - seatOf(b)) == 1) Clue.next(a, b) else Clue.apart(a, b)
                3 -> if (seatOf(a) in 1 until n - 1) Clue.notEnd(a) else Clue.at(a, seatOf(a))
                else -> {
                    val m = answer.filter { (seatOf(a) < seatOf(it)) == (seatOf(it) < seatOf(b)) && it != a && it != b }
                    if (m.isEmpty()) Clue.leftOf(answer[0], answer[1]) else Clue.between(pick(m), a, b)
                }
            }
            // A clue that rules nothing out is dropped.
            val narrowed = left.filter { c.holds(it) }
            if (narrowed.size < left.size) { clues.add(c); left = narrowed }
        }
        return ask(Kind.seat, level, tr("按线索让动物们坐好", "Seat the animals so every clue is true"),
            tr("先放最确定的那一只", "Start with the animal you are surest about"), Puzzle.seat(SeatPuzzle(answer, clues)))
    }

    /** A shuffled Latin square (with boxes from size 4), and givens removed while one answer remains. */
    private fun sudoku(level: Int): Question {
        val n = if (level <= 2) 3 else if (level <= 5) 4 else 6
        val (bw, bh) = when (n) { 4 -> 2 to 2; 6 -> 3 to 2; else -> n to 1 }
        val perm = (0 until n).shuffled(rnd)
        // Row r of the base grid is shifted by its box band and place, which keeps rows, columns and boxes whole.
        val base = List(n * n) { i -> val row = i / n; val col = i % n; (col + (row % bh) * bw + row / bh) % n }
        val rows = (0 until n / bh).shuffled(rnd).flatMap { band -> (0 until bh).shuffled(rnd).map { band * bh + it } }
        val solution = List(n * n) { i -> perm[base[rows[i / n] * n + i % n]] }
        val p = SudokuPuzzle(n, bw, bh, solution, (0 until n * n).toSet())
        val keep = n * n - (n + level * (n - 2))
        for (c in (0 until n * n).shuffled(rnd)) {
            if (p.given.size <= keep) break
            val g = p.given - c
            if (p.copy(given = g).let { it.count(it.start) } == 1) p.given = g
        }
        return ask(Kind.sudoku, level, tr("每行每列的动物都不重样", "Each animal once in every row and column"),
            tr("找只空一格的那一行", "Look for a row with only one gap"), Puzzle.sudoku(p))
    }

    /** A grid where each row keeps a shape and each column a colour; one cell is hidden. */
    private fun matrix(level: Int): Question {
        val size = if (level <= 2) 2 else 3
        val shapes = (0..4).shuffled(rnd).take(size)
        val colors = (0..3).shuffled(rnd).take(size)
        val full = List(size * size) { Token(shape = shapes[it / size], color = colors[it % size]) }
        return ask(Kind.matrix, level, tr("九格魔画缺了哪一块？", "Which piece fills the gap?"),
            tr("横着看形状，竖着看颜色", "Look across for the shape and down for the colour"), Puzzle.matrix(tokens(full, r(0 until size * size))))
    }

    /** Fruits weighed against apples: each fact gives one fruit's weight in apples or in earlier fruits. */
    private fun balance(level: Int): Question {
        val kinds = if (level <= 2) 1 else if (level <= 4) 2 else 3
        val weights = mutableListOf(1)
        val facts = mutableListOf<BalancePuzzle.Scale>()
        for (f in 1..kinds) {
            val w = if (f > 1 && level >= 4) r(2..3) * weights[f - 1] else r(2..4)
            weights.add(w)
            // Later fruits are weighed against the fruit before them when that divides evenly.
            facts.add(if (f > 1 && w % weights[f - 1] == 0 && w / weights[f - 1] <= 4)
                BalancePuzzle.Scale(listOf(f), List(w / weights[f - 1]) { f - 1 })
            else BalancePuzzle.Scale(listOf(f), List(w) { 0 }))
        }
        var ask: List<Int>
        do { ask = List(if (level <= 1) 1 else 2) { r(1..kinds) } } while (ask.sumOf { weights[it] } > 12)
        return ask(Kind.balance, level, tr("放几个苹果才一样重？", "How many apples balance the scale?"),
            tr("先看一个水果等于几个苹果", "First find how many apples one fruit weighs"), Puzzle.balance(BalancePuzzle(facts, ask, weights)))
    }

    /** Six petals: a clockwise count-on up to level 4, then opposite petals that add up to the centre. */
    private fun ring(level: Int): Question {
        val arrow = level <= 4
        val petals = if (arrow) {
            val step = r(1..level + 1); val start = r(1..10)
            List(6) { start + it * step }
        } else {
            val c = r(10..20); val half = List(3) { r(1 until c) }
            half + half.map { c - it }
        }
        return ask(Kind.ring, level, tr("花环上缺了哪个数？", "Which number is missing from the flower?"),
            if (arrow) tr("顺着箭头，每次多几？", "Follow the arrow. How much does it grow each time?")
            else tr("对面的两个数加起来是中间的数", "Opposite petals add up to the middle number"),
            Puzzle.ring(RingPuzzle(petals, r(0..5), if (arrow) null else petals[0] + petals[3], arrow)))
    }

    /** Drive the train to the station, past rocks and, from level 3, by way of the gift. */
    private fun train(level: Int): Question {
        val w = if (level <= 2) 4 else 5; val h = if (level <= 4) 4 else 5
        while (true) {
            val cells = (0 until w * h).shuffled(rnd).map { TrainPuzzle.P(it % w, it / w) }
            val t = TrainPuzzle(w, h, cells[0], r(0..3), cells[1], if (level >= 3) cells[2] else null,
                cells.drop(3).take(level + 1).toSet())
            val best = t.shortest() ?: continue
            if (best.size < 2 + level) continue
            t.solution = best
            t.slots = best.size + if (level <= 3) 2 else 0
            return ask(Kind.train, level, if (t.box != null) tr("先拿礼物，再开到车站", "Pick up the gift, then drive to the station")
                else tr("把小火车开到车站", "Drive the train to the station"),
                tr("绕开石头，数一数要走几步", "Go around the rocks and count the steps"), Puzzle.train(t))
        }
    }

    /** One-line drawing: a random walk over grid dots that never reuses a line, so it can be traced in one go. */
    private fun stroke(level: Int): Question {
        val cols = if (level <= 2) 3 else 4; val rows = if (level <= 4) 3 else 4
        while (true) {
            var at = r(0 until cols * rows)
            val path = mutableListOf(at)
            val edges = mutableSetOf<Edge>()
            while (edges.size < 3 + level * 2) {
                val x = at % cols; val y = at / cols
                val next = listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)
                    .filter { (a, b) -> a in 0 until cols && b in 0 until rows }.map { (a, b) -> b * cols + a }
                    .filter { Edge.of(at, it) !in edges }
                if (next.isEmpty()) break
                val n = pick(next)
                edges.add(Edge.of(at, n)); path.add(n); at = n
            }
            if (edges.size < 3 + level * 2) continue
            return ask(Kind.stroke, level, tr("一笔画完所有的线", "Draw over every line without lifting your finger"),
                tr("从只连着一条或三条线的点开始", "Start at a dot with an odd number of lines"), Puzzle.stroke(StrokePuzzle(cols, rows, edges, path)))
        }
    }

    /** Track tiles to turn: a path that runs down or up each column and then east, with its tiles turned at random. */
    private fun rail(level: Int): Question {
        val w = if (level <= 2) 3 else 4; val h = if (level <= 4) 3 else 4
        val start = r(0 until h); val goal = r(0 until h)
        val solution = mutableListOf<Int>()
        var row = start
        for (col in 0 until w) {
            val to = if (col == w - 1) goal else r(0 until h)
            solution.add(w * row + col)
            while (row != to) { row += if (to > row) 1 else -1; solution.add(w * row + col) }
        }
        val p0 = RailPuzzle(w, h, start, goal, List(w * h) { 0 }, solution)
        val fixed = p0.fixed()
        while (true) {
            val tiles = List(w * h) { i ->
                var m = fixed[i] ?: pick(listOf(10, 3))
                repeat(r(0..3)) { m = RailPuzzle.turn(m) }
                m
            }
            if (p0.trace(tiles).second) continue
            return ask(Kind.rail, level, tr("转一转铁轨，让火车开到对面", "Turn the tracks so the train reaches the other side"),
                tr("从火车那边一格一格接过去", "Join the track one tile at a time from the train"), Puzzle.rail(p0.copy(tiles = tiles)))
        }
    }

    /** Coloured blocks on three columns, moved top first until they match a goal a set number of moves away. */
    private fun stack(level: Int): Question {
        val colors = (0..5).shuffled(rnd).take(if (level <= 2) 3 else 4)
        val start = List(3) { mutableListOf<Int>() }
        colors.forEach { start[r(0..2)].add(it) }
        val d = StackPuzzle.distances(start)
        val want = minOf(1 + level, d.values.maxOf { it })
        val goal = pick(d.filter { it.value == want }.keys.toList())
        return ask(Kind.stack, level, phrase("搬一搬，变成右边的样子（最少 {0} 步）", "Move the blocks to match the picture ({0} moves at best)", want),
            tr("先想好哪一块要放在最底下", "Think first about which block goes at the bottom"),
            Puzzle.stack(StackPuzzle(start, goal, want, want + if (level <= 3) 3 else 2)))
    }

    /** Slide the cars so the taxi (piece 0, on row 2) can leave on the right; harder levels need more moves. */
    private fun parking(level: Int): Question {
        val n = 6
        val want = (level + 1) / 2 + 1
        var found: ParkingPuzzle? = null
        var tries = 0
        // Keeps the hardest of up to 60 solvable lots, and stops at the first that needs enough moves.
        while (tries++ < 60 && (found?.best ?: 0) < want) {
            val pieces = mutableListOf(ParkingPuzzle.Piece(true, 2, 2))
            val start = mutableListOf(r(0..1))
            repeat(4 + level) {
                val p = ParkingPuzzle.Piece(flip(), if (r(0..3) == 0) 3 else 2, r(0 until n))
                if (p.horizontal && p.line == 2) return@repeat
                val pos = r(0..n - p.len)
                val trial = ParkingPuzzle(n, pieces + p, start + pos)
                // A piece is kept only where it overlaps nothing already placed.
                val taken = trial.grid(trial.start, except = pieces.size)
                if (trial.cells(pieces.size, pos).none { taken[it] }) {
                    pieces.add(p); start.add(pos)
                }
            }
            val pz = ParkingPuzzle(n, pieces, start)
            val best = pz.distances(3000)?.get(start) ?: continue
            if (best > (found?.best ?: 0)) found = pz.copy(best = best)
        }
        val pz = found ?: return parking(level)
        return ask(Kind.parking, level, tr("挪开木头，让小车开出去", "Move the logs so the car can drive out"),
            tr("先看挡在小车前面的是哪一根", "First find which log blocks the car"), Puzzle.parking(pz))
    }

    private fun heights(d: Int, max: Int) = List(d) { List(d) { r(0..max) } }

    /** A block house: count the blocks, say how many fill the 3-by-3-by-3 cube, or pick its top or front view. */
    private fun blocks(level: Int): Question {
        val mode = listOf(BlocksPuzzle.Mode.count, BlocksPuzzle.Mode.top, BlocksPuzzle.Mode.count,
            BlocksPuzzle.Mode.front, BlocksPuzzle.Mode.fill, BlocksPuzzle.Mode.front)[level - 1]
        var h: List<List<Int>>
        do { h = heights(3, if (level <= 2) 2 else 3) } while (h.flatten().sum() == 0 || !BlocksPuzzle.fair(h, mode == BlocksPuzzle.Mode.count || mode == BlocksPuzzle.Mode.fill))
        val p = BlocksPuzzle(h, mode)
        val prompt = when (mode) {
            BlocksPuzzle.Mode.count -> tr("一共有几块积木？", "How many blocks are there?")
            BlocksPuzzle.Mode.fill -> tr("还要几块才能搭成大方块？", "How many more blocks make a 3 by 3 by 3 cube?")
            BlocksPuzzle.Mode.top -> tr("从上往下看是哪一个？", "Which one is the view from the top?")
            BlocksPuzzle.Mode.front -> tr("从前面看是哪一个？", "Which one is the view from the front?")
        }
        if (mode == BlocksPuzzle.Mode.top || mode == BlocksPuzzle.Mode.front) {
            val right = BlocksPuzzle.view(h, mode)
            val choices = mutableListOf(right)
            while (choices.size < 3) {
                // A wrong view is the right one with one cell switched.
                val w = right.map { it.toMutableList() }
                val y = r(w.indices); val x = r(w[0].indices); w[y][x] = !w[y][x]
                if (w !in choices) choices.add(w)
            }
            p.choices = choices.shuffled(rnd); p.pick = p.choices.indexOf(right)
        }
        return ask(Kind.blocks, level, prompt, tr("一列一列地数", "Count one column at a time"), Puzzle.blocks(p))
    }

    /** A cube tower that can be turned to see behind it; the player counts every cube. */
    private fun cube(level: Int): Question {
        var h: List<List<Int>>
        do { h = heights(if (level <= 3) 2 else 3, if (level <= 2) 2 else 3) } while (CubePuzzle(h).total == 0)
        return ask(Kind.cube, level, tr("一共有几个方块？", "How many cubes are there?"),
            tr("转一转，看看后面藏着的", "Turn it to find the hidden ones"), Puzzle.cube(CubePuzzle(h)))
    }

    /** Colour the cells on the other side of the mirror; from level 5 there are two mirrors. */
    private fun mirror(level: Int): Question {
        val cols = if (level <= 2) 4 else 6; val rows = if (level <= 3) 4 else 6
        val colors = if (level <= 2) 1 else 2
        val both = level >= 5; val sideways = !both && level % 2 == 0
        val target = MutableList(cols * rows) { 0 }
        for (y in 0 until rows) for (x in 0 until cols) {
            val sx = if (!sideways || both) minOf(x, cols - 1 - x) else x
            val sy = if (sideways || both) minOf(y, rows - 1 - y) else y
            target[y * cols + x] = if (sx == x && sy == y) (if (r(0..2) == 0) 0 else r(1..colors)) else target[sy * cols + sx]
        }
        val open = target.indices.filter { i ->
            val x = i % cols; val y = i / cols
            (!sideways || both) && x >= cols / 2 || (sideways || both) && y >= rows / 2
        }.toSet()
        return ask(Kind.mirror, level, tr("照着镜子，把另一边涂好", "Colour the other side as the mirror shows it"),
            tr("离镜子一样远的格子颜色一样", "Cells the same distance from the mirror match"),
            Puzzle.mirror(MirrorPuzzle(cols, rows, target, open, colors, both, sideways)))
    }

    /** Holes cut in folded paper: pick how the sheet looks unfolded. */
    private fun paper(level: Int): Question {
        val twice = level >= 4
        val cols = if (level <= 2) 2 else 3; val rows = if (twice) 2 else 3
        fun cut(): List<List<Boolean>> { var c: List<List<Boolean>>; do { c = List(rows) { List(cols) { r(0..2) == 0 } } } while (c.flatten().none { it }); return c }
        val c = cut()
        val right = PaperPuzzle.unfold(c, twice)
        val choices = mutableListOf(right)
        while (choices.size < 3) {
            // Wrong answers unfold a different cut, or the same cut shifted without its mirror.
            val w = if (flip()) PaperPuzzle.unfold(cut(), twice) else right.map { row -> row.take(cols) + row.take(cols) }
            if (w !in choices) choices.add(w)
        }
        val shuffled = choices.shuffled(rnd)
        return ask(Kind.paper, level, tr("打开以后是什么样子？", "What does it look like unfolded?"),
            tr("折线两边一模一样", "Both sides of the fold match"), Puzzle.paper(PaperPuzzle(c, twice, shuffled, shuffled.indexOf(right))))
    }

    /** Cells of the board split into pieces of two to four cells, each given from its own corner. */
    private fun splitCells(w: Int, h: Int, most: Int): List<List<TrainPuzzle.P>> {
        val owner = MutableList(w * h) { -1 }
        val pieces = mutableListOf<MutableList<Int>>()
        for (c in (0 until w * h).shuffled(rnd)) {
            if (owner[c] >= 0) continue
            val piece = mutableListOf(c); owner[c] = pieces.size
            val size = r(2..most)
            while (piece.size < size) {
                val free = piece.flatMap { i -> listOf(i - w, i + w, if (i % w > 0) i - 1 else -1, if (i % w < w - 1) i + 1 else -1) }
                    .filter { it in 0 until w * h && owner[it] < 0 }
                if (free.isEmpty()) break
                val n = pick(free); owner[n] = pieces.size; piece.add(n)
            }
            pieces.add(piece)
        }
        return pieces.map { cells ->
            val x0 = cells.minOf { it % w }; val y0 = cells.minOf { it / w }
            cells.map { TrainPuzzle.P(it % w - x0, it / w - y0) }
        }
    }

    /** Fill the board with all the pieces. */
    private fun jigsaw(level: Int): Question {
        val w = if (level <= 2) 3 else 4; val h = if (level <= 4) 3 else 4
        return ask(Kind.jigsaw, level, tr("把木板拼满", "Fill the board with every piece"),
            tr("先放最大的那块", "Place the biggest piece first"), Puzzle.jigsaw(JigsawPuzzle(w, h, splitCells(w, h, if (level <= 3) 3 else 4))))
    }

    /** A shape made of squares and half-square triangles; the pieces come turned, and lower levels show their outlines. */
    private fun tangram(level: Int): Question {
        val w = if (level <= 2) 2 else 3; val h = if (level <= 4) 2 else 3
        val pieces = mutableListOf<List<List<Int>>>()
        for (cells in (0 until w * h).shuffled(rnd).take(w * h - (if (level <= 2) 0 else r(0..1))).map { listOf(it % w, it / w) }) {
            val (x, y) = cells
            val sq = listOf(listOf(x, y), listOf(x + 1, y), listOf(x + 1, y + 1), listOf(x, y + 1))
            if (r(0..2) == 0 || level <= 1) pieces.add(sq)
            else if (flip()) { pieces.add(listOf(sq[0], sq[1], sq[2])); pieces.add(listOf(sq[0], sq[2], sq[3])) }
            else { pieces.add(listOf(sq[0], sq[1], sq[3])); pieces.add(listOf(sq[1], sq[2], sq[3])) }
        }
        val quest = TangramQuest(TangramPuzzle(w, h, pieces), MutableList(pieces.size) { if (level <= 2) 0 else r(0..3) }, level <= 4)
        return ask(Kind.tangram, level, tr("用这些小块拼出影子", "Fill the shadow with these pieces"),
            tr("点一下小块可以转一转", "Tap a piece to turn it"), Puzzle.tangram(quest))
    }

    /** Pick fish that add up to the goal, or from level 4 fill in signs between the numbers. */
    private fun target(level: Int): Question {
        if (level <= 3) {
            val nums = List(4 + level) { r(1..9) }
            val pickCount = if (level == 1) 2 else 3
            val goal = nums.shuffled(rnd).take(pickCount).sum()
            return ask(Kind.target, level, phrase("点 {0} 条鱼，加起来是 {1}", "Tap {0} fish that add up to {1}", pickCount, goal),
                tr("先挑一个大的，再看还差几", "Pick a big one first, then see what is left"), Puzzle.target(TargetPuzzle(nums, goal, pickCount, listOf())))
        }
        val ops = if (level <= 4) listOf("+", "\u2212") else listOf("+", "\u2212", "×")
        val nums = List(if (level <= 5) 3 else 4) { r(1..9) }
        var goal: Int
        do { goal = TargetPuzzle.eval(nums, List(nums.size - 1) { pick(ops) }) } while (goal <= 0)
        return ask(Kind.target, level, phrase("填上符号，算出 {0}", "Fill in the signs to make {0}", goal),
            tr("从左往右试一试", "Try the signs from left to right"), Puzzle.target(TargetPuzzle(nums, goal, 0, ops)))
    }
}

/** One of Speed's one-step arithmetic makers as an expression question with a numeric answer. */
fun make(g: Generator, m: Make): Question {
    val (expr, ans) = when (m) {
        is Make.add -> { val sum = g.r(maxOf(2, m.v0)..m.v1); val a = g.r(1 until sum); Pair("$a + ${sum - a}", sum) }
        is Make.sub -> { val a = g.r(maxOf(2, m.v0)..m.v1); val b = g.r(1 until a); Pair("$a \u2212 $b", a - b) }
        is Make.tens -> {
            if (m.v0 == "+") { val a = g.r(1..8); val b = g.r(1..(9 - a)); Pair("${a * 10} + ${b * 10}", (a + b) * 10) }
            else { val a = g.r(2..9); val b = g.r(1 until a); Pair("${a * 10} \u2212 ${b * 10}", (a - b) * 10) }
        }
        is Make.mul -> { val a = g.pick(m.v0); val b = g.r(1..9); Pair("$a × $b", a * b) }
        is Make.div -> { val d = g.pick(m.v0); val q = g.r(1..9); Pair("${d * q} ÷ $d", q) }
        else -> throw IllegalArgumentException("not a one-step maker: $m")
    }
    return g.q(Kind.calc, 1, tr("算一算，等于几？", "Work it out."), MathFigure.expr("$expr = ?"),
        MathPuzzle.Answer.num(ans), "", check = expr.replace(" ", "").replace("\u2212", "-").replace("×", "*").replace("÷", "/"))
}
