package base

import java.lang.ref.WeakReference

/**
 * Lets a use case know the presenter that watches it without keeping the presenter alive.
 */
class MonitorReference(monitor: WorkMonitor<*, *>) : WeakReference<WorkMonitor<*, *>>(monitor)
