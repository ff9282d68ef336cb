/*
 * Contract for a tab script that TabGroup builds by reflection, gives an index and listener, then
 * selects, deselects, enables or hides.
 */
package com.gartevik.demolisher.ui.tabs;

import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public interface Tab extends IActorScript {
    void setIndex(int index);

    void setListener(TabListener listener);

    void setEnabled(boolean value);

    void select();

    void deselect();

    CompositeActor getView();

    boolean isEnabled();
}
