/*
 * Holds the reply to MyDataService.getDefensiveAreaInfo, which DataHandler parses into this class:
 * a status code plus a list of area items. Each item keeps its coordinates and creation time as
 * text. getPoints and getCenterpoints turn that text into Baidu map LatLng values, and
 * getCreateTime returns a display form of the time.
 */
package com.dalravia.fangxun.element;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefensiveAreaInfo implements Serializable {
	
	private static final long serialVersionUID = -7959274864369636182L;
	
	public ArrayList<DefensiveAreaInfoItem> data;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
	
	public class DefensiveAreaInfoItem implements Serializable {
		
		private static final long serialVersionUID = -5845935275228290021L;
		
		public int ID;
		public String Jsperson;
		
		public String Jspersonzw;
		public String Xzperson;
		public String Xzpersonzzw;
		public String LiuYu;
		public String HeDuan;
		public String Remark;
		public String CreateTime;
		public String DomainPoints;
		public String CenterPoint;
		/**
		 * Splits DomainPoints on ';' into pairs, then splits each pair on ','. The first number
		 * becomes longitude and the second latitude, so "118.7,32.0;118.8,32.1" gives
		 * LatLng(32.0,118.7) and LatLng(32.1,118.8). A pair whose numbers fail to parse is logged
		 * and skipped. Null or empty text gives an empty list.
		 */
		public List<LatLng> getPoints() {
			List<LatLng> points = new ArrayList<LatLng>();
			if (!TextUtils.isEmpty(DomainPoints)) {
				String[] temps = DomainPoints.split(";");
				for (int i = 0; i < temps.length; i++) {
					try {
						String[] locs = temps[i].split(",");
						points.add(new LatLng(Double.valueOf(locs[1]), Double.valueOf(locs[0])));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return points;
		}
		/**
		 * Reads CenterPoint in the same longitude,latitude order. Returns null when the text is
		 * empty or any exception occurs while parsing.
		 */
		public LatLng getCenterpoints() {
			if (!TextUtils.isEmpty(CenterPoint)) {
				try {
					String[] locs = CenterPoint.split(",");
					return new LatLng(Double.valueOf(locs[1]), Double.valueOf(locs[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		/**
		 * Replaces every 'T' with a space, turning an ISO-style date-time separator into a space;
		 * null or empty gives "".
		 */
		public String getCreateTime() {
			if (!TextUtils.isEmpty(CreateTime)) {
				return CreateTime.replace("T", " ");
			}else {
				return "";
			}
		}
		
	}
	
}
