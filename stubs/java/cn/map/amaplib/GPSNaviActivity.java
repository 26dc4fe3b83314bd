/*
 * Stand-in for the maker's map library screen cn.map.amaplib.GPSNaviActivity: turn-by-turn
 * navigation needs AMap's engine and a device, so this screen shows the start and the end it was
 * given ("start", "end" as LatLng).
 */
package cn.map.amaplib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;

public class GPSNaviActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LatLng start = getIntent().getParcelableExtra("start");
        LatLng end = getIntent().getParcelableExtra("end");
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText("导航\n起点：" + start + "\n终点：" + end);
        setContentView(text);
    }
}
