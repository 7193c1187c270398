/*
 * Collects DeferredTasks and runs them together on one Handler message. schedule posts a message
 * only when none is outstanding, the set collapses duplicate tasks, and flush runs every pending
 * task and then resets through clear.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MessageBatcher {
   public boolean scheduled;
   public Handler handler;
   public Set pending = new HashSet();

   public MessageBatcher() {
      // A Handler built without a Looper binds to the constructing thread's Looper, so that thread
      // must have one, and flush runs there.
      this.handler = new Handler(new Handler.Callback() {
         @Override
         public boolean handleMessage(Message message) {
            MessageBatcher.this.flush();
            return true;
         }
      });
   }

   public void clear() {
      this.pending.clear();
      this.scheduled = false;
      this.handler.removeMessages(0);
   }

   public void schedule(DeferredTask task) {
      this.pending.add(task);
      if (!this.scheduled) {
         this.handler.sendEmptyMessage(0);
         this.scheduled = true;
      }
   }

   public void flush() {
      Iterator it = this.pending.iterator();

      while(it.hasNext()) {
         ((DeferredTask)it.next()).run();
      }

      this.clear();
   }
}
