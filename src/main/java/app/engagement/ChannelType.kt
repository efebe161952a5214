/*
 * Channel kinds whose toString gives the lower-case value string.
 */
package app.engagement

enum class ChannelType(val value: String) {
    IAM("iam"),
    NOTIFICATION("notification");

    override fun toString(): String {
        return value
    }
}
