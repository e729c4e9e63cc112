package cn.velnonia.data.infos;

import java.io.Serializable;

public class PublicAccNum implements Serializable {
    private String id;
    private String name;
    private int headID;
    private String pubIntro;
    private String isPubOwner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeadID() {
        return headID;
    }

    public void setHeadID(int headID) {
        this.headID = headID;
    }

    public String getPubIntro() {
        return pubIntro;
    }

    public void setPubIntro(String pubIntro) {
        this.pubIntro = pubIntro;
    }

    public String getIsPubOwner() {
        return isPubOwner;
    }

    public void setIsPubOwner(String isPubOwner) {
        this.isPubOwner = isPubOwner;
    }
}
