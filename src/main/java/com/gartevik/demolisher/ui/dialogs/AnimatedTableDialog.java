/*
 * Provides a header dialog whose body is a table inside a scroll pane, with helpers that add items
 * to it either plainly or with a staggered fade-in. Subclasses call buildLayout first, which
 * creates the table and appends it in a new row of the inherited layout. All the add and remove
 * helpers then write into that table. addIndexedCell places three items per row instead of one. A
 * dismissed flag can be set for subclasses to consult.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Interpolation;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class AnimatedTableDialog extends HeaderDialog {

    protected ScrollPane scrollPane;
    protected Table table;
    protected boolean dismissed;

    public AnimatedTableDialog(DialogManager dialogManager, CompositeActor entity) {
        super(dialogManager, entity, true);
    }

    @Override
    public void init(CompositeActor entity) {
        super.init(entity);


    }

    /**
     * Must run before any cell helper, because table and scrollPane are created only here; a
     * second call would append another scroll area to layout.
     */
    protected void buildLayout() {
        table = new Table();
        table.top();
        scrollPane = new ScrollPane(table);

        // Starts a new row so the scroll area sits below any cells already in layout.
        layout.row();

        Table layoutTable = new Table();

        layoutTable.add(scrollPane).fill().expand().top().fillX().padTop(10.0f).padBottom(20.0f);

        layout.add(layoutTable).fill().expand();
    }

    protected void addAnimatedCell(Actor item, int itemIndex, float width) {
        // The width argument is applied as top padding, and row() ends the row so each item takes
        // a line of its own.
        table.add(item).top().padTop(width).row();
        // fade in, delayed a little more for each following item
        item.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.delay(0.05f + 0.01f * itemIndex), Actions.fadeIn(0.1f, Interpolation.pow2In)));
    }

    protected void addCell(Actor item, float width) {
        table.add(item).top().padTop(width).row();
    }
    
    protected void removeCell(Actor item) {
        // Actors that are not in the table are ignored.
        if(((com.badlogic.gdx.scenes.scene2d.ui.Cell) table.getCell(item)) == null) return;
        
        // Leaves an empty cell in place instead of removing it, then invalidates so the table lays
        // out again.
        table.getCell(item).clearActor();
        table.invalidate();
    }
    
    public void addIndexedCell(Actor item, int itemIndex) {
        table.add(item).top().pad(GameContext.pixelsToWorldWidth(10.0f));
        // three items per row
        if((itemIndex + 1) % 3 == 0) {
            table.row();
        }
        // Uses the same staggered fade as addAnimatedCell, so index 9 starts fading in after 0.14
        // s.
        item.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.delay(0.05f + 0.01f * itemIndex), Actions.fadeIn(0.1f, Interpolation.pow2In)));
    }

    protected void markDismissed() {
        dismissed = true;
    }
}
