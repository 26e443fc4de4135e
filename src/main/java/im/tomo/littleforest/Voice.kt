/*
 * Speaks text for the app through one shared instance. It prefers a chain of bundled audio clips
 * played one after another with MediaPlayer. It uses the platform text-to-speech engine when no
 * clips match or the first clip fails. Each request begins with stop(), which bumps turn, and
 * every player callback and utterance id carries the turn it was started for, so work from an
 * older request is ignored. Background music is ducked while a clip or utterance plays and
 * released when it ends or is stopped; requests made before the engine finishes initializing wait
 * in next.
 */
package im.tomo.littleforest

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

// Reads text aloud from bundled clips, falling back to the system text-to-speech engine.
class Voice private constructor() {
    companion object {
        val shared = Voice()
    }

    /**
     * Only the latest request waiting for engine initialization is kept; stop() discards it.
     */
    private var next: Pair<String, Locale>? = null
    private var player: MediaPlayer? = null
    private var ready = false
    private var tts: TextToSpeech? = null
    internal var turn = 0  // bumped to retire earlier clip chains
    private val speech: AudioAttributes = attributes(1)

    /**
     * False until the engine has initialized; afterwards true when the engine reports the current
     * language as unavailable, which its negative result codes mean.
     */
    val missingVoice: Boolean
        get() {
            if (ready) {
                val tts = tts
                if (tts != null && tts.isLanguageAvailable(Lang.current.locale) < 0) return true
            }
            return false
        }

    /**
     * Creates the engine once; later calls return immediately. Initialization finishes
     * asynchronously, and on success the listener is installed and any waiting request is spoken.
     */
    fun warm() {
        if (tts != null) return
        Clips.warm()
        tts = TextToSpeech(App.act.applicationContext) { status ->
            App.main.post {
                if (status != TextToSpeech.SUCCESS) return@post
                ready = true
                tts?.setAudioAttributes(speech)
                tts?.setSpeechRate(0.9f)
                // Progress callbacks post back to the main thread. The utterance id is the turn
                // string, so a stale utterance cannot toggle the duck.
                tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(id: String?) {
                        App.main.post { if (id == turn.toString()) Music.duck(true) }
                    }

                    override fun onDone(id: String?) { over(id) }

                    @Deprecated("")
                    override fun onError(id: String?) { over(id) }

                    override fun onStop(id: String?, interrupted: Boolean) { over(id) }
                })
                next?.let { (s, l) ->
                    next = null
                    synth(s, l)
                }
            }
        }
    }

    // An utterance finished: release the music duck if it is still the current one.
    private fun over(id: String?) {
        App.main.post { if (id == turn.toString()) Music.duck(false) }
    }

    /**
     * say() honors the read-aloud preference; force() speaks regardless.
     */
    fun say(s: String) { if (Store.shared.p.readAloud) force(s) }
    fun force(s: String) { speak(s, Lang.current) }
    fun english(s: String) { speak(s, Lang.enUS, true) }

    /**
     * Word requests skip spokenText and look up clips as a single word. For blank text or an
     * inactive app, only the effect of stop() remains.
     */
    private fun speak(s: String, lang: Lang, word: Boolean = false) {
        stop()
        if (App.active && s.isNotBlank()) {
            val text = if (!word) lang.spokenText(s) else s
            val clips = Clips.find(text, lang, word)
            if (clips == null) {
                synth(text, lang.locale)
                return
            }
            play(turn, clips, text, lang, 0)
        }
    }

    // Plays the clip chain one after another; falls back to synthesis if the first clip fails.
    private fun play(myTurn: Int, clips: List<Clips.Clip>, text: String, lang: Lang, index: Int) {
        if (turn != myTurn || !App.active) return
        // Reached only for an empty clip list, since completion of the last clip releases the duck
        // itself.
        if (index == clips.size) {
            Music.duck(false)
            return
        }
        val clip = clips[index]
        val player = MediaPlayer()
        this.player = player

        // Releases this player only while it is still current and the turn is unchanged. Because
        // of this, error, completion and stop() cannot release it or advance the chain twice.
        fun release(): Boolean {
            if (this.player == player && myTurn == turn) {
                this.player = null
                player.release()
                return true
            }
            return false
        }

        fun fallback() {
            if (release()) {
                Music.duck(false)
                // Synthesis replaces only a failure of the first clip; a later clip failing just
                // ends the chain.
                if (index == 0) synth(text, lang.locale)
            }
        }

        try {
            player.load(clip.path, 1)
            player.setOnErrorListener { _, _, _ ->
                fallback()
                // Returning true marks the error handled, so the completion listener does not also
                // fire.
                true
            }
            player.setOnPreparedListener {
                if (myTurn == turn && this.player == player) {
                    Music.duck(true)
                    player.start()
                }
            }
            player.setOnCompletionListener {
                if (release()) {
                    // The next clip starts clip.gap milliseconds later with the same turn, so a
                    // stop() in the meantime cancels it.
                    if (index == clips.lastIndex) Music.duck(false)
                    else App.main.postDelayed({ play(myTurn, clips, text, lang, index + 1) }, clip.gap)
                }
            }
            player.prepareAsync()
        } catch (e: Exception) {
            fallback()
        }
    }

    private fun synth(s: String, l: Locale) {
        if (!App.active) return
        if (!ready) {
            next = Pair(s, l)
            return
        }
        val tts = tts ?: return
        // An unavailable language drops the request without sound; QUEUE_FLUSH replaces anything
        // still queued.
        if (tts.isLanguageAvailable(l) < 0) return
        tts.setLanguage(l)
        tts.speak(s, TextToSpeech.QUEUE_FLUSH, null, turn.toString())
    }

    fun stop() {
        // Bumping turn invalidates pending clip callbacks, delayed next-clip posts and utterance
        // ids from earlier requests.
        turn += 1
        next = null
        player?.release()
        player = null
        if (ready) tts?.stop()
        Music.duck(false)
    }
}
