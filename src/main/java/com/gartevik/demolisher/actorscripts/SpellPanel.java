/*
 * A libGDX scene2d actor script runs a panel that appears in the MINE view mode. It lays out its
 * children against the stage width, wires a spells-dialog button and an upgrade button, and fills
 * four spell slots from the equipped spells. It registers with MessageDispatcher in init, shows or
 * hides on mode messages, and refreshes the upgrade button and the "new" badge on resource
 * messages. Slot dragging runs in stages: touchDown records the slot and its spell and sets
 * touchHeld; act counts 0.5 s of hold and calls startDrag to build an icon; the DragAndDrop source
 * hands out that icon; a drop on a highlight swaps the two slots' spells and saves. init must run
 * before act, refresh or the highlight methods, because they all use actors that init looks up.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.LevelsVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.ui.ParticleEffectActor;
import com.gartevik.demolisher.ui.SpineActor;
import com.gartevik.demolisher.ui.spell.SpellButtonScript;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.HashMap;

public class SpellPanel implements MessageObserver, IActorScript {
    public CompositeActor innerContent;
    private final MainGame game;
    private ModeProgressScript progressScript;
    private ZoneStatusScript plastScript;
    private CompositeActor plastInfo;
    private SpineActor machine;
    private com.badlogic.gdx.scenes.scene2d.ui.Image background;
    private ParticleEffectActor buildingUpgradePopup;
    private BouncingLabelScript notificationScript;
    private CompositeActor root;
    private CompositeActor spellsDialogBtn;
    private CompositeActor upgradeBtn;
    private CompositeActor progressBar;
    private com.badlogic.gdx.scenes.scene2d.Actor slotHighlight0;
    private com.badlogic.gdx.scenes.scene2d.Actor slotHighlight1;
    private com.badlogic.gdx.scenes.scene2d.Actor slotHighlight2;
    private com.badlogic.gdx.scenes.scene2d.Actor slotHighlight3;
    /**
     * Set by show and cleared by hide. act reads it every frame to decide whether root follows the
     * camera offset or is parked two heights below the stage.
     */
    private boolean panelOpen;
    private UpgradeCallback upgradeListener;
    private DragAndDrop dragAndDrop;
    /**
     * Set to true by the DragAndDrop source's dragStart, so the slot's touchUp knows DragAndDrop
     * owns the gesture and does not cancel it. touchUp clears it again for the next touch.
     */
    private boolean dropHandled;
    private boolean touchHeld;
    /**
     * Seconds that pointer 0 has been held on a slot. act raises it while touchHeld is true and
     * starts the drag at 0.5; touchUp and movement past the slop reset it to zero.
     */
    private float holdTimer;
    /**
     * True from startDrag until a drop, dragStop or cancelDrag. Both the source's dragStart and
     * each target's drag check it, so nothing is accepted unless a long press has built the icon.
     */
    private boolean dragActive;
    private com.badlogic.gdx.scenes.scene2d.ui.Image dragIcon;
    private SpellData draggedSpell;
    private Vector2 dragPosition;
    /**
     * Index 0 to 3 of the slot last pressed. Each drop target writes the displaced spell back into
     * this slot.
     */
    private int draggedSlot;
    private final com.badlogic.gdx.graphics.Color clearColor = com.badlogic.gdx.graphics.Color.WHITE;
    private final com.badlogic.gdx.graphics.Color dimColor = new com.badlogic.gdx.graphics.Color(0.2f, 0.2f, 0.2f, 1);
    private final com.badlogic.gdx.graphics.Color validColor = new com.badlogic.gdx.graphics.Color(0xCE841AFF);
    private final com.badlogic.gdx.graphics.Color invalidColor = new com.badlogic.gdx.graphics.Color(0xDF5438FF);
    /**
     * Starts above the 0.6 threshold in act, so the panel follows the camera on the first open
     * frame. BLOCK_DESTROYED drops it to 0, which pauses that repositioning for 0.6 s.
     */
    private float idleTimer = 10;

    public SpellPanel(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(final CompositeActor rootActor) {
        // Registration comes first, so the mode messages listed in getMessages reach show and
        // hide.
        MessageDispatcher.register(this);

        this.root = rootActor;
        // Stays hidden until a MODE_TARGETED message carries the MINE view mode.
        root.setVisible(false);

        innerContent = (CompositeActor) root.getItem("innerContent");
        // Horizontally centred against game.stage.getWidth(): with 720 and a width of 600, x is 60.
        innerContent.setX(game.stage.getWidth() / 2f - innerContent.getWidth() / 2f);

        background = (com.badlogic.gdx.scenes.scene2d.ui.Image) root.getItem("bg");
        // The background is stretched to the full stage width, while the content, progress bar and
        // zone info are centred with the same half-width formula.
        background.setWidth(game.stage.getWidth());

        root.setOriginX(root.getWidth() / 2f);
        root.setX(0);

        machine = (SpineActor) root.getItem("machine");
        // Machine x is half of root's width, not of the stage's, so it lines up with the root
        // origin set just above.
        machine.setX(root.getWidth() / 2f);
        machine.setY(GameContext.pixelsToWorldHeight(100));

        progressBar = root.getItem("progressBar", CompositeActor.class);
        progressBar.setX(game.stage.getWidth() / 2f - progressBar.getWidth() / 2f);
        progressScript = new ModeProgressScript(game);
        progressBar.addScript(progressScript);

        plastInfo = root.getItem("plastInfo", CompositeActor.class);
        plastInfo.setX(game.stage.getWidth() / 2f - plastInfo.getWidth() / 2f);
        plastScript = new ZoneStatusScript(game);
        plastInfo.addScript(plastScript);

        // Both upgrade dialogs receive this one callback. completeUpgrade spends the price and
        // raises the level on any result, and only a successful result adds one upgrade bonus on
        // top.
        upgradeListener = new UpgradeCallback() {
            public void onUpgradeResult(boolean success) {
                completeUpgrade();

                if (success) {
                    game.gameData.addUpgradeBonus(1);
                }

                // Saving after both the level change and the bonus stores them together.
                game.dataSource.save();
                // A level just below a milestone hands the coin dialog over to the milestone's.
                tryOpenNextSpell();
            }
        };

        spellsDialogBtn = innerContent.getItem("spellsDialogBtn", CompositeActor.class);
        upgradeBtn = innerContent.getItem("upgradeBtn", CompositeActor.class);


        spellsDialogBtn.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Clicks do nothing while spells are unavailable. Otherwise the button toggles the
                // dialog, and the click sound plays only when it opens.
                if (game.gameData.areSpellsAvailable()) {
                    if (game.dialogManager.spellUpgradeDialog.shown) {
                        game.dialogManager.spellUpgradeDialog.close();
                    } else {
                        MessageDispatcher.getGame().lifecycle.playSound("button_click");
                        game.dialogManager.spellUpgradeDialog.open();
                    }
                }
            }
        });
        upgradeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                onUpgradeClicked();
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
            }
        });

        // refresh and updateBrainAnimation need innerContent and upgradeBtn, so they must run
        // after those lookups.
        refresh();

        updateBrainAnimation();

        slotHighlight0 = innerContent.getItem("slothighlight_0");
        slotHighlight1 = innerContent.getItem("slothighlight_1");
        slotHighlight2 = innerContent.getItem("slothighlight_2");
        slotHighlight3 = innerContent.getItem("slothighlight_3");

        // The highlights double as drop targets and stay hidden until a drag shows them.
        slotHighlight0.setVisible(false);
        slotHighlight1.setVisible(false);
        slotHighlight2.setVisible(false);
        slotHighlight3.setVisible(false);

        // setupSlots builds its drop targets on slotHighlight0 to slotHighlight3, so it must run
        // after they are assigned; earlier, the targets would wrap null actors.
        setupSlots();

        CompositeActor notificationItem = spellsDialogBtn.getItem("notification", CompositeActor.class);
        notificationScript = new BouncingLabelScript();
        notificationItem.addScript(notificationScript);

        // updateNotification writes through notificationScript, so it has to run after the script
        // is attached.
        updateNotification();

        buildingUpgradePopup = new ParticleEffectActor("building-upgrade", 2.5f);
        root.addActor(buildingUpgradePopup);
        // The upgrade particle effect sits at the panel's centre and plays from completeUpgrade.
        buildingUpgradePopup.setPosition(game.stage.getWidth() / 2f, root.getHeight() / 2f);
    }

    /**
     * Sets the badge to "new" when any saved spell is still locked, its unlock level is at most
     * one above the panel level, and its cost fits the spell points. Example: panel level 4 with a
     * spell at unlockLevel 5 costing 3 and 3 points on hand gives 4 >= 4 and 3 <= 3, so "new". An
     * empty map, or no match, gives "0".
     */
    private void updateNotification() {
        boolean hasNewSpell = false;
        HashMap<String, SpellData> saveSpells = game.saveData.spells;
        for (String spellName : saveSpells.keySet()) {
            SpellData spellData = saveSpells.get(spellName);
            if (!game.gameData.isSpellUnlocked(spellData.getName())) {
                if (game.gameData.getPanelLevel() >= spellData.getUnlockLevel() - 1) {
                    if (spellData.getCost() <= game.gameData.getSpellPoints()) {
                        hasNewSpell = true;
                        // One qualifying spell is enough, so the scan stops at the first match.
                        break;
                    }
                }
            }
        }

        if (hasNewSpell) {
            notificationScript.setValueAnimated("new");
        } else {
            notificationScript.setValueAnimated("0");
        }
    }

    /**
     * Runs from act once a slot has been held for 0.5 s. An empty slot leaves draggedSpell null,
     * so dragActive stays false and the source's dragStart returns no payload.
     */
    private void startDrag() {
        if (draggedSpell == null) {
            return;
        }
        dragActive = true;
        dragIcon = new com.badlogic.gdx.scenes.scene2d.ui.Image(new TextureRegion(game.projectManager.getTextureRegion(draggedSpell.getIcon())));
        // Origin 1 is the centre alignment constant, so the icon scales and rotates about its
        // middle.
        dragIcon.setOrigin(1);
        game.stage.addActor(dragIcon);
        // dragPosition holds the stage coordinates recorded at touchDown, so the icon appears
        // centred under the finger.
        dragIcon.setPosition(dragPosition.x - dragIcon.getWidth() / 2f, dragPosition.y - dragIcon.getHeight() / 2f);
        game.getGameScreen().hud.spellBar.showHighlights();
    }

    private void setupSlots() {
        // The four slot listeners differ only in their slot actor and in index 0 to 3, which they
        // use both for draggedSlot and for the equipped-spells array.
        final CompositeActor slot1 = innerContent.getItem("slot1", CompositeActor.class);
        final CompositeActor slot2 = innerContent.getItem("slot2", CompositeActor.class);
        final CompositeActor slot3 = innerContent.getItem("slot3", CompositeActor.class);
        final CompositeActor slot4 = innerContent.getItem("slot4", CompositeActor.class);

        slot1.addListener(new ClickListener() {
            float downX;
            float downY;

            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer starts a hold; returning false lets other pointers pass
                // through.
                if (pointer != 0) return false;
                downX = x;
                downY = y;
                touchHeld = true;
                draggedSlot = 0;
                // A null or unknown equipped name leaves draggedSpell null, which startDrag treats
                // as nothing to drag.
                draggedSpell = game.saveData.spells.get(game.gameData.getEquippedSpells()[0]);
                // Stored in stage coordinates because the drag icon is added to the stage, not to
                // the slot.
                dragPosition = slot1.localToStageCoordinates(new Vector2(x, y));
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    super.touchUp(event, x, y, pointer, button);
                    touchHeld = false;
                    holdTimer = 0;
                    // If a hold built the icon but DragAndDrop never called dragStart, dropHandled
                    // is still false, so the icon is removed here instead of staying on the stage.
                    if (!dropHandled && dragActive) {
                        cancelDrag();
                    }
                    dropHandled = false;
                }
            }

            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) return;
                if (!dragActive) {
                    // Moving more than 10 units on either axis before the hold completes cancels
                    // the pending drag. Example: down at (20,20) and dragged to (31,20) gives 11 >
                    // 10, so the hold is dropped.
                    if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                        touchHeld = false;
                        holdTimer = 0;
                        game.getGameScreen().hud.spellBar.hideHighlights();
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }
        });

        slot2.addListener(new ClickListener() {
            float downX;
            float downY;

            // Same as the first slot's listener, for slot index 1.
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) return false;
                downX = x;
                downY = y;
                touchHeld = true;
                draggedSlot = 1;
                draggedSpell = game.saveData.spells.get(game.gameData.getEquippedSpells()[1]);
                dragPosition = slot2.localToStageCoordinates(new Vector2(x, y));
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    super.touchUp(event, x, y, pointer, button);
                    touchHeld = false;
                    holdTimer = 0;
                    if (!dropHandled && dragActive) {
                        cancelDrag();
                    }
                    dropHandled = false;
                }
            }

            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) return;
                if (!dragActive) {
                    if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                        touchHeld = false;
                        holdTimer = 0;
                        game.getGameScreen().hud.spellBar.hideHighlights();
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }
        });

        slot3.addListener(new ClickListener() {
            float downX;
            float downY;

            // Same as the first slot's listener, for slot index 2.
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) return false;
                downX = x;
                downY = y;
                touchHeld = true;
                draggedSlot = 2;
                draggedSpell = game.saveData.spells.get(game.gameData.getEquippedSpells()[2]);
                dragPosition = slot3.localToStageCoordinates(new Vector2(x, y));
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    super.touchUp(event, x, y, pointer, button);
                    touchHeld = false;
                    holdTimer = 0;
                    if (!dropHandled && dragActive) {
                        cancelDrag();
                    }
                    dropHandled = false;
                }
            }

            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) return;
                if (!dragActive) {
                    if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                        touchHeld = false;
                        holdTimer = 0;
                        game.getGameScreen().hud.spellBar.hideHighlights();
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }
        });

        slot4.addListener(new ClickListener() {
            float downX;
            float downY;

            // Same as the first slot's listener, for slot index 3.
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != 0) return false;
                downX = x;
                downY = y;
                touchHeld = true;
                draggedSlot = 3;
                draggedSpell = game.saveData.spells.get(game.gameData.getEquippedSpells()[3]);
                dragPosition = slot4.localToStageCoordinates(new Vector2(x, y));
                return super.touchDown(event, x, y, pointer, button);
            }

            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    super.touchUp(event, x, y, pointer, button);
                    touchHeld = false;
                    holdTimer = 0;
                    if (!dropHandled && dragActive) {
                        cancelDrag();
                    }
                    dropHandled = false;
                }
            }

            public void touchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                if (pointer != 0) return;
                if (!dragActive) {
                    if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
                        touchHeld = false;
                        holdTimer = 0;
                        game.getGameScreen().hud.spellBar.hideHighlights();
                    }
                }
                super.touchDragged(event, x, y, pointer);
            }
        });

        dragAndDrop = new DragAndDrop();
        // The whole panel root is the drag source, so any drag inside it reaches dragStart. The
        // payload is gated on dragActive instead of on which actor was touched.
        dragAndDrop.addSource(new DragAndDrop.Source(getPanel()) {
            @Override
            public DragAndDrop.Payload dragStart(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer) {
                DragAndDrop.Payload payload = null;
                if (pointer == 0) {
                    // Set even when no payload is returned, so the slot's touchUp leaves cleanup
                    // to dragStop.
                    dropHandled = true;
                    if (dragActive) {
                        Log2.log("STARTED");
                        // A null payload makes DragAndDrop skip the drag; only a completed long
                        // press yields one. The payload holds itself as its object because the
                        // targets rely on the shared fields, not on the payload.
                        payload = new DragAndDrop.Payload();
                        payload.setObject(payload);
                        payload.setDragActor(dragIcon);
                        payload.setValidDragActor(dragIcon);
                        dragAndDrop.setDragActorPosition(-dragIcon.getWidth() / 2f, dragIcon.getHeight() / 2f);
                    }
                }
                return payload;
            }

            @Override
            public void dragStop(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
                if (pointer == 0) {
                    // Runs for drops and misses alike. It clears dragActive and hides the spell
                    // bar's highlights.
                    super.dragStop(event, x, y, pointer, payload, target);
                    if (dragActive) {
                        dragActive = false;
                    }
                    game.getGameScreen().hud.spellBar.hideHighlights();
                }
            }
        });
        // The four targets accept only while dragActive is true. Each drop swaps the dragged spell
        // with the spell in its own index, saves, and refreshes.
        dragAndDrop.addTarget(new DragAndDrop.Target(slotHighlight0) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if (!dragActive) return false;
                Log2.log("Right drug: 0", payload.getObject(), "x:", x, "y:", y);
                return true;
            }

            @Override
            public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                Log2.log("reset  0");
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                dragActive = false;
                Log2.log("reset valid drop 0");
                // Swap example: dragging spell B from slot 2 onto slot 0, which holds A, leaves
                // slot 0 with B and slot 2 with A. Dropping a slot onto itself writes the same
                // name back twice.
                String spellName = game.gameData.getSpellSlot(0);
                game.gameData.setSlotSpell(0, draggedSpell.getName());
                game.gameData.setSlotSpell(draggedSlot, spellName);
                game.dataSource.save();
                // This target refreshes this panel's slot buttons; the other three refresh the HUD
                // spell bar instead.
                refresh();
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(slotHighlight1) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if (!dragActive) return false;
                Log2.log("Right drug: 1", payload.getObject(), "x", x, "y", y);
                return true;
            }

            @Override
            public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                Log2.log("reset  1");
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                dragActive = false;
                Log2.log("reset valid drop 1");
                String spellName = game.gameData.getSpellSlot(1);
                game.gameData.setSlotSpell(1, draggedSpell.getName());
                game.gameData.setSlotSpell(draggedSlot, spellName);
                game.dataSource.save();
                // The swap below matches target 0, but here the HUD spell bar is refreshed rather
                // than this panel.
                game.getGameScreen().hud.spellBar.refresh();
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(slotHighlight2) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if (!dragActive) return false;
                Log2.log("Right drug: 2", payload.getObject(), "x", x, "y", y);
                return true;
            }

            @Override
            public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                Log2.log("reset  2");
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                dragActive = false;
                Log2.log("reset valid drop 2");
                // Same read-then-write swap as target 0, using index 2.
                String spellName = game.gameData.getSpellSlot(2);
                game.gameData.setSlotSpell(2, draggedSpell.getName());
                game.gameData.setSlotSpell(draggedSlot, spellName);
                game.dataSource.save();
                game.getGameScreen().hud.spellBar.refresh();
            }
        });
        dragAndDrop.addTarget(new DragAndDrop.Target(slotHighlight3) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if (!dragActive) return false;
                Log2.log("Right drug: 3", payload.getObject(), "x", x, "y", y);
                return true;
            }

            @Override
            public void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
                Log2.log("reset  3");
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                dragActive = false;
                Log2.log("reset valid drop 3");
                // Same read-then-write swap as target 0, using index 3.
                String spellName = game.gameData.getSpellSlot(3);
                game.gameData.setSlotSpell(3, draggedSpell.getName());
                game.gameData.setSlotSpell(draggedSlot, spellName);
                game.dataSource.save();
                game.getGameScreen().hud.spellBar.refresh();
            }
        });
    }

    /**
     * Only reached when dragActive is true, and startDrag has created dragIcon before it sets that
     * flag.
     */
    private void cancelDrag() {
        dragActive = false;
        dragIcon.remove();
        game.getGameScreen().hud.spellBar.hideHighlights();
    }

    /**
     * Slot names are 1-based ("slot1" to "slot4") while spell slots are 0-based, so index i maps
     * to "slot" + (i + 1). Every call disposes the slot's scripts and attaches a new
     * SpellButtonScript. A null slot name leaves that button with no spell.
     */
    public void refresh() {
        for (int i = 0; i < 4; i++) {
            CompositeActor slot = innerContent.getItem("slot" + (i + 1), CompositeActor.class);
            SpellButtonScript btScript = new SpellButtonScript();
            String target = game.gameData.getSpellSlot(i);

            for (IActorScript script : slot.getScripts()) {
                script.dispose();
            }
            slot.getScripts().clear();
            slot.addScript(btScript);

            if (target != null) {
                btScript.setSpell(game.saveData.spells.get(target));
            }
        }
    }

    /**
     * The level table is looked up at panel level + 2. Example: level 3 gives nextLevel 4 and key
     * 5. If that entry exists, the simple dialog is closed and the panel upgrade dialog is shown;
     * otherwise nothing opens.
     */
    public void tryOpenNextSpell() {
        int nextLevel = game.gameData.getPanelLevel() + 1;
        LevelsVO nextLevelVO = game.saveData.levels.get(nextLevel + 1);

        if (nextLevelVO != null) {
            if (game.dialogManager.simpleUpgradeDialog.shown) {
                game.dialogManager.simpleUpgradeDialog.close();
            }
            game.dialogManager.panelUpgradeDialog.show(upgradeListener);
        }
    }

    /**
     * The same level + 2 lookup picks the dialog: the panel upgrade dialog when the entry exists,
     * the simple one otherwise. Either one toggles between open and closed.
     */
    public void onUpgradeClicked() {
        int nextLevel = game.gameData.getPanelLevel() + 1;
        LevelsVO nextLevelVO = game.saveData.levels.get(nextLevel + 1);
        if (nextLevelVO != null) {
            if (game.dialogManager.panelUpgradeDialog.shown) {
                game.dialogManager.panelUpgradeDialog.close();
            } else {
                game.dialogManager.panelUpgradeDialog.show(upgradeListener);
            }
        } else {
            if (game.dialogManager.simpleUpgradeDialog.shown) {
                game.dialogManager.simpleUpgradeDialog.close();
            } else {
                game.dialogManager.simpleUpgradeDialog.show(upgradeListener);
            }
        }

        // The level sent here is unchanged, because opening or closing a dialog does not alter the
        // panel level.
        MessageDispatcher.dispatch("SPELL_UPGRADE_BTN_CLICKED", "level", game.gameData.getPanelLevel());
    }

    private void completeUpgrade() {
        // The price is read before the level rises, because getUpgradePrice is computed from the
        // current level.
        PriceVO price = getUpgradePrice();
        int prevLevel = game.gameData.getPanelLevel();

        game.gameData.spend(price);
        game.gameData.setPanelLevel(prevLevel + 1);

        updateBrainAnimation();

        playUpgradePopup();


        LevelsVO oldLevelVO = game.saveData.levels.get(prevLevel);
        if (oldLevelVO != null) {
            // This pair is sent only when the previous level has a table entry. Both events report
            // the new level + 1: previous level 3 becomes 4 and sends "5".
            AnalyticsListener.getInstance().trackEventPair("CURRENT_PANEL_LEVEL", "PANEL_LEVEL", "" + (game.gameData.getPanelLevel() + 1));
        }

        AnalyticsListener.getInstance().sendEventValue("CURRENT_PANEL_LEVEL", "" + (game.gameData.getPanelLevel() + 1));
        MessageDispatcher.dispatch("GPGS_CUSTOM_EVENT", "CURRENT_PANEL_LEVEL");
    }

    private void playUpgradePopup() {
        buildingUpgradePopup.play();
    }

    /**
     * Uses the table price at level + 2 when that entry exists, and otherwise the experience cost
     * of level + 1. Example: at level 3, key 5 is checked first, then
     * UpgradeCostCalculator.getExperience(4).
     */
    private PriceVO getUpgradePrice() {
        int nextLevel = game.gameData.getPanelLevel() + 1;
        LevelsVO nextLevelVO = game.saveData.levels.get(nextLevel + 1);
        int xpPrice = UpgradeCostCalculator.getExperience(nextLevel);
        PriceVO experienceRequired = PriceVO.makeSimple(xpPrice);
        return (nextLevelVO != null ? new PriceVO(nextLevelVO.getPrice()) : experienceRequired);
    }

    /**
     * The brain icon is shown when the level + 2 entry exists and hidden when it does not. The
     * flicker plays only when its visibility must change; otherwise visibility is just set.
     */
    public void updateBrainAnimation() {
        int nextLevel = game.gameData.getPanelLevel() + 1;
        LevelsVO nextLevelVO = game.saveData.levels.get(nextLevel + 1);
        if (nextLevelVO != null) {
            if (!((CompositeActor) upgradeBtn.getItem("brain")).isVisible()) {
                // clearActions stops an earlier flicker so its pending run cannot flip the brain
                // back. The alpha steps last 0.56 s, then visibility toggles, then the button
                // fades to full over 0.45 s.
                upgradeBtn.clearActions();
                upgradeBtn.addAction(Actions.sequence(Actions.alpha(0.2f, 0.05f),
                        Actions.alpha(0.7f, 0.1f),
                        Actions.alpha(0.3f, 0.02f),
                        Actions.alpha(0.8f, 0.05f),
                        Actions.alpha(0.1f, 0.03f),
                        Actions.alpha(0.9f, 0.11f),
                        Actions.alpha(0.2f, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((CompositeActor) upgradeBtn.getItem("brain")).setVisible(true);
                            }
                        }),
                        Actions.alpha(1, 0.45f, Interpolation.pow2)
                ));
            } else {
                ((CompositeActor) upgradeBtn.getItem("brain")).setVisible(true);
            }
        } else {
            if (((CompositeActor) upgradeBtn.getItem("brain")).isVisible()) {
                // Same 0.56 s flicker as above, but it hides the brain before the fade back to
                // full alpha.
                upgradeBtn.clearActions();
                upgradeBtn.addAction(Actions.sequence(Actions.alpha(0.2f, 0.05f),
                        Actions.alpha(0.7f, 0.1f),
                        Actions.alpha(0.3f, 0.02f),
                        Actions.alpha(0.8f, 0.05f),
                        Actions.alpha(0.1f, 0.03f),
                        Actions.alpha(0.9f, 0.11f),
                        Actions.alpha(0.2f, 0.2f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ((CompositeActor) upgradeBtn.getItem("brain")).setVisible(false);
                            }
                        }),
                        Actions.alpha(1, 0.45f, Interpolation.pow2)
                ));
            } else {
                ((CompositeActor) upgradeBtn.getItem("brain")).setVisible(false);
            }
        }
    }

    @Override
    public void act(float delta) {
        // While open and not in the 0.6 s pause after a destroyed block, root sits below the stage
        // by the camera's distance from its target. Example: target y 500 and camera y 480 give y
        // = -20. The position updates only while the camera controller reports no movement.
        if (panelOpen) {
            idleTimer += delta;

            if (idleTimer > 0.6f) {
                if (!MessageDispatcher.getGame().cameraController.isMoving()) {
                    float dist = game.getGameScreen().mapController.getTargetY() - game.getGameScreen().mapController.getCameraPosition().y;
                    root.setY(-Math.abs(dist));
                }
            }
        } else {
            // When closed, root is parked two of its heights below the origin, fully off-screen.
            root.setY(-root.getHeight() * 2);
        }

        // Counts the long press. At 0.5 s the hold flags reset before startDrag, so the drag
        // starts only once per press.
        if (touchHeld) {
            holdTimer += delta;
            if (holdTimer >= 0.5f) {
                holdTimer = 0;
                touchHeld = false;
                startDrag();
            }
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public String[] getMessages() {
        // PLAYER_DATA_READY is subscribed to, but onMessage takes no action on it.
        return new String[]{
                "PLAYER_DATA_READY",
                "MODE_TARGETED",
                "MODE_CHANGED",
                "MODE_FLY_OVER",
                "BLOCK_DESTROYED",
                "CASH_AMOUNT_CHANGED",
                "RESOURCE_AMOUNT_CHANGED",
                "SPELL_POINT_AMOUNT_CHANGED"
        };
    }

    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("MODE_TARGETED")) {
            // For these mode messages, data is a ViewMode. Targeting MINE shows the panel and
            // targeting any other mode hides it.
            if ((CameraModeSystem.ViewMode) data == CameraModeSystem.ViewMode.MINE) {
                show();
            } else {
                hide();
            }
        } else if (message.equals("MODE_FLY_OVER")) {
            // Flying over MINE hides the panel; a later MODE_TARGETED with MINE shows it again.
            if ((CameraModeSystem.ViewMode) data == CameraModeSystem.ViewMode.MINE) {
                hide();
            }
        } else if (message.equals("MODE_CHANGED")) {
            if ((CameraModeSystem.ViewMode) data != CameraModeSystem.ViewMode.MINE) {
                hide();
            }
        } else if (message.equals("CASH_AMOUNT_CHANGED")) {
            updateBrainAnimation();
        } else if (message.equals("RESOURCE_AMOUNT_CHANGED")) {
            updateBrainAnimation();
        } else if (message.equals("BLOCK_DESTROYED")) {
            // Pauses the camera-following in act for 0.6 s.
            idleTimer = 0;
        } else if (!message.equals("PLAYER_DATA_READY") && message.equals("SPELL_POINT_AMOUNT_CHANGED")) {
            updateNotification();
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    /**
     * The zone info is refreshed on every show so it reflects data changed while the panel was
     * hidden.
     */
    public void show() {
        panelOpen = true;
        root.setVisible(true);
        plastScript.refresh();
    }

    public void hide() {
        // Only the flag and visibility change here; act moves root off-screen on the next frame.
        panelOpen = false;
        root.setVisible(false);
    }

    public CompositeActor getPanel() {
        return root;
    }

    /**
     * Looks the actor up by name on each call, with i from 0 to 3.
     */
    public com.badlogic.gdx.scenes.scene2d.Actor getSlotHighlight(int i) {
        return innerContent.getItem("slothighlight_" + i);
    }

    /**
     * Each call to blinkHighlight starts a self-repeating loop, so calling this twice stacks two
     * loops per highlight until hideHighlights clears them.
     */
    public void showHighlights() {
        slotHighlight0.setVisible(true);
        slotHighlight1.setVisible(true);
        slotHighlight2.setVisible(true);
        slotHighlight3.setVisible(true);
        blinkHighlight(slotHighlight0);
        blinkHighlight(slotHighlight1);
        blinkHighlight(slotHighlight2);
        blinkHighlight(slotHighlight3);
    }

    public void hideHighlights() {
        slotHighlight0.setVisible(false);
        slotHighlight1.setVisible(false);
        slotHighlight2.setVisible(false);
        slotHighlight3.setVisible(false);
        // Clearing actions is what ends the blinkHighlight loops.
        slotHighlight0.clearActions();
        slotHighlight1.clearActions();
        slotHighlight2.clearActions();
        slotHighlight3.clearActions();
    }

    /**
     * Fades out over 0.35 s, fades in over 0.35 s, then schedules itself again, giving a 0.7 s
     * cycle until the actor's actions are cleared.
     */
    public void blinkHighlight(final com.badlogic.gdx.scenes.scene2d.Actor highlight) {
        highlight.addAction(Actions.sequence(Actions.fadeOut(0.35f), Actions.fadeIn(0.35f), Actions.run(new Runnable() {
            @Override
            public void run() {
                blinkHighlight(highlight);
            }
        })));
    }

    public void reset() {
        progressScript.refresh();
        plastScript.refresh();
    }

    /**
     * Implemented once in init and passed to both upgrade dialogs. Any result applies the upgrade,
     * and success adds a bonus.
     */
    public interface UpgradeCallback {
        void onUpgradeResult(boolean success);
    }

    /**
     * Takes a 1-based index, so getSlot(1) returns "slot1", unlike getSlotHighlight, which is
     * 0-based.
     */
    public CompositeActor getSlot(int i) {
        return innerContent.getItem("slot" + i, CompositeActor.class);
    }
}
