/*
 * Carries one folder listing to stateData: the items, a message and a partial flag, built through
 * the chained Builder setters. If a setter is not called, the message defaults to "success" and
 * partial to false.
 */
package app.cloud.file;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import java.util.List;

public class CloudFileResult {
    public List<CloudMapFileVO> items;
    public String message;
    public boolean partial;

    public CloudFileResult(Builder builder){
        items = builder.items;
        builder.file = builder.file;
        this.message = builder.message;
        this.partial = builder.partial;
    }

    public static Builder builder(){
        return new Builder();
    }

    public List<CloudMapFileVO> getItems() {
        return items;
    }


    /**
     * True for a null or empty item list.
     */
    public boolean isEmpty() {
        return  items == null || items.size() <= 0;
    }

    public static final class Builder {
        public List<CloudMapFileVO> items;
        public CloudMapFileVO file;
        public String message = "success";
        public boolean partial = false;


        public Builder() {
        }

        public Builder setItems(List<CloudMapFileVO> items) {
            this.items = items;
            return this;
        }

        public Builder setPartial(boolean partial) {
            this.partial = partial;
            return this;
        }

        public Builder setFile(CloudMapFileVO file) {
            this.file = file;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CloudFileResult build() {
            return new CloudFileResult(this);
        }
    }

}
