package com.ixlavik.intelligenceportal.model.family;

import android.content.Context;
import android.content.res.Resources;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.LinearDataEntity;

import java.io.Serializable;
import java.util.List;

/**
 * What GraphicsView draws: one data list, the chart type that list sets (0 water, 1 electricity,
 * 2 gas, 3 blood pressure, 4 temperature/BMI), and the colours and sizes read from the app's
 * resources.
 */
public class GraphicsEntity implements Serializable {
    private int grapType;
    private List<GrapDataEntity> waterData;
    private List<GrapDataEntity> elecData;
    private List<GrapDataEntity> gasData;
    private List<LinearDataEntity> linearData;
    private List<BlockDataEntity> blockData;
    private String histoGramAdjust;

    private final int bmiPointColor;
    private final int bmiBackgroundColor;
    private final int tempPointColor;
    private final int tempBackgroundColor;
    private final int waterFillColor;
    private final int waterDarkColor;
    private final int whiteColor;
    private final float bloodCircleWidth;
    private final float bloodCircleCenterWidth;
    private final int labelTextColor;
    private final float labelTextSize;
    private final int valueTextColor;
    private final float valueTextSize;
    private final int borderColor;
    private final int bloodCircleBorderColor;
    private final int outSideCircleColor;
    private final int bloodpressuregreenColor;
    private final int bloodpressureredColor;
    private final int gasColor;
    private final float gasCircleWidth;
    private final int gasvLineColor;
    private final int gasBorderColor;

    public GraphicsEntity(Context context) {
        Resources res = context.getResources();
        bmiPointColor = res.getColor(R.color.family_graph_bmipoint);
        bmiBackgroundColor = res.getColor(R.color.family_graph_bmiback);
        tempPointColor = res.getColor(R.color.family_graph_temppoint);
        tempBackgroundColor = res.getColor(R.color.family_graph_tempback);
        waterFillColor = res.getColor(R.color.family_graph_fill);
        waterDarkColor = res.getColor(R.color.family_graph_dark);
        whiteColor = res.getColor(R.color.family_graph_white);
        bloodCircleWidth = res.getDimension(R.dimen.family_graph_circle);
        bloodCircleCenterWidth = res.getDimension(R.dimen.family_graph_circlecenter);
        labelTextColor = res.getColor(R.color.family_graph_label);
        labelTextSize = res.getDimension(R.dimen.family_graph_labelsize);
        valueTextColor = res.getColor(R.color.family_graph_value);
        valueTextSize = res.getDimension(R.dimen.family_graph_valuesize);
        borderColor = res.getColor(R.color.family_graph_border);
        bloodCircleBorderColor = res.getColor(R.color.family_graph_border);
        outSideCircleColor = res.getColor(R.color.family_graph_dark);
        bloodpressuregreenColor = res.getColor(R.color.family_graph_green);
        bloodpressureredColor = res.getColor(R.color.family_graph_red);
        gasColor = res.getColor(R.color.family_graph_dark);
        gasCircleWidth = res.getDimension(R.dimen.family_graph_circle);
        gasvLineColor = res.getColor(R.color.family_graph_border);
        gasBorderColor = res.getColor(R.color.family_graph_border);
    }

    public int getGrapType() {
        return grapType;
    }

    public List<GrapDataEntity> getWaterData() {
        return waterData;
    }

    public void setWaterData(List<GrapDataEntity> waterData) {
        this.waterData = waterData;
        grapType = 0;
    }

    public List<GrapDataEntity> getElecData() {
        return elecData;
    }

    public void setElecData(List<GrapDataEntity> elecData) {
        this.elecData = elecData;
        grapType = 1;
    }

    public List<GrapDataEntity> getGasData() {
        return gasData;
    }

    public void setGasData(List<GrapDataEntity> gasData) {
        this.gasData = gasData;
        grapType = 2;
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

    public int getWaterFillColor() {
        return waterFillColor;
    }

    public int getWaterDarkColor() {
        return waterDarkColor;
    }

    public int getWhiteColor() {
        return whiteColor;
    }

    public float getBloodCircleWidth() {
        return bloodCircleWidth;
    }

    public float getBloodCircleCenterWidth() {
        return bloodCircleCenterWidth;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBloodCircleBorderColor() {
        return bloodCircleBorderColor;
    }

    public int getOutSideCircleColor() {
        return outSideCircleColor;
    }

    public int getBloodpressuregreenColor() {
        return bloodpressuregreenColor;
    }

    public int getBloodpressureredColor() {
        return bloodpressureredColor;
    }

    public String getHistoGramAdjust() {
        return histoGramAdjust;
    }

    public int getGasColor() {
        return gasColor;
    }

    public float getGasCircleWidth() {
        return gasCircleWidth;
    }

    public int getGasvLineColor() {
        return gasvLineColor;
    }

    public int getGasBorderColor() {
        return gasBorderColor;
    }
}
