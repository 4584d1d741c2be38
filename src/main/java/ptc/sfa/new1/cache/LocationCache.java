package ptc.sfa.new1.cache;

import android.location.Location;

/**
 * The last fix kept in memory for reuse, with the age (in minutes) it was fetched for; fresh
 * while the fix is younger than the age asked for.
 */
public class LocationCache {
    private int ageLimit;
    private Location location;
    private long storedAt;

    public LocationCache() {
    }

    public LocationCache(int ageLimit, Location location) {
        this.ageLimit = ageLimit;
        setLocation(location);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
        this.storedAt = System.currentTimeMillis();
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
    }

    /**
     * True when a fix is held and it is not older than ageLimitMinutes (fix time, or the time it
     * was stored when the fix has none). A limit of 0 or less accepts any held fix.
     */
    public boolean isFresh(int ageLimitMinutes) {
        if (location == null)
            return false;
        if (ageLimitMinutes <= 0)
            return true;
        long taken = location.getTime() > 0 ? location.getTime() : storedAt;
        return System.currentTimeMillis() - taken <= ageLimitMinutes * 60_000L;
    }
}
