/*
 * Loads a libGDX ParticleEffect through AssetManager and chooses where its images come from. When
 * an atlas path is set, getParticleDependencies registers that NamedRegionAtlas, so it is loaded
 * before createParticleEffect fetches it from the manager. Otherwise no dependency is declared and
 * the images are read from files.
 */
package com.gartevik.demolisher.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.assets.NamedRegionAtlas;

public class ParticleEffectLoader extends SynchronousAssetLoader<ParticleEffect, ParticleEffectLoader.ParticleEffectParameter> {

	public ParticleEffectLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public ParticleEffect load(AssetManager manager, String fileName, FileHandle file, ParticleEffectParameter parameter) {
		return createParticleEffect(manager, fileName, file, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ParticleEffectParameter parameter) {
		return getParticleDependencies(fileName, file, parameter);
	}

	/**
	 * atlasPath takes priority over file. imageDir is passed as the third argument of the
	 * atlas-based load, and file is the image directory used when no atlas is given.
	 */
	public static class ParticleEffectParameter extends AssetLoaderParameters<ParticleEffect> {
		public String atlasPath;
		public String imageDir;
		public FileHandle file;
	}

	public ParticleEffect createParticleEffect(AssetManager manager, String fileName, FileHandle file, ParticleEffectParameter parameter) {
		ParticleEffect particleEffect = new ParticleEffect();
		if(parameter != null && parameter.atlasPath != null){
			NamedRegionAtlas atlas = manager.get(parameter.atlasPath, NamedRegionAtlas.class);
			particleEffect.load(file, atlas, parameter.imageDir);
		}else if(parameter != null && parameter.file != null){
			particleEffect.load(file, parameter.file);
		} else {
			// Fallback: the images sit beside the effect file, e.g. effects/fire.p reads its
			// images from effects/.
			FileHandle imageDir = file.parent();
			particleEffect.load(file, imageDir);
		}
		return particleEffect;
	}

	public Array<AssetDescriptor> getParticleDependencies(String fileName, FileHandle file, ParticleEffectParameter parameter) {
		// Null unless an atlas path is set, so the two file-based branches declare no
		// dependencies.
		Array<AssetDescriptor> descriptors = null;
		if(parameter != null && parameter.atlasPath != null) {
			descriptors = new Array<AssetDescriptor>();
			descriptors.add(new AssetDescriptor<NamedRegionAtlas>(parameter.atlasPath, NamedRegionAtlas.class));
		}
		return descriptors;
	}
}
