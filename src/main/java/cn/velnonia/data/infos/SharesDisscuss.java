package cn.velnonia.data.infos;

import java.io.Serializable;

public class SharesDisscuss implements Serializable {
    private String sid;
    private String id;
    private String disscussid;
    private String disscussname;
    private String disscusscontent;
    private String personId;
    private String personHeadId;
    private String personName;
    private String dissHeadId;
    private String dissTime;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisscussid() {
        return disscussid;
    }

    public void setDisscussid(String disscussid) {
        this.disscussid = disscussid;
    }

    public String getDisscussname() {
        return disscussname;
    }

    public void setDisscussname(String disscussname) {
        this.disscussname = disscussname;
    }

    public String getDisscusscontent() {
        return disscusscontent;
    }

    public void setDisscusscontent(String disscusscontent) {
        this.disscusscontent = disscusscontent;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonHeadId() {
        return personHeadId;
    }

    public void setPersonHeadId(String personHeadId) {
        this.personHeadId = personHeadId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getDissHeadId() {
        return dissHeadId;
    }

    public void setDissHeadId(String dissHeadId) {
        this.dissHeadId = dissHeadId;
    }

    public String getDissTime() {
        return dissTime;
    }

    public void setDissTime(String dissTime) {
        this.dissTime = dissTime;
    }
}
