/*
 * Orders camera sizes ascending by height, then by width, so 640x480 comes before 1280x720.
 */
package cn.velnonia.data.sort;

import android.hardware.Camera;

import java.util.Comparator;

public class ResolutionSort implements Comparator<Camera.Size>{

	@Override
	public int compare(Camera.Size lhs, Camera.Size rhs) {
		if(lhs.height != rhs.height){
			return lhs.height - rhs.height;
        }else{
        	return lhs.width - rhs.width;
        }
	}

}
