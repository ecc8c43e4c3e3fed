// Stands in for AMap's POI search (com.amap.api.services, the 2.x API with PoiItemDetail that MapActivity calls;
// no registry serves it). The real search is an online service; this one searches the places in the app's asset
// poi_places.csv (name,address,type,city,city_en,latitude,longitude) by keyword, category, city and bound, one page
// at a time, and answers on the main thread as the SDK does (rCode 0 = found, 27 = the places could not be read).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        /** Place types separated by '|', empty for any. */
        private final String category;
        /** City name or its pinyin, empty for the whole country. */
        private final String city;
        private int pageSize = 20;
        /** Counted from 0. */
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean sortByDistance;

        /** Places within radius metres of center, nearest first if sortByDistance. */
        public SearchBound(LatLonPoint center, int radius, boolean sortByDistance) {
            this.center = center;
            this.radius = radius;
            this.sortByDistance = sortByDistance;
        }
    }

    private static List<String[]> places;

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final int page = query.pageNum;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int rCode = 0;
                try {
                    result = search(page);
                } catch (IOException e) {
                    rCode = 27;
                }
                if (listener != null) {
                    listener.onPoiSearched(result, rCode);
                }
            }
        });
    }

    private PoiResult search(int page) throws IOException {
        String keyword = query.keyword.toLowerCase();
        List<String> types = Arrays.asList(query.category.split("\\|"));
        ArrayList<PoiItem> found = new ArrayList<>();
        final Map<PoiItem, Double> distances = new IdentityHashMap<>();
        for (String[] place : places(context)) {
            if (!keyword.isEmpty() && !place[0].toLowerCase().contains(keyword) && !place[1].toLowerCase().contains(keyword)) {
                continue;
            }
            if (!query.category.isEmpty() && !types.contains(place[2])) {
                continue;
            }
            if (!query.city.isEmpty() && !query.city.equalsIgnoreCase(place[3]) && !query.city.equalsIgnoreCase(place[4])) {
                continue;
            }
            LatLonPoint point = new LatLonPoint(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
            double distance = bound != null ? metres(bound.center, point) : 0;
            if (bound != null && distance > bound.radius) {
                continue;
            }
            PoiItem item = new PoiItem(point, place[0], place[1]);
            found.add(item);
            distances.put(item, distance);
        }
        if (bound != null && bound.sortByDistance) {
            Collections.sort(found, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
        }
        int from = Math.min(found.size(), page * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return new PoiResult(query, new ArrayList<>(found.subList(from, to)), (found.size() + query.pageSize - 1) / query.pageSize);
    }

    private static synchronized List<String[]> places(Context context) throws IOException {
        if (places == null) {
            List<String[]> rows = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("poi_places.csv"), "UTF-8"));
            try {
                reader.readLine(); // column names
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        rows.add(line.split(","));
                    }
                }
            } finally {
                reader.close();
            }
            places = rows;
        }
        return places;
    }

    /** Great-circle distance in metres. */
    private static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
