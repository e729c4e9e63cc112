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
}
