package com.ixlavik.intelligenceportal.model.family;

import com.ixlavik.intelligenceportal.model.my.LinearDataEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GraphicsEntity implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.family.GrapDataEntity> gasData;
    private String grapType;
    private List<GrapDataEntity> waterData;
    private List<GrapDataEntity> elecData;
    private List<LinearDataEntity> linearData;
    private List<BlockDataEntity> blockData;
    private int bmiPointColor;
    private int bmiBackgroundColor;
    private int tempPointColor;
    private int tempBackgroundColor;
    private String waterFillColor;
    private String waterDarkColor;
    private String whiteColor;
    private String bloodCircleWidth;
    private String bloodCircleCenterWidth;
    private String labelTextColor;
    private float labelTextSize;
    private String valueTextColor;
    private String valueTextSize;
    private String borderColor;
    private String bloodCircleBorderColor;
    private String outSideCircleColor;
    private String bloodpressuregreenColor;
    private String bloodpressureredColor;
    private String histoGramAdjust;
    private String gasColor;
    private String gasCircleWidth;
    private String gasvLineColor;
    private String gasBorderColor;

    public String getGrapType() {
        return grapType;
    }

    public List<GrapDataEntity> getWaterData() {
        return waterData;
    }

    public List<GrapDataEntity> getElecData() {
        return elecData;
    }

    public List<com.ixlavik.intelligenceportal.model.family.GrapDataEntity> getGasData() {
        return gasData;
    }

    public List<LinearDataEntity> getLinearData() {
        return linearData;
    }

    public List<BlockDataEntity> getBlockData() {
        return blockData;
    }

    public int getBmiPointColor() {
        return bmiPointColor;
    }

    public int getBmiBackgroundColor() {
        return bmiBackgroundColor;
    }

    public int getTempPointColor() {
        return tempPointColor;
    }

    public int getTempBackgroundColor() {
        return tempBackgroundColor;
    }

    public String getWaterFillColor() {
        return waterFillColor;
    }

    public String getWaterDarkColor() {
        return waterDarkColor;
    }

    public String getWhiteColor() {
        return whiteColor;
    }

    public String getBloodCircleWidth() {
        return bloodCircleWidth;
    }

    public String getBloodCircleCenterWidth() {
        return bloodCircleCenterWidth;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public String getValueTextColor() {
        return valueTextColor;
    }

    public String getValueTextSize() {
        return valueTextSize;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBloodCircleBorderColor() {
        return bloodCircleBorderColor;
    }

    public String getOutSideCircleColor() {
        return outSideCircleColor;
    }

    public String getBloodpressuregreenColor() {
        return bloodpressuregreenColor;
    }

    public String getBloodpressureredColor() {
        return bloodpressureredColor;
    }

    public String getHistoGramAdjust() {
        return histoGramAdjust;
    }

    public String getGasColor() {
        return gasColor;
    }

    public String getGasCircleWidth() {
        return gasCircleWidth;
    }

    public String getGasvLineColor() {
        return gasvLineColor;
    }

    public String getGasBorderColor() {
        return gasBorderColor;
    }

    public void setGasData(List<com.ixlavik.intelligenceportal.model.family.GrapDataEntity> gasData) {
        this.gasData = gasData;
    }

    public void setElecData(List<GrapDataEntity> elecData) {
        this.elecData = elecData;
    }

    public void setWaterData(List<GrapDataEntity> waterData) {
        this.waterData = waterData;
    }
}
