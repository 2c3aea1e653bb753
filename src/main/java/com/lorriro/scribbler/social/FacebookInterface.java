/*
 * Platform hooks for opening the fan page and sharing a post.
 */
package com.lorriro.scribbler.social;

public interface FacebookInterface {
    void showFacebookFanpage();
    void share(String caption, String description);
}
