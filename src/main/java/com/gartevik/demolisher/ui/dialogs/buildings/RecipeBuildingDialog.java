/*
 * Shows a recipe building's dialog: the selected slot's recipe with its ingredients,
 * stock-versus-need prices, output count, scaled duration and a progress bar. While the dialog is
 * active, small recipe icons are also laid over each slot in the game world. startSmelting,
 * stopSmelting and updatePrices take a slot index and change the panel only when it is the
 * script's selected slot. A picker's callback reaches selectRecipe, which stops, sets and restarts
 * the script's recipe. The overlay icons are five pre-created actors indexed by slot; they are
 * added to and removed from the HUD overlay group and repositioned every frame in act.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.actorscripts.PressFeedbackScript;
import com.gartevik.demolisher.actorscripts.ProgressBarScript2;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.RecipeProgressVO;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.logic.building.scripts.GreenHouseBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.RecipeBuildingScript;
import com.gartevik.demolisher.ui.dialogs.RecipeDialog;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.util.TimeCache;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class RecipeBuildingDialog extends BasicBuildingDialog<RecipeBuildingScript> {
    /**
     * Assigned in bindSelectedGroup and read in the constructor right after super returns, so
     * createBody must have run by then.
     */
    public CompositeActor smeltingProgressBar;
    public CompositeActor selectedIngredientGroup;
    private CompositeActor cancelButton;
    private Label materialLabel;
    private Image resultImage;
    private CompositeActor body4;
    private Label smeltTimeLabel;
    private Label smeltCountLabel;
    private Vector2 tmpPosition = new Vector2();
    /**
     * Five overlay actors indexed by slot. refreshActiveRecipes, act and clearActiveRecipes index
     * them up to the script's slot count, so that count must not exceed five.
     */
    private Array<CompositeActor> activeRecipeItems = new Array<>();
    /**
     * Read each time an icon is shown, so a change takes effect on the next show.
     */
    protected boolean showBackgrounds = true;
    private final RecipeBuildingScript recipeScript;
    public ProgressBarScript2 progressScript;

    public RecipeBuildingDialog(RecipeBuildingScript script) {
        super(script);
        this.recipeScript = script;
        // The bar is keyed by the recipe id of the slot selected at construction; restoreProgress
        // later switches the key with setKey.
        this.progressScript = new ProgressBarScript2(MessageDispatcher.getGame(), this.getScript(), script.recipeIds[script.selectedIndex]);
        this.smeltingProgressBar.addScript(this.progressScript);

        for(int i = 0; i < 5; ++i) {
            CompositeActor a = MessageDispatcher.getGame().stage.createActor("activeRecipeItem");
            this.activeRecipeItems.add(a);
        }
    }

    public void setBackgroundVisible(boolean value) {
        this.showBackgrounds = value;
    }

    protected CompositeActor createBody() {
        this.body4 = MessageDispatcher.getGame().stage.createActor("smeltingBuildingBody");
        this.bindSelectedGroup();
        return this.body4;
    }

    /**
     * Looks up the selected-ingredient group's views and wires three kinds of clicks: cancel stops
     * the current recipe, and each ingredient image and the result image open a tooltip for that
     * material.
     */
    private void bindSelectedGroup() {
        this.resultImage = (Image)((CompositeActor)this.body4.getItem("selectedIngGroup")).getItem("resultImg");
        this.materialLabel = (Label)((CompositeActor)this.body4.getItem("selectedIngGroup")).getItem("material");
        this.smeltTimeLabel = (Label)((CompositeActor)this.body4.getItem("selectedIngGroup")).getItem("smeltTime");
        this.smeltCountLabel = (Label)((CompositeActor)this.body4.getItem("selectedIngGroup")).getItem("smeltCount");
        this.selectedIngredientGroup = (CompositeActor)this.body4.getItem("selectedIngGroup");
        this.cancelButton = (CompositeActor)this.selectedIngredientGroup.getItem("cancelBtn");
        CompositeActor btn = this.cancelButton;
        btn.addScript(new PressFeedbackScript());
        this.cancelButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                RecipeBuildingDialog.this.recipeScript.stopCurrentRecipe(true);
            }
        });

        for(int i = 0; i < 3; ++i){
            Image ingredientImg = selectedIngredientGroup.getItem("ingridient" + i, Image.class);

            // The loop index is copied into an effectively final local so the anonymous listener
            // can capture it.
            int finalI = i;

            ingredientImg.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // Reads ingredient finalI of the recipe that is current when clicked.
                    // showRecipe hides ingredient images beyond the recipe's count, and scene2d
                    // does not hit-test invisible actors, so the index stays inside
                    // ingredientsList.
                    String ingridient = recipeScript.getCurrentRecipe().ingredientsList.get(finalI);
                    String imagePath = MessageDispatcher.getGame().saveData.materials.get(ingridient).getRegionName(UiTextureCache.PREFIX);
                    MessageDispatcher.getGame().soundEffects.tooltip.show(body4, ingredientImg, Tooltip.Direction.top, imagePath, MessageDispatcher.getGame().saveData.materials.get(ingridient).getTitle(), MessageDispatcher.getGame().saveData.materials.get(ingridient).getDescription());
                }
            });

        }

        Image resultImg = this.selectedIngredientGroup.getItem("resultImg", Image.class);
        resultImg.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                String recipeName = recipeScript.getCurrentRecipe().name;
                String imagePath = MessageDispatcher.getGame().saveData.materials.get(recipeName).getRegionName(UiTextureCache.PREFIX);

                MessageDispatcher.getGame().soundEffects.tooltip.show(body4, resultImg, Tooltip.Direction.top, imagePath, MessageDispatcher.getGame().saveData.materials.get(recipeName).getTitle(), MessageDispatcher.getGame().saveData.materials.get(recipeName).getDescription());

            }
        });
        this.smeltingProgressBar = (CompositeActor)this.body4.getItem("smeltingProgressBar");
    }

    public void upgrade() {
        if (this.active && this.recipeScript.refreshEnabled) {
            this.refreshActiveRecipes();
        }

    }

    /**
     * A button whose id equals the script's recipe type toggles the picker: it closes the generic
     * recipe list if that list is shown, and otherwise opens a picker through boost. All other ids
     * go to super.
     */
    public void onButtonClicked(String id) {
        if (id.equals(((RecipeBuildingScript)this.script).getRecipeType())) {
            if (MessageDispatcher.getGame().dialogManager.recipeListDialog.shown) {
                MessageDispatcher.getGame().dialogManager.recipeListDialog.close();
            } else {
                this.boost();
            }
        } else {
            super.onButtonClicked(id);
        }

    }

    public void boost() {
        // Greenhouses open their own picker, with the greenhouse's sellables on a buy tab; other
        // buildings use the generic recipe dialog. Both callbacks select into the current slot.
        if(script instanceof GreenHouseBuildingScript){
            MessageDispatcher.getGame().dialogManager.recipeBuyListDialog.show(this.recipeScript, this.getTableHeight(), new RecipeDialog.RecipeCallback() {
                public void onRecipeSelected(RecipeVO vo) {
                    RecipeBuildingDialog.this.selectRecipe(vo, true, recipeScript.selectedIndex);
                }
            }, ((GreenHouseBuildingScript)script).getSellableTable().sellables);
        }else {

            MessageDispatcher.getGame().dialogManager.recipeListDialog.showRecipes(this.recipeScript, this.getTableHeight(), new RecipeDialog.RecipeCallback() {
                public void onRecipeSelected(RecipeVO vo) {
                    RecipeBuildingDialog.this.selectRecipe(vo, true, recipeScript.selectedIndex);
                }
            });
        }
    }

    /**
     * Shows the selected recipe's time divided by the effective speed, truncated: 600 at speed 1.5
     * gives 400 before formatting. Speeds above 1 color the time cyan. Nothing changes when the
     * selected slot holds no recipe.
     */
    public void reposition() {
        if (this.recipeScript.recipes[this.recipeScript.selectedIndex] != null) {
            float speed = ((RecipeBuildingScript)this.script).getEffectiveSpeed();
            this.smeltTimeLabel.setText(TimeCache.formatHms((int)((float)this.recipeScript.recipes[this.recipeScript.selectedIndex].time / speed)));
            if (speed > 1.0F) {
                this.smeltTimeLabel.setColor(PaletteColors.CYAN);
            } else {
                this.smeltTimeLabel.setColor(Color.WHITE);
            }
        }

    }

    /**
     * With autostart, order matters: the running recipe is stopped before the new one is set, and
     * it is started only after it is shown. Without autostart, only the script's current recipe
     * and the panel change; startSmelting uses this to redraw the panel without stopping the
     * script.
     */
    public void selectRecipe(RecipeVO recipe, boolean autostart, int recipeIndex) {
        this.selectedIngredientGroup.setVisible(true);
        if (autostart) {
            this.recipeScript.stopCurrentRecipe(false);
        }

        this.recipeScript.setCurrentRecipe(recipe);
        this.showRecipe(recipe);
        if (autostart) {
            this.recipeScript.startRecipe();
        }

        if (this.active && this.recipeScript.refreshEnabled) {
            this.refreshActiveRecipes();
        }

    }

    public void showRecipe(RecipeVO recipe) {
        this.reposition();
        // The output count reads "x1" for a single item and, for example, "3pcs" for three.
        if (recipe.amount == 1) {
            this.smeltCountLabel.setText("x" + recipe.amount);
        } else {
            this.smeltCountLabel.setText(recipe.amount + "pcs");
        }

        int i = 0;
        int shownCount = 0;

        // The layout holds ingredient, price and plus items numbered 0 to 2, so a recipe is
        // expected to list at most three ingredients.
        while (i < recipe.ingredientsList.size) {
            String ingName = recipe.ingredientsList.get(i);
            Image ing = (Image)this.selectedIngredientGroup.getItem("ingridient" + i);
            Label lblPrice = (Label)this.selectedIngredientGroup.getItem("lblPrice" + i);
            com.badlogic.gdx.graphics.g2d.TextureRegion ingImg = UiTextureCache.findRegion(recipe.ingredientsList.get(i));
            ing.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(ingImg));
            // Short stock shows have/need in red, for example "3/5". Enough stock shows need/need
            // in white, for example "5/5" when 8 are held.
            if (MessageDispatcher.getGame().gameData.getMaterialAmount(ingName) < recipe.ingredientsMap.get(ingName)) {
                lblPrice.setColor(PaletteColors.RED);
                lblPrice.setText(MessageDispatcher.getGame().gameData.getMaterialAmount(ingName) + "/" + recipe.ingredientsMap.get(ingName));
            } else {
                lblPrice.setColor(Color.WHITE);
                lblPrice.setText(recipe.ingredientsMap.get(ingName) + "/" + recipe.ingredientsMap.get(ingName));
            }

            ++i;
            ++shownCount;
        }

        // Shows the first shownCount ingredient and price pairs and hides the rest.
        for(int k = 0; k < 3; ++k) {
            Image ing = (Image)this.selectedIngredientGroup.getItem("ingridient" + k);
            Label lblPrice = (Label)this.selectedIngredientGroup.getItem("lblPrice" + k);
            if (k >= shownCount) {
                ing.setVisible(false);
                lblPrice.setVisible(false);
            } else {
                ing.setVisible(true);
                lblPrice.setVisible(true);
            }

            // Plus sign k sits between ingredients k and k+1. With two ingredients plusPrice0
            // shows and plusPrice1 hides, with three both show, and with one both hide.
            if (k + 1 < shownCount) {
                ((Image)this.selectedIngredientGroup.getItem("plusPrice" + k)).setVisible(true);
            } else if (k <= 1) {
                ((Image)this.selectedIngredientGroup.getItem("plusPrice" + k)).setVisible(false);
            }
        }

        this.resultImage.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(UiTextureCache.findRegion(recipe.name)));
        this.materialLabel.setText(recipe.getTitle());
    }

    public void refreshPrices(int slotIndex) {
        this.updatePrices(slotIndex);
    }

    /**
     * Changes only the selected slot's labels, and only when that slot has a recipe; the
     * formatting matches showRecipe.
     */
    public void updatePrices(int slotIndex) {
        if (slotIndex == this.recipeScript.selectedIndex && this.recipeScript.recipes != null && this.recipeScript.recipes[slotIndex] != null) {
            for(int i = 0; i < this.recipeScript.recipes[slotIndex].ingredientsList.size; ++i) {
                String ingName = this.recipeScript.recipes[slotIndex].ingredientsList.get(i);
                Label lblPrice = (Label)this.selectedIngredientGroup.getItem("lblPrice" + i);
                if (MessageDispatcher.getGame().gameData.getMaterialAmount(ingName) < this.recipeScript.recipes[slotIndex].ingredientsMap.get(ingName)) {
                    lblPrice.setColor(PaletteColors.RED);
                    lblPrice.setText(MessageDispatcher.getGame().gameData.getMaterialAmount(ingName) + "/" + this.recipeScript.recipes[slotIndex].ingredientsMap.get(ingName));
                } else {
                    lblPrice.setColor(Color.WHITE);
                    lblPrice.setText(this.recipeScript.recipes[slotIndex].ingredientsMap.get(ingName) + "/" + this.recipeScript.recipes[slotIndex].ingredientsMap.get(ingName));
                }
            }

        }
    }

    /**
     * For the selected slot only, the bar resumes and the panel shows the slot's recipe by name
     * without autostart. The total is the recipe time over speedMultiplier2, truncated.
     */
    public void startSmelting(int slotIndex) {
        if (slotIndex == this.recipeScript.selectedIndex) {
            this.progressScript.start();
            this.selectRecipe(this.recipeScript.getRecipeConfig().recipesByName.get(this.recipeScript.getRecipeName(slotIndex)), false, slotIndex);
            this.progressScript.setTotal((int)((float)this.recipeScript.recipes[slotIndex].time / this.recipeScript.speedMultiplier2));
        }

    }

    /**
     * For the selected slot only, pauses the bar and hides the recipe panel.
     */
    public void stopSmelting(int slotIndex) {
        if (slotIndex == this.recipeScript.selectedIndex) {
            this.progressScript.pause();
            this.selectedIngredientGroup.setVisible(false);
        }

    }

    /**
     * Rebuilds the panel for a slot from saved progress. A null recipe name clears the bar and
     * hides the panel. Otherwise an active slot clears the bar, while an inactive one gets the
     * slot's recipe time over speedMultiplier2 as its total and the slot's recipe id as its key
     * before the bar starts.
     */
    public void restoreProgress(int selectedIndex) {
        // slots must hold an entry at selectedIndex.
        RecipeProgressVO rp = this.recipeScript.progressData.slots.get(selectedIndex);
        if (rp.recipeName == null) {
            this.progressScript.clear();
            this.selectedIngredientGroup.setVisible(false);
        } else {
            RecipeVO recipe = this.recipeScript.getRecipeConfig().recipesByName.get(rp.recipeName);
            if (this.recipeScript.isSlotActive(selectedIndex)) {
                this.progressScript.clear();
            } else {
                RecipeVO[] recipes = this.recipeScript.recipes;
                String[] recipeKeys = this.recipeScript.recipeIds;
                float speedMultiplier2 = this.recipeScript.speedMultiplier2;
                // recipes[selectedIndex] is read directly here, so the slot's recipe must be set
                // whenever its saved progress names a recipe.
                this.progressScript.setTotal((int)((float)recipes[selectedIndex].time / speedMultiplier2));
                this.progressScript.setKey(recipeKeys[selectedIndex]);
                this.progressScript.start();
            }

            this.selectedIngredientGroup.setVisible(true);
            this.showRecipe(recipe);
            this.refreshPrices(selectedIndex);
        }

    }

    public void resumeSmelting() {
        this.restoreProgress(this.recipeScript.selectedIndex);
    }

    public void refresh() {
        super.refresh();
        this.reposition();
    }

    /**
     * On opening, the overlay icons are rebuilt when the script allows refreshes, and the script
     * then updates the progress bar.
     */
    public void activate() {
        super.activate();
        if (this.recipeScript.refreshEnabled) {
            this.refreshActiveRecipes();
        }

        this.recipeScript.updateProgressBar();
    }

    /**
     * Closing removes every overlay icon from the HUD.
     */
    public void deactivate() {
        super.deactivate();
        this.clearActiveRecipes();
    }

    /**
     * setSlotEmpty takes slot i's recipe icon off the overlay; setSlotFilled shows the recipe the
     * slot holds. Both act only while the dialog is active.
     */
    public void setSlotEmpty(int slotIndex) {
        if (this.active) {
            this.hideActiveRecipe(slotIndex);
        }
    }

    public void setSlotFilled(int slotIndex) {
        if (this.active) {
            this.showActiveRecipe(slotIndex, this.recipeScript.getRecipeName(slotIndex));
        }
    }

    /**
     * A slot with a recipe name has its icon shown, and a slot without one has its icon removed.
     */
    public void refreshActiveRecipes() {
        for(int i = 0; i < this.recipeScript.getSlotCount(); ++i) {
            String recipeName = this.recipeScript.getRecipeNameAt(i);
            if (recipeName != null) {
                this.showActiveRecipe(i, recipeName);
            } else {
                this.hideActiveRecipe(i);
            }
        }

    }

    /**
     * Runs every frame while active and refreshes are enabled. Each slot's world position is
     * fetched with the shared tmpPosition, put through the camera transform, and the icon is
     * centered on it. Icon visibility follows the script's draw flag.
     */
    public void act(float delta) {
        super.act(delta);
        if (this.active && this.recipeScript.refreshEnabled) {
            for(int i = 0; i < this.recipeScript.getSlotCount(); ++i) {
                Vector2 slotPosition = this.recipeScript.getSlotPosition(i, this.tmpPosition);
                GameContext.applyCameraTransform(slotPosition);
                CompositeActor a = this.activeRecipeItems.get(i);
                a.setPosition(slotPosition.x - a.getWidth() / 2.0F, slotPosition.y - a.getHeight() / 2.0F);
                if (this.recipeScript.isDrawEnabled()) {
                    a.setVisible(true);
                } else {
                    a.setVisible(false);
                }
            }
        }

    }

    /**
     * The icon is not touchable, so it does not catch taps meant for the world beneath. scene2d's
     * addActor first detaches an actor from its current parent, so showing an already shown slot
     * does not add it twice.
     */
    private void showActiveRecipe(int slotIndex, String recipeName) {
        CompositeActor a = this.activeRecipeItems.get(slotIndex);
        a.getItem("icon", Image.class).setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(UiTextureCache.findRegion(recipeName)));
        a.setTouchable(Touchable.disabled);
        if (!this.showBackgrounds) {
            a.getItem("bg").setVisible(false);
        } else {
            a.getItem("bg").setVisible(true);
        }

        MessageDispatcher.getGame().getGameScreen().hud.overlayGroup.addActor(a);
    }

    /**
     * removeActor on an actor that is not in the overlay group returns false and changes nothing,
     * so hiding an empty slot has no effect.
     */
    private void hideActiveRecipe(int i) {
        MessageDispatcher.getGame().getGameScreen().hud.overlayGroup.removeActor(this.activeRecipeItems.get(i));
    }

    private void clearActiveRecipes() {
        for(int i = 0; i < this.recipeScript.getSlotCount(); ++i) {
            this.hideActiveRecipe(i);
        }

    }
}
