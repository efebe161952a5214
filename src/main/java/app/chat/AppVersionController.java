/*
 * Answers app-version and health queries from three sources: UserSettings for the splash counter
 * and installation id, the Android PackageManager for this package's version code and name, and
 * ApiClient2 for the remote version document and the health check. Failed package lookups log a
 * warning through Logger2 and return a default value instead of throwing.
 */
package app.chat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.obvovo.data.entity.AppVersion;

import app.core.UserSettings;
import app.logging.Logger2;
import network.ApiClient2;
import network.ValueHolder;

public class AppVersionController implements PendingMessage {

    public Context context;
    public Logger2 logger;
    public ApiClient2<AppVersion> apiClient;
    public UserSettings session;


    public AppVersionController(Context context, Logger2 logger, ApiClient2<AppVersion> apiClient, UserSettings session){
        this.context = context;
        this.logger = logger;
        this.apiClient = apiClient;
        this.session = session;
    }


    /**
     * The value is stored through setSplashCounter, and nothing here checks its range.
     */
    @Override
    public void setSplashCounter(int splashCounter) {
        session.setSplashCounter(splashCounter);
    }

    @Override
    public int getSplashCounter() {
        return session.getSplashCounter();
    }

    /**
     * Reads a fixed absolute URL in a single getRaw call, without the retry path that
     * getHealthCheck uses.
     */
    @Override
    public ValueHolder getLatestAppVersion() {
         return apiClient.getRaw("https://versions.service.example/prod.json");
    }

    /**
     * Returns -1 when the package lookup fails with NameNotFoundException; other exceptions are
     * not caught here.
     */
    @Override
    public int getVersionCode() {
        int versionCode = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("AppController", "App Package not found, could not get package name", e);
        }
        return versionCode;
    }

    /**
     * Falls back to "3.x" on any exception, because the assignment from pInfo comes just before
     * the return, so every catch branch returns the default.
     */
    @NonNull
    @Override
    public String getVersionName() {
        String versionName = "3.x";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("AppController", "App Package not found, could not get package name", e);
            return "3.x";
        } catch (Exception ignored) {
            return versionName;
        }

    }

    @Override
    public ValueHolder getHealthCheck() {
        // Builds the request from a relative path and sends it through executeWithRetry.
        return apiClient.executeWithRetry(apiClient.newRequest("/health-check/").build());
    }

    @Override
    public String getInstallationId() {
        return  session.getInstallationId();
    }
}
