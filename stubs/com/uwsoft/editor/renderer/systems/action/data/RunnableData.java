// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

public class RunnableData extends ActionData {
    public Runnable runnable;

    public RunnableData(Runnable runnable) {
        this.runnable = runnable;
    }
}
