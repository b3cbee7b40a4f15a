/*
 * Holds a colour state and a shape state for as long as the view model lives, and on construction
 * passes each one to a new MemberPresenter and ShapeStateBinder, which this class does not keep.
 */
package app.editor.insert;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.account2.ShapeStateBinder;
import app.account2.style.ColorState;
import app.account2.style.ShapeState;
import app.member.order.MemberPresenter;

public class EditorViewModel extends AndroidViewModel {
    public final ColorState colorState = new ColorState();
    public final ShapeState shapeState = new ShapeState();

    public EditorViewModel(Application application) {
        super(application);
        new MemberPresenter(this.colorState);
        new ShapeStateBinder(this.shapeState);
    }
}
