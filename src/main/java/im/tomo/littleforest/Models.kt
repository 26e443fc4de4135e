/*
 * Holds shared helpers: a level cap, a grade check, prompt rewording for older children, and a
 * recursive permutation builder.
 */
package im.tomo.littleforest

val maxLevel = 6

// 非学前年级即"大孩子"：题干改用密码/星星/轮盘等说法
val isBig get() = Store.shared.p.grade.let { it != null && it != Grade.pre }

/**
 * Returns s unchanged when the grade is unset or preschool; otherwise it runs s through the
 * ordered pairs below.
 */
fun grown(s: String): String {
    // 学前不变
    if (!isBig) return s
    // 长词优先替换——防止短词先吃掉子串
    val pairs = listOf(
        "毛毛虫缺了哪一节" to "密码缺了哪一块",   // 整句必须最先换，否则「缺了哪一节」先被替换
        "缺了哪一节" to "缺了哪一块",
        "毛毛虫" to "密码", "萤火虫" to "星星",
        "花环" to "轮盘", "空花瓣" to "空格", "花瓣" to "格子",
        "毛毛蟲缺了哪一節" to "密碼缺了哪一塊",
        "缺了哪一節" to "缺了哪一塊",
        "毛毛蟲" to "密碼", "螢火蟲" to "星星",
        "花環" to "輪盤", "空花瓣" to "空格", "花瓣" to "格子",
        "いもむし" to "暗号", "ホタル" to "星",
        "花の輪" to "数の輪", "花びら" to "マス",
        "애벌레" to "암호", "반딧불이가" to "별이", "반딧불이" to "별",
        "꽃고리" to "숫자 돌림판", "꽃잎" to "칸",
        "caterpillar's missing piece" to "missing piece of the code",
        "Caterpillar" to "Code", "caterpillar" to "code", "Fireflies" to "Stars", "fireflies" to "stars",
        "Firefly" to "Star", "firefly" to "star",
        "flower wheel" to "number wheel", "empty petal" to "empty space",
        "petals" to "spaces", "petal" to "space"
    )
    var out = s
    // Each pair works on the output of the earlier ones, so text already rewritten by a longer key
    // is not matched again by a shorter one.
    for ((k, v) in pairs) { out = out.replacingOccurrences(k, v) }
    return out
}

// 全排列：依次取出每个位置的元素，接在其余元素的全排列前面
fun permutations(a: List<Int>): List<List<Int>> =
    if (a.count < 2) mutableListOf(a)
    else a.indices.flatMap { i ->
        val rest = a.cp()
        // x is the element taken out at index i, and the remaining elements are permuted
        // recursively.
        val x = rest.remove(at = i)
        // For [1,2,3], i=0 gives x=1 and rest [2,3], which yields [1,2,3] and [1,3,2]; n elements
        // give n! lists.
        permutations(rest).map { mutableListOf(x) + it }
    }
