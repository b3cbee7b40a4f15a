package app.mindmap.model;

/**
 * One saved version of a cloud document, as the objver list (and the save reply) describes it:
 * the stored object with its signature and expiry, its thumbnail, the version's server id, the
 * user's description and the creation time.
 */
public class CloudFileEntry {
    public int objId;
    public String obj;
    public int exp;
    public String sign;
    public int size;
    public String description;
    public String img;
    public String imgSign;
    public String imgUpSign;
    public int versionId;
    public String createdAt;
    public String accessId;
    public String svgZip;
    public String svgZipSign;
    public String zipUpSign;
    public int pageNum;

    public CloudFileEntry(int objId, String obj, int exp, String sign, int size, String description, String img,
                          String imgSign, String imgUpSign, int versionId, String createdAt, String accessId) {
        this.objId = objId;
        this.obj = obj;
        this.exp = exp;
        this.sign = sign;
        this.size = size;
        this.description = description;
        this.img = img;
        this.imgSign = imgSign;
        this.imgUpSign = imgUpSign;
        this.versionId = versionId;
        this.createdAt = createdAt;
        this.accessId = accessId;
    }

    /**
     * The server id of this version ("id"), sent as version_id.
     */
    public int getVersionId() {
        return versionId;
    }

    /**
     * Local folder (under the version root) that holds the downloaded versions of this object.
     */
    public String getFolderName() {
        return String.valueOf(objId);
    }

    /**
     * A version row is titled by its creation time.
     */
    public String getTitle() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public void setSvgZip(String svgZip) {
        this.svgZip = svgZip;
    }

    public void setSvgZipSign(String svgZipSign) {
        this.svgZipSign = svgZipSign;
    }

    public void setZipUpSign(String zipUpSign) {
        this.zipUpSign = zipUpSign;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
