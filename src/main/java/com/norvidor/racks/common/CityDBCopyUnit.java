package com.norvidor.racks.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fills the city table of the city database from a bundled database asset. The rows go in through
 * a second connection, so a helper that already holds the city database open sees them at once.
 */
public class CityDBCopyUnit {

    private Context mContext;
    private String mAssetName;

    public CityDBCopyUnit(Context context, String assetName) {
        mContext = context;
        mAssetName = assetName;
    }

    public void copyDatabase() throws IOException {
        // ATTACH needs a real file path, and assets are not files, so the asset is copied into the
        // cache first.
        File asset = new File(mContext.getCacheDir(), mAssetName);
        InputStream in = mContext.getAssets().open(mAssetName);
        FileOutputStream out = new FileOutputStream(asset);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        // Opened without the create flag, so the city database must already exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath(Constants.CITY_DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL("ATTACH DATABASE ? AS bundled", new Object[] { asset.getPath() });
            // A row whose key already exists is replaced, so running this again adds no
            // duplicates.
            db.execSQL("INSERT OR REPLACE INTO city (id, name, fullpinyin, shortpinyin, code)"
                    + " SELECT id, name, fullpinyin, shortpinyin, code FROM bundled.city");
            db.execSQL("DETACH DATABASE bundled");
        } finally {
            db.close();
            // The cache copy is removed even when the insert fails.
            asset.delete();
        }
    }
}
