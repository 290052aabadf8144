// Stand-in for the HTTP client's media type class and its hex digit helper.
package unnamed

import java.nio.charset.Charset
import java.util.regex.Pattern

class MediaTypeValue(val mediaType: String, val parameterNamesAndValues: Array<String?>) {
    fun parameter(name: String): String? {
        for (i in parameterNamesAndValues.indices step 2) {
            if (parameterNamesAndValues[i].equals(name, ignoreCase = true)) return parameterNamesAndValues[i + 1]
        }
        return null
    }

    fun charset(): Charset? = try {
        parameter("charset")?.let { Charset.forName(it) }
    } catch (e: IllegalArgumentException) {
        null
    }

    override fun toString() = mediaType

    companion object {
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        private const val QUOTED = "\"([^\"]*)\""

        @JvmField
        val typeSubtypePattern: Pattern = Pattern.compile("$TOKEN/$TOKEN")

        @JvmField
        val parameterPattern: Pattern = Pattern.compile(";\\s*(?:$TOKEN=(?:$TOKEN|$QUOTED))?")
    }
}

object HexDigits {
    fun valueOf(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> -1
    }
}
