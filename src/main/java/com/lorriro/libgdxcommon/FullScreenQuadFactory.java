/*
 * Lazily builds one static mesh that all callers share: a quad spanning clip space from -1 to 1
 * with texture coordinates from 0 to 1, for full-screen passes.
 */
package com.lorriro.libgdxcommon;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;

public class FullScreenQuadFactory {

	/**
	 * Cached quad, created on the first call.
	 */
	static Mesh mQuad = null;

	public static Mesh getFullScreenQuad() {
		if (mQuad == null) {
			float VERTICES[] = new float[20];
			int i=0;
			// Each vertex is x, y, z, u, v, so four vertices take twenty floats. Corners run
			// counter-clockwise from bottom-left, and their UVs match each corner.
			VERTICES[i++] = -1; VERTICES[i++] = -1;VERTICES[i++] =  0; VERTICES[i++] = 0;VERTICES[i++] =  0;
			VERTICES[i++] =  1; VERTICES[i++] = -1;VERTICES[i++] =  0; VERTICES[i++] = 1;VERTICES[i++] =  0;
			VERTICES[i++] =  1; VERTICES[i++] =  1;VERTICES[i++] =  0; VERTICES[i++] = 1;VERTICES[i++] =  1;
			VERTICES[i++] = -1; VERTICES[i++] =  1;VERTICES[i++] =  0; VERTICES[i++] = 0;VERTICES[i++] =  1;
			// attribute usage ids: 0 = position, 3 = texture coordinates
			mQuad = new Mesh(true, 4, 0,
					new VertexAttribute(0, 3,"a_position"),
					new VertexAttribute(3, 2, "a_texCoord0")
					);
			mQuad.setVertices(VERTICES);

		}
		return mQuad;
	}
}
