// Stand-in for the UI toolkit's widgets: text, text field, button, card, surface, icon, spacer, divider.
package unnamed

// Runs a widget's content slot as Action3(scope, composer, flags) when scoped, else Action2(composer, flags).
class SlotContent(private val body: Any?, private val scoped: Boolean) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Scoped content gets null as its scope receiver, unlike Compose, whose Button and Card
        // call their content with a RowScope or ColumnScope.
        if (scoped) (body as Action3?)?.invoke(null, p1, 0) else (body as Action2?)?.invoke(p1, 0)
        return Unit
    }
}

// Text field content: leading slot, the input (its children are the placeholder), trailing slot.
class FieldContent(private val placeholder: Any?, private val leading: Any?, private val trailing: Any?) : Action2 {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as UiComposer
        (leading as Action2?)?.invoke(composer, 0)
        composer.emitNode(null, EmptyModifier, mapOf("input" to true), placeholder as Action2?)
        (trailing as Action2?)?.invoke(composer, 0)
        return Unit
    }
}

fun contentColorFor(container: Long): Long {
    val c = container.toInt()
    val light = ((c shr 16) and 0xff) * 299 + ((c shr 8) and 0xff) * 587 + (c and 0xff) * 114 > 128000
    return if (light && (container ushr 24) > 0x80) ColorValue.black else ColorValue.white
}

object Texts {
    fun text(
        text: String, modifier: UiModifier?, color: Long, fontSize: Long, weight: Weight?, family: Any?, letterSpacing: Long,
        align: TextAlignment?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: Any?,
        composer: UiComposer, changed: Int, changed1: Int, defaults: Int
    ) {
        // lineHeight, softWrap, minLines and style are dropped here, while Compose's Text applies
        // them to layout.
        val values = mapOf(
            "text" to text, "color" to color, "fontSize" to fontSize, "weight" to weight, "family" to family,
            "letterSpacing" to letterSpacing, "align" to align, "overflow" to overflow, "maxLines" to maxLines
        )
        composer.emitNode(null, modifier ?: EmptyModifier, values, null)
    }
}

object TextFields {
    fun colors(
        text: Long, focusedText: Long, container: Long, unfocusedContainer: Long, focusedBorder: Long, unfocusedBorder: Long,
        cursor: Long, placeholder: Long, composer: UiComposer, changed: Int
    ): FieldColors = FieldColors(text, container, unfocusedContainer, focusedBorder, unfocusedBorder)

    fun outlinedTextField(
        value: String, onValueChange: Action1, modifier: UiModifier?, enabled: Boolean, label: Any?, placeholder: Any?,
        leading: Any?, trailing: Any?, isError: Boolean, transformation: Any?, keyboardOptions: Any?, keyboardActions: Any?,
        singleLine: Boolean, maxLines: Int, minLines: Int, shape: UiShape?, colors: FieldColors?, composer: UiComposer,
        changed: Int, changed1: Int, defaults: Int
    ) {
        val fieldColors = colors ?: FieldColors(ColorValue.white, 0L, 0L, ColorValue.white, ColorValue.white)
        val fieldShape = shape ?: Shapes.rounded(4f)
        // The field always uses the unfocused container and border colours and never shows label.
        // Compose's OutlinedTextField switches to its focused colours on focus and draws the
        // label.
        val fieldModifier = (modifier ?: EmptyModifier).then(BackgroundElement(fieldColors.unfocusedContainer, fieldShape))
            .then(BorderElement(1f, fieldColors.unfocusedBorder, fieldShape)).then(PaddingElement(12f, 4f, 12f, 4f))
        val values = mapOf("field" to value, "onValueChange" to onValueChange, "color" to fieldColors.text, "singleLine" to singleLine)
        composer.emitNode(RowPolicy(Arrangement.top, Alignments.centerVertically), fieldModifier, values,
            FieldContent(placeholder, leading, trailing))
    }
}

data class ButtonColors(val container: Long, val content: Long, val disabledContainer: Long, val disabledContent: Long)

object ButtonStyle {
    val defaultPadding = PaddingBox(24f, 8f, 24f, 8f)

    // mask bit 2/3: disabled colours left at their defaults (the content colour at 12% and 38% alpha).
    fun colors(container: Long, content: Long, disabledContainer: Long, disabledContent: Long, composer: UiComposer, mask: Int) =
        ButtonColors(
            container, content,
            if ((mask and 4) != 0) ColorValue.withAlpha(0.12f, content) else disabledContainer,
            if ((mask and 8) != 0) ColorValue.withAlpha(0.38f, content) else disabledContent
        )
}

data class CardColors(val container: Long, val content: Long)

object CardStyle {
    fun colors(container: Long, composer: UiComposer, changed: Int) = CardColors(container, contentColorFor(container))

    fun elevation(elevation: Float): DpBox = DpBox(elevation)
}

object Surfaces {
    fun surface(
        modifier: UiModifier?, shape: UiShape?, color: Long, contentColor: Long, elevation: Float, border: StrokeStyle?,
        content: Any?, composer: UiComposer, changed: Int, defaults: Int
    ) {
        val shapeValue = shape ?: Shapes.rect
        // elevation draws nothing here, whereas Compose's Surface renders its elevation.
        var surfaceModifier = (modifier ?: EmptyModifier).then(BackgroundElement(color, shapeValue))
        if (border != null) surfaceModifier = surfaceModifier.then(BorderElement(border.width, border.color, shapeValue))
        val contentValue = if ((defaults and 8) != 0 || contentColor == 0L) contentColorFor(color) else contentColor
        composer.emitNode(EmptyBoxPolicy.instance, surfaceModifier, mapOf("contentColor" to contentValue), SlotContent(content, false))
    }
}

object IconView {
    fun icon(icon: ImageVector, description: String?, modifier: UiModifier?, tint: Long, composer: UiComposer, changed: Int, defaults: Int) {
        composer.emitNode(null, modifier ?: EmptyModifier, mapOf("icon" to icon, "tint" to tint, "description" to description), null)
    }
}

object SpacerUtil {
    fun spacer(composer: UiComposer, modifier: UiModifier) = composer.emitNode(EmptyPolicy, modifier, emptyMap(), null)
}

// Divider, button, card and icon button.
object WidgetKit {
    fun divider(modifier: UiModifier?, thickness: Float, color: Long, composer: UiComposer, changed: Int, defaults: Int) =
        SpacerUtil.spacer(
            composer,
            (modifier ?: EmptyModifier).then(FillElement(1f, 0f)).then(SizeElement(Float.NaN, thickness))
                .then(BackgroundElement(color, Shapes.rect))
        )

    // mask bit 2: enabled left at its default (true).
    fun button(
        onClick: Action0, modifier: UiModifier?, enabled: Boolean, shape: UiShape?, colors: ButtonColors?, elevation: Any?,
        border: StrokeStyle?, padding: PaddingBox?, content: Any?, composer: UiComposer, changed: Int, defaults: Int
    ) {
        val on = enabled || (defaults and 4) != 0
        val colorsValue = colors ?: ButtonColors(ColorValue.white, ColorValue.black, 0L, 0L)
        val shapeValue = shape ?: Shapes.rounded(20f)
        val pad = padding ?: ButtonStyle.defaultPadding
        var buttonModifier = (modifier ?: EmptyModifier)
            .then(BackgroundElement(if (on) colorsValue.container else colorsValue.disabledContainer, shapeValue))
        if (border != null) buttonModifier = buttonModifier.then(BorderElement(border.width, border.color, shapeValue))
        buttonModifier = buttonModifier.then(ClickElement(onClick, null, on))
            .then(PaddingElement(pad.start, pad.top, pad.end, pad.bottom))
        val values = mapOf("contentColor" to if (on) colorsValue.content else colorsValue.disabledContent)
        composer.emitNode(RowPolicy(Arrangement.center, Alignments.centerVertically), buttonModifier, values,
            SlotContent(content, true))
    }

    fun card(
        modifier: UiModifier?, shape: UiShape?, colors: CardColors?, elevation: Any?, border: StrokeStyle?, content: Any?,
        composer: UiComposer, changed: Int, defaults: Int
    ) {
        val shapeValue = shape ?: Shapes.rounded(12f)
        val colorsValue = colors ?: CardColors(ColorValue.white, ColorValue.black)
        var cardModifier = (modifier ?: EmptyModifier).then(BackgroundElement(colorsValue.container, shapeValue))
        if (border != null) cardModifier = cardModifier.then(BorderElement(border.width, border.color, shapeValue))
        composer.emitNode(ColumnPolicy(Arrangement.top, Alignments.start), cardModifier,
            mapOf("contentColor" to colorsValue.content), SlotContent(content, true))
    }

    // mask bit 2: enabled left at its default (true).
    fun iconButton(
        onClick: Action0, modifier: UiModifier?, enabled: Boolean, colors: Any?, content: Any?, composer: UiComposer,
        changed: Int, defaults: Int
    ) {
        // colors is ignored and no size is set, while Compose's IconButton takes its content
        // colour from colors and gives itself a fixed size.
        val iconModifier = (modifier ?: EmptyModifier).then(ClickElement(onClick, null, enabled || (defaults and 4) != 0))
        composer.emitNode(BoxPolicy(Alignments.center), iconModifier, emptyMap(), SlotContent(content, false))
    }
}
