/*
 * Renders a formula string to an image through a WebView that loads a local HTML page. setFormula
 * hands the escaped formula to the page's convert function, and result, exposed to the page's
 * script as js2java, takes back SVG text. result recolors that SVG, writes it to a file and reads
 * its size. showSvgImage then shows the file as an img via setSvg, and saveFormulaImage draws the
 * view into a PNG 200 ms later and reports the path to saveImgCallback. setTextColor must be
 * called before a successful result arrives, because textColor is read there without a null check.
 */
package com.melnoro.mathjax;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.util.AppLogger;
import app.util.FileUtils;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowFormulaView extends WebView {

    /**
     * Last image source handed to setSvg, with any '#' already written as %23.
     */
    public String imagePath;
    /**
     * Latest zoom scale reported by onScaleChanged.
     */
    public float scale;
    /**
     * formulaWidth and formulaHeight are the formula size in density-independent units, set by
     * showSvgImage and multiplied by the screen density when the bitmap is sized.
     */
    public float formulaWidth;
    public float formulaHeight;
    /**
     * Color written into the SVG's fill and stroke; a 9-character value has its alpha pair dropped
     * the first time a result is handled, and the shortened value is kept.
     */
    public String textColor;

    public ShowFormulaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    /**
     * Returns the span from the first "<svg" through the end of the last "</svg>", or an empty
     * string when either is absent or the closing tag comes first. For "ab<svg x/></svg>cd", i is
     * 2 and j is 10, so substring(2, 16) gives "<svg x/></svg>".
     */
    public String extractSvg(String source) {
        String svg;
        int i = source.indexOf("<svg");
        int j = source.lastIndexOf("</svg>");
        if (i > -1 && j > i) {
            svg = source.substring(i, j + 6);//必须+6:</svg>
        } else {
            svg = "";
        }
        return svg;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        // Transparent background, so pixels the page leaves empty stay transparent in the bitmap
        // drawn later.
        this.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = this.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);//设置支持DOM存储

        settings.setDisplayZoomControls(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        this.setWebChromeClient(new WebChromeClient());
        WebView.setWebContentsDebuggingEnabled(false);
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                scale = newScale;
            }
        });
        // An anonymous subclass is needed because JsBridge is abstract; its result method becomes
        // callable from the page script as js2java.result.
        this.addJavascriptInterface(new JsBridge() {

        }, "js2java");

        String url = "file:///android_asset/save_formula.html";
        this.loadUrl(url);
        JSHookAop.loadUrl(this, url);
    }

    /**
     * Draws the given WebView into a new bitmap 200 ms after the call, on this view's UI thread.
     * It then writes the bitmap as a PNG on a new thread and calls saveImgCallback from that
     * thread, not the UI thread, with isError false.
     */
    public void saveFormulaImage(WebView webNewEquation) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
                // height.
                formulaHeight = Math.max(formulaHeight, 1);
                formulaWidth = Math.max(formulaWidth, 1);

                webNewEquation.setDrawingCacheEnabled(true);

                // Converts to pixels and rounds up: a width of 10.5 at density 3 gives ceil(31.5)
                // = 32.
                int bmpw = (int) Math.ceil(formulaWidth * DensityUtils.getDensity(getContext()));
                int bmph = (int) Math.ceil(formulaHeight * DensityUtils.getDensity(getContext()));
                Bitmap bmp = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                webNewEquation.draw(canvas);

                // Each save is named after the current time in milliseconds.
                String path = FileUtils.getPicturesDir() + "formula/" + System.currentTimeMillis() + ".png";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.saveBitmap(bmp, path, 100);
                        BitmapUtils.recycle(bmp);
                        SaveImageCallback callback = saveImgCallback;
                        if (callback != null) {
                            callback.onImageSaved(path, false);
                        }
                    }
                }).start();
            }
        }, 200);
    }

    /**
     * An empty or null path reports an error (null path, isError true) to saveImgCallback and
     * stops. Otherwise it stores the size and has the page's setSvg show the file as an img. Once
     * that script returns, it starts saveFormulaImage on this view.
     */
    public void showSvgImage(String absPath, float width, float height, final int requestCode) {
        if (TextUtils.isEmpty(absPath)) {
            if (saveImgCallback != null) {
                saveImgCallback.onImageSaved(null, true);
            }
            return;
        }
        this.formulaWidth = width;
        this.formulaHeight = height;
        imagePath = absPath;
        // The img fills its container at 100% width and height, so its drawn size follows the
        // width and height passed to setSvg.
        String image = "<img src=\"" + imagePath + "\"  style=\"width:100%;height:100%;\" />";
        String url = "javascript:setSvg('" + image + "','" + formulaWidth + "','" + formulaHeight + "')";
        this.evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                saveFormulaImage(ShowFormulaView.this);
            }
        });
    }

    /**
     * Ignores null. The formula is embedded in a single-quoted JavaScript string, and the value
     * convert returns is not read here.
     */
    public void setFormula(String formula) {
        if (formula == null) {
            return;
        }
        // A raw line break inside a JavaScript string literal is a syntax error, so CR and LF are
        // removed rather than escaped.
        formula = formula.replaceAll("[\r\n]", "");
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would be doubled too, and the quote would end the string.
        // Example: a\b's becomes a\\b\'s.
        formula = formula.replaceAll("\\\\", "\\\\\\\\");
        formula = formula.replaceAll("'", "\\\\'");
        this.evaluateJavascript("javascript:convert('" + formula + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    public SaveImageCallback saveImgCallback;

    public interface SaveImageCallback {
        void onImageSaved(String absPath, boolean isError);
    }

    public void setSaveImgInterface(SaveImageCallback callback) {
        this.saveImgCallback = callback;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public abstract class JsBridge {

        /**
         * js回调
         */
        @JavascriptInterface
        public void result(final int resultCode, final String svgText, final int requestCode) {
            // For resultCode 1 with a non-empty SVG, it recolors the SVG, saves it and reads its
            // size. In every other case the size stays 0 and is clamped to 1 further down.
            String svg = "";
            float widthPx = 0;
            float heightPx = 0;
            boolean failed = false;
            final String absPath;
            // Because of short-circuit evaluation, extractSvg runs only when resultCode is 1, and
            // its output is kept in svg.
            if (resultCode == 1 && !TextUtils.isEmpty(svg = extractSvg(svgText))) {
                // A 9-character color such as "#FF112233" becomes "#112233"; the field itself is
                // changed, so later results see the 7-character value.
                if (textColor.length() == 9) {//去掉颜色中的alpha部分
                    textColor = "#" + textColor.substring(3);
                }
                svg = svg.replaceAll("fill=\"currentColor\"", "fill=\"" + textColor + "\"");
                svg = svg.replaceAll("stroke=\"currentColor\"", "stroke=\"" + textColor + "\"");
                String thisPath = FileUtils.getPicturesDir() + "formula/" + System.currentTimeMillis() + ".svg";
                // A '#' in the path would start a URL fragment when the path is used as an img
                // src, so the src uses %23 while the file keeps the real path.
                absPath = thisPath.contains("#") ? thisPath.replaceAll("#", "%23") : thisPath;
                FileInputStream inputStream = null;
                try {
                    File svgFile = new File(thisPath);
                    // The SVG is written to disk first, and its size is then read back from that
                    // same file.
                    FileUtils.writeBytes(svgFile, svg.getBytes());
                    inputStream = new FileInputStream(thisPath);
                    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                    parser.setInput(inputStream, "UTF-8");  //设置输入流 并指明编码方式

                    // Advances event by event until it reaches the svg start tag, whose size it
                    // reads before leaving, or an svg end tag. Since extractSvg output begins with
                    // "<svg", the root start tag is the first element met.
                    while (true) {
                        if (parser.getEventType() == XmlPullParser.END_TAG && "svg".equals(parser.getName())) {
                            break;
                        } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName() != null && "svg".equals(parser.getName())) {
                                String width = "";
                                String height = "";
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if ("width".equals(parser.getAttributeName(i))) {
                                        width = parser.getAttributeValue(i);
                                    }
                                    if ("height".equals(parser.getAttributeName(i))) {
                                        height = parser.getAttributeValue(i);
                                    }
                                }
                                // Unit suffixes are stripped and the number is scaled by 20: a
                                // width of "2.5ex" becomes "2.5" and then 50.
                                width = width.replaceAll("(?:ex|en|px)", "");
                                height = height.replaceAll("(?:ex|en|px)", "");

                                widthPx = TextUtil.parseFloatSafe(width) * 20;
                                heightPx = TextUtil.parseFloatSafe(height) * 20;
                                break;
                            }
                        }
                        parser.next();
                    }
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                    // A parse or I/O failure makes the posted step below pass an empty path to
                    // showSvgImage, which reports an error.
                    failed = true;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                absPath = "";
            }
            // Clamped to at least 1, so a missing or unparsed size still yields a 1x1 image.
            final float width = Math.max(widthPx, 1);
            final float height = Math.max(heightPx, 1);
            final boolean parseFailed = failed;

            // resultCode 1 with a callback set shows the image, or reports an error if parsing
            // failed or no SVG was found. -1 reports an error to any callback. Anything else,
            // including 1 with no callback, is only logged.
            post(new Runnable() {
                @Override
                public void run() {
                    if (resultCode == 1 && saveImgCallback != null) {
                        showSvgImage(parseFailed ? "" : absPath, width, height, requestCode);
                    } else if (resultCode == -1) {
                        showSvgImage("", width, height, requestCode);
                    } else {
                        AppLogger.logWarn(resultCode + " -> " + svgText);
                    }
                }
            });
        }

    }


}
