/*
 * Attribution kinds; only DIRECT and INDIRECT count as attributed, while UNATTRIBUTED and DISABLED
 * do not.
 */
package app.engagement

enum class AttributionType {
    DIRECT, INDIRECT, UNATTRIBUTED, DISABLED;

    val isAttributed: Boolean
        get() = isDirect || isIndirect

    val isDirect: Boolean
        get() = this == DIRECT

    val isIndirect: Boolean
        get() = this == INDIRECT
}
