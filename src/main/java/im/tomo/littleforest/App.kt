/*
 * Holds process-wide state shared by the views and picks the first screen from license and
 * progress state. restart resets navigation to that screen.
 */
package im.tomo.littleforest

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * 进程级单例。
 *
 * 属性：
 *  - act:    前台 Activity（所有控件的 Context）
 *  - main:   主线程调度队列
 *  - active: 前后台标志
 *  - s:      当前像素密度缩放
 */
object App {
  lateinit var act: Activity
  val main = Handler(Looper.getMainLooper())
  var active = false

  /** 系统关了动画时为 true。 */
  val calm get() = !ValueAnimator.areAnimatorsEnabled()

  var s = 1f   // 像素密度缩放
}

/**
 * 应用首页：未激活先激活，再定年级，再起名，再定世界，最后进家园。
 */
fun startPage(): Page = when {
  !License.isActive(App.act) -> ActivateVC()
  Store.shared.p.grade == null -> GradeVC()
  !Store.shared.p.named -> NameVC(true)
  Store.shared.p.world == null -> WorldVC(true)
  else -> HomeVC()
}

/** 按当前进度把导航重置到首页。 */
fun restart() { Nav.reset(startPage()) }
