// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

/**
 * Actions run one after the other; index is the one running now.
 */
public class SequenceData extends ActionData {
    public ActionData[] actionsData;
    public int index;

    public SequenceData(ActionData... actionsData) {
        this.actionsData = actionsData;
    }
}
