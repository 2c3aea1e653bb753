/*
 * Fetches the current FCM registration token on the IntentService worker and records the outcome
 * in the default-preference SENT_TOKEN_TO_SERVER flag. The flag is reset to false first, then set
 * to true by the completion listener on success, or kept false on failure.
 */
package com.lorriro.scribbler.android.handlers.firebaseCloudMessaging;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {

  private static final String TAG = "RegIntentService";
  private static final String[] TOPICS = { "global", "globalAndroid" };
  public static final String SENT_TOKEN_TO_SERVER = "send_gcm_token_to_server";

  public RegistrationIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Clearing the flag before the asynchronous request means a fetch that fails or never
    // completes leaves it false.
    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();

    // getToken() returns a Task at once, so onHandleIntent can finish before the listener runs; a
    // listener added without an executor runs on the main thread.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
          Log.w(TAG, "Fetching FCM registration token failed", task.getException());
          sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
          return;
        }

        // On success the token is logged at debug level and the flag is set to true.
        String token = task.getResult();
        sendRegistrationToServer(token);
        Log.d(TAG, "token refresh success: " + token);
      }
    });

  }

  private void sendRegistrationToServer(String token) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
  }
}
