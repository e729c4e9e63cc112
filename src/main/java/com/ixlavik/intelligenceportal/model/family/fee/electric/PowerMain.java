/*
 * Holds one electricity-fee record from a server reply, with every value kept as the raw string it
 * arrived in. Only two getters convert: getTotalCount parses the count to an int and
 * getPowerFeeDouble turns the paid fee into a double. isDataFromNet reads the cache data type
 * inherited from CacheableEntity to tell fresh replies from cached ones.
 */
package com.ixlavik.intelligenceportal.model.family.fee.electric;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import com.ixlavik.intelligenceportal.utils.NumberUtils;

public class PowerMain extends CacheableEntity {

    /**
     * 交电费年月
     */
    private String dfny;

    /**
     * 电费
     */
    private String df;

    /**
     * 综合号
     */
    private String zhh;

    /**
     * 总笔数
     */
    private String totalCount;

    /**
     * 是否支付了电费
     */
    private String status;

    /**
     * 支付时间
     */
    private String busitime;

    /**
     * 流水号
     */
    private String busiid;

    /**
     * 流水创建时间
     */
    private String createtime;

    /**
     * 支付电费
     */
    private String powerFee;

    public String getDfny() {
        return dfny;
    }

    public void setDfny(String dfny) {
        this.dfny = dfny;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public String getZhh() {
        return zhh;
    }

    public void setZhh(String zhh) {
        this.zhh = zhh;
    }

    /**
     * Parses the stored text on every call, not in the setter. "12" gives 12, while null, "" or
     * "12.0" make parseInt throw, so the trace is printed and 0 is returned.
     */
    public int getTotalCount() {
        int buyCount = 0;
        try {
            buyCount = Integer.parseInt(totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buyCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBusitime() {
        return busitime;
    }

    public void setBusitime(String busitime) {
        this.busitime = busitime;
    }

    public String getBusiid() {
        return busiid;
    }

    public void setBusiid(String busiid) {
        this.busiid = busiid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPowerFee() {
        return powerFee;
    }

    public void setPowerFee(String powerFee) {
        this.powerFee = powerFee;
    }
    
    public double getPowerFeeDouble(){
    	double powerFee = NumberUtils.toDouble(this.powerFee);
    	return powerFee;
    }

    /** False when the reply came from the cache (cache data type 1). */
    public boolean isDataFromNet() {
        return getCacheDataType() != 1;
    }
}
