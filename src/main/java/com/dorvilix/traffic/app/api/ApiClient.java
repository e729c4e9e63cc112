package com.dorvilix.traffic.app.api;

import com.dorvilix.traffic.app.model.LineStatRealInfo;
import com.dorvilix.traffic.app.model.SearchInfo;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.vo.Station;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit client of the bus server's station and line queries (Constant.SERVER_URL).
 */
public class ApiClient {
	private static StApiClient client;

	public static synchronized StApiClient getStApiClient() {
		if (client == null) {
			client = new RestAdapter.Builder().setEndpoint(Constant.SERVER_URL).build().create(StApiClient.class);
		}
		return client;
	}

	public interface StApiClient {
		@GET("/searchStation")
		void getSearchFromStation(@Query("keyword") String keyword, @Query("lon") String lon, @Query("lat") String lat,
				Callback<SearchInfo> callback);

		@GET("/nearStations")
		void getNearStations(@Query("lon") String lon, @Query("lat") String lat, Callback<List<Station>> callback);

		@GET("/lineStatReal")
		void getLineStatReal(@Query("lineId") String lineId, @Query("direct") String direct,
				Callback<LineStatRealInfo> callback);

		@GET("/collectStations")
		void getCollectStations(@Query("token") String token, Callback<List<Station>> callback);
	}
}
