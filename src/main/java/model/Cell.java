/*
 * Mutable state of one grid square, one object per board cell.
 */
package model;

public final class Cell
{
	public int col;
	public int row;
	public int flag;
	public int gem;
	public int counter;
	public int frame;
	public int mark;
	public int falling;
	public int delay;
	public long lastTick;
}
