/*
 * Holds the UI state objects for the recognition screen and starts OCR requests. recognizeImage
 * hands the work to ThreadPools, and results arrive through ocrRecognizer.getResults().
 */
package app.ai.recognition;

import android.app.Application;

import app.account2.ShapeStateBinder;
import app.account2.style.ColorState;
import app.account2.style.ShapeState;
import app.executor.ThreadPools;
import app.member.order.MemberPresenter;
import account.password.ui.UserSession;

public class RecognizeViewModel extends androidx.lifecycle.AndroidViewModel {
    public final ColorState colorState = new ColorState();
    public final ShapeState shapeState;
    public OcrRecognizer ocrRecognizer;

    public RecognizeViewModel(Application application) {
        super(application);

        new MemberPresenter(colorState);
        shapeState = new ShapeState();
        new ShapeStateBinder(shapeState);
        ocrRecognizer = new OcrRecognizer();
    }

    /**
     * Moves the request off the caller thread, since building the body reads the file size and may
     * compress the image.
     */
    public void recognizeImage(final String imagePath){
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                ocrRecognizer.recognize(UserSession.getInstance().getUserId(), imagePath);
            }
        });
    }
}
