/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. A message is handled only
 * when its data has a "news" key; its title, message, image URL and button fields then go into the
 * private "NEWS" preferences along with a newsAvailable flag. A new token only sets the
 * SENT_TOKEN_TO_SERVER flag in the default preferences.
 */
package com.lorriro.scribbler.android.handlers.firebaseCloudMessaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorriro.scribbler.screens.widgets.PushedNewsDialog;

import java.util.Map;

public class FireBMessagingService extends FirebaseMessagingService {

    /**
     * Same key string as RegistrationIntentService.SENT_TOKEN_TO_SERVER, so both services write
     * the same default-preference flag.
     */
    public static final String SENT_TOKEN_TO_SERVER = "send_gcm_token_to_server";

    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> payload = remoteMessage.getData();

        // Only the presence of "news" is checked and its own value is not stored; a missing field
        // reads as null, and putString with a null value removes that key.
        String newsMessage = payload.get("news");
        if (newsMessage != null) {
            SharedPreferences newsPrefs = getSharedPreferences("NEWS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editNewsPrefs = newsPrefs.edit();
            editNewsPrefs.putBoolean("newsAvailable", true);
            editNewsPrefs.putString("newsTitle", payload.get("title"));
            editNewsPrefs.putString("newsMessage", payload.get("message"));
            editNewsPrefs.putString("newsImageUrl", payload.get("imageUrl"));
            editNewsPrefs.putString("newsButtonText", payload.get("buttonText"));
            editNewsPrefs.putString("newsButtonUrl", payload.get("buttonUrl"));
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editNewsPrefs.apply();
            // Without the game running in this process there is no Gdx.app; the news is only stored.
            if (Gdx.app != null) PushedNewsDialog.maybeDownloadImage();
        }
    }

    @Override public void onNewToken(final String token) {

        // The token itself is not kept; only the flag is set to true.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
    }
}
