/*
 * Answer to an address lookup; Formatter passes a LatLng to onSuccess.
 */
package utils;

public interface AddressCallback {
    void onSuccess(Object location);

    void onFailure(String error);
}
