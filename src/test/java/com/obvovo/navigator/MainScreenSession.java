package com.obvovo.navigator;

import android.content.Context;

import com.obvovo.TestServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * A user signed up on the stand-in server, with the session stored in the app's settings as a
 * finished sign-in leaves it.
 */
final class MainScreenSession {

    static String signIn(TestServer server, String phone, String nickname) throws Exception {
        server.post("/register_v2/", new JSONObject().put("country", "ES").put("raw_phone_number", phone)
                .put("app_password", "secret1").toString());
        JSONObject login = new JSONObject(server.post("/api-token-auth/", new JSONObject()
                .put("username", "+34" + phone).put("password", "secret1").toString()));
        String token = login.getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putString("ownuser_api_token", token)
                .putLong("ownuser_id", login.getLong("id"))
                .putString("ownuser_msisdn", "+34" + phone)
                .putString("ownuser_country", "ES")
                .putString("ownuser_raw_phone_number", phone)
                .putString("ownuser_nickname", nickname)
                .putBoolean("ownuser_registered", true)
                .putBoolean("ownuser_app_password_set", true)
                .commit();
        return token;
    }
}
