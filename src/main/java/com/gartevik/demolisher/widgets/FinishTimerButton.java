/*
 * Draws a horizontal button that shows either a price or, while a scheduler timer runs, a bar
 * filled in proportion to elapsed time. Three states drive it: inprogress while the timer counts
 * down, normal when the price is affordable, disabled otherwise. The constructor picks inprogress
 * if the scheduler already holds the timer key, else disabled; act then polls the remaining time
 * each frame for the bar and about once a second lets refreshState switch between normal and
 * disabled without ever leaving inprogress. A click in normal state moves to inprogress and fires
 * onStart, startTimer registers the timer, and completeProgress returns to normal and fires
 * onComplete.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.Log2;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;

/**
 *	进度条结束时间倒计时按钮
 */
public class FinishTimerButton extends Actor {
    private final MainGame game;

    /**
     * Seconds gathered since the last affordability check in act.
     */
    private float elapsed;

    private TextureRegion activeRegion;
    private TextureRegion inactiveRegion;
    private TextureRegion shadingRegion;
    private TextureRegion coinRegion;

    private String caption;
    private float buttonWidth;

    private MaskedNinePatch maskedPatch;
    private NinePatch inactivePatch;
    private NinePatch shadingPatch;
    private Label priceLabel;
    private Label coinLabel;
    /**
     * Last remaining time read from the scheduler; it is kept when the scheduler answers -1.
     */
    private float remainingTime;

    private String timerKey;
    /**
     * Denominator of the progress percentage; startTimer and setTotalTime replace it.
     */
    private int totalTime;
    private TimerListener timerData;
    private PriceVO price;

    private ButtonState state;
    private int progressPercent;
    private FinishCallback callback;

    private enum ButtonState {
        normal, disabled, inprogress
    }

    public interface FinishCallback {
        void onStart();

        void onComplete();
    }


    private final float minTime = 0;
    private final float dayLength = 60 * 60 * 24;
    private final float minCost =  RemoteConfigConst.getConstFloatValue("finish_crystal_cost_min_value");
    private final float maxCost =  RemoteConfigConst.getConstFloatValue("finish_crystal_cost_max_value");

    public FinishTimerButton(MainGame game, String caption, float width,int totalTime, String timerKey, TimerListener timer) {
        this.timerKey = timerKey;
        this.totalTime = totalTime;
        this.buttonWidth = width;
        this.caption = caption;
        this.game = game;
        this.timerData = timer;

        activeRegion = game.projectManager.getTextureRegion("ui-all-green-horizontal-btn");
        inactiveRegion = game.projectManager.getTextureRegion("ui-all-inactive-horizontal-btn");
        shadingRegion = game.projectManager.getTextureRegion("ui-all-green-horizontal-btn");
        coinRegion = game.projectManager.getTextureRegion("ui-warehouse-coins");

        // maskedPatch draws the active bar, cut to a chosen width while in progress; inactivePatch
        // is built from the inactive region's split values in left, right, top, bottom order.
        maskedPatch = new MaskedNinePatch((TextureAtlas.AtlasRegion) activeRegion);
        inactivePatch = new NinePatch((TextureAtlas.AtlasRegion) inactiveRegion, ((TextureAtlas.AtlasRegion) inactiveRegion).findValue("split")[0], ((TextureAtlas.AtlasRegion) inactiveRegion).findValue("split")[1], ((TextureAtlas.AtlasRegion) inactiveRegion).findValue("split")[2], ((TextureAtlas.AtlasRegion) inactiveRegion).findValue("split")[3]);

        shadingPatch = new NinePatch((TextureAtlas.AtlasRegion) shadingRegion, ((TextureAtlas.AtlasRegion) shadingRegion).findValue("split")[0], ((TextureAtlas.AtlasRegion) shadingRegion).findValue("split")[1],
                ((TextureAtlas.AtlasRegion) shadingRegion).findValue("split")[2], ((TextureAtlas.AtlasRegion) shadingRegion).findValue("split")[3]);


        Label.LabelStyle captionStyle = new Label.LabelStyle(game.projectManager.getBitmapFont("ARDS1", 50), Color.WHITE);
        Label.LabelStyle coinTextStyle = new Label.LabelStyle(game.projectManager.getBitmapFont("ARDS1", 40), Color.CYAN);

        priceLabel = new Label(caption, captionStyle);
        priceLabel.setWidth(width);
        priceLabel.setAlignment(1);

        coinLabel = new Label("", coinTextStyle);
        coinLabel.setWidth(width / 2f);
        // The price label centres its text (libGDX Align.center is 1), while the coin label aligns
        // left (Align.left is 8) over half the width.
        coinLabel.setAlignment(8);
        this.setWidth(width);
        // Height is the active region's pixel height, which draw also uses for the inactive
        // background.
        this.setHeight(activeRegion.getRegionHeight());
        // A button built while its key's timer already runs shows progress at once; otherwise it
        // stays disabled until refreshState finds an affordable price.
        if (game.gameData.getScheduler().hasTimer(timerKey)) {
            resumeProgress();
        } else {
            setDisabled();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Color.WHITE);

        maskedPatch.setWidth(buttonWidth);

        // The full background is drawn first and the bar over it; e.g. buttonWidth 300 at 40
        // percent draws 300 / 100 * 40 = 120 units of bar.
        if (state == ButtonState.inprogress) {
            inactivePatch.draw(batch, getX(), getY(), buttonWidth, activeRegion.getRegionHeight());
            maskedPatch.setCurrentWidth((buttonWidth / 100 * progressPercent));
            maskedPatch.draw(batch, getX(), getY());
        } else if (state == ButtonState.normal) {
            maskedPatch.setCurrentWidth(buttonWidth);
            maskedPatch.draw(batch, getX(), getY());
        } else if (state == ButtonState.disabled) {
            inactivePatch.draw(batch, getX(), getY(), buttonWidth, activeRegion.getRegionHeight());
        }

        // Labels are hidden while in progress. A coin price puts the caption low, the amount on
        // the right half and an 18 px coin icon just left of centre; any other price only raises
        // the caption by 15 px.
        if (state != ButtonState.inprogress) {
            if (price != null && price.isCoinPrice()) {
                priceLabel.setPosition(getX(), getY() + GameContext.pixelsToWorldHeight(5));
                priceLabel.draw(batch, parentAlpha);

                coinLabel.setPosition(getX() + getWidth() / 2f + GameContext.pixelsToWorldWidth(5), getY() + GameContext.pixelsToWorldHeight(37));
                coinLabel.draw(batch, parentAlpha);

                batch.draw(coinRegion, getX() + getWidth() / 2f - GameContext.pixelsToWorldWidth(18), getY() + GameContext.pixelsToWorldHeight(30), GameContext.pixelsToWorldWidth(18),
                        GameContext.pixelsToWorldHeight(18));
            } else {
                priceLabel.setPosition(getX(), getY() + GameContext.pixelsToWorldHeight(15));
                priceLabel.draw(batch, parentAlpha);
            }
        }
    }


    /**
     * Also updates totalTime so the percentage in act uses the same length the scheduler counts
     * down, with timerData as the timer's listener.
     */
    public void startTimer(int totalTime) {
        this.totalTime = totalTime;
        game.gameData.getScheduler().addTimer(timerKey,totalTime,timerData);
    }
    public void setTotalTime(int totalTime){
        this.totalTime = totalTime;
    }

    /**
     * Only switches state; the bar fills once act reads the scheduler.
     */
    public void startProgress() {
        state = ButtonState.inprogress;
    }

    /**
     * Clears the bar, fires onComplete and then lets refreshState pick normal or disabled;
     * callback must already be set through setCallback.
     */
    public void completeProgress() {
        state = ButtonState.normal;
        this.progressPercent = 0;
        remainingTime = 0;

        callback.onComplete();
        refreshState();
        Log2.log("End---");
    }

    public void setDisabled() {
        state = ButtonState.disabled;
    }

    public void setNormal() {
        state = ButtonState.normal;
    }

    public void resumeProgress() {
        state = ButtonState.inprogress;
    }

    /**
     * price must not be null. The coin text is only rewritten for coin prices, and draw only shows
     * it for those.
     */
    public void setPrice(final PriceVO price) {
        this.price = price;
        if (this.price.isCoinPrice()) {
            coinLabel.setText("" + price.getCoinPrice());
        }
        refreshState();
    }

    /**
     * A null or unaffordable price gives disabled, e.g. before setPrice has run.
     */
    private void refreshState() {
        if (state != ButtonState.inprogress) {
            if(price != null && game.gameData.canAfford(price)){
                setNormal();
            }else{
                setDisabled();
            }
        }
    }

    @Override
    public void act(float delta) {
        if (state == ButtonState.inprogress) {
            // Example: totalTime 600 with 150 s left gives (600 - 150) * 100 / 600 = 75 percent.
            if (game.gameData.getScheduler().getRemainingTime(timerKey) != -1) {
                remainingTime = game.gameData.getScheduler().getRemainingTime(timerKey);
                progressPercent = (int) ((totalTime - remainingTime) * 100 / totalTime);
            }
        }

        // The frame that passes one second resets the counter without adding its own delta.
        if (elapsed >= 1) {
            elapsed = 0;
            refreshState();
        } else {
            elapsed += delta;
        }
    }


    /**
     * Each call adds another ClickListener, and that listener uses the argument rather than the
     * field. Clicks in disabled or inprogress state do nothing.
     */
    public void setCallback(FinishCallback callback) {
        this.callback = callback;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (state == ButtonState.inprogress) {
                    return;
                }
                if (state == ButtonState.normal) {
                    startProgress();
                    callback.onStart();
                }
            }
        });
    }
}
