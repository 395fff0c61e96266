/*
 * Checks where PermissionManagement leads. With both storage permissions already granted it goes
 * straight to PhoneNumber; otherwise it asks for read storage and opens PhoneNumber only once the
 * result says granted.
 */
package edu.alvivik.zarurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagementTest {

    @Test
    public void grantedStorageGoesOnToPhoneNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionManagement activity = Robolectric.buildActivity(PermissionManagement.class).setup().get();

        assertEquals(PhoneNumber.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherwiseAsksAndGoesOnOnceAllowed() {
        PermissionManagement activity = Robolectric.buildActivity(PermissionManagement.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Robolectric records a permission request as a started intent carrying the requested
        // names, so this first intent shows what was asked.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Any further intents must have no component: more permission requests may follow, but no
        // screen opens before the answer.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }

        // The answer is delivered directly, as the system would after the dialog, and a granted
        // result is what moves the activity on.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(PhoneNumber.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
