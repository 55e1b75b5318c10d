/*
 * Stands in for the device's Google Play services: Robolectric's device has none, so this shadow,
 * named in src/test/resources/robolectric.properties, tells GoogleApiAvailability that they are
 * available for StartApp and every test, as they are on a phone.
 */
package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class PlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always returns SUCCESS and ignores the context, unlike GoogleApiAvailability, which
        // checks the device.
        return ConnectionResult.SUCCESS;
    }
}
