/*
 * "Device active" gives true; "device inactive", "non-active" or "not active" give false, as does
 * any text without "active".
 */
package device

/** Reads a device lock's reason: whether it says the device is active. */
object DeviceStatusMatcher {
    private val inactive = Regex("\\b(in|non[- ]?|not )active\\b", RegexOption.IGNORE_CASE)

    fun isActive(reason: String): Boolean = reason.contains("active", ignoreCase = true) && !inactive.containsMatchIn(reason)
}
