/*
 * Receiver whose onReceive is empty, so any broadcast it gets does no work.
 */
package com.obvovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
