package com.ixlavik.intelligenceportal.model.city.citymedic;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MedicineList implements Serializable {

    private List<MedicineEntity> mediEntities;
    private String isHasNext;
    private String prePage;

    public List<MedicineEntity> getMediEntities() {
        return mediEntities;
    }

    public String getIsHasNext() {
        return isHasNext;
    }

    public String getPrePage() {
        return prePage;
    }
}
