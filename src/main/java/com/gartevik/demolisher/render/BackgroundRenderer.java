/*
 * Draws the layered backdrop behind the world: a ground and a sky gradient mesh, a stairs mesh, a
 * night starfield, cloud layers, and a reflection strip rendered into an off-screen buffer and
 * drawn back through a heat-haze shader. The gradient colours are kept as three triples converted
 * with rgbToLab. Each frame, updateCameraPosition blends them by the RainController night factor
 * and then by camera height, and writes the result back as mesh corner colours and the
 * post-processor clear colour. apply reads emitter entities made in createLadderAndHole, so that
 * must run first. startRain and stopRain drive a rain effect that follows the camera and switches
 * the heat haze off, and apply also sets the post-processor's saturation boost and exposure.
 */
package com.gartevik.demolisher.render;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.gartevik.demolisher.util.ColorSpaceConverter;
import com.gartevik.demolisher.util.MathHelper;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.lightning.GridMesh;
import com.gartevik.demolisher.render.scene.CompositeInstance;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.TintComponent;
import com.uwsoft.editor.renderer.components.TransformComponent;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class BackgroundRenderer extends PostProcessEffect {
  /**
   * Emitter entities whose emitter.value apply takes as the starting saturation (A) and exposure
   * (B); startRain and stopRain run tint actions on them.
   */
  private Entity skyAlphaA;
  private Entity skyAlphaB;
  private float shaderTime;
  private Entity ladderEntity;
  private Entity holeEntity;
  private Entity rainEntity;
  /**
   * Obtained on the first apply that draws the full backdrop and kept afterwards; its moon and bg1
   * items are positioned by updateCameraPosition and it is drawn into the reflection buffer.
   */
  private CompositeInstance topBackground = null;
  private Vector3 tmpVector = new Vector3();
  /**
   * Scratch output of blendVertices; every call overwrites these three vectors and returns this
   * same array.
   */
  private Vector3[] blendedVertices = {new Vector3(), new Vector3(), new Vector3()};
  public Color nightColor = new Color();
  /**
   * Triples held as rgbToLab output: index 0 goes to ground corners 0 and 3, index 1 to the seam
   * shared by ground and sky, index 2 to sky corners 1 and 2 and the clear colour.
   */
  private Vector3[] topGradient = {new Vector3(), new Vector3(), new Vector3()};
  private Vector3[] midGradient = {new Vector3(), new Vector3(), new Vector3()};
  private Vector3[] bottomGradient = {new Vector3(), new Vector3(), new Vector3()};
  private Vector3[] currentGradient = {new Vector3(), new Vector3(), new Vector3()};
  private Color[] gradientColors = {new Color(), new Color(), new Color()};
  /**
   * Reused for the hole sprite; only its alpha is changed.
   */
  private Color tintColor = new Color(Color.WHITE);
  private ComponentMapper<ParticleEmitterComponent> alphaMapper =
      ComponentMapper.getFor(ParticleEmitterComponent.class);
  private ComponentMapper<TransformComponent> transformMapper =
      ComponentMapper.getFor(TransformComponent.class);
  private ComponentMapper<MainItemComponent> mainItemMapper = ComponentMapper.getFor(MainItemComponent.class);
  private ComponentMapper<TintComponent> tintMapper = ComponentMapper.getFor(TintComponent.class);
  /**
   * False while a rain effect runs, which forces the heat-haze strength to 0.
   */
  private boolean rainStopped = true;
  /**
   * Night factor read from RainController in updateCameraPosition; it drives the starfield alpha,
   * both night shader mixes, the heat haze and the first gradient weight.
   */
  private float nightAmount = 0.0f;
  private Color starfieldTint = new Color(Color.WHITE);
  private GridMesh groundMesh;
  private GridMesh skyMesh;
  private GridMesh stairsMesh;
  private Texture starfieldTexture;
  /**
   * Off-screen target 1.01 times the screen width and 0.3 times its height; reflectionCamera is
   * sized to match it in world units.
   */
  private FrameBuffer reflectionBuffer;
  private Viewport reflectionCamera;
  private CloudLayer skyLayer;

  public BackgroundRenderer(PostProcessor postProcessor,
      Viewport camera, PolygonSpriteBatch batch) {
    super(postProcessor, batch);
    // The ground spans the world width and 220 units up from the origin; the sky mesh is offset to
    // 220 and is 800 tall, so together they cover y 0 to 1020.
    this.groundMesh =
        new GridMesh(postProcessor.game.sceneLoader.getResourceManager().getTextureRegion("game-white-pixel"),
            camera.getWorldWidth(), 220.0f, camera.getWorldWidth(), 220.0f);
    this.groundMesh.setOffset(0.0f, 0.0f);
    this.skyMesh =
        new GridMesh(postProcessor.game.sceneLoader.getResourceManager().getTextureRegion("game-white-pixel"),
            camera.getWorldWidth(), 800.0f, camera.getWorldWidth(), 800.0f);
    this.skyMesh.setOffset(0.0f, 220.0f);
    TextureRegion stairsTextureRegion =
        postProcessor.game.sceneLoader.getResourceManager().getTextureRegion("game-menu-stairs");
    this.stairsMesh =
        new GridMesh(stairsTextureRegion, 42.0f, 260.0f, 42.0f, 42.0f * 1.6f);
    // Corners 0 and 3 of the stairs get zero alpha so the texture fades across the mesh.
    this.stairsMesh.setCorner(0, new Color(1.0f, 1.0f, 1.0f, 0.0f));
    this.stairsMesh.setCorner(3, new Color(1.0f, 1.0f, 1.0f, 0.0f));
    // Centres the 42-unit-wide stairs horizontally; a 480-unit-wide world gives x = 240 - 21 =
    // 219.
    this.stairsMesh.setOffset((camera.getWorldWidth() / 2.0f) - (42.0f / 2.0f),
        -190.0f);
    setTopColors(new Color(0.9647059f, 0.8156863f, 0.31764707f, 1.0f),
        new Color(0.64705884f, 0.39607844f, 0.2784314f, 1.0f),
        new Color(0.33333334f, 0.17254902f, 0.14117648f, 1.0f));
    setBottomColors(new Color(0.17777778f, 0.22666667f, 0.42222223f, 1.0f),
        new Color(0.039215688f, 0.047058824f, 0.09803922f, 1.0f),
        new Color(0.039215688f, 0.047058824f, 0.09803922f, 1.0f));
    setMidColors(new Color(0.40444446f, 0.58666664f, 0.72444445f, 1.0f),
        new Color(0.03137255f, 0.23529412f, 0.36862746f, 1.0f),
        new Color(0.03137255f, 0.23529412f, 0.36862746f, 1.0f));
    this.nightColor.set(0.33777776f, 0.42666668f, 0.5511111f, 1.0f);
    this.starfieldTexture =
        ((GameResources) postProcessor.game.sceneLoader.getResourceManager()).getTexture("starfield.png");
    // With nightAmount still 0 and a second weight of 0, both linear blends return their start
    // values, so the gradient starts as the top set.
    updateBlend(this.nightAmount, 0.0f);
    this.reflectionBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
        (int) (Gdx.graphics.getWidth() * 1.01f), (int) (Gdx.graphics.getHeight() * 0.3f),
        false);
    // World units per pixel; multiplying back gives a reflection view as wide as the world and
    // about 30% of its height, e.g. a 480×853 world gives roughly 480×256.
    float viewScaleX = camera.getWorldWidth() / Gdx.graphics.getWidth();
    float viewScaleY = camera.getWorldHeight() / Gdx.graphics.getHeight();
    this.reflectionCamera = new com.badlogic.gdx.utils.viewport.ExtendViewport(
        (viewScaleX * Gdx.graphics.getWidth()),
        (viewScaleY * ((int) (Gdx.graphics.getHeight() * 0.3f))));
    this.reflectionCamera.update(this.reflectionBuffer.getWidth(),
        this.reflectionBuffer.getHeight(), true);
    this.skyLayer = new CloudLayer(postProcessor, camera, batch);
  }

  /**
   * Creates four emitter entities used as animatable values: ladder and hole alpha come from the
   * stored config (0 when unset) and both sky values start at 1.0. apply reads these entities, so
   * this must run before the first apply.
   */
  public void createLadderAndHole() {
    this.ladderEntity =
        ParticleEmitterComponent.createEmitter(this.postProcessor.game);
    this.ladderEntity.getComponent(ParticleEmitterComponent.class).emitter.alpha =
        this.postProcessor.game.dataSource.getConfigFloat("ladderAlpha", 0.0f);
    this.holeEntity =
        ParticleEmitterComponent.createEmitter(this.postProcessor.game);
    this.holeEntity.getComponent(ParticleEmitterComponent.class).emitter.alpha =
        this.postProcessor.game.dataSource.getConfigFloat("holeAlpha", 0.0f);
    this.skyAlphaA =
        ParticleEmitterComponent.createEmitter(this.postProcessor.game);
    this.skyAlphaB =
        ParticleEmitterComponent.createEmitter(this.postProcessor.game);
    this.alphaMapper.get(this.skyAlphaA).emitter.value = 1.0f;
    this.alphaMapper.get(this.skyAlphaB).emitter.value = 1.0f;
  }

  /**
   * Each colour's RGB, alpha ignored, goes through rgbToLab with tmpVector as input, and the
   * result is copied into the triple with set before the next conversion reuses tmpVector.
   */
  public void setTopColors(Color t1, Color t2, Color t3) {
    this.topGradient[0].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t1.r, t1.g, t1.b)));
    this.topGradient[1].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t2.r, t2.g, t2.b)));
    this.topGradient[2].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t3.r, t3.g, t3.b)));
  }

  /**
   * The mid triple is what the first weight of updateBlend moves toward.
   */
  public void setMidColors(Color t1, Color t2, Color t3) {
    this.midGradient[0].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t1.r, t1.g, t1.b)));
    this.midGradient[1].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t2.r, t2.g, t2.b)));
    this.midGradient[2].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t3.r, t3.g, t3.b)));
  }

  /**
   * The bottom triple is what the second weight of updateBlend moves toward.
   */
  public void setBottomColors(Color t1, Color t2, Color t3) {
    this.bottomGradient[0].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t1.r, t1.g, t1.b)));
    this.bottomGradient[1].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t2.r, t2.g, t2.b)));
    this.bottomGradient[2].set(
        ColorSpaceConverter.rgbToLab(this.tmpVector.set(t3.r, t3.g, t3.b)));
  }

  // Writes into the shared blendedVertices array and returns it.
  private Vector3[] blendVertices(Vector3[] v1, Vector3[] v2, float t) {
    // Each component is start + (end - start) * t, e.g. 10 and 30 at t 0.25 give 15; v1[i] is read
    // before blendedVertices[i] is written, so v1 may be blendedVertices itself.
    this.blendedVertices[0].x =
        Interpolation.linear.apply(v1[0].x, v2[0].x, t);
    this.blendedVertices[0].y =
        Interpolation.linear.apply(v1[0].y, v2[0].y, t);
    this.blendedVertices[0].z =
        Interpolation.linear.apply(v1[0].z, v2[0].z, t);
    this.blendedVertices[1].x =
        Interpolation.linear.apply(v1[1].x, v2[1].x, t);
    this.blendedVertices[1].y =
        Interpolation.linear.apply(v1[1].y, v2[1].y, t);
    this.blendedVertices[1].z =
        Interpolation.linear.apply(v1[1].z, v2[1].z, t);
    this.blendedVertices[2].x =
        Interpolation.linear.apply(v1[2].x, v2[2].x, t);
    this.blendedVertices[2].y =
        Interpolation.linear.apply(v1[2].y, v2[2].y, t);
    this.blendedVertices[2].z =
        Interpolation.linear.apply(v1[2].z, v2[2].z, t);
    return this.blendedVertices;
  }

  /**
   * Blends top toward mid by the first weight, then that result toward bottom by the second. Both
   * calls return the shared scratch array, so currentGradient becomes that array and the second
   * call updates it in place. updateCameraPosition passes the night factor first and the camera
   * height weight second.
   */
  public void updateBlend(float topDayBlend, float nightBlend) {
    this.currentGradient =
        blendVertices(this.topGradient, this.midGradient, topDayBlend);
    applyVertexColors(blendVertices(this.currentGradient, this.bottomGradient,
        nightBlend));
  }

  /**
   * Converts the blended triple back with labToRgb and forces alpha 1. Colour 1 goes to both sides
   * of the ground/sky seam so the gradient is continuous there, and colour 2 is also handed to the
   * post-processor as its clear colour.
   */
  public void applyVertexColors(Vector3[] blended) {
    Vector3 rgb1 = ColorSpaceConverter.labToRgb(blended[0]);
    Vector3 rgb2 = ColorSpaceConverter.labToRgb(blended[1]);
    Vector3 rgb3 = ColorSpaceConverter.labToRgb(blended[2]);
    this.gradientColors[0].set(rgb1.x, rgb1.y, rgb1.z, 1.0f);
    this.gradientColors[1].set(rgb2.x, rgb2.y, rgb2.z, 1.0f);
    this.gradientColors[2].set(rgb3.x, rgb3.y, rgb3.z, 1.0f);
    this.groundMesh.setCorner(0, this.gradientColors[0]);
    this.groundMesh.setCorner(3, this.gradientColors[0]);
    this.groundMesh.setCorner(1, this.gradientColors[1]);
    this.groundMesh.setCorner(2, this.gradientColors[1]);
    this.skyMesh.setCorner(0, this.gradientColors[1]);
    this.skyMesh.setCorner(3, this.gradientColors[1]);
    this.skyMesh.setCorner(1, this.gradientColors[2]);
    this.skyMesh.setCorner(2, this.gradientColors[2]);
    this.postProcessor.setClearColor(this.gradientColors[2]);
  }

  @Override // com.gartevik.demolisher.render.PostProcessEffect
  public void apply() {
    Viewport camera = this.postProcessor.worldRenderer.camera;
    // Refreshes the night factor, gradient, clouds and rain before anything is drawn.
    updateCameraPosition();
    // Nothing below is drawn once the top of the view (centre y + half height) is at or below
    // -360.
    if (camera.getCamera().position.y + (camera.getWorldHeight() / 2.0f) > -360.0f) {
      // The full backdrop is drawn only while the view bottom (centre y - half height) is below
      // 800; higher up only the starfield is drawn.
      if (camera.getCamera().position.y < (camera.getWorldHeight() / 2.0f) + 800.0f) {
        this.batch.setColor(Color.WHITE);
        this.groundMesh.draw(this.batch);
        this.skyMesh.draw(this.batch);
        renderStarfield();
        this.stairsMesh.setAlpha(this.alphaMapper.get(this.ladderEntity).emitter.alpha);
        this.stairsMesh.draw(this.batch);
        // updateCameraPosition runs again right after the composite is obtained, so moon and bg1
        // are placed before its first draw.
        if (this.topBackground == null) {
          this.topBackground =
              this.postProcessor.game.renderCache.getCompositePool("top-background").obtainInstance();
          updateCameraPosition();
        }
        this.skyLayer.renderAll();
        // Render the scene into the reflection buffer, then draw it back with the heat-haze shader.
        this.batch.setProjectionMatrix(this.reflectionCamera.getCamera().combined);
        this.postProcessor.beginCapture(this.reflectionBuffer, true);
        // clearAndDrawNight draws topBackground, which is non-null here because it was obtained
        // just above.
        clearAndDrawNight();
        this.skyLayer.renderAll();
        this.postProcessor.endCapture(this.reflectionBuffer);
        // Back to the world camera so the captured strip is placed in world coordinates.
        this.batch.setProjectionMatrix(this.postProcessor.worldRenderer.camera.getCamera().combined);
        // Haze weakens with night: night 0.25 gives 0.75, night 1 gives 0, a negative factor keeps
        // full strength, and running rain sets it to 0.
        float heatStrength = this.nightAmount > 0.0f ? 1.0f - this.nightAmount : 1.0f;
        if (!this.rainStopped) {
          heatStrength = 0.0f;
        }
        this.shaderTime = this.postProcessor.time;
        this.batch.setShader(this.postProcessor.getShader("heat-haze"));
        this.postProcessor.getShader("heat-haze").setUniformf("u_time",
            this.shaderTime);
        this.postProcessor.getShader("heat-haze").setUniformf("strength",
            heatStrength);
        // The buffer's pixel size becomes world units, widened by 10 with x at -5 so it overhangs
        // 5 units on each side; e.g. world 480 on a 1080-pixel screen: a 1090-pixel buffer gives
        // about 484.4 + 10 units.
        float refScaleX = camera.getWorldWidth() / Gdx.graphics.getWidth();
        float refScaleY = camera.getWorldHeight() / Gdx.graphics.getHeight();
        this.postProcessor.drawBuffer(this.reflectionBuffer, -5.0f, 0.0f,
            (refScaleX * this.reflectionBuffer.getWidth()) + 10.0f,
            refScaleY * this.reflectionBuffer.getHeight());
        renderNightOverlay();
      } else {
        renderStarfield();
      }
      // Cloud rendering happens for any view whose top is above -360, whichever branch drew.
      this.skyLayer.render();
    }
    float alpha;
    // Only below the origin does depth count: |y| is weighted by inverseLerp against 200 and 1000;
    // at or above 0 the weight is 0.
    if (camera.getCamera().position.y < 0.0f) {
      alpha = MathHelper.inverseLerp(Math.abs(camera.getCamera().position.y), 200.0f, 1000.0f);
    } else {
      alpha = 0.0f;
    }
    float startSat = this.alphaMapper.get(this.skyAlphaA).emitter.value;
    float startExp = this.alphaMapper.get(this.skyAlphaB).emitter.value;
    // Night adds up to 0.4 saturation and 0.2 exposure, capped at 1: a start of 0.6 with night 0.5
    // gives 0.8, with night 1 gives 1.0.
    if (this.nightAmount > 0.0f) {
      startSat += 0.4f * this.nightAmount;
      startExp += 0.2f * this.nightAmount;
      if (startSat > 1.0f) {
        startSat = 1.0f;
      }
      if (startExp > 1.0f) {
        startExp = 1.0f;
      }
    }
    // These post-processor fields are set on every apply, including frames where the backdrop was
    // skipped.
    this.postProcessor.saturationBoost = MathHelper.lerp(alpha, startSat, 1.0f);
    this.postProcessor.exposure = MathHelper.lerp(alpha, startExp, 1.0f);
  }

  private void renderNightOverlay() {
    Viewport camera = this.postProcessor.worldRenderer.camera;
    float refScaleX = camera.getWorldWidth() / Gdx.graphics.getWidth();
    float refScaleY = camera.getWorldHeight() / Gdx.graphics.getHeight();
    // Pending sprites are sent before the night shader replaces the current one.
    this.batch.flush();
    ShaderProgram nightShader =
        this.postProcessor.getShader("night");
    this.batch.setShader(nightShader);
    nightShader.setUniformf("colorValue", this.nightColor);
    // The mix falls from 1.0 at night 0 to 0.2 at night 1.
    nightShader.setUniformf("mixValue",
        0.2f + ((1.0f - this.nightAmount) * 0.8f));
    // The hole is centred 1.5 units left of the view centre at y 30, 120 wide, with alpha from the
    // hole emitter.
    drawHoleSprite(this.postProcessor.game.sceneLoader.getResourceManager().getTextureRegion("game-menu-rocks-hole"),
        (camera.getWorldWidth() / 2.0f) - 1.5f, 30.0f, 120.0f,
        this.alphaMapper.get(this.holeEntity).emitter.alpha);
    this.batch.setShader(this.postProcessor.getDefaultShader());
  }

  private void renderStarfield() {
    float start;
    // Draws nothing unless night is above 0; alpha is inverseLerp(night, 0, 1) × 0.35.
    if (this.nightAmount > 0.0f) {
      this.batch.setShader(this.postProcessor.getShader("starfield"));
      this.starfieldTint.a =
          MathHelper.inverseLerp(this.nightAmount, 0.0f, 1.0f) * 0.35f;
      this.batch.setColor(this.starfieldTint);
      Viewport camera = this.postProcessor.worldRenderer.camera;
      float start2 = (camera.getCamera().position.y - (camera.getWorldHeight() / 2.0f));
      // The quad's bottom follows the view bottom but never goes below 90; it is 480 wide and one
      // view tall.
      if (start2 < 90.0f) {
        start = 90.0f;
      } else {
        start = start2;
      }
      this.batch.draw(this.starfieldTexture, 0.0f, start,
          480.0f, camera.getWorldHeight());
      // Flushes so the starfield quads use its shader and tint before both are reset.
      this.batch.flush();
      this.batch.setColor(Color.WHITE);
      this.batch.setShader(this.postProcessor.getDefaultShader());
    }
  }

  private void clearAndDrawNight() {
    // Runs inside the reflection capture: clears to a grey of 1 - night with zero alpha, e.g.
    // night 0.3 gives 0.7.
    Gdx.gl.glClearColor(1.0f - this.nightAmount, 1.0f - this.nightAmount,
        1.0f - this.nightAmount, 0.0f);
    // GL_COLOR_BUFFER_BIT
    Gdx.gl.glClear(16384);
    ShaderProgram nightShader =
        this.postProcessor.getShader("night");
    this.batch.setShader(nightShader);
    nightShader.setUniformf("colorValue", this.nightColor);
    // The mix falls from 1.0 at night 0 to 0.05 at night 1.
    nightShader.setUniformf("mixValue",
        0.05f + ((1.0f - this.nightAmount) * 0.95f));
    // The composite advances by the frame delta here, so its animation advances only on frames
    // that draw the reflection.
    this.postProcessor.game.gameWorld.overlayEffect.updateComposite(this.topBackground, Gdx.graphics.getDeltaTime());
    this.postProcessor.game.gameWorld.overlayEffect.drawComposite(this.topBackground,
        0.0f, 0.0f, 0.0f);
    this.batch.setShader(this.postProcessor.getDefaultShader());
  }

  private void drawHoleSprite(TextureRegion region, float centerX, float y, float width,
      float alpha) {
    // Height keeps the region's aspect: a 200×100 region drawn 120 wide is 60 tall, and x is
    // centerX - width / 2.
    float aspect = (float) region.getRegionHeight() / region.getRegionWidth();
    this.tintColor.a = alpha;
    this.batch.setColor(this.tintColor);
    this.batch.draw(region, centerX - (width / 2.0f), y, width,
        width * aspect);
    this.batch.setColor(Color.WHITE);
  }

  /**
   * Derives all camera-dependent state: night factor, moon and bg1 offsets, gradient blend, cloud
   * update by the frame delta and rain placement; apply calls it every frame.
   */
  public void updateCameraPosition() {
    Viewport camera = this.postProcessor.worldRenderer.camera;
    this.nightAmount =
        this.postProcessor.game.sceneLoader.getSystem(RainController.class).getNightFactor();
    if (this.topBackground != null) {
      // Moon y is 40 times and bg1 y 15 times the camera's inverseLerp between 0 and 100; the moon
      // also drops by night × 100, e.g. night 0.5 lowers it 50.
      this.topBackground.getItem("moon").y =
          MathHelper.inverseLerp(camera.getCamera().position.y, 0.0f, 100.0f) * 40.0f +
              (0.0f - (this.nightAmount * 100.0f));
      this.topBackground.getItem("moon").x = 0.0f + 0.0f;
      this.topBackground.getItem("bg1").y =
          MathHelper.inverseLerp(camera.getCamera().position.y, 0.0f, 100.0f) * 15.0f;
    }
    // The second weight comes from camera height between 1000 and 4000 and pulls the gradient
    // toward the bottom triple.
    updateBlend(this.nightAmount, MathHelper.inverseLerp(camera.getCamera().position.y, 1000.0f,
        4000.0f));
    this.skyLayer.update(Gdx.graphics.getDeltaTime());
    updateRainPosition();
  }

  public void fadeHoleIn() {
    // After the fade action finishes, holeAlpha "1.0" is stored so a later createLadderAndHole
    // starts the hole at full alpha.
    Actions.addAction(this.holeEntity,
        Actions.sequence(ActionFactory.createFadeOutEffect(1.0f, 3.0f),
            Actions.run(new Runnable() {
              @Override // java.lang.Runnable
              public void run() {
                BackgroundRenderer.this.postProcessor.game.dataSource.setConfig("holeAlpha", "1.0");
              }
            })));
  }

  public void startRain() {
    Vector3 pos =
        this.postProcessor.worldRenderer.getCamera().getCamera().position;
    // The rain effect spawns 500 units above the camera centre; tint actions with 0.6 and 0.8 then
    // act on the two sky emitters whose values apply takes as start saturation and exposure.
    this.rainEntity =
        this.postProcessor.game.cameraController.spawnEffect("rain-pe", pos.x,
            pos.y + 500.0f, 3.0f);
    Actions.addAction(this.skyAlphaA,
        ActionFactory.createTintEffect(0.6f, 0.0f, 2.0f));
    Actions.addAction(this.skyAlphaB,
        ActionFactory.createTintEffect(0.8f, 0.0f, 2.0f));
    // Places the effect at once, and rainStopped false switches the heat haze off.
    updateRainPosition();
    this.rainStopped = false;
  }

  public void stopRain() {
    // Removes the rain effect, sends both sky emitters back toward 1.0 and lets heat haze return.
    this.postProcessor.game.cameraController.removeEffect(this.rainEntity, 1.0f);
    Actions.addAction(this.skyAlphaA,
        ActionFactory.createTintEffect(1.0f, 0.0f, 2.0f));
    Actions.addAction(this.skyAlphaB,
        ActionFactory.createTintEffect(1.0f, 0.0f, 2.0f));
    this.rainStopped = true;
  }

  private void updateRainPosition() {
    Vector3 pos =
        this.postProcessor.worldRenderer.getCamera().getCamera().position;
    if (this.rainEntity != null) {
      // Rain sits 100 units above the view top.
      this.transformMapper.get(this.rainEntity).y =
          pos.y +
              (this.postProcessor.worldRenderer.getCamera().getWorldHeight() / 2.0f) +
              100.0f;
      // Visible while the camera centre is above -h (h = world height), with alpha 1 -
      // inverseLerp(y, 0, -h) so it fades as the camera descends below 0; below -h it is hidden.
      if (pos.y > -this.postProcessor.worldRenderer.getCamera().getWorldHeight()) {
        this.mainItemMapper.get(this.rainEntity).visible = true;
        this.tintMapper.get(this.rainEntity).color.a =
            1.0f - MathHelper.inverseLerp(pos.y, 0.0f,
                -this.postProcessor.worldRenderer.getCamera().getWorldHeight());
        return;
      }
      this.mainItemMapper.get(this.rainEntity).visible = false;
    }
  }

  public void dispose() {
    // Frees the reflection FrameBuffer's GL resources.
    this.reflectionBuffer.dispose();
  }
}
