/*
 * Gives Kotlin collections, strings and ranges a Swift-like vocabulary: math wrappers over
 * java.lang.Math, accessors that return null instead of throwing, copying through cp, strides and
 * random helpers. String variants split the text with arr into one-character strings, run the list
 * version, and rejoin with joined. Copying goes through the private dup, which rebuilds nested
 * lists. Transforming functions build new ArrayList or LinkedHashSet results, so order is kept and
 * the source is untouched, while append, insert, pop, sort and flipOrder change the receiver in
 * place.
 */
package im.tomo.littleforest

import java.util.Collections
import kotlin.random.Random

const val PI = 3.141592653589793

fun abs(a: Int): Int = Math.abs(a)

fun abs(a: Double): Double = Math.abs(a)

fun cos(a: Double): Double = Math.cos(a)

fun sin(a: Double): Double = Math.sin(a)

fun atan2(a: Double, b: Double): Double = Math.atan2(a, b)

fun hypot(a: Double, b: Double): Double = Math.hypot(a, b)

fun sqrt(a: Double): Double = Math.sqrt(a)

fun ceil(a: Double): Double = Math.ceil(a)

fun pow(a: Double, b: Double): Double = Math.pow(a, b)

fun floor(a: Double): Double = Math.floor(a)

/**
 * Rounds halves upward: 2.5 gives 3.0 and -2.5 gives -2.0.
 */
fun Double.rounded(): Double = Math.floor(this + 0.5)

fun Any.str(): String = this.toString()

fun String.replacingOccurrences(of: String, with: String) = this.replace(of, with)

/**
 * Returns the final character as a one-character string, or null for an empty string.
 */
val String.last: String?
  get() = this.lastOrNull()?.toString()

/**
 * Like isLetter and isNumber below, this is true for an empty string, because all is true when
 * there is nothing to check.
 */
val String.isASCII: Boolean
  get() {
    return this.all { it.code < 0x80 }
  }

val String.isLetter: Boolean
  get() {
    return this.all { it.isLetter() }
  }

val String.isNumber: Boolean
  get() {
    // isDigit accepts any Unicode digit, not only 0 to 9.
    return this.all { it.isDigit() }
  }

/**
 * Returns a when no other values are passed; max(1.0, 3.0, 2.0) gives 3.0.
 */
fun max(a: Double, vararg o: Double): Double {
  var m = a
  for (e in o) if (e > m) m = e
  return m
}
fun min(a: Double, vararg o: Double): Double {
  var m = a
  for (e in o) if (e < m) m = e
  return m
}

fun max(a: Int, vararg o: Int): Int {
  var m = a
  for (e in o) if (e > m) m = e
  return m
}
fun min(a: Int, vararg o: Int): Int {
  var m = a
  for (e in o) if (e < m) m = e
  return m
}

val <T> List<T>.first: T?
  get() {
    // An empty list yields null, and so does a list whose first element is null.
    if (this.size > 0) return this[0]
    return null
  }

val <T> Set<T>.first: T?
  get() {
    return firstOrNull()
  }

val <T> List<T>.last: T?
  get() {
    if (this.size > 0) return this[this.size - 1]
    return null
  }

val IntRange.lowerBound: Int
  get() = this.first

val IntRange.upperBound: Int
  get() = this.last

val String.wholeNumberValue
  get() : Int? = this.toIntOrNull()

/**
 * Splits by UTF-16 char, so a surrogate pair becomes two entries.
 */
fun String.arr(): MutableList<String> {
  val r = mutableListOf<String>()
  for (i in this.indices) {
    r.add("" + this[i])
  }
  return r
}

// Mutable lists are copied recursively; mutable sets get a shallow copy.
private fun dup(x: Any?): Any? {
  // On the JVM this check matches any java.util.List, including read-only ones; maps and set
  // elements are returned as is and stay shared.
  if (x is MutableList<*>) return x.map { dup(it) }
  if (x is MutableSet<*>) return LinkedHashSet(x)
  return x
}

@Suppress("UNCHECKED_CAST")
fun <T> List<T>.cp(): MutableList<T> = dup(this) as MutableList<T>
@JvmName("cpOf")
fun <T> cp(of: List<T>): MutableList<T> = of.cp()
@JvmName("cpSetOf")
fun <T> cp(of: Set<T>): MutableSet<T> = of.cp()
// Nested lists come back mutable at both levels, as dup copies each inner list.
@Suppress("UNCHECKED_CAST") @JvmName("cpNested")
fun <T> List<List<T>>.cp(): MutableList<MutableList<T>> = dup(this) as MutableList<MutableList<T>>
@JvmName("cpNestedOf")
fun <T> cp(of: List<List<T>>): MutableList<MutableList<T>> = of.cp()

@Suppress("UNCHECKED_CAST")
fun <T> Set<T>.cp(): MutableSet<T> = dup(this) as MutableSet<T>

@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, V>.cp(): MutableMap<K, V> {
  val r = LinkedHashMap<K, V>()
  for ((k, v) in this) r[k] = dup(v) as V
  return r
}

fun <T> Iterable<T>.arr() = this.toMutableList()
@JvmName("arrOf")
fun <T> arr(of: Iterable<T>) = of.toMutableList()

fun <T, R> Iterable<T>.map(f: (T) -> R): MutableList<R> {
  val r = ArrayList<R>()
  for (o in this) r.add(f(o))
  return r
}

fun <R> String.map(f: (String) -> R): MutableList<R> {
  return this.arr().map(f)
}

/**
 * Calls f once per element and drops null results, so ["1", "x", "3"] with toIntOrNull gives [1,
 * 3].
 */
fun <T, R> Iterable<T>.compactMap(f: (T) -> R?): MutableList<R> {
  return this.map { f(it) }.filter { it != null }.map { it!! }
}

fun <R> String.compactMap(f: (String) -> R?): MutableList<R> {
  return this.arr().compactMap(f)
}

fun <T, R> Iterable<T>.flatMap(f: (T) -> Iterable<R>): MutableList<R> {
  return this.map { f(it) }.flatten().toMutableList()
}

fun <R> String.flatMap(f: (String) -> Iterable<R>): MutableList<R> {
  return this.arr().flatMap(f)
}

fun <T> Iterable<T>.filter(f: (T) -> Boolean): MutableList<T> {
  val r = ArrayList<T>()
  for (o in this) if (f(o)) r.add(o)
  return r
}

fun <T> Set<T>.filter(f: (T) -> Boolean): MutableSet<T> {
  val r = LinkedHashSet<T>()
  for (o in this) if (f(o)) r.add(o)
  return r
}

/**
 * Keeps the characters whose one-character string passes f and joins them with no separator.
 */
fun String.filter(f: (String) -> Boolean): String {
  return this.arr().filter(f).joined(separator = "")
}

fun <T> Iterable<T>.allSatisfy(f: (T) -> Boolean): Boolean {
  for (o in this) if (!f(o)) return false
  return true
}

fun String.allSatisfy(f: (String) -> Boolean): Boolean {
  return this.arr().allSatisfy(f)
}

/**
 * Left fold from seed a; an empty receiver returns a unchanged, and [1, 2, 3] with seed 0 and
 * addition gives 6.
 */
fun <T, R> Iterable<T>.reduce(a: R, f: (R, T) -> R): R {
  var r = a
  for (v in this) r = f(r, v)
  return r
}

/**
 * f mutates into, and the same object is returned.
 */
fun <T, R> Iterable<T>.reduceInto(into: R, f: (R, T) -> Unit): R {
  for (v in this) f(into, v)
  return into
}

fun <T> Iterable<T>.contains(where: (T) -> Boolean): Boolean {
  for (o in this) if (where(o)) return true
  return false
}

/**
 * Null means either no match or a matching null element.
 */
fun <T> Iterable<T>.first(where: (T) -> Boolean): T? {
  for (o in this) if (where(o)) return o
  return null
}

fun <T> List<T>.last(where: (T) -> Boolean): T? {
  for (i in this.size - 1 downTo 0) {
    if (where(this[i])) return this[i]
  }
  return null
}

/**
 * Walks from last down to first; testing l == f before decrementing stops the loop without going
 * below first, even when first is Int.MIN_VALUE. For 1..3 it tries 3, 2, then 1.
 */
fun IntRange.last(where: (Int) -> Boolean): Int? {
  if (this.isEmpty()) return null
  val f = this.first
  var l = this.last
  while (true) {
    if (where(l)) return l
    if (l == f) break
    l -= 1
  }
  return null
}

fun <T> List<T>.firstIndex(where: (T) -> Boolean): Int? {
  for (i in this.indices) {
    if (where(this[i])) return i
  }
  return null
}

/**
 * Maps the -1 from indexOf to null, as does lastIndex below.
 */
fun <T> List<T>.firstIndex(of: T): Int? {
  val i = this.indexOf(of)
  return if (i < 0) null else i
}

fun <T> List<T>.lastIndex(of: T): Int? {
  val i = this.lastIndexOf(of)
  return if (i < 0) null else i
}

/**
 * Indices start at 0 and follow iteration order.
 */
fun <T> Iterable<T>.enumerated(): MutableList<Idx<T>> {
  val r = mutableListOf<Idx<T>>()
  for ((i, v) in this.withIndex()) {
    r.add(Idx(i, v))
  }
  return r
}
fun String.enumerated(): MutableList<Idx<String>> = this.arr().enumerated()

/**
 * A negative n is clamped to 0 because take throws on a negative count.
 */
fun <T> Iterable<T>.prefix(n: Int): MutableList<T> {
  return this.take(Math.max(0, n)).toMutableList()
}

fun String.prefix(n: Int): String {
  return this.arr().prefix(n).joined(separator = "")
}

/**
 * n larger than the size gives an empty list, while a negative n makes drop throw.
 */
fun <T> List<T>.dropFirst(n: Int = 1): MutableList<T> {
  return this.drop(n).toMutableList()
}

fun String.dropFirst(n: Int = 1): String {
  return this.arr().dropFirst(n).joined(separator = "")
}

/**
 * The kept length size - n is clamped at 0, so [a, b, c].dropLast(1) takes 2 and dropLast(5) gives
 * an empty list.
 */
fun <T> List<T>.dropLast(n: Int = 1): MutableList<T> {
  if (this.size == 0) return mutableListOf()
  return this.take(Math.max(0, this.size - n)).toMutableList()
}

fun <T> List<T>.from(n: Int) = this.dropFirst(n)

/**
 * An empty p always matches, here and in hasSuffix.
 */
fun String.hasPrefix(p: String): Boolean {
  if (this.length < p.length) return false
  return this.substring(0, p.length) == p
}

fun String.hasSuffix(p: String): Boolean {
  if (this.length < p.length) return false
  return this.substring(this.length - p.length) == p
}

fun String.dropLast(n: Int = 1): String {
  return this.arr().dropLast(n).joined(separator = "")
}

fun <T> Iterable<Iterable<T>>.joined(): MutableList<T> {
  val r = mutableListOf<T>()
  for (l in this) r.addAll(l)
  return r
}

/**
 * Elements are turned into text with toString.
 */
fun Iterable<*>.joined(separator: String) = this.joinToString(separator = separator)

/**
 * Both no-argument joined overloads erase to the same JVM signature, so this one needs its own JVM
 * name.
 */
@JvmName("joinedText")
fun Iterable<String>.joined(): String = this.joinToString(separator = "")

fun <T> MutableList<T>.append(x: T) {
  this.add(x)
}

fun <T> MutableList<T>.append(contentsOf: Iterable<T>) {
  this.addAll(contentsOf)
}

fun <T> MutableList<T?>.appendNullable(x: T?) {
  this.add(x)
}

fun <T> MutableList<T>.insert(x: T, at: Int) {
  this.add(at, x)
}

/**
 * The wrapped flag is false when x was already present.
 */
fun <T> MutableSet<T>.insert(x: T): Inserted = Inserted(this.add(x))

/**
 * Returns x only when it was present and has been removed.
 */
fun <T> MutableSet<T>.take(x: T): T? {
  return if (this.remove(x)) x else null
}

fun <T> MutableSet<T>.formUnion(x: Iterable<T>) {
  this.addAll(x)
}

/**
 * Keeps the receiver's order.
 */
fun <T> Set<T>.intersection(x: Set<T>): MutableSet<T> {
  val r = LinkedHashSet<T>()
  for (o in this) if (x.contains(o)) r.add(o)
  return r
}

/**
 * True when either set is empty; likewise an empty receiver is a subset of any set.
 */
fun <T> Set<T>.isDisjoint(with: Set<T>): Boolean = this.none { with.contains(it) }

fun <T> Set<T>.isSubset(of: Set<T>): Boolean = of.containsAll(this)

fun <T> List<T>.plus(o: Collection<T>): MutableList<T> {
  val r = ArrayList<T>(this.size + o.size)
  r.addAll(this)
  r.addAll(o)
  return r
}

/**
 * Throws on an empty list; popLast checks first and returns null instead, while popFirst also
 * throws when empty.
 */
fun <T> MutableList<T>.popEnd() = this.removeAt(this.size - 1)

fun <T> MutableList<T>.popLast(): T? {
  return if (this.isEmpty()) null else this.popEnd()
}

fun <T> MutableList<T>.popFirst() = this.removeAt(0)

fun <T> MutableList<T>.remove(at: Int) = this.removeAt(at)

@JvmName("revOf")
fun <T> rev(of: Iterable<T>): MutableList<T> = of.rev()
fun <T> Iterable<T>.rev(): MutableList<T> {
  // asReversed is only a view, so the copy keeps the result independent of the source.
  return this.arr().asReversed().toMutableList()
}

fun String.rev(): MutableList<String> {
  return this.arr().asReversed().toMutableList()
}

fun <T> MutableList<T>.flipOrder() {
  this.reverse()
}

/**
 * Turns a strict less-than predicate into a comparator: for by = a < b, comparing 2 with 1 gives
 * 1. Elements where neither direction holds count as equal and keep their order, since the sort is
 * stable.
 */
fun <T> Iterable<T>.sorted(by: (T, T) -> Boolean): MutableList<T> {
  return this.sortedWith(Comparator { a, b ->
    when {
      by(a, b) -> -1
      by(b, a) -> 1
      else -> 0
    }
  }).toMutableList()
}

fun <T> MutableList<T>.sort(by: (T, T) -> Boolean) {
  this.sortWith(Comparator { a, b ->
    when {
      by(a, b) -> -1
      by(b, a) -> 1
      else -> 0
    }
  })
}

fun <T: Comparable<T>> Iterable<T>.sorted(): MutableList<T> {
  return this.sortedBy { it }.toMutableList()
}

/**
 * Uses Collections.shuffle with its default random source.
 */
fun <T> Iterable<T>.shuffled(): MutableList<T> {
  val r = this.toMutableList()
  Collections.shuffle(r)
  return r
}

fun <T> List<T>.randomElement(): T? {
  if (this.isEmpty()) return null
  return this[Random.Default.nextInt(this.size)]
}

fun <T: Comparable<T>> Iterable<T>.max() = this.maxOrNull()

fun <T: Comparable<T>> Iterable<T>.min() = this.minOrNull()

/**
 * by is read as less-than: with [3, 5, 4], 3 < 5 moves to 5, then 5 < 4 is false, giving 5. Ties
 * keep the earlier element, and min applies by(e, a) the same way.
 */
fun <T> Iterable<T>.max(by: (T, T) -> Boolean): T? {
  var a: T? = null
  for (e in this) if (a == null || by(a!!, e)) a = e
  return a
}

fun <T> Iterable<T>.min(by: (T, T) -> Boolean): T? {
  var a: T? = null
  for (e in this) if (a == null || by(e, a!!)) a = e
  return a
}

/**
 * Stops at the shorter input.
 */
fun <A, B> zip(a: Iterable<A>, b: Iterable<B>): MutableList<Pair<A, B>> {
  return a.zip(b).toMutableList()
}

fun IntRange.arr(): MutableList<Int> {
  val r = mutableListOf<Int>()
  for (x in this) r.add(x)
  return r
}
/**
 * IntRange is immutable, so the same instance is returned.
 */
fun IntRange.cp(): IntRange = this

/**
 * to is exclusive and takes precedence; through is inclusive. stride(0, to = 6, by = 2) gives [0,
 * 2, 4], through = 6 adds 6, and stride(5, to = 0, by = -2) gives [5, 3, 1].
 */
fun stride(from: Int, to: Int? = null, through: Int? = null, by: Int): MutableList<Int> {
  val r = mutableListOf<Int>()
  var v = from
  if (to != null) {
    while (!(if (by > 0) v >= to!! else v <= to!!)) {
      r.add(v)
      v += by
    }
  } else {
    while (!(if (by > 0) v > through!! else v < through!!)) {
      r.add(v)
      v += by
    }
  }
  return r
}

/**
 * Values come from repeated addition, so rounding can drop an end point: from 0.0 through 0.3 by
 * 0.1 reaches 0.30000000000000004 and omits it.
 */
fun stride(from: Double, to: Double? = null, through: Double? = null, by: Double): MutableList<Double> {
  val r = mutableListOf<Double>()
  var v = from
  if (to != null) {
    while (!(if (by > 0.0) v >= to!! else v <= to!!)) {
      r.add(v)
      v += by
    }
  } else {
    while (!(if (by > 0.0) v > through!! else v < through!!)) {
      r.add(v)
      v += by
    }
  }
  return r
}

/**
 * The Nothing return type lets callers use it where any value is expected.
 */
fun fatalError(s: String=""): Nothing {
  throw IllegalStateException(s)
}

fun randomInt(r: IntRange): Int = r.random(Random.Default)

/**
 * Wall-clock time in seconds with millisecond resolution.
 */
fun nowSeconds(): Double = System.currentTimeMillis().toDouble() / 1000.0

fun IntRange.contains(x: Int): Boolean {
  if (this.isEmpty()) return false
  return this.first <= x && x <= this.last
}

/**
 * Throws on an empty range.
 */
fun Int.Companion.random(`in`: IntRange): Int = `in`.random(Random.Default)

fun Boolean.Companion.random(): Boolean = Random.Default.nextBoolean()

/**
 * Counts UTF-16 chars, not code points.
 */
val String.count: Int
  get() = this.length

val Int.d: Double
  get() {
    return this.toDouble()
  }

val Double.d: Double
  get() {
    return this
  }

val Collection<*>.count: Int
get() = this.size

val Map<*, *>.count: Int
get() = this.size

val Collection<*>.isEmpty: Boolean
get() = this.isEmpty()

val Map<*, *>.isEmpty: Boolean
get() = this.isEmpty()

val String.isEmpty: Boolean
get() = this.isEmpty()
