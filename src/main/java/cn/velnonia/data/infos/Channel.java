package cn.velnonia.data.infos;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {
    private List<Business> businesses;

    public void setBusinesses(List<Business> businesses) {
        this.businesses = businesses;
    }

    public List<Business> getBusinesses() {
        return businesses;
    }
}
