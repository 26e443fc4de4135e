/*
 * Loads each Sound once from its .wav asset into a shared SoundPool. It then plays one-shot
 * effects or keeps one looping stream per sound. warm() must run before play or loop, because both
 * skip sounds that have no loaded id.
 */
package im.tomo.littleforest

import android.media.SoundPool

/// Short sound effects played through a SoundPool.
object Sfx {
    enum class Sound { tap, pop, place, flip, hop, coin, right, wrong, star, win, tick, whoosh, whistle, rails, fox, rabbit, bear, cat, frog, penguin }

    private val pool: SoundPool by lazy {
        SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes(4)).build()
    }
    private val ids = mutableMapOf<Sound, Int>()
    private val loops = mutableMapOf<Sound, Int>()   // active loop streams so loop() does not stack them

    fun warm() {
        // A non-empty id map means loading already ran, so repeat calls return at once.
        if (ids.isNotEmpty()) return
        Sound.values().forEach { s -> App.act.assets.openFd("$s.wav").use { ids[s] = pool.load(it, 1) } }
    }

    fun play(s: Sound) {
        if (!Store.shared.p.sound || !App.active) return
        // tap is quietest at 0.15, tick and flip play at 0.30, and every other sound at 0.45.
        val v = when (s) { Sound.tap -> .15f; Sound.tick, Sound.flip -> .30f; else -> .45f }
        ids[s]?.let { pool.play(it, v, v, 1, 0, 1f) }
    }

    fun call(index: Int) {
        // Indexes 0 to 5 map in order to the animal sounds; any other index plays nothing.
        listOf(Sound.fox, Sound.rabbit, Sound.bear, Sound.cat, Sound.frog, Sound.penguin).getOrNull(index)?.let { play(it) }
    }

    // Looping variant
    fun loop(s: Sound) {
        if (!Store.shared.p.sound || !App.active || s in loops) return
        // A loop count of -1 repeats until the stream is stopped. A stream id of 0 means play
        // failed, so nothing is recorded and a later loop() call can try again.
        ids[s]?.let { pool.play(it, .50f, .50f, 2, -1, 1f).takeIf { h -> h != 0 }?.let { h -> loops[s] = h } }
    }

    fun stopLoop(s: Sound) { loops.remove(s)?.let { pool.stop(it) } }
}
