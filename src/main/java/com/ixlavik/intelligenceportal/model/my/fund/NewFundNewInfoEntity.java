package com.ixlavik.intelligenceportal.model.my.fund;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewFundNewInfoEntity extends CacheableEntity implements Serializable {

    private String fundId;
    private String currentBalance;
    private List<NewFundEntity> fundList;

    public String getFundId() {
        return fundId;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public List<NewFundEntity> getFundList() {
        return fundList;
    }
}
