/*
 * GameResources loads and serves the game's assets through a libGDX AssetManager that is fitted
 * with custom loaders for atlases, particle effects, Spine skeletons, library items and locale
 * fonts. The constructor reads the project and scene descriptions as JSON, picks a message bundle,
 * and fills each cache map with asset names whose values start out as null. queueAssets turns
 * every cached name into a file path, using the cache type, the current resolution and the
 * platform audio extension, and enqueues it. After the manager has finished loading,
 * populateCaches swaps each null for the loaded object, and the IResourceRetriever getters then
 * read from those maps. setResolution has to be called before queueAssets, and populateCaches only
 * after loading has finished.
 */
package com.gartevik.demolisher.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.gartevik.demolisher.locale.font.LocaleFontTable;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.loaders.AtlasLoader;
import com.gartevik.demolisher.loaders.BitmapFontLoader;
import com.gartevik.demolisher.loaders.LibraryItemLoader;
import com.gartevik.demolisher.loaders.ParticleEffectLoader;
import com.gartevik.demolisher.loaders.SpineSkeletonLoader;
import com.gartevik.demolisher.render.scene.CompositeBuilder;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.ProjectInfoVO;
import com.uwsoft.editor.renderer.data.ResolutionEntryVO;
import com.uwsoft.editor.renderer.data.SceneVO;
import com.uwsoft.editor.renderer.resources.FontSizePair;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;
import com.uwsoft.editor.renderer.utils.MySkin;

import java.nio.IntBuffer;
import java.util.Locale;

public class GameResources implements IResourceRetriever{

    /**
     * Stays null until queueAssets creates it for the current resolution.
     */
    private LocaleFontTable packLoader;
    private AssetManager assetManager;
    /**
     * Set by initLocale during construction; queueAssets reads its locale string to pick the font
     * configuration.
     */
    public I18NBundle bundle;

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public I18NBundle getBundle(){
        return bundle;
    }

    // EXTENSIONS
    private String audioExtension = Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";

    // CACHES
    private ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
    /**
     * Music and vox hold the same type but are kept apart because queueAssets and populateCaches
     * build their paths from different folders.
     */
    private ObjectMap<String, Music> music = new ObjectMap<String, Music>();
    private ObjectMap<String, Music> vox = new ObjectMap<String, Music>();
    /**
     * Keyed by atlas folder name, and filled with loaded atlases by populateCaches.
     */
    private ObjectMap<String, NamedRegionAtlas> atlases = new ObjectMap<String, NamedRegionAtlas>();
    /**
     * Holds the same atlases as the atlases map, appended in key order by populateCaches;
     * getTextureRegion scans it from the front, so the first atlas that has a matching region
     * wins.
     */
    private Array<NamedRegionAtlas> atlasList = new Array<NamedRegionAtlas>();
    private ObjectMap<String, Texture> textures = new ObjectMap<String, Texture>();
    private ObjectMap<String, ParticleEffect> particles = new ObjectMap<String, ParticleEffect>();
    /**
     * Filled by populateCaches with the same BitmapFont objects that the FontCache asset holds, so
     * disposing that asset disposes these fonts too.
     */
    private ObjectMap<FontSizePair, BitmapFont> fonts2 = new ObjectMap<FontSizePair, BitmapFont>();
    /**
     * A value is null when the name came only from a scene's shader list, and a ShaderEntry when
     * it came from a loading shader list; only entries are queued and populated.
     */
    private ObjectMap<String, ShaderEntry> shaders = new ObjectMap<String, ShaderEntry>();
    private ObjectMap<String, SpineData> spines = new ObjectMap<String, SpineData>();

    /**
     * The value "orig" selects the project's original resolution in getLoadedResolution, and every
     * value is also used as the top folder of atlas paths.
     */
    private String resolutionName = "orig";

    // PATHS
    private final String scenesPath = "scenes/";
    private final String sfxPath = "sfx/";
    private final String musicPath = "music/";
    private final String voxPath = "vox/";
    private final String particlesPath = "particles/";
    private final String spinePath = "spine/";
    private final String shadersPath = "shaders/";

    private final Json json;
    private ProjectInfoVO projectInfo;
    private ObjectMap<String, SceneVO> scenes = new ObjectMap<String, SceneVO>();
    /**
     * Each key is used both as the asset path given to the manager and as the key into
     * projectInfo.libraryItems in populateCaches.
     */
    private ObjectMap<String, CompositeBuilder> groupDatas = new ObjectMap<String, CompositeBuilder>();

    /**
     * Spine names in this list take their atlas from the ui pack instead of the game pack; see
     * getAtlasPath.
     */
    private String[] uiAtlasNames = {
            "arrow",
            "tuto",
            "chest-normal",
            "chest-rare",
            "chest-awesome",
            "video-bot",
            "ingame-device"
    };

    public GameResources()
    {
        // Custom loaders have to be registered before anything of their type is queued, because
        // the manager picks its loader by class and, where given, by file suffix.
        assetManager = new AssetManager();
        assetManager.setLoader(NamedRegionAtlas.class, new AtlasLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(ParticleEffect.class, new ParticleEffectLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(SpineData.class, new SpineSkeletonLoader(assetManager.getFileHandleResolver()));
        assetManager.setLoader(CompositeBuilder.class, new LibraryItemLoader(assetManager.getFileHandleResolver()));

        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(assetManager.getFileHandleResolver()));
        // BitmapFont is loaded through FreeType only for paths ending in .ttf.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(assetManager.getFileHandleResolver()));
        // The FontCache asset is a .localefont file; populateCaches fetches it by the name
        // data.localefont.
        assetManager.setLoader(FontCache.class, ".localefont", new BitmapFontLoader(assetManager.getFileHandleResolver()));
        // Created before loadProjectInfo and loadScene, which both parse with it.
        json = new Json();

        // Loading project and scene descriptions
        projectInfo = loadProjectInfo("project");

        // Each scene named in the project file is parsed again from its own file under scenes/,
        // and only that parsed copy is stored.
        for(SceneVO scene: projectInfo.scenes)
        {
            SceneVO vo = loadScene(scene.sceneName);
            scenes.put(scene.sceneName, vo);
            Log2.log("Scene loaded", scene.sceneName);
        }

        // The order matters: preloadParticleEffects needs projectInfo, and loadSceneAssets needs
        // the scenes map filled above. loadLoadingLists runs last so that shader entries from the
        // lists replace the null names registered from scenes.
        initLocale();
        preloadParticleEffects();
        loadSceneAssets();
        loadLoadingLists();
    }

    private void initLocale()
    {
        String tag = PlayerData.getLanguage2();

        String variant = "";
        String country = "";
        String language = tag;

        FileHandle baseFileHandle = Gdx.files.internal("i18n/DeepBundle");

        // The tag is split on underscores; for example "pt_BR" gives language pt and country BR
        // with an empty variant, while a tag without an underscore is used whole as the language.
        if(tag.contains("_")) {
            String[] parts = tag.split("_");
            language = parts[0];
            country = parts[1];
            if (parts.length > 2)
                variant = parts[2];
        }

        Locale loc = new Locale(language, country, variant);
        bundle = I18NBundle.createBundle(baseFileHandle, loc);

        // An empty locale string means the bundle that was found has no language of its own, so
        // the bundle is built again for English.
        if(bundle.getLocale().toString().equals(""))
        {
            bundle = I18NBundle.createBundle(baseFileHandle, new Locale("en", "", ""));
        }
    }

    public Locale getLocale()
    {
        return bundle.getLocale();
    }

    /**
     * A name the project does not define leaves the resolution as it was. Paths are built from
     * resolutionName only when queueAssets runs, so calling this after queueing does not change
     * what was queued.
     */
    public void setResolution(String resolutionName)
    {
        ResolutionEntryVO res = getProjectVO().getResolution(resolutionName);
        if(res != null)
        {
            this.resolutionName = resolutionName;
        }

    }

    private ProjectInfoVO loadProjectInfo(String projectName)
    {
        // The project description is JSON in a .dt file at the root of the internal files.
        FileHandle file = Gdx.files.internal(projectName+".dt");
        return json.fromJson(ProjectInfoVO.class, file.readString());
    }

    private SceneVO loadScene(String sceneName)
    {
        FileHandle file = Gdx.files.internal(scenesPath+sceneName+".dt");
        return json.fromJson(SceneVO.class, file.readString());
    }

    /**
     * Only registers names; the effects are queued later by queueAssets like every other cached
     * asset.
     */
    private void preloadParticleEffects()
    {
        for(CompositeItemVO lib: projectInfo.libraryItems.values())
        {
            registerNames(lib.composite.getRecursiveParticleEffectsList(), particles);
        }
    }

    private void loadSceneAssets()
    {
        for(SceneVO sceneVO : scenes.values())
        {
            // A scene without a composite adds no asset names.
            if (sceneVO.composite != null) {
                String[] particlesArray = sceneVO.composite.getRecursiveParticleEffectsList();
                String[] spineArray = sceneVO.composite.getRecursiveSpineAnimationList();
                String[] shaderList = sceneVO.composite.getRecursiveShaderList();

                registerNames(spineArray, spines);
                registerNames(particlesArray, particles);
                registerNames(shaderList, shaders);
            }
        }
    }

    /**
     * Each list file holds one asset name per line; names are only registered here and are loaded
     * later by queueAssets.
     */
    private void loadLoadingLists()
    {
        FileHandle sfxList = Gdx.files.internal("loading/sounds");
        loadList(sfxList, sounds);

        FileHandle musicList = Gdx.files.internal("loading/music");
        loadList(musicList, music);

        FileHandle voxList = Gdx.files.internal("loading/vox");
        loadList(voxList, vox);

        FileHandle texturesList = Gdx.files.internal("loading/textures");
        loadList(texturesList, textures);

        FileHandle particleList = Gdx.files.internal("loading/particles");
        loadList(particleList, particles);

        FileHandle spinesList = Gdx.files.internal("loading/spines");
        loadList(spinesList, spines);

        FileHandle groupDatasList = Gdx.files.internal("loading/groupDatas");
        loadList(groupDatasList, groupDatas);

        FileHandle atlasesList = Gdx.files.internal("loading/atlases");
        loadList(atlasesList, atlases);

        FileHandle shadersList = Gdx.files.internal("loading/shaders");
        loadShaderList(shadersList, shaders);


        // glGetIntegerv writes the queried value into index 0 of the buffer. This needs a current
        // GL context, so the constructor has to run on the rendering thread.
        IntBuffer maxVertexUniform = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_VARYING_VECTORS, maxVertexUniform);
        // If the GL_MAX_VARYING_VECTORS value is 11 or more, the blurshaders11 list is used;
        // otherwise, for example with 8, the blurshaders8 list is used.
        if(maxVertexUniform.get(0)>=11)
        {
            FileHandle blurAdvancedShaders = Gdx.files.internal("loading/blurshaders11");
            loadShaderList(blurAdvancedShaders, shaders);
        }
        else
        {
            FileHandle blurShaders = Gdx.files.internal("loading/blurshaders8");
            loadShaderList(blurShaders, shaders);
        }
    }

    private void loadList(FileHandle file, ObjectMap<String, ?> target)
    {
        // Lines may end in \n or \r\n; String.split drops trailing empty strings, so a final
        // newline adds no extra name.
        String ss[] = file.readString().split("\\r?\\n");
        registerNames(ss, target);
    }

    // Each line is "name:vertexFile:fragmentFile"
    private void loadShaderList(FileHandle file, ObjectMap<String, ShaderEntry> target)
    {
        // A line with fewer than three colon-separated parts throws ArrayIndexOutOfBoundsException
        // at parts[2].
        String ss[] = file.readString().split("\\r?\\n");
        for(String s:ss)
        {
            String[] parts = s.split(":");
            // put replaces any earlier value for the name, including the null placeholder from a
            // scene shader list, and a later line wins over an earlier one.
            target.put(parts[0], new ShaderEntry(parts[1], parts[2]));
        }
    }

    // REGISTERS NAMES FOR ALL CACHES
    private void registerNames(String[] assets, ObjectMap<String, ?> target)
    {
        // A name that is already present keeps its value, so repeated names collapse into one
        // entry and loaded objects are never reset to null. The raw casts are needed because a
        // wildcard map does not accept put.
        for (String asset : assets) {
            if(!((ObjectMap)target).containsKey(asset)) {
                ((ObjectMap) target).put(asset, null);
            }
        }
    }

    /**
     * Only enqueues assets; they load when the manager's update or finishLoading runs.
     */
    public void queueAssets()
    {
        System.gc();

        // Queueing all assets
        String locale = bundle.getLocale().toString();

        packLoader = new LocaleFontTable(resolutionName, this);
        packLoader.setFontLoader(this);


        // The font configuration for the locale is prepared before loadFonts queues the fonts at
        // the end of this method.
        packLoader.getConfig(locale).prepare();


        // queue sounds
        for(String asset:sounds.keys())
        {
            // For example, the sound "click" becomes sfx/click.mp3 on iOS and sfx/click.ogg on
            // every other platform.
            assetManager.load(sfxPath+asset+audioExtension, Sound.class);
        }
        // queue music files
        for(String asset:music.keys())
        {
            assetManager.load(musicPath+asset+audioExtension, Music.class);
        }

        // queue vox files
        for(String asset:vox.keys())
        {
            assetManager.load(voxPath+asset+audioExtension, Music.class);
        }

        // queue atlases files
        for(String asset:atlases.keys())
        {
            // For example, the atlas "ui" at resolution "orig" becomes orig/ui/pack.atlas.
            assetManager.load(resolutionName+"/"+asset+"/pack.atlas", NamedRegionAtlas.class);
        }

        // queue raw textures files
        for(String asset:textures.keys())
        {
            // Texture names are used as complete paths, with no folder or extension added.
            assetManager.load(asset, Texture.class);
        }

        // queue particle effects
        ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // One parameter object is shared, so every particle effect takes its regions from the game
        // atlas of the current resolution.
        particleEffectParameter.atlasPath = resolutionName+"/game/pack.atlas";
        for(String asset:particles.keys())
        {
            assetManager.load(particlesPath+asset, ParticleEffect.class, particleEffectParameter);
        }

        // queue spines
        for(String asset:spines.keys())
        {
            // A new parameter is made for each skeleton because its atlas path depends on the
            // name.
            SpineSkeletonLoader.SpineSkeletonParameter spineParam = new SpineSkeletonLoader.SpineSkeletonParameter();
            spineParam.atlasPath = getAtlasPath(asset);
            assetManager.load(spinePath+asset+".json", SpineData.class, spineParam);
        }

        // queue shaders
        for(String asset:shaders.keys())
        {
            // Names that have no vertex and fragment files have nothing to compile and are skipped
            // here and in populateCaches.
            if(shaders.get(asset) == null) continue;
            ShaderProgramLoader.ShaderProgramParameter shaderParam = new ShaderProgramLoader.ShaderProgramParameter();
            shaderParam.vertexFile = shadersPath+shaders.get(asset).vertexPath;
            shaderParam.fragmentFile = shadersPath+shaders.get(asset).fragmentPath;
            // The key shaders/ plus the name is only an identifier; the actual sources come from
            // vertexFile and fragmentFile in the parameter.
            assetManager.load(shadersPath+asset, ShaderProgram.class, shaderParam);
        }

        // queue group data
        for(String asset:groupDatas.keys())
        {
            LibraryItemLoader.LibraryItemParameter libraryItemParameter = new LibraryItemLoader.LibraryItemParameter();
            libraryItemParameter.projectInfo = projectInfo;
            libraryItemParameter.resourceManager = this;

            assetManager.load(asset, CompositeBuilder.class, libraryItemParameter);
        }

        // queue fonts
        packLoader.loadFonts(assetManager, locale);
    }

    /**
     * Every key must already be loaded, because AssetManager.get throws a GdxRuntimeException for
     * an asset that is not loaded. The paths are rebuilt exactly as queueAssets built them.
     */
    public void populateCaches()
    {
        // sounds
        for(String asset:sounds.keys())
        {
            sounds.put(asset, assetManager.get(sfxPath+asset+audioExtension, Sound.class));
        }

        // music files
        for(String asset:music.keys())
        {
            music.put(asset, assetManager.get(musicPath+asset+audioExtension, Music.class));
        }

        // vox files
        for(String asset:vox.keys())
        {
            vox.put(asset, assetManager.get(voxPath+asset+audioExtension, Music.class));
        }

        // atlases
        for(String asset:atlases.keys())
        {
            NamedRegionAtlas atlas = assetManager.get(resolutionName+"/"+asset+"/pack.atlas", NamedRegionAtlas.class);
            atlases.put(asset, atlas);
            // Appends on every call, in the same order as the atlases keys.
            atlasList.add(atlas);
        }

        // raw textures files
        for(String asset:textures.keys())
        {
            textures.put(asset, assetManager.get(asset, Texture.class));
        }

        // particle effects
        for(String asset:particles.keys())
        {
            particles.put(asset, assetManager.get(particlesPath+asset, ParticleEffect.class));
        }

        // spines
        for(String asset:spines.keys())
        {
            spines.put(asset, assetManager.get(spinePath+asset+".json", SpineData.class));
        }

        // shaders
        for(String asset:shaders.keys())
        {
            if(shaders.get(asset) == null) continue;
            // The ShaderEntry is changed in place; the map keeps the same entry object.
            shaders.get(asset).shader = assetManager.get(shadersPath+asset, ShaderProgram.class);
        }

        // group data
        for(String asset:groupDatas.keys())
        {
            CompositeBuilder compositeBuilder = assetManager.get(asset, CompositeBuilder.class);
            // The loaded builder receives the composite of the library item with the same name, so
            // every groupDatas name must be a key in projectInfo.libraryItems.
            compositeBuilder.setComposite(projectInfo.libraryItems.get(asset).composite);
            groupDatas.put(asset, compositeBuilder);
        }

        // Loading fonts
        FontCache fontCache = assetManager.get("data.localefont", FontCache.class);
        for(ObjectMap.Entry<FontSizePair, BitmapFont> entry : fontCache.fonts)
        {
            fonts2.put(entry.key, entry.value);
        }

        System.gc();
    }


    /**
     * A loaded collection of fonts keyed by name and size; dispose releases every font it holds.
     */
    public static class FontCache implements Disposable
    {
        public ObjectMap<FontSizePair, BitmapFont> fonts = new ObjectMap<FontSizePair, BitmapFont>();

        @Override
        public void dispose()
        {
            for(BitmapFont font : fonts.values())
            {
                font.dispose();
            }
        }
    }

    /**
     * Groups a skeleton's parsed data with its atlas; dispose releases only the atlas.
     */
    public static class SpineData implements Disposable
    {
        public SkeletonJson skeletonJson;
        public SkeletonData skeletonData;
        public AnimationStateData animationStateData;
        public NamedRegionAtlas atlas;

        @Override
        public void dispose()
        {
            if(atlas != null)
            {
                atlas.dispose();
            }
        }
    }



    // IResourceRetriever IMPLEMENTATION

    @Override
    public TextureRegion getTextureRegion(String imageName) {
        // Returns null if no atlas has the region, which is also the case before populateCaches
        // has filled atlasList.
        TextureRegion region = null;

        for(int i=0; i< atlasList.size; i++)
        {
            region = atlasList.get(i).findRegion(imageName);
            if(region != null)
            {
                break;
            }
        }
        return region;
    }

    @Override
    public ParticleEffect getParticleEffect(String particleEffectPath) {
        return particles.get(particleEffectPath);
    }

    @Override
    public TextureAtlas getSkeletonAtlas(String atlasName) {
        return null;
    }

    @Override
    public FileHandle getSkeletonJSON(String JSONPath) {
        return null;
    }

    public SkeletonData getSkeletonData(String name)
    {
        return spines.get(name).skeletonData;
    }

    @Override
    public FileHandle getSCMLFile(String SCMLPath) {
        throw new GdxRuntimeException("Spriter importing not supported");
    }

    @Override
    public TextureAtlas getSpriteAnimation(String spriterPath) {
        throw new GdxRuntimeException("Sprite animation importing not supported");
    }

    /**
     * fontName is not used; the first pair with the requested size is returned, in ObjectMap
     * iteration order, and null is returned when no pair has that size.
     */
    @Override
    public BitmapFont getBitmapFont(String fontName, int size) {
        for(FontSizePair fontSizePair:fonts2.keys())
        {
            if(fontSizePair.fontSize == size)
            {
                return fonts2.get(fontSizePair);
            }
        }
        return null;
    }

    @Override
    public Sound getSound(String soundName) {
        return sounds.get(soundName);
    }

    @Override
    public Music getMusic(String soundName) {
        return music.get(soundName);
    }

    @Override
    public Music getVox(String soundName) {
        return vox.get(soundName);
    }

    @Override
    public MySkin getSkin() {
        return null;
    }

    @Override
    public SceneVO getSceneVO(String sceneName) {
        return scenes.get(sceneName);
    }

    @Override
    public ProjectInfoVO getProjectVO() {
        return projectInfo;
    }

    @Override
    public ResolutionEntryVO getLoadedResolution() {
        // "orig" maps to originalResolution; any other name is looked up among the project's
        // resolutions.
        return resolutionName.equals("orig") ? getProjectVO().originalResolution : getProjectVO().getResolution(resolutionName);
    }

    @Override
    public ShaderProgram getShaderProgram(String name)
    {
        return shaders.get(name).shader;
    }

    @Override
    public Texture getTexture(String name)
    {
        return textures.get(name);
    }

    @Override
    public SpineData getSpineAnimation(String name)
    {
        return spines.get(name);
    }

    @Override
    public CompositeBuilder getGroupData(String name)
    {
        return groupDatas.get(name);
    }

    /**
     * For example, at resolution "orig", "tuto" gives orig/ui/pack.atlas, and a name not in
     * uiAtlasNames gives orig/game/pack.atlas.
     */
    private String getAtlasPath(String imageName)
    {
        String path = resolutionName+"/game/pack.atlas";
        for(int i=0; i<uiAtlasNames.length; i++)
        {
            if(uiAtlasNames[i].equals(imageName))
            {
                path = resolutionName+"/ui/pack.atlas";
                break;
            }
        }
        return path;
    }

    // UNIQUE CASES

    public void loadBossSpine(String name)
    {
        // Checking if boss atlas exists

        FileHandle atlasFile = Gdx.files.internal("boss_spines/"+resolutionName+"/"+name+"/"+name+".atlas");
        // If the boss atlas file does not exist, nothing is queued and spines stays unchanged.
        if(atlasFile.exists()) {

            SpineSkeletonLoader.SpineSkeletonParameter spineParam = new SpineSkeletonLoader.SpineSkeletonParameter();
            spineParam.atlasPath = "boss_spines/"+resolutionName+"/"+name+"/"+name+".atlas";
            assetManager.load("spine/" + name + ".json", SpineData.class, spineParam);

            // Blocks until the queue is empty, so it also finishes any other assets that are still
            // queued.
            assetManager.finishLoading();

            // Replaces any existing entry for this name, including the null placeholder.
            spines.put(name, assetManager.get("spine/" + name + ".json", SpineData.class));
        }
    }

    public float getWorldScale()
    {
        float multiplier = getLoadedResolution().getMultiplier(getProjectVO().originalResolution);
        ProjectInfoVO projectInfoVO = getProjectVO();
        // The resolution multiplier is divided by pixelToWorld; for example, a multiplier of 0.5
        // and a pixelToWorld of 100 give a world scale of 0.005.
        return multiplier / projectInfoVO.pixelToWorld;
    }

    public void disposeAll()
    {
        // Disposing the manager disposes the assets it loaded, so the objects still referenced by
        // the cache maps are disposed along with it.
        assetManager.dispose();
    }

    /**
     * The vertex and fragment paths are relative to shaders/; shader stays null until
     * populateCaches sets it.
     */
    private static class ShaderEntry {
        private ShaderProgram shader;
        private String vertexPath;
        private String fragmentPath;

        public ShaderEntry(String vertexPath, String fragmentPath)
        {
            this.vertexPath = vertexPath;
            this.fragmentPath = fragmentPath;
        }
    }
}
