package app.core.mvp;

/**
 * A presenter of the model-view-presenter screens: started once its view is ready.
 */
public interface BasePresenter {
    void start();
}
