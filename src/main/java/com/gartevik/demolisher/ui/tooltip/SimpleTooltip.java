/*
 * A tooltip with no content of its own, relying on the base class's placement, arrow and
 * animation.
 */
package com.gartevik.demolisher.ui.tooltip;

import com.gartevik.demolisher.hud.TooltipManager;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SimpleTooltip extends Tooltip {

    public SimpleTooltip(TooltipManager game, CompositeActor container) {
        super(game, container);
    }
}
