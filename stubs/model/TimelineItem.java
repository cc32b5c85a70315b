// Stand-in for the app maker's timeline library (not served by any registry): one clip of the timeline.
package model;

public class TimelineItem {
    private final int id;
    private String path;

    public TimelineItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
