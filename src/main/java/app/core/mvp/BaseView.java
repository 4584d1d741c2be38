package app.core.mvp;

/**
 * A view of the model-view-presenter screens; the presenter registers itself here.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
