/*
 * Shows a list of CityInfo objects, one row per entry, with the city name in each row. The list is
 * kept by reference, so changes made to it appear after notifyDataSetChanged.
 */
package com.norvidor.racks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.db.data.CityInfo;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<CityInfo> mListCityInfo;

    public CityAdapter(Context context, List<CityInfo> listCities) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListCityInfo = listCities;
    }

    @Override
    public int getCount() {
        return mListCityInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mListCityInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item ID, so IDs shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city_layout, null);
            // The tag holds the name TextView itself, so recycled rows skip findViewById.
            convertView.setTag(convertView.findViewById(R.id.tv_name));
        }
        TextView tvName = (TextView)convertView.getTag(); 
        tvName.setText(((CityInfo)getItem(position)).getName());
        return convertView;
    }

}
