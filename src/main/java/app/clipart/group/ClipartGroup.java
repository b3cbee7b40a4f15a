/*
 * Serializable data holder for one clipart group. id is the key in ClipartViewModel.groupsById and
 * is also used to build asset paths, name is the title shown to the user, and items is the symbol
 * list that loadGroupSymbols fills in later. Instances are created through the nested Builder.
 */
package app.clipart.group;

import java.io.Serializable;
import java.util.List;

public class ClipartGroup implements Serializable {

    public List<ClipartItem> items;
    public String id = "";
    public String name = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<ClipartItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setItems(List<ClipartItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies id and name from the builder, so a field that was never set on the builder becomes
     * null here and replaces the "" default. The builder has no items setter, so items come from
     * its public field.
     */
    public ClipartGroup(Builder builder) {
        this.id = builder.getId();
        this.name = builder.getName();
        setItems(builder.getItems());
    }

    public static final class Builder {

        public List<ClipartItem> items;
        public String id;
        public String name;

        public Builder() {
        }

        public List<ClipartItem> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public ClipartGroup build() {
            return new ClipartGroup(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }
    }
}
