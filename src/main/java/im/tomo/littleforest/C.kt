/*
 * Named app palette of hex RGB colours used across screens, such as ink for button tints and cream
 * for card fills.
 */
package im.tomo.littleforest

// 配色
object C {
    val ink      = Color(0x4F3325)
    val red      = Color(0xFF6B57)
    val yellow   = Color(0xFFD045)
    val green    = Color(0x66C24E)
    val blue     = Color(0x4DB5F2)
    val purple   = Color(0xA87BEA)
    val pink     = Color(0xFF9EBB)
    val wood     = Color(0xD9995A)
    val cream    = Color(0xFFF6E0)
}
