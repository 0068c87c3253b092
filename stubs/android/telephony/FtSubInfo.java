package android.telephony;

/** Stand-in for the vendor framework's SIM description: the name the user gave the SIM. */
public class FtSubInfo {

    public String mDisplayName;

    FtSubInfo(String displayName) {
        mDisplayName = displayName;
    }
}
