/*
 * Maps each permission kind to its manifest name and checks the grant against the application
 * context.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import org.melriria.game.MelriRiaApplication;

/**
 * The runtime permissions the app asks for. toString gives the manifest permission name.
 */
public enum PermissionType {
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    BLUETOOTH(Manifest.permission.BLUETOOTH);

    public final String permission;

    PermissionType(String permission) {
        this.permission = permission;
    }

    /**
     * Uses the application instance, so it works without an activity; the result reflects the
     * grant at the moment of the call.
     */
    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(MelriRiaApplication.getInstance(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String toString() {
        return permission;
    }
}
