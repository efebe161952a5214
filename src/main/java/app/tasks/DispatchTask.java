/*
 * Packs five different library calls into one class. Each constructor stores a receiver and two
 * arguments and sets kind. The interface method matching that constructor casts the fields back to
 * their types and forwards them to a static method of the receiver's class. apply, execute and
 * then do not check kind, so each works only on an instance built by its own constructor; get
 * switches on kind between its two LocalStore targets.
 */
package app.tasks;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.collection.ImmutableSortedMap;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.local.LocalStore;
import com.google.firebase.firestore.local.TargetData;
import com.google.firebase.firestore.model.SnapshotVersion;
import com.google.firebase.firestore.remote.RemoteEvent;
import com.google.firebase.firestore.util.Function;
import com.google.firebase.firestore.util.Supplier;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Executor;

public final class DispatchTask implements SynchronizationGuard.CriticalSection, Function, Supplier, Continuation {
   /**
    * Untyped, so one set of fields serves all five constructors; every method casts them back.
    */
   public final Object receiver;
   public final Object firstArgument;
   public final Object secondArgument;
   // Selects which of the constructors' call targets this instance stands for
   public final int kind;

   /**
    * Kind 0, read by execute through SynchronizationGuard.CriticalSection.
    */
   public DispatchTask(DefaultScheduler scheduler, TransportContext transportContext, EventInternal event) {
      this.kind = 0;
      this.receiver = scheduler;
      this.firstArgument = transportContext;
      this.secondArgument = event;
   }

   /**
    * Kind 1, read by apply, which adds the transaction it is given as a fourth argument.
    */
   public DispatchTask(FirebaseFirestore firestore, Executor executor, Transaction.Function updateFunction) {
      this.kind = 1;
      this.receiver = firestore;
      this.firstArgument = executor;
      this.secondArgument = updateFunction;
   }

   /**
    * Kind 2, the case that get matches explicitly.
    */
   public DispatchTask(LocalStore localStore, ImmutableSortedMap documents, TargetData targetData) {
      this.kind = 2;
      this.receiver = localStore;
      this.firstArgument = documents;
      this.secondArgument = targetData;
   }

   /**
    * Kind 3, reached through get's default branch.
    */
   public DispatchTask(LocalStore localStore, RemoteEvent remoteEvent, SnapshotVersion version) {
      this.kind = 3;
      this.receiver = localStore;
      this.firstArgument = remoteEvent;
      this.secondArgument = version;
   }

   /**
    * Kind 4, read by then, which adds the completed task as a fourth argument.
    */
   public DispatchTask(FirebaseRemoteConfig remoteConfig, Task firstTask, Task secondTask) {
      this.kind = 4;
      this.receiver = remoteConfig;
      this.firstArgument = firstTask;
      this.secondArgument = secondTask;
   }

   @Override
   public Object apply(Object transaction) {
      return FirebaseFirestore.c((FirebaseFirestore)this.receiver, (Executor)this.firstArgument, (Transaction.Function)this.secondArgument, (com.google.firebase.firestore.core.Transaction)transaction);
   }

   /**
    * On an instance built by another constructor, the casts throw ClassCastException, as they do
    * in apply and then.
    */
   @Override
   public Object execute() {
      return DefaultScheduler.b((DefaultScheduler)this.receiver, (TransportContext)this.firstArgument, (EventInternal)this.secondArgument);
   }

   @Override
   public Object get() {
      switch(this.kind) {
      case 2:
         return LocalStore.h((LocalStore)this.receiver, (ImmutableSortedMap)this.firstArgument, (TargetData)this.secondArgument);
      default:
         return LocalStore.o((LocalStore)this.receiver, (RemoteEvent)this.firstArgument, (SnapshotVersion)this.secondArgument);
      }
   }

   @Override
   public Object then(Task task) {
      return FirebaseRemoteConfig.g((FirebaseRemoteConfig)this.receiver, (Task)this.firstArgument, (Task)this.secondArgument, task);
   }
}
