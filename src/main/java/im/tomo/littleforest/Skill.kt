/*
 * Builds a fixed, bilingual curriculum of skills and gives ways to look them up. Each skill has an
 * id, a Chinese title and an English title, a stage from 1 to 9, a topic and its own list of
 * exercise makers. The companion builds the whole list once. It then derives from it a version
 * without English-topic skills, an id map, a list of skills for the current language, stage titles
 * and per-stage filters. Of these, only the list picked by all and the stage filters built on it
 * change when Lang.current changes.
 */
package im.tomo.littleforest

/** A curriculum skill, looked up by ``Skill.id``. ``name`` follows ``Lang``. */
class Skill(
    val id: String,
    private val zh: String,
    private val en: String,
    val stage: Int,
    val topic: Topic,
    makes: List<Make>,
) {
    /** The exercise makers for this skill, copied from the given list. */
    val makes: List<Make> = cp(makes)

    /**
     * The title is worked out again on each read by passing both stored titles to tr, and nothing
     * is cached. A change of language shows up the next time name is read, and no Skill has to be
     * rebuilt.
     */
    val name: String
        get() = tr(zh, en)

    /**
     * The curriculum list, with every Make call in it, is built once when the companion starts up,
     * and each Skill copies its makers through cp. The english list and byID are lazy, so each is
     * computed on first use and then kept. byID covers the full curriculum, so English-topic ids
     * still resolve in English mode, and for a repeated id associateBy keeps the later entry.
     * stageNames is rebuilt on each read, and stage(1) gives "First Numbers". stage(s) keeps list
     * order, so y1 comes after part in stage 5. In English mode, stage 1 gives 10 of its 11
     * skills, and any s outside 1 to 9 gives an empty list.
     */
    companion object {
        /** The nine-stage curriculum. */
        private val curriculum: List<Skill> = mutableListOf(
            // Stage 1 — first numbers
            Skill("c5", "数到 5", "Count to 5", 1, Topic.count,
                mutableListOf(Make.cnt(1, 5), Make.put(1, 5), Make.pair(1, 5))),
            Skill("n5", "认数字 1–5", "Meet Numbers 1–5", 1, Topic.count,
                mutableListOf(Make.find(1, 5), Make.jigsaw(true), Make.trace(1, 5), Make.flip(1, 5), Make.pair(1, 5))),
            Skill("r5", "摆出 1–5", "Show 1–5", 1, Topic.count,
                mutableListOf(Make.put(2, 5), Make.pair(1, 5), Make.trace(1, 5))),
            Skill("sh1", "认识图形", "Meet the Shapes", 1, Topic.shape,
                mutableListOf(Make.k(Kind.shape, 1), Make.traceShape, Make.findShape)),
            Skill("sh2", "找一找图形", "Find the Shapes", 1, Topic.shape,
                mutableListOf(Make.findShape, Make.jigsaw(false), Make.traceShape, Make.dots)),
            Skill("ab", "两个一组的规律", "Patterns in Twos", 1, Topic.pattern,
                mutableListOf(Make.k(Kind.worm, 1), Make.k(Kind.worm, 1), Make.sort(1))),
            Skill("c10", "数到 10", "Count to 10", 1, Topic.count,
                mutableListOf(Make.cnt(6, 10), Make.put(6, 10), Make.pair(4, 10))),
            Skill("n10", "认数字 6–10", "Meet Numbers 6–10", 1, Topic.count,
                mutableListOf(Make.find(6, 10), Make.jigsaw(true), Make.trace(6, 10), Make.flip(5, 10), Make.han(1, 10))),
            Skill("r10", "摆出 6–10", "Show 6–10", 1, Topic.count,
                mutableListOf(Make.put(6, 10), Make.pair(5, 10), Make.trace(6, 10))),
            Skill("size", "比大小和长短", "Compare Size and Length", 1, Topic.compare,
                mutableListOf(Make.size, Make.k(Kind.measure, 1), Make.sort(2))),
            Skill("en1", "英文数字 1–10", "English Numbers 1–10", 1, Topic.english,
                mutableListOf(Make.en(0))),

            // Stage 2 — numbers within 20
            Skill("en2", "英文图形和颜色", "Shapes and Colors in English", 2, Topic.english,
                mutableListOf(Make.en(2), Make.en(3))),
            Skill("en3", "英文数字 11–20", "English Numbers 11–20", 2, Topic.english,
                mutableListOf(Make.en(1))),
            Skill("c20", "数到 20", "Count to 20", 2, Topic.count,
                mutableListOf(Make.k(Kind.count, 2), Make.put(11, 20), Make.cnt(11, 20))),
            Skill("s20", "11–20 排排队", "Put 11–20 in Order", 2, Topic.compare,
                mutableListOf(Make.seq(8, 20, 1), Make.board(11, 20), Make.order(9, 20, 4), Make.line(5, 20, 1))),
            Skill("n20", "认数字 11–20", "Meet Numbers 11–20", 2, Topic.count,
                mutableListOf(Make.find(11, 20), Make.trace(11, 20), Make.han(10, 20), Make.flip(11, 20))),
            Skill("r20", "摆出 11–20", "Show 11–20", 2, Topic.place,
                mutableListOf(Make.build(11, 20), Make.put(11, 20), Make.pair(11, 19))),
            Skill("abc", "三个一组的规律", "Patterns in Threes", 2, Topic.pattern,
                mutableListOf(Make.k(Kind.worm, 2), Make.k(Kind.worm, 3))),
            Skill("sort", "分分类", "Sort It Out", 2, Topic.pattern,
                mutableListOf(Make.sort(0), Make.sort(1), Make.sort(2))),
            Skill("cmp10", "10 以内比大小", "Compare Numbers to 10", 2, Topic.compare,
                mutableListOf(Make.cmp(0, 10), Make.more(9), Make.k(Kind.order, 1))),
            Skill("split5", "5 以内的分与合", "Make and Break Numbers to 5", 2, Topic.place,
                mutableListOf(Make.split(3, 5), Make.domino(6), Make.eq("+", 5))),
            Skill("add5", "5 以内加法", "Add Within 5", 2, Topic.add,
                mutableListOf(Make.add(2, 5), Make.hop(5, 1), Make.eq("+", 5), Make.word("+", 5))),
            Skill("sub5", "5 以内减法", "Subtract Within 5", 2, Topic.sub,
                mutableListOf(Make.sub(2, 5), Make.hop(5, -1), Make.eq("−", 5), Make.word("−", 5))),

            // Stage 3 — addition and subtraction within 10
            Skill("ord20", "20 以内排顺序", "Put Numbers to 20 in Order", 3, Topic.compare,
                mutableListOf(Make.order(1, 20, 5), Make.cmp(5, 20), Make.seq(1, 20, 1), Make.line(0, 20, 1))),
            Skill("split10", "10 以内的分与合", "Make and Break Numbers to 10", 3, Topic.place,
                mutableListOf(Make.split(6, 10), Make.domino(9), Make.eq("+", 10))),
            Skill("add10", "10 以内加法", "Add Within 10", 3, Topic.add,
                mutableListOf(Make.add(5, 10), Make.hop(10, 1), Make.word("+", 10), Make.eq("+", 10))),
            Skill("make10", "凑成 10", "Make 10", 3, Topic.add,
                mutableListOf(Make.split(10, 10), Make.domino(10), Make.miss("+", 10), Make.k(Kind.target, 1))),
            Skill("sub10", "10 以内减法", "Subtract Within 10", 3, Topic.sub,
                mutableListOf(Make.sub(5, 10), Make.hop(10, -1), Make.word("−", 10), Make.eq("−", 10))),
            Skill("fa5", "5 以内加法快算", "Quick Addition Within 5", 3, Topic.add,
                mutableListOf(Make.add(1, 5), Make.miss("+", 5), Make.eq("+", 5))),
            Skill("fs5", "5 以内减法快算", "Quick Subtraction Within 5", 3, Topic.sub,
                mutableListOf(Make.sub(1, 5), Make.miss("−", 5), Make.eq("−", 5))),
            Skill("by10", "十个十个数", "Count by Tens", 3, Topic.compare,
                mutableListOf(Make.seq(10, 100, 10), Make.line(0, 100, 10), Make.order(1, 10, 0))),
            Skill("teen", "十和几", "Ten and Some More", 3, Topic.place,
                mutableListOf(Make.teens, Make.build(11, 19))),
            Skill("en4", "英文星期", "Days of the Week in English", 3, Topic.english,
                mutableListOf(Make.en(4))),
            Skill("hour", "整点", "Tell Time to the Hour", 3, Topic.measure,
                mutableListOf(Make.read(60), Make.set(60), Make.digital(60), Make.days)),

            // Stage 4 — on to 100
            Skill("c100", "数到 100", "Count to 100", 4, Topic.count,
                mutableListOf(Make.build(21, 99), Make.board(1, 100), Make.seq(20, 99, 1), Make.han(21, 99))),
            Skill("by2", "两个两个数", "Count by Twos", 4, Topic.compare,
                mutableListOf(Make.seq(2, 40, 2), Make.line(0, 20, 2), Make.hop(20, 2))),
            Skill("by5", "五个五个数", "Count by Fives", 4, Topic.compare,
                mutableListOf(Make.seq(5, 100, 5), Make.line(0, 50, 5), Make.hop(50, 5))),
            Skill("two", "两位数的组成", "Tens and Ones", 4, Topic.place,
                mutableListOf(Make.build(11, 99), expand2, Make.k(Kind.count, 2))),
            Skill("cmp100", "两位数比大小", "Compare Two-Digit Numbers", 4, Topic.compare,
                mutableListOf(Make.cmp(10, 99), Make.more(99), Make.order(10, 99, 4))),
            Skill("ten", "多 10 和少 10", "10 More and 10 Less", 4, Topic.compare,
                mutableListOf(Make.more10, Make.board(1, 100), Make.hop(100, 10))),
            Skill("side", "边和角", "Sides and Corners", 4, Topic.shape,
                mutableListOf(Make.corners, Make.k(Kind.shape, 2), Make.dots)),
            Skill("half", "一半和整个", "Halves and Wholes", 4, Topic.div,
                mutableListOf(Make.equal(2), Make.paint, Make.k(Kind.share, 1))),
            Skill("fa10", "10 以内加法快算", "Quick Addition Within 10", 4, Topic.add,
                mutableListOf(Make.add(3, 10), Make.miss("+", 10), Make.eq("+", 10))),
            Skill("fs10", "10 以内减法快算", "Quick Subtraction Within 10", 4, Topic.sub,
                mutableListOf(Make.sub(3, 10), Make.miss("−", 10), Make.eq("−", 10))),
            Skill("halfhour", "半点", "Tell Time to the Half Hour", 4, Topic.measure,
                mutableListOf(Make.read(30), Make.set(30), Make.digital(30), Make.days)),

            // Stage 5 — addition and subtraction within 20
            Skill("s99", "21–99 的顺序", "Count in Order from 21 to 99", 5, Topic.compare,
                mutableListOf(Make.seq(21, 99, 1), Make.board(21, 99), Make.line(20, 40, 1))),
            Skill("o99", "两位数排顺序", "Order Two-Digit Numbers", 5, Topic.compare,
                mutableListOf(Make.order(10, 99, 5), Make.cmp(10, 99))),
            Skill("add20", "20 以内加法", "Add Within 20", 5, Topic.add,
                mutableListOf(Make.add(11, 18), Make.hop(20, 1), Make.eq("+", 18))),
            Skill("sub20", "20 以内减法", "Subtract Within 20", 5, Topic.sub,
                mutableListOf(Make.sub(11, 18), Make.hop(20, -1), Make.eq("−", 18))),
            Skill("at", "两位数加整十", "Add Tens to Two-Digit Numbers", 5, Topic.add,
                mutableListOf(Make.tens("+"), Make.tens("+"), Make.hop(100, 10))),
            Skill("st", "两位数减整十", "Subtract Tens from Two-Digit Numbers", 5, Topic.sub,
                mutableListOf(Make.tens("−"), Make.tens("−"), Make.hop(100, -10))),
            Skill("wa", "加法应用题", "Addition Stories", 5, Topic.word,
                mutableListOf(Make.word("+", 20), Make.word("+", 10))),
            Skill("ws", "减法应用题", "Subtraction Stories", 5, Topic.word,
                mutableListOf(Make.word("−", 20), Make.word("−", 10))),
            Skill("len", "用方块量长短", "Measure with Blocks", 5, Topic.measure,
                mutableListOf(Make.unit, Make.k(Kind.measure, 2))),
            Skill("att", "图形的特点", "Explore Shape Features", 5, Topic.shape,
                mutableListOf(Make.findShape, Make.corners, Make.dots)),
            Skill("part", "把图形平均分", "Split Shapes into Equal Parts", 5, Topic.div,
                mutableListOf(Make.equal(4), Make.equal(3), Make.paint)),

            // Stage 6 — addition and subtraction within 100
            Skill("ruler", "用尺子量", "Measure with a Ruler", 6, Topic.measure,
                mutableListOf(Make.k(Kind.measure, 2), Make.k(Kind.measure, 3))),
            Skill("a22", "两位数加两位数", "Add Two-Digit Numbers", 6, Topic.add,
                mutableListOf(Make.col("+", 2, 2, false), Make.col("+", 2, 2, false), Make.word("+", 60))),
            Skill("s22", "两位数减两位数", "Subtract Two-Digit Numbers", 6, Topic.sub,
                mutableListOf(Make.col("−", 2, 2, false), Make.col("−", 2, 2, false), Make.word("−", 60))),
            Skill("a21", "两位数加一位数（进位）", "Add One Digit with Regrouping", 6, Topic.add,
                mutableListOf(Make.col("+", 2, 1, true), Make.hop(60, 1))),
            Skill("ma20", "加法填空", "Fill In an Addition Problem", 6, Topic.add,
                mutableListOf(Make.miss("+", 20), Make.eq("+", 20), Make.k(Kind.balance, 1))),
            Skill("ms20", "减法填空", "Fill In a Subtraction Problem", 6, Topic.sub,
                mutableListOf(Make.miss("−", 20), Make.eq("−", 20))),
            Skill("graph", "画统计图", "Make a Graph", 6, Topic.data,
                mutableListOf(Make.graph, Make.graph, Make.k(Kind.chart, 1))),
            Skill("chart", "看统计图", "Read a Graph", 6, Topic.data,
                mutableListOf(Make.k(Kind.chart, 2), Make.k(Kind.chart, 3), Make.k(Kind.chart, 4))),
            Skill("solid", "立体图形", "Meet Solid Shapes", 6, Topic.shape,
                mutableListOf(Make.k(Kind.shape, 3), Make.solids, Make.k(Kind.blocks, 1))),
            Skill("three", "三位数的组成", "Hundreds, Tens and Ones", 6, Topic.place,
                mutableListOf(Make.build(101, 999), Make.k(Kind.count, 4), Make.expand)),
            Skill("mul0", "认识乘法", "Getting Started with Multiplication", 6, Topic.mul,
                mutableListOf(Make.k(Kind.count, 3), Make.array, Make.hop(20, 2))),

            // Stage 7 — times tables
            Skill("m23", "2 和 3 的口诀", "2 and 3 Times Tables", 7, Topic.mul,
                mutableListOf(Make.mul(mutableListOf(2, 3)), Make.array, Make.seq(3, 30, 3))),
            Skill("m45", "4 和 5 的口诀", "4 and 5 Times Tables", 7, Topic.mul,
                mutableListOf(Make.mul(mutableListOf(4, 5)), Make.table(mutableListOf(2, 3, 4, 5)), Make.seq(4, 60, 4))),
            Skill("m67", "6 和 7 的口诀", "6 and 7 Times Tables", 7, Topic.mul,
                mutableListOf(Make.mul(mutableListOf(6, 7)), Make.table(mutableListOf(6, 7)), Make.eq("×", 49))),
            Skill("m89", "8 和 9 的口诀", "8 and 9 Times Tables", 7, Topic.mul,
                mutableListOf(Make.mul(mutableListOf(8, 9)), Make.table(mutableListOf(8, 9)), Make.eq("×", 81))),
            Skill("exp", "三位数拆一拆", "Break Apart Three-Digit Numbers", 7, Topic.place,
                mutableListOf(Make.expand, Make.build(101, 999), Make.k(Kind.count, 4))),
            Skill("by10k", "数到 1000", "Count to 1,000", 7, Topic.compare,
                mutableListOf(Make.seq(100, 1000, 10), Make.seq(100, 1000, 100), Make.line(0, 1000, 100))),
            Skill("o999", "三位数排顺序", "Order Three-Digit Numbers", 7, Topic.compare,
                mutableListOf(Make.order(100, 999, 4), Make.cmp(100, 999))),
            Skill("ar", "两位数加法（进位）", "Add Two-Digit Numbers and Regroup", 7, Topic.add,
                mutableListOf(Make.col("+", 2, 2, true), Make.col("+", 2, 2, true), Make.word("+", 90))),
            Skill("s21", "两位数减一位数（退位）", "Subtract One Digit with Regrouping", 7, Topic.sub,
                mutableListOf(Make.col("−", 2, 1, true), Make.hop(60, -1))),
            Skill("sr", "两位数减法（退位）", "Subtract Two-Digit Numbers and Regroup", 7, Topic.sub,
                mutableListOf(Make.col("−", 2, 2, true), Make.col("−", 2, 2, true), Make.word("−", 90))),
            Skill("min5", "几时几分", "Tell Time to Five Minutes", 7, Topic.measure,
                mutableListOf(Make.read(5), Make.set(5), Make.digital(5))),

            // Stage 8 — three digits and division
            Skill("place", "数位的意思", "What Each Digit Means", 8, Topic.place,
                mutableListOf(Make.place, Make.expand, Make.k(Kind.count, 5))),
            Skill("a3", "三个数加减", "Add and Subtract Three Numbers", 8, Topic.add,
                mutableListOf(Make.three, Make.k(Kind.target, 3))),
            Skill("arr", "连续进位加法", "Regroup Across Places", 8, Topic.add,
                mutableListOf(Make.col("+", 3, 2, true), Make.col("+", 2, 2, true))),
            Skill("a33", "三位数加法", "Add Three-Digit Numbers", 8, Topic.add,
                mutableListOf(Make.col("+", 3, 3, true))),
            Skill("s33", "三位数减法", "Subtract Three-Digit Numbers", 8, Topic.sub,
                mutableListOf(Make.col("−", 3, 3, true))),
            Skill("w2", "两步应用题", "Two-Step Math Stories", 8, Topic.word,
                mutableListOf(Make.k(Kind.story, 3), Make.k(Kind.story, 4))),
            Skill("div0", "认识除法", "Getting Started with Division", 8, Topic.div,
                mutableListOf(Make.deal, Make.k(Kind.share, 2), Make.k(Kind.share, 3))),
            Skill("div1", "表内除法", "Division Facts", 8, Topic.div,
                mutableListOf(Make.div(mutableListOf(2, 3, 4, 5)), Make.div(mutableListOf(6, 7, 8, 9)), Make.eq("÷", 9))),
            Skill("att3", "立体图形的特点", "Explore Solid Shapes", 8, Topic.shape,
                mutableListOf(Make.k(Kind.shape, 5), Make.solids, Make.k(Kind.blocks, 3))),
            Skill("frac", "认识分数", "Meet Fractions", 8, Topic.div,
                mutableListOf(Make.paint, Make.k(Kind.share, 4), Make.k(Kind.share, 5))),

            // Stage 9 — grade 3 challenges
            Skill("g1", "一万以内的数", "Numbers to 10,000", 9, Topic.place,
                mutableListOf(Make.k(Kind.count, 6), Make.k(Kind.order, 5), Make.k(Kind.order, 6))),
            Skill("g2", "两位数乘一位数", "Multiply Two Digits by One Digit", 9, Topic.mul,
                mutableListOf(Make.k(Kind.calc, 5))),
            Skill("g3", "两位数乘两位数", "Multiply Two-Digit Numbers", 9, Topic.mul,
                mutableListOf(Make.k(Kind.calc, 6))),
            Skill("g4", "混合运算", "Mixed Operations", 9, Topic.mul,
                mutableListOf(Make.k(Kind.target, 5), Make.k(Kind.calc, 6), Make.k(Kind.calc, 4))),
            Skill("g5", "倍数和归一", "Find One Group or Many", 9, Topic.word,
                mutableListOf(Make.k(Kind.story, 5), Make.k(Kind.story, 6))),
            Skill("g6", "同分母分数加法", "Add Fractions with Like Denominators", 9, Topic.div,
                mutableListOf(Make.k(Kind.share, 5), Make.k(Kind.share, 6))),
            Skill("g7", "经过的时间", "How Much Time Has Passed?", 9, Topic.measure,
                mutableListOf(Make.k(Kind.time, 5), Make.k(Kind.time, 6), Make.calendar)),
            Skill("g8", "单位换算", "Convert Units", 9, Topic.measure,
                mutableListOf(Make.k(Kind.measure, 4), Make.k(Kind.measure, 3))),
            Skill("g9", "周长和面积", "Perimeter and Area", 9, Topic.shape,
                mutableListOf(Make.k(Kind.measure, 5), Make.k(Kind.measure, 6))),
            Skill("g10", "角", "Angles", 9, Topic.shape,
                mutableListOf(Make.k(Kind.shape, 4), Make.k(Kind.shape, 6))),
            Skill("g11", "平均数", "Find the Average", 9, Topic.data,
                mutableListOf(Make.k(Kind.chart, 5), Make.k(Kind.chart, 6))),
            Skill("g12", "元角和小数", "Yuan, Jiao and Decimals", 9, Topic.data,
                mutableListOf(Make.k(Kind.money, 6), Make.k(Kind.money, 5), Make.pay(5, 60))),

            // Calendar and money
            Skill("cal", "看日历", "Read a Calendar", 9, Topic.measure,
                mutableListOf(Make.calendar, Make.days)),
            Skill("y1", "认识人民币", "Meet Chinese Money", 5, Topic.data,
                mutableListOf(Make.k(Kind.money, 1), Make.pay(1, 10), Make.k(Kind.money, 2))),
            Skill("y2", "付钱和找零", "Pay and Make Change", 7, Topic.data,
                mutableListOf(Make.pay(10, 80), Make.k(Kind.money, 4), Make.k(Kind.money, 3))),
        )

        /** The curriculum without the English-topic lessons, used in English mode. */
        private val english: List<Skill> by lazy { curriculum.filter { it.topic != Topic.english } }

        /** id → skill lookup. */
        val byID: Map<String, Skill> by lazy { curriculum.associateBy { it.id } }

        /** The skills for the current language, in curriculum order. */
        val all: List<Skill>
            get() = if (Lang.current === Lang.enUS) english else curriculum

        /** Stage titles indexed by ``stage - 1``. */
        val stageNames: List<String>
            get() = mutableListOf(
                tr("数字启蒙", "First Numbers"),
                tr("认识二十", "Numbers to 20"),
                tr("十以内加减", "Add and Subtract Within 10"),
                tr("走向一百", "On to 100"),
                tr("二十以内加减", "Add and Subtract Within 20"),
                tr("百以内加减", "Add and Subtract Within 100"),
                tr("乘法口诀", "Times Tables"),
                tr("三位数与除法", "Three Digits and Division"),
                tr("三年级进阶", "Grade 3 Challenges"),
            )

        /** The skills belonging to ``s``'s stage, in curriculum order. */
        fun stage(s: Int): List<Skill> = all.filter { it.stage == s }
    }
}
