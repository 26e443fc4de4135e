/*
 * Builds the arithmetic questions for ten topics, graded by a difficulty level where 1 to 5 each
 * have their own branch and any other value takes the last branch. `math` sends a Kind to its
 * topic builder. Each builder draws its numbers through the Generator helpers and writes the
 * prompt, the figure and the hint from those same numbers. The answer is either a number
 * (`Answer.num`) or an option list with the index of the right one (`Answer.pick`), and `choose`
 * builds the option lists. Every builder ends in `q`, which fills in the reveal text and wraps
 * everything into a Question. Most numeric items also pass `check`, an arithmetic string written
 * from the same values, so that it works out to the answer.
 */
package im.tomo.littleforest

// 数学题生成：按 Kind 分 10 类，按难度 d 分档（1..5，其余为最高一档）。

private typealias Gen = Generator

/** 组装一道数学题；没给揭晓语时按答案自动生成。 */
fun Generator.q(k: Kind, d: Int, prompt: String, f: MathFigure, a: MathPuzzle.Answer, hint: String,
                reveal: String = "", check: String? = null): Question {
    // Reveal text is only made up when none is given. A number under 10 is shown whole, while a
    // larger one gives away only its last digit (37 shows 7). For a pick, the text of the option
    // at the answer index `v1` is shown.
    val shown = if (reveal.isEmpty) when (a) {
        is MathPuzzle.Answer.num -> {
            val v = a.v0
            if (v < 10) "答案是 ${v}。再想想为什么。" else "答案的最后一位是 ${v % 10}。"
        }
        is MathPuzzle.Answer.pick -> "答案是「${a.v0[a.v1]}」。再想想为什么。"
    } else reveal
    // The figure, the answer and the optional check string are packed into a math puzzle that goes
    // inside the Question, next to the prompt, hint and reveal text.
    return Question(k, d, prompt, hint, shown, Puzzle.math(MathPuzzle(f, a, check)))
}

/** 选择题：正解 + 最多 n - 1 个不重复的干扰项，打乱顺序 */
fun Generator.choose(right: String, wrong: List<String>, n: Int = 4): MathPuzzle.Answer {
    // The right answer is placed first, so it is always in the list and no distractor can push it
    // out.
    val opts = mutableListOf(right)
    // Distractors are tried in shuffled order. Any that repeat an option already in the list,
    // including the right answer, are skipped, and adding stops at n options. If there are too few
    // distinct distractors, the list ends up shorter than n.
    wrong.shuffled().forEach { if (opts.count < n && it !in opts) opts.append(it) }
    opts.shuffle()
    // The index is looked up after the final shuffle, so it points at wherever the right answer
    // landed.
    return MathPuzzle.Answer.pick(opts, opts.firstIndex(right)!!)
}

/**
 * `Kind.shape` and any Kind not listed above all go to the shape builder.
 */
fun Generator.math(k: Kind, d: Int): Question = when (k) {
    Kind.count -> mCount(d)
    Kind.order -> mOrder(d)
    Kind.calc -> mCalc(d)
    Kind.story -> mStory(d)
    Kind.share -> mShare(d)
    Kind.time -> mTime(d)
    Kind.money -> mMoney(d)
    Kind.measure -> mMeasure(d)
    Kind.chart -> mChart(d)
    else -> mShape(d)
}

// ═══ 1 数的认识 ═══
private fun Gen.mCount(level: Int): Question = when (level) {
    1 -> {
        val n = r(3..10)
        q(Kind.count, level, "数一数，一共有几个？",
            MathFigure.objects(n, r(0..3), 5), MathPuzzle.Answer.num(n),
            "用手指一个一个点着数。")
    }
    2 -> if (flip()) {
        // The hint speaks of rows of 10, and the last argument to `objects` is 10 here, while
        // level 1 passes 5.
        val n = r(11..20)
        q(Kind.count, level, "数一数，一共有几个？",
            MathFigure.objects(n, r(0..3), 10), MathPuzzle.Answer.num(n),
            "一行是 10 个，再数多出来的。")
    } else {
        // Tens rods and unit cubes with no hundreds. For example, ten = 3 and one = 7 give 37.
        val ten = r(1..9); val one = r(1..9)
        q(Kind.count, level, "一条是 10，一块是 1。一共是多少？",
            MathFigure.blocks(0, ten, one), MathPuzzle.Answer.num(ten * 10 + one),
            "先数有几个十，再数有几个一。", check = "$ten*10+$one")
    }
    3 -> {
        // Every plate gets the same count. The answer is per × boards, for example 4 × 5 = 20.
        val per = pick(mutableListOf(2, 3, 4, 5))
        val boards = r(3..6)
        q(Kind.count, level, "每盘一样多，一共有几个？",
            MathFigure.plates(List(boards) { per }), MathPuzzle.Answer.num(per * boards),
            "每盘 $per 个，${per} 个 ${per} 个地数。", check = "$per*$boards")
    }
    4 -> {
        // A zero tens or ones digit is allowed, which is why the hint reminds the child to write 0
        // for an empty place.
        val hundreds = r(1..5); val tens = r(0..9); val ones = r(0..9)
        q(Kind.count, level, "大片是 100，一条是 10，一块是 1。一共是多少？",
            MathFigure.blocks(hundreds, tens, ones),
            MathPuzzle.Answer.num(hundreds * 100 + tens * 10 + ones),
            "没有的那一位要写 0。", check = "$hundreds*100+$tens*10+$ones")
    }
    5 -> { // 十位超过 9 个十，要进到百位
        // Tens run past 9, so they carry into the hundreds. For example, 3 hundreds, 12 tens and 4
        // ones make 300 + 120 + 4 = 424.
        val h = r(1..8); val t = r(11..19); val o = r(0..9)
        q(Kind.count, level, "$h 个百、$t 个十、$o 个一，合起来是多少？",
            MathFigure.expr("${h}个百  ${t}个十  ${o}个一"),
            MathPuzzle.Answer.num(h * 100 + t * 10 + o),
            "$t 个十，就是 ${t * 10}。", check = "$h*100+$t*10+$o")
    }
    else -> { // 四位数，百位为 0
        // The hundreds place is left out on purpose, so the answer has a 0 there. For example, 2
        // thousands, 3 tens and 5 ones make 2035.
        val th = r(1..9); val t = r(1..9); val o = r(0..9)
        q(Kind.count, level, "$th 个千、$t 个十、$o 个一，合起来是多少？",
            MathFigure.expr("${th}个千  ${t}个十  ${o}个一"),
            MathPuzzle.Answer.num(th * 1000 + t * 10 + o),
            "百位上一个也没有，要写 0。", check = "$th*1000+$t*10+$o")
    }
}

// ═══ 2 顺序比较 ═══
private fun Gen.mOrderSeq(level: Int, step: Int, from: Int, to: Int, desc: Boolean): Question {
    // For steps under 10, start is rounded down to a multiple of the step. For steps of 10 or
    // more, s is 1, so start stays as drawn.
    val s = if (step >= 10) 1 else step
    // The upper bound `to - step * 5` leaves room for the five steps that follow start. Rounding
    // down can only lower start.
    val start = r(from..(to - step * 5)) / s * s
    // Six terms, start + i × step. For example, start 20 and step 5 give 20, 25, 30, 35, 40, 45.
    val nums = (0 until 6).mapTo(mutableListOf<Int>()) { it * step + start }
    // The order is flipped before the gap is chosen, so the neighbours read below come from the
    // order that is shown.
    if (desc) nums.flipOrder()
    // The gap position is drawn from 1..4, never the first or last index. That means both
    // `nums[mAt - 1]` and `nums[mAt + 1]` exist for the hint and the check.
    val mAt = r(1..4); val wrong = nums[mAt]
    // The check adds half the gap between the two neighbours to the left neighbour, which lands on
    // the missing term. For example, 30 + (40 − 30) / 2 = 35.
    val tail = nums[mAt - 1]
    return q(Kind.order, level, "找找规律，缺的数是几？",
        MathFigure.sequence(nums.enumerated().map { (i, v) -> if (i == mAt) null else v }),
        MathPuzzle.Answer.num(wrong),
        "看旁边两个数，每次差几？", check = "$tail+(${nums[mAt + 1]}-${nums[mAt - 1]})/2")
}
private fun Gen.mOrderBig(level: Int, lo: Int, hi: Int, n: Int): Question {
    val nums = mutableSetOf<Int>()
    // A set keeps drawing until it holds n different numbers, so the largest and smallest values
    // are each unique.
    while (nums.count < n) nums.insert(r(lo..hi))
    val wantMax = flip()
    // Every one of the n numbers becomes an option. Because `choose` gets n as its limit and skips
    // the right answer when it turns up among the distractors, all n values appear once.
    val ok = (if (wantMax) nums.max() else nums.min())!!
    return q(Kind.order, level, if (wantMax) "哪个数最大？" else "哪个数最小？",
        MathFigure.expr(if (wantMax) "最大" else "最小"), choose(ok.toString(), nums.map { it.toString() }, n),
        "从最左边的一位开始比。")
}
private fun Gen.mOrder(level: Int): Question = when (level) {
    1 -> if (flip()) mOrderBig(level, 0, 10, 3) else mOrderSeq(level, 1, 1, 10, false)
    2 -> if (flip()) mOrderBig(level, 10, 99, 4) else mOrderSeq(level, 1, 10, 100, flip())
    3 -> mOrderSeq(level, pick(mutableListOf(2, 5, 10)), 2, 100, flip())
    4 -> if (flip()) mOrderBig(level, 100, 999, 4) else mOrderSeq(level, pick(mutableListOf(10, 100)), 100, 1_000, flip())
    5 -> mOrderSeq(level, pick(mutableListOf(25, 50, 200)), 100, 2_000, flip())
    else -> { // 找最接近的整百
        // This branch asks for the nearest whole hundred.
        var n = r(1_100..9_400)
        // A value ending in 50 is moved to 51, so it rounds up without a tie. For example, 3450
        // becomes 3451, and (3451 + 50) / 100 × 100 = 3500.
        if (n % 100 == 50) n++ // 避开正好在两个整百中间的数
        val ans = (n + 50) / 100 * 100
        // The distractors are the hundreds on either side, 200 above, and the next thousand.
        // `choose` drops any that equal the answer or repeat each other.
        q(Kind.order, level, "$n 最接近哪个整百的数？",
            MathFigure.expr("$n ≈ ?"),
            choose(ans.toString(), mutableListOf((ans - 100).toString(), (ans + 100).toString(),
                ((ans / 1000) * 1000 + 1000).toString(), (ans + 200).toString())),
            "看十位：够 5 就往前进一。")
    }
}

// ═══ 3 四则运算 ═══
private fun Gen.calcAsk(level: Int, expr: String, check: String, ans: Int, hint: String) =
    q(Kind.calc, level, "算一算，等于几？",
        MathFigure.expr("$expr = ?"), MathPuzzle.Answer.num(ans), hint, check = check)
private fun Gen.mCalc(level: Int): Question = when (level) {
    1 -> if (flip()) {
        // The upper bound 10 − a on b keeps the sum within 10.
        val a = r(1..6); val b = r(1..(10 - a))
        calcAsk(level, "$a + $b", "$a+$b", a + b, "伸出手指，从 ${max(a, b)} 往后数。")
    } else {
        // `b` comes from 1 to a − 1, so the difference stays positive.
        val a = r(3..10); val b = r(1..a - 1)
        calcAsk(level, "$a − $b", "$a-$b", a - b, "从 $a 往回数 $b 个。")
    }
    2 -> when (r(0..2)) {
        // `b` starts at 11 − a, so a + b is at least 11 and always crosses ten.
        0 -> { val a = r(5..9); val b = r((11 - a)..9)
            calcAsk(level, "$a + $b", "$a+$b", a + b, "先凑成 10：$a 还差 ${10 - a}。") }
        // This is subtraction asked through the related addition. The answer is b, and the minus
        // sign shown is the Unicode minus, not the ASCII one used in the check string.
        1 -> { val a = r(3..9); val b = r((11 - a)..9); val sum = a + b
            calcAsk(level, "$sum − $a", "$sum-$a", b, "想加法：$a 加几等于 $sum？") }
        else -> { val a = r(3..9); val b = r(2..9); val sum = a + b
            q(Kind.calc, level, "问号里应该填几？",
                MathFigure.expr("$a + ? = $sum"), MathPuzzle.Answer.num(b),
                "从 $a 数到 $sum，数了几下？", check = "$sum-$a") }
    }
    3 -> when (r(0..2)) {
        // The bound 95 − a on b keeps the sum at or below 95.
        0 -> { val a = r(15..69); val b = r(11..(95 - a))
            calcAsk(level, "$a + $b", "$a+$b", a + b, "先加十位，再加个位，满十要进一。") }
        // `b` is at most a − 5, so the difference is at least 5.
        1 -> { val a = r(41..95); val b = r(12..(a - 5))
            calcAsk(level, "$a − $b", "$a-$b", a - b, "个位不够减，就向十位借一。") }
        else -> { val a = r(2..9); val b = r(2..9)
            calcAsk(level, "$a × $b", "$a*$b", a * b, "背一背 ${min(a, b)} 的乘法口诀。") }
    }
    4 -> when (r(0..3)) {
        0 -> { val a = r(120..599); val b = r(115..389); calcAsk(level, "$a + $b", "$a+$b", a + b, "从个位开始，一位一位加，别忘了进位。") }
        1 -> { val a = r(400..950); val b = r(115..389); calcAsk(level, "$a − $b", "$a-$b", a - b, "从个位开始，不够减就借一。") }
        // The dividend is built as a × b, so the division is always exact and the quotient is b.
        2 -> { val a = r(2..9); val b = r(2..9); val prod = a * b; calcAsk(level, "$prod ÷ $a", "$prod/$a", b, "想口诀：$a 乘几等于 $prod？") }
        else -> { val a = r(2..9); val b = r(2..9); val c = r(5..30); calcAsk(level, "$a × $b + $c", "$a*$b+$c", a * b + c, "先算乘法，再算加法。") }
    }
    5 -> if (flip()) {
        val a = r(12..98); val b = r(3..9)
        // The hint splits a into tens and ones. For example, 47 becomes 40 and 7.
        calcAsk(level, "$a × $b", "$a*$b", a * b, "把 $a 拆成 ${a / 10 * 10} 和 ${a % 10}，分别乘。")
    } else {
        // The dividend is built as b × qn, so the division has no remainder and the answer is qn.
        val b = r(3..9); val qn = r(11..32); val a = b * qn
        calcAsk(level, "$a ÷ $b", "$a/$b", qn, "从最高位开始除。")
    }
    else -> if (flip()) {
        val a = r(12..45); val b = r(11..35)
        calcAsk(level, "$a × $b", "$a*$b", a * b, "把 $b 拆成 ${b / 10 * 10} 和 ${b % 10}，分别乘再加。")
    } else {
        // `c` starts at prod + 5, so c − a × b is at least 5. For example, 7 × 8 = 56 and c = 80
        // give 24.
        val a = r(3..9); val b = r(3..12); val prod = a * b; val c = r((prod + 5)..(prod + 90))
        calcAsk(level, "$c − $a × $b", "$c-$a*$b", c - prod, "先算乘法，再算减法。")
    }
}

// ═══ 4 解决问题 ═══
private fun Gen.askStory(level: Int, story: String, fig: MathFigure, check: String, ans: Int, hint: String) =
    q(Kind.story, level, story, fig, MathPuzzle.Answer.num(ans), hint, check = check)
private fun Gen.mStory(level: Int): Question {
    // A and B are the first two names of the shuffled list, and items pairs a measure word with a
    // noun that every story below shares.
    val kids = arr(mutableListOf("小狐狸", "小兔", "小熊", "小猫", "小青蛙", "小鸭").shuffled())
    val A = kids[0]; val B = kids[1]
    val items = pick(mutableListOf(Pair("颗", "星星"), Pair("个", "苹果"), Pair("张", "贴纸"), Pair("块", "积木")))
    val unit = items.first; val thing = items.second
    return when (level) {
        1 -> if (flip()) {
            val have = r(1..5); val get = r(1..4)
            askStory(level, "${A}有 $have ${unit}${thing}，又得到 $get ${unit}，现在有几${unit}？",
                MathFigure.bar(mutableListOf(have.toString(), get.toString()), "?", false),
                "$have+$get", have + get, "又得到，就是合在一起。")
        } else {
            val have = r(4..10); val give = r(1..have - 1)
            askStory(level, "${A}有 $have ${unit}${thing}，送给${B} $give ${unit}，还剩几${unit}？",
                MathFigure.bar(mutableListOf(give.toString(), "?"), have.toString(), false),
                "$have-$give", have - give, "送走了，就变少了。")
        }
        2 -> when (r(0..2)) {
            0 -> { val base = r(5..10); val more = r(2..9)
                askStory(level, "${A}有 $base ${unit}${thing}，${B}比它多 $more ${unit}。${B}有几${unit}？",
                    MathFigure.bar(mutableListOf(base.toString(), more.toString()), "?", false),
                    "$base+$more", base + more, "${B}更多，是在 $base 的后面再添 ${more}。") }
            1 -> { val less = r(3..9); val total = r(2..9) + less
                askStory(level, "${A}有 $total ${unit}${thing}，${B}有 $less ${unit}。${A}多几${unit}？",
                    MathFigure.bar(mutableListOf(less.toString(), "?"), total.toString(), false),
                    "$total-$less", total - less, "把两个并排放，看多出来的一段。") }
            else -> { val front = r(3..9); val back = r(2..8)
                // The queue counts the animal itself as well. For example, 4 in front and 3 behind
                // give 4 + 1 + 3 = 8, and the figure shows the 1 as its own segment.
                askStory(level, "${A}前面有 $front 只小动物，后面有 $back 只，这一队一共有几只？",
                    MathFigure.bar(mutableListOf(front.toString(), "1", back.toString()), "?", false),
                    "$front+1+$back", front + back + 1, "别忘了${A}自己。") }
        }
        3 -> when (r(0..2)) {
            0 -> { val per = r(2..9); val boxes = r(3..6)
                askStory(level, "每盒有 $per ${unit}${thing}，$boxes 盒一共有几${unit}？",
                    MathFigure.bar(List(boxes) { per.toString() }, "?", true),
                    "$per*$boxes", per * boxes, "就是 $boxes 个 $per 加起来。") }
            // The total is built as each × parts, so the sharing comes out even.
            1 -> { val each = r(2..9); val parts = r(2..6); val total = each * parts
                askStory(level, "$total ${unit}${thing}，平均分给 $parts 个小动物，每个分到几${unit}？",
                    MathFigure.bar(List(parts) { "?" }, total.toString(), true),
                    "$total/$parts", each, "$parts 乘几等于 ${total}？") }
            else -> { val stock = r(30..60); val sold = r(8..25); val came = r(5..30)
                // The answer is worked left to right: 40 − 12 + 9 = 37.
                askStory(level, "商店有 $stock ${unit}${thing}，卖了 $sold ${unit}，又运来 $came ${unit}。现在有几${unit}？",
                    MathFigure.expr("$stock → −$sold → +$came"),
                    "$stock-$sold+$came", stock - sold + came, "先想卖了以后剩几${unit}。") }
        }
        4 -> when (r(0..2)) {
            // The change is 100 − books × price. For example, 8 books at 9 each give 100 − 72 =
            // 28.
            0 -> { val books = r(3..8); val price = r(4..9)
                askStory(level, "一本书 $price 元，买 $books 本，付了 100 元，找回几元？",
                    MathFigure.bar(mutableListOf("$books×$price", "?"), 100.toString(), false),
                    "100-$books*$price", 100 - books * price, "先算书一共多少钱。") }
            // The remainder added to per × full is between 1 and per − 1, so one more bag is
            // always needed. For example, per 5 and full 4 with 3 left over give 23 items, which
            // need 5 bags.
            1 -> { val per = r(4..8); val full = r(3..9); val total = per * full + r(1..per - 1)
                askStory(level, "有 $total ${unit}${thing}，每袋装 $per ${unit}，要全部装完，至少要几个袋子？",
                    MathFigure.expr("$total ÷ $per"), "$full+1", full + 1,
                    "剩下的几${unit}也要一个袋子。") }
            else -> { val day1 = r(120..400); val more = r(50..180)
                // The second day is day1 + more, so the total is 2 × day1 + more. For example, 200
                // and 80 give 480.
                askStory(level, "${A}第一天看书 $day1 页，第二天比第一天多看 $more 页。两天一共看几页？",
                    MathFigure.bar(mutableListOf(day1.toString(), "$day1+$more"), "?", false),
                    "$day1+$day1+$more", day1 * 2 + more, "先算第二天看了几页。") }
        }
        5 -> if (flip()) {
            val red = r(6..25); val times = r(2..6)
            val story = "红花有 $red 朵，黄花是红花的 $times 倍。两种花一共几朵？"
            // Red counts as 1 part and yellow as `times` parts. For example, red 10 and times 3
            // give 4 parts of 10, which is 40, drawn as `parts` equal bar segments.
            val parts = times + 1
            askStory(level, story, MathFigure.bar(List(parts) { red.toString() }, "?", true),
                "$red*($times+1)", parts * red, "红花是 1 份，黄花是 $times 份。")
        } else {
            // `n2` is always larger than `n1`, and the cost is built as n1 × price, so cost / n1
            // recovers the unit price exactly.
            val price = r(3..9); val n1 = r(2..5); val n2 = r(2..5) + n1
            val cost = n1 * price
            askStory(level, "$n1 支笔要 $cost 元，$n2 支同样的笔要几元？",
                MathFigure.expr("${n1}支 ${cost}元，${n2}支 ?元"), "$cost/$n1*$n2", price * n2,
                "先算一支多少钱。")
        }
        else -> if (flip()) {
            // The length is built as gap × segs, so it divides evenly. With trees at both ends
            // there is one more tree than gaps: 6 m gaps over 60 m give 11 trees.
            val gap = r(3..9); val segs = r(6..20); val len = gap * segs
            askStory(level, "一条路长 $len 米，从头到尾每隔 $gap 米种一棵树，两头都种。一共种几棵？",
                MathFigure.bar(mutableListOf("${gap}米", "${gap}米", "…", "${gap}米"), "${len}米", true),
                "$len/$gap+1", segs + 1, "画一小段试试：树比间隔多一棵。")
        } else {
            // The total is built as 2 × less + diff, so (total − diff) / 2 gives back less. For
            // example, less 20 and diff 7 give 47, then 40 / 2 = 20.
            val less = r(10..45); val diff = r(5..30); val total = less * 2 + diff
            askStory(level, "${A}和${B}一共有 $total ${unit}${thing}，${A}比${B}多 $diff ${unit}。${B}有几${unit}？",
                MathFigure.bar(mutableListOf("?", "?", diff.toString()), total.toString(), false),
                "($total-$diff)/2", less, "先把多的 $diff ${unit}拿走，剩下的两个一样多。")
        }
    }
}

// ═══ 5 平均分与分数初步 ═══
private fun Gen.mShare(level: Int): Question = when (level) {
    1, 2 -> {
        // Level 1 always shares between two animals, and level 2 draws the count. Either way the
        // pile is n × each, so it always divides evenly.
        val n = if (level == 1) 2 else r(2..5)
        val each = if (level == 1) r(1..5) else r(2..4)
        q(Kind.share, level,
            "把这些果子平均分给 $n 只小动物，每只分到几个？",
            MathFigure.objects(n * each, r(0..3), n), MathPuzzle.Answer.num(each),
            "一人一个轮着分，分完为止。", check = "${n * each}/$n")
    }
    3 -> {
        // `rest` is between 1 and per − 1, so the leftover can never fill another box and the
        // answer stays boxes. For example, per 4, boxes 3 and rest 2 give 14, which is 3 full
        // boxes.
        val per = r(3..6); val boxes = r(2..4); val rest = r(1..per - 1)
        val total = per * boxes + rest
        q(Kind.share, level, "每 $per 个装一盒，最多能装满几盒？",
            MathFigure.objects(total, r(0..3), 10), MathPuzzle.Answer.num(boxes),
            "$per 个 $per 个地圈起来，剩下不够一盒的不算。", check = "($total-$rest)/$per")
    }
    4 -> {
        // `part` is below den, so the fraction is always a proper one.
        val den = r(2..8); val part = r(1..den - 1)
        q(Kind.share, level, "涂色的部分是几分之几？",
            MathFigure.pies(mutableListOf(mutableListOf(part, den))),
            choose("$part/$den", mutableListOf("${den - part}/$den", "$part/${den + 1}", "$den/$part",
                "${part + 1}/$den", "1/${den + 2}").filter { it != "$part/$den" }),
            "先数一共分成几份，再数涂了几份。")
    }
    5 -> {
        val fracA: MutableList<Int>
        val fracB: MutableList<Int>
        if (flip()) { // 同分母
            val den = r(3..8)
            val x = r(1..(den - 1))
            // This adds an offset of 1..den − 2 to x and wraps within 1..den − 1, so y is never x.
            // For example, den 5 and x 4 with offset 1 give (1 + 3) % 4 + 1 = 1.
            val y = (r(1..den - 2) + x - 1) % (den - 1) + 1 // 与 x 不同的分子
            fracA = mutableListOf(x, den); fracB = mutableListOf(y, den)
        } else { // 同分子 1
            val den = r(2..5)
            // `den2` is always larger than `den`, so the fraction with the same numerator 1 is
            // never equal to the other one.
            val den2 = r(1..3) + den
            fracA = mutableListOf(1, den); fracB = mutableListOf(1, den2)
        }
        // The fractions are compared by cross-multiplication, with no division. For example, 2/5
        // against 3/5 compares 2 × 5 with 3 × 5.
        val bigger = if (fracA[0] * fracB[1] > fracB[0] * fracA[1]) fracA else fracB
        val smaller = if (bigger == fracA) fracB else fracA
        q(Kind.share, level, "哪个分数更大？",
            MathFigure.pies(if (flip()) mutableListOf(fracA, fracB) else mutableListOf(fracB, fracA)),
            choose("${bigger[0]}/${bigger[1]}", mutableListOf("${smaller[0]}/${smaller[1]}"), 2),
            "看哪个涂色的地方更大。分的份数越多，每一份越小。")
    }
    else -> {
        // `x` is at most den − 2 and y at most den − 1 − x, so the sum stays a proper fraction.
        // For example, 2/7 + 3/7 = 5/7.
        val den = r(4..9); val x = r(1..den - 2); val y = r(1..(den - 1 - x))
        val sum = x + y
        q(Kind.share, level, "两块涂色的合起来，是几分之几？",
            MathFigure.pies(mutableListOf(mutableListOf(x, den), mutableListOf(y, den))),
            choose("$sum/$den", mutableListOf("$sum/${den * 2}", "${sum + 1}/$den", "${x * y}/${den * den}",
                "${max(1, sum - 1)}/$den", "$den/$sum")),
            "每一份一样大，把涂色的份数加起来就行。")
    }
}

// ═══ 6 时间 ═══
private fun timeSay(h: Int, m: Int): String = when (m) {
    // Whole hours and half hours use their own wording, and any other minute value is spelled out
    // in full.
    0 -> "${h}时"; 30 -> "${h}时半"; else -> "${h}时${m}分"
}
private fun Gen.mTime(level: Int): Question {
    // Index 0 is Monday and index 6 is Sunday, so the modulo 7 below wraps Sunday back to Monday.
    val wk = mutableListOf("一", "二", "三", "四", "五", "六", "日")
    return when (level) {
        1 -> timeRead(level, r(1..12), 0)
        2 -> if (r(0..2) == 0) {
            // The day count wraps modulo 7. For example, Saturday (5) plus 3 days gives 8 % 7 = 1,
            // which is Tuesday.
            val d = r(0..6); val gap = r(1..3); val ans = (d + gap) % 7
            q(Kind.time, level, "今天是星期${wk[d]}，再过 $gap 天是星期几？",
                MathFigure.expr("星期${wk[d]} + ${gap}天"), choose("星期${wk[ans]}",
                    wk.filter { it != wk[ans] }.map { "星期$it" }),
                "掰着手指往后数，星期日后面是星期一。")
        } else timeRead(level, r(1..12), if (flip()) 0 else 30)
        // The minutes are a multiple of 5 between 5 and 55, so they never land on the hour.
        3 -> timeRead(level, r(1..12), r(1..11) * 5)
        4 -> timeRead(level, r(1..12), r(1..59))
        5 -> {
            val h = r(1..10); val m = r(0..8) * 5; val gap = r(2..10) * 5
            // Both ends are counted in minutes since 0:00, and the second clock is turned back
            // into hours and minutes. For example, 3:40 plus 35 minutes is 255, which shows as
            // 4:15.
            val start = h * 60 + m; val end = start + gap
            q(Kind.time, level, "从左边的时间到右边的时间，过了几分钟？",
                MathFigure.clocks(mutableListOf(mutableListOf(h, m), mutableListOf(end / 60, end % 60))),
                MathPuzzle.Answer.num(gap),
                "看长针走了几个大格，一大格是 5 分钟。", check = "$end-$start")
        }
        else -> {
            val h = r(1..9); val m = r(1..11) * 5; val over = r(7..20) * 5
            // The end time can run past the hour. For example, 9:55 plus 100 minutes is 695, which
            // is 11:35.
            val end = h * 60 + m + over
            val endH = end / 60; val endM = end % 60
            q(Kind.time, level, "现在是图上的时间，动画片要放 $over 分钟，几点结束？",
                MathFigure.clocks(mutableListOf(mutableListOf(h, m))),
                choose(timeSay(endH, endM), mutableListOf(timeSay(endH, (end + 15) % 60), timeSay(endH + 1, endM),
                    timeSay(max(1, endH - 1), endM), timeSay(endH, (end + 40) % 60))),
                "满 60 分钟就是 1 小时，先凑到整点。")
        }
    }
}
private fun Gen.timeRead(level: Int, h: Int, m: Int): Question =
    q(Kind.time, level, "现在几点了？", MathFigure.clocks(mutableListOf(mutableListOf(h, m))),
        choose(timeSay(h, m), mutableListOf(timeSay(h % 12 + 1, m), timeSay((h + 10) % 12 + 1, m),
            if (m == 0) timeSay((h + 1) % 12 + 1, 0) else timeSay(h, (m + 30) % 60),
            if (m == 0) timeSay((h + 5) % 12 + 1, 0) else timeSay(h % 12 + 1, (m + 30) % 60))),
        "短针指时，长针指分。短针在两个数中间，就看小的那个。")

// ═══ 7 人民币（金额以角为单位）═══
private fun Gen.mMoney(level: Int): Question {
    // A value counted in jiao is written as yuan and jiao. For example, 35 gives 3元5角, 30 gives 3元
    // and 5 gives 5角.
    fun say(t: Int): String { val yuan = t / 10; val jiao = t % 10; return (if (t >= 10) "${yuan}元" else "") + (if (jiao > 0) "${jiao}角" else "") }
    fun opts(t: Int): MathPuzzle.Answer {
        // The distractors are 1 yuan, 5 jiao, 1 jiao or 2 jiao away from t. Values that are zero
        // or below are dropped.
        val wrong = mutableListOf(t + 10, t - 10, t + 5, t + 1, t - 1, t + 2).filter { it > 0 }.map { say(it) }
        return choose(say(t), wrong)
    }
    return when (level) {
        1, 2 -> {
            var bills = mutableListOf<Int>()
            // Bills are counted in jiao, so 10, 50 and 100 stand for 1, 5 and 10 yuan.
            val use = if (level == 1) mutableListOf(10, 10, 50) else mutableListOf(10, 50, 100)
            val count = r(if (level == 1) 2..4 else 3..5)
            repeat(count) { bills.append(pick(use)) }
            // A level-1 pile above 100 jiao is replaced by a fixed 50 + 10 + 10.
            if (level == 1 && bills.sumOf { it } > 100) bills = mutableListOf(50, 10, 10) // 一阶总额不超过 100
            bills.sort { a, b -> a > b }
            val total = bills.sumOf { it }
            // The answer is given in yuan, and the check string divides each bill by 10 as well.
            // For example, 50, 10 and 10 give 7.
            q(Kind.money, level, "这些钱一共是几元？",
                MathFigure.money(bills), MathPuzzle.Answer.num(total / 10), "先加大的，再加小的。",
                check = bills.map { (it / 10).toString() }.joined("+"))
        }
        3 -> {
            // Yuan bills and jiao coins are mixed, so the sum is asked through worded options
            // rather than as a number.
            val large = (0 until r(1..3)).map { pick(mutableListOf(10, 50, 100)) }
            val small = (0 until r(1..3)).map { pick(mutableListOf(1, 5)) }
            val cash = large.plus(small)
            cash.sort { a, b -> a > b }
            q(Kind.money, level, "这些钱一共是多少？", MathFigure.money(cash),
                opts(cash.sumOf { it }), "10 角就是 1 元。")
        }
        4 -> {
            val price = r(12..88)
            // Payment is 50 below a price of 50 and 100 otherwise, so the change is always
            // positive.
            val pay = if (price < 50) 50 else 100
            q(Kind.money, level, "买一个玩具 $price 元，付了 $pay 元，找回几元？",
                MathFigure.tags(mutableListOf("玩具 ${price}元", "付 ${pay}元")), MathPuzzle.Answer.num(pay - price),
                "从 $price 数到 ${pay}，还差多少？", check = "$pay-$price")
        }
        5 -> {
            val bag = r(12..45); val ball = r(11..45)
            q(Kind.money, level, "书包 $bag 元，球 $ball 元，两样都买，付 100 元，找回几元？",
                MathFigure.tags(mutableListOf("书包 ${bag}元", "球 ${ball}元")),
                MathPuzzle.Answer.num(100 - bag - ball),
                "先算两样一共多少元。", check = "100-$bag-$ball")
        }
        else -> {
            // Prices are kept in jiao and printed as decimals, so 37 becomes 3.7元. The sum goes
            // through `opts` in jiao.
            val a = r(11..79); val b = r(11..79)
            q(Kind.money, level, "两样东西一共多少钱？",
                MathFigure.tags(mutableListOf("${a / 10}.${a % 10}元", "${b / 10}.${b % 10}元")),
                opts(a + b), "小数点前面是元，后面是角，分开加。")
        }
    }
}

// ═══ 8 测量 ═══
private fun Gen.mMeasure(level: Int): Question = when (level) {
    1 -> {
        // Three different lengths are drawn, so the longest and the shortest are each unique.
        val seen = mutableSetOf<Int>(); while (seen.count < 3) seen.insert(r(3..10))
        val cand = arr(seen).shuffled(); val big = flip()
        val best = (if (big) cand.max() else cand.min())!!
        q(Kind.measure, level, if (big) "哪支铅笔最长？" else "哪支铅笔最短？",
            MathFigure.lines(cand), MathPuzzle.Answer.pick(mutableListOf("1号", "2号", "3号"), cand.firstIndex(best)!!),
            "左边对齐了，看右边谁伸得远。")
    }
    2 -> {
        val n = r(2..10)
        q(Kind.measure, level, "铅笔长几厘米？",
            MathFigure.ruler(0, n), MathPuzzle.Answer.num(n),
            "左边对着 0，看右边对着几。")
    }
    3 -> {
        // The pencil spans from n to length on the ruler, so the answer is the difference. For
        // example, from 3 to 8 it is 5 cm.
        val n = r(1..4); val length = n + r(2..7)
        q(Kind.measure, level, "铅笔长几厘米？小心，它没有从 0 开始。",
            MathFigure.ruler(n, length), MathPuzzle.Answer.num(length - n),
            "数一数，从左边到右边有几个格子。", check = "$length-$n")
    }
    4 -> { // 单位换算：大单位、小单位、进率
        // Each triple holds the larger unit, the smaller unit and the factor between them. For
        // example, 7 米 gives 700 厘米.
        val conv = pick(mutableListOf(Triple("米", "厘米", 100), Triple("厘米", "毫米", 10), Triple("千米", "米", 1000),
            Triple("千克", "克", 1000), Triple("分米", "厘米", 10)))
        val n = r(2..9)
        q(Kind.measure, level, "$n ${conv.first}等于多少${conv.second}？",
            MathFigure.expr("$n${conv.first} = ?${conv.second}"),
            MathPuzzle.Answer.num(conv.third * n),
            "1 ${conv.first}等于 ${conv.third} ${conv.second}。", check = "$n*${conv.third}")
    }
    5 -> {
        // The short side is below the long one. The perimeter is (a + b) × 2, so 9 and 4 give 26.
        val a = r(5..20); val b = r(3..a - 1)
        q(Kind.measure, level, "绕这个长方形走一圈，是几厘米？",
            MathFigure.rect(a, b, "厘米"), MathPuzzle.Answer.num((a + b) * 2), "四条边都要加上。", check = "($a+$b)*2")
    }
    else -> {
        val a = r(6..15); val b = r(3..9)
        q(Kind.measure, level, "这个长方形的面积是几平方厘米？",
            MathFigure.rect(a, b, "厘米"), MathPuzzle.Answer.num(a * b), "长乘宽。想一想能铺几个小方格。", check = "$a*$b")
    }
}

// ═══ 9 数据整理 ═══
private fun Gen.mChart(level: Int): Question {
    val items = mutableListOf("苹果", "梨", "西瓜", "草莓")
    // The value of one cell depends on the level: 1, 1, 1, 2, 10 and 5 for levels 1 to 6, and any
    // other level takes the last branch's 5.
    val scale = mutableListOf(1, 1, 1, 2, 10, 5).getOrElse(level - 1) { 5 }
    var cols: List<Int>
    // The columns are redrawn until all four values differ, so the tallest and the shortest are
    // unique and no difference comes out as zero.
    do { cols = (0 until 4).map { r(1..(if (level == 1) 5 else 8)) * scale } } while (cols.toMutableSet().count < 4)
    // `b` is drawn from three slots and shifted past a. For a = 2, a draw of 2 becomes 3 and a
    // draw of 1 stays 1.
    val a = r(0..3); var b = r(0..2); if (b >= a) b++ // b 跳过 a，两列不同
    val fig = MathFigure.chart(cols, scale)
    // The larger column comes first, so the difference asked for is positive.
    val big = if (cols[a] > cols[b]) Pair(a, b) else Pair(b, a)
    return when (level) {
        1 -> q(Kind.chart, level, "${items[a]}有几个？", fig, MathPuzzle.Answer.num(cols[a]), "找到${items[a]}那一列，数格子。")
        2 -> {
            val most = flip()
            val best = (if (most) cols.max() else cols.min())!!
            q(Kind.chart, level, if (most) "哪种水果最多？" else "哪种水果最少？",
                fig, MathPuzzle.Answer.pick(items, cols.firstIndex(best)!!), if (most) "看哪一列最高。" else "看哪一列最矮。")
        }
        3, 5 -> {
            q(Kind.chart, level, "${items[big.first]}比${items[big.second]}多几个？",
                fig, MathPuzzle.Answer.num(cols[big.first] - cols[big.second]),
                if (scale > 1) "一格代表 $scale 个。先看各有几个，再相减。" else "比一比，高出来几格？",
                check = "${cols[big.first]}-${cols[big.second]}")
        }
        4 -> q(Kind.chart, level, "${items[a]}和${items[b]}一共几个？",
            fig, MathPuzzle.Answer.num(cols[a] + cols[b]),
            "一格代表 $scale 个。", check = "${cols[a]}+${cols[b]}")
        else -> {
            // Columns are redrawn until the total divides by 4 and all values differ. For example,
            // 5, 10, 15 and 30 sum to 60, giving 15. `fig` is built again from the final columns.
            while (true) {
                if (cols.sumOf { it } % 4 == 0 && cols.toMutableSet().count >= 4) break
                cols = (0 until 4).map { r(1..8) * scale }
            }
            q(Kind.chart, level, "四种水果平均每种有几个？",
                MathFigure.chart(cols, scale), MathPuzzle.Answer.num(cols.sumOf { it } / 4),
                "一格代表 $scale 个。先加起来，再分成 4 份。",
                check = "(${cols.map { it.toString() }.joined("+")})/4")
        }
    }
}

// ═══ 10 图形初步 ═══
private fun Gen.mShape(level: Int): Question {
    // Polygons are keyed by the number passed to `MathFigure.shape`. The rectangle uses key 10
    // rather than its side count.
    val polySeq = mutableMapOf(0 to "圆形", 3 to "三角形", 4 to "正方形", 10 to "长方形",
        5 to "五边形", 6 to "六边形")
    val solidSeq = mutableMapOf(20 to "正方体", 21 to "长方体", 22 to "圆柱", 23 to "球", 24 to "圆锥")
    return when (level) {
        1 -> {
            val n = pick(mutableListOf(0, 3, 4, 10))
            val name = polySeq[n]!!
            // The distractors are the other three of the four flat shapes offered at this level.
            q(Kind.shape, level, "这是什么图形？", MathFigure.shape(n),
                choose(name, mutableListOf("圆形", "三角形", "正方形", "长方形").filter { it != polySeq[n]!! }), "数数有几条边，边一样长吗？")
        }
        2 -> {
            val n = pick(mutableListOf(3, 4, 5, 6, 10))
            q(Kind.shape, level, "这个图形有几条边？", MathFigure.shape(n),
                MathPuzzle.Answer.num(if (n == 10) 4 else n), "从一个角出发，一条一条数。")
        }
        3 -> {
            val n = pick(mutableListOf(20, 21, 22, 23, 24))
            val name = solidSeq[n]!!
            // The distractors are the other four solid names, sorted.
            q(Kind.shape, level, "这是什么立体图形？", MathFigure.shape(n),
                choose(name, solidSeq.values.filter { it != solidSeq[n]!! }.sorted()), "想一想家里什么东西长这样。")
        }
        4 -> {
            val kind = r(0..2) // 锐/直/钝
            // `kind` also serves as the answer index, so the angle ranges have to follow the
            // names' order: acute, right, obtuse.
            val deg = when (kind) { 0 -> r(25..65); 1 -> 90; else -> r(115..155) }
            val names = mutableListOf("锐角", "直角", "钝角")
            q(Kind.shape, level, "这是什么角？", MathFigure.angle(deg),
                MathPuzzle.Answer.pick(names, kind), "和书本的角比一比：一样大是直角，更小是锐角，更大是钝角。")
        }
        5 -> { // 正方体/长方体的面、棱、顶点
            // Cube and cuboid share 6 faces, 12 edges and 8 vertices, so a single answer table
            // fits both.
            val n = pick(mutableListOf(20, 21)) // 正方体/长方体
            val what = r(0..2)
            val ins = mutableListOf("个面", "条棱", "个顶点")[what]
            val ans = mutableListOf(6, 12, 8)[what]
            q(Kind.shape, level, "${solidSeq[n]!!}有几${ins}？",
                MathFigure.shape(n), MathPuzzle.Answer.num(ans), "有的在背面看不见，也要数。")
        }
        else -> { // 数扇形里大大小小的三角形
            // The answer is (n + 1)(n + 2) / 2. For example, n = 3 gives 4 × 5 / 2 = 10.
            val n = r(2..5); val triArms = (n + 1) * (n + 2) / 2
            q(Kind.shape, level, "图里一共有几个三角形？大的小的都算。",
                MathFigure.fan(n), MathPuzzle.Answer.num(triArms), "先数一小块的，再数两块拼的，再数三块拼的。")
        }
    }
}
