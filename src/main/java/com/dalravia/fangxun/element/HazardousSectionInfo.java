/*
 * Holds the reply to MyDataService.getHazardousSectionInfo: a status code and a list of section
 * items. Each item keeps its outline in Points as text, which getPoints turns into Baidu map
 * coordinates for drawing.
 */
package com.dalravia.fangxun.element;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HazardousSectionInfo implements Serializable{
	private static final long serialVersionUID = -6485271184611746814L;
	public ArrayList<HazardousSectionInfoItem> data;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	public class HazardousSectionInfoItem implements Serializable {
		
		private static final long serialVersionUID = 5883931143091787178L;
		
		public int ID;
		public String Name;
		public String Area;
		public String AreaCode;
		public String Xtype;
		public String Describe;
		public String HeDao;
		public String Xzperson;
		public String Jsperson;
		public String Remark;
		public String CreateTime;
		public String Measures;
		
		public String Points;
		
		
		/**
		 * Uses the same longitude,latitude pairs separated by ';' as
		 * DefensiveAreaInfoItem.getPoints. The difference is that the first parsed pair is added
		 * twice. So "1,2;3,4" gives three entries: (2,1), (2,1), (4,3). Unparseable numbers are
		 * logged and skipped.
		 */
		public List<LatLng> getPoints() {
			List<LatLng> points = new ArrayList<LatLng>();
			if (!TextUtils.isEmpty(Points)) {
				String[] temps = Points.split(";");
				for (int i = 0; i < temps.length; i++) {
					try {
						String[] locs = temps[i].split(",");
						
						LatLng latlng = new LatLng(Double.valueOf(locs[1]), Double.valueOf(locs[0]));
						if (i == 0) {
							points.add(latlng);
						}
						points.add(latlng);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return points;
		}
		
		/**
		 * Every 'T' becomes a space; null or empty gives "".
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
