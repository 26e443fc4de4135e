/*
 * Drives one looping background track for all pages. play() prefers the user's chosen tune over
 * the page tune and releases the player when the tune changes. It pauses unless music is on, the
 * player is not held and the app is active; otherwise it starts the player and fades in. vol and
 * fading carry the fade level across calls, and duck and hold set flags before fading, stopping or
 * replaying.
 */
package im.tomo.littleforest

import android.animation.ValueAnimator
import android.media.MediaPlayer

// ─── Music · 背景音乐：各页调 Music.play(tune)/stop()；quiet 时压低音量；held 时停住
object Music {
    enum class Tune(private val zh: String, private val en: String) {
        home("森林早晨", "Forest Morning"),
        think("星光思考", "Starlight Thoughts"),
        fast("快快跑", "Ready, Set, Run!"),
        rain("小雨滴", "Little Raindrops"),
        sea("海边散步", "Seaside Stroll"),
        march("森林进行曲", "Forest March"),
        night("晚安小星", "Good Night, Little Star"),
        snowy("雪地铃声", "Through the Snow"),
        cozy("小屋午后", "Cozy Afternoon"),
        savanna("草原鼓点", "Savanna Drums"),
        town("小镇漫步", "Quaint Town"),
        bells("铃声摇篮曲", "Bell Lullaby");

        val title get() = tr(zh, en)
    }

    /**
     * Null when no song is stored or the name matches no entry, and then the page tune plays.
     */
    val chosen: Tune? get() = Tune.entries.firstOrNull { it.name == Store.shared.p.song }

    // ── 音量分级：安静曲目低一些
    private val loud get() = when (tune) {
        // The ducked level is 30% of this, e.g. 0.16 × 0.3 = 0.048.
        Tune.think, Tune.night, Tune.rain, Tune.snowy, Tune.cozy, Tune.bells -> 0.12f
        else -> 0.16f
    }

    private var player: MediaPlayer? = null
    private var tune: Tune? = null
    private var page = Tune.home             // 当前页曲；用户未选则随页
    private var vol = 0f; private var fading: ValueAnimator? = null
    private var held = false; private var quiet = false

    // ── 选曲：记住选择并打开音乐
    fun pick(t: Tune?) { Store.shared.p.song = t?.name; Store.shared.p.music = true; play() }

    // ── 播放入口：传入页曲；未开音乐、被握住或应用不活跃时停
    fun play(t: Tune? = null) {
        if (t != null) page = t
        val want = chosen ?: page
        // This runs before the stop check, so a changed tune releases the old player even when
        // music is off.
        if (tune != want) { tune = want; drop() }   // 切曲——释放旧播放器
        if (!Store.shared.p.music || held || !App.active) { stop(); return }
        val pl = player ?: run {
            val np = MediaPlayer()
            try {
                np.apply {
                    load("$want.m4a", 2)
                    isLooping = true; setVolume(0f, 0f); prepare()
                }
            } catch (e: Exception) { np.release(); return }
            player = np; np
        }
        // A fresh or paused player restarts from silence so the fade ramps up.
        if (!pl.isPlaying) { vol = 0f; pl.setVolume(0f, 0f); pl.start() }
        fade(if (quiet) loud * 0.3f else loud, 800)   // 淡入
    }

    // 丢播放器：停止并释放
    private fun drop() { fading?.cancel(); player?.release(); player = null; vol = 0f }

    private fun fade(to: Float, ms: Long) {
        fading?.cancel()
        val pl = player ?: return
        // With App.calm the volume jumps straight to its target.
        if (App.calm) { vol = to; pl.setVolume(to, to); return }
        fading = ValueAnimator.ofFloat(vol, to).apply {
            duration = ms
            // Updates only reach the player that the animation began with.
            addUpdateListener {
                (it.animatedValue as Float).also { v -> vol = v }
                    .also { v -> if (pl === player) player?.setVolume(v, v) }
            }
            start()
        }
    }

    /**
     * Pauses without releasing, so the same player resumes on the next play().
     */
    fun stop() { fading?.cancel(); player?.let { if (it.isPlaying) it.pause() } }

    // ── 压低音量（不停，只淡）
    fun duck(on: Boolean) { quiet = on; player?.let { if (it.isPlaying) fade(if (on) loud * 0.3f else loud, if (on) 200 else 800) } }
    // ── 握住→停；放开→续
    fun hold(on: Boolean) { held = on; if (on) stop() else play() }
}
