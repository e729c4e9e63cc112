package cn.velnonia.data.sort;

import cn.velnonia.data.infos.Bean;

import java.util.Comparator;

/**
 * Orders beans by ascending numeric id.
 */
public class BeanIdSort implements Comparator<Bean> {

	@Override
	public int compare(Bean bean1, Bean bean2) {
		String id1 = bean1.getId();
		String id2 = bean2.getId();
		long time1=0;
		long time2=0;
		// Only the part after the first "Z" is numeric
		if(id1.contains("Z")){
			id1 = id1.substring(id1.indexOf("Z") + 1);
		}
		if(id2.contains("Z")){
			id2 = id2.substring(id2.indexOf("Z") + 1);
		}
		time1 = Long.parseLong(id1);
		time2 = Long.parseLong(id2);
		// Equal ids return 0. A remainder that is not a number makes parseLong throw.
		if(time1 > time2){
			return 1;
		}else if(time1 < time2){
			return -1;
		}else{
			return 0;
		}
	}

}
