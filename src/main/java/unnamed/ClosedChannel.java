/*
 * Marker node recording that a channel was closed, optionally with a cause. Every resume attempt
 * on it succeeds at once with the shared resume token, and the completion callbacks do nothing.
 * Senders and receivers that meet it get the failure through getReceiveException or
 * getSendException.
 */
package unnamed;

import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.channels.ClosedSendChannelException;

public final class ClosedChannel extends Send implements ViewModelHost {
   public final Throwable cause;

   public ClosedChannel(Throwable cause) {
      this.cause = cause;
   }

   @Override
   public void completeResumeSend() {
   }

   @Override
   public void resumeReceiver(ClosedChannel token) {
   }

   @Override
   public Symbol tryResumeSend(LockFreeLinkedListNode.PrepareOp otherOp) {
      return ResumeTokens.resumeToken;
   }

   @Override
   public ClosedChannel asReceiveClosed() {
      return this;
   }

   @Override
   public ClosedChannel asSendClosed() {
      return this;
   }

   public final Throwable getReceiveException() {
      Throwable cause = this.cause;
      // With no stored cause the close was normal, so a new ClosedReceiveChannelException is built
      // on each call; otherwise the stored cause is returned as is.
      return cause == null ? new ClosedReceiveChannelException("Channel was closed") : cause;
   }

   public final Throwable getSendException() {
      Throwable cause = this.cause;
      return cause == null ? new ClosedSendChannelException("Channel was closed") : cause;
   }

   @Override
   public void completeResumeReceive(Object token) {
   }

   @Override
   public Symbol tryResumeReceive(Object value, LockFreeLinkedListNode.PrepareOp otherOp) {
      return ResumeTokens.resumeToken;
   }

   @Override
   public String toString() {
      return "Closed@" + DebugStrings.getHexAddress(this) + "[" + this.cause + "]";
   }
}
