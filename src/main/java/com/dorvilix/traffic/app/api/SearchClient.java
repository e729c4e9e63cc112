package com.dorvilix.traffic.app.api;

import com.dorvilix.traffic.app.model.HistoryCommonLine;
import com.dorvilix.traffic.app.model.LineNameMatch;
import com.dorvilix.traffic.app.model.LineTransitItem;
import com.dorvilix.traffic.app.util.Constant;
import com.dorvilix.traffic.app.vo.MDSResult;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit client of the bus server's route search: station match, transit plans and the user's
 * search history (Constant.SERVER_URL).
 */
public class SearchClient {
	private static StApiClient client;

	public static synchronized StApiClient getStApiClient() {
		if (client == null) {
			client = new RestAdapter.Builder().setEndpoint(Constant.SERVER_URL).build().create(StApiClient.class);
		}
		return client;
	}

	public interface StApiClient {
		@GET("/hisCommonPlace")
		void hisCommonPlace(@Query("userId") String userId, Callback<ArrayList<HistoryCommonLine>> callback);

		@GET("/emptyCommonPlace")
		void emptyCommonPlace(@Query("userId") String userId, Callback<MDSResult> callback);

		@GET("/statMatch")
		void statMatch(@Query("lon") String lon, @Query("lat") String lat, @Query("name") String name,
				Callback<ArrayList<LineNameMatch>> callback);

		@GET("/transit")
		void transit(@Query("userId") String userId, @Query("sname") String sname, @Query("sflag") int sflag,
				@Query("slon") double slon, @Query("slat") double slat, @Query("ename") String ename,
				@Query("eflag") int eflag, @Query("elon") double elon, @Query("elat") double elat,
				@Query("isCommon") int isCommonPlace, Callback<ArrayList<LineTransitItem>> callback);
	}
}
