// Stand-in for the UI toolkit's colours, shapes, text units and weights, vector icons and bitmap images.
package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

// A colour is its ARGB in a Long.
data class ColorValue(val packed: Long) {
    companion object {
        const val black = 0xFF000000L
        const val white = 0xFFFFFFFFL
        const val transparent = 0L

        fun of(color: Long): ColorValue = ColorValue(color)

        /**
         * Keeps the ARGB in the low 32 bits, unlike Compose's Color, which holds an sRGB colour
         * shifted into the high 32 bits.
         */
        fun fromArgb(argb: Long): Long = argb and 0xFFFFFFFFL

        fun fromArgb(argb: Int): Long = fromArgb(argb.toLong())

        fun withAlpha(alpha: Float, color: Long): Long =
            ((alpha.coerceIn(0f, 1f) * 255f + 0.5f).toLong() shl 24) or (color and 0xFFFFFFL)

        fun argb(color: Long): Int = color.toInt()
    }
}

// A shape: corner radius in dp, or a circle.
data class UiShape(val radius: Float, val circle: Boolean)

object Shapes {
    val rect = UiShape(0f, false)

    fun rounded(radius: Float): UiShape = UiShape(radius, false)

    fun circle(): UiShape = UiShape(0f, true)
}

// Text units as the toolkit packs them: unit type in the high word (1 sp, 2 em), float bits low; 0 is unspecified.
object TextUnits {
    fun sp(value: Int): Long = pack(1L, value.toFloat())

    fun sp(value: Double): Long = pack(1L, value.toFloat())

    fun em(value: Double): Long = pack(2L, value.toFloat())

    fun pack(type: Long, value: Float): Long = (type shl 32) or (value.toRawBits().toLong() and 0xFFFFFFFFL)

    fun type(unit: Long): Int = (unit ushr 32).toInt()

    fun value(unit: Long): Float = Float.fromBits(unit.toInt())
}

data class Weight(val value: Int) {
    companion object {
        val normal = Weight(400)
        val medium = Weight(500)
        val semiBold = Weight(600)
        val bold = Weight(700)
        val extraBold = Weight(800)
    }
}

object FontFamilies {
    const val MONOSPACE = "monospace"
}

// 1 left, 2 right, 3 centre, 4 justify, 5 start, 6 end.
data class TextAlignment(val value: Int)

// Vectors: a path is a list of nodes, each [command, args...] (M, L, m, l, Z as chars).
class PathBuilder(capacity: Int) {
    val nodes = ArrayList<FloatArray>(capacity)

    fun moveTo(x: Float, y: Float) = nodes.add(floatArrayOf('M'.code.toFloat(), x, y))

    fun lineTo(x: Float, y: Float) = nodes.add(floatArrayOf('L'.code.toFloat(), x, y))

    fun lineToRelative(dx: Float, dy: Float) = nodes.add(floatArrayOf('l'.code.toFloat(), dx, dy))

    fun close() = nodes.add(floatArrayOf('Z'.code.toFloat()))
}

class SolidFill(val color: Long)

class VectorPath(val nodes: List<FloatArray>, val fillType: Int, val fill: SolidFill) {
    fun toPath(): Path {
        val path = Path()
        for (node in nodes) {
            when (node[0].toInt().toChar()) {
                'M' -> path.moveTo(node[1], node[2])
                'L' -> path.lineTo(node[1], node[2])
                'l' -> path.rLineTo(node[1], node[2])
                'Z' -> path.close()
            }
        }
        path.fillType = if (fillType == 1) Path.FillType.EVEN_ODD else Path.FillType.WINDING
        return path
    }
}

class ImageVector(val name: String, val paths: List<VectorPath>, val viewportWidth: Float = 24f, val viewportHeight: Float = 24f)

/**
 * autoMirror is ignored, unlike Compose's ImageVector.Builder, which flips such icons in
 * right-to-left layouts, and build always gives a 24 by 24 viewport.
 */
class VectorBuilder(private val name: String, autoMirror: Boolean) {
    private val paths = ArrayList<VectorPath>()

    fun build(): ImageVector = ImageVector(name, paths.toList())

    companion object {
        fun addPath(builder: VectorBuilder, nodes: List<FloatArray>, fillType: Int, fill: SolidFill): VectorBuilder {
            builder.paths.add(VectorPath(nodes, fillType, fill))
            return builder
        }
    }
}

// Draws an icon's paths scaled to its bounds, in the tint (or each path's own fill when the tint is 0).
class VectorDrawable(val icon: ImageVector, val tint: Long) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width() / icon.viewportWidth, bounds.height() / icon.viewportHeight)
        for (path in icon.paths) {
            paint.color = ColorValue.argb(if (tint != 0L) tint else path.fill.color)
            canvas.drawPath(path.toPath(), paint)
        }
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

class PathWrapper(val path: Path)

// Images.
interface BitmapHandle


class AndroidBitmapHandle(val bitmap: android.graphics.Bitmap) : BitmapHandle

interface ImagePainter

class BitmapDrawer(val image: BitmapHandle, val size: Long) : ImagePainter

object Scales {
    const val FIT = 1
}

object ImageBridge {
    fun create(bitmap: BitmapHandle): android.graphics.Bitmap = (bitmap as AndroidBitmapHandle).bitmap
}

class CanvasHolder {
    var canvas: Canvas? = null
}
