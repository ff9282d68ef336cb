/*
 * Base for buildings stacked on floors above ground. It draws the composite at x 60 and y
 * buildingY plus a vertical offset, dims it while drawing is disabled or upgrading, and shows
 * "real"-tagged items only when the player holds that material. While drawing is disabled, update
 * measures how far the camera is from this floor's slot line and pushes a proportional offset to
 * the floor above or below, remembering that floor as neighbor.
 */
package com.gartevik.demolisher.logic.building.scripts;

import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.CompositeItem;

public abstract class TopgroundBuildingScript extends BuildingScript {

    /**
     * Kept here and copied into building.floor whenever a building exists.
     */
    private int floor;
    private float offset = 0F;
    /**
     * The floor that last received an offset from update; null when none did.
     */
    private TopgroundBuildingScript neighbor = null;

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
        applyFloor();
    }

    public void applyFloor() {
        // Skipped before a building is attached; applyFloor must be called again once it exists.
        if (building != null)
            building.floor = floor;
    }

    @Override
    public void drawBuilding(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch) {
        // The effect is obtained lazily from the blueprint's composite pool on the first draw.
        if(effect==null)
            effect = game.renderCache.getCompositePool(blueprint.renderTarget).obtainInstance();
        game.gameWorld.overlayEffect.draw(effect, 60, buildingY + offset, Gdx.graphics.getDeltaTime());
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (!isDrawEnabled()) {
            float targetOff = 0;
            // This local offset shadows the field and holds the camera y.
            float offset = game.getCamera().y;
            float lineY = buildingLogic.getSlotPosition(this.floor);
            this.offset = offset - lineY;
            // pass a proportional offset on to the neighbouring floor
            TopgroundBuildingScript script = null;
            // A camera above the line pushes the floor above, and one below pushes the floor
            // beneath, but never floor 0, since the lower branch needs floor - 1 >= 1.
            if(this.offset>0 && (this.floor +1<buildingLogic.getTopgroundCount())){
                script = buildingLogic.getTopgroundScript(this.floor+1);
                float nY = getBuildingY() + script.getBuildHeight() + getBuildHeight()/2 - 20;
                float depth = nY - lineY;
                // The neighbour moves the opposite way in proportion. An offset of 50 over a depth
                // of 200 gives coef 0.25, and a neighbour depth of 100 then yields -25.
                float coef = this.offset / depth;
                float nextLine = buildingLogic.getSlotPosition(script.getFloor());
                nY = getBuildingY() + script.getBuildHeight()/2 - 20;
                depth = nextLine - nY;
                targetOff = -coef*depth;
            } else if(this.offset<0 && (this.floor -1>=1)){
                script = buildingLogic.getTopgroundScript(this.floor-1);
                float nY = script.getBuildingY() + getBuildHeight()/2 - 20;
                float depth = nY - lineY;
                float coef = this.offset / depth;
                float nextLine = buildingLogic.getSlotPosition(script.getFloor());
                nY = script.getBuildingY() + getBuildHeight()+ script.getBuildHeight()/2 - 20;
                depth = nextLine - nY;
                targetOff = -coef*depth;
            }
            if(script!=null){
                script.setOffset(targetOff);
                neighbor = script;
            } else {
                // An offset of exactly 0, or a missing neighbour, snaps this floor back to 0.
                this.offset = 0F;
                neighbor = null;
            }
        } else {
            this.offset = 0F;
        }
    }

    public void setOffset(float off) {
        this.offset = off;
    }

    @Override
    public void draw(PostProcessor postProcessor, com.badlogic.gdx.graphics.g2d.Batch batch,float x , float y) {
        if(!isDrawEnabled() || isUpgrading())
            game.gameWorld.overlayEffect.dimmed=true;
        game.gameWorld.overlayEffect.draw(effect,x,y, Gdx.graphics.getDeltaTime());
        // Reset after drawing so the shared overlay does not dim whatever is drawn next.
        game.gameWorld.overlayEffect.dimmed=false;

    }

    @Override
    public float getBaseValue() {
        // The same x that drawBuilding uses.
        return 60;
    }

    @Override
    public float getCurrentSpeed() {
        // The same y that drawBuilding uses, including the offset a neighbour may have set.
        return getBuildingY() + offset;
    }

    @Override
    public void loadRenderer() {
        super.loadRenderer();
        refreshRealItems();
    }

    private void refreshRealItems() {
        for (int i = 0; i < effect.getItems().size; ++i) {
            CompositeItem item = (CompositeItem) effect.getItems().get(i);
            if(item.tags.contains("real",false)){
                // Items tagged "real" are visible only if the material with the item's identifier
                // has an amount above 0.
                effect.itemStates.get(item.identifier).visible = game.gameData.getMaterialAmount(item.identifier)>0;
            }
        }
    }

    @Override
    public float getBuildHeight() {
        return 210;
    }

    @Override
    public void onMessage(String type, Object payload) {
        super.onMessage(type, payload);
    }

    public TopgroundBuildingScript getNeighbor() {
        return neighbor;
    }

}
