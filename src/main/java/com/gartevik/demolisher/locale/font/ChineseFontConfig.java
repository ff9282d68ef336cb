/*
 * Generates a font from one TrueType file with FreeType and queues it with the AssetManager,
 * mapping each requested UI size to its own pixel size and border. queueFont fills one
 * BitmapFontParameter with per-size generator settings and per-size font data whose wrapping goes
 * through findLineBreak, which consults the two punctuation tables.
 */
package com.gartevik.demolisher.locale.font;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.loaders.BitmapFontLoader;
import com.gartevik.demolisher.assets.GameResources;
import com.uwsoft.editor.renderer.resources.FontSizePair;

import java.util.HashMap;

public class ChineseFontConfig extends FontConfig {
    /**
     * Maps the requested size, as a decimal string, to the FreeType pixel size; only 70, 60, 50
     * and 40 have entries, the sizes LocaleFontTable.loadFonts requests.
     */
    HashMap<String, Integer> fontSizes = new HashMap<>();

    public ChineseFontConfig()
    {
        this.fontFile = "localization.zh_HK/aura_zh_hk.ttf";
        this.androidMid = true;

        fontSizes.put("70", 39);
        fontSizes.put("60", 33);
        fontSizes.put("50", 28);
        fontSizes.put("40", 24);
    }


    @Override
    public void queueFont(AssetManager assets, Array<FontSizePair> sizes) {
        BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        param.fontSizes.addAll(sizes);
        FreeTypeFontGenerator.FreeTypeFontParameter gParams;

        for (FontSizePair fontSize : sizes) {
            gParams = new FreeTypeFontGenerator.FreeTypeFontParameter();
            gParams.incremental = true;
            // A requested 70 becomes 39 pixels; a size with no entry yields null, and unboxing it
            // into the int field throws a NullPointerException.
            gParams.size = fontSizes.get("" + fontSize.fontSize);
            gParams.minFilter = Texture.TextureFilter.Linear;
            gParams.magFilter = Texture.TextureFilter.Linear;
            // Sizes 70, 60 and 50 get a 3 pixel border; 40 is drawn without one.
            if (fontSize.fontSize > 40) {
                gParams.borderWidth = 3f;
                gParams.borderColor = new Color(0x423815ff);
            }

            // BitmapFont layout calls getWrapIndex when a line overflows, and this per-size font
            // data hands that choice to findLineBreak.
            FreeTypeFontGenerator.FreeTypeBitmapFontData fParams = new FreeTypeFontGenerator.FreeTypeBitmapFontData() {
                @Override
                public int getWrapIndex(Array<BitmapFont.Glyph> mGlyphArray, int glyphIndex) {
                    return findLineBreak(mGlyphArray, glyphIndex);
                }
            };
            // BitmapFontData measures x-height and cap height from these glyphs; both use the same
            // single character from this font.
            fParams.xChars = new char[]{'\u52a8'};
            fParams.capChars = new char[]{'\u52a8'};

            param.generatorParams.put(fontSize, gParams);
            param.fontParams.put(fontSize, fParams);
        }

        // Unlike the base class, the prefix names the TTF file itself and no atlas is set.
        param.fontPathPrefix = "fonts/android_mid/"+fontFile;
        param.generated = true;

        assets.load("data.localefont", GameResources.FontCache.class, param);
    }

    // Searches backwards for a wrap position that keeps punctuation attached to its neighbour.
    public static int findLineBreak(Array<BitmapFont.Glyph> mGlyphArray, int glyphIndex) {
        // Starting at glyphIndex means that when no position qualifies, the wrap stays where
        // layout proposed.
        int breakIndex = glyphIndex;
        // Walks left from glyphIndex-1 down to 1 and takes the first i where glyph i may start a
        // line, glyph i-1 may end one, and either has code 127 or above or glyph i is whitespace;
        // with two such letters at 3 and 4 and glyphIndex 5, 4 is returned.
        for (int i = glyphIndex - 1; i >= 1; --i) {
            int ch = mGlyphArray.get(i).id;
            if (isClosingPunctuation(ch)) {
                int prev = mGlyphArray.get(i - 1).id;
                if (isOpeningPunctuation(prev) && (ch >= 127 || prev >= 127 || Character.isWhitespace(ch))) {
                    breakIndex = i;
                    break;
                }
            }
        }
        return breakIndex;
    }

    // Returns false for characters that must not begin a line.
    private static boolean isClosingPunctuation(int ch) {
        // Every code point outside the listed cases may start a line.
        switch (ch) {
            case 0x0021:
            case 0x0025:
            case 0x0029:
            case 0x002c:
            case 0x002e:
            case 0x003a:
            case 0x003b:
            case 0x003e:
            case 0x003f:
            case 0x005d:
            case 0x007d:
            case 0x00a2:
            case 0x00a8:
            case 0x00b0:
            case 0x00b7:
            case 0x02c7:
            case 0x02c9:
            case 0x2015:
            case 0x2016:
            case 0x2019:
            case 0x201d:
            case 0x201e:
            case 0x201f:
            case 0x2020:
            case 0x2021:
            case 0x203a:
            case 0x2103:
            case 0x2236:
            case 0x3001:
            case 0x3002:
            case 0x3003:
            case 0x3006:
            case 0x3009:
            case 0x300b:
            case 0x300d:
            case 0x300f:
            case 0x3015:
            case 0x3017:
            case 0x301e:
            case 0xfe58:
            case 0xfe5a:
            case 0xfe5c:
            case 0xff01:
            case 0xff02:
            case 0xff05:
            case 0xff07:
            case 0xff09:
            case 0xff0c:
            case 0xff0e:
            case 0xff1a:
            case 0xff1b:
            case 0xff1f:
            case 0xff3d:
            case 0xff40:
            case 0xff5c:
            case 0xff5d:
            case 0xff5e:
                return false;
            default:
                return true;
        }
    }

    // Returns false for characters that must not end a line.
    private static boolean isOpeningPunctuation(int ch) {
        // Every code point outside the listed cases may end a line.
        switch (ch) {
            case 0x0024:
            case 0x0028:
            case 0x002a:
            case 0x002c:
            case 0x00a3:
            case 0x00a5:
            case 0x00b7:
            case 0x2018:
            case 0x201c:
            case 0x3008:
            case 0x300a:
            case 0x300c:
            case 0x300e:
            case 0x3010:
            case 0x3014:
            case 0x3016:
            case 0x301d:
            case 0xfe57:
            case 0xfe59:
            case 0xfe5b:
            case 0xff04:
            case 0xff08:
            case 0xff0e:
            case 0xff3b:
            case 0xff5b:
            case 0xffe1:
            case 0xffe5:
                return false;
            default:
                return true;
        }
    }
}
