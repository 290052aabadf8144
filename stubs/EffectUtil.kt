// Stand-in for library helpers that the files call through one object: UI toolkit members and library-internal members.
package unnamed

import kotlinx.coroutines.CoroutineScope

object EffectUtil {
    // toolkit
    fun launchEffect(composer: UiComposer, block: Action2, key: Any?) = Effects.launchedEffect(composer, block, key)
    fun launchEffect2(key1: Any?, key2: Any?, block: Action2, composer: UiComposer) = Effects.launchedEffect(composer, block, arrayOf(key1, key2))
    fun createScope(composer: UiComposer): CoroutineScope = Effects.createScope(composer)
    fun button(onClick: Action0, modifier: UiModifier?, enabled: Boolean, shape: UiShape?, colors: ButtonColors?, elevation: Any?, border: StrokeStyle?, padding: PaddingBox?, content: Any?, composer: UiComposer, changed: Int, defaults: Int) =
        WidgetKit.button(onClick, modifier, enabled, shape, colors, elevation, border, padding, content, composer, changed, defaults)

    // library internals
    fun intercepted(continuation: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<Any?> = Continuations.intercepted(continuation)
    fun createCoroutine(receiver: Any?, completion: kotlin.coroutines.Continuation<Any?>, block: Action2) = Continuations.create(receiver, completion, block)
    fun invokeUnchecked(block: Any?, value: Any?, continuation: kotlin.coroutines.Continuation<*>): Any? = Continuations.invoke(block, value, continuation)
}
