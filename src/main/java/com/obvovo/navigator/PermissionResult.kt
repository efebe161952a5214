/*
 * Outcome of a permission request: granted, denied, or denied permanently.
 */
package com.obvovo.navigator

internal enum class PermissionResult {
    GRANTED,
    REJECTED_ONCE,
    REJECTED_FOREVER
}
