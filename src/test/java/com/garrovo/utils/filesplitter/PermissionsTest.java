/*
 * Checks, on both the Split and View tabs, that Browse asks only for read storage access while it
 * is denied, and opens the file browser only after the grant comes back through
 * onRequestPermissionsResult.
 */
package com.garrovo.utils.filesplitter;

import android.Manifest;
import android.content.pm.PackageManager;

import com.garrovo.utils.filesplitter.filepicker.BrowserDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends AppTest {

    @Test
    public void aTapWithoutPermissionAsksAndAGrantedReadOpensTheBrowser() {
        for (int tab : new int[]{R.id.navigation_split, R.id.navigation_view}) {
            // Read is denied again at the top of each pass, because the previous pass ended with
            // it granted.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            MainActivity activity = startOn(tab);
            click(activity.findViewById(R.id.browseButton));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                    Arrays.asList(request.requestedPermissions));
            // The request alone must not bring up a browser; it has to wait for the answer.
            assertFalse(dialog() instanceof BrowserDialog && dialog().isShowing());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(dialog() instanceof BrowserDialog && dialog().isShowing());
            // Dismissed so that, on the next pass, the latest dialog is not this browser still
            // showing, which would fail the assertFalse before the grant.
            dialog().dismiss();
        }
    }
}
