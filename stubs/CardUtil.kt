// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

object CardUtil {
    // toolkit
    val rectShape = Shapes.rect

    fun card(modifier: UiModifier?, shape: UiShape?, colors: CardColors?, elevation: Any?, border: StrokeStyle?, content: Any?, composer: UiComposer, changed: Int, defaults: Int) =
        WidgetKit.card(modifier, shape, colors, elevation, border, content, composer, changed, defaults)

    fun iconButton(onClick: Action0, modifier: UiModifier?, enabled: Boolean, colors: Any?, content: Any?, composer: UiComposer, changed: Int, defaults: Int) =
        WidgetKit.iconButton(onClick, modifier, enabled, colors, content, composer, changed, defaults)

    // library internals
    fun resumeCancellable(continuation: kotlin.coroutines.Continuation<Any?>, value: Any?) = try {
        continuation.resumeWith(Result.success(value))
    } catch (e: Throwable) {
        throw if (e.javaClass.name == "kotlinx.coroutines.DispatchException") DispatchException(e.cause ?: e) else e
    }
}
