// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.resources;

/**
 * A font name with a size, usable as a map key.
 */
public class FontSizePair {
    public String fontName;
    public int fontSize;

    public FontSizePair(String fontName, int fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FontSizePair)) return false;
        FontSizePair pair = (FontSizePair) other;
        return fontSize == pair.fontSize && (fontName == null ? pair.fontName == null : fontName.equals(pair.fontName));
    }

    @Override
    public int hashCode() {
        return (fontName == null ? 0 : fontName.hashCode()) * 31 + fontSize;
    }

    @Override
    public String toString() {
        return fontName + "_" + fontSize;
    }
}
