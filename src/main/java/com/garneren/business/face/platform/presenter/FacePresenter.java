/*
 * Holds a view reference and a CompositeDisposable of subscriptions, and detach releases both.
 */
package com.garneren.business.face.platform.presenter;

import com.garneren.business.face.platform.contract.FaceContract;

import io.reactivex.disposables.CompositeDisposable;

public final class FacePresenter {

    private FaceContract view;
    private CompositeDisposable disposables = new CompositeDisposable();

    public FacePresenter(FaceContract model) {
        this.view = model;
    }

    /**
     * clear disposes the held subscriptions but leaves the container usable for new ones. Nulling
     * the view drops this presenter's reference to it.
     */
    public final void detach() {
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
        view = null;
    }

}
