// Stand-in for the crypto library's keyset types (primitive set, its entries, key status, key info).
package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class PrimitiveSet(
    val entries: ConcurrentMap<Any?, List<KeyEntry>> = ConcurrentHashMap(),
    val primary: KeyEntry? = null,
)

class KeyEntry(val status: Status, val keyId: Int, val typeUrl: String, val outputPrefix: OutputPrefix) {
    enum class Status { UNKNOWN_STATUS, ENABLED, DISABLED, DESTROYED }

    enum class OutputPrefix { UNKNOWN_PREFIX, TINK, LEGACY, RAW, CRUNCHY }
}

enum class KeyState { ENABLED, DISABLED, DESTROYED }

data class KeyInfo(val state: KeyState, val id: Int, val typeUrl: String, val prefix: String)
