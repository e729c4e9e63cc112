package cn.velnonia.data.infos;

import java.io.Serializable;

public class PublicAccNumData implements Serializable {
    private int status;
    private PublicAccNum pubAcc;
    private UserInfo self;

    public int getStatus() {
        return status;
    }

    public PublicAccNum getPubAcc() {
        return pubAcc;
    }

    public UserInfo getSelf() {
        return self;
    }
}
