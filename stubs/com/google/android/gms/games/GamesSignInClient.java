// Stand-in for Play Games Services v2's GamesSignInClient: signIn always succeeds and the player
// stays signed in for the life of the process; isAuthenticated reports that state.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private boolean signedIn;

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        if (!PlayGamesSdk.initialized) return Tasks.forException(new IllegalStateException("PlayGamesSdk not initialized"));
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        if (!PlayGamesSdk.initialized) return Tasks.forException(new IllegalStateException("PlayGamesSdk not initialized"));
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
