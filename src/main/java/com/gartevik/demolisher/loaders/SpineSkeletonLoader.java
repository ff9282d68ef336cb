/*
 * Loads Spine skeleton JSON into a GameResources.SpineData bundle through AssetManager.
 * getSkeletonDependencies requires an atlas path and declares that NamedRegionAtlas as a
 * dependency, throwing when the path is missing, so loading fails before load runs. createSkeleton
 * then gets the loaded atlas and parses the skeleton with a SkeletonJson bound to it. It stores
 * the reader, the skeleton data and a new AnimationStateData together.
 */
package com.gartevik.demolisher.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.assets.NamedRegionAtlas;

public class SpineSkeletonLoader  extends SynchronousAssetLoader<GameResources.SpineData, SpineSkeletonLoader.SpineSkeletonParameter> {

	public SpineSkeletonLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public GameResources.SpineData load(AssetManager manager, String fileName, FileHandle file, SpineSkeletonParameter parameter) {
		return createSkeleton(manager, fileName, file, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, SpineSkeletonParameter parameter) {
		return getSkeletonDependencies(fileName, file, parameter);
	}

	public GameResources.SpineData createSkeleton (AssetManager manager, String fileName, FileHandle file, SpineSkeletonParameter parameter) {
		GameResources.SpineData spineData = new GameResources.SpineData();
		// Without an atlas path the returned SpineData has all its fields unset; the dependency
		// step rejects that case first when AssetManager drives loading.
		if(parameter != null && parameter.atlasPath != null) {
			spineData.atlas = manager.get(parameter.atlasPath, NamedRegionAtlas.class);
			// Attachments named in the JSON are resolved against this atlas, so it must already be
			// loaded, which the declared dependency arranges.
			SkeletonJson skeletonJson = new SkeletonJson(spineData.atlas);
			SkeletonData skeletonData = skeletonJson.readSkeletonData(file);
			// Built with default mixing; no crossfade durations are set here.
			AnimationStateData animationStateData = new AnimationStateData(skeletonData);
			spineData.skeletonJson = skeletonJson;
			spineData.skeletonData = skeletonData;
			spineData.animationStateData = animationStateData;
		}
		return spineData;
	}

	public Array<AssetDescriptor> getSkeletonDependencies(String fileName, FileHandle file, SpineSkeletonParameter parameter) {
		if(parameter != null && parameter.atlasPath != null) {
			Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>();
			dependencies.add(new AssetDescriptor<NamedRegionAtlas>(parameter.atlasPath, NamedRegionAtlas.class));
			return dependencies;
		} else {
			throw new GdxRuntimeException("Spine animation must have parent atlas param set.");
		}
	}

	public static class SpineSkeletonParameter extends AssetLoaderParameters<GameResources.SpineData> {
		/**
		 * Asset path of the atlas that holds the skeleton's images; it is mandatory, since the
		 * dependency step throws without it.
		 */
		public String atlasPath;
	}
}
