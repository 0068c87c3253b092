/*
 * Bridges voice-assistant commands to the notes screens, replies to the assistant, and plays the
 * delete sound effect. Search and create commands start activities from the application context.
 * Share, cancel, save and add-alarm commands become broadcasts limited to this package, sent only
 * when an editor activity is on top; otherwise a failure code goes back through respondResult.
 * respondResult rebuilds the last command from NotesApplication.lastVoiceCommand with Gson and
 * returns its payload in a response event. The static isInEditMode flag gates the editor commands,
 * and the soundPool and voiceId fields keep the loaded sound between calls.
 */
package com.android.notes.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.notes.EditWidget;
import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.google.gson.Gson;
import com.vivo.aivoice.sdk.AiInterfaceModel;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;
import com.vivo.aivoice.sdk.command.SystemIntentCommand;

import java.util.Map;

public class VoiceUtils {
    private static final String TAG = "VoiceUtils";

    /**
     * Holds the alarm text from the last startCreateNote call and is overwritten on each create
     * command, even with null.
     */
    private static String pendingAlarm = null;
    /**
     * Public so other code can mark edit mode. Share needs it false, while cancel and save need it
     * true.
     */
    public static boolean isInEditMode = false;
    /**
     * Holds the last non-empty search text passed to startSearchNote.
     */
    private static String pendingSearchContent = null;

    /**
     * Holds the sample id from SoundPool.load. The value -1 means nothing has been loaded yet, so
     * the next play request loads the sound first.
     */
    private static int voiceId = -1;

    // 收到语音搜索命令，唤起 Notes，搜索传来的content
    public static void startSearchNote(Context context, String searchContent) {
        // Null or empty text returns without launching. NEW_TASK is required because the start
        // comes from the application context rather than an activity. CLEAR_TASK makes Notes start
        // over in a fresh task with the text in voice_search_content.
        if (searchContent == null || "".equals(searchContent)) return;

        pendingSearchContent = searchContent;
        Context appContext = context.getApplicationContext();
        Intent mIntent = new Intent(appContext, Notes.class);
        mIntent.putExtra("voice_search_content", searchContent);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(mIntent);
    }

    // 收到语音创建命令，打开EditWidget新建记事，自动填充内容
    public static void startCreateNote(Context context, String title, String content,
            String alarm, long createAlarmMillis, String isAppendSpeech, String startFrom) {
        // Only a command with neither title nor content is ignored. Each present value becomes its
        // own extra, so a missing one is simply absent, while the alarm, source and alarm millis
        // are always put, possibly as null.
        if (content == null && title == null) return;
        pendingAlarm = alarm;
        Context appContext = context.getApplicationContext();
        Logger.d(TAG, "---Notes is running background, CLEAR_TASK---");
        Intent mIntent = new Intent(appContext, EditWidget.class);
        mIntent.putExtra("operation", 6);
        if (title != null) {
            mIntent.putExtra("voice_create_title", title);
        }
        if (content != null) {
            mIntent.putExtra("voice_create_content", content);
        }
        mIntent.putExtra("voice_create_alarm", alarm);
        mIntent.putExtra("come_from", startFrom);
        mIntent.putExtra("create_alarm_millis", createAlarmMillis);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // When AppUtils reports Pie or later with several displays, the launch display id is set
        // on ActivityOptions by reflection, so the editor opens on the display NotesApplication
        // reports; otherwise a plain start is used. In both paths a failed start is logged and
        // swallowed.
        if (AppUtils.isPieOrLater() && AppUtils.isMultiDisplay()) {
            ActivityOptions options = ActivityOptions.makeBasic();
            ReflectUtils.of(options).invoke("setLaunchDisplayId",
                    new Object[]{Integer.valueOf(NotesApplication.getDisplayScreen())});
            Logger.d(TAG, "is Multi Display, display id =" +
                    NotesApplication.getDisplayScreen());
            try {
                appContext.startActivity(mIntent, options.toBundle());
            } catch (Exception e) {
                Logger.d(TAG, "---createNote FAILED!---" + e);
                e.printStackTrace();
            }
        } else {
            try {
                appContext.startActivity(mIntent);
            } catch (Exception e) {
                Logger.d(TAG, "---createNote FAILED!---" + e);
                e.printStackTrace();
            }
        }
    }

    // 发广播通知EditNote，收到语音分享命令，执行分享
    public static void sendShareNoteBroadcast(Context context, String target, String direction) {
        Logger.d(TAG, "---voice shareNote---isInEditMode=" + isInEditMode);
        // Share is accepted only outside edit mode and with EditNote or EditWidget on top, and
        // anything else answers code 1010. An empty or null target is sent as "no_target", so the
        // receiver always finds a value.
        if (!isInEditMode && AppUtils.isActivityTop(context, new String[]{"EditNote", "EditWidget"})) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.vivo.notes.voice_share_note");
            mIntent.setPackage("com.android.notes");
            if (target != null && !"".equals(target)) {
                mIntent.putExtra("voice_share_target", target);
            } else {
                mIntent.putExtra("voice_share_target", "no_target");
            }
            mIntent.putExtra("voice_share_direction", direction);
            context.getApplicationContext().sendBroadcast(mIntent);
        } else {
            respondResult(1010);
        }
    }

    // 发广播通知EditNote，收到语音取消命令
    public static void sendCancelNoteBroadcast(Context context) {
        // Cancel, and save below, both require edit mode plus an editor on top. When refused,
        // cancel answers 1012 and save answers 1008.
        if (isInEditMode && AppUtils.isActivityTop(context, new String[]{"EditNote", "EditWidget"})) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.vivo.notes.voice_cancel_note");
            mIntent.setPackage("com.android.notes");
            context.getApplicationContext().sendBroadcast(mIntent);
        } else {
            respondResult(1012);
        }
    }

    // 发广播通知EditNote，收到语音保存命令
    public static void sendSaveNoteBroadcast(Context context) {
        if (isInEditMode && AppUtils.isActivityTop(context, new String[]{"EditNote", "EditWidget"})) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.vivo.notes.voice_save_note");
            mIntent.setPackage("com.android.notes");
            context.getApplicationContext().sendBroadcast(mIntent);
        } else {
            respondResult(1008);
        }
    }

    // 发广播通知EditNote，添加闹钟
    public static void sendAddAlarmBroadcast(Context context, String alarm) {
        // Unlike the other editor commands, adding an alarm ignores isInEditMode and checks only
        // that an editor is on top. A refused request answers 1012.
        if (AppUtils.isActivityTop(context, new String[]{"EditNote", "EditWidget"})) {
            Logger.d(TAG, "---Notes is running foreground, add voice alarm:" + alarm);
            Intent mIntent = new Intent();
            mIntent.setAction("com.vivo.notes.voice_add_alarm");
            mIntent.setPackage("com.android.notes");
            mIntent.putExtra("voice_create_alarm", alarm);
            context.getApplicationContext().sendBroadcast(mIntent);
        } else {
            respondResult(1012);
        }
    }

    // 回复语音命令
    public static void respondResult(int resultType) {
        // Rebuilds the last command, and a null result, such as when no command has been stored,
        // ends without replying. Its payload map is edited in place and echoed back in the
        // response.
        Logger.d(TAG, "---voice respond result---action:" + resultType);
        try {
            SystemIntentCommand systemIntentCommand = new Gson()
                    .fromJson(NotesApplication.lastVoiceCommand, SystemIntentCommand.class);
            if (systemIntentCommand == null) {
                Logger.e(TAG, "systemIntentCommand is null,return");
                return;
            }
            Map<String, String> map = systemIntentCommand.getPayload();
            // Codes 1001, 1005, 1007, 1009, 1011 and 1013 reply success with the payload
            // unchanged, and 1002 replies success with supplementary_content set to "1". Code 1003
            // replies success, and 1004, 1006, 1008, 1010, 1012 and 1014 reply failure, each with
            // notes_result set to its own code, so 1010 puts "1010". Any other code sends nothing.
            switch (resultType) {
                case 1001: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1002: {
                    map.put("supplementary_content", "1");
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1003: {
                    map.put("notes_result", Integer.toString(1003));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1004: {
                    map.put("notes_result", Integer.toString(1004));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1005: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1006: {
                    map.put("notes_result", Integer.toString(1006));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1007: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1008: {
                    map.put("notes_result", Integer.toString(1008));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1009: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1010: {
                    map.put("notes_result", Integer.toString(1010));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1011: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1012: {
                    map.put("notes_result", Integer.toString(1012));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1013: {
                    SystemAppResponseEvent event = new SystemAppResponseEvent("success", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                case 1014: {
                    map.put("notes_result", Integer.toString(1014));
                    SystemAppResponseEvent event = new SystemAppResponseEvent("failure", null,
                            map, "", "", "com.android.notes");
                    String eventString = new Gson().toJson(event, SystemAppResponseEvent.class);
                    AiInterfaceModel.getmAivoiceManagerApi().onEvent(eventString);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Parse errors, a missing payload or a failing assistant call all end up here and are
            // logged, not rethrown.
            Logger.d(TAG, "---respondResult FAILED!!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on the first enabled play and then reused, with room for one stream at a
     * time.
     */
    private static volatile SoundPool soundPool;

    /**
    * @return 删除记事音效可用返回true
    */
    private static boolean isDeleteSoundEnabled() {
        // True only when the system setting equals 1, so a missing setting reads as 0 and disables
        // the sound.
        return (1 == Settings.System.getInt(NotesApplication.getInstance().getContentResolver(),
                "vivo_delete_sounds_enabled", 0));
    }

   /** 获取删除音效路径
    * @return 删除音效路径
    */
    private static String getDeleteSoundPath() {
        // Settings.System.getString returns null when the setting is absent, which the caller
        // treats as no sound.
        return Settings.System.getString(NotesApplication.getInstance().getContentResolver(),
                "vivo_delete_sound_path");
    }

   /** 播放删除音效
    */
    public static void playDeleteSound() {
        // Plays nothing when the setting is off or no path is set, and swallows any error so an
        // audio failure never reaches the caller.
        try {
            if (!isDeleteSoundEnabled()) {
                return;
            }

            String path = getDeleteSoundPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Routes the effect through the legacy system stream type.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
            if (soundPool == null) {
                soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .setMaxStreams(1)
                        .build();
            }
            // First use registers a listener that plays the sample once loading reports status 0,
            // since load is asynchronous and playing at once could find it not ready. The returned
            // sample id is kept, so later calls replay it straight away and the path read then is
            // only logged.
            if (voiceId == -1) {
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        if (status == 0) {
                            Logger.i(TAG, "OnLoadCompleteListener voiceId=" + sampleId);
                            // Plays at full left and right volume, priority 1, with no loop and at
                            // normal rate.
                            soundPool.play(sampleId, 1, 1, 1, 0, 1);
                        }
                    }
                });
                voiceId = soundPool.load(path, 1);
            } else {
                soundPool.play(voiceId, 1, 1, 1, 0, 1);
            }
            Logger.d(TAG, "playSound: " + path + " is playing voiceId:" + voiceId);
        } catch (Exception e) {
            Logger.e(TAG, "<playSound> exception, " + e.toString());
        }
    }
}
