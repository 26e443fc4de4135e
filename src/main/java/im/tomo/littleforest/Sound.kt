/*
 * Helpers that set up game audio from bundled assets and choose the background tune for each
 * world.
 */
package im.tomo.littleforest

import android.media.AudioAttributes
import android.media.MediaPlayer

internal fun attributes(type: Int): AudioAttributes =
    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(type).build()

/** Background music for each world. */
val World.tune get() = when (this) {
    World.forest -> Music.Tune.home
    World.ice -> Music.Tune.snowy
    World.lion -> Music.Tune.savanna
    World.house -> Music.Tune.cozy
    World.sword -> Music.Tune.town
}

internal fun MediaPlayer.load(path: String, type: Int) {
    setAudioAttributes(attributes(type))
    // The asset's offset and length are passed because its descriptor can point into a larger
    // packaged file; use closes the descriptor after setDataSource returns.
    App.act.assets.openFd(path).use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
}
