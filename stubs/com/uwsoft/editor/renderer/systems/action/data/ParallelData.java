// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

/**
 * Actions run together; done[i] marks the ones that have finished.
 */
public class ParallelData extends ActionData {
    public ActionData[] actionsData;
    public boolean[] done;

    public ParallelData(ActionData... actionsData) {
        this.actionsData = actionsData;
        this.done = new boolean[actionsData.length];
    }
}
