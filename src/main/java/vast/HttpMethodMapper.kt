/*
 * Only kind 2 maps to POST; every other value, 1 included, gives GET.
 */
package vast

/** HttpClient's request kinds: 1 is a GET, 2 a POST with a JSON body. */
internal object HttpMethodMapper {
    fun toMethodName(kind: Int): String = if (kind == 2) "POST" else "GET"
}
