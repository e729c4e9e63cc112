package cn.velnonia.data.infos;

/**
 * 移动基站信息
 */
public class CellIDInfo {
    // mcc    移动国家代码
    public String mobileCountryCode;
    // mnc    移动网络号码
    public String mobileNetworkCode;
    // lac    位置区域码
    public int locationAreaCode;
    // cellId 基站编号
    public int cellId;
    // 网络制式类型
    public String radioType;

}
