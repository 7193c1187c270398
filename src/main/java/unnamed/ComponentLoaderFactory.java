/*
 * Keeps a context and two ApiService instances, and gets a ComponentLoader for each tag from
 * ComponentLoader.load, so callers pass only the tag.
 */
package unnamed;

import android.content.Context;

public class ComponentLoaderFactory
{
    public final Context context;
    public final ApiService primaryStore;
    public final ApiService secondaryStore;
    
    public ComponentLoaderFactory(Context context, ApiService primaryStore, ApiService secondaryStore)
    {
        this.context = context;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }

    public ComponentLoader create(String tag)
    {
        return ComponentLoader.load(context, primaryStore, secondaryStore, tag);
    }
}
