/*
 * Loads an atlas description as a NamedRegionAtlas through libGDX's AssetManager in two phases.
 * getAtlasDependencies parses the file into the shared atlas field and asks for one Texture per
 * page. createAtlas later reads that same field, puts each loaded texture on its page and wraps
 * the data. So the dependency step must run before load for the same file, which is the order
 * AssetManager uses.
 */
package com.gartevik.demolisher.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.assets.NamedRegionAtlas;

public class AtlasLoader extends SynchronousAssetLoader<NamedRegionAtlas, AtlasLoader.AtlasParameter> {

	/**
	 * Parsed atlas data kept between the dependency and load phases; it always holds the file last
	 * passed to getAtlasDependencies.
	 */
	TextureAtlas.TextureAtlasData atlas;

	public AtlasLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public NamedRegionAtlas load(AssetManager manager, String fileName, FileHandle file, AtlasParameter parameter) {
		return createAtlas(manager, fileName,  file, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AtlasParameter parameter) {
		return getAtlasDependencies(fileName, file, parameter);
	}

	public static class AtlasParameter extends AssetLoaderParameters<NamedRegionAtlas> {
		/**
		 * Forwarded to TextureAtlasData as its flip flag; a missing parameter means false.
		 */
		public boolean flip = false;
	}

	public NamedRegionAtlas createAtlas(AssetManager manager, String fileName, FileHandle file, AtlasParameter parameter){
		for (TextureAtlas.TextureAtlasData.Page page : atlas.getPages()) {
			// Backslashes become forward slashes before the lookup, e.g. "img\a.png" is fetched as
			// "img/a.png".
			page.texture = manager.get(page.textureFile.path().replaceAll("\\\\", "/"), Texture.class);
		}
		NamedRegionAtlas tAtlas = new NamedRegionAtlas(atlas);
		return tAtlas;
	}

	public Array<AssetDescriptor> getAtlasDependencies(String fileName, FileHandle file, AtlasParameter parameter) {
		FileHandle imgDir= file.parent();

		if(parameter != null) {
			atlas = new TextureAtlas.TextureAtlasData(file, imgDir, parameter.flip);
		} else {
			atlas = new TextureAtlas.TextureAtlasData(file, imgDir, false);
		}

		Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();

		// Each page's filters, mipmap flag and format are copied into texture parameters, so every
		// texture loads as the atlas file describes it.
		for (TextureAtlas.TextureAtlasData.Page page : atlas.getPages()) {
			TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
			params.minFilter = page.minFilter;
			params.magFilter = page.magFilter;
			params.genMipMaps = page.useMipMaps;
			params.format = page.format;
			dependencies.add(new AssetDescriptor<Texture>(page.textureFile, Texture.class, params));
		}

		return dependencies;
	}
}
