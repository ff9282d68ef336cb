/*
 * Base panel attached to a building script. It shows either body, a progress item driven by
 * BuildingProgressScript, or content, a group that subclasses fill. init runs from the
 * constructor, so subclass overrides of init run during construction, before the subclass
 * constructor bodies. showBody and showContent swap the single child, center it across the full
 * viewport width and adopt its height. The active flag is set by activate and cleared by
 * deactivate.
 */
package com.gartevik.demolisher.ui.dialogs.buildings;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.widgets.FinishCostScript;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public abstract class BuildingDialog<T extends BuildingScript> extends Group {

    protected final T script;
    protected Group content;

    private CompositeActor body;
    private BuildingProgressScript viewScript;

    public boolean active;

    public BuildingProgressScript getViewScript() {
        return viewScript;
    }

    public BuildingDialog(T script) {
        super();
        this.script = script;

        init();
    }


    public void init()
    {
        body = MessageDispatcher.getGame().stage.createActor("deployViewItem");
        viewScript = new BuildingProgressScript(script);
        body.addScript(viewScript);
        content = new Group();
        this.setTransform(false);
        content.setTransform(false);
        // The dialog spans the whole viewport width, so centering a child means offsetting it by
        // half the leftover width.
        this.setWidth(MessageDispatcher.getGame().stage.getViewport().getWorldWidth());
        this.setHeight(body.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void showBody() {
        // Only one of body and content is a child at any time; the other is removed.
        this.clearChildren();
        this.addActor(body);
        body.setPosition((this.getWidth() - body.getWidth()) / 2f, 0f);
        this.setHeight(body.getHeight());
    }

    public void showContent() {
        this.clearChildren();
        this.addActor(content);
        content.setPosition((this.getWidth() - content.getWidth()) / 2f, 0f);
        this.setHeight(content.getHeight());
    }

    public abstract void refresh();

    public void activate() {
        if (!active) {
            active = true;
        }
    }

    public void deactivate() {
        active = false;
    }

    public T getScript() {
        return script;
    }

    public FinishCostScript getViewModel() {
        return viewScript.getFinishScript();
    }

    public abstract void updateLevel();
}
