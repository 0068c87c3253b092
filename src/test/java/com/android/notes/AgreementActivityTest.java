/*
 * Robolectric tests of the privacy agreement screen. One test logs in an account, turns the ink
 * engine's global switch off and clicks agree, then checks full mode, the engine's enabled flag
 * and open id, and the launch of the home. Another checks that the home sends a first run to the
 * agreement. A third clicks disagree and checks for basic mode.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.notes.utils.PrivacyUtils;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.penengine.common.manager.GlobalConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * H2: a first run opens the agreement; agreeing turns on full mode, gives smart ink the signed-in
 * account and opens the home, declining leaves basic mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /** The state is cached process-wide: each test reads its own (fresh) preferences again. */
    @Before
    @After
    public void forgetCachedState() {
        // Clearing the static field by reflection makes PrivacyUtils load the state again, so a
        // mode set in one test cannot carry into the next. Running this after each test too leaves
        // no state behind for other test classes.
        ReflectionHelpers.setStaticField(PrivacyUtils.class, "authState", null);
    }

    @Test
    public void agreeingTurnsOnFullModeAndOpensTheHome() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PrivacyUtils.isFullMode(context));
        BBKAccountManager account = BBKAccountManager.getInstance(context);
        account.accountLogin(context.getPackageName(), context.getPackageName(), "1", context);
        // Idles the main looper so that anything the login posts there runs before the activity is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch starts off, so the later assertion shows that agreeing turned it on.
        GlobalConfigManager.getInstance().setGlobalEnable(false);
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        activity.findViewById(R.id.agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyUtils.isFullMode(context));
        // smart ink has the account at once, as after a start in full mode
        assertTrue(GlobalConfigManager.getInstance().isGlobalEnable());
        assertEquals(account.getUuid(), GlobalConfigManager.getInstance().getAccountOpenid());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Notes.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunOpensTheAgreementBeforeTheHome() {
        Notes home = Robolectric.buildActivity(Notes.class).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void decliningLeavesTheAppInBasicMode() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.findViewById(R.id.disagree).performClick();
        assertTrue(PrivacyUtils.isBasicMode(RuntimeEnvironment.getApplication()));
    }
}
