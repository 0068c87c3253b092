package om;

import android.content.Context;

/**
 * The PC-share handle ConnectBase hands out; it is bound to the application context.
 */
public class BaseResponse implements BarAnchorHelper {
    private final Context mContext;

    public BaseResponse(Context context) {
        mContext = context.getApplicationContext();
    }
}
