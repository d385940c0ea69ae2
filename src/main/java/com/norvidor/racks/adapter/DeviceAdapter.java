/*
 * Binds a list of ManageDevice objects to rows showing a name, a connection-status icon and a
 * device icon. For each row bind with any active network, it asks BLNetwork for that device's
 * state by MAC. It maps LOCAL, REMOTE and any other status to three icons, and uses the offline
 * icon when there is no network. Icons load from a PNG file named after the MAC through xUtils
 * BitmapUtils. When that file is missing, a default image is shown and saved there.
 * getConnectedType and toMacFormat are standalone helpers.
 */
package com.norvidor.racks.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.norvidor.racks.R;
import com.norvidor.racks.common.BitMapHelpUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.FileUtils;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.view.OnSingleClickListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private Context mContext;
    private BLNetwork mBlNetwork;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's list, kept by reference.
     */
    private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
    private BitmapUtils mBitmapUtils;
    
    public DeviceAdapter(Context context,List<ManageDevice> objects) {
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDeviceList = objects;
        this.mBlNetwork = BLNetwork.getInstanceBLNetwork(mContext);
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public ManageDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each inflated row gets one holder stored as its tag; recycled rows reuse it.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.device_list_item_layout, null);
            viewHolder.deviceIcon = (ImageView)convertView.findViewById(R.id.device_icon);
            viewHolder.deviceName = (TextView)convertView.findViewById(R.id.device_name);
            viewHolder.qrInfo=(TextView)convertView.findViewById(R.id.qr_message);
            viewHolder.status=(ImageView)convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ManageDevice manageDevice = mDeviceList.get(position);
        // Both branches set qrInfo's visibility, so a recycled row never keeps the previous row's
        // state.
        if(manageDevice.getDeviceName().equals("")){
            viewHolder.deviceName.setText(R.string.device_name);
            viewHolder.qrInfo.setText(R.string.device_name);
            viewHolder.qrInfo.setVisibility(View.VISIBLE);
        }else{
            viewHolder.qrInfo.setVisibility(View.GONE);
        }
        viewHolder.deviceName.setText(manageDevice.getDeviceName());
        
        // The status request runs synchronously on the UI thread for every row bind, so each
        // scroll repeats it.
        if(getConnectedType(mContext)!=-1){//当前有网络链接
            JsonObject in = new JsonObject();
            in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_DEVICE_STATE);
            in.addProperty(Constants.KEY_MAC, manageDevice.getDeviceMac());
            String result=mBlNetwork.requestDispatch(in.toString());
            // Only a non-null reply changes the status icon.
            if(result!=null){
                JsonObject out = new JsonObject();
                JsonParser jsonParser = new JsonParser();
                out = jsonParser.parse(result).getAsJsonObject();
                String statue = out.get("status").getAsString();
                // Any status string other than LOCAL or REMOTE shows the offline icon.
                if(statue.equals("LOCAL")){
                    viewHolder.status.setImageResource(R.drawable.s_local);
                }else if(statue.equals("REMOTE")){
                    viewHolder.status.setImageResource(R.drawable.s_remote);
                }else{
                    viewHolder.status.setImageResource(R.drawable.s_off_line);
                }
            }
        }else{
            viewHolder.status.setImageResource(R.drawable.s_off_line);
        }
        
        // The icon path is DEVICE_ICON_PATH, a separator, the raw MAC, then ".png". For example,
        // MAC "aabbcc" maps to DEVICE_ICON_PATH/aabbcc.png.
        File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
        Log.i("jsj", "..........."+1+manageDevice.getDeviceType());
        // If no icon file exists for this MAC, a default image is written to disk and shown.
        if(fileIcon.exists()){
            mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH 
                    + File.separator + manageDevice.getDeviceMac() + ".png", new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View arg0, String arg1, Bitmap bm,
                        BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                    ((ImageView)arg0).setImageBitmap(bm);
                }
                @Override
                public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                    ((ImageView)arg0).setImageResource(R.drawable.device_icon); 
                }
            });
        }else{
            Log.i("jsj", "..........."+manageDevice.getDeviceType());
            viewHolder.deviceIcon.setImageResource(R.drawable.hooeasy_icon);
            // Writing the default image means later binds of this MAC take the file branch above.
            FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hooeasy_icon), 
                    Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
        }
        
        viewHolder.deviceIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView deviceIcon;
        TextView deviceName;
        TextView qrInfo;
        ImageView status;
    }
    
    /**
     * Joins each pair of characters with colons. For example, "a1b2c3" gives "a1:b2:c3". With odd
     * length the last character is dropped, so "abc" gives "ab", and an empty or one-character
     * string gives "".
     */
    public String toMacFormat(String str){
        String re = "";
        for(int i = 0; i < str.length()/2; i++){
            if(i == str.length()/2-1){
                re += str.substring(i*2, i*2+2);
            }else{
                re += str.substring(i*2, i*2+2)+":";
            }
        }
        return re;
    }        

    private static final String TAG = "jsj";
    /**
     * 获取当前网络类型
     * @param context
     * @return ConnectivityManager.TYPE_WIFI,ConnectivityManager.TYPE_MOBILE, or -1 if none.
     */
    public static int getConnectedType(Context context) {
        // A null context, no active network, or an active network that is not available all give
        // -1. getView treats any other value as online.
        if(context!=null){
            ConnectivityManager mConnectivityManager =
                    (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo!=null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

}
