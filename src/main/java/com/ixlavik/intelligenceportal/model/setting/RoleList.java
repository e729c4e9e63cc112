package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class RoleList implements Serializable {

    private List<com.ixlavik.intelligenceportal.model.setting.RoleEntity> roleList;

    public List<com.ixlavik.intelligenceportal.model.setting.RoleEntity> getRoleList() {
        return roleList;
    }
}
