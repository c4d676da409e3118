package com.dornezo.theclub.widget;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * An object containing the critical information about a venue's lat/long and how
 * this point will show up in the overlay image. Also has functionality for
 * sorting a vector of such points when determining the appropriate overlap (or not)
 * icons for them.
 *
 * TODO: Preferred to have the city/state part of VenueDetail object as more flexible.
 */
public class VenueMapPoint  implements Comparator<VenueMapPoint>{
    private LatLng      mLatLng;
    private int         mType;                  // TODO: Preferred to create an ENUM within this class for type. Constants don't provide type-ahead.
    private String      mVenueName;
    private String      mCityState;
    private String      mVenueUUID;
    private boolean     mActive;

    // Constructors
    public VenueMapPoint(LatLng latLng, int type, String venueName, String cityState, String venueUuid) {
        mLatLng = latLng;
        mType = type;
        mVenueName = venueName;
        mCityState = cityState;
        mVenueUUID = venueUuid;
        // Points start inactive; only setActive changes this.
        mActive = false;
    }
    
    // Properties
    public int getType() {
        return mType;
    }  

    public String getVenueName() {
        return mVenueName;
    }  

    public String getCityState() {
        return mCityState;
    }  

    public String getVenueUUID() {
        return mVenueUUID;
    }  
    
    public boolean getActive() {
        return mActive;
    } 
    
    public void setActive(boolean flag) {
        mActive = flag;
    }    


    /**
     * Compare two VenueMapPoint objects (or subclasses, at least), e.g. for use by a sort routine.
     * Allows arrays of VenueMapPoint objects to be sorted by the longitude and then latitude order. Not accurate at close
     * range.
     * 
     * @param object1 First VenueMapPoint (or subclass) object
     * @param object2 Second VenueMapPoint (or subclass) object
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(VenueMapPoint object1, VenueMapPoint object2) {  
        // Compares whole degrees only
        Integer longitude1 =  (int) object1.getLatLng().longitude;   
        Integer longitude2 =  (int) object2.getLatLng().longitude;     
        Integer latitude1 =  (int) object1.getLatLng().latitude;  
        Integer latitude2 =  (int) object2.getLatLng().latitude;  
        int result = longitude1.compareTo(longitude2);
  
        // Larger latitudes are returned first.
        if (result == 0) {
            // Negated so that, for equal longitude, points further north sort first.
            result = latitude1.compareTo(latitude2) * -1;
        }

        return (result);  
    }    

    public LatLng getLatLng() {
        return mLatLng;
    }
}
