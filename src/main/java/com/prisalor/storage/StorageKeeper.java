/*
 * Keeps each coupon's check-in target and its last check-in and redemption times in one SQLite
 * table keyed by coupon id, through a single shared helper. init must run before instance(), which
 * otherwise returns null. addCoupons writes rows, and getCouponData reads one back into a new
 * CouponItem. Times are stored as INTEGER and read back with getLong.
 */
package com.prisalor.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisalor.model.CouponItem;

import java.util.List;

/**
 * The coupons' check-in state, kept in SQLite across runs.
 */
public class StorageKeeper extends SQLiteOpenHelper {

    private static StorageKeeper instance;

    private StorageKeeper(Context context) {
        super(context, "storage.db", null, 1);
    }

    /**
     * Each call replaces the shared helper; the database file itself is opened only on first use.
     */
    public static void init(Context context) {
        instance = new StorageKeeper(context);
    }

    public static StorageKeeper instance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the order of the four values bound in addCoupons.
        db.execSQL("CREATE TABLE coupons (id TEXT PRIMARY KEY, checkin_target INTEGER,"
                + " last_checkin_time INTEGER, last_redeemed_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the coupons, replacing the ones stored under the same id.
     */
    public void addCoupons(List<CouponItem> coupons) {
        SQLiteDatabase db = getWritableDatabase();
        for (CouponItem coupon : coupons) {
            // A coupon whose id equals a stored one replaces that whole row, so all three values
            // are overwritten.
            db.execSQL("INSERT OR REPLACE INTO coupons VALUES (?, ?, ?, ?)", new Object[]{coupon.getId(),
                    coupon.getCheckinTarget(), coupon.getLastCheckinTime(), coupon.getLastRedeemedTime()});
        }
    }

    /**
     * The stored state of the coupon, or null when none is stored.
     */
    public CouponItem getCouponData(String id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT checkin_target, last_checkin_time,"
                + " last_redeemed_time FROM coupons WHERE id = ?", new String[]{id});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CouponItem coupon = new CouponItem();
            coupon.setId(id);
            // Indexes 0 to 2 follow the SELECT column order, not the table's column order.
            coupon.setCheckinTarget(cursor.getInt(0));
            coupon.setLastCheckinTime(cursor.getLong(1));
            coupon.setLastRedeemedTime(cursor.getLong(2));
            return coupon;
        } finally {
            cursor.close();
        }
    }
}
