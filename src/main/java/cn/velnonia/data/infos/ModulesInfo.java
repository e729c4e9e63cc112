package cn.velnonia.data.infos;

import java.io.Serializable;

public class ModulesInfo implements Serializable {
    private String companyId;
    private String modulesGroup;
    private String modulesId;
    private String deadLine;
    private String sort;
    private String modulesType;
    private String name;
    private String modulesIcon;
    private String modulesURL;
    private String modulesName;
    private String remindType;
    private String noReadNum;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setModulesGroup(String modulesGroup) {
        this.modulesGroup = modulesGroup;
    }

    public void setModulesId(String modulesId) {
        this.modulesId = modulesId;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setModulesType(String modulesType) {
        this.modulesType = modulesType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModulesIcon(String modulesIcon) {
        this.modulesIcon = modulesIcon;
    }

    public void setModulesURL(String modulesURL) {
        this.modulesURL = modulesURL;
    }

    public void setModulesName(String modulesName) {
        this.modulesName = modulesName;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public void setNoReadNum(String noReadNum) {
        this.noReadNum = noReadNum;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getModulesId() {
        return modulesId;
    }

    public String getModulesGroup() {
        return modulesGroup;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public String getSort() {
        return sort;
    }

    public String getModulesType() {
        return modulesType;
    }

    public String getName() {
        return name;
    }

    public String getModulesIcon() {
        return modulesIcon;
    }

    public String getModulesURL() {
        return modulesURL;
    }

    public String getModulesName() {
        return modulesName;
    }

    public String getRemindType() {
        return remindType;
    }

    public String getNoReadNum() {
        return noReadNum;
    }
}
