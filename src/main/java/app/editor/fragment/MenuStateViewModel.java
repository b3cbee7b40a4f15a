/*
 * Holds editor menu state as observable values: an Integer page index that selectModeOne and
 * selectModeTwo set to 1 or 2, and a ShowMenuEvent value type that bundles a page index, a shape
 * color flag, a width and a height.
 */
package app.editor.fragment;

import androidx.annotation.NonNull;

import androidx.lifecycle.MutableLiveData;

import app.livedata.DistinctLiveData;

public class MenuStateViewModel {

    /**
     * Plain value object; the getters only read the public fields, and toString lists all four.
     */
    public static class ShowMenuEvent {
        public int pageIndex;
        public int shapeColorFlag;
        public int width;
        public int height;

        public ShowMenuEvent(int pageIndex, int shapeColorFlag,int width, int height) {
            this.pageIndex = pageIndex;
            this.shapeColorFlag = shapeColorFlag;
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getShapeColorFlag() {
            return shapeColorFlag;
        }

        public int getWidth() {
            return width;
        }

        @NonNull
        @Override
        public String toString() {
            return "ShowMenuEvent{" +
                    "pageIndex=" + pageIndex +
                    ", shapeColorFlag=" + shapeColorFlag +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Exposed both directly and through getPageIndexLiveData; both give the same instance.
     */
    public final MutableLiveData<Integer> pageIndexLiveData = new MutableLiveData<>();
    private final DistinctLiveData<ShowMenuEvent> showMenuEventLiveData = new DistinctLiveData<>();

    public MutableLiveData<Integer> getPageIndexLiveData() {
        return pageIndexLiveData;
    }

    public void selectModeTwo() {
        // setValue delivers to active observers at once and must be called on the main thread.
        pageIndexLiveData.setValue(2);
    }

    public void selectModeOne() {
        pageIndexLiveData.setValue(1);
    }


    public MenuStateViewModel() {

    }

}
