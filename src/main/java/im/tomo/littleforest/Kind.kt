/*
 * Enumerates the puzzle types, each tied to a raw string identical to its case name, and derives
 * per-type display data: title passes a Chinese and an English title to tr, switching to a
 * second title set when isBig holds, and area files every type under one of seven Area groups.
 * of turns a stored string back into a case.
 */
package im.tomo.littleforest

// 题型
enum class Kind(val rawValue: String) {
    /**
     * Because each rawValue equals its case name, of("worm") yields worm, but the match is exact,
     * so "Worm" yields null.
     */
    worm("worm"), memory("memory"), seat("seat"), sudoku("sudoku") ,matrix("matrix"),
    balance("balance"), ring("ring"), target("target"),
    train("train"), stroke("stroke"), parking("parking"),
    blocks("blocks"), mirror("mirror"), paper("paper"), jigsaw("jigsaw"),
    rail("rail"), stack("stack"),
    focus("focus"), clock("clock"), tangram("tangram"),
    cube("cube"), farm("farm"),
    count("count"), order("order"), calc("calc"), story("story"),
    share("share"), time("time"), money("money"),
    measure("measure"), chart("chart"), shape("shape");

    companion object {
        /**
         * Built anew on each access, in declaration order, so worm comes first and shape last.
         */
        val allCases: List<Kind> get() = values().toList()
        /**
         * Linear scan of all 32 cases; returns null when no rawValue matches, so callers must
         * handle unknown strings.
         */
        fun of(v: String) = values().find { it.rawValue == v }
    }

    // isBig 时改用另一套标题
    val title: String get() {
        // The isBig check comes first, so the regular set below is only used when it is false;
        // stroke and tangram read the same in both sets.
        if (isBig) return bigTitle()
        // No else branch: the when lists every case, so a new case fails to compile until it gets
        // a title here and in bigTitle.
        return when (this) {
            worm -> tr("毛毛虫密码", "Caterpillar Code")
            memory -> tr("萤火虫记忆", "Firefly Memory")
            seat -> tr("动物找座位", "Animal Seats")
            sudoku -> tr("动物数独", "Animal Sudoku")
            matrix -> tr("九格魔画", "Magic Nine Squares")
            balance -> tr("天平称一称", "Balance Scale")
            ring -> tr("数字花环", "Number Flower")
            target -> tr("巧算池塘", "Pond Sums")
            train -> tr("小火车送货", "Little Delivery Train")
            stroke -> tr("一笔画", "One-Line Drawing")
            parking -> tr("挪开木头", "Move the Logs")
            blocks -> tr("积木小屋", "Block House")
            mirror -> tr("镜子画", "Mirror Drawing")
            paper -> tr("剪纸屋", "Paper Cutting")
            jigsaw -> tr("拼木板", "Wood Puzzle")
            rail -> tr("修修小铁路", "Fix the Railway")
            stack -> tr("果冻叠叠乐", "Jelly Stack")
            focus -> tr("火眼金睛", "Sharp Eyes")
            clock -> tr("小鸟捉迷藏", "Bird Hide-and-Seek")
            tangram -> tr("七巧板", "Tangram")
            cube -> tr("转转数方块", "Turning Number Cube")
            farm -> tr("小农场", "Little Farm")
            count -> tr("数一数", "Let's Count")
            order -> tr("数字排队", "Number Line-Up")
            calc -> tr("算一算", "Let's Calculate")
            story -> tr("小故事", "Little Stories")
            share -> tr("分一分", "Sharing")
            time -> tr("认时间", "Telling Time")
            money -> tr("小商店", "Little Shop")
            measure -> tr("比长短", "Longer or Shorter")
            chart -> tr("看图数数", "Picture Counting")
            shape -> tr("认图形", "Shapes")
        }
    }

    /**
     * Private and only reached from title; like the regular set it must cover all cases.
     */
    private fun bigTitle(): String = when (this) {
        worm -> tr("规律密码", "Pattern Code")
        memory -> tr("星光记忆", "Starlight Memory")
        seat -> tr("座位推理", "Seat Logic")
        sudoku -> tr("伙伴数独", "Buddy Sudoku")
        matrix -> tr("九格推理", "Nine-Square Logic")
        balance -> tr("等量代换", "Equal Swaps")
        ring -> tr("数字轮盘", "Number Wheel")
        target -> tr("巧算目标", "Hit the Target")
        train -> tr("路线编程", "Route Coding")
        stroke -> tr("一笔画", "One-Line Drawing")
        parking -> tr("滑块脱困", "Sliding Escape")
        blocks -> tr("立体积木", "3D Blocks")
        mirror -> tr("对称画", "Symmetry")
        paper -> tr("折纸剪洞", "Fold and Cut")
        jigsaw -> tr("图形拼板", "Shape Puzzle")
        rail -> tr("轨道抢修", "Track Repair")
        stack -> tr("步数挑战", "Step Challenge")
        focus -> tr("专注雷达", "Focus Radar")
        clock -> tr("记忆转盘", "Memory Dial")
        tangram -> tr("七巧板", "Tangram")
        cube -> tr("旋转数方块", "Rotating Number Cube")
        farm -> tr("谷仓记忆", "Barn Memory")
        count -> tr("数感训练", "Number Sense")
        order -> tr("数的大小", "Comparing Numbers")
        calc -> tr("速算挑战", "Speed Math")
        story -> tr("应用题", "Word Problems")
        share -> tr("平分与分数", "Equal Shares & Fractions")
        time -> tr("钟表日历", "Clocks & Calendars")
        money -> tr("认人民币", "Chinese Money")
        measure -> tr("测量", "Measuring")
        chart -> tr("统计图", "Charts")
        shape -> tr("图形", "Geometry")
    }

    // 所属领域
    val area: Area get() = when (this) {
        worm, memory, focus, clock, farm -> Area.observe
        seat, sudoku, matrix -> Area.logic
        balance, ring, target -> Area.number
        train, stroke, parking, rail, stack -> Area.plan
        blocks, mirror, paper, jigsaw, tangram, cube -> Area.space
        count, order, calc, story, share -> Area.sum
        time, money, measure, chart, shape -> Area.life
    }
}
