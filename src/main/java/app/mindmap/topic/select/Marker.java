/*
 * Immutable pair of a marker's numeric id and its text; TopicNode fills it from an image shape's
 * id and file path.
 */
package app.mindmap.topic.select;

public class Marker {
    public final int markerId;
    public final String markerText;

    public Marker(int markerId, String markerText) {
        this.markerId = markerId;
        this.markerText = markerText;
    }

    public int getMarkerId(){
        return markerId;
    }

    public String getMarkerText(){
        return markerText;
    }
}
