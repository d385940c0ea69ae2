/*
 * Lets the user pick a HOOEASY device and one of six rack functions as the action of an IFTTT
 * rule, then hands that choice to AddIftttTask. Devices load from the database in a background
 * task, and the list adapter is attached once loading ends. Picking a row opens a list dialog,
 * where the chosen index selects a RacksStatusCode and BLDooyaPasers turns it into command bytes.
 * The rule received in the launching intent is then filled with the device's details and those
 * bytes, and this screen finishes.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.racks.R;
import com.norvidor.racks.common.BitMapHelpUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.RacksStatusCode;
import com.norvidor.racks.data.DeviceType;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.SubIRTableDataDao;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.view.BLListAlert;
import com.lidroid.xutils.BitmapUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class A1SelectDeviceAvtivity extends TitleActivity {
    // 设备列表
    private List<ManageDevice>      mSp2List = new ArrayList<ManageDevice>();

    private BLDooyaPasers           mBLDooyaPasers;

    /**
     * Rule passed in under Constants.INTENT_ACTION; the click handler fills in its action fields.
     */
    private IftttData               mIfttt;

    private SpAdapter               mSpAdapter;

    private ListView                mSpListView;

    /**
     * Bitmap加载类
     */
    private BitmapUtils             mBitmapUtils;

    private SubIRTableDataDao       mSubIRTableDataDao;

    private ManageDeviceDao         mManageDeviceDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a1_select_device_layout);

        setTitle("选择执行命令");

        mBLDooyaPasers = BLDooyaPasers.getInstance();

        initDataBase();

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(A1SelectDeviceAvtivity.this);

        Intent intent = getIntent();
        // The rule must be present in the intent, because the click handler calls its setters
        // without a null check.
        mIfttt = (IftttData) intent.getSerializableExtra(Constants.INTENT_ACTION);

        findView();

        setListener();

        // Loading starts after findView, so the list view exists when the adapter is attached.
        new LoadDeviceTask().execute();

    }

    private void findView() {
        mSpListView = (ListView) findViewById(R.id.sp_lsit);
    }

    private void setListener() {

        mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight into mSp2List, which is the list the adapter shows in
                // the same order.
                final ManageDevice device = mSp2List.get(position);
                // Labels shown in the dialog; the index of the chosen label reaches onClick as
                // whichButton.
                String[] functionItem = { "上", "下", "停", "照明", "烘干", "消毒" };

                BLListAlert.showAlert(A1SelectDeviceAvtivity.this, "选择功能", functionItem, "",
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {

                                byte[] sendData;

                                // These setters change mIfttt in place; the intent below carries
                                // the device, the bytes and the index, not mIfttt itself.
                                mIfttt.setDoDeviceId(device.getId());
                                mIfttt.setDoDeviceKey(device.getPublicKey());
                                mIfttt.setDoDeviceType(device.getDeviceType());
                                mIfttt.setDoMac(device.getDeviceMac());

                                // The branch order must match functionItem: 4 is 烘干 (DRYING), and
                                // any index above 4 falls to 消毒 (CLEAN).
                                if (whichButton == 0) {
                                    // Every command is built with 0 as the second argument.
                                    sendData = mBLDooyaPasers.setRacksstatue(RacksStatusCode.UP, 0);
                                } else if (whichButton == 1) {
                                    sendData = mBLDooyaPasers
                                            .setRacksstatue(RacksStatusCode.DOWN, 0);
                                } else if (whichButton == 2) {
                                    sendData = mBLDooyaPasers
                                            .setRacksstatue(RacksStatusCode.SHUT, 0);
                                } else if (whichButton == 3) {
                                    sendData = mBLDooyaPasers.setRacksstatue(RacksStatusCode.LIGHT,
                                            0);
                                } else if (whichButton == 4) {
                                    sendData = mBLDooyaPasers
                                            .setRacksstatue(RacksStatusCode.DRYING, 0);
                                } else {
                                    sendData = mBLDooyaPasers.setRacksstatue(
                                            RacksStatusCode.CLEAN, 0);
                                }

                                mIfttt.setData(sendData);

                                Intent intent = new Intent();

                                // AddIftttTask receives the device, the command bytes and the
                                // chosen index under these keys.
                                intent.putExtra("INTENT_DEVICE", device);
                                intent.putExtra("INTENT_CODE_DATA", sendData);
                                intent.putExtra("INTENT_BEHAVIOR_CODE", whichButton);

                                intent.setClass(A1SelectDeviceAvtivity.this, AddIftttTask.class);
                                A1SelectDeviceAvtivity.this.startActivity(intent);
                                // Finishing removes this screen, so going back from AddIftttTask
                                // does not return here.
                                A1SelectDeviceAvtivity.this.finish();
                            }
                        }, null);

            }
        });
    }

    /**
     * An exception here leaves both DAOs unset.
     */
    private void initDataBase() {
        try {
            mManageDeviceDao = new ManageDeviceDao(getHelper());
            mSubIRTableDataDao = new SubIRTableDataDao(getHelper());

        } catch (Exception e) {

        }
    }

    class LoadDeviceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Loads only devices of type HOOEASY. It runs on a background thread and appends to
                // the list the adapter reads, so the adapter is attached only after loading ends.
                mSp2List.addAll(mManageDeviceDao.getDeviceList(DeviceType.HOOEASY));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Attaching the adapter here, on the UI thread after loading, keeps it from reading a
            // list that is still being filled.
            super.onPostExecute(result);

            mSpAdapter = new SpAdapter();
            mSpListView.setAdapter(mSpAdapter);
        }
    }

    class SpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSp2List.size();
        }

        @Override
        public ManageDevice getItem(int position) {
            return mSp2List.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the row positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (null == convertView) {
                viewHolder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout,
                        null);

                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

                viewHolder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.hooeasy_icon));

            viewHolder.name.setText(getItem(position).getDeviceName());

            if (getItem(position).getDeviceName().equals("")) {
                viewHolder.name.setText(getResources().getString(R.string.our_product));
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView  name;
        }
    }
}
