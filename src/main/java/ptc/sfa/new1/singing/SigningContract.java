/*
 * Defines the two sides of the signing screen: a presenter that receives user actions, and a view
 * that gives the presenter the drawn signature and a captured image, plus callbacks for display,
 * progress and result.
 */
package ptc.sfa.new1.singing;

import android.content.Intent;
import android.graphics.Bitmap;

import app.core.mvp.BasePresenter;
import app.core.mvp.BaseView;

public interface SigningContract {

    interface SigningPresenter extends BasePresenter {

        void goBack();
        void save();
        void confirm();
        void undo();
        void redo();
        void clear();

    }

    interface SigningView extends BaseView<SigningPresenter> {

        void closeView();
        boolean isSignatureEmpty();
        Bitmap getSignatureBitmap();
        void saveSignature();
        void resetSignature();
        void showCapturedImage();
        Bitmap getCapturedImage();

        /**
         * Every detail arrives as a ready-to-show string, including the product count and the
         * total price.
         */
        void showDetails(String customerName, String uniqueNumber, String date, String productCount, String totalPrice);
        void setSaveEnabled(boolean enabled);
        void enableUndo();
        void finishWithResult(Intent data);
        void showProgress();
        void hideProgress();
        void showMessage(boolean cancelButton, String message);
    }

}
