/*
 * Tiles a texture region over a width-by-height rectangle as a grid of quads drawn with a
 * PolygonSpriteBatch. Every cell repeats the whole region, and cells in the last column and row
 * are clipped, with their texture coordinates cut back by the same fraction. Vertex colors are a
 * bilinear blend of four corner colors, multiplied by the mesh alpha. configure sizes the arrays
 * and sets dirty; draw calls rebuild, which refills the arrays whenever dirty is set, then submits
 * them.
 */
package com.gartevik.demolisher.lightning;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GridMesh {
	protected TextureRegion region;
	protected float [] vertices;
	protected short [] indices;
	public float offsetX;
	public float offsetY;
	private float width;
	private float height;
	private float cellWidth;
	private float cellHeight;
	private Color[] corners = new Color[]{Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE};
	private boolean dirty = false;
	private float alpha = 1.0f;
	
	public GridMesh(TextureRegion region, float width, float height, float cellWidth, float cellHeight)
	{
		configure(region, width, height, cellWidth, cellHeight);
	}
	/**
	 * Each cell becomes the region's own pixel size.
	 */
	public GridMesh(TextureRegion region, float width, float height)
	{
		this(region, width, height, region.getRegionWidth(), region.getRegionHeight());
	}
	
	public void configure(TextureRegion region, float width, float height, float cellWidth, float cellHeight) 
	{
		this.region = region;
		
		// Example: width 100 with cellWidth 32 gives ceil(3.125) = 4 columns. The last column is
		// only 4 wide and shows the first 4/32 of the region's U range.
		int cellsX = (int)Math.ceil(width / cellWidth);
		int cellsY = (int)Math.ceil(height / cellHeight);
		// Each vertex takes five floats (x, y, packed color, u, v), and each cell takes four
		// vertices and six indices. Indices are cast to short, so cells times 4 must stay below
		// 32768.
		vertices = new float[5 * (cellsX * cellsY * 4)];
		indices = new short[cellsX * cellsY * 2 * 3]; 
		this.width = width;
		this.height = height;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;

		dirty = true;
	}
	
	private void rebuild()
	{
		if (dirty) {
			int cellsX = (int)Math.ceil(width / cellWidth);
			int cellsY = (int)Math.ceil(height / cellHeight);
			
			int index = 0;
			int iindex = 0;
			for (int x = 0; x < cellsX; ++x) {
				for (int y = 0; y < cellsY; ++y) {
					// Cells are visited column by column, so ind matches the order in which index
					// advances, and each cell's four vertices start at ind * 4.
					int ind = x * cellsY + y;
					float x1 = x * cellWidth;
					float y1 = y * cellHeight;
					float width = cellWidth;
					float height = cellHeight;
					if (x1 + width > this.width) {
						width = this.width - x1;
					}
					if (y1 + height > this.height) {
						height = this.height - y1;
					}
					
					// each cell covers the whole region, clipped at the edges
					
					float uS = region.getU() + (region.getU2() - region.getU()) * (width / cellWidth);
					float vS = region.getV() + (region.getV2() - region.getV()) * (height / cellHeight);
					// Vertex order is (x1+w, y1), (x1, y1), (x1, y1+h), (x1+w, y1+h). The y1 edge
					// takes vS and the top edge takes getV, so clipping a row trims the region's
					// V2 side.
					vertices[index++] = offsetX + x1 + width;
					vertices[index++] = offsetY + y1;
					vertices[index++] = colorAt(x1 + width, y1).toFloatBits();
					vertices[index++] = uS;
					vertices[index++] = vS;
					
					vertices[index++] = offsetX + x1;
					vertices[index++] = offsetY + y1;
					vertices[index++] = colorAt(x1, y1).toFloatBits();
					vertices[index++] = region.getU();
					vertices[index++] = vS;
					
					vertices[index++] = offsetX + x1;
					vertices[index++] = offsetY + y1 + height;
					vertices[index++] = colorAt(x1, y1 + height).toFloatBits();
					vertices[index++] = region.getU();
					vertices[index++] = region.getV();

					vertices[index++] = offsetX + x1 + width;
					vertices[index++] = offsetY + y1 + height;
					vertices[index++] = colorAt(x1 + width, y1 + height).toFloatBits();
					vertices[index++] = uS;
					vertices[index++] = region.getV();
					
					indices[iindex++] = (short) (ind * 4);
					indices[iindex++] = (short) (ind * 4 + 1);
					indices[iindex++] = (short) (ind * 4 + 2);
			
					indices[iindex++] = (short) (ind * 4 + 2);
					indices[iindex++] = (short) (ind * 4 + 3);
					indices[iindex++] = (short) (ind * 4);
				}
			}
		}
		
	}
	
	private Color scratchColor = new Color();
	/**
	 * Positions are local and exclude the offset, so tx and ty run from 0 to 1. The result is the
	 * shared scratchColor, so each value must be used before the next call.
	 */
	private Color colorAt(float x, float y) {
		float tx = x / width;
		float ty = y / height;
		Color col = blendColors(corners[0], corners[1], corners[3], corners[2], tx, ty);
		col.a *= alpha;
		return col;
	}

	private Color blendColors(Color topLeft, Color bottomLeft, Color topRight, Color bottomRight, float tx, float ty) {
		// bilinear interpolation
		Color col = scratchColor;
		// red
		float r = bilerp(topLeft.r, bottomLeft.r, topRight.r, bottomRight.r, tx, ty);
		// green
		float g = bilerp(topLeft.g, bottomLeft.g, topRight.g, bottomRight.g, tx, ty);
		// blue
		float bb = bilerp(topLeft.b, bottomLeft.b, topRight.b, bottomRight.b, tx, ty);
		// alpha
		float a = bilerp(topLeft.a, bottomLeft.a, topRight.a, bottomRight.a, tx, ty);

		col.r = r;
		col.g = g;
		col.b = bb;
		col.a = a;
		return col;
	}
	private float bilerp(float tl, float bl, float tr, float br, float tx, float ty) {
		// At tx = ty = 0.5 every corner weighs 0.25, which gives their average. At tx = 1 and ty =
		// 0 only tr counts.
		return tl * (1.0f - tx) * (1.0f - ty) + tr * tx * (1.0f - ty) + bl * (1.0f - tx) * (ty) + br * tx * ty;
	}
	/**
	 * corners[0] is at local (0,0), [1] at (0,height), [2] at (width,height) and [3] at (width,0).
	 * The Color is stored by reference, and index must be 0 to 3.
	 */
	public void setCorner(int index, Color corner) 
	{
		corners[index] = corner;
		dirty = true;
	}
	

	public void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
		dirty = true;
	}
	
	public void draw(PolygonSpriteBatch spriteBatch)
	{
		rebuild();
		spriteBatch.draw(region.getTexture(), vertices, 0, vertices.length, indices, 0 , indices.length);
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return alpha;
	}
}
