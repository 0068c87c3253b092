/*
 * Exercises the note sync service, driven by the device-link SDK's singletons inside Robolectric.
 * The first test creates the synergy helper so it hears a connection event from a fake connected
 * device. It then builds the service from the start intent that event produced, pushes a note
 * through the channel as if sent by that device, and polls the notes table until the row appears.
 * The second test checks that a service destroyed before a disconnect does not stop itself. The
 * third saves an older remote copy directly and expects the newer stored text to stay.
 */
package com.android.notes.synergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.synergy.bean.SynergyNoteData;
import com.android.notes.synergy.bean.SynergyNoteInfo;
import com.android.notes.synergy.bean.message.PushNoteCommand;
import com.vivo.vsync.sdk.DeviceLinkManager;
import com.vivo.vsync.sdk.ErrorCode;
import com.vivo.vsync.sdk.channel.ChannelCore;
import com.vivo.vsync.sdk.data.Request;
import com.vivo.vsync.sdk.device.ConnAction;
import com.vivo.vsync.sdk.device.ConnState;
import com.vivo.vsync.sdk.device.FrameType;
import com.vivo.vsync.sdk.device.IClientProxy;
import com.vivo.vsync.sdk.device.IDevice;
import com.vivo.vsync.sdk.device.VConnectionInfo;
import com.vivo.vsync.sdk.util.MessageUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * O1: a device connecting over the link starts the session's service, and a note the device then
 * sends is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SynergyServiceTest {

    /** The paired PC as the link reports it: connected. */
    private static class PairedPc implements IDevice {
        /**
         * Only the id, service id and connected state carry values; the other methods return null
         * or do nothing. The id "pc-1" is the one the pushed message names later.
         */
        public String getDeviceId() { return "pc-1"; }
        public String getBaseServiceId() { return "com.android.notes.SYNERGY"; }
        public FrameType getFrameType() { return null; }
        public ConnState getConnState() { return ConnState.CONNECTED; }
        public void updateConnState(ConnState state, ErrorCode errorCode, ConnAction action) { }
        public ConnState connSync(String extraInfo) { return ConnState.CONNECTED; }
        public void disconnect() { }
        public void setConnectInfo(VConnectionInfo connectInfo) { }
        public IClientProxy getDataHandler() { return null; }
        public void setDataHandler(IClientProxy dataHandler) { }
    }

    @Test
    public void aNoteSentByAConnectedDeviceIsSaved() throws Exception {
        // The helper is a process-wide singleton: a fresh one opens this test's own database.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        // the app's synergy helper listens to the link
        NoteSynergyHelper.getInstance();
        // The connection event is sent with null extra arguments; the helper created above is what
        // reacts to it.
        DeviceLinkManager.getInstance().notifyDeviceStateChange(new PairedPc(), ConnState.CONNECTED, null, null);

        // The application's shadow records services started anywhere in the app; this reads the
        // one the connection started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynergyService.class.getName(), started.getComponent().getClassName());
        // startCommand is given flags 0 and start id 1, as a first start.
        Robolectric.buildService(SynergyService.class, started).create().startCommand(0, 1);

        SynergyNoteData data = new SynergyNoteData();
        data.content = new SynergyNoteInfo();
        data.content.guid = "pc-note-1";
        data.content.setContentForDB("written on the pc");
        // An empty file list, so only the note's text is sent.
        data.files = new ArrayList<>();
        // The push command is wrapped in a request with the business-data action, then converted
        // by MessageUtil into the form onReceiveMsgData takes, as if it arrived from "pc-1".
        Request request = new Request.Builder().action("ACTION_DEVICE_BUSINESS_DATA").subData(new PushNoteCommand(data)).build();
        ChannelCore.getInstance().onReceiveMsgData("pc-1", MessageUtil.transferToProcessData(request));

        int count = 0;
        // Up to 100 rounds of an idle and a 20 ms sleep, about two seconds. Polling stops once any
        // row appears, and that first row's text is checked at that point.
        for (int i = 0; i < 100 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.CONTENT_URI,
                    new String[]{VivoNotesContract.Note.NEW_CONTENT}, null, null, null)) {
                count = c == null ? 0 : c.getCount();
                if (count > 0) {
                    c.moveToFirst();
                    assertEquals("written on the pc", c.getString(0));
                }
            }
        }
        // Exactly one row, so the note was saved once.
        assertEquals(1, count);
    }

    @Test
    public void aDestroyedServiceIsNoLongerToldTheDevicesActions() {
        // The service is created and then destroyed before any device event arrives.
        SynergyService service = Robolectric.buildService(SynergyService.class).create().destroy().get();
        IDevice gone = new PairedPc() {
            @Override
            public ConnState getConnState() { return ConnState.DISCONNECTED; }
        };
        // The disconnect is sent only after the destroy, so only a service that stayed subscribed
        // would see it.
        DeviceLinkManager.getInstance().notifyDeviceStateChange(gone, ConnState.DISCONNECTED, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // a service still told of the disconnect would stop itself
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anOlderNoteFromTheDeviceLeavesTheNewerStoredOne() {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.GUID, "pc-note-2");
        values.put(VivoNotesContract.Note.NEW_CONTENT, "newer on the phone");
        // The stored note's time is the current wall clock.
        long storedTime = System.currentTimeMillis();
        values.put("curtimemillis", storedTime);
        resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);

        // the device's copy was last changed a minute before the stored one, on the device's clock
        SynergyNoteInfo sent = new SynergyNoteInfo();
        sent.guid = "pc-note-2";
        sent.setContentForDB("older on the pc");
        // Subtracting the helper's mistiming value as well as 60000 ms puts the time on the
        // device's clock. With a mistiming of 0 and a stored time of 100000, the sent time would
        // be 40000.
        sent.setModifyTime(storedTime - 60000L - NoteSynergyHelper.getInstance().getMistimingMills());
        // recoverNoteInfo converts the sent info before the save, and the callback passed to the
        // save does nothing.
        SynergyNoteUtils.doSaveRemote(SynergyNoteUtils.recoverNoteInfo(sent), (note, action) -> { });

        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{VivoNotesContract.Note.NEW_CONTENT},
                VivoNotesContract.Note.GUID + "=?", new String[]{"pc-note-2"}, null)) {
            c.moveToFirst();
            assertEquals("newer on the phone", c.getString(0));
        }
    }
}
