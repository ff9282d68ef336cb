package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.b.d_2;
import com.badlogic.gdx.f.a.b.f_2;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.math.e_2;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class AnimatedTableDialog extends HeaderDialog {

    protected d_2 scrollPane;
    protected f_2 table;
    /**
     * Only markDismissed sets this, and nothing here clears it.
     */
    protected boolean dismissed;

    public AnimatedTableDialog(DialogManager dialogManager, CompositeActor entity) {
        super(dialogManager, entity, true);
    }

    @Override
    public void init(CompositeActor entity) {
        super.init(entity);


    }

    /**
     * This creates table, so call it before any add or remove method.
     */
    protected void buildLayout() {
        table = new f_2();
        table.g();
        scrollPane = new d_2(table);

        layout.b();

        f_2 layoutTable = new f_2();

        layoutTable.a(scrollPane).c().h().e().d().b(10.0f).d(20.0f);

        layout.a(layoutTable).c().h();
    }

    /**
     * The delay is 0.05 s + 0.01 s × itemIndex. Index 0 waits 0.05 s, and index 5 waits 0.10 s
     * before its 0.1 s fade.
     */
    protected void addAnimatedCell(b_2 item, int itemIndex, float width) {
        table.a(item).e().b(width).k();
        // fade in, delayed a little more for each following item
        item.addAction(a_2.a(a_2.a(0.0f), a_2.c(0.05f + 0.01f * itemIndex), a_2.a(0.1f, e_2.g)));
    }

    protected void addCell(b_2 item, float width) {
        table.a(item).e().b(width).k();
    }
    
    protected void removeCell(b_2 item) {
        // Removing an item the table doesn't hold changes nothing.
        if(((com.badlogic.gdx.f.a.b.a_2) table.b(item)) == null) return;
        
        table.b(item).a();
        table.a();
    }
    
    public void addIndexedCell(b_2 item, int itemIndex) {
        table.a(item).e().a(GameContext.pixelsToWorldWidth(10.0f));
        // three items per row
        if((itemIndex + 1) % 3 == 0) {
            table.b();
        }
        // Uses the same staggered fade as addAnimatedCell.
        item.addAction(a_2.a(a_2.a(0.0f), a_2.c(0.05f + 0.01f * itemIndex), a_2.a(0.1f, e_2.g)));
    }

    protected void markDismissed() {
        dismissed = true;
    }
}
