/*
 * Runs a callback on the App.main handler after a delay given in seconds, once or repeatedly.
 * scheduledTimer posts the first run. Each run reposts itself when repeating, then calls the
 * action. invalidate sets a flag and removes any pending post, so later runs do nothing.
 */
package im.tomo.littleforest

class Ticker private constructor(private val seconds: Double, private val repeats: Boolean, private val action: (Ticker) -> Unit) : Runnable {
    private var dead = false
    fun isValid() = !dead
    override fun run() {
        // Guards against a run that was already dequeued before invalidate.
        if (dead) return
        // The next run is posted before the action, so an action that calls invalidate also
        // cancels that just-posted run.
        if (repeats) App.main.postDelayed(this, (seconds * 1000).toLong())
        action(this)
    }
    fun invalidate() {
        dead = true; App.main.removeCallbacks(this)
    }

    companion object {
        /**
         * The interval is in seconds and becomes milliseconds, so 0.5 posts after 500 ms.
         */
        fun scheduledTimer(withTimeInterval: Number, repeats: Boolean, block: (Ticker) -> Unit): Ticker {
            return Ticker(withTimeInterval.toDouble(), repeats, block).also {
                App.main.postDelayed(it, (it.seconds * 1000).toLong())
            }
        }
    }
}
