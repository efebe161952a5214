package com.obvovo.navigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obvovo.AppStart;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.navigator.ImagePickerActivity;

/** Walks a new user from the launcher through Welcome to the sign-up / sign-in screen. */
final class Onboarding {

    private Onboarding() {
    }

    /** The launcher (Splash), then Welcome. */
    static Activity openWelcome() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppStart.launch();
        return AppStart.start(opened(WelcomeNavigatorImpl.class, 15000));
    }

    /** Splash, Welcome, then its sign-up (true) or sign-in (false) button. */
    static SignupNavigatorImpl openSignup(boolean register) throws Exception {
        Activity welcome = openWelcome();
        welcome.findViewById(register ? R.id.btnSignup : R.id.btnSignin).performClick();
        return (SignupNavigatorImpl) AppStart.start(opened(SignupNavigatorImpl.class, 5000));
    }

    /** Waits for the app to open the given screen (screens opened before it are passed over). */
    static Intent opened(Class<? extends Activity> screen, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Intent next = AppStart.nextStartedActivity(Math.max(1, end - System.currentTimeMillis()));
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
    }

    /** The user allows the permission the screen asked for last. */
    static void allowPermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // As the system's answer does: the request is over, then the result goes to the screen.
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app on the phone, which writes its photo where the app asks. */
    static void installCamera(Activity activity) {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app writes a photo to the app's file that capture names (read back through its file provider). */
    static void cameraWritesPhoto(Activity activity, Intent capture, int width, int height) {
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream photo = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output,
                () -> new java.io.ByteArrayInputStream(photo.toByteArray()));
    }

    /** Answers what the screen started for a result; the screen then resumes and acts on it. */
    static void answer(ImagePickerActivity activity, int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        activity.onPostResume();
    }

    /** The user crops in the crop screen the app opened; the crop goes back to the app. */
    static void crop(ImagePickerActivity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ImageCropperNavigatorImpl cropper = Robolectric.buildActivity(ImageCropperNavigatorImpl.class, intent).setup().get();
        shadowOf(cropper).clickMenuItem(R.id.action_crop);
        answer(activity, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The first contact sync (LoadingOnBoarding) runs and opens Main: the intent it opened. */
    static Intent syncAndOpenMain() throws Exception {
        AppStart.start(opened(LoadingOnBoardingNavigatorImpl.class, 5000));
        return opened(MainNavigatorImpl.class, 15000);
    }

    /** An account on the stand-in server. */
    static void register(TestServer server, String country, String phone, String password) {
        server.post("/register_v2/", "{\"country\":\"" + country + "\",\"raw_phone_number\":\"" + phone
                + "\",\"app_password\":\"" + password + "\"}");
    }

    /** Whether the server signs this phone in with this password. */
    static boolean signsIn(TestServer server, String msisdn, String password) {
        return server.post("/api-token-auth/", "{\"username\":\"" + msisdn + "\",\"password\":\"" + password + "\"}")
                .contains("token");
    }
}
