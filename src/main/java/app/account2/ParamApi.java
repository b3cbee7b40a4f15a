package app.account2;

/**
 * Every setter is keyed by month; the two removal calls take a plain id instead.
 */
public interface ParamApi {
    void setPayment(int month, String payment_id);
    void confirmPayment(int month, String payment_id);
    void setOriginalOrder(int month, String original_order_id);
    void setSize(int month, int size);
    void setTypedPath(int month, String path, int type);
    void setPath(int month, String path);
    void updatePath(int month, String path);
    void setFileDescription(int month, String filename, String description);

    void removeById(int id);
    void deleteById(int id);

}
