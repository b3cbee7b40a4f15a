/*
 * Holds one parsed share link: the file id, the share link, the password and a validity flag.
 * Instances are created through the nested Builder, and the private constructor copies the
 * builder's values through its static accessors. The setters are public, so fields can still
 * change after build.
 */
package app.evtedor.importer;

public class MubuLinkData {
    private String fileId;
    /**
     * False unless the builder set it, so an object built with nothing set is invalid.
     */
    private boolean valid = false;
    private String password;
    private String shareLink;

    public String getFileId() {
        return this.fileId;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Copies the builder's current values; fields the builder never set stay null.
     */
    private MubuLinkData(MubuLinkData.Builder builder) {
        String rawLink = MubuLinkData.Builder.getRawLink(builder);
        this.applyRawLink(rawLink);
        this.setShareLink(MubuLinkData.Builder.getShareLink(builder));
        this.setFileId(MubuLinkData.Builder.getFileId(builder));
        this.setPassword(MubuLinkData.Builder.getPassword(builder));
        this.setValid(MubuLinkData.Builder.isValid(builder));
    }

    public static MubuLinkData.Builder newBuilder() {
        return new MubuLinkData.Builder();
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void applyRawLink(String rawLink) {
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Each setter returns the same builder for chaining. build can be called more than once, and
     * each call creates a new object from the values set so far.
     */
    public static final class Builder {
        private String rawLink;
        private String shareLink;
        private String fileId;
        private String password;
        private boolean valid;

        private Builder() {
        }

        public MubuLinkData build() {
            return new MubuLinkData(this);
        }

        public Builder setValid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder setRawLink(String rawLink) {
            this.rawLink = rawLink;
            return this;
        }

        public Builder setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setShareLink(String shareLink) {
            this.shareLink = shareLink;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public static String getRawLink(MubuLinkData.Builder that) {
            return that.rawLink;
        }

        public static String getShareLink(MubuLinkData.Builder that) {
            return that.shareLink;
        }

        public static String getFileId(MubuLinkData.Builder that) {
            return that.fileId;
        }

        public static String getPassword(MubuLinkData.Builder that) {
            return that.password;
        }

        public static boolean isValid(MubuLinkData.Builder that) {
            return that.valid;
        }
    }
}
