/*
 * Callback that receives a texture once an asynchronous image download completes.
 */
package com.lorriro.scribbler.social;

import com.badlogic.gdx.graphics.Texture;

public interface ImageDownloadFinishedListener {

    void onTextureDownloaded(Texture imageTexture);
}
