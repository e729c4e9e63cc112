package com.mivaro.sastatistics;

import java.util.Map;

/**
 * What the H5 bridge decodes, handed to the started SA service as H5 events.
 */
public final class StatisticsFacade {
    private StatisticsFacade() {
    }

    public static void onJsPageView(Map<String, String> map) {
        if (StatisticsProcessor.service != null) {
            StatisticsProcessor.service.onPageInfo(map);
        }
    }

    public static void onOrder(String orderId, String itemId) {
        if (StatisticsProcessor.service != null) {
            StatisticsProcessor.service.onOrderEvent(orderId, itemId, "h5");
        }
    }

    public static void onSearch(String keyword, String resultNum, String searchType, String zsSearchType,
            String channelIds, String categoryId, String pageNumber, String abTest) {
        if (StatisticsProcessor.service != null) {
            StatisticsProcessor.service.onSearchEvent(keyword, resultNum, searchType, zsSearchType,
                    channelIds, categoryId, pageNumber, abTest, "h5");
        }
    }

    public static void onCustomEvent(String eventType, Map<String, String> map) {
        if (StatisticsProcessor.service != null) {
            StatisticsProcessor.service.onCustomEvent(eventType, map, "h5");
        }
    }
}
