/*
 * Receives the outcome of a sign-in attempt: success, cancellation or error.
 */
package com.lorriro.scribbler.social;

public interface FacebookSignInCallback {

    void onSuccess();

    void onCancel();

    void onError();
}
