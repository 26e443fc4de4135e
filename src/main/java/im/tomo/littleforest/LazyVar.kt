/*
 * Delegate that runs the initializer on the first read and caches the result; setValue overwrites
 * the cache.
 */
package im.tomo.littleforest

import kotlin.reflect.KProperty

// Lazy stored property as a delegate; unlike lazy {...}, it can also be set.
class LazyVar<T>(private val initializer: () -> T) {
    /**
     * Null means unset, so a null result re-runs the initializer on the next read.
     */
    private var value: T? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: initializer().also { value = it }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, x: T) { value = x }
}
