// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.uwsoft.editor.renderer.components.ActionComponent;
import com.uwsoft.editor.renderer.systems.action.data.ActionData;
import com.uwsoft.editor.renderer.systems.action.data.DelayData;
import com.uwsoft.editor.renderer.systems.action.data.ParallelData;
import com.uwsoft.editor.renderer.systems.action.data.RunnableData;
import com.uwsoft.editor.renderer.systems.action.data.SequenceData;
import com.uwsoft.editor.renderer.systems.action.data.TransformData;
import com.uwsoft.editor.renderer.systems.action.logic.ActionLogic;
import com.uwsoft.editor.renderer.systems.action.logic.DelayAction;
import com.uwsoft.editor.renderer.systems.action.logic.ParallelAction;
import com.uwsoft.editor.renderer.systems.action.logic.RunnableAction;
import com.uwsoft.editor.renderer.systems.action.logic.SequenceAction;
import com.uwsoft.editor.renderer.systems.action.logic.TransformAction;

import java.util.HashMap;

/**
 * Builds actions and puts them on entities (ActionSystem runs them). Each action's data names its
 * logic class; registerActionClass makes a logic class known.
 */
public class Actions {

    private static final HashMap<String, ActionLogic> actionLogicMap = new HashMap<String, ActionLogic>();

    static {
        registerActionClass(DelayAction.class);
        registerActionClass(RunnableAction.class);
        registerActionClass(ParallelAction.class);
        registerActionClass(SequenceAction.class);
        registerActionClass(TransformAction.class);
    }

    public static void registerActionClass(Class<? extends ActionLogic> type) {
        try {
            actionLogicMap.put(type.getName(), ClassReflection.newInstance(type));
        } catch (ReflectionException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * Runs data for delta seconds on entity through its logic; true once it has finished.
     */
    @SuppressWarnings("unchecked")
    public static boolean act(ActionData data, float delta, Entity entity) {
        ActionLogic logic = actionLogicMap.get(data.logicClassName);
        if (logic == null) throw new GdxRuntimeException("Action logic not registered: " + data.logicClassName);
        return logic.act(delta, entity, data);
    }

    public static void addAction(Entity entity, ActionData data) {
        ActionComponent actionComponent = entity.getComponent(ActionComponent.class);
        if (actionComponent == null) {
            actionComponent = new ActionComponent();
            entity.add(actionComponent);
        }
        actionComponent.dataArray.add(data);
    }

    public static void removeActions(Entity entity) {
        ActionComponent actionComponent = entity.getComponent(ActionComponent.class);
        if (actionComponent != null) actionComponent.dataArray.clear();
    }

    private static <T extends ActionData> T logic(T data, Class<? extends ActionLogic> type) {
        data.logicClassName = type.getName();
        return data;
    }

    public static DelayData delay(float duration) {
        return logic(new DelayData(duration), DelayAction.class);
    }

    public static RunnableData run(Runnable runnable) {
        return logic(new RunnableData(runnable), RunnableAction.class);
    }

    public static SequenceData sequence(ActionData... actionsData) {
        return logic(new SequenceData(actionsData), SequenceAction.class);
    }

    public static ParallelData parallel(ActionData... actionsData) {
        return logic(new ParallelData(actionsData), ParallelAction.class);
    }

    public static TransformData moveTo(float x, float y, float duration) {
        return moveTo(x, y, duration, null);
    }

    public static TransformData moveTo(float x, float y, float duration, Interpolation interpolation) {
        TransformData data = logic(new TransformData(interpolation, duration), TransformAction.class);
        data.endX = x;
        data.endY = y;
        data.moves = true;
        return data;
    }

    public static TransformData rotateBy(float amount, float duration) {
        TransformData data = logic(new TransformData(null, duration), TransformAction.class);
        data.endRotation = amount;
        data.rotates = true;
        data.relative = true;
        return data;
    }

    public static TransformData fadeIn(float duration) {
        return alpha(1f, duration);
    }

    public static TransformData fadeOut(float duration) {
        return alpha(0f, duration);
    }

    private static TransformData alpha(float alpha, float duration) {
        TransformData data = logic(new TransformData(null, duration), TransformAction.class);
        data.endAlpha = alpha;
        data.fades = true;
        return data;
    }
}
