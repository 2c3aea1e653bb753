/*
 * Loads a bitmap font whose page images are regions of a TextureAtlas managed by AssetManager.
 * getDependencies parses or takes the font data, keeps it in a field and, when it parsed the data,
 * registers the atlas as a dependency. loadSync later reads that field and looks up one region per
 * page in the loaded atlas. The field is overwritten by each getDependencies call, so it must
 * precede its own loadSync.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class BitmapFontFromAtlasLoader extends AsynchronousAssetLoader<BitmapFontFromAtlas, BitmapFontFromAtlasLoader.BitmapFontParameter> {

	public static class BitmapFontParameter extends AssetLoaderParameters<BitmapFontFromAtlas> {
		/** flip the font vertically **/
		public boolean flip = false;

		/** The TextureFilter to use for minification **/
		public Texture.TextureFilter minFilter = Texture.TextureFilter.Nearest;

		/** The TextureFilter to use for magnification **/
		public Texture.TextureFilter magFilter = Texture.TextureFilter.Nearest;
		
		/** The BitmapFontData **/
		public BitmapFont.BitmapFontData bitmapFontData = null;
		
		/**
		 * This name is also used when no parameter is given.
		 */
		public String atlasName = "pack.atlas";
	}
	
	public BitmapFontFromAtlasLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/**
	 * Set by getDependencies and read by loadSync.
	 */
	BitmapFont.BitmapFontData data;
	
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, BitmapFontParameter parameter) {

	}
	
	@Override
	public BitmapFontFromAtlas loadSync(AssetManager manager, String fileName, FileHandle file, BitmapFontParameter parameter) {
		String imagePaths[] = data.getImagePaths();
		
		// Font pages are looked up in the atlas by their image name without extension
		Array<TextureRegion> regions = new Array<TextureRegion>();
		boolean anyRegion = false;
		for(int page = 0; page < imagePaths.length; page++) {
			TextureRegion region = null;
		
			// Each page path must contain a dot, or substring(0, -1) throws. Pages missing from
			// the atlas keep their page index with a null region.
			region = manager.get(parameter!=null ? parameter.atlasName : "pack.atlas", TextureAtlas.class).findRegion(imagePaths[page].substring(0, imagePaths[page].lastIndexOf(".")));
			
			// A region's filter applies to its whole atlas texture, so other regions on that
			// texture change too.
			if (parameter != null && region != null) {
				region.getTexture().setFilter(parameter.minFilter, parameter.magFilter);
			}
			if(region!=null) {
				anyRegion = true;
			}
			regions.add(region);
		}
		// With no region found, BitmapFont receives null regions and loads the page images from
		// their file paths itself.
		if (!anyRegion) {
			regions = null;
		}
		// true makes glyph positions round to whole pixels.
		return new BitmapFontFromAtlas(data, regions, true);
		
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, BitmapFontParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		// With pre-parsed data no atlas dependency is registered, yet loadSync still reads the
		// atlas, so it must already be loaded.
		if (parameter!=null && parameter.bitmapFontData!=null) {
			data = parameter.bitmapFontData;
		} else {
			data = new BitmapFont.BitmapFontData(file, parameter != null ? parameter.flip : false);
		}
		
		if (parameter!=null && parameter.bitmapFontData!=null) {
			
		} else {
			deps.add(new AssetDescriptor(parameter!=null ? parameter.atlasName : "pack.atlas", TextureAtlas.class));
		}
		return deps;
	}

}
