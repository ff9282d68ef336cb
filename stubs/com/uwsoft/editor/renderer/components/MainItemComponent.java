// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.components;

import com.badlogic.ashley.core.Component;

import java.util.HashSet;

/**
 * The item's identifier, tags, entity type (the item type id its drawable is registered under)
 * and whether it is drawn.
 */
public class MainItemComponent implements Component {
    public String itemIdentifier = "";
    public HashSet<String> tags = new HashSet<String>();
    public int entityType;
    public boolean visible = true;
}
