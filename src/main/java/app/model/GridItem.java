package app.model;

/**
 * Holds one grid tile: a drawable id, a name, a subtitle, a type and a tag.
 */
public class GridItem {
    private int icon;
    private String name;
    private String subtitle;
    private String type;
    private String tag;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * No setter writes subtitle, so this returns null.
     */
    public String getSubtitle() {
        return subtitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
