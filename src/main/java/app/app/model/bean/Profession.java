package app.app.model.bean;

/**
 * A profession the user can pick, with its server id and its short display name.
 */
public class Profession {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
