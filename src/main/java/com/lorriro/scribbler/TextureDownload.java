/*
 * Fetches an image over HTTP on a background thread, decodes it into a Pixmap and copies it into a
 * larger one whose sides are powers of two. The texture is then built on the render thread through
 * postRunnable, and its region is cut back to the original image size. getDrawable returns null
 * until that runnable has run, and stays null if the download or decoding fails.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextureDownload {
	private TextureRegionDrawable image;

	public TextureDownload(final String url) {
		(new Thread(new Runnable() {
			// Reads the whole response into the fixed buffer and returns the byte count. Any
			// exception, or a response that fills the buffer, returns 0, which run treats as no
			// image.
			private int download(byte[] out, String url) {
				InputStream in = null;
				try {
					HttpURLConnection conn;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(true);
					conn.connect();
					in = conn.getInputStream();
					int read = 0;
					int offset = 0;
					while ((read = in.read(out, offset, out.length - offset)) != -1) {
						offset += read;
						// image does not fit into the buffer
						if (offset >= out.length)
							return 0;
					}
					return offset;
				} catch (Exception ex) {
					return 0;
				} finally {
					StreamUtils.closeQuietly(in);
				}
			}

			@Override
			public void run() {
				byte[] tmp = new byte[1024 * 1000];
				int offset = download(tmp, url);
				final Pixmap pixmap1;
				if (offset != 0) {
					pixmap1 = new Pixmap(tmp, 0, offset);
					final int originalWidth = pixmap1.getWidth();
					final int originalHeight = pixmap1.getHeight();
					int width2;
					int height2;

					// Each side is rounded up on its own, e.g. 300x200 becomes 512x256, and the
					// region later shows only the top-left 300x200.
					width2 = MathUtils.nextPowerOfTwo(pixmap1.getWidth());
					height2 = MathUtils.nextPowerOfTwo(pixmap1.getHeight());

					final Pixmap potTexture = new Pixmap(width2, height2,
							pixmap1.getFormat());
					potTexture.drawPixmap(pixmap1, 0, 0, 0, 0,
							pixmap1.getWidth(), pixmap1.getHeight());
					pixmap1.dispose();
					// A Texture needs the GL context, which exists only on the render thread, so
					// creation is posted there instead of done on the download thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Texture texture = new Texture(potTexture);
							potTexture.dispose();
							image = new TextureRegionDrawable(new TextureRegion(
									texture, 0, 0,
									originalWidth, originalHeight));
						}
					});
				}
			}
		})).start();
	}

	public Drawable getDrawable() {
		return image;
	}
}
