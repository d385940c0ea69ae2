package com.norvidor.racks.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvidor.racks.R;

import java.util.List;

/**
 * Rows of the sensor value list; the resource argument is unused, every row is
 * sensor_value_item_layout.
 */
public class SensorValueAdapter extends ArrayAdapter<String> {

    public SensorValueAdapter(Context context, int resource, List<String> values) {
        // Each row's text goes into the sensor_value view of that layout.
        super(context, R.layout.sensor_value_item_layout, R.id.sensor_value, values);
    }
}
