/*
 * Keeps one process-wide helper that reads the active network's transport, fills a Bundle with
 * device and app fields, builds three kinds of network-related AlertDialog, and runs blocking HTTP
 * calls on one shared OkHttpClient. The singleton is created when the class loads, and its
 * constructor builds the client, so every executeRequestSync call reuses that client. Each dialog
 * method returns the dialog it was given when that is not null and only builds a new one
 * otherwise. Passing the returned dialog back in therefore reuses it. A null or non-Activity
 * context gives null.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.notes.NotesApplication;
import com.android.notes.R;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class NetworkHelper {
    /**
     * Built eagerly during class initialisation, so getInstance never returns null and needs no
     * locking.
     */
    private static final NetworkHelper instance = new NetworkHelper();
    /**
     * Shared by every request sent through executeRequestSync and assigned once, from the
     * constructor, through initClient.
     */
    private OkHttpClient client;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkHelper() {
        initClient();
    }

    public static NetworkHelper getInstance() {
        return instance;
    }

    private void initClient() {
        // Uses the default builder settings, so timeouts and other options are OkHttp's defaults.
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Closes the resource when it is not null and swallows any IOException after printing its
     * stack trace, so it can sit in a finally block without replacing the method's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns 1 for Wi-Fi, 2 for cellular and -1 when there is no usable network.
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) NotesApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null capabilities result leaves type at -1, and so does a network that is neither
        // Wi-Fi nor cellular.
        NetworkCapabilities networkCap = cm.getNetworkCapabilities(cm.getActiveNetwork());

        int type = -1;
        if (networkCap != null) {
            // Wi-Fi is tested first, so a network that reports both the Wi-Fi and cellular
            // transports yields 1.
            if (networkCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = 1;
            } else if (networkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = 2;
            }
        }
        Logger.debug("NetWorkUtils", "checkNetworkType type:" + type);
        return type;
    }

    /**
     * Writes string entries for device identifiers, the model, a system build property and this
     * app's version code into the given Bundle, under keys that all start with vvc_.
     */
    public void fillReportBundle(Bundle param) {
        if (param == null) {
            param = new Bundle();
        }

        // On API 29 and later, three identifier values from NotesUtils are added. On older
        // releases only the vvc_imei value from NotesUtils.getImei2 is added instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            param.putString("vvc_oaid", NotesUtils.getOaid(NotesApplication.getInstance()));
            param.putString("vvc_vaid", NotesUtils.getVaid(NotesApplication.getInstance()));
            param.putString("vvc_aaid", NotesUtils.getAaid(NotesApplication.getInstance()));
        } else {
            param.putString("vvc_imei", NotesUtils.getImei2());
        }
        param.putString("vvc_model", Build.MODEL);
        // Passes an empty string as the default for the ro.build.version.bbk property.
        param.putString("vvc_av", NotesUtils.getSystemProperty("ro.build.version.bbk", ""));
        // The version code of the com.android.notes package is stored as a decimal string, for
        // example "12" for code 12.
        String versionCode = String.valueOf(StaticUtils.getAppVersionCode(NotesApplication.getInstance().getApplicationContext(), "com.android.notes"));
        param.putString("vvc_app_version", versionCode);
    }

    /**
     * When a new dialog is built, its positive button opens the system Settings screen and its
     * negative button only dismisses it. The dialog is created but not shown here.
     */
    public AlertDialog createNoNetworkDialog(Context context, AlertDialog noNetworkAlertDialog) {
        // An AlertDialog needs an Activity window, so a null or non-Activity context gets null
        // instead of a dialog.
        if (context == null || !(context instanceof Activity)) {
            Logger.debug("NetWorkUtils", "context == null && not instanceof Activity");
            return null;
        }
        if (noNetworkAlertDialog == null) {
            final AlertDialog.Builder noNetworkBuilder = new AlertDialog.Builder(context, 51314692);
            noNetworkBuilder.setTitle(R.string.dialog_no_network_title).setMessage(R.string.dialog_no_network_content).setPositiveButton(R.string.dialog_no_network_positivebtn,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // Starts Settings without checking that any activity can handle the
                            // intent.
                            context.startActivity(intent);
                        }
                    }).setNegativeButton(R.string.dialog_no_network_negativebtn,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            noNetworkAlertDialog = noNetworkBuilder.create();
        }
        return noNetworkAlertDialog;
    }

    /**
     * Follows the same reuse and context rules as createNoNetworkDialog but uses a different
     * message and positive-button text. It also starts the Settings intent only after checking
     * that some activity resolves it.
     */
    public AlertDialog createNoNetworkDialogSafe(Context context, AlertDialog noNetworkAlertDialog) {
        if (context == null || !(context instanceof Activity)) {
            Logger.debug("NetWorkUtils", "context == null && not instanceof Activity");
            return null;
        }
        if (noNetworkAlertDialog == null) {
            final AlertDialog.Builder noNetworkBuilder = new AlertDialog.Builder(context, 51314692);
            noNetworkBuilder.setTitle(R.string.dialog_no_network_title)
                    .setMessage(R.string.smart_dictation_need_network_connected)
                    .setPositiveButton(R.string.network_connected,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // resolveActivity returns null when nothing matches ACTION_SETTINGS,
                            // and the click then does nothing rather than letting startActivity
                            // throw ActivityNotFoundException.
                            if (context.getPackageManager().resolveActivity(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton(R.string.dialog_no_network_negativebtn,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            noNetworkAlertDialog = noNetworkBuilder.create();
        }
        return noNetworkAlertDialog;
    }

    /**
     * Only when no dialog is passed in, builds one whose custom view holds tip text linking the
     * service agreement and privacy policy titles. The caller decides what the agree button does,
     * while declining dismisses the dialog and calls NotesUtils.denyInternetPermissionPrefs.
     */
    public AlertDialog createNetworkPermissionDialog(Context context, AlertDialog networkPermissionAlertDialog, OnClickListener positiveButtonListener) {
        if (context == null || !(context instanceof Activity)) {
            Logger.debug("NetWorkUtils", "<showInterNetPermissionDialog> context == null && not instanceof Activity");
            return null;
        }
        if (networkPermissionAlertDialog == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater.inflate(R.layout.dialog_sec_network_permission_layout, null);
            TextView tipView = (TextView) contentView.findViewById(R.id.access_tips_dialog_tip);
            final String title = NotesApplication.getInstance().getString(R.string.notes_service_agreement_title);
            final String title2 = NotesApplication.getInstance().getString(R.string.notes_privacy_policy_title);
            // The tip string is formatted with both titles, so the two patterns below can find
            // them in the text.
            final String agreementNetMessage = NotesApplication.getInstance().getString(R.string.note_network_instructions_dialog_tips_new, title, title2);
            tipView.setText(agreementNetMessage);
            tipView.setLinkTextColor(NotesApplication.getInstance().getResources().getColor(R.color.dialog_tip_link_text_color, null));
            tipView.setHighlightColor(NotesApplication.getInstance().getResources().getColor(R.color.link_text_hight_light_color, null));
            // Each title is compiled as a pattern, and each match becomes a link whose URL is the
            // given prefix plus the matched text: path 1 for the agreement and path 2 for the
            // privacy policy.
            Linkify.addLinks(tipView, Pattern.compile(title), "notes_user_instructions://com.android.notes/1?");
            Linkify.addLinks(tipView, Pattern.compile(title2), "notes_user_instructions://com.android.notes/2?");
            // Called after both Linkify calls, so it sees the URL spans they added.
            NotesUtils.replaceUrlSpans(tipView);

            final AlertDialog.Builder networkBuilder = new AlertDialog.Builder(context, 51314692);
            // If positiveButtonListener is null, the agree button only closes the dialog.
            networkBuilder.setView(contentView).setPositiveButton(R.string.dialog_agree_button, positiveButtonListener)
                    .setNegativeButton(R.string.dialog_no_network_negativebtn,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    NotesUtils.denyInternetPermissionPrefs(context);
                                }
                            });
            networkPermissionAlertDialog = networkBuilder.create();

        }
        return networkPermissionAlertDialog;
    }

    // Returns the response body on HTTP 200, otherwise null.
    public String executeRequestSync(Request request) {
        // A Call can be executed once, so a new one is made for each request from the shared
        // client.
        Call call = client.newCall(request);
        Response response = null;
        String result = null;
        try {
            // execute blocks the calling thread until a response arrives or an exception is
            // thrown, so this method must not run on the Android main thread.
            response = call.execute();
            Logger.debug("NetWorkUtils", "<netRequestSync> response:" + response.message());
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                // Only status 200 reads the body, so any other code, even 204, leaves result null.
                // string() reads the whole body into memory.
                result = response.body().string();
            }
        } catch (Exception e) {
            // Any exception, whether from the call or from reading the body, is logged and leaves
            // result null.
            Logger.error("NetWorkUtils", "<netRequestSync> exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closing the Response releases its connection whether or not the body was read.
            // closeQuietly skips the null response left by a failed execute.
            closeQuietly(response);
        }
        return result;
    }
}
