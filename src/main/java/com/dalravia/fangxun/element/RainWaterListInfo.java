/*
 * Holds a list of RainWaterInfo in the field data, null until setData is called.
 */
package com.dalravia.fangxun.element;

import java.util.List;

public class RainWaterListInfo {

    private List<RainWaterInfo> data;

    public List<RainWaterInfo> getData() {
        return data;
    }

    public void setData(List<RainWaterInfo> data) {
        this.data = data;
    }
}
