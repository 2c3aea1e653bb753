/*
 * Tracks Play Games sign-in for one activity. The SDK is initialized in the constructor, before
 * either call can reach the sign-in client. Both calls pass their Task to handleResult, which
 * records the outcome and notifies the listener.
 */
package com.lorriro.scribbler.android.handlers.GameHelper;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in. connectOnStart checks silently whether the player is signed in; signIn asks
 * for a sign-in. Each answer is kept for isSignedIn and reported to the listener.
 */
public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private Activity activity;
    private GameHelperListener listener;
    private boolean signedIn = false;

    public GameHelper(Activity activity, GameHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
        PlayGamesSdk.initialize(activity);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void connectOnStart() {
        handleResult(PlayGames.getGamesSignInClient(activity).isAuthenticated());
    }

    public void signIn() {
        handleResult(PlayGames.getGamesSignInClient(activity).signIn());
    }

    private void handleResult(Task<AuthenticationResult> task) {
        task.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> result) {
                // getResult is reached only when the task succeeded, since reading a failed task's
                // result throws. A success that is not authenticated still counts as a failure.
                signedIn = result.isSuccessful() && result.getResult().isAuthenticated();
                // signedIn is stored before the listener runs, so the listener already sees the
                // new state.
                if (signedIn) {
                    listener.onSignInSucceeded();
                } else {
                    listener.onSignInFailed();
                }
            }
        });
    }
}
