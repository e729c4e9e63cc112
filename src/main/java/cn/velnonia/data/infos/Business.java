package cn.velnonia.data.infos;

import java.io.Serializable;

public class Business implements Serializable {
    private int imgId;
    private String name;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The delete key that FaceView puts last on every emoji page. */
    public static final int Del_Type = 1;
    private int type;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
