package app.network;

import com.google.gson.annotations.SerializedName;

/** One agreed term (its Provision_Flag) in a sign-up or consent request. */
public class ServiceItem {
    @SerializedName("Provision_Flag")
    private final String flag;

    public ServiceItem(String flag) {
        this.flag = flag;
    }
}
