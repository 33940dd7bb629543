/*
 * Checks VNGExtend's customer-support call. Input that can't be parsed, or that lacks fields, is
 * answered at once with ret code 11. A complete request opens the game SDK's support screen, and
 * closing that screen reports ret code 0. Each test gets a new RootServer, no GTSDK.shared and no
 * current MainActivity. The listener asserts that every result arrives under code 1301.
 */
package com.fenvitix.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.tools.IT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import localserver.RootServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;

/** Customer support for the core, against the game SDK's root server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VNGExtendTest {
    private final List<INTLResult> results = new ArrayList<>();
    private RootServer root;

    @Before
    public void setUp() throws Exception {
        // A new server is made for each test and stopped in tearDown, so no state carries from one
        // test to the next.
        root = new RootServer();
        ReflectionHelpers.setStaticField(GTSDK.class, "shared", null);
        // Cleared along with GTSDK.shared, so no screen left from an earlier test can be used.
        MainActivity.currentActivity = null;
        INTLSDK.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        IT.setPluginRetListener((code, result, seq) -> {
            assertEquals(1301, code);
            results.add(result);
        });
    }

    @After
    public void tearDown() {
        root.stop();
    }

    @Test
    public void badArgumentsAnswer11AndAClosedSupportScreenAnswers0() throws Exception {
        VNGExtend extend = new VNGExtend("VNG");
        // Unparseable JSON returns "" and reports 11 at once. A body with only login_type reports
        // 11 as well, which makes two results before any screen exists.
        assertEquals("", extend.showCustomerSupport("{not json", "s1"));
        extend.showCustomerSupport("{\"login_type\":\"ZM\"}", "s2");
        assertEquals(11, results.get(0).ret_code_);
        assertEquals(11, results.get(1).ret_code_);

        extend.showCustomerSupport("{\"user_id\":\"12345\",\"login_type\":\"ZM\",\"role_name\":\"knight\"}", "s3");
        // The support screen appears only once a MainActivity exists, and its controller shows up
        // asynchronously. The loop idles the main looper and sleeps 20 ms each round, and the
        // assert fails the test if this takes longer than 10 seconds.
        Robolectric.buildActivity(MainActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10000;
        while (GTSDK.shared.currentViewController() == null) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Clicking close produces the third result, with ret code 0.
        GTSDK.shared.currentViewController().getView().findViewById(R.id.btnClose).performClick();
        assertEquals(3, results.size());
        assertEquals(0, results.get(2).ret_code_);
    }
}
