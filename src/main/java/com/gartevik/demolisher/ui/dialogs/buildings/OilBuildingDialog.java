/*
 * Shows an oil building's dialog: a filling-speed label, a volume/limit label, a progress bar
 * keyed by the script's production id, a resource item and a no-oil marker, plus an electricity
 * indicator added to the header. createBody binds the body's views and getHeader creates the
 * electricity label, so both must run before refresh, boost, reposition or setElectricityLabel use
 * those fields. activate re-reads the labels, and onProductionChanged restarts the bar with a
 * speed-scaled duration.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.OilBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.PaletteColors;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class OilBuildingDialog extends BasicBuildingDialog<OilBuildingScript> {
    private Label fillingSpeedLabel;
    private Label capacityLabel;
    private CompositeActor progressBar;
    private ProgressBarScript2 progressScript;
    private CompositeActor body3;
    private CompositeActor resourceItem;
    private Label progressLabel;
    private CompositeActor noOilItem;
    private OilBuildingScript oilScript;
    private Label electricityLabel;

    public OilBuildingDialog(OilBuildingScript script) {
        super(script);
    }

    @Override
    protected CompositeActor createBody() {
        body3 = MessageDispatcher.getGame().stage.createActor("oilBuildingBody");
        bindViews();
        return body3;
    }

    /**
     * Keeps the script already cast to OilBuildingScript, and clears the progress label so the bar
     * starts with no text.
     */
    private void bindViews(){
        oilScript = (OilBuildingScript) script;
        fillingSpeedLabel = (Label) body3.getItem("fillingSpeed");
        capacityLabel = (Label) body3.getItem("capacity");

        progressBar = (CompositeActor) body3.getItem("oilProgressBar");
        progressScript = new ProgressBarScript2(MessageDispatcher.getGame(), script, ((OilBuildingScript) getScript()).productionId);
        progressBar.addScript(progressScript);
        progressLabel = (Label) progressBar.getItem("text");
        progressLabel.setText("");

        resourceItem = (CompositeActor) body3.getItem("resourceItem");
        noOilItem = (CompositeActor) body3.getItem("noOilItem");
    }

    @Override
    public void refresh(){
        super.refresh();
        int level = oilScript.getLevel() + 1;
        int capacity = oilScript.getVolumeLimit();
        float speed = oilScript.getEffectiveSpeed();

        // The speed is multiplied by 60 and rounded, then given an rpm suffix. While boosted, the
        // label shows the unboosted rate and the multiplier instead: speed 0.5 at multiplier 2
        // gives 0.25 × 60 = 15, shown as "15(x2.0)".
        String rpmStr = Integer.toString(Math.round(speed * 60)) + "rpm";
        String txt = rpmStr;
        if(script.isBoostActive()){
            txt = Integer.toString(Math.round(speed / getScript().getBlueprint().boost.getMultiplier() * 60)) + "(x" + Float.toString(getScript().getBlueprint().boost.getMultiplier()) + ")";

        }



        fillingSpeedLabel.setText(txt+" ");
        // upgrade() on the next line writes volume/limit text into this same label, so that text
        // is what stays.
        capacityLabel.setText(Integer.toString(capacity) + " R");
        upgrade();
    }

    public void upgrade(){
        // The script's selected index is read as the current volume. Zero hides the resource item,
        // and any other value is shown as its count.
        int volume = oilScript.getSelectedIndex();
        //resource item
        if (volume == 0) {
            resourceItem.setVisible(false);
        } else {
            resourceItem.setVisible(true);
            ((Label) resourceItem.getItem("costLbl")).setText(""+volume);
        }

        int totalVolume = oilScript.getVolumeLimit();
        capacityLabel.setText(volume + "/" + totalVolume);
        // Fill percentage, truncated: 40 of 50 gives 80 and turns the label red, and 39 of 50
        // gives 78 and keeps it white. With a limit of 0, a positive volume gives infinity, which
        // casts to Integer.MAX_VALUE (red), and a zero volume gives NaN, which casts to 0 (white).
        int percent = (int)(volume * 100.0F / totalVolume);
         if (percent >= 80) {
                capacityLabel.getStyle().fontColor = PaletteColors.RED;
            } else {
                capacityLabel.getStyle().fontColor = Color.WHITE;
            }
    }

    /**
     * The duration is the config's production time divided by speedMultiplier4, truncated: 120 at
     * 1.5 gives 80. The bar then restarts under productionId with that total.
     */
    public void onProductionChanged(OilBuildingScript.OilConfig config) {
        float speed = ((OilBuildingScript)this.getScript()).speedMultiplier4;
        int time = (int)((float)config.getProductionTime() / speed);
        this.progressScript.setTotal(time);
        this.progressScript.restart(((OilBuildingScript)this.getScript()).productionId);
    }

    /**
     * This method, reposition and setElectricityLabel all need getHeader to have run first,
     * because that is where electricityLabel is assigned.
     */
    public void boost(){
         electricityLabel.setColor(Color.WHITE);

    }

    public void reposition(){
         electricityLabel.setColor(PaletteColors.RED);
    }

    /**
     * The value is truncated toward zero, so 12.9 shows as 12.
     */
    public void setElectricityLabel(float total){
        electricityLabel.setText(""+(int)total);
    }

    @Override
    public void activate() {
        super.activate();
        refresh();
    }

    /**
     * Adds a clickable electricity indicator that opens the electricity usage dialog. The
     * indicator sits at the header's right edge, pushed out by 10 pixels converted to world
     * height, and the level label moves to its left with a 10-pixel gap converted to world width.
     */
    @Override
    protected CompositeActor getHeader() {
        CompositeActor header = super.getHeader();

        CompositeActor requireActor = MessageDispatcher.getGame().stage.createActor("electricityUsingIndicator");
        requireActor.addScript(new PressFeedbackScript());
        header.addActor(requireActor);
        requireActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MessageDispatcher.getGame().dialogManager.electricityUsageDialog.open();
                super.clicked(event, x, y);
            }
        });
        electricityLabel = (Label) requireActor.getItem("text");
        float offset = 10;
        float xo = GameContext.pixelsToWorldHeight(offset);
        float x = header.getWidth() - requireActor.getWidth() + xo;
        requireActor.setX(x);

        Label lvlLabel = header.getItem("lvl", Label.class);
        lvlLabel.setX(requireActor.getX() - lvlLabel.getWidth() - GameContext.pixelsToWorldWidth(10));
        return header;
    }

    /**
     * Claim is handled here and not passed to super: the script refreshes first, then the dialog
     * re-reads its labels.
     */
    @Override
    public void onButtonClicked(String id) {
        if(id.equals("Claim")){
            claim();
            refresh();
        }else {
            super.onButtonClicked(id);
        }
    }

    public void claim() {
            ((OilBuildingScript)script).refresh();
    }

    public ProgressBarScript2 getProgressScript() {
        return this.progressScript;
    }

    public void hideNoOilItem() {
        this.noOilItem.setVisible(false);
    }

    public void showNoOilItem() {
        this.noOilItem.setVisible(true);
    }

}
