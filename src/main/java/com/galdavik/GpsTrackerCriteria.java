package com.galdavik;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** Reads the last known fixes of the GPS and network providers. */
public class GpsTrackerCriteria {
    private final Context context;

    public GpsTrackerCriteria(Context context) {
        this.context = context;
    }

    /** The newer of the two last known fixes, or null when there is none. */
    public Location getLocation() {
        Location gps = getLocation_gps(context);
        Location network = getLocation_network(context);
        if (gps == null) return network;
        if (network == null) return gps;
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    public Location getLocation_gps(Context context) {
        return lastKnown(context, LocationManager.GPS_PROVIDER);
    }

    public Location getLocation_network(Context context) {
        return lastKnown(context, LocationManager.NETWORK_PROVIDER);
    }

    private static Location lastKnown(Context context, String provider) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
