package cn.velnonia.data.sort;

import cn.velnonia.data.infos.SharesData;

import java.util.Comparator;

/**
 * Orders shares by numeric share time, latest first.
 */
public class SharesListSort implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		SharesData sharesData = (SharesData) arg0;
		SharesData sharesData2 = (SharesData) arg1;
		// Equal times return 0. Non-numeric times throw NumberFormatException.
		if(Long.parseLong(sharesData.getSharetime())< Long.parseLong(sharesData2.getSharetime()))
			return 1;
		else if(Long.parseLong(sharesData.getSharetime()) == Long.parseLong(sharesData2.getSharetime()))
			return 0;
		else
			return -1;
	}

}
