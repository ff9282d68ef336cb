/*
 * Robolectric shadow for the libGDX Android backend's graphics class. isInAndroidSdk is false
 * because that class comes with libGDX rather than the Android SDK, and only checkGL20 is
 * replaced.
 */
package com.dralevia.deeptown;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's OpenGL ES under Robolectric, which has no EGL: libGDX's check for OpenGL ES 2.0 is
 * answered yes, so its view is made. No surface is ever created, so nothing draws.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
