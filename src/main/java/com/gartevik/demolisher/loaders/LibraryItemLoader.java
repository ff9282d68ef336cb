/*
 * Loads a library item as a CompositeBuilder through AssetManager. getLibraryDependencies asks for
 * one NamedRegionAtlas per listed library name, so those atlases are loaded before load runs.
 * createLibraryItem then builds the CompositeBuilder from the parameter's resource manager.
 */
package com.gartevik.demolisher.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.assets.NamedRegionAtlas;
import com.gartevik.demolisher.render.scene.CompositeBuilder;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.ProjectInfoVO;

public class LibraryItemLoader extends SynchronousAssetLoader<CompositeBuilder, LibraryItemLoader.LibraryItemParameter> {

	public LibraryItemLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public CompositeBuilder load(AssetManager manager, String fileName, FileHandle file, LibraryItemParameter parameter) {
		return createLibraryItem(manager, fileName, file, parameter);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LibraryItemParameter parameter) {
		return getLibraryDependencies(fileName, file, parameter);
	}

	public CompositeBuilder createLibraryItem(AssetManager manager, String fileName, FileHandle file, LibraryItemParameter parameter) {
		// Needs a non-null parameter with projectInfo set, because both are dereferenced directly;
		// the item is looked up by its asset file name.
		CompositeItemVO compositeItemVO = parameter.projectInfo.libraryItems.get(fileName);
		CompositeBuilder compositeBuilder = new CompositeBuilder(parameter.resourceManager);
		return compositeBuilder;
	}

	public Array<AssetDescriptor> getLibraryDependencies(String fileName, FileHandle file, LibraryItemParameter parameter) {
		// Stays null when there is no parameter or no name list, which AssetManager treats as no
		// dependencies.
		Array<AssetDescriptor> descriptors = null;
		if(parameter != null && parameter.libraryNames != null) {
			descriptors = new Array<AssetDescriptor>();
			for(String libraryName : parameter.libraryNames) {
				// Each name is used unchanged as an atlas asset path, e.g. names a.atlas and
				// b.atlas give two atlas descriptors.
				descriptors.add(new AssetDescriptor<NamedRegionAtlas>(libraryName, NamedRegionAtlas.class));
			}
		}
		return descriptors;
	}

	/**
	 * projectInfo supplies the library item map keyed by file name, libraryNames lists the atlas
	 * paths to load first, and resourceManager is handed to the builder.
	 */
	public static class LibraryItemParameter extends AssetLoaderParameters<CompositeBuilder> {
		public ProjectInfoVO projectInfo;
		public Array<String> libraryNames;
		public GameResources resourceManager;
	}
}
