/*
 * Bundles two library calls as one Runnable. Each constructor stores a receiver and three
 * arguments and sets kind, and run casts the fields back and passes them to a static method of the
 * receiver's class.
 */
package app.tasks;

import android.content.Context;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.core.FirestoreClient;

public final class ScheduledTask implements Runnable {
   public final Object receiver;
   public final Object firstArgument;
   public final Object secondArgument;
   public final Object thirdArgument;
   // Selects which of the constructors' call targets this instance stands for
   public final int kind;

   /**
    * Kind 0, which run routes to DefaultScheduler.a.
    */
   public ScheduledTask(DefaultScheduler scheduler, TransportContext transportContext, TransportScheduleCallback callback, EventInternal event) {
      this.kind = 0;
      this.receiver = scheduler;
      this.firstArgument = transportContext;
      this.secondArgument = callback;
      this.thirdArgument = event;
   }

   /**
    * Kind 1; any kind other than 0 takes run's default branch to FirestoreClient.h.
    */
   public ScheduledTask(FirestoreClient client, TaskCompletionSource source, Context context, FirebaseFirestoreSettings settings) {
      this.kind = 1;
      this.receiver = client;
      this.firstArgument = source;
      this.secondArgument = context;
      this.thirdArgument = settings;
   }

   @Override
   public final void run() {
      // Only kind 0 is matched explicitly, and the casts require the fields to hold the types that
      // the chosen constructor stored.
      switch(this.kind) {
      case 0:
         DefaultScheduler.a((DefaultScheduler)this.receiver, (TransportContext)this.firstArgument, (TransportScheduleCallback)this.secondArgument, (EventInternal)this.thirdArgument);
         break;
      default:
         FirestoreClient.h((FirestoreClient)this.receiver, (TaskCompletionSource)this.firstArgument, (Context)this.secondArgument, (FirebaseFirestoreSettings)this.thirdArgument);
      }

   }
}
