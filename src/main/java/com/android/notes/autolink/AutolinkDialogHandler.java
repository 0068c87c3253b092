/*
 * Shows a bottom-docked choice dialog for a tapped phone number, email address or web link in a
 * note, and carries out the chosen action. showDialog builds the menu items for the link category,
 * wraps them in an adapter that renders each action's title, and hands both to buildChoiceDialog.
 * Its click listener logs the choice through reportClick and then acts directly, or, for call,
 * message or copy actions with several entries, opens a second list to pick one entry first.
 * Non-mail actions end in handleSingleItem, which copies text, opens a browser, sends an SMS
 * intent, opens contacts, or dials through callBySlot and placeCall. At most one dialog is tracked
 * in the static currentDialog, and dismissDialog closes the previous one before a new one is
 * stored.
 */
package com.android.notes.autolink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.FtSubInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.notes.R;
import com.android.notes.utils.AppUtils;
import com.android.notes.utils.FeatureUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VcdExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutolinkDialogHandler {

    private static final String TAG = "NotesClickableHandler";

    /**
     * Raw contact id used by the EDIT_BEFORE_ADD action to edit an existing phone contact; -1
     * means none, and buildItems resets it to -1 each time a phone menu is built.
     */
    private static long rawContactId = -1;
    /**
     * The raw-contact column of phones with SIM contacts that tells a SIM contact from a phone one,
     * and its value for a phone contact (the platform's ContactsContract has neither).
     */
    private static final String INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";
    private static final long INDICATE_PHONE = -1;
    /**
     * The dialog currently shown by this class; buildChoiceDialog and showMultipleNumberDialog
     * close it through dismissDialog before replacing it, so at most one is held.
     */
    private static AlertDialog currentDialog = null;
    private static String pendingLabel;
    private static String pendingText;

    /**
     * Contacts data URI carrying an extra "encrypt" query parameter whose value is the literal
     * text " < 2".
     */
    private static final Uri phoneDataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
            .appendQueryParameter("encrypt", " < 2")
            .build();

    /**
     * Columns of a phone-row query: the number, its label, display name, contact id, presence,
     * status and the SIM-or-phone indicator column declared above.
     */
    private static final String[] phoneProjection = new String[] {
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.LABEL,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.RawContacts.CONTACT_ID,
        ContactsContract.Contacts.CONTACT_PRESENCE,
        ContactsContract.Contacts.CONTACT_STATUS,
        INDICATE_PHONE_SIM,
    };

    private static final Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    /**
     * Columns of an email-row query: the address, presence, contact id and raw contact id.
     */
    private static final String[] emailProjection = new String[] {
        ContactsContract.CommonDataKinds.Email.DATA,
        ContactsContract.CommonDataKinds.Email.CONTACT_PRESENCE,
        ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
    };

    /**
     * Contact id and indicator for a SIM-stored contact; EDIT_BEFORE_ADD sends them in an EDIT_SIM
     * intent when rawContactId is not positive but simContactId is.
     */
    private static long simContactId = -1;
    private static long simIndicator = INDICATE_PHONE;

    /**
     * Returns the shown dialog, or null without showing anything when urls is null or empty. The
     * same urls list is shared by every built item, so its first entry is what single actions use
     * and what the dialog title falls back to.
     */
    public static AlertDialog showDialog(final Context context, NotesSpanCategory category, ArrayList<String> urls, String label, String mimetype) {

        if(urls == null || urls.size() == 0) {
            NoteLog.debug(TAG, "Null urls,return!!!");
            return null;
        }

        ArrayList<AutolinkItem> items = buildItems(context, category, urls, label, mimetype);
        ArrayAdapter<AutolinkItem> adapter = createItemAdapter(context, items, mimetype);
        return buildChoiceDialog(context, adapter, mimetype);
    }

    private static void openWebUrl(Context context, String site) {
        // Browsing is refused with a toast while the system property sys.super_power_save is true;
        // the default false lets the link open when the property is missing.
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            Toast.makeText(context, R.string.super_power_save_not_allowed, Toast.LENGTH_LONG).show();
            return;
        }

        Uri webUri = Uri.parse(site);
        Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
        // Tags the intent with this app's package as the browser application id and requests a new
        // tab.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        // Links on one specific map short-link host are first offered to an explicit map-app
        // activity; if that activity doesn't resolve, or starting it throws, the generic view
        // intent is started instead.
        if(site != null && site.startsWith("http://j.map.baidu.com")){
            try{
                Intent baiduMapIntent = new Intent();
                baiduMapIntent.setAction(Intent.ACTION_VIEW);
                baiduMapIntent.setData(webUri);
                baiduMapIntent.setClassName("com.baidu.BaiduMap","com.baidu.baidumaps.WelcomeScreen");
                if(context.getPackageManager().resolveActivity(baiduMapIntent, 0)!=null) {
                    context.startActivity(baiduMapIntent);
                } else{
                    context.startActivity(intent);
                }
            }catch(Exception e){
                context.startActivity(intent);
            }
        } else {
            try{
                // For any other link, a missing handler or other failure is only logged and the
                // user sees nothing.
                context.startActivity(intent);
            }catch(Exception e){
                NoteLog.debug(TAG, "---handWebs FAILED!---" + e);
            }
        }
    }

    /**
     * Builds the menu in display order. For Tel with more than one active SIM the list is call
     * SIM1, call SIM2, send message, copy; with zero or one it is call, send message, copy. Any
     * category other than Tel, MailTo or Web throws.
     */
    private static ArrayList<AutolinkItem> buildItems(Context context, NotesSpanCategory category, ArrayList<String> urls, String label,
        String mimetype) {
        ArrayList<AutolinkItem> items = new ArrayList<AutolinkItem>();

        switch (category) {
        case Tel:
            if (TelephonyConfig.getInstance().getActiveSimCount() > 1) {
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, AutolinkItem.CALL_SIM1, "", -1));
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, AutolinkItem.CALL_SIM2, "", -1));
            } else {
                items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, AutolinkItem.CALL_DEFAULT, "", -1));
            }

            items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, AutolinkItem.SEND_MESSAGE, "", -1));

            // Clears contact ids left from an earlier phone menu so a later EDIT_BEFORE_ADD
            // doesn't act on a stale contact.
            rawContactId = -1;
            simContactId = -1;
            simIndicator = INDICATE_PHONE;

            items.add(new AutolinkItem(urls, NotesSpanCategory.Tel, AutolinkItem.COPY_TO_CLIPBOARD, "", -1));
            break;
        case MailTo:
            items.add(new AutolinkItem(urls, NotesSpanCategory.MailTo, AutolinkItem.SEND_EMAIL, "", -1));
            items.add(new AutolinkItem(urls, NotesSpanCategory.MailTo, AutolinkItem.COPY_TO_CLIPBOARD, "", -1));
            break;
        case Web:
            // Web items carry a null label and contact id 0, unlike the empty label and -1 of the
            // other categories; either way buildChoiceDialog ends up titling the dialog with the
            // first URL.
            items.add(new AutolinkItem(urls, NotesSpanCategory.Web, AutolinkItem.OPEN_IN_BROWSER, null, 0));
            items.add(new AutolinkItem(urls, NotesSpanCategory.Web, AutolinkItem.COPY_TO_CLIPBOARD, null, 0));
            break;
        default:
            throw new RuntimeException("Unsupport category: " + category);
        }
        return items;
    }

    private static ArrayAdapter<AutolinkItem> createItemAdapter(final Context context, final ArrayList<AutolinkItem> items,
        final String mimetype) {

        // Each row is the view from the adapter's layout resource with its text replaced by the
        // action's title; the cast below assumes that view is a TextView. Actions not listed here,
        // such as ADD_TO_CONTACT, get an empty title.
        return new ArrayAdapter<AutolinkItem>(context, 50528256, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                AutolinkItem mOp = items.get(position);
                TextView tv = (TextView) v;
                String title = "";

                if (mOp.action == AutolinkItem.CALL_DEFAULT) {
                    title = context.getResources().getString(R.string.item_call);

                } else if (mOp.action == AutolinkItem.COPY_TO_CLIPBOARD) {
                    title = context.getResources().getString(R.string.copy_message_high_flight);

                } else if (mOp.action == AutolinkItem.OPEN_IN_BROWSER) {
                    title = context.getResources().getString(R.string.open_url_browser);

                } else if (mOp.action == AutolinkItem.CALL_SIM1) {
                    // Slot 0's subscription display name prefixes the call text, falling back to
                    // the literal SIM1 when the lookup throws or returns null.
                    FtSubInfo info = null;
                    try {
                        info = TelephonyConfig.getInstance().getSubInfo(0);
                    } catch (Exception e) {
                        NoteLog.error(TAG, "!!!getSubInfoBySlotId FAILED!!!");
                        e.printStackTrace();
                    }
                    title = (info != null ? info.mDisplayName : "SIM1")
                            + context.getResources().getString(R.string.item_call);

                } else if (mOp.action == AutolinkItem.CALL_SIM2) {
                    // Same scheme for slot 1, with SIM2 as the fallback prefix.
                    FtSubInfo info = TelephonyConfig.getInstance().getSubInfo(1);
                    title = (info != null ? info.mDisplayName : "SIM2")
                            + context.getResources().getString(R.string.item_call);

                } else if (mOp.action == AutolinkItem.SEND_MESSAGE) {
                    title = context.getResources().getString(R.string.item_send_message);

                } else if (mOp.action == AutolinkItem.SEND_EMAIL) {
                    title = context.getResources().getString(R.string.item_send_email);
                }

                tv.setText(title);
                return v;
            }
        };
    }

    /**
     * 供用户选择点击不同的项来做不同的操作
     */
    private static AlertDialog buildChoiceDialog(final Context context, final ArrayAdapter<AutolinkItem> adapter, String mimetype) {
        // Builds the first-level action dialog: the adapter rows are the actions, and the click
        // listener dispatches the chosen one.
        AlertDialog.Builder b = new AlertDialog.Builder(context, 51314792);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Only non-negative positions, meaning list rows, dispatch an action.
                if (position >= 0) {
                    AutolinkItem item = adapter.getItem(position);
                    // The click is reported before the action runs, so it is counted even if the
                    // action then fails.
                    reportClick(item);

                    // Mail actions are handled inline: each branch picks an intent, or null when
                    // the action already finished itself, and the shared code below starts it.
                    if (item.category == NotesSpanCategory.MailTo) {
                        try {
                            Intent viewContactsIntent;
                            boolean canPerform = true;
                            if (item.action == AutolinkItem.SEND_EMAIL) {
                                String email = item.numbers.get(0);
                                viewContactsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+ email));
                                // Power save is checked after the intent is built; canPerform
                                // false makes the code below toast and return without starting it.
                                if(SystemProperties.getBoolean("sys.super_power_save", false)) {
                                    canPerform = false;
                                }
                            }else if(item.action == AutolinkItem.COPY_TO_CLIPBOARD){
                                handleSingleItem(context, item);
                                viewContactsIntent = null;
                            } else if (item.action == AutolinkItem.ADD_TO_CONTACT) {
                                Uri contactsUri = Uri.fromParts("mailto", item.numbers.get(0), null);
                                viewContactsIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contactsUri);
                                viewContactsIntent.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION, item.numbers);
                            } else {
                                // Any other mail action opens the contact whose id the item
                                // carries.
                                Uri editedContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contactId);
                                viewContactsIntent = new Intent(Intent.ACTION_VIEW, editedContactUri);
                            }
                            if(!canPerform){
                                Toast.makeText(context, context.getString(R.string.super_power_save_not_allowed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(viewContactsIntent!=null){
                                // setFlags replaces every flag on the intent with this single one.
                                viewContactsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                context.startActivity(viewContactsIntent);
                            }
                        } catch (Exception e) {
                            NoteLog.debug(TAG, "E-mail MAY BE UNINSTALLED!!!:" + e);
                            e.printStackTrace();
                            if (!AutolinkDialogHandler.isAppInstalled(context, "com.vivo.email")) {
                                showInstallEmailDialog(context);
                            }
                        }
                    } else {
                        // Action codes 0 to 3 are default call, SIM1 call, SIM2 call and send
                        // message, so these and copy open a second list when there is more than
                        // one entry; e.g. two Tel numbers with CALL_SIM1 (1) go to
                        // showMultipleNumberDialog, while a single number goes straight to
                        // handleSingleItem.
                        if (item.numbers.size() > 1 && (item.action <= AutolinkItem.SEND_MESSAGE || AutolinkItem.COPY_TO_CLIPBOARD == item.action)) {
                            showMultipleNumberDialog(context, item);
                        } else {
                            handleSingleItem(context, item);
                        }
                    }
                }
            }
        };

        // Title choice: the first item's label, forced to null when mimetype is null and replaced
        // by the first URL whenever empty. Since buildItems gives every item an empty or null
        // label, the title shown is the first URL.
        String dialogTitle = adapter.getItem(0).label;
        if(mimetype==null){
            dialogTitle=null;
        }
        if(TextUtils.isEmpty(dialogTitle)) {
            dialogTitle = adapter.getItem(0).numbers.get(0);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Custom title view, limited to two lines, ellipsized at the end and centred horizontally.
        TextView titleView = (TextView)inflater.inflate(R.layout.dialog_custom_title, null);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(dialogTitle);
        AppUtils.switchViewNightMode(titleView, 0);

        b.setCustomTitle(titleView)
                .setCancelable(true).setAdapter(adapter, onClick)
                .setIconAttribute(android.R.attr.alertDialogIcon);

        // Closes any dialog still tracked before the new one takes its place in currentDialog.
        dismissDialog();

        // The dialog is docked at the bottom, shown, stored and returned to showDialog's caller.
        currentDialog = createBottomDialog(b);
        currentDialog.show();
        return currentDialog;
    }

    /**
     * Asks the PackageManager for the package's ApplicationInfo; NameNotFoundException leaves the
     * result false.
     */
    public static boolean isAppInstalled(Context ctx, String appPkgName){
        PackageManager pm = ctx.getPackageManager();
        boolean installed = false;
        ApplicationInfo packageInfo = null;
        try{
            packageInfo = pm.getApplicationInfo(appPkgName, 0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null){
            installed = false;
        } else {
            installed = true;
        }
        return installed;
    }

    /**
     * Non-cancelable prompt offering to install a mail app from an APK at a fixed system path; its
     * negative button just closes it.
     */
    private static void showInstallEmailDialog(final Context ctx) {
        int mTheme = 0;
        // When AppUtils.isFtOs12OrLater() holds, the style comes from AppUtils, otherwise the
        // app's own dialog style is used; showMultipleNumberDialog makes the same choice.
        if(AppUtils.isFtOs12OrLater()) {
            mTheme = AppUtils.getAlertDialogStyle(true);
        } else {
            mTheme = R.style.NoteAlertDialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, mTheme);
        builder.setTitle(ctx
                .getApplicationContext()
                .getResources()
                .getString(R.string.tips));
        builder.setMessage(ctx
                .getApplicationContext()
                .getResources()
                .getString(R.string.dialog_install_email));
        builder.setCancelable(false);
        builder.setPositiveButton(
                ctx.getApplicationContext().getResources().getString(R.string.dialog_install),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // On API 24 and later the VM policy is replaced by an empty one, which
                        // drops the file-URI exposure check so the file: Uri below can be handed
                        // to another app without FileUriExposedException.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }
                        String path = "/system/custom/priv-app/Email/Email.apk";
                        File file = new File(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String extension = "apk";
                        // The MIME type comes from the platform's extension map for "apk".
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        intent.setDataAndType(Uri.fromFile(file), type);
                        ctx.startActivity(intent);
                    }
                });
        builder.setNegativeButton(
                ctx.getApplicationContext().getResources().getString(R.string.dialog_cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Creates but doesn't show the dialog, leaving that to the caller. It sets the window
     * attributes for bottom gravity, full width and content height, and lets a touch outside
     * cancel the dialog.
     */
    public static AlertDialog createBottomDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 供用户选择多个 号码或者email地址或者 web链接时,如果有多个同类型的项
     */
    private static void showMultipleNumberDialog(final Context context, final AutolinkItem item) {
        NoteLog.debug(TAG, "---handleMultipleNumber---item.mAction=" + item.action);
        // Rows show the raw entries of item.numbers in their list order.
        final ArrayAdapter<String> numberListAdapter = new ArrayAdapter<String>(context,
                R.layout.select_dialog_item, item.numbers);
        int theme = 0;
        if(AppUtils.isFtOs12OrLater()) {
            theme = AppUtils.getAlertDialogStyle(true);
        } else {
            theme = R.style.NoteAlertDialog;
        }
        AlertDialog.Builder popup = new AlertDialog.Builder(context,theme);

        // The title names the action for default call, send message or copy, and falls back to the
        // call text for anything else, such as CALL_SIM1 or CALL_SIM2.
        String title = AutolinkItem.CALL_DEFAULT == item.action ? context.getResources().getString(R.string.item_call)
                : (AutolinkItem.SEND_MESSAGE == item.action ? context
                        .getResources().getString(R.string.item_send_message)
                        : (AutolinkItem.COPY_TO_CLIPBOARD == item.action ? context
                                .getResources().getString(R.string.copy_message_high_flight) : context.getResources().getString(R.string.item_call)));

        popup.setIconAttribute(android.R.attr.alertDialogIcon);
        // Picking row n wraps just that entry in a fresh item with the same category, action,
        // label and contact id and runs it through handleSingleItem; e.g. choosing the second of
        // two numbers for CALL_SIM2 dials that number on account index 1.
        popup.setTitle(title).setAdapter(numberListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                ArrayList<String> selected = new ArrayList<String>();
                selected.add(item.numbers.get(position));
                handleSingleItem(context, new AutolinkItem(selected, item.category, item.action, item.label, item.contactId));
            }
        }).setCancelable(true);

        // Replaces the tracked dialog; this one is created directly rather than through
        // createBottomDialog.
        dismissDialog();
        currentDialog = popup.create();
        currentDialog.show();
    }

    /**
     * Runs one action on the first entry of item.numbers; callers pass either a single-entry item
     * or one whose other entries are ignored.
     */
    private static void handleSingleItem(Context context, AutolinkItem item) {
        NoteLog.debug(TAG, "---handleSingleNumber---item.mAction=" + item.action);
        final String strNumber = item.numbers.get(0);
        final String label = item.label;
        // Default call passes index -1, so placeCall pins no phone account and the system chooses.
        if (item.action == AutolinkItem.CALL_DEFAULT) {
            callBySlot(context, strNumber, label, -1);
        } else if(item.action == AutolinkItem.COPY_TO_CLIPBOARD) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("newPlainTextLabel", strNumber);
            cm.setPrimaryClip(clipData);
            Toast.makeText(context, context.getString(R.string.text_copy_toast), Toast.LENGTH_SHORT).show();
        } else if(item.action == AutolinkItem.OPEN_IN_BROWSER) {
            openWebUrl(context, strNumber);
            NoteLog.debug(TAG, "handled web case,return!");
            return;
        } else {
            Intent intent = null;
            if (item.action == AutolinkItem.EDIT_BEFORE_ADD) {
                // Editing prefers the phone contact in rawContactId; otherwise a SIM contact in
                // simContactId is edited through an EDIT_SIM action carrying the indicator; with
                // neither set, intent stays null and nothing starts.
                if (rawContactId > 0) {
                    Uri contactMethodUri = Uri.fromParts("tel", strNumber, null);
                    intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, rawContactId <= 0 ? simContactId : rawContactId));
                    intent.putExtra("phone", strNumber);
                } else if (simContactId > 0) {
                    intent = new Intent("android.intent.action.EDIT_SIM");
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, simContactId);
                    intent.setData(contactUri);
                    intent.putExtra("action", "android.intent.action.EDIT");
                    intent.putExtra(INDICATE_PHONE_SIM, simIndicator);
                    intent.putExtra("phone", strNumber);
                }
            } else if (item.action == AutolinkItem.CALL_SIM1) {
                // SIM1 maps to account index 0 and SIM2 to index 1 in placeCall; these return at
                // once because placeCall starts its own intent.
                callBySlot(context, strNumber, label,0);
                return;
            } else if (item.action == AutolinkItem.CALL_SIM2) {
                callBySlot(context, strNumber, label,1);
                return;
            } else if (item.action == AutolinkItem.ADD_TO_CONTACT) {
                Uri contactsUri = Uri.fromParts("tel", strNumber, null);
                intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contactsUri);
                intent.putExtra(ContactsContract.Intents.EXTRA_CREATE_DESCRIPTION, strNumber);
            } else if (item.action == AutolinkItem.SEND_MESSAGE) {
                Uri smsToUri = Uri.fromParts("smsto", strNumber, null);
                intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            } else {
                // Any remaining action opens the contact given by item.contactId.
                Uri ctUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, item.contactId);
                intent = new Intent(Intent.ACTION_VIEW, ctUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Only branches that built an intent start one.
            if(intent!=null){
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Places a voice call on the given account index; -1 leaves the choice to the system.
     */
    public static void callBySlot(Context context, String number, String suggestionName, int callerPosition) {
        placeCall(context, number, suggestionName, false, callerPosition);
    }

    public static void placeCall(Context context, String number, String suggestionName, boolean isVideo, int callerPosition) {
        NoteLog.debug(TAG, "startCallIntentBySlotId()... number = " + number
                + ", suggestionName = " + suggestionName + ", isVideo = " + isVideo + ", slotId = " + callerPosition);

        // Any string containing @ is not dialed.
        if (number.indexOf('@') >= 0) {
            // 含@的是邮箱地址，不拨号
            return;
        }
        // In lock-task mode the call is replaced by opening the details settings page of package
        // com.android.notes in a new, cleared task.
        if (FeatureUtils.isInLockTaskMode2()) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.android.notes",null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return;
        }
        // A 13-digit number starting with 86 gets a leading +, e.g. 86 followed by eleven digits
        // becomes +86 followed by the same eleven; other forms are dialed as written.
        if (number.matches("86[0-9]{11}")) {
            StringBuilder sb = new StringBuilder();
            sb.append("+");
            sb.append(number);
            number = sb.toString();
        }

        // Without a telecom service nothing happens.
        TelecomManager telecommMgr = (TelecomManager) context
                .getSystemService(Context.TELECOM_SERVICE);
        if (null != telecommMgr) {
            try {
                List<PhoneAccountHandle> phoneAccountHandleList = telecommMgr
                        .getCallCapablePhoneAccounts();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);

                intent.setData(Uri.parse("tel:" + number));
                
                NoteLog.debug(TAG,
                        "startCallIntentBySlotId phoneAccountHandleList.size()="
                                + phoneAccountHandleList.size()
                                + ", slotId=" + callerPosition);
                // An account is pinned only when more than one call-capable account exists and a
                // non-negative index was given; e.g. two accounts and index 1 selects the second
                // handle, while a single account or index -1 leaves the choice to the system. The
                // isVideo flag only appears in the log.
                if (phoneAccountHandleList.size() > 1
                        && callerPosition >= 0) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,
                            phoneAccountHandleList.get(callerPosition));
                }

                context.startActivity(intent);
            } catch(SecurityException e) {
               e.printStackTrace();
            }
        }
    }

    /**
     * Closes and forgets currentDialog if it is showing; a dialog not showing stays referenced.
     * The dialog's context is unwrapped to its base, and when that is an Activity already
     * finishing or destroyed, dismiss is skipped but the reference is still cleared. Any
     * exception, including a failed cast to ContextWrapper, is logged and reported instead of
     * thrown.
     */
    public static void dismissDialog() {
        try {
            if (null != currentDialog && currentDialog.isShowing()) {
                Context contextDialog = ((ContextWrapper) currentDialog.getContext()).getBaseContext();
                if (contextDialog instanceof Activity) {
                    if (!((Activity) contextDialog).isFinishing()
                            && !((Activity) contextDialog).isDestroyed()) {
                        currentDialog.dismiss();
                    }
                } else {
                    currentDialog.dismiss();
                }
                currentDialog = null;
            }
        } catch (Exception e) {
            NoteLog.info(TAG, e.getMessage());
            VcdExceptionUtils.reportException("AutolinkDialog", "IllegalArgumentException");
        }
    }

    /**
     * Sends one analytics event per first-level click. content_type is 1 for Tel, 2 for Web and 3
     * for MailTo; frame_func is 1 for open browser, 2 for send email, 3 for any call, 5 for send
     * message and 6 for copy, and other actions send only content_type.
     */
    public static void reportClick(AutolinkItem item) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (item.category == NotesSpanCategory.Web) {
            params.put("content_type", "2");
            if (item.action == AutolinkItem.OPEN_IN_BROWSER) {
                params.put("frame_func", "1");
            } else if (item.action == AutolinkItem.COPY_TO_CLIPBOARD) {
                params.put("frame_func", "6");
            }
        } else if (item.category == NotesSpanCategory.Tel) {
            params.put("content_type", "1");
            if (item.action == AutolinkItem.CALL_DEFAULT || item.action == AutolinkItem.CALL_SIM1 || AutolinkItem.CALL_SIM2 == item.action) {
                params.put("frame_func", "3");
            } else if (item.action == AutolinkItem.SEND_MESSAGE) {
                params.put("frame_func", "5");
            } else if (item.action == AutolinkItem.COPY_TO_CLIPBOARD) {
                params.put("frame_func", "6");
            }
        } else if (item.category == NotesSpanCategory.MailTo) {
            params.put("content_type", "3");
            if (item.action == AutolinkItem.SEND_EMAIL) {
                params.put("frame_func", "2");
            } else if (item.action == AutolinkItem.COPY_TO_CLIPBOARD) {
                params.put("frame_func", "6");
            }
        }
        VcdAssistantUtils.sendEventWithParams("013|011|01|040", true, params);
    }
}
