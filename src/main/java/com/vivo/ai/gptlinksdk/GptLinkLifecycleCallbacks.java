package com.vivo.ai.gptlinksdk;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host's lifecycle, as the link manager passes it on to whoever registered.
 */
public interface GptLinkLifecycleCallbacks {
    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onTrimMemory(int level);
}
