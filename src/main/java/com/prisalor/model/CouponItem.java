/*
 * Coupon model that also serves as a list row through CommonListEntity. It holds the check-in
 * rules (the code to scan, the target and the interval) together with the times of the last
 * check-in and the last redemption, the reuse and enabled flags, and the places where check-ins
 * count. All values are set from outside; the class does no counting, time checks or unit
 * conversion itself.
 */
package com.prisalor.model;

import java.util.List;

public class CouponItem extends CommonListEntity {

    private String id;
    private String description;
    private String code;
    private int checkinTarget;
    /**
     * Stored separately from checkinTarget; nothing here keeps the two in step.
     */
    private int checkinTargetMax;
    private long checkinInterval;
    /**
     * Both stored times read 0 until they are set.
     */
    private long lastCheckinTime;
    private long lastRedeemedTime;
    private boolean reusable;
    /**
     * A new coupon starts enabled and stays that way until setEnabled(false) is called.
     */
    private boolean enabled = true;
    /**
     * Null until setLocations is called; getLocations returns the stored list itself.
     */
    private List<CouponsLocation> locations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The QR code that counts as a check-in. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** Check-ins still needed before the coupon can be redeemed. */
    public int getCheckinTarget() {
        return checkinTarget;
    }

    public void setCheckinTarget(int checkinTarget) {
        this.checkinTarget = checkinTarget;
    }

    public int getCheckinTargetMax() {
        return checkinTargetMax;
    }

    public void setCheckinTargetMax(int checkinTargetMax) {
        this.checkinTargetMax = checkinTargetMax;
    }

    /** Hours between two check-ins. */
    public long getCheckinInterval() {
        return checkinInterval;
    }

    public void setCheckinInterval(long checkinInterval) {
        this.checkinInterval = checkinInterval;
    }

    public long getLastCheckinTime() {
        return lastCheckinTime;
    }

    public void setLastCheckinTime(long lastCheckinTime) {
        this.lastCheckinTime = lastCheckinTime;
    }

    public long getLastRedeemedTime() {
        return lastRedeemedTime;
    }

    public void setLastRedeemedTime(long lastRedeemedTime) {
        this.lastRedeemedTime = lastRedeemedTime;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<CouponsLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<CouponsLocation> locations) {
        this.locations = locations;
    }

    /** A check-in place of a coupon. */
    public static class CouponsLocation {

        /**
         * Each entry is one place, with its coordinates kept as text.
         */
        private String couponName;
        private String latitude;
        private String longitude;

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }
}
