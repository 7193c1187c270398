/*
 * Abstract value grouping three parts: details, identity and metrics. Each part is an abstract
 * class with a static factory that returns a concrete value type. Callers build each part with its
 * factory, join them with create, and read them back through the abstract getters.
 */
package unnamed;

public abstract class ComponentSnapshot {
   public abstract Details getDetails();

   public abstract Metrics getMetrics();

   public abstract Identity getIdentity();

   /**
    * The arguments reach SnapshotValue in the same order: details, identity, metrics.
    */
   public static ComponentSnapshot create(Details details, Identity identity, Metrics metrics) {
      return new SnapshotValue(details, identity, metrics);
   }

   public abstract static class Details {
      public static Details of(String title, String url, String contentDescription, String state, int id, Account account) {
         return new DetailsValue(title, url, contentDescription, state, id, account);
      }

      public abstract String getTitle();

      public abstract int getFlags();

      public abstract Account getOwner();

      public abstract String getUrl();

      public abstract String getHost();

      public abstract String getRegion();
   }

   public abstract static class Identity {
      public static Identity of(String key, String value, boolean verbose) {
         return new IdentityValue(key, value, verbose);
      }

      public abstract boolean isEnabled();

      public abstract String getKey();

      public abstract String getValue();
   }

   public abstract static class Metrics {
      /**
       * All nine arguments go to MetricsValue positionally. Swapping two of the same type, such as
       * start and duration, still compiles, so the order must be kept by hand.
       */
      public static Metrics create(int kind, String name, int count, long start, long duration, boolean active, int state, String str, String path) {
         return new MetricsValue(kind, name, count, start, duration, active, state, str, path);
      }

      public abstract int getPriority();

      public abstract int getState();

      public abstract long getStartTime();

      public abstract boolean isActive();

      public abstract String getName();

      public abstract String getLabel();

      public abstract String getPath();

      public abstract int getCount();

      public abstract long getDuration();
   }
}
