/*
 * Builds the reactor building's dialog: a value label, a timed progress bar and three selectable
 * production slots whose cost and duration come from the reactor script's per-slot lists. Clicking
 * a slot marks it as selected, and pressing Start passes the selected index to the reactor script.
 * startProduction and restartProduction run the bar and lock the slots and the Start button; boost
 * clears the bar and unlocks them again. upgrade rewrites the slot costs with the current cost
 * multiplier.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.ProductionTimerItem;
import com.gartevik.demolisher.actorscripts.ProgressBarScript2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.NuclearReactorBuildingScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class NuclearReactorDialog extends BasicBuildingDialog<NuclearReactorBuildingScript> {
    /**
     * Set by createBody. It has no field initializer, so a value stored during the superclass
     * constructor is not reset when this class's initializers run.
     */
    private CompositeActor dialog;
    /**
     * Index sent to the reactor script when Start is pressed; it stays 0 until a slot is clicked.
     */
    private int selectedIndex = 0;
    private NuclearReactorBuildingScript reactorScript;
    private Label valueLabel;
    public ProgressBarScript2 progressScript;
    private Array<ProductionTimerItem> slots;


    /**
     * dialog must already hold the created body here, because its items are looked up as soon as
     * super returns.
     */
    public NuclearReactorDialog(NuclearReactorBuildingScript script) {
        super(script);
        reactorScript = script;
        valueLabel = (Label) dialog.getItem("val");
        valueLabel.setText("" + 20);

        CompositeActor progressBar = (CompositeActor) dialog.getItem("progressBar");
        progressScript = new ProgressBarScript2(MessageDispatcher.getGame(), getScript(), reactorScript.getProduceTimeKey());
        progressBar.addScript(progressScript);

        // Each slot cost is the base uranium cost times the cost multiplier, truncated toward
        // zero: a base of 15 at multiplier 1.5 gives 22.5, stored as 22. Slot i reads index i of
        // uraniumCosts and produceTimes, so both lists need at least three entries.
        int cost = (int) (reactorScript.uraniumCosts.get(0)*reactorScript.getCostMultiplier());
        ProductionTimerItem uraniumItem = new ProductionTimerItem(dialog.getItem("item_0", CompositeActor.class), cost, reactorScript.produceTimes.get(0));
        cost = (int) (reactorScript.uraniumCosts.get(1)*reactorScript.getCostMultiplier());
        ProductionTimerItem mineralItem = new ProductionTimerItem(dialog.getItem("item_1", CompositeActor.class), cost, reactorScript.produceTimes.get(1));
        cost = (int) (reactorScript.uraniumCosts.get(2)*reactorScript.getCostMultiplier());
        ProductionTimerItem antimatterItem = new ProductionTimerItem(dialog.getItem("item_2", CompositeActor.class), cost, reactorScript.produceTimes.get(2));

        // The position in slots is the slot index used by the click listeners, selectSlot and the
        // script's startProduction.
        slots = new Array<>();
        slots.add(uraniumItem);
        slots.add(mineralItem);
        slots.add(antimatterItem);

        reposition();
    }

    /**
     * Recomputes the three slot costs the same way the constructor does; durations stay as they
     * were.
     */
    public void upgrade() {
        int cost = (int) (reactorScript.uraniumCosts.get(0)*reactorScript.getCostMultiplier());
        slots.get(0).setCount(cost);
        cost = (int) (reactorScript.uraniumCosts.get(1)*reactorScript.getCostMultiplier());
        slots.get(1).setCount(cost);
        cost = (int) (reactorScript.uraniumCosts.get(2)*reactorScript.getCostMultiplier());
        slots.get(2).setCount(cost);

    }

    /**
     * This only wires clicks: each slot's root actor gets a listener that selects its own fixed
     * index. It runs once from the constructor, and every further call would add another listener
     * per slot.
     */
    private void reposition(){
        slots.get(0).getRootActor().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                selectSlot(0);
            }
        });

        slots.get(1).getRootActor().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                selectSlot(1);
            }
        });

        slots.get(2).getRootActor().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                selectSlot(2);
            }
        });
    }

    @Override
    protected CompositeActor createBody() {
        dialog = MessageDispatcher.getGame().stage.createActor("nuclearReactorBuildingDialog");
        onBodyCreated();
        return dialog;
    }

    private void onBodyCreated() {

    }

    /**
     * Clears the highlight on every slot before highlighting slot i, so at most one slot shows as
     * active; i must be 0 to 2.
     */
    public void selectSlot(int i) {
        selectedIndex = i;
        for (int j = 0; j < slots.size; j++) {
            slots.get(j).hideActive();
        }

        slots.get(i).showActive();
    }


    /**
     * Sets the total before restarting the timer under timerId, then locks slot choice and the
     * Start button until boost unlocks them.
     */
    public void startProduction(int produceTime, String timerId) {
        progressScript.setTotal(produceTime);
        progressScript.restart(timerId);
        disableSlots();
        disableButton("Start");
    }

    /**
     * Unlike startProduction, this resumes the bar under its current key without a restart, and it
     * starts the bar before setting the total.
     */
    public void restartProduction(int produceTime) {
        progressScript.start();
        progressScript.setTotal(produceTime);
        disableSlots();
        disableButton("Start");
    }


    public void boost() {
        progressScript.clear();
        enableSlots();
        enableButton("Start");
    }

    /**
     * Touchable.disabled keeps clicks from reaching the slot listeners, so the selection cannot
     * change while production runs.
     */
    private void disableSlots(){
        for (int j = 0; j < slots.size; j++) {
            slots.get(j).getRootActor().setTouchable(Touchable.disabled);
        }
    }

    private void enableSlots(){
        for (int j = 0; j < slots.size; j++) {
            slots.get(j).getRootActor().setTouchable(Touchable.enabled);
        }
    }

    @Override
    public void refresh(){
        super.refresh();
    }

    @Override
    public void activate() {
        super.activate();
        refresh();
    }

    /**
     * Start goes to the reactor script with the current selection first, and every id, Start
     * included, still reaches super afterwards.
     */
    @Override
    public void onButtonClicked(String id) {
        if (id.equals("Start")) {
            reactorScript.startProduction(selectedIndex);
        }
        super.onButtonClicked(id);
    }
}
