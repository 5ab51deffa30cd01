/*
 * Stores the SIP server fields one setter at a time. Reads go through getServerAddress and
 * getServerPort, which return the Call_Ip and Call_Port values unchanged as strings.
 */
package app.network;

/** The wall-pad SIP server of the login reply (Sip: Call_Ip, Call_Port, Local_Call_Ip, Local_Call_Port). */
public class SipAccountInfo {
    private String callIp;
    private String callPort;
    private String localCallIp;
    private String localCallPort;
    private String secondaryPort;
    private String authKey;

    public void setCallIp(String callIp) {
        this.callIp = callIp;
    }

    public void setCallPort(String callPort) {
        this.callPort = callPort;
    }

    public void setLocalCallIp(String localCallIp) {
        this.localCallIp = localCallIp;
    }

    public void setLocalCallPort(String localCallPort) {
        this.localCallPort = localCallPort;
    }

    public void setSecondaryPort(String secondaryPort) {
        this.secondaryPort = secondaryPort;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getServerAddress() {
        // This is the Call_Ip value, not localCallIp.
        return callIp;
    }

    public String getServerPort() {
        return callPort;
    }
}
