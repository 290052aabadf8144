// Stand-in for the UI toolkit's layout and drawing: turns the composed node tree into Android views after each pass.
package unnamed

import android.content.Context
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

// One host's renderer, kept in its container's tag with the views it reuses between passes (by place in the tree).
class ViewRenderer private constructor(container: FrameLayout) {
    private val context: Context = container.context
    private val density = container.resources.displayMetrics.density
    private val fields = HashMap<String, EditText>()
    private val sliders = HashMap<String, SeekBar>()
    private val scrolls = HashMap<String, Int>()
    private val used = HashSet<String>()

    companion object {
        private const val BOX = 0
        private const val ROW = 1
        private const val COLUMN = 2
        private const val R_CHANGE = 0x7f0f0001
        private const val R_RENDERER = 0x7f0f0002

        private val tapContinuation = object : Continuation<Any?> {
            override val context = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) {}
        }

        fun render(root: LayoutNodeRef, container: FrameLayout) {
            val renderer = container.getTag(R_RENDERER) as ViewRenderer? ?: ViewRenderer(container).also { container.setTag(R_RENDERER, it) }
            renderer.show(root, container)
        }
    }

    private fun show(root: LayoutNodeRef, container: FrameLayout) {
        val refocus = fields.values.firstOrNull { it.hasFocus() }
        // Every view except text fields and sliders is built anew on each pass, whereas Compose
        // updates only the parts that recomposition changed, so focus and scroll positions are
        // carried over here by hand.
        container.removeAllViews()
        root.children.forEachIndexed { i, child -> container.addView(build(child, "$i", BOX, Alignments.topStart, 0L)) }
        if (refocus != null && refocus.isAttachedToWindow && !refocus.hasFocus()) refocus.requestFocus()
        fields.keys.retainAll(used)
        sliders.keys.retainAll(used)
        scrolls.keys.retainAll(used)
        used.clear()
    }

    private fun px(dp: Float): Int = (dp * density + 0.5f).toInt()

    private fun build(node: LayoutNodeRef, path: String, parentKind: Int, boxAlign: LayoutAlignment, inherited: Long): View {
        val values = node.values
        val color = (values["contentColor"] as Long?) ?: inherited
        val policy = node.measurePolicy
        var base = WRAP_CONTENT
        val view: View = when {
            values.containsKey("text") -> textView(values, color)
            values.containsKey("icon") -> ImageView(context).apply {
                base = px(24f)
                setImageDrawable(VectorDrawable(values["icon"] as ImageVector, (values["tint"] as Long?)?.takeIf { it != 0L } ?: color))
                contentDescription = values["description"] as String?
            }
            values.containsKey("slider") -> slider(values, path)
            values.containsKey("input") -> field(node, path)
            policy is FixedGridCells -> grid(node, policy, path, color)
            policy is EmptyPolicy -> {
                val paint = node.modifier.elements.firstOrNull { it is PaintElement } as PaintElement?
                val image = (paint?.painter as BitmapDrawer?)?.image as AndroidBitmapHandle?
                if (image != null) ImageView(context).apply {
                    setImageBitmap(image.bitmap)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                } else View(context).also { base = 0 } // a spacer is 0 where its modifier gives no size
            }
            policy is RowPolicy || policy is ColumnPolicy -> linear(node, path, color)
            else -> FrameLayout(context).also { frame ->
                val align = (policy as? BoxPolicy)?.alignment ?: Alignments.topStart
                node.children.forEachIndexed { i, child -> frame.addView(build(child, "$path/$i", BOX, align, color)) }
            }
        }
        return decorate(view, node, path, parentKind, boxAlign, base)
    }

    private fun textView(values: Map<String, Any?>, inherited: Long): TextView = TextView(context).apply {
        text = values["text"] as String
        val color = (values["color"] as Long?)?.takeIf { it != 0L } ?: inherited
        if (color != 0L) setTextColor(ColorValue.argb(color))
        val size = values["fontSize"] as Long? ?: 0L
        if (TextUnits.type(size) == 1) setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUnits.value(size))
        val weight = values["weight"] as Weight?
        val family = if (values["family"] == FontFamilies.MONOSPACE) Typeface.MONOSPACE else Typeface.DEFAULT
        // Weights of 600 and above become bold and all others normal, whereas Compose can pass the
        // finer weights on to the platform typeface.
        setTypeface(family, if (weight != null && weight.value >= 600) Typeface.BOLD else Typeface.NORMAL)
        val spacing = values["letterSpacing"] as Long? ?: 0L
        when (TextUnits.type(spacing)) {
            2 -> letterSpacing = TextUnits.value(spacing)
            1 -> if (TextUnits.type(size) == 1) letterSpacing = TextUnits.value(spacing) / TextUnits.value(size)
        }
        when ((values["align"] as TextAlignment?)?.value) {
            3 -> gravity = Gravity.CENTER_HORIZONTAL
            2, 6 -> gravity = Gravity.END
        }
        val maxLines = values["maxLines"] as Int? ?: 0
        if (maxLines > 0) setMaxLines(maxLines)
        if (values["overflow"] == 2) ellipsize = TextUtils.TruncateAt.END
    }

    private fun linear(node: LayoutNodeRef, path: String, color: Long): LinearLayout {
        val policy = node.measurePolicy
        val row = policy is RowPolicy
        val arrangement = if (policy is RowPolicy) policy.arrangement else (policy as ColumnPolicy).arrangement
        val alignment = if (policy is RowPolicy) policy.alignment else (policy as ColumnPolicy).alignment
        val layout = LinearLayout(context)
        layout.orientation = if (row) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val main = when (arrangement.kind) {
            1 -> if (row) Gravity.END else Gravity.BOTTOM
            2 -> if (row) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
            else -> 0
        }
        layout.gravity = main or (alignment.gravity() and if (row) Gravity.VERTICAL_GRAVITY_MASK else Gravity.HORIZONTAL_GRAVITY_MASK)
        node.children.forEachIndexed { i, child ->
            if (i > 0 && arrangement.kind == 3) {
                layout.addView(View(context), LinearLayout.LayoutParams(if (row) 0 else 1, if (row) 1 else 0, 1f))
            }
            val view = build(child, "$path/$i", if (row) ROW else COLUMN, Alignments.topStart, color)
            if (i > 0 && arrangement.kind == 4) {
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                if (row) params.marginStart += px(arrangement.spacing) else params.topMargin += px(arrangement.spacing)
            }
            layout.addView(view)
        }
        return layout
    }

    /**
     * Every cell is built at once inside a ScrollView, unlike Compose's lazy grid, which composes
     * only the items in view.
     */
    private fun grid(node: LayoutNodeRef, cells: FixedGridCells, path: String, color: Long): View {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val pad = node.values["padding"] as PaddingBox?
        if (pad != null) column.setPadding(px(pad.start), px(pad.top), px(pad.end), px(pad.bottom))
        val vSpacing = (node.values["vSpacing"] as Arrangement?)?.spacing ?: 0f
        val hSpacing = (node.values["hSpacing"] as Arrangement?)?.spacing ?: 0f
        node.children.chunked(cells.count).forEachIndexed { r, items ->
            val row = LinearLayout(context)
            row.weightSum = cells.count.toFloat()
            items.forEachIndexed { i, item ->
                val view = build(item, "$path/${r * cells.count + i}", ROW, Alignments.topStart, color)
                val params = view.layoutParams as LinearLayout.LayoutParams
                params.width = 0
                params.weight = 1f
                if (i > 0) params.marginStart += px(hSpacing)
                row.addView(view)
            }
            val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            if (r > 0) params.topMargin = px(vSpacing)
            column.addView(row, params)
        }
        return scroll(column, path)
    }

    private fun scroll(content: View, path: String): ScrollView {
        used.add(path)
        val scrollView = ScrollView(context)
        scrollView.addView(content, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        scrollView.setOnScrollChangeListener { _, _, y, _, _ -> scrolls[path] = y }
        scrollView.post { scrollView.scrollTo(0, scrolls[path] ?: 0) }
        return scrollView
    }

    private fun slider(values: Map<String, Any?>, path: String): SeekBar {
        used.add(path)
        val bar = sliders.getOrPut(path) { SeekBar(context).apply { max = 1000 } }
        detach(bar)
        val max = (values["max"] as Number).toFloat()
        val onChange = values["onValueChange"] as Action1
        // Progress moves in 1000 steps from 0 to max, so reported values are multiples of max /
        // 1000, whereas Compose's Slider reports a continuous value; for example, max 5 gives
        // steps of 0.005.
        bar.progress = if (max > 0f) ((values["slider"] as Number).toFloat() / max * 1000f).toInt() else 0
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) onChange.invoke(progress / 1000f * max)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return bar
    }

    // The input of a text field: one EditText kept per place, its watcher calling the field's latest onValueChange.
    private fun field(node: LayoutNodeRef, path: String): EditText {
        val owner = node.parent()!!.values
        used.add(path)
        val edit = fields.getOrPut(path) {
            EditText(context).apply {
                background = null
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        if (tag != null && tag != s.toString()) (getTag(R_CHANGE) as Action1).invoke(s.toString())
                    }
                })
            }
        }
        detach(edit)
        val value = owner["field"] as String
        edit.setTag(R_CHANGE, owner["onValueChange"])
        edit.tag = null
        if (edit.text.toString() != value) edit.setText(value)
        edit.tag = value
        edit.isSingleLine = owner["singleLine"] == true
        val color = owner["color"] as Long? ?: 0L
        if (color != 0L) edit.setTextColor(ColorValue.argb(color))
        edit.hint = firstText(node)
        node.parent()!!.modifier.elements.forEach { if (it is FocusElement) it.handle.bind(edit) }
        return edit
    }

    private fun firstText(node: LayoutNodeRef): String? =
        node.values["text"] as String? ?: node.children.firstNotNullOfOrNull { firstText(it) }

    private fun detach(view: View) {
        (view.parent as ViewGroup?)?.removeView(view)
    }

    // Applies the node's modifier: size, fill, weight, margins/padding, background and border, clip, alpha, clicks, taps,
    // content description, alignment and scrolling; sets layout params for the parent kind.
    private fun decorate(inner: View, node: LayoutNodeRef, path: String, parentKind: Int, boxAlign: LayoutAlignment, base: Int): View {
        val elements = node.modifier.elements
        var width = base
        var height = base
        var weight = if (node.values.containsKey("input")) 1f else 0f
        var fill = true
        val margin = IntArray(4)
        val pad = IntArray(4)
        var fillColor: Long? = null
        var stroke: BorderElement? = null
        var shape: UiShape? = null
        var align: LayoutAlignment? = null
        var scroll: ScrollElement? = null
        val clicks = ArrayList<() -> Unit>()
        var longClick: Action0? = null
        val lastDrawn = elements.indexOfLast { it is BackgroundElement || it is BorderElement }
        val screen = inner.resources.displayMetrics
        elements.forEachIndexed { i, e ->
            when (e) {
                is PaddingElement -> {
                    val target = if (i < lastDrawn) margin else pad
                    target[0] += px(e.start); target[1] += px(e.top); target[2] += px(e.end); target[3] += px(e.bottom)
                }
                is SizeElement -> {
                    if (!e.width.isNaN()) width = px(e.width)
                    if (!e.height.isNaN()) height = px(e.height)
                    if (!e.minHeight.isNaN()) inner.minimumHeight = px(e.minHeight)
                }
                is FillElement -> {
                    // A fraction below 1 is taken of the screen size rather than of the room the
                    // parent offers, as Compose does; fillMaxWidth(0.5f) on a screen 1080 pixels
                    // wide gives 540 pixels even inside a narrower parent.
                    if (e.width >= 1f) width = MATCH_PARENT else if (e.width > 0f) width = (screen.widthPixels * e.width).toInt()
                    if (e.height >= 1f) height = MATCH_PARENT else if (e.height > 0f) height = (screen.heightPixels * e.height).toInt()
                }
                is WeightElement -> { weight = e.weight; fill = e.fill }
                is BackgroundElement -> { fillColor = e.color; shape = e.shape }
                is BorderElement -> { stroke = e; if (shape == null) shape = e.shape }
                is ClipElement -> shape = e.shape
                is AlphaElement -> inner.alpha = e.alpha
                is ClickElement -> {
                    inner.isClickable = true
                    if (e.enabled) e.onClick?.let { clicks.add { it.invoke() } }
                    if (e.enabled && e.onLongClick != null) longClick = e.onLongClick
                }
                is TapElement -> clicks.add { e.block.invoke(null, tapContinuation) }
                is SemanticsElement -> inner.contentDescription = SemanticsProps().also { e.properties.invoke(it) }.contentDescription
                is AlignElement -> align = e.alignment
                is ScrollElement -> scroll = e
            }
        }
        if (fillColor != null || stroke != null) {
            inner.background = GradientDrawable().apply {
                val s = shape
                if (s != null && s.circle) this.shape = GradientDrawable.OVAL else cornerRadius = px(s?.radius ?: 0f).toFloat()
                setColor(ColorValue.argb(fillColor ?: 0L))
                stroke?.let { setStroke(maxOf(1, px(it.width)), ColorValue.argb(it.color)) }
            }
        }
        val clipShape = shape
        if (clipShape != null && (clipShape.circle || clipShape.radius > 0f)) {
            inner.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    if (clipShape.circle) outline.setOval(0, 0, view.width, view.height)
                    else outline.setRoundRect(0, 0, view.width, view.height, px(clipShape.radius).toFloat())
                }
            }
            inner.clipToOutline = true
        }
        if (pad.any { it != 0 }) inner.setPadding(pad[0], pad[1], pad[2], pad[3])
        if (clicks.isNotEmpty()) inner.setOnClickListener { clicks.forEach { it() } }
        longClick?.let { action -> inner.setOnLongClickListener { action.invoke(); true } }
        var view = inner
        if (scroll != null) {
            view = scroll(inner, path)
        }
        // Weight with fill takes its share of the room left; without fill the view keeps its own size, which a wrapping
        // linear layout shrinks to the room left.
        if (weight > 0f && fill) {
            if (parentKind == ROW) width = 0
            if (parentKind == COLUMN) height = 0
        }
        val params = when (parentKind) {
            BOX -> FrameLayout.LayoutParams(width, height, (align ?: boxAlign).gravity())
            else -> LinearLayout.LayoutParams(width, height, weight).apply { align?.let { gravity = it.gravity() } }
        }
        params.setMargins(margin[0], margin[1], margin[2], margin[3])
        params.marginStart = margin[0]
        params.marginEnd = margin[2]
        view.layoutParams = params
        return view
    }
}
