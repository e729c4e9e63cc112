package com.ixlavik.intelligenceportal.model.my.traffic;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ListPeccancyEntity extends CacheableEntity implements Serializable {

    private List<PeccancyEntity> peccancyEntityList;
    private String lastUpdateTime;

    public List<PeccancyEntity> getPeccancyEntityList() {
        return peccancyEntityList;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
