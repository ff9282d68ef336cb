/*
 * Holds static debug-overlay state: an enabled flag, a debug level, a text buffer and a named node
 * tree rooted at "Whole". dispose releases the graphics objects held in the static fields.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class DebugOverlay {

    private static com.badlogic.gdx.graphics.g2d.SpriteBatch font;
    private static com.badlogic.gdx.graphics.Texture texture;
    private static com.badlogic.gdx.graphics.g2d.BitmapFont batch;

    private static int debugLevel = 0;
    private static StringBuilder logBuffer = new StringBuilder();

    private static boolean visible = false;

    private static boolean enabled = false;

    private static Node root = new Node("Whole");


    private static class Node {
        /**
         * Static, so one highlight color instance is shared by every node.
         */
        private static Color highlightColor = new Color();
        Array<Node> children;
        boolean selected = false;
        String name;

        Node(String name) {
            children = new Array<Node>();
            this.name = name;
        }
    }


    public static void toggleEnabled() {
        enabled= !enabled;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public static void dispose() {
        // Only font is null-checked, and batch and texture are disposed right after it, so all
        // three must be assigned together.
        if(font == null) return;
        font.dispose();
        batch.dispose();
        texture.dispose();
    }


}
