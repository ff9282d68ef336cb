/*
 * Builds a flat triangle mesh that spans the screen, for drawing the scene texture. init stores
 * the size and cell counts, fills the index array once (two triangles per cell) and then calls
 * resetVertices. resetVertices rewrites every vertex's position, colour and texture coordinate
 * from the stored width, height, columns and rows. update is called each frame and repeats that
 * rewrite only when the point count differs from the last one it saw. init must run before update,
 * because resetVertices writes into the array that init sizes.
 */
package com.gartevik.demolisher.render;

import com.badlogic.gdx.graphics.Color;

/**
 * Regular grid mesh over the screen through which PostProcessor draws the scene texture, in
 * PolygonSpriteBatch's vertex layout (x, y, color, u, v). The gravity distortion itself is done
 * by the post-process shader; the grid only gives it vertices to work on.
 */
public class DistortionGrid {
    /**
     * Floats per vertex: x, y, packed colour, u, v.
     */
    private static final int VERTEX_SIZE = 5;

    public float[] vertices = new float[0];
    public short[] triangles = new short[0];

    private float width;
    private float height;
    private int columns;
    private int rows;
    /**
     * Starts at -1 so that the first update after construction rebuilds the grid for any count of
     * 0 or more.
     */
    private int activePoints = -1;

    /**
     * Builds a grid of columns x rows cells covering width x height pixels. v runs upwards, as
     * in a frame buffer's texture.
     */
    public void init(float width, float height, int columns, int rows) {
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        // The grid has (columns + 1) × (rows + 1) vertices; for example, 2 × 1 cells gives 6
        // vertices, or 30 floats.
        vertices = new float[(columns + 1) * (rows + 1) * VERTEX_SIZE];
        triangles = new short[columns * rows * 6];
        int t = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Vertices are numbered row by row from the bottom, and the vertex above is
                // columns + 1 further on. With columns = 2, the cell at row 0, col 1 has
                // bottomLeft 1 and topLeft 4, giving triangles (1, 2, 4) and (2, 5, 4). Indices
                // are shorts, so the highest vertex index must stay at or below 32767.
                short bottomLeft = (short) (row * (columns + 1) + col);
                short topLeft = (short) (bottomLeft + columns + 1);
                triangles[t++] = bottomLeft;
                triangles[t++] = (short) (bottomLeft + 1);
                triangles[t++] = topLeft;
                triangles[t++] = (short) (bottomLeft + 1);
                triangles[t++] = (short) (topLeft + 1);
                triangles[t++] = topLeft;
            }
        }
        resetVertices();
    }

    /**
     * Called every frame with the number of active distortion points; the flat grid is rebuilt
     * only when that number changes.
     */
    public void update(int pointCount, int offset) {
        if (pointCount == activePoints) return;
        activePoints = pointCount;
        resetVertices();
    }

    private void resetVertices() {
        // Every vertex gets the same packed white, so the texture is drawn without a tint.
        float color = Color.WHITE.toFloatBits();
        int v = 0;
        for (int row = 0; row <= rows; row++) {
            for (int col = 0; col <= columns; col++) {
                // u and w run from 0 at the left and bottom edges to 1 at the right and top.
                // Scaling them by width and height gives the screen position, so row 0 sits at y =
                // 0 with v = 0.
                float u = (float) col / columns;
                float w = (float) row / rows;
                vertices[v++] = u * width;
                vertices[v++] = w * height;
                vertices[v++] = color;
                vertices[v++] = u;
                vertices[v++] = w;
            }
        }
    }
}
