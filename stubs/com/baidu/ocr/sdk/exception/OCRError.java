// Stand-in for the Baidu OCR SDK (not served here): OCR reports that it is not available.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
