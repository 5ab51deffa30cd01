/*
 * Collects the sign-up fields through setters, and Gson writes them out under the JSON key named
 * by each SerializedName. Agreed terms go into the list that getServiceItems returns. That is this
 * object's own list, so anything added there ends up in the serialized Provision_List.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The sign-up request body (REGISTER_JOIN2), sent as Gson JSON. */
public class JoinRequest {
    @SerializedName("Complex")
    private String complexCode;
    @SerializedName("User_Id")
    private String userId;
    @SerializedName("User_Pw")
    private String password;
    @SerializedName("User_Nm")
    private String name;
    @SerializedName("Birthday")
    private String birth;
    @SerializedName("Phone_Middle")
    private String phoneMiddle;
    @SerializedName("Phone_Last")
    private String phoneLast;
    /**
     * Final and set here, so every serialized request carries App_Type "2" and no setter can
     * change it.
     */
    @SerializedName("App_Type")
    private final String appType = "2";
    @SerializedName("Provision_List")
    private final ArrayList<ServiceItem> serviceItems = new ArrayList<>();

    public void setComplexCode(String complexCode) {
        this.complexCode = complexCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setPhoneMiddle(String phoneMiddle) {
        this.phoneMiddle = phoneMiddle;
    }

    public void setPhoneLast(String phoneLast) {
        this.phoneLast = phoneLast;
    }

    public ArrayList<ServiceItem> getServiceItems() {
        return serviceItems;
    }
}
