/*
 * Shows an image fetched over HTTP, drawing a placeholder region until the download finishes. The
 * constructor starts a background thread that reads the response into a fixed buffer, decodes it
 * into a Pixmap and copies that into a power-of-two Pixmap. The Texture is then created on the
 * render thread via Gdx.app.postRunnable, because GL objects must be made there. draw uses the
 * texture once it is set; release disposes it and clears the field, after which the placeholder
 * shows again.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.net.NetworkPools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteImageActor extends com.badlogic.gdx.scenes.scene2d.ui.Image {

    /**
     * Set on the render thread when loading succeeds; null before that, after any failure and
     * after release.
     */
    public TextureRegion texture;
    public String url;
    public TextureRegion placeholder;
    /**
     * Size used to draw the loaded texture; the placeholder is drawn at its own size.
     */
    private float width;
    private float height;

    public RemoteImageActor (String url, float width, float height) {
        this.url = url;
        // Resolved at construction, so the game's project manager must be ready before this actor
        // is built.
        this.placeholder = MessageDispatcher.getGame().projectManager.getTextureRegion("ui-main-gear");
        this.width = width;
        this.height = height;
        startLoading();
    }

    public void startLoading () {
        // Skips work while a texture is loaded, so calling this again after release fetches the
        // image anew.
        if (texture == null) {
            new Thread(new Runnable() {
                @Override
                public void run () {
                    // Fixed 200 * 1024 = 204800 byte buffer; the read loop reports anything larger
                    // as a failure.
                    byte[] bytes = new byte[200 * 1024];
                    int nRead = downloadTo(bytes, url);
                    // Zero stands for every failure, including an empty response, so the
                    // placeholder stays in place.
                    if (nRead == 0) return;

                    // Decodes only the bytes actually read, offsets 0 to nRead.
                    final Pixmap p = new Pixmap(bytes, 0, nRead);
                    final int srcWidth = p.getWidth();
                    final int srcHeight = p.getHeight();
                    // E.g. a 300x150 image goes into a 512x256 pixmap; the region built later
                    // shows only the 300x150 corner.
                    int targetWidth = MathUtils.nextPowerOfTwo(p.getWidth());
                    int targetHeight = MathUtils.nextPowerOfTwo(p.getHeight());

                    // Copy into a power-of-two sized pixmap
                    final Pixmap pixmap = new Pixmap(targetWidth, targetHeight, p.getFormat());
                    pixmap.drawPixmap(p, 0, 0, 0, 0, p.getWidth(), p.getHeight());
                    p.dispose();

                    // Texture creation needs the GL context, so it is posted to the render thread,
                    // and the pixmap is disposed there after upload.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run () {
                            // The region covers only the source size at the top-left of the padded
                            // texture, hiding the padding.
                            texture = new TextureRegion(new Texture(pixmap), 0, 0, srcWidth, srcHeight);
                            pixmap.dispose();
                        }
                    });
                }

                private int downloadTo (byte[] bytes, String url) {
                    InputStream in = null;
                    HttpURLConnection conn = null;
                    try {
                        // The given url is first passed through NetworkPools.serverUrl, and the
                        // connection opens on the result.
                        url = NetworkPools.serverUrl(url);
                        // The connection is wrapped by Firebase Performance Monitoring
                        // instrumentation before use.
                        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                        conn.setDoInput(true);
                        conn.setDoOutput(false);
                        conn.setUseCaches(true);
                        conn.connect();

                        in = conn.getInputStream();

                        int total = 0;
                        int nRead;
                        // Reads until end of stream or a full buffer, appending at offset total each time.
                        while (total < bytes.length && (nRead = in.read(bytes, total, bytes.length - total)) != -1)
                            total += nRead;

                        // An image larger than the buffer is treated as a failed download.
                        if (total == bytes.length && in.read() != -1) return 0;

                        return total;
                    } catch (Exception e) {
                        return 0;
                    } finally {
                        // Runs on every path; closeQuietly does nothing for a null stream, which
                        // happens when the connection fails early.
                        StreamUtils.closeQuietly(in);
                    }
                }
            }).start();
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // super.draw first renders the Image's own drawable, if any; the texture or placeholder is
        // drawn on top.
        super.draw(batch, parentAlpha);
        if (texture != null) {
            // The loaded texture is stretched to the width and height given at construction, not
            // to the actor's size.
            batch.draw(texture, this.getX(), this.getY(), width, height);
        } else {
            batch.draw(placeholder,getX(),getY());
        }
    }

    /**
     * Texture disposal needs the GL context, so call this on the render thread; draw then falls
     * back to the placeholder.
     */
    public void release () {
        if (texture != null) {
            texture.getTexture().dispose();
            texture = null;
        }
    }
}
