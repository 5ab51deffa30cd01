/*
 * Holds the consent request fields, which Gson serializes under their SerializedName keys. Callers
 * set Complex and User_Id and add terms to this object's own list, returned by getItems.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The consent request body (PROVISION_AGREE2), sent as Gson JSON. */
public class ServiceRequest {
    @SerializedName("Complex")
    private String complex;
    @SerializedName("User_Id")
    private String userId;
    @SerializedName("Provision_List")
    private final ArrayList<ServiceItem> items = new ArrayList<>();

    public void setComplex(String complex) {
        this.complex = complex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ArrayList<ServiceItem> getItems() {
        return items;
    }
}
