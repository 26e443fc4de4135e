/*
 * Holds one missed item: its kind, level, prompt and date.
 */
package im.tomo.littleforest

data class Miss(val kind: Kind, val level: Int, val prompt: String, val date: Date)
