package cn.velnonia.data.infos;

import java.util.List;
import java.io.Serializable;

public class ShareListData implements Serializable {
    private int status;
    private List<SharesData> sharesList;
    private String selfId;
    private List<SharesDisscuss> sharesDissList;
    private List<SharesLike> sharesLikeList;

    public int getStatus() {
        return status;
    }

    public List<SharesData> getSharesList() {
        return sharesList;
    }

    public String getSelfId() {
        return selfId;
    }

    public List<SharesDisscuss> getSharesDissList() {
        return sharesDissList;
    }

    public List<SharesLike> getSharesLikeList() {
        return sharesLikeList;
    }
}
