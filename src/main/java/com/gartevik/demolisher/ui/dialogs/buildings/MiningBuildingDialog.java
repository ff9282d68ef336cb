/*
 * Mining building dialog that adds an electricity indicator to the shared header, lists the
 * resources mined so far and animates a fill bar with a countdown. refresh reads speed and
 * capacity for the current level and rebuilds the resource row. activate calls it, and so does a
 * "Claim" press after claiming through the script. act redraws the bar every frame unless an alert
 * is active.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.crystal.CrystalCounter;
import com.gartevik.demolisher.logic.building.scripts.MiningBuildingScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MapValueSorter;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.UiTextureCache;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;

import java.util.LinkedHashMap;
import java.util.Map;

public class MiningBuildingDialog<T extends MiningBuildingScript> extends BasicBuildingDialog<T> {

	private Label miningSpeedLabel;

	private Label capacityLabel;
    
	/**
	 * The same script kept as the mining type for its gains, capacity and progress values.
	 */
	private MiningBuildingScript miningScript;

	private CompositeActor resContainer;

	private Label timerLabel;
	private Label electricityLabel;
	private CompositeActor electricityIndicator;
	private Image progressBarContainer;
	private MaskedBarActor progressBar;
	private MaskedNinePatch progressDrawable;

	/**
	 * Rows added to resContainer by the last refreshResources; they are removed and cleared before
	 * each rebuild.
	 */
	private Array<CompositeActor> resourceItems;

	private Label levelLabel2;

	public MiningBuildingDialog(T script) {
		super(script);
	}

    @Override
	protected CompositeActor createBody() {
		return MessageDispatcher.getGame().stage.createActor("miningBuildingBody");
	}

	@Override
	protected CompositeActor getHeader() {
		// The indicator sits at the header's right edge, shifted 10 px outward, with the level
		// label 10 px to its left; clicking the indicator opens the electricity usage dialog.
		CompositeActor header = super.getHeader();

		electricityIndicator = MessageDispatcher.getGame().stage.createActor("electricityUsingIndicator");
		electricityIndicator.addScript(new PressFeedbackScript());
		header.addActor(electricityIndicator);
		electricityIndicator.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				MessageDispatcher.getGame().dialogManager.electricityUsageDialog.open();
				super.clicked(event, x, y);
			}
		});

		electricityLabel = (Label) electricityIndicator.getItem("text");

		electricityIndicator.setX(header.getWidth() - electricityIndicator.getWidth() + GameContext.pixelsToWorldHeight(10));

		levelLabel2 = header.getItem("lvl",Label.class);
		levelLabel2.setX(electricityIndicator.getX() - levelLabel2.getWidth() - GameContext.pixelsToWorldWidth(10));

		return header;
	}

	public void setCostValue(float cost) {
		// The cost is truncated toward zero, so 12.9 shows as 12.
		electricityLabel.setText("" + (int) cost);
	}

	public void upgrade() {
		// Back to white for the normal state; boost sets the label red.
		electricityLabel.setColor(com.badlogic.gdx.graphics.Color.WHITE);
	}

	public void boost() {
		electricityLabel.setColor(PaletteColors.RED);
	}

	public void reposition() {
		// Shows the indicator again and moves the level label back 10 px left of it, undoing
		// hideElectricityIndicator.
		electricityIndicator.setVisible(true);
		levelLabel2.setX(electricityIndicator.getX() - levelLabel2.getWidth() - GameContext.pixelsToWorldWidth(10));
	}

	public void hideElectricityIndicator() {
		electricityIndicator.setVisible(false);
		// With the indicator hidden, the level label takes its place, right-aligned to the
		// indicator's right edge.
		levelLabel2.setX(electricityIndicator.getX() + electricityIndicator.getWidth() - levelLabel2.getWidth());
	}

    @Override
	public void init() {
		super.init();

		miningScript = (MiningBuildingScript) script;

		resContainer = (CompositeActor) getBody().getItem("resContainer");

		miningSpeedLabel = (Label) getBody().getItem("miningSpeed");
		capacityLabel = (Label) getBody().getItem("capacity");

		// The bar is a masked nine-patch laid over the container image at the same width and
		// raised 1 px; the timer label is then raised above the bar in z-order so the countdown
		// stays visible.
		progressDrawable = new MaskedNinePatch((TextureAtlas.AtlasRegion) MessageDispatcher.getGame().projectManager.getTextureRegion("ui-quests-progressbar-fill"), 1);
		progressBar = new MaskedBarActor(progressDrawable);
		progressBarContainer = (Image) getBody().getItem("progressBarContainer");
		progressBar.setWidth(progressBarContainer.getWidth());
		getBody().addActor(progressBar);
		progressBar.setPosition(progressBarContainer.getX(), progressBarContainer.getY() + GameContext.pixelsToWorldHeight(1));

		timerLabel = (Label) getBody().getItem("timerLbl");
		timerLabel.setText("");
		timerLabel.setZIndex(progressBar.getZIndex() + 1);
		
		resourceItems = new Array<>();
	}

    @Override
	public void refresh() {
		super.refresh();
		int level = miningScript.getLevel();
		int capacity = miningScript.getCapacity();
		// Speed is the "rps" value of the current level's upgrade config. With boost active the
		// multiplier is appended, so rps 5 and multiplier 2.0 give "5(x2.0) RPM".
		int rpm = getScript().getBlueprint().upgrades.get(level).config.getInt("rps");
		String rpmText =  Integer.toString((int)rpm);
        String rpmLabel = script.isBoostActive() ? Integer.toString((int)rpm)+"(x"+Float.toString(getScript().getBlueprint().boost.getMultiplier())+")" : rpmText;
		
		miningSpeedLabel.setText(rpmLabel + " RPM");
		// Provisional; refreshResources below overwrites it with the stored total over capacity.
		capacityLabel.setText(Integer.toString((int)capacity) + " R");

		refreshResources();
	}

	public void refreshResources() {
		int totalResources = 0;

		// Both branches clear the old rows first, so an empty gains map leaves the row empty and
		// the total at 0.
		if(miningScript.getGains().size() == 0) {
			clearResourceItems();
			
		} else {
			clearResourceItems();
			
			int size = miningScript.getGains().size();
			LinkedHashMap sorted = MapValueSorter.sortByValue(miningScript.getGains(), false);
			// The sorted copy must hold every gain; on a size mismatch an Error is thrown and no
			// rows are built.
			if(size != sorted.size()) {
				throw new Error("Wrong map sorting in " + this.getClass().getName());
			}
			int colNr = 0;
			for (Object aSortedSet : sorted.entrySet()) {
				Map.Entry<String, CrystalCounter> entry = (Map.Entry<String, CrystalCounter>) aSortedSet;

				String id = entry.getKey();
				CrystalCounter resource = entry.getValue();
				totalResources += resource.getCount();
				
				CompositeActor resourceCompActor = MessageDispatcher.getGame().stage.createActor("resourceItem");
				Image resIcon = (Image) resourceCompActor.getItem("img");
				TextureRegion reg = UiTextureCache.findRegion(id);
				resIcon.setDrawable(new TextureRegionDrawable(reg));
				
				Label costLabel = (Label) resourceCompActor.getItem("costLbl");
				costLabel.setText(Integer.toString((int)resource.getCount()));
				
				// Rows run left to right in sorted order, each one row width further along,
				// starting 10 px in and centred vertically 15 px low.
				resourceCompActor.setX(GameContext.pixelsToWorldWidth(10) + colNr*resourceCompActor.getWidth());
				resourceCompActor.setY(resContainer.getHeight()/2-resourceCompActor.getHeight()/2 - GameContext.pixelsToWorldHeight(15));
				
				resContainer.addActor(resourceCompActor);
				resourceItems.add(resourceCompActor);
				
				colNr++;
			}
		}

        int capacity = miningScript.getCapacity();

		capacityLabel.setText(totalResources + "/" + capacity);
        // The fill ratio is truncated to a whole percent; at 80 or more, as with 40 of 50, the
        // label style's font colour is set to red-orange, otherwise to white.
        float totalPercentage = (int)((float)totalResources * 100.0f / (float)capacity);

        if (totalPercentage >= 80) {
            capacityLabel.getStyle().fontColor = new com.badlogic.gdx.graphics.Color(0.9607843f,0.14901961f,0.03529412f,1);
        } else {
            capacityLabel.getStyle().fontColor = com.badlogic.gdx.graphics.Color.WHITE;
        }
	}

	private void clearResourceItems() {
		for(CompositeActor item: resourceItems) {
			item.remove();
		}
		resourceItems.clear();
	}

    @Override
	public void activate() {
		super.activate();
		refresh();
	}

    @Override
	public void act(float delta) {
		super.act(delta);

		MainGame game = MessageDispatcher.getGame();

        // Bar and timer updates are skipped while the alert manager is active.
        boolean sceenLoaded = game.alertManager.isActive();
        if (!sceenLoaded) {

            // With capacity left, fill width is (baseX + baseY) times the container width and the
            // countdown is (1 - baseY) / effective rate seconds, truncated; baseY 0.25 at rate
            // 0.05 shows 15 s. Otherwise the bar is full and the timer text is left unchanged.
            if (miningScript.hasCapacity()) {
                progressBar.setFillWidth((miningScript.getBaseX() + miningScript.getBaseY()) * progressBarContainer.getWidth());
                float speed = miningScript.getEffectiveRate();
                timerLabel.setText(TimeCache.formatDuration((int) ((1f - miningScript.getBaseY()) / speed)));
            } else {
                progressBar.setFillWidth(progressBarContainer.getWidth());
            }
        }
	}

	@Override
	public void onButtonClicked(String button) {
		// Claim plays its sound, claims through the script and refreshes so the emptied store
		// shows at once; other buttons go to the base class.
		if(button.equals("Claim")) {
			MessageDispatcher.getGame().lifecycle.playSound("mining_claim");
			claimResources();
			refresh();
		} else {
            super.onButtonClicked(button);
        }
	}

	public void claimResources() {
		// Claim requested resources
		((MiningBuildingScript) script).claim();
	}
}
