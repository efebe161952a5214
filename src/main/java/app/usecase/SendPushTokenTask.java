/*
 * Registers a device push token, together with the app version, through the PushTokenSender's
 * session controller, after first handing the token to sender.sendToken. Flags 200 and 201 both
 * count as success and are traced. Anything else is logged as an error and reported as a
 * WaveErrors.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.logging.Logger2;
import com.obvovo.data.entity.request.PushToken;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public final class SendPushTokenTask implements Runnable {
    public final PushTokenSender sender;
    public final String deviceToken;
    public final boolean overwrite;
    public final ResultCallback callback;

    @Override
    public final void run() {
        PushTokenSender sender = this.sender;
        String deviceToken = this.deviceToken;
        boolean overwrite = this.overwrite;
        ResultCallback callback = this.callback;
        // The version read here is sent with the token and also appears in the failure log.
        String appVersion = sender.userSession.getVersionName();
        // sendToken runs before the registration call, and its effect is not undone if
        // registration fails.
        sender.sendToken(deviceToken, overwrite);
        ValueHolder registered = sender.sessionController.registerPushToken(new PushToken(deviceToken, appVersion));
        if (registered != null && (registered.getFlags() == 200 || registered.getFlags() == 201)) {
            sender.logger.trace("SendPushTokenUseCase", "Did send push token, response " + registered.value);
            callback.onSuccess(registered.value);
            return;
        }
        // The error is built before logging, so the same WaveErrors instance is both logged and
        // passed to onFailure.
        WaveErrors error = new WaveErrors(registered.getFlags());
        Logger2 logger = sender.logger;
        StringBuilder sb = new StringBuilder();
        sb.append("customResponse ");
        sb.append(registered.value);
        sb.append(" code (");
        sb.append(registered.getFlags());
        sb.append(" for deviceToken ");
        sb.append(deviceToken);
        sb.append(" with params deviceToken ");
        sb.append(deviceToken);
        sb.append(" appVersion ");
        sb.append(appVersion);
        logger.error("SendPushTokenUseCase", sb.toString(), error);
        callback.onFailure(error);
    }

    public SendPushTokenTask(PushTokenSender sender, String deviceToken, boolean overwrite, ResultCallback callback) {
        this.sender = sender;
        this.deviceToken = deviceToken;
        this.overwrite = overwrite;
        this.callback = callback;
    }
}
