// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

/**
 * A composite placed as an item: its own items are in composite.
 */
public class CompositeItemVO extends MainItemVO {
    public CompositeVO composite;
    public float width;
    public float height;

    public CompositeItemVO() {
        composite = new CompositeVO();
    }

    public CompositeItemVO(CompositeVO vo) {
        composite = new CompositeVO(vo);
    }
}
