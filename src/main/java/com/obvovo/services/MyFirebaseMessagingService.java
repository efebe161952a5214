/*
 * Turns each incoming cloud-messaging data payload into a PushNotification through PushFactory and
 * runs its process step. For every push except a wake-up, it first raises the launcher badge by
 * one. The show step runs only for types that match none of the listed classes. When a new
 * registration token arrives, it is sent to the backend only while the stored session has an
 * authorization header.
 */
package com.obvovo.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvovo.data.entity.request.PushToken;

import badge.BadgeCounter;
import app.callback.ResultCallback;
import app.core.UserSettings;
import app.core2.AppDependencies;
import app.di.AppComponent;
import app.presenter.SigninPresenter;

import push.ChatMessagePush;
import push.ContactChatPush;
import push.GroupNotification;
import push.PushFactory;
import push.PushNotification;
import push.SyncPush;
import push.WaveCancelNotification;
import push.WaveDeclineNotification;
import push.WakeUpPush;
import push.WavePush;

import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * Custom service to receive notifications sent through Firebase Cloud Messaging
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This field is assigned only in onNewToken.
     */
    public UserSettings userPreferences;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // The notification channels are made sure of before any push is handled, wake-ups
        // included.
        AppComponent.getInstance().getPreferences().createChannels();

        // Only the data map reaches the factory; any notification part of the message is not read
        // here.
        PushNotification notification = new PushFactory(this, AppComponent.getInstance().getFileCache()).create(remoteMessage.getData());

        // This is computed once and reused both to skip the badge update and in the branch chain
        // below.
        boolean wakeUpPush = notification instanceof WakeUpPush;

        if (!wakeUpPush) {
            AppDependencies appDependencies = AppComponent.getInstance().createStore();

            // Increase the launcher badge and store the new count only if it was applied
            int badgeCount = appDependencies.preferences.getBadgeCounter() + 1;
            Context context = appDependencies.context;
            boolean badgeApplied = true;
            try {
                BadgeCounter.applyCount(context, badgeCount);
            } catch (ShortcutBadgeException e) {
                badgeApplied = false;
            }
            if (badgeApplied) {
                appDependencies.preferences.setBadgeCounter(badgeCount);
            }
        }

        // Every branch calls process(). Only the final else also calls show(), so the listed types
        // are never shown from here.
        if (notification instanceof SyncPush) {

            notification.process();

        } else if (notification instanceof WavePush || notification instanceof ContactChatPush) {

            notification.process();

        } else if (notification instanceof WaveDeclineNotification) {

            notification.process();

        } else if (notification instanceof WaveCancelNotification) {

            notification.process();

        } else if (notification instanceof GroupNotification) {

            notification.process();

        } else if (wakeUpPush) {
            notification.process();

        } else if (notification instanceof ChatMessagePush) {
            notification.process();

        } else {

            notification.process();

            notification.show();
        }
    }

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        userPreferences = AppComponent.getInstance().getUserSession();

        // TextUtils.isEmpty is true for both null and "", so the token is sent only when a header
        // exists.
        String authorizationHeader = userPreferences.getAuthorizationHeader();

        // Only register the token when a user is set
        if (!TextUtils.isEmpty(authorizationHeader)) {

            // Anonymous sign-in is ensured before the token request is made.
            SigninPresenter.ensureAnonymousSignIn(AppComponent.getInstance().getFileCache());

            // Both callbacks are empty, so a failed upload is neither retried nor logged here.
            AppComponent.getInstance().createSyncContext()
                    .sendTokenOverwrite(token, new ResultCallback<PushToken>() {
                        @Override
                        public void onSuccess(PushToken data) {

                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }
                    });

        }
    }

}
