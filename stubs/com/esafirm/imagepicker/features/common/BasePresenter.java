// Stand-in for the image picker library's presenter base
// (com.esafirm.imagepicker.features.common.BasePresenter): tracks whether a view is attached.
package com.esafirm.imagepicker.features.common;

public class BasePresenter<T> {
    private T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
