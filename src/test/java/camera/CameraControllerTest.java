/*
 * Robolectric test of the cross-device photo path. A fake distributed service is installed and
 * bound, and the transparent activity is started as if a remote device had asked for a photo. The
 * camera result is then fed back, and the test checks what reached sendRemoteData. The stub
 * records each send in a thread-safe list, which the test polls while idling the main looper,
 * since the reply may arrive from another thread.
 */
package camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.notes.CrossDeviceTransparentActivity;
import com.vivo.cowork.components.ComponentsInfo;
import com.vivo.cowork.components.IComponentsManager;
import com.vivo.cowork.components.IVComponentsCallback;
import com.vivo.cowork.constant.ComponentsConstant;
import com.vivo.cowork.pool.IVDistributedBinderPool;
import com.vivo.cowork.sdk.CoWorkClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * O2: a device asks this one for a photo; the picture taken here goes back to it through the
 * distributed service (its remote components), as the path that device reads it from.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    /** What the distributed service was asked to send: device, operation, data. */
    private final List<Object[]> sent = new CopyOnWriteArrayList<>();

    /**
     * Fake remote-components binder. Registration and activity calls succeed with 0, and only
     * sendRemoteData keeps what it receives.
     */
    private final IComponentsManager.Stub components = new IComponentsManager.Stub() {
        @Override
        public int registerRemoteCallback(int businessId, IVComponentsCallback callback) {
            return 0;
        }

        @Override
        public int unRegisterRemoteCallback(int businessId, IVComponentsCallback callback) {
            return 0;
        }

        @Override
        public void sendRemoteData(String deviceId, int opt, Bundle bundle) {
            // Stores the three arguments in call order, so the assertions index them as device id,
            // operation and bundle.
            sent.add(new Object[]{deviceId, opt, bundle});
        }

        @Override
        public int startRemoteActivity(String deviceId, ComponentsInfo componentsInfo, Bundle bundle) {
            return 0;
        }

        @Override
        public void stopRemoteActivity(String deviceId, int opt, Bundle bundle) {
        }
    };

    @After
    public void tearDown() {
        // The client is a singleton reached through getInstance, and releasing it keeps one test's
        // bound service out of the next test.
        CoWorkClient.getInstance().release();
    }

    /** The distributed service of the device: installed, and handing out its remote components. */
    private void installDistributedService() {
        PackageInfo vdfs = new PackageInfo();
        vdfs.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo = new ApplicationInfo();
        vdfs.applicationInfo.packageName = "com.vivo.vdfs";
        vdfs.applicationInfo.metaData = new Bundle();
        vdfs.applicationInfo.metaData.putInt("vivo.vdfs.service.version", 10);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vdfs);
        ComponentName service = new ComponentName("com.vivo.vdfs", "com.vivo.vdfs.service.VDFSService");
        // Binding with this action, component and package is answered with the given pool stub, so
        // no real service runs.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.intent.action.vdfs").setComponent(service).setPackage("com.vivo.vdfs"), service,
                new IVDistributedBinderPool.Stub() {
                    @Override
                    public IBinder queryBinder(int binderCode) {
                        // Only binder code 8 returns the components stub, and every other code
                        // gets null.
                        return binderCode == 8 ? components : null;
                    }
                });
    }

    @Test
    public void theTakenPhotoReachesTheAskingDevice() throws InterruptedException {
        installDistributedService();
        CameraController.getInstance();
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), CrossDeviceTransparentActivity.class)
                .putExtra("deviceId", "pad-1");
        Activity page = Robolectric.buildActivity(CrossDeviceTransparentActivity.class, asked).setup().get();
        ShadowActivity camera = shadowOf(page);
        // The activity has already started the capture for a result, and its intent is needed to
        // answer it.
        Intent capture = camera.getNextStartedActivityForResult().intent;

        camera.receiveResult(capture, Activity.RESULT_OK, null);
        // Polls up to 300 times, idling the main looper and sleeping 10 ms each round. The wait
        // ends after about 3 s, or as soon as one send is recorded.
        for (int i = 0; i < 300 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, sent.size());
        assertEquals("pad-1", sent.get(0)[0]);
        assertEquals(ComponentsConstant.Type.TAKE_CAMERA, sent.get(0)[1]);
        Bundle result = (Bundle) sent.get(0)[2];
        // The bundle's command must report a successful call-up, and its data list carries the
        // photo path first.
        assertEquals(ComponentsConstant.Cmd.CALL_UP_SUCCESS, result.getInt(ComponentsConstant.Key.CMD));
        String photo = result.getStringArrayList(ComponentsConstant.Key.DATA_LIST).get(0);
        // Only the file name's ending is checked, because the test does not fix the rest of the
        // path. The path is the failure message.
        assertTrue(photo, photo.endsWith("_camara.jpg"));
    }
}
