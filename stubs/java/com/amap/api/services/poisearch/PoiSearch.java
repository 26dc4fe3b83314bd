/*
 * Stand-in for AMap's place search (com.amap.api.services.poisearch.PoiSearch), a cloud service
 * that can't be had here: it searches a small list of places by keyword and, with a bound, by
 * distance from a point, nearest first.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private static final PoiItem[] PLACES = {
            new PoiItem("西湖文化广场", "杭州市下城区中山北路", new LatLonPoint(30.2755, 120.1633)),
            new PoiItem("湖滨银泰", "杭州市上城区东坡路", new LatLonPoint(30.2560, 120.1650)),
            new PoiItem("武林广场", "杭州市下城区武林广场", new LatLonPoint(30.2712, 120.1614)),
            new PoiItem("浙江大学玉泉校区", "杭州市西湖区浙大路38号", new LatLonPoint(30.2636, 120.1235)),
            new PoiItem("杭州东站", "杭州市江干区天城路1号", new LatLonPoint(30.2906, 120.2126)),
            new PoiItem("西溪湿地", "杭州市西湖区天目山路518号", new LatLonPoint(30.2697, 120.0633)),
    };

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * This needs no network and never throws, unlike AMap's searchPOI, which queries the cloud
     * service and throws AMapException when that fails.
     */
    public PoiResult searchPOI() {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : PLACES) {
            boolean named = place.getTitle().contains(query.keyword) || place.getSnippet().contains(query.keyword);
            if (named && (bound == null || metres(bound.center, place.getLatLonPoint()) <= bound.radius)) found.add(place);
        }
        if (bound != null) found.sort((a, b) -> Double.compare(metres(bound.center, a.getLatLonPoint()), metres(bound.center, b.getLatLonPoint())));
        return new PoiResult(found);
    }

    private static double metres(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    public static class Query {
        final String keyword;

        /** A keyword (empty: any place) and a place type, which this stand-in does not sort by. */
        public Query(String keyword, String type) {
            this.keyword = keyword == null ? "" : keyword;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
