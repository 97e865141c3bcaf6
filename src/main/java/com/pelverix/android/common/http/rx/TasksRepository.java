package com.pelverix.android.common.http.rx;

import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscription;

/**
 * 保存正在执行的请求任务, 以便取消
 */
public class TasksRepository {

    /**
     * volatile lets the double-checked lock below hand out only a fully built instance.
     */
    private static volatile TasksRepository sInstance;

    /**
     * Keys are compared by identity, so two equal tasks are tracked apart. The synchronized
     * wrapper guards single calls, but iterating needs the map's own lock.
     */
    private final Map<RxHttpTask<?>, Subscription> mSubscriptions =
            Collections.synchronizedMap(new IdentityHashMap<RxHttpTask<?>, Subscription>());

    private TasksRepository() {
    }

    public static TasksRepository getInstance() {
        if (sInstance == null) {
            synchronized (TasksRepository.class) {
                if (sInstance == null) {
                    sInstance = new TasksRepository();
                }
            }
        }
        return sInstance;
    }

    public Task buildTask(RxHttpTask<?> task) {
        return new Task(task);
    }

    /**
     * 取消任务的订阅
     */
    public void deleteTask(RxHttpTask<?> task) {
        if (task == null) {
            return;
        }
        // The entry is removed before unsubscribing, so a second call for the same task finds
        // nothing and does nothing.
        Subscription subscription = mSubscriptions.remove(task);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void keep(RxHttpTask<?> task, Subscription subscription) {
        // This sweep drops finished subscriptions while holding the map's lock, so the map keeps
        // only live ones plus the new entry.
        synchronized (mSubscriptions) {
            Iterator<Subscription> iterator = mSubscriptions.values().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isUnsubscribed()) {
                    iterator.remove();
                }
            }
            mSubscriptions.put(task, subscription);
        }
    }

    public class Task {
        private final RxHttpTask<?> mTask;

        Task(RxHttpTask<?> task) {
            mTask = task;
        }

        /**
         * 执行任务, 结果回调给listener
         */
        public Subscription activateTask(OnSubscriberListener<?> listener) {
            Subscription subscription = mTask.doRequestData(listener);
            // A null subscription is returned to the caller but never tracked.
            if (subscription != null) {
                keep(mTask, subscription);
            }
            return subscription;
        }
    }
}
