/*
 * Holds a list of bike stations and copies available and vacant counts into it from a second list,
 * matching stations by id.
 */
package com.ixlavik.intelligenceportal.model.city.bike;

import java.util.List;

/**
 * 自行车站点列表。
 *
 */
public class BikeStationList {

    /**自行车站点列表*/
    private List<BikeStationEntity> bicycleEntities;

    /**
     * 获取。
     * 
     * @return 获取
     */
    public List<BikeStationEntity> getBicycleEntities() {
        return bicycleEntities;
    }

    /**
     * 设置。
     * @param bikeEntities 自行车站点
     */
    public void setBicycleEntities(List<BikeStationEntity> bikeEntities) {
        bicycleEntities = bikeEntities;
    }

    /**
     * 附加站点的可借、可还数量信息。
     * @param countBikeList 带数量信息的站点列表
     */
    public void attachCountInfo(BikeStationList countBikeList) {
        // Nothing changes if either list is null or empty; countBikeList itself must not be null.
        if (bicycleEntities == null || bicycleEntities.size() == 0) {
            return;
        }
        List<BikeStationEntity> countEntities =
                countBikeList.getBicycleEntities();
        if (countEntities == null || countEntities == null ||
                countEntities.size() == 0) {
            return;
        }
        for (int i = 0; i < bicycleEntities.size(); i++) {
            // Both counts are reset to "0" first, so a station with no match in the count list
            // ends with "0" rather than an old value.
            bicycleEntities.get(i).setArailableCount("0");
            bicycleEntities.get(i).setVacanciesCount("0");
            // Ids are compared as strings built by concatenation, so a null id matches only
            // another null id (both give "null"), and null counts are copied as "null".
            String id1 = "" + bicycleEntities.get(i).getId();
            for (int j = 0; j < countEntities.size(); j++) {
                if (id1.equals("" + countEntities.get(j).getId())) {
                    bicycleEntities.get(i).setArailableCount(""
                            + countEntities.get(j).getArailableCount());
                    bicycleEntities.get(i).setVacanciesCount(""
                            + countEntities.get(j).getVacanciesCount());
                    // The matched entry is removed from countBikeList's own list, so the caller's
                    // list shrinks; each count entry is used at most once, and break stops at the
                    // first match.
                    countEntities.remove(j);
                    break;
                }
            }
        }
    }

}
