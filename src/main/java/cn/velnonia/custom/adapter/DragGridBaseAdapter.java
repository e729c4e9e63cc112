/*
 * Contract that a draggable grid adapter implements to reorder and hide cells.
 */
package cn.velnonia.custom.adapter;

/**
 * 可拖拽排序的网格适配器接口
 */
public interface DragGridBaseAdapter {
	
	public void reorderItems(int oldPosition, int newPosition);
	
	public void setHideItem(int hidePosition);
	
}
