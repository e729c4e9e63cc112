/*
 * Orders beans by getTime() descending, latest first, by calling compareTo with the arguments
 * swapped.
 */
package cn.velnonia.data.sort;

import cn.velnonia.data.infos.Bean;

import java.util.Comparator;

public class BeanSort implements Comparator<Bean> {

	@Override
	public int compare(Bean bean1, Bean bean2) {
		return bean2.getTime().compareTo(bean1.getTime());
	}

}
