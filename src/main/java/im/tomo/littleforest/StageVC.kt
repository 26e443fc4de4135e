/*
 * Hosts a SceneView that fills the page, keeps it active only while the page is visible, and
 * starts the page's tune when the page appears. Subclasses lay out their content in arrange, which
 * receives the safe area inset by 28 by 16 points.
 */
package im.tomo.littleforest

open class StageVC(s: SceneView.Style) : Page() {
    val stage = SceneView(s)

    override fun viewDidLoad() {
        super.viewDidLoad()
        view.backgroundColor = Color(0x79C84C)
        stage.calm = this !is HomeVC
        view.addSubview(stage)
    }

    open val tune: Music.Tune get() = World.now.tune

    override fun viewWillAppear(animated: Boolean) {
        super.viewWillAppear(animated)
        stage.active = true
        Music.play(tune)
    }

    override fun viewWillDisappear(animated: Boolean) {
        stage.active = false
        super.viewWillDisappear(animated)
    }

    override fun viewDidLayoutSubviews() {
        super.viewDidLayoutSubviews()
        stage.frame = view.bounds
        arrange(view.bounds.inset(view.safeAreaInsets).insetBy(28.0, 16.0))
    }

    open fun arrange(r: Rect) {}
}
