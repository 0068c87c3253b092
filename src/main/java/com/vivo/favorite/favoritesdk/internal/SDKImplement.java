/*
 * Binds to the favorite service over Android IPC and turns SDK calls into requests on its
 * IFavoriteServer binder. init stores the application context and connect binds with an explicit
 * intent. The ServiceConnection then sets or clears mFavoriteServer, which the favorite and grab
 * operations check before calling out. Each operation serialises its request through
 * FavoriteUtils, picks the older or newer remote method based on isSupportSDK, and turns the
 * outcome into integer codes for the caller's listener. Local failures use fixed negative codes,
 * such as -9 not initialised, -5 not bound and -6 unsupported service, while codes from the newer
 * service are passed through unchanged.
 */
package com.vivo.favorite.favoritesdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.favorite.favoritesdk.listener.ConnectListener;
import com.vivo.favorite.favoritesdk.listener.FavoriteListener;
import com.vivo.favorite.favoritesdk.listener.GrabFavoriteListener;
import com.vivo.favorite.favoritesdk.model.Favorite;
import com.vivo.favorite.favoritesdk.model.FavoriteReq;
import com.vivo.favorite.favoritesdk.utils.FavoriteUtils;
import com.vivo.favorite.favoritesdk.utils.PackageUtil;
import vivo.util.VLog;
import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback;
import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback2;
import com.vivo.favorite.services.IFavoriteRemoteCallback;
import com.vivo.favorite.services.IFavoriteRemoteCallback2;
import com.vivo.favorite.services.IFavoriteServer;

public class SDKImplement {
    private static final String TAG = "Favorite-SDK";
    private static final String FAVORITE_SERVICE_ACTION = "vivo.favorite.control";
    private static final String FAVORITE_PKG = "com.vivo.favorite";
    /**
     * Timeout values handed to the remote calls: 3 * 1000 = 3000 for every save, and 1000 for the
     * older grab and for delete.
     */
    private static final int REMOTE_SAVE_TIME_OUT = 3 * 1000;
    private static final int REMOTE_GRAB_TIME_OUT = 1000;
    /**
     * Binder proxy to the service. Null means not bound or disconnected, and isConnected simply
     * tests it.
     */
    private IFavoriteServer mFavoriteServer;
    private Context mContext;
    private ConnectListener mConnectListener;
    /**
     * Set once by init and never reset. The favorite and grab operations test it before anything
     * else.
     */
    private boolean isInited = false;
    private boolean isToast;

    /**
     * Only the first call stores a context. Later calls change nothing, even when they pass a
     * different context.
     */
    public void init(Context context) {
        if (!isInited) {
            isInited = true;
            this.mContext = context.getApplicationContext();
        }
    }

    /**
     * Uses an explicit intent (action plus target package) with BIND_AUTO_CREATE, so the service
     * is created if it is not running. Success shows up only later in onServiceConnected. Only an
     * exception thrown here reaches onDisconnected, including the NullPointerException raised when
     * init never ran and mContext is null.
     */
    public void connect() {
        Intent intent = new Intent();
        intent.setAction(FAVORITE_SERVICE_ACTION);
        intent.setPackage(FAVORITE_PKG);
        try {
            mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            VLog.d(TAG, "connect [connect to favorite server]");
        } catch (Exception e) {
            VLog.d(TAG, "connect [connect failure to server]");
            if (mConnectListener != null) {
                mConnectListener.onDisconnected();
            }
        }
    }

    /**
     * mFavoriteServer is cleared here after unbinding, as onServiceDisconnected does not run on
     * unbind. Errors such as unbinding a service that was never bound are caught and logged.
     */
    public void disconnect() {
        try {
            if (conn != null) {
                mContext.unbindService(conn);
                mFavoriteServer = null;
                VLog.d(TAG, "disconnect [connection is disconnect]");
            } else {
                VLog.d(TAG, "disconnect[connection is null]");
            }
        } catch (Exception e) {
            VLog.d(TAG, "disconnect exception:" + e.getMessage());
        }
    }

    /**
     * True only between onServiceConnected and either onServiceDisconnected or disconnect.
     */
    public boolean isConnected() {
        return mFavoriteServer != null;
    }

    /**
     * Unlike the addFavorite overloads, this path has no fallback for older services:
     * checkFavoriteSDK reports -6 when isSupportSDK is false. After that, empty text gives -10, an
     * empty serialised request -8 and a RemoteException -7. Otherwise the service's own result
     * code is passed through.
     */
    public void addContentFavorite(String content, final FavoriteListener listener) {
        try {
            if (checkFavoriteSDK(listener)) {
                return;
            }
            if (TextUtils.isEmpty(content)) {
                if (listener != null) {
                    listener.onFavoriteAction(-10);
                }
                return;
            }
            FavoriteReq req = new FavoriteReq.Builder()
                    .setContent(content)
                    .setOperation(FavoriteReq.OPERATION_ADD)
                    .setType(FavoriteReq.TYPE_TEXT)
                    .setNeedToast(isToast)
                    .build();
            // toAddFavorite can return an empty string, which is reported as -8 without calling
            // the service.
            String favoriteContent = FavoriteUtils.toAddFavorite(mContext, req);
            if (TextUtils.isEmpty(favoriteContent)) {
                if (listener != null) {
                    listener.onFavoriteAction(-8);
                }
            } else {
                // The callback runs on a binder thread of this process, so the listener is not
                // called on the caller's thread.
                mFavoriteServer.saveFavorite2(favoriteContent, new IFavoriteRemoteCallback2.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(int result) {
                        if (listener != null) {
                            listener.onFavoriteAction(result);
                        }
                    }
                }, REMOTE_SAVE_TIME_OUT);
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onFavoriteAction(-7);
            }
            e.printStackTrace();
        }
    }

    /**
     * 建议使用 {@link #addFavorite(Favorite, FavoriteListener)}
     */
    public void addFavorite(String title, String url, String favIconPath, final FavoriteListener listener) {
        // Repeats the not-initialised and not-bound checks of checkFavoriteSDK inline but skips
        // its support check, because unsupported services are served by the older saveFavorite
        // below.
        try {
            if (!isInited) {
                if (listener != null) {
                    listener.onFavoriteAction(-9);
                }
                VLog.d(TAG, "SDK is not init");
                return;
            }
            if (mFavoriteServer == null) {
                if (listener != null) {
                    listener.onFavoriteAction(-5);
                }
                VLog.d(TAG, "mFavoriteServer is null");
                return;
            }

            FavoriteReq req = new FavoriteReq.Builder()
                    .setTitle(title)
                    .setUrl(url)
                    .setImgUrl(favIconPath)
                    .setOperation(FavoriteReq.OPERATION_ADD)
                    .setType(FavoriteReq.TYPE_URL)
                    .setNeedToast(isToast)
                    .build();

            // Older services answer with a boolean, reported to the listener as 0 or -1. The content
            // is sent without the emptiness check used on the newer path.
            if (!isSupportSDK()) {
                mFavoriteServer.saveFavorite(FavoriteUtils.toAddFavorite(mContext, req), new IFavoriteRemoteCallback.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(boolean isAdd) {
                        if (listener != null) {
                            listener.onFavoriteAction(isAdd ? 0 : -1);
                        }
                    }
                }, REMOTE_SAVE_TIME_OUT);
            } else {
                String favoriteContent = FavoriteUtils.toAddFavorite(mContext, req);
                if (TextUtils.isEmpty(favoriteContent)) {
                    if (listener != null) {
                        listener.onFavoriteAction(-8);
                    }
                } else {
                    mFavoriteServer.saveFavorite2(favoriteContent, new IFavoriteRemoteCallback2.Stub() {
                        @Override
                        public void onFavoriteRemoteAction(int result) {
                            if (listener != null) {
                                listener.onFavoriteAction(result);
                            }
                        }
                    }, REMOTE_SAVE_TIME_OUT);
                }
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onFavoriteAction(-7);
            }
            e.printStackTrace();
        }
    }

    /**
     * 添加收藏。建议使用 {@link #addFavorite(Favorite, FavoriteListener)}
     */
    public void addFavorite(String favoriteJson, final FavoriteListener listener) {

        // The JSON string is forwarded unchanged on both paths with no emptiness check, and a
        // RemoteException is reported as -1 instead of -7.
        try {
            if (!isInited) {
                if (listener != null) {
                    listener.onFavoriteAction(-9);
                }
                VLog.d(TAG, "SDK is not init");
                return;
            }
            if (mFavoriteServer == null) {
                if (listener != null) {
                    listener.onFavoriteAction(-5);
                }
                VLog.d(TAG, "mFavoriteServer is null");
                return;
            }
            if (!isSupportSDK()) {
                mFavoriteServer.saveFavorite(favoriteJson, new IFavoriteRemoteCallback.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(boolean success) {
                        if (listener != null) {
                            listener.onFavoriteAction(success ? 0 : -1);
                        }
                    }
                }, REMOTE_SAVE_TIME_OUT);
            } else {
                mFavoriteServer.saveFavorite2(favoriteJson, new IFavoriteRemoteCallback2.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(int result) {
                        if (listener != null) {
                            listener.onFavoriteAction(result);
                        }
                    }
                }, REMOTE_SAVE_TIME_OUT);
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onFavoriteAction(-1);
            }
            e.printStackTrace();
        }
    }

    /**
     * 添加文章收藏
     *
     * @param favorite 收藏对象
     * @param listener 回调
     */
    public void addFavorite(Favorite favorite, final FavoriteListener listener) {
        try {
            if (!isInited) {
                if (listener != null) {
                    listener.onFavoriteAction(-9);
                }
                VLog.d(TAG, "SDK is not init");
                return;
            }
            if (mFavoriteServer == null) {
                if (listener != null) {
                    listener.onFavoriteAction(-5);
                }
                VLog.d(TAG, "mFavoriteServer is null");
                return;
            }
            // Serialised once and used on both paths. The -8 check for empty JSON applies only on
            // the newer path, and a RemoteException is reported as -1.
            String toFavoriteJson = FavoriteUtils.toFavoriteJson(favorite);
            if (!isSupportSDK()) {
                mFavoriteServer.saveFavorite(toFavoriteJson, new IFavoriteRemoteCallback.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(boolean success) {
                        if (listener != null) {
                            listener.onFavoriteAction(success ? 0 : -1);
                        }
                    }
                }, REMOTE_SAVE_TIME_OUT);
            } else {
                if (TextUtils.isEmpty(toFavoriteJson)) {
                    if (listener != null) {
                        listener.onFavoriteAction(-8);
                    }
                } else {
                    mFavoriteServer.saveFavorite2(toFavoriteJson, new IFavoriteRemoteCallback2.Stub() {
                        @Override
                        public void onFavoriteRemoteAction(int result) {
                            if (listener != null) {
                                listener.onFavoriteAction(result);
                            }
                        }
                    }, REMOTE_SAVE_TIME_OUT);
                }
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onFavoriteAction(-1);
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletion goes only through the newer service, so checkFavoriteSDK rejects older ones with
     * -6. It uses the 1000 timeout, sends no toast flag, and reports both an empty request and a
     * RemoteException as -8.
     */
    public void removeFavorite(String url, final FavoriteListener listener) {
        try {
            if (checkFavoriteSDK(listener)) {
                return;
            }
            FavoriteReq req = new FavoriteReq.Builder()
                    .setUrl(url)
                    .setOperation(FavoriteReq.OPERATION_REMOVE)
                    .setType(FavoriteReq.TYPE_URL)
                    .build();

            String favoriteContent = FavoriteUtils.toDeleteFavorite(mContext, req);
            if (TextUtils.isEmpty(favoriteContent)) {
                if (listener != null) {
                    listener.onFavoriteAction(-8);
                }
            } else {
                mFavoriteServer.deleteFavorite(favoriteContent, new IFavoriteRemoteCallback2.Stub() {
                    @Override
                    public void onFavoriteRemoteAction(int result) {
                        if (listener != null) {
                            listener.onFavoriteAction(result);
                        }
                    }
                }, REMOTE_GRAB_TIME_OUT);
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onFavoriteAction(-8);
            }
            e.printStackTrace();
        }
    }


    /**
     * Not initialised is reported as -4 here, through GrabFavoriteListener. A remote failure
     * is reported as -1.
     */
    public void grabFavorite(GrabFavoriteListener listener) {
        try {
            if (checkGrabFavorite(listener)) {
                return;
            }
            // The older call takes a flag (false here) and the 1000 timeout. The newer
            // grabFavorite2 takes neither and reports its own code together with a result string.
            if (!isSupportSDK()) {
                // The older callback's three events map to codes: 1 for URL caught (-3 when not),
                // 0 for saved, and -1 for failed.
                mFavoriteServer.grabFavorite(new IFavoriteGrabFavoriteCallback.Stub() {
                    @Override
                    public void onUrlCatcherFinished(boolean success, String url, String title) {
                        if (listener != null) {
                            // Carries only url and title.
                            Favorite favorite = new Favorite();
                            favorite.setUrl(url);
                            favorite.setTitle(title);
                            listener.onGrabFavoriteAction(success ? 1 : -3, favorite);
                        }
                    }

                    @Override
                    public void onFavoriteSuccess(String resultInfo) {
                        if (listener != null) {
                            // The saved result arrives as a string and is turned into a Favorite
                            // by parseFavorite.
                            listener.onGrabFavoriteAction(0, FavoriteUtils.parseFavorite(resultInfo));
                        }
                    }

                    @Override
                    public void onFavoriteFail() {
                        if (listener != null) {
                            listener.onGrabFavoriteAction(-1, null);
                        }
                    }
                }, false, REMOTE_GRAB_TIME_OUT);
            } else {
                mFavoriteServer.grabFavorite2(new IFavoriteGrabFavoriteCallback2.Stub() {
                    @Override
                    public void onGrabFavoriteAction(int code, String info) {
                        VLog.d(TAG, "grabFavorite2 resultCode:" + code);
                        if (listener != null) {
                            // Codes from the newer service are passed through unchanged, with the
                            // info string parsed into a Favorite.
                            listener.onGrabFavoriteAction(code, FavoriteUtils.parseFavorite(info));
                        }
                    }
                });
            }
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onGrabFavoriteAction(-1, null);
            }
            e.printStackTrace();
        }
    }


    /**
     * Runs the same checks as grabFavorite. A RemoteException here is only printed, so the
     * listener hears nothing in that case.
     */
    public void cancelGrabFavorite(GrabFavoriteListener listener) {

        try {
            if (checkGrabFavorite(listener)) {
                return;
            }
            if (!isSupportSDK()) {
                mFavoriteServer.cancelGrabFavorite(new IFavoriteGrabFavoriteCallback.Stub() {
                    @Override
                    public void onUrlCatcherFinished(boolean success, String url, String title) {
                        // keep empty
                    }

                    @Override
                    public void onFavoriteSuccess(String resultInfo) {
                        // keep empty
                    }

                    @Override
                    public void onFavoriteFail() {
                        // With an older service, only the failure event reaches the listener,
                        // reported as code 0 with no Favorite. The URL and success events are
                        // ignored.
                        if (listener != null) {
                            listener.onGrabFavoriteAction(0, null);
                        }
                    }
                });
            } else {
                mFavoriteServer.cancelGrabFavorite2(new IFavoriteGrabFavoriteCallback2.Stub() {
                    @Override
                    public void onGrabFavoriteAction(int code, String info) {
                        VLog.d(TAG, "cancelGrabFavorite2 resultCode:" + code);
                        if (listener != null) {
                            listener.onGrabFavoriteAction(code, FavoriteUtils.parseFavorite(info));
                        }
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no listener, an uninitialised or unbound SDK and a remote failure leave only a log line
     * or stack trace.
     */
    public void startScrollShotSaveFavorite() {
        try {
            if (checkGrabFavorite(null)) {
                return;
            }
            mFavoriteServer.startScrollShotSaveFavorite();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when not bound or when the remote call fails, so false does not prove the
     * feature is open. checkGrabFavorite has no support check, so older services are still
     * queried.
     */
    public boolean isFavoriteClosed() {
        boolean closed = false;
        try {
            if (checkGrabFavorite(null)) {
                return closed;
            }
            closed = mFavoriteServer.isFavoriteClosed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return closed;
    }

    /**
     * Uses checkFavoriteSDK, so an older service, for which isSupportSDK is false, yields false
     * without any remote call.
     */
    public boolean isFavoriteExist(String url) {
        boolean exist = false;
        try {
            if (checkFavoriteSDK(null)) {
                return exist;
            }
            exist = mFavoriteServer.isFavoriteExists(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Read by the ServiceConnection callbacks and by connect's failure path. Set it before connect
     * to receive the first onConnected.
     */
    public void setConnectListener(final ConnectListener listener) {
        mConnectListener = listener;
    }

    /**
     * Read when building FavoriteReq objects for text adds and title/URL adds, so a change affects
     * only requests built afterwards.
     */
    public void setFavoriteToast(boolean toast) {
        isToast = toast;
    }

    /**
     * Returns true when the caller must stop: -4 if init never ran, otherwise -5 if not bound. It
     * has no isSupportSDK check, and grab and cancel choose the remote method themselves.
     */
    private boolean checkGrabFavorite(GrabFavoriteListener listener) {
        if (!isInited) {
            if (listener != null) {
                listener.onGrabFavoriteAction(-4, null);
            }
            VLog.d(TAG, "SDK is not init");
            return true;
        }
        if (mFavoriteServer == null) {
            if (listener != null) {
                listener.onGrabFavoriteAction(-5, null);
            }
            VLog.d(TAG, "mFavoriteServer is null");
            return true;
        }
        return false;
    }

    /**
     * Checks in a fixed order and reports only the first failure: not initialised -9, not bound
     * -5, unsupported service -6. For example, an initialised and bound SDK whose support version
     * is 0 gets -6. With a null listener the failure is only logged.
     */
    private boolean checkFavoriteSDK(FavoriteListener listener) {
        if (!isInited) {
            if (listener != null) {
                listener.onFavoriteAction(-9);
            }
            VLog.d(TAG, "SDK is not init");
            return true;
        }
        if (mFavoriteServer == null) {
            if (listener != null) {
                listener.onFavoriteAction(-5);
            }
            VLog.d(TAG, "mFavoriteServer is null");
            return true;
        }
        if (!isSupportSDK()) {
            if (listener != null) {
                listener.onFavoriteAction(-6);
            }
            VLog.d(TAG, "isSupportSDK is false");
            return true;
        }
        return false;
    }

    /**
     * mFavoriteServer is set by these callbacks, and cleared by them and by disconnect.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            VLog.d(TAG, "onServiceConnected....");
            // asInterface wraps the binder in a proxy. The field is set before onConnected, so
            // isConnected already returns true inside that callback.
            mFavoriteServer = IFavoriteServer.Stub.asInterface(service);
            if (mConnectListener != null) {
                mConnectListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VLog.d(TAG, "onServiceDisconnected....");
            // Android calls this when the service's process is lost, not on unbindService. The
            // binding stays in place, so onServiceConnected may run again when the service comes
            // back.
            mFavoriteServer = null;
            if (mConnectListener != null) {
                mConnectListener.onDisconnected();
            }
        }
    };


    /**
     * Re-evaluated on every call rather than cached. A support version above zero selects the
     * newer remote methods, and anything else selects the older ones or leads to -6.
     */
    private boolean isSupportSDK() {
        return PackageUtil.getSupportSDKVersion(mContext) > 0;
    }

}
