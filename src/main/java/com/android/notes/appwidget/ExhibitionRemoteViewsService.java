/*
 * Service the widget host binds to in order to supply list rows for the exhibition widget. Each
 * onGetViewFactory call creates an ExhibitionRemoteViewsFactory from this service and the adapter
 * intent, which carries the widget id and a per-widget type. The remaining lifecycle overrides
 * only log and defer to RemoteViewsService.
 */
package com.android.notes.appwidget;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

import com.android.notes.utils.Logger;

/**
 * 服务，响应RemoteViewsFactory的请求并返回一个RemoteViewsFactory实例
 */
public class ExhibitionRemoteViewsService extends RemoteViewsService {
    /**
     * 返回为小部件列表创建RemoteViews的RemoteViewsFactory
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Logger.widgetDebug("ExhibitionRemoteViewsService", "onGetViewFactory......");
        // RemoteViewsService caches factories per distinct intent, so this runs once for each new
        // adapter intent rather than on every bind.
        return new ExhibitionRemoteViewsFactory(this, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.widgetDebug("ExhibitionRemoteViewsService", "onBind......");
        IBinder iBinder = super.onBind(intent);
        if (iBinder == null) {
            // A null binder is only logged and returned unchanged.
            Logger.widgetDebug("ExhibitionRemoteViewsService", "iBinder == null ,onBind failed!");
        }
        return iBinder;
    }

    @Override
    public void onCreate() {
        Logger.widgetDebug("ExhibitionRemoteViewsService", "onCreate......");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.widgetDebug("ExhibitionRemoteViewsService", "onStartCommand......");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.widgetDebug("ExhibitionRemoteViewsService", "onDestroy......");
        super.onDestroy();
    }
}
