/*
 * Runs one speech-capture session that reports a cleaned name through update and done. start
 * checks the microphone permission; if it is missing, the listener parks itself in the companion's
 * waiting slot until the activity forwards the result to permission(). listen starts the on-device
 * recognizer with partial results and a 6-second deadline, and each non-empty partial result
 * resets that deadline to 1.5 seconds. When a deadline expires the recognizer is asked to stop,
 * and there is a 2-second grace for the final result. Every path ends in end(), which releases the
 * timer and recognizer and calls done.
 */
package im.tomo.littleforest

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

// Listens for a spoken name via Android's on-device SpeechRecognizer.
class Listener : RecognitionListener {
    /**
     * denied: permission refused; unsupported: no on-device recognition, or an error before
     * anything was heard; nothing: the session ended without a name.
     */
    enum class Fail {
        denied,
        unsupported,
        nothing,
    }

    var on = false
        private set

    // Set once the recognizer has been told to stop; the final result is still awaited.
    private var finishing = false

    /** Live text while listening. */
    var update: ((String) -> Unit)? = null

    /** Called once after listening ends. fail == null means something was heard. */
    var done: ((Fail?) -> Unit)? = null

    private var rec: SpeechRecognizer? = null
    private var timer: Ticker? = null
    private var heard = ""

    /**
     * The on guard makes this the single exit, so done fires at most once per session even when
     * results, errors and timers all arrive.
     */
    private fun end(f: Fail?) {
        if (!on) return
        on = false
        timer?.invalidate(); timer = null
        rec?.destroy(); rec = null
        Music.hold(false)
        done?.invoke(f)
    }

    fun start() {
        if (on) return
        on = true
        finishing = false
        heard = ""
        val act = App.act
        if (act.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            listen()
        } else {
            // The request is answered through the companion's permission() with the same listener.
            waiting = this
            act.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    private fun listen() {
        if (!on) return
        if (!can || Build.VERSION.SDK_INT < 31) { end(Fail.unsupported); return }
        val r = SpeechRecognizer.createOnDeviceSpeechRecognizer(App.act)
        rec = r
        r.setRecognitionListener(this)
        r.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    "free_form",
                )
                .putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    Lang.current.locale.toLanguageTag(),
                )
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true),
        )
        wait(6.0)
    }

    private fun wait(s: Double) {
        timer?.invalidate()
        // Two stages: after s seconds stopListening asks for the final result, and if none arrives
        // within 2 seconds, stop() reports what was heard so far.
        timer = Ticker.scheduledTimer(s, false) { if (on && !finishing) { finishing = true; rec?.stopListening(); timer = Ticker.scheduledTimer(2.0, false) { stop() } } }
    }

    private fun hear(b: Bundle?) {
        val text = b?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
        val name = cleanName(text)
        // Results that clean to an empty name neither update nor extend the timer.
        if (!on || name.isEmpty()) return
        heard = name
        update?.invoke(name)
        // Once finishing, the deadline is not extended, so the 2-second grace still holds.
        if (finishing) return
        wait(1.5) // keep listening briefly, then settle on what was heard
    }

    override fun onPartialResults(b: Bundle?) = hear(b)
    /**
     * If the final text cleans to empty, heard keeps the last partial name.
     */
    override fun onResults(b: Bundle?) { hear(b); stop() }

    override fun onError(e: Int) {
        // A timeout or no-match, or any error after a name was heard, ends through stop(),
        // reporting either the name or nothing.
        if (heard.isEmpty() && e != SpeechRecognizer.ERROR_SPEECH_TIMEOUT && e != SpeechRecognizer.ERROR_NO_MATCH) end(Fail.unsupported) else stop()
    }

    fun stop() {
        if (!on) return
        end(if (heard.isEmpty()) Fail.nothing else null)
    }

    /** Abort without reporting. */
    fun cancel() { done = null; update = null; stop() }

    override fun onReadyForSpeech(b: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(v: Float) {}
    override fun onBufferReceived(b: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onEvent(t: Int, b: Bundle?) {}

    companion object {
        val can: Boolean
            get() = Build.VERSION.SDK_INT >= 31 &&
                SpeechRecognizer.isOnDeviceRecognitionAvailable(App.act)

        /**
         * Only one pending listener is kept; a second start during the dialog replaces the first.
         */
        private var waiting: Listener? = null
        fun permission(ok: Boolean) {
            val l = waiting
            waiting = null
            // With no pending listener, nothing happens.
            if (ok) l?.listen() else l?.end(Fail.denied)
        }
    }
}
