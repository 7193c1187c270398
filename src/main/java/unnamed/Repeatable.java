/*
 * An EventStream whose repeat methods wrap it in a RepeatStream on a scheduler, taken from
 * DefaultSchedulers unless given. A count of 0 or less instead calls subscribeCore at once and
 * returns this stream through AssemblyHooks.onAssembly.
 */
package unnamed;

public abstract class Repeatable extends EventStream {
   public EventStream repeatOnce() {
      return this.repeatTimes(1);
   }

   public EventStream repeatTimes(int times) {
      return this.repeatTimesWith(times, DefaultSchedulers.defaultScheduler());
   }

   public EventStream repeatTimesWith(int times, ExecutionScheduler scheduler) {
      if(times <= 0) {
         this.subscribeCore(scheduler);
         return AssemblyHooks.onAssembly(this);
      } else {
         return AssemblyHooks.onRepeatAssembly(new RepeatStream(this, times, scheduler));
      }
   }

   public abstract void subscribeCore(ExecutionScheduler scheduler);
}
