// Stand-in for android-maps-extensions' ClusteringSettings (see ExtendedMap): whether markers are
// grouped, the size in pixels of the grid cell that groups them, and what draws a group's icon.
package unnamed;

public class ClusteringSettings {
    public boolean enabled = true;
    public boolean addMarkersDynamically;
    public double clusterSize = 180;
    public ListConverter iconDataProvider;

    public ClusteringSettings enabled(boolean enabled) { this.enabled = enabled; return this; }
    public ClusteringSettings addMarkersDynamically(boolean dynamic) { addMarkersDynamically = dynamic; return this; }
    public ClusteringSettings clusterSize(double size) { clusterSize = size; return this; }
    public ClusteringSettings iconDataProvider(ListConverter provider) { iconDataProvider = provider; return this; }
}
