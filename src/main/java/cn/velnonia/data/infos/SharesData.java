package cn.velnonia.data.infos;

import java.io.Serializable;

public class SharesData implements Serializable {
    private String sid;
    private String sharetext;
    private String sharename;
    private String sharetime;
    private String shareadress;
    private String shareother;
    private String personId;
    private String personHead;
    private String shareOriginal;
    private String shareTextId;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSharetext() {
        return sharetext;
    }

    public void setSharetext(String sharetext) {
        this.sharetext = sharetext;
    }

    public String getSharename() {
        return sharename;
    }

    public void setSharename(String sharename) {
        this.sharename = sharename;
    }

    public String getSharetime() {
        return sharetime;
    }

    public void setSharetime(String sharetime) {
        this.sharetime = sharetime;
    }

    public String getShareadress() {
        return shareadress;
    }

    public void setShareadress(String shareadress) {
        this.shareadress = shareadress;
    }

    public String getShareother() {
        return shareother;
    }

    public void setShareother(String shareother) {
        this.shareother = shareother;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonHead() {
        return personHead;
    }

    public void setPersonHead(String personHead) {
        this.personHead = personHead;
    }

    public String getShareOriginal() {
        return shareOriginal;
    }

    public void setShareOriginal(String shareOriginal) {
        this.shareOriginal = shareOriginal;
    }

    public String getShareTextId() {
        return shareTextId;
    }

    public void setShareTextId(String shareTextId) {
        this.shareTextId = shareTextId;
    }
}
