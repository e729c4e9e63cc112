/*
 * Keeps one process-wide pool of grid cells: soft references to cached cells that MoreGridAdapter
 * takes from, lists of active and recycled cells, and the shared image loader and bitmap cache.
 * The adapter fills in the loader and bitmap cache the first time one is constructed.
 */
package com.ixlavik.more;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: cache management class
 */
public final class CellCache {
    static int reuseCount;
    static int nullCount;
	static int newCount;
	
	List<NewMoreCell> activeCells = new LinkedList<>();
	List<NewMoreCell> recycledCells;
	List<SoftReference<NewMoreCell>> cachedCells;
	ImageLoader imageLoader;
	BitmapCache bitmapCache;
	
	private static CellCache instance;// singleton instance
	
	public static CellCache getInstance(){
		if(instance == null){
			instance = new CellCache();
		}
		return instance;
	}
	
	public CellCache(){
		cachedCells = new LinkedList<>();
		recycledCells = new LinkedList<>();
	}
	
	/**
	 * The contains check makes a cell appear at most once in activeCells, even if it is reused
	 * many times.
	 */
	public final void addActive(NewMoreCell cell){
		if(!activeCells.contains(cell)){
		   activeCells.add(cell);
		}
	}
	
	static boolean isReusable(View cell){
		return cell != null && cell.getParent() == null && cell.getTag() != null;
	}
	
	public final void clearAll(){
		activeCells.clear();
		cachedCells.clear();
		recycledCells.clear();
		// bitmapCache is only assigned in MoreGridAdapter's constructor, so this call needs an
		// adapter to have been built first.
		bitmapCache.clearCache();
	}
}
