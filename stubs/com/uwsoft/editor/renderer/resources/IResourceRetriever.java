// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.resources;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.uwsoft.editor.renderer.data.ProjectInfoVO;
import com.uwsoft.editor.renderer.data.ResolutionEntryVO;
import com.uwsoft.editor.renderer.data.SceneVO;
import com.uwsoft.editor.renderer.utils.MySkin;

/**
 * Where the runtime gets the project, its scenes and the loaded assets from. getSpineAnimation
 * and getGroupData hand out the implementation's own types.
 */
public interface IResourceRetriever {
    TextureRegion getTextureRegion(String name);

    ParticleEffect getParticleEffect(String name);

    TextureAtlas getSkeletonAtlas(String name);

    FileHandle getSkeletonJSON(String name);

    FileHandle getSCMLFile(String name);

    TextureAtlas getSpriteAnimation(String name);

    BitmapFont getBitmapFont(String name, int size);

    Sound getSound(String name);

    Music getMusic(String name);

    Music getVox(String name);

    MySkin getSkin();

    SceneVO getSceneVO(String sceneName);

    ProjectInfoVO getProjectVO();

    ResolutionEntryVO getLoadedResolution();

    ShaderProgram getShaderProgram(String name);

    Texture getTexture(String name);

    Object getSpineAnimation(String name);

    Object getGroupData(String name);
}
