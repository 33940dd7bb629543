/*
 * Checks that GTInstallation.id returns the package's first install time as a decimal string,
 * writes it to M6_FIRST_INSTALLTIME in the app's files folder, and returns the same value on a
 * second call.
 */
package vng.com.gtsdk.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GTInstallationTest {
    @Test
    public void idIsTheFirstInstallTimeWrittenOnceAndReadBack() throws Exception {
        ReflectionHelpers.setStaticField(GTInstallation.class, "sID", null); // a new process
        Context context = RuntimeEnvironment.getApplication();
        long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;

        String id = GTInstallation.id(context);

        File file = new File(context.getFilesDir(), "M6_FIRST_INSTALLTIME");
        assertTrue(file.exists());
        assertEquals(Long.toString(installTime), id);
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        // A second call returns the same value.
        assertEquals(id, GTInstallation.id(context));
    }
}
