// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.systems.action.data;

public class DelayData extends TemporalData {
    public DelayData(float duration) {
        super(null, duration);
    }
}
