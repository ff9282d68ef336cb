/*
 * Creates the shared tooltip instances from stage actors and attaches or detaches tooltip actors
 * for them. addTooltipTo puts a tooltip actor into a target group, or onto the stage itself when
 * the target is null.
 */
package com.gartevik.demolisher.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.stage.GameStage;
import com.gartevik.demolisher.ui.tooltip.InfoTooltip;
import com.gartevik.demolisher.ui.tooltip.SimpleTooltip;
import com.gartevik.demolisher.ui.tooltip.Tooltip;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class TooltipManager {
	public Tooltip mainTooltip;
	public SimpleTooltip warehouseItemTooltip;
	public InfoTooltip tooltip;

	private MainGame context;
	public GameStage game;

	public TooltipManager(GameStage game) {
		context = game.game;
		this.game = game;

		createTooltips();

		context.stage.addCallback(new GameStage.Callback() {
			@Override
			public void invoke() {
				// createTooltips does not set mainTooltip, so this check keeps the stage callback
				// from failing while it is unassigned.
				if(mainTooltip != null) {
					mainTooltip.hide();
				}
			}
		});
	}

	private void createTooltips() {
		warehouseItemTooltip = new SimpleTooltip(this, getTooltipActor("warehouseItemTooltip"));
		tooltip = new InfoTooltip(this, getTooltipActor("resourceTooltip"));
	}

	private CompositeActor getTooltipActor(String name) {
		CompositeActor tooltipActor = game.createActor(name);

		return tooltipActor;
	}

	public void addTooltipTo(Group target, CompositeActor tooltipActor) {
		if(target == null) {
			game.addActor(tooltipActor);
		} else {
			target.addActor(tooltipActor);
		}
	}

	public void removeTooltip(CompositeActor tooltipActor) {
		tooltipActor.remove();
	}
}
