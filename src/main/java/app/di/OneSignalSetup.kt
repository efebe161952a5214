package app.di

import app.logging.LoggerFactory
import com.google.firebase.d_2
import com.onesignal.c3_2
import com.onesignal.i2_2
import com.onesignal.n1_2
import com.onesignal.n2_2
import com.onesignal.q0_2
import com.obvovo.ObvoVo
import java.util.Objects

object OneSignalSetup {
    @JvmStatic
    fun initialize(application: ObvoVo, loggerFactory: LoggerFactory) {
        c3_2.C(application)
        c3_2.T("YOUR_ONESIGNAL_APP_ID")
        c3_2.o = null
        c3_2.p_3
        c3_2.n = d_2.k
        val context = c3_2.b
        // When c3_2.b is null, the message is logged and none of the four states is read.
        if (context == null) {
            (c3_2.v as n1_2).b(
                "OneSignal.initWithContext has not " +
                        "been called. Could not get OSDeviceState"
            )
        } else {
            val oSubscriptionState = c3_2.o(context)
            val oSPermissionState: i2_2 = c3_2.m(c3_2.b)
            val oSEmailSubscriptionState: q0_2 = c3_2.l(c3_2.b)
            val oSSMSSubscriptionState: n2_2 = c3_2.n(c3_2.b)

            // Each check throws NullPointerException if its state is null, so a missing state
            // stops initialization here.
            Objects.requireNonNull(oSPermissionState)
            Objects.requireNonNull(oSubscriptionState)
            Objects.requireNonNull(oSEmailSubscriptionState)
            Objects.requireNonNull(oSSMSSubscriptionState)
        }
    }
}
