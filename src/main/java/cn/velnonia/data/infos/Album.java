package cn.velnonia.data.infos;

/**
 * 相簿实体类
 */
public class Album {
    /**
     * 相簿名称
     */
    public String mName;

    /**
     * 封面图
     */
    public String mCoverUrl;

    /**
     * 相簿中图的数量
     */
    public String mNum;
}
