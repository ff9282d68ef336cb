/*
 * Shows one discovery in one of two layouts, chosen once when init runs. An incomplete discovery
 * shows its reward, a progress bar out of five and five slots. A complete discovery shows its
 * title, description and image, plus an info side that pages through each expedition's text. In
 * the info side, currentExpedition and pageIndex together point at one page. showExpedition,
 * previousPage and nextPage move that pointer, and updatePageText draws the page it points at. Two
 * matched animations flip between the full view and the info side. The panel registers with the
 * message dispatcher for HIDE_TOOLTIP.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.data.vo.expedition.ExpeditionData;
import com.gartevik.demolisher.widgets.VoxPlayButton;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class DiscoveryPanel implements MessageObserver, IActorScript {
    private CompositeActor root;
    private CompositeActor fullView;
    private CompositeActor notFullView;
    private CompositeActor fullInfo;
    private CompositeActor progressBar;
    private ProgressBarScript progressScript;
    /**
     * Index of the expedition whose pages the info side is showing.
     */
    private int currentExpedition;
    /**
     * Page within the current expedition; it can briefly step past either end before previousPage
     * or nextPage moves to a neighbouring expedition.
     */
    private int pageIndex;
    private Image icon;
    private Label text;
    private Label paging;

    private VoxPlayButton mediaScript;

    private com.badlogic.gdx.utils.Array<CompositeActor> slots;
    private com.badlogic.gdx.utils.Array<VoxPlayButton> slotMediaScripts;

    private final MainGame game;
    private final DiscoveryData discovery;
    private com.badlogic.gdx.utils.Array<ExpeditionData> expeditions;

    public DiscoveryPanel(MainGame game, DiscoveryData discovery) {
        this.game = game;
        this.discovery = discovery;
        expeditions = discovery.getExpeditions();

        // Registration happens in the constructor, before init has found any actors.
        MessageDispatcher.register(this);
    }

    @Override
    public void init(CompositeActor root) {
        this.root = root;

        notFullView = (CompositeActor) this.root.getItem("notFullView");
        fullView = (CompositeActor) this.root.getItem("fullView");
        // Origin alignment 1 is libGDX's Align.center, so the horizontal flip animations collapse
        // toward the middle of each view.
        fullView.setOrigin(1);
        fullInfo = (CompositeActor) this.root.getItem("fullInfo");
        fullInfo.setOrigin(1);
        CompositeActor mediaButton = (CompositeActor) fullInfo.getItem("mediaBtn");
        mediaScript = new VoxPlayButton();
        mediaButton.addScript(mediaScript);

        updateView();
    }

    private void updateView() {
        // Completion is checked once here; listeners and slot scripts are added inside each
        // branch, so calling this again would add them a second time.
        boolean isFull = game.gameData.isDiscoveryComplete(discovery);

        if (isFull) {
            fullView.setVisible(true);
            notFullView.setVisible(false);
            fullInfo.setVisible(false);
            // Update data
            ((Label) fullView.getItem("discoveryName")).setText(discovery.getTitle());
            Label description = (Label) fullView.getItem("discoveryDesc");
            description.setWrap(true);
            description.setText(discovery.getDescription());
            // top image
            CompositeActor imageContainer = (CompositeActor) fullView.getItem("imageContainer");
            Image img = (Image) imageContainer.getItem("img");
            TextureRegion textureRegion = game.projectManager.getTextureRegion(discovery.getRegion());
            // A missing region leaves the image as laid out in the scene.
            if (textureRegion != null) {
                img.setDrawable(new TextureRegionDrawable(textureRegion));
                img.setWidth(textureRegion.getRegionWidth());
                img.setHeight(textureRegion.getRegionHeight());
                // Centres the image in its container: a 200x100 container and a 60x40 region give
                // a position of (70, 30).
                img.setPosition((imageContainer.getWidth() / 2) - (img.getWidth() / 2), (imageContainer.getHeight() / 2) - (img.getHeight() / 2));
            }

            // info page widgets and button listeners
            icon = (Image) fullInfo.getItem("icon");
            text = (Label) fullInfo.getItem("text");
            paging = (Label) fullInfo.getItem("paging");
            text.setWrap(true);
            // Points the info side at the first page of the first expedition before any button is
            // pressed.
            resetPage();

            ((Image) fullInfo.getItem("leftBtn")).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    previousPage();
                }
            });
            ((Image) fullInfo.getItem("rightBtn")).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    nextPage();
                }
            });
            ((CompositeActor) fullView.getItem("infoBtn")).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showInfo();
                }
            });
            ((CompositeActor) fullInfo.getItem("infoBtn")).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showFullView();
                }
            });
            ((CompositeActor) fullInfo.getItem("mediaBtn")).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                }
            });

        } else {
            fullView.setVisible(false);
            notFullView.setVisible(true);
            fullInfo.setVisible(false);

            // Update data
            ((Label) notFullView.getItem("discoveryName")).setText(MessageDispatcher.localize("$CD_LBL_UNKNOWN_DESCOVERY"));

            ((Label) notFullView.getItem("cristalAmount")).setText(discovery.getReward() + "");

            progressBar = (CompositeActor) notFullView.getItem("progressBar");
            progressScript = new ProgressBarScript(game);
            progressBar.addScript(progressScript);

            // Progress is measured against a fixed total of five, matching the five slots below.
            progressScript.setProgress(game.gameData.countCompletedExpeditions(discovery), 5);


            // Update items
            slots = new com.badlogic.gdx.utils.Array<CompositeActor>();
            slotMediaScripts = new com.badlogic.gdx.utils.Array<VoxPlayButton>();
            slotMediaScripts.clear();
            slots.clear();
            // Reads expeditions by slot index, so the discovery needs at least five expeditions.
            for (int i = 0; i < 5; i++) {
                CompositeActor slot = (CompositeActor) notFullView.getItem("slot" + (i + 1));
                slots.add(slot);

                CompositeActor mediaButton = (CompositeActor) slot.getItem("mediaBtn");
                VoxPlayButton voxPlayButton = new VoxPlayButton();
                mediaButton.addScript(voxPlayButton);
                slotMediaScripts.add(voxPlayButton);

                ExpeditionData data = expeditions.get(i);
                // Only expeditions the player already holds get their image and voice button; the
                // rest keep the placeholder and hide the button.
                if (game.gameData.hasExplorable(data.getItemId())) {
                    Image img = (Image) slots.get(i).getItem("img");
                    TextureRegion textureRegion = game.projectManager.getTextureRegion(data.getRegion());
                    if (textureRegion != null) {
                        img.setDrawable(new TextureRegionDrawable(textureRegion));
                        img.setWidth(textureRegion.getRegionWidth());
                        img.setHeight(textureRegion.getRegionHeight());
                        // Centring uses the first slot's size for every slot, so the slots are
                        // expected to share one size.
                        img.setPosition((slots.get(0).getWidth() / 2) - (img.getWidth() / 2), (slots.get(0).getHeight() / 2) - (img.getHeight() / 2));
                    }
                    String media = data.getMedia();
                    // A held expedition with no media also hides its button.
                    if (media != null) voxPlayButton.setVoxId(media);
                    else
                        voxPlayButton.hide();
                } else {
                    voxPlayButton.hide();
                }
            }
        }
    }

    private void resetPage() {
        showExpedition(0, true);
    }

    private void previousPage() {
        // At the first page of the first expedition there is nothing earlier, so the click does
        // nothing.
        if (pageIndex == 0 && currentExpedition == 0) {
        } else {
            pageIndex--;
            // Stepping back from page 0 moves to the previous expedition and opens it at its last
            // page, so with three pages it lands on index 2.
            if (pageIndex < 0) {
                showExpedition(currentExpedition - 1, false);
            } else {
                updatePageText();
            }
        }
    }

    private void nextPage() {
        // At the last page of the last expedition the click does nothing.
        if (currentExpedition == expeditions.size - 1 && pageIndex == expeditions.get(currentExpedition).getPages().size - 1) {
        } else {
            pageIndex++;
            // Stepping past the last page opens the next expedition at page 0; the guard above
            // ensures a next expedition exists here.
            if (pageIndex >= expeditions.get(currentExpedition).getPages().size) {
                showExpedition(currentExpedition + 1, true);
            } else {
                updatePageText();
            }
        }
    }

    /**
     * Points the pager at an expedition: first true opens its first page, false its last. It also
     * swaps the icon, paging text and voice button.
     */
    private void showExpedition(int expeditionIndex, boolean first) {
        currentExpedition = expeditionIndex;
        ExpeditionData data = expeditions.get(currentExpedition);
        if (first) {
            pageIndex = 0;
        } else {
            pageIndex = data.getPages().size - 1;
        }
        icon.setDrawable(new TextureRegionDrawable(game.projectManager.getTextureRegion(data.getRegion())));
        // Paging counts from one: the second of five expeditions reads "2/5".
        paging.setText((currentExpedition + 1) + "/" + expeditions.size);
        // Stops any voice still playing from the previous expedition before the button is pointed
        // at new media.
        if (mediaScript.isPlaying()) mediaScript.stopPlayback();
        if (data.getMedia() != null) {
            mediaScript.setVoxId(data.getMedia());
            mediaScript.show();
        } else {
            mediaScript.hide();
        }
        updatePageText();
    }

    private void updatePageText() {
        text.setText(expeditions.get(currentExpedition).getPages().get(pageIndex));
    }

    /**
     * Flips from the full view to the info side. The full view shrinks to zero width and fades out
     * over 0.12 s. Its alpha is then restored at once, so the next time it is shown it is not
     * transparent, and it is hidden. The info side, squashed beforehand, is shown and widened back
     * over 0.12 s.
     */
    private void showInfo() {

        // Scaling a group only draws when its transform is on; the last step of the chain turns it
        // off again.
        fullInfo.setTransform(true);
        fullView.setTransform(true);

        // Starts the incoming side at zero width so it appears to unfold.
        fullInfo.setScale(0, 1);
        fullView.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(0, 1, 0.12f), Actions.fadeOut(0.12f)),
                Actions.fadeIn(0),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fullView.setVisible(false);
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fullInfo.addAction(Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        fullInfo.setVisible(true);
                                    }
                                }),
                                Actions.scaleTo(1, 1, 0.12f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        fullInfo.setTransform(false);
                                        fullView.setTransform(false);
                                    }
                                })
                        ));
                    }
                })
        ));
    }

    /**
     * The reverse flip of showInfo, with the roles of the two views swapped and the same timings.
     */
    private void showFullView() {
        fullInfo.setTransform(true);
        fullView.setTransform(true);

        fullView.setScale(0, 1);
        fullInfo.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(0, 1, 0.12f), Actions.fadeOut(0.12f)),
                Actions.fadeIn(0),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fullInfo.setVisible(false);
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fullView.addAction(Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        fullView.setVisible(true);
                                    }
                                }),
                                Actions.scaleTo(1, 1, 0.12f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        fullView.setTransform(false);
                                        fullInfo.setTransform(false);
                                    }
                                })
                        ));
                    }
                })
        ));
    }

    @Override
    public void act(float delta) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "HIDE_TOOLTIP"
        };
    }

    @Override
    public void onMessage(String messageID, Object payload) {
        if (messageID.equals("HIDE_TOOLTIP")) {
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }
}
