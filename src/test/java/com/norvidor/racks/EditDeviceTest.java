/*
 * Drives the device editor through renaming and picking an icon under Robolectric, against the
 * sample LAN. setUp resets the statics, starts the BLNetwork link, makes the A1 device the
 * controlled one, removes any icon left by an earlier test and registers a media provider. Each
 * test then opens the editor with no extras. chooseIcon walks the icon menu, the picker answer and
 * the crop screen in that order, and save clicks the save button and pumps the main looper. The
 * checks then read the name back from the database and the library's listing, and read the icon
 * back from its file.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.racks.activity.CropActivity;
import com.norvidor.racks.activity.EditDeviceActivity;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;

import cn.com.broadlink.blnetwork.BLNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 15: rename a device and give it an icon from the camera or the gallery, cropped and made round. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {

    private RacksApplication mApp;
    private File mIcon;

    @Before
    public void setUp() throws Exception {
        // Resets the network and device statics left by earlier tests before this test fills them
        // again.
        Lan.sample();
        mApp = (RacksApplication) RuntimeEnvironment.getApplication();
        mApp.initBLNetWork();
        // Picks the sample LAN's A1 by MAC; if none matches, mControlDevice stays null as
        // Lan.sample left it.
        for (ManageDevice device : RacksApplication.allDeviceList) {
            if (device.getDeviceMac().equals(Lan.A1)) {
                RacksApplication.mControlDevice = device;
            }
        }
        mIcon = new File(Settings.DEVICE_ICON_PATH, Lan.A1 + ".png");
        // The icon file is named after the device MAC, and deleting it first means assertIcon can
        // only pass on a file this test wrote; delete simply returns false when nothing is there.
        mIcon.delete();
        // Without a provider at this authority, the resolver would have nothing to answer calls
        // made to MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        mApp.finish();
    }

    /** The media store's scan, which a camera intent's file output passes through. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing: query returns no cursor, getType no type and insert
         * no Uri, while delete and update report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a PNG of 300 by 200 pixels into Settings.CACHE_PATH under the given name; its pixels
     * are never set, so only its size matters.
     */
    private static File photo(String name) throws Exception {
        // Because the photo is wider than it is high, the square check after cropping proves that
        // the crop changed its shape.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        File file = new File(Settings.CACHE_PATH, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Picks menu item 0 (camera) or 1 (gallery), answers the picker with the photo, crops it. */
    private static void chooseIcon(EditDeviceActivity screen, int item, Intent answer) throws Exception {
        // Clicking the icon row opens a menu dialog, and getLatestDialog finds it without a
        // reference from the editor.
        screen.findViewById(R.id.edit_device_icon_layout).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.content_list)).performItemClick(null, item, item);
        ShadowActivity shadow = shadowOf(screen);
        // getNextStartedActivityForResult consumes this request, so the next call below returns
        // the crop request.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, picker.getAction());
        // The answer goes back on the picker's own intent so the editor handles it as that
        // request's result, and that result is what starts the crop request taken next.
        shadow.receiveResult(picker, Activity.RESULT_OK, answer);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Builds a real CropActivity from the editor's crop intent, so the crop screen sees the
        // extras the editor sent.
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        // The crop screen puts the path of the cropped file in the data extra.
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("data"));
        // A 300 by 200 photo must come out square, whatever the side length.
        assertEquals(square.getWidth(), square.getHeight());
        // Hands the crop result back to the editor; assertIcon only runs after save, so writing
        // the icon is checked there.
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);
    }

    /**
     * Pumps the main looper every 50 ms for at most 40 rounds, about 2 seconds. It stops early
     * once the editor finishes or any toast appears, because the outcome of a save arrives after
     * the click returns.
     */
    private static void save(EditDeviceActivity screen) throws Exception {
        screen.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 40 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads the A1 row straight from the database by its MAC id, then releases the helper so
     * OpenHelperManager's use count returns to where it was.
     */
    private String savedName() throws Exception {
        String name = new ManageDeviceDao(OpenHelperManager.getHelper(mApp, DatabaseHelper.class))
                .queryForId(Lan.A1).getDeviceName();
        OpenHelperManager.releaseHelper();
        return name;
    }

    // Robolectric's legacy graphics keep sizes but draw no pixels, so the round mask is not seen here.
    private void assertIcon() {
        // A missing file decodes to null, and the size checks below then fail with a
        // NullPointerException.
        Bitmap icon = BitmapFactory.decodeFile(mIcon.getPath());
        // Whatever size the photo had, the saved icon must be 160 by 160.
        assertEquals(160, icon.getWidth());
        assertEquals(160, icon.getHeight());
    }

    @Test
    public void renameAndCameraIconAreSaved() throws Exception {
        // The camera picker is answered with no data, so the photo is written beforehand under
        // temp_image.png in the cache folder.
        photo("temp_image.png");
        EditDeviceActivity screen = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        chooseIcon(screen, 0, null);
        ((EditText) screen.findViewById(R.id.device_name)).setText("客厅检测仪");
        save(screen);
        assertTrue(screen.isFinishing());
        assertEquals("客厅检测仪", savedName());
        // The reply to the api_id 11 request must contain the new name as well, so the rename has
        // reached the library and not only the database.
        assertTrue(BLNetwork.getInstanceBLNetwork(mApp).requestDispatch("{\"api_id\":11}").contains("客厅检测仪"));
        assertIcon();
    }

    @Test
    public void galleryIconWithEmptyNameKeepsTheName() throws Exception {
        EditDeviceActivity screen = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        chooseIcon(screen, 1, new Intent().setData(Uri.fromFile(photo("gallery.png"))));
        // The name field is not touched before saving, yet the stored name must stay the sample's
        // name for A1 and the icon must still be saved.
        save(screen);
        assertTrue(screen.isFinishing());
        assertEquals("空气检测仪", savedName());
        assertIcon();
    }

    @Test
    public void saveRefusedByTheLibraryShowsFailure() throws Exception {
        EditDeviceActivity screen = Robolectric.buildActivity(EditDeviceActivity.class).setup().get();
        // Deletes A1 after the editor has opened; savedName below shows that the database row is
        // still readable, and the save is expected to fail.
        RacksApplication.deleteDevice(Lan.A1);
        ((EditText) screen.findViewById(R.id.device_name)).setText("客厅检测仪");
        save(screen);
        // A failed save shows this toast and leaves the stored name as it was.
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals("空气检测仪", savedName());
    }
}
