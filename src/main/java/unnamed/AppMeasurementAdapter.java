/*
 * Adapts a zzef object to the zzik interface by forwarding every call to the delegate. Most
 * methods forward under a different name: for example zzo goes to zzr, zzs to zzz, zzt to zzA and
 * zzg to zzi. Arguments and return values pass through unchanged, and the adapter adds no checks,
 * conversions or state of its own beyond the stored delegate. Listener registration is forwarded
 * the same way: zzhf listeners go through zzu and zzx, and a zzhe listener goes through zzw.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.internal.zzhe;
import com.google.android.gms.measurement.internal.zzhf;
import com.google.android.gms.measurement.internal.zzik;

import java.util.List;
import java.util.Map;

public final class AppMeasurementAdapter implements zzik {

    /**
     * The only state. It is fixed at construction and every method reads it, so the adapter
     * behaves exactly as this delegate does.
     */
    public final zzef delegate;

    public AppMeasurementAdapter(zzef delegate) {
        this.delegate = delegate;
    }


    @Override
    public final long zzb() {
        return delegate.zzb();
    }

    @Override
    public final Map zzo(String experimentId, String experimentKey, boolean includeDefault) {
        // The raw Map is passed through as the delegate returns it, with no copying or filtering,
        // and includeDefault is forwarded untouched.
        return delegate.zzr(experimentId, experimentKey, includeDefault);
    }

    @Override
    public final void zzs(String experimentKey, String eventKey, Bundle bundle) {
        delegate.zzz(experimentKey, eventKey, bundle);
    }

    @Override
    public final void zzq(String experimentId, String key, Bundle eventBundle) {
        delegate.zzw(experimentId, key, eventBundle);
    }

    @Override
    public final void zzr(String key) {
        delegate.zzx(key);
    }


    @Override
    public final int zza(String stringKey) {
        return delegate.zza(stringKey);
    }

    @Override
    public final void zzu(zzhf listener) {
        // zzu and zzx both take a zzhf listener but forward it to different delegate methods, zzC
        // and zzP.
        delegate.zzC(listener);
    }

    @Override
    public final void zzv(Bundle eventBundle) {
        delegate.zzE(eventBundle);
    }

    @Override
    public final void zzp(String key) {
        delegate.zzv(key);
    }

    @Override
    public final void zzx(zzhf listener) {
        delegate.zzP(listener);
    }

    @Override
    public final List zzm(String experimentId, String experimentKey) {
        return delegate.zzq(experimentId, experimentKey);
    }

    @Override
    public final void zzw(zzhe listener) {
        delegate.zzK(listener);
    }

    @Override
    public final String zzi() {
        return delegate.zzn();
    }

    @Override
    public final String zzk() {
        return delegate.zzp();
    }

    @Override
    public final String zzh() {
        return delegate.zzm();
    }

    @Override
    public final String zzj() {
        return delegate.zzo();
    }

    @Override
    public final void zzt(String experimentId, String name, Bundle parameters, long timestamp) {
        delegate.zzA(experimentId, name, parameters, timestamp);
    }

    @Override
    public final Object zzg(int stringKey) {
        // The int key goes to zzi, while zza above forwards a String key to the delegate's zza.
        return delegate.zzi(stringKey);
    }
}
