/*
 * Builds the activation screen: it shows the device code with a copy button, accepts a pasted or
 * typed activation code, and passes it to License.activate on submit. Success resets navigation
 * through restart, so the start-page flow picks the next screen. Failure shakes the companion and
 * shows a hint in the note label, which each edit clears. arrange stacks everything in a centred
 * column above the keyboard.
 */
package im.tomo.littleforest

import android.content.ClipData
import android.content.ClipboardManager

/** 激活页：说明步骤，显示设备码，并输入激活码。 */
class ActivateVC : StageVC(SceneView.Style.meadow) {
  private val pal = CritterView(World.now.hero)
  private val head = PopLabel(tr("激活小森林思维", "Activate Little Forest"), 46.0)
  private val how = label(phrase(
    "购买后，把下面的设备码发给我们（{0}），换取激活码。",
    "After you buy, send us the device code below ({0}) to get an activation code.",
    LICENSE_CONTACT), 19.0)
  private val codeBox = DrawView {
    Curve(roundedRect = it.insetBy(3, 3), cornerRadius = 30.0).toon(Color.white, 5.0)
  }
  private val device = label(License.deviceCode(App.act), 44.0)
  private val copy by lazy { JellyButton(tr("复制设备码", "Copy code"), color = C.blue, size = 24.0) { copyDevice() } }
  private val box = DrawView {
    Curve(roundedRect = it.insetBy(3, 3), cornerRadius = 30.0).toon(Color.white, 5.0)
  }
  private val field = TextField(22.0, tr("把激活码粘贴到这里", "Paste your activation code here"), 200, false)
  private val paste by lazy { JellyButton(tr("粘贴", "Paste"), color = C.blue, size = 24.0) { pasteCode() } }
  private val note = label("", 19.0)
  private val ok by lazy { JellyButton(tr("激活", "Activate"), color = C.yellow, size = 30.0, textColor = C.ink) { submit() } }

  override fun viewDidLoad() {
    super.viewDidLoad()
    field.edit.contentDescription = tr("激活码", "Activation code")
    // Enabling is judged on the cleaned text, so input that License.clean reduces to empty keeps
    // the button disabled.
    field.changed = {
      ok.isEnabled = with(License) { field.text.clean() }.isNotEmpty()
      // 重新输入时把上一次的提示收起。
      if (!note.text.isNullOrEmpty()) note.text = ""
    }
    field.edit.setOnEditorActionListener { _, _, _ -> field.putAway(); true }
    for (v in listOf(pal, head, how, codeBox, device, copy, box, field, paste, note, ok)) view.addSubview(v)
    ok.isEnabled = false
  }

  override fun viewWillDisappear(animated: Boolean) {
    super.viewWillDisappear(animated)
    // 离开本页时收起键盘。
    field.putAway()
  }

  private val clipboard get() =
    App.act.getSystemService(ClipboardManager::class.java)!!

  private fun copyDevice() {
    clipboard.setPrimaryClip(
      ClipData.newPlainText("device", License.deviceCode(App.act)))
    say(tr("设备码已复制，发给我们就行", "Copied. Send it to us."))
  }

  /** 从剪贴板把激活码贴进输入框。 */
  private fun pasteCode() {
    // Only the first clip item is read, coerced to text. A missing clip, zero items or null text
    // all end up as an empty string.
    val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
      ?.getItemAt(0)?.coerceToText(App.act)?.toString().orEmpty()
    if (text.isBlank()) { say(tr("剪贴板里没有内容", "The clipboard is empty.")); return }
    field.text = text
    field.putAway()
    say("")
  }

  private fun submit() {
    field.putAway()
    if (License.activate(App.act, field.text)) {
      pal.cheer()
      restart()          // 激活成功后按首页流程重新进入
    } else {
      pal.shake()
      say(tr("激活码不对。要用这台设备的设备码换，并且整段复制，不要漏掉。",
        "That code doesn't work. It must be made for this device's code, and copied in full."))
    }
  }

  private fun say(s: String) { note.text = s }

  override fun arrange(r: Rect) {
    val card = Math.min(720.0, r.width)
    // Usable height runs from the region's top to whichever is lower: the region's bottom or 10
    // points above the keyboard.
    val h = Math.min(r.maxY, view.bounds.height - Nav.keyboard - 10) - r.minY
    // 可用高度很矮时（如键盘弹出）隐藏伙伴，把空间让给激活码卡片。
    val compact = h < 560
    pal.isHidden = compact
    // 整个内容块在可用高度内竖直居中。
    val blockH = (if (compact) 0.0 else 130.0) + 70 + 32 + 84 + 16 + 76 + 12 + 28 + 14 + 86
    // For example, h = 700 with the companion gives y0 = minY + 76. When the block is taller than
    // h, it starts at the top rather than above it.
    val y0 = r.minY + Math.max(0.0, (h - blockH) / 2.0)
    var y = y0
    pal.frame = Rect(r.midX - 65, y, 130.0, 130.0)
    if (!compact) y += 130
    head.frame = Rect(r.midX - Math.min(card, r.width - 40) / 2, y, Math.min(card, r.width - 40), 66.0); y += 70
    how.frame = Rect(r.midX - card / 2, y, card, 28.0); y += 32
    // The code box leaves 214 points on the right: 200 for the copy button and a 14-point gap. The
    // input box likewise leaves 140 plus 14.
    codeBox.frame = Rect(r.midX - card / 2, y, card - 214, 84.0)
    device.frame = codeBox.frame.insetBy(20, 8)
    copy.frame = Rect(r.midX + card / 2 - 200, y, 200.0, 84.0); y += 84 + 16
    box.frame = Rect(r.midX - card / 2, y, card - 154, 76.0)
    field.frame = box.frame.insetBy(20, 8)
    paste.frame = Rect(r.midX + card / 2 - 140, y, 140.0, 76.0); y += 76 + 12
    note.frame = Rect(r.midX - card / 2, y, card, 28.0); y += 28 + 14
    ok.frame = Rect(r.midX - 150, y, 300.0, 86.0)
  }
}
