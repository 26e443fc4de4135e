package im.tomo.littleforest

/// Progress kept for one skill.
data class SkillLog(var stars: Int = 0, var total: Int = 0, var right: Int = 0, var last: Date = Date.distantPast)
