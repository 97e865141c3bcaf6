package com.evrario.kfc.knight.net;

import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;

import rx.Subscriber;

/**
 * Hands the Rx events of a task to its OnSubscriberListener: onStart when subscribed, onSuccess with
 * the model, onFailure on error, and onFinish once the request ends either way.
 */
public class KnightCommonSubscriber<T> extends Subscriber<MotherModel<T>> {

    private final OnSubscriberListener<MotherModel<T>> listener;

    @SuppressWarnings("unchecked")
    public KnightCommonSubscriber(OnSubscriberListener<?> listener) {
        // The cast is not checked here; a listener of another type fails only where it uses the
        // model.
        this.listener = (OnSubscriberListener<MotherModel<T>>) listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onNext(MotherModel<T> model) {
        if (listener != null) {
            listener.onSuccess(model);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) {
            listener.onFailure(e);
            // Rx ends a stream with either onError or onCompleted, never both, so onFinish runs
            // once per request.
            listener.onFinish();
        }
    }

    @Override
    public void onCompleted() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
