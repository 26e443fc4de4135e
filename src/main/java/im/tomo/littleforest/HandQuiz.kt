/*
 * Base for quizzes answered by hand. It adds Done and Restart buttons below an answer area that
 * subclasses draw in. Done submits check(), and Restart calls reset() then redraw(); both do
 * nothing once solved. Subclasses set hasOK and hasRedo before layout.
 */
package im.tomo.littleforest

/// 需要动手作答的题：留出“好了”与“重来”两个键。
open class HandQuiz(q: Question) : QuizView(q) {

    var hasRedo = false                         // 子类需要“重来”时置 true
    val okBtn = JellyButton(tr("好了", "Done"), null, C.green, 30.0, C.ink)
    val redoBtn = JellyButton(tr("重来", "Restart"), null, Color(0xD8CBB8), 26.0, C.ink)
    var hasOK = true                  // 子类无提交键时置 false
    var area: Rect = Rect.zero

    init {
        addSubview(okBtn)
        addSubview(redoBtn)
        okBtn.onTap { if (!solved) submit(check()) }
        redoBtn.onTap { if (!solved) { reset(); redraw() } }
    }

    open fun check(): Boolean { return false }                 // 子类覆写核对作答
    open fun reset() {}                      // 清空作答

    override fun showSolved() { okBtn.isHidden = true; redoBtn.isHidden = true }

    override fun layoutSubviews() {
        super.layoutSubviews()
        okBtn.isHidden = !hasOK || solved
        redoBtn.isHidden = !hasRedo || solved
        // The area gives up 100 points of height for the button row unless both buttons are off.
        area = Rect(0.0, 0.0, bounds.width, bounds.height - (if (!hasOK && !hasRedo) 0.0 else 100.0))
        val y = bounds.maxY - 88.0
        if (hasOK && hasRedo) {
            redoBtn.frame = Rect(bounds.midX - 220.0 - 10.0, y, 220.0, 84.0)
            okBtn.frame = Rect(bounds.midX + 10.0, y, 220.0, 84.0)
        } else {
            redoBtn.frame = Rect(bounds.midX - 110.0, y, 220.0, 84.0)
            okBtn.frame = redoBtn.frame
        }
    }
}
