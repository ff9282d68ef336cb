/*
 * Binds one row of a language picker to a LanguagesVO. build fills the flag and language-name
 * images from the project's texture regions and sets the checkmark and highlight from the player's
 * stored language. select and deselect later toggle those same two images together, and getId
 * returns the id captured at construction.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.LanguagesVO;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class LanguageItem {

    private final CompositeActor view;
    private final LanguagesVO language;

    private Image checkMark;
    private Image background;
    private String languageId;

    public LanguageItem(CompositeActor view, LanguagesVO language) {
        this.view = view;
        this.language = language;
        this.languageId = language.getId();
        build();
    }

    private void build() {
        checkMark = (Image) view.getItem("check");
        background = (Image) view.getItem("bg");
        Image flag = (Image) view.getItem("flag");
        Image langImage = (Image) view.getItem("lang");

        // The language-name image is resized to the region's pixel width and height, so it is
        // drawn unscaled.
        TextureRegion langTexture = new TextureRegion(MessageDispatcher.getGame().projectManager.getTextureRegion(language.getTextRegion()));
        langImage.setWidth(langTexture.getRegionWidth());
        langImage.setHeight(langTexture.getRegionHeight());
        flag.setDrawable(new TextureRegionDrawable(MessageDispatcher.getGame().projectManager.getTextureRegion(language.getFlagRegion())));
        langImage.setDrawable(new TextureRegionDrawable(langTexture));

        PlayerData gameData = MessageDispatcher.getGame().gameData;
        // The checkmark and background start visible only for the language matching
        // PlayerData.getLanguage2.
        if(gameData.getLanguage2().equals(language.id)){
            checkMark.setVisible(true);
            background.setVisible(true);
        }else{
            checkMark.setVisible(false);
            background.setVisible(false);
        }
    }

    /**
     * Shows the checkmark and highlight on this row only; no other item is touched.
     */
    public void select(){
        checkMark.setVisible(true);
        background.setVisible(true);
    }

    public void deselect(){
        checkMark.setVisible(false);
        background.setVisible(false);
    }

    public String getId() {
        return languageId;
    }
}
