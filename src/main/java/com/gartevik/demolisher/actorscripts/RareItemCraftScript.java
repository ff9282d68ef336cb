/*
 * Converts between "dust" and one chosen rare material in two modes. CREATE spends dust and yields
 * one item per dust_for_item_count dust, and DISPOSE turns items into dust one for one.
 * setMaterialId sets the material and refreshes icons, labels, slider range and buttons. The
 * slider's change listener recomputes the result amount, and updateButtons reads that label back
 * to enable or disable the buttons. commit applies the trade to game data, saves, refreshes this
 * view and the warehouse dialog, and sends an analytics event.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.ImageUtils;
import com.gartevik.demolisher.util.ParamMap;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class RareItemCraftScript implements MessageObserver, IActorScript {
    private final MainGame game;
    private CompositeActor actor;
    private CompositeActor gemIcon;
    private CompositeActor dustIcon;
    private CompositeActor swapButton;
    private CompositeActor createButton;
    private CompositeActor destroyButton;
    private Label resultNameLabel;
    private Label resultAmountLabel;
    private SliderScript amountChanger;
    private CompositeActor amountChangerActor;
    private CompositeActor rareToDustInfo;


    private String materialId;

    private enum Mode {
        CREATE, DISPOSE
    }

    /**
     * Starts in CREATE; toggleMode flips between the two modes and calls refresh.
     */
    private Mode mode = Mode.CREATE;
    /**
     * Captured once in init from the editor layout; refresh moves the icons to these points, so
     * they must be computed before any refresh runs.
     */
    private Vector2 gemCenter;
    private Vector2 dustCenter;

    public RareItemCraftScript(final MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor item) {
        actor = item;
        rareToDustInfo = actor.getItem("rareToDustInfo", CompositeActor.class);
        gemIcon = actor.getItem("gemIcon", CompositeActor.class);
        dustIcon = actor.getItem("dustIcon", CompositeActor.class);

        swapButton = actor.getItem("swapBtn", CompositeActor.class);
        swapButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                toggleMode();
            }
        });
        createButton = actor.getItem("createBtn", CompositeActor.class);
        createButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                commit();
            }
        });
        destroyButton = actor.getItem("destroyBtn", CompositeActor.class);
        destroyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                commit();
            }
        });

        resultNameLabel = actor.getItem("resultNameLbl", Label.class);
        resultAmountLabel = actor.getItem("resultAmountLbl", Label.class);


        amountChanger = new SliderScript();
        amountChangerActor = (CompositeActor) actor.getItem("amountChanger");
        amountChangerActor.addScript(amountChanger);
        // Every slider move updates the result label first, then the buttons, because
        // updateButtons parses that label.
        amountChanger.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                updateResultAmount();
                updateButtons();
            }
        });

        gemCenter = new Vector2(gemIcon.getX() + gemIcon.getWidth() / 2f, gemIcon.getY() + gemIcon.getHeight() / 2f);
        dustCenter = new Vector2(dustIcon.getX() + dustIcon.getWidth() / 2f, dustIcon.getY() + dustIcon.getHeight() / 2f);

        this.updateInfoLabel();
    }

    private void updateInfoLabel() {
        Label lbl = rareToDustInfo.getItem("lbl");
        // Fills the info text with the remote dust_for_item_count; onMessage rebuilds it when a
        // new remote config arrives.
        lbl.setText(MessageDispatcher.localize("$O2D_LBL_RARE_DUST_INFO", new Object[]{RemoteConfigConst.getConstIntValue("dust_for_item_count")}));
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
        refresh();
    }

    private void commit() {
        // In CREATE with dust_for_item_count 5 and 12 dust selected: amount = (int) 2.4 = 2 items,
        // and resultAmount = 2 / 0.2 = 10 dust charged, so the leftover 2 dust stay. In DISPOSE
        // both equal the slider value.
        int amount = (int) (amountChanger.getValue() * getRatio());
        int resultAmount = (int) (amount / getRatio());

        game.gameData.addMaterial(getSourceId(), -resultAmount);
        game.gameData.addMaterial(getTargetId(), amount);
        // Saves right after both balance changes, so storage holds the completed trade.
        game.dataSource.save();

        refresh();

        // Refreshes the warehouse dialog so its amounts match the new balances.
        MessageDispatcher.getGame().dialogManager.warehouseDialog.refresh();

        if (mode.equals(Mode.CREATE)) {
            AnalyticsListener.getInstance().trackEventTwoPairs("RARE_ITEM_CREATED",
                    "RARE_ITEM_NAME", materialId,
                    "SEGMENT_NUM", game.gameData.getMineData().currentSegment + ""
            );
        } else if (mode.equals(Mode.DISPOSE)) {
            AnalyticsListener.getInstance().trackEventTwoPairs("RARE_ITEM_DESTOYED",
                    "RARE_ITEM_NAME", materialId,
                    "SEGMENT_NUM", game.gameData.getMineData().currentSegment + ""
            );
        }
    }


    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"HIDE_TOOLTIP", "RESOURCE_AMOUNT_CHANGED", "REMOTE_CONFIG_RECEIVED"};
    }

    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("HIDE_TOOLTIP")) {
        } else if (message.equals("RESOURCE_AMOUNT_CHANGED")) {
            ParamMap map = (ParamMap) data;
            if (materialId != null) {
                if (materialId.equals(map.get("item_id"))) {
                }
            }
        }
        // Rebuilds the info text so it shows the new dust_for_item_count.
        if (message.equals("REMOTE_CONFIG_RECEIVED")) {
            this.updateInfoLabel();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }



    private void refresh() {
        // The gem icon shows materialId's region in both modes; only its position changes.
        ImageUtils.applyRegion(gemIcon.getItem("img", Image.class), UiTextureCache.findRegion(materialId));

        // In CREATE the icons trade places: dustIcon moves to the gem center and gemIcon to the
        // dust center. DISPOSE puts each back at its own center.
        centerActorAt(getTargetActor(), gemCenter);
        centerActorAt(getSourceActor(), dustCenter);

        resultNameLabel.setText(game.saveData.materials.get(getTargetId()).getTitle());
        refreshResult();
        updateButtons();
    }

    private void refreshResult() {
        // The range runs from 0 to the whole source balance, and the slider starts at the maximum,
        // so by default everything is converted.
        amountChanger.setMinValue(0);
        amountChanger.setMaxValue(game.gameData.getMaterialAmount(getSourceId()));
        amountChanger.setValue(game.gameData.getMaterialAmount(getSourceId()));
        updateResultAmount();
    }

    private void updateResultAmount() {
        // Truncates toward zero; for example, 7 dust at ratio 0.2 gives 1.4 and shows 1.
        int amount = (int) (amountChanger.getValue() * getRatio());
        resultAmountLabel.setText(String.valueOf(amount));
    }


    private void toggleMode() {
        if (mode.equals(Mode.DISPOSE)) {
            mode = Mode.CREATE;
        } else {
            mode = Mode.DISPOSE;
        }
        refresh();
    }

    private void updateButtons() {
        // Only the button for the current mode is visible; both share commit.
        if (mode.equals(Mode.CREATE)) {
            createButton.setVisible(true);
            destroyButton.setVisible(false);
        } else {
            createButton.setVisible(false);
            destroyButton.setVisible(true);
        }

        // When the result would be 0, for example fewer than dust_for_item_count dust in CREATE,
        // both buttons are tinted red and stop taking touches.
        if (Integer.parseInt(resultAmountLabel.getText().toString()) <= 0) {
            ActorTint.tintRedRecursive(createButton);
            createButton.setTouchable(Touchable.disabled);
            ActorTint.tintRedRecursive(destroyButton);
            destroyButton.setTouchable(Touchable.disabled);
        } else {
            ActorTint.tintDefaultRecursive(createButton);
            createButton.setTouchable(Touchable.enabled);
            ActorTint.tintDefaultRecursive(destroyButton);
            destroyButton.setTouchable(Touchable.enabled);
        }
    }

    /**
     * DISPOSE spends the material and CREATE spends dust; getTargetId is the mirror of this.
     */
    private String getSourceId() {
        return mode.equals(Mode.DISPOSE) ? materialId : "dust";
    }
    private String getTargetId() {
        return mode.equals(Mode.CREATE) ? materialId : "dust";
    }

    private CompositeActor getSourceActor() {
        return mode.equals(Mode.CREATE) ? gemIcon : dustIcon;
    }
    private CompositeActor getTargetActor() {
        return mode.equals(Mode.CREATE) ? dustIcon : gemIcon;
    }


    // items gained per unit of the source resource
    private float getRatio() {
        // In DISPOSE one item gives one dust.
        return mode.equals(Mode.CREATE) ? 1f / RemoteConfigConst.getConstIntValue("dust_for_item_count") : 1;
    }

    /**
     * Sets the bottom-left corner from the actor's own size, so its center lands on the point.
     */
    private void centerActorAt(Actor actor, Vector2 point){
        actor.setX(point.x - actor.getWidth()/2f);
        actor.setY(point.y - actor.getHeight()/2f);
    }
}
