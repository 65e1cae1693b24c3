/*
 * Hands a location to an external maps app, either as a navigation target or as a place to show.
 * navigate uses only the latitude and longitude set through the setters. localize prefers those
 * coordinates and falls back to a free-text address built from the street, house number, city and
 * postal code. Both start an ACTION_VIEW intent from the application with FLAG_ACTIVITY_NEW_TASK
 * and show a toast when no app can handle it.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.Application;

public class GeoManager {
    private String _latitude;
    private String _longitude;
    private String _street;
    private String _postCode;
    private String _city;
    private String _houseNumber;
    private static final String NoMapsErrorText = "Brak aplikacji do obs\u0142ugi map.";

    /**
     * Coordinates stay null here, so localize searches by address until both setLatitude and
     * setLongitude have been called.
     */
    public GeoManager(String street, String postCode, String city, String houseNumber) {
        this._street = street;
        this._postCode = postCode;
        this._city = city;
        this._houseNumber = houseNumber;
    }

    public void navigate() {
        // Null coordinates are concatenated as the text "null", giving "q=null,null", so set both
        // before calling.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + this._latitude + "," + this._longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        mapIntent.setData(gmmIntentUri);
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the target activity is already running, it is moved to the front rather than created
        // again.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            Application.getInstance().getApplication().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance().getApplication().getBaseContext(), NoMapsErrorText, Toast.LENGTH_SHORT).show();
        }
    }

    public void setCity(String city) {
        this._city = city;
    }

    public void setHouseNumber(String houseNumber) {
        this._houseNumber = houseNumber;
    }

    public void setLatitude(String latitude) {
        this._latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this._longitude = longitude;
    }

    public void setPostalCode(String postCode) {
        this._postCode = postCode;
    }

    public void setStreet(String street) {
        this._street = street;
    }

    public void localize() {
        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append("geo:0,0?q=");
        // Coordinates are used only when both are set; if either is missing, the address parts are
        // joined instead.
        if (this._latitude == null || this._longitude == null) {
            boolean addedFirstPart = false;
            if (this._street != null) {
                addressBuilder.append(this._street);
                addedFirstPart = true;
            }

            if (this._houseNumber != null) {
                // A separator is added only after an earlier part, e.g. street "Long", house "5",
                // no city and postal code "00-950" give "geo:0,0?q=Long 5, 00-950"; when every
                // part is null the query is empty.
                if (addedFirstPart) {
                    addressBuilder.append(" ");
                }

                addressBuilder.append(this._houseNumber);
                addedFirstPart = true;
            }

            if (this._city != null) {
                if (addedFirstPart) {
                    addressBuilder.append(", ");
                }

                addressBuilder.append(this._city);
                addedFirstPart = true;
            }

            if (this._postCode != null) {
                if (addedFirstPart) {
                    addressBuilder.append(", ");
                }

                addressBuilder.append(this._postCode);
            }
        } else {
            addressBuilder.append(this._latitude);
            addressBuilder.append(", ");
            addressBuilder.append(this._longitude);
        }

        try {
            Intent googleMaps = new Intent(Intent.ACTION_VIEW);
            Uri uriGoogleMaps = Uri.parse(addressBuilder.toString());
            googleMaps.setData(uriGoogleMaps);
            googleMaps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().getApplication().startActivity(googleMaps);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getInstance().getApplication().getBaseContext(), "Brak aplikacji do obs\u0142ugi map.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    }
}
