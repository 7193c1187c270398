package unnamed;

/** Told when something comes near the phone's proximity sensor or goes away (ProximitySensorManager). */
public interface ProximityListener {

    void onProximityChanged(boolean near);
}
