/*
 * Generic presenter base, typed by a MapView, holding one CompositeDisposable.
 */
package app.view.base;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BasePresenter<V extends MapView> {
    public CompositeDisposable disposables = new CompositeDisposable();
}
