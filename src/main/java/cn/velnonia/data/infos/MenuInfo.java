package cn.velnonia.data.infos;

import java.io.Serializable;

public class MenuInfo implements Serializable {
    private int icon;
    private String item;
    private android.graphics.Bitmap bit;

    public int getIcon() {
        return icon;
    }

    public String getItem() {
        return item;
    }

    public android.graphics.Bitmap getBit() {
        return bit;
    }
}
