/*
 * Plain JUnit checks of three parsers: canonicalHost, which gives the normalized host or null for
 * anything invalid; parseMediaType, which throws IllegalArgumentException on malformed input; and
 * the MaxiCode readers decodeText and parseDigits. error turns a thrown exception into
 * "SimpleName: message" so that type and message are compared together. text runs decodeText over
 * a whole array built from Int codeword values.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

// Host canonicalization (RFC 5952, RFC 3490), media types (RFC 7231), MaxiCode text (ISO/IEC 16023 code sets A-E).
class ParsersTest {
    private fun error(block: () -> Unit): String? = try { block(); null } catch (e: Exception) { e.javaClass.simpleName + ": " + e.message }

    private fun text(vararg codes: Int) = decodeText(ByteArray(codes.size) { codes[it].toByte() }, 0, codes.size)

    @Test
    fun canonicalHostNormalizesLiteralsAndNames() {
        // The zero runs at groups 3-4 and 6-7 are of equal length, so only the first becomes ::,
        // and the hex digits are lowercased.
        assertEquals("2001:db8::1:0:0:1", canonicalHost("[2001:DB8:0:0:1:0:0:1]"))
        assertEquals("www.example.com", canonicalHost("WWW.Example.com"))
    }

    @Test
    fun ipv6Compression() {
        assertEquals("1:0:0:2::3", canonicalHost("1:0:0:2:0:0:0:3"))
        // A lone zero group stays 0 and is never written as ::.
        assertEquals("0:1:2:3:4:5:6:7", canonicalHost("::1:2:3:4:5:6:7"))
        assertEquals("1::", canonicalHost("1:0:0:0:0:0:0:0"))
        assertEquals("::1", canonicalHost("0:0:0:0:0:0:0:1"))
        assertEquals("::", canonicalHost("::"))
        assertEquals("2001:db8::1", canonicalHost("2001:0DB8::0001"))
    }

    @Test
    fun ipv6EmbeddedIpv4AndInvalid() {
        assertEquals("192.0.2.128", canonicalHost("::ffff:192.0.2.128"))
        assertEquals("192.0.2.128", canonicalHost("[::FFFF:c000:280]"))
        assertEquals("64:ff9b::c000:221", canonicalHost("64:ff9b::192.0.2.33"))
        // Each of these gives null: too many or too few groups, a misplaced or doubled ::, a
        // five-digit group, an open bracket, and bad dotted tails.
        for (bad in listOf("1:2:3:4:5:6:7:8:9", "1:2:3:4:5:6:7", "1:2:3:4:5:6:7:8::", "1::2::3", "12345::1", "[::1",
                "::ffff:192.0.2.256", "::ffff:192.0.2", "::ffff:192.0.02.1", "::g")) {
            assertNull(bad, canonicalHost(bad))
        }
    }

    @Test
    fun hostNames() {
        // A non-ASCII label becomes Punycode with the xn-- prefix, and U+3002 in the next case
        // counts as a label dot.
        assertEquals("xn--bcher-kva.example", canonicalHost("Bücher.example"))
        assertEquals("example.com", canonicalHost("example\u3002com"))
        assertNull(canonicalHost(""))
        assertNull(canonicalHost("a\u0001b.com"))
        assertNull(canonicalHost("a\u007fb.com"))
        assertNull(canonicalHost("a".repeat(64) + ".com"))
    }

    @Test
    fun parseMediaTypeReadsTypeAndCharset() {
        val type = parseMediaType("text/plain; charset=utf-8")!!
        assertEquals("text/plain; charset=utf-8", type.toString())
        assertEquals(Charsets.UTF_8, type.charset())
    }

    @Test
    fun mediaTypeParameters() {
        val quoted = parseMediaType("text/html;charset=\"ISO-8859-1\"; q=1")!!
        assertEquals("ISO-8859-1", quoted.parameter("charset"))
        assertEquals(Charsets.ISO_8859_1, quoted.charset())
        assertEquals("1", quoted.parameter("Q"))
        // Single quotes are stripped as well, but a value made only of two quotes is kept as
        // written.
        assertEquals("utf-8", parseMediaType("text/plain; charset='utf-8'")!!.parameter("charset"))
        assertEquals("''", parseMediaType("text/plain; charset=''")!!.parameter("charset"))
        assertNull(parseMediaType("text/plain;")!!.charset())
        assertNull(parseMediaType("text/plain; charset=no-such-set")!!.charset())
        assertEquals("IllegalArgumentException: No subtype found for: \"text\"", error { parseMediaType("text") })
        assertEquals("IllegalArgumentException: Parameter is not formatted correctly: \"a b\" for: \"text/plain; a b\"",
            error { parseMediaType("text/plain; a b") })
        assertEquals("IllegalArgumentException: Parameter is not formatted correctly: \" x\" for: \"text/plain x\"",
            error { parseMediaType("text/plain x") })
    }

    @Test
    fun decodeTextReadsCodeSetA() {
        // "AB-12" in code set A after two bytes that are not part of the message, then two pads.
        assertEquals("AB-12", decodeText(byteArrayOf(9, 9, 1, 2, 45, 49, 50, 33, 33), 2, 7))
    }

    @Test
    fun shiftsAndLatches() {
        // Latch B, 2 Shift A, 3 Shift A; Shift A and Latch A from set B.
        assertEquals("aABcXYZb", text(63, 1, 56, 1, 2, 3, 57, 24, 25, 26, 2))
        // 63 is Latch B in set A but Latch A in set B, so this reads: a, A (59 shifts one), b,
        // space, latch A, B, latch B, comma, !.
        assertEquals("aAb B,!", text(63, 1, 59, 1, 2, 47, 63, 2, 63, 48, 53))
        // One-character Shift C, D, E from set A.
        assertEquals("Àà\u001BA", text(60, 0, 61, 0, 62, 30, 1))
        // Lock In C, D, E; Latch A / Latch B back out; Shift D from locked C returns to C.
        assertEquals("ÀÛA", text(60, 60, 0, 32, 58, 1))
        assertEquals("àáa", text(61, 61, 0, 1, 63, 1))
        assertEquals("\u0001\u0002A", text(62, 62, 1, 2, 58, 1))
        assertEquals("àÀ", text(60, 60, 61, 0, 0))
        assertEquals("¢\u0095\u00A0", text(62, 62, 38, 48, 37))
    }

    @Test
    fun numericShift() {
        // 31 reads the next five codewords as 30 bits of a nine-digit number: 7*2^24 + 22*2^18 +
        // 60*2^12 + 52*2^6 + 21 = 123456789.
        assertEquals("123456789", text(31, 7, 22, 60, 52, 21))
        // Results are zero-padded to nine digits, and the code set in force before 31 is still in
        // force after it: A here, B in the next case.
        assertEquals("A000000001B", text(1, 31, 0, 0, 0, 0, 1, 2))
        assertEquals("999999999a", text(63, 31, 59, 38, 44, 39, 63, 1))
    }

    @Test
    fun parseDigitsReadsPrimaryMessageFields() {
        // Bits are numbered from 1 at the top bit of codeword 0. Service class 840 = 1101001000 over bits 55-60, 49-52;
        // postcode length 5 = 000101 over bits 39-42, 31-32; postcode 2^29 + 3 has bit 33 and bits 1-2 set.
        val codewords = byteArrayOf(0b110010, 0, 0, 0, 0, 0b011000, 0b000001, 0, 0b100000, 0b110100)
        assertEquals(840, parseDigits(codewords, serviceClassBits))
        assertEquals(5, parseDigits(codewords, numericPostcodeLengthBits))
        assertEquals((1 shl 29) + 3, parseDigits(codewords, numericPostcodeBits))
        // Mode 3 postcode: six 6-bit characters of code set A; "B" is 2 = 000010 (bits 39-42 and 32 clear, bit 31 set).
        assertEquals('B', decodeTables[0][parseDigits(byteArrayOf(0, 0, 0, 0, 0, 0b100000, 0), alphanumericPostcodeBits[0])])
    }
}
