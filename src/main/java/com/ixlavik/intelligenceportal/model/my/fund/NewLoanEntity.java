package com.ixlavik.intelligenceportal.model.my.fund;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewLoanEntity extends CacheableEntity implements Serializable {

    private String loanTotal;
    private String loanEndDate;
    private String capitalOver;
    private String lastPayMonth;
    private List<NewLoanDetailEntity> loanDetailList;

    public String getLoanTotal() {
        return loanTotal;
    }

    public String getLoanEndDate() {
        return loanEndDate;
    }

    public String getCapitalOver() {
        return capitalOver;
    }

    public String getLastPayMonth() {
        return lastPayMonth;
    }

    public List<NewLoanDetailEntity> getLoanDetailList() {
        return loanDetailList;
    }
}
