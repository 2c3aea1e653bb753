package com.lorriro.scribbler.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: AndroidGraphics' constructor asks EGL whether OpenGL ES 2.0 is there, and
 * Robolectric has no EGL, so the answer is given here.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
