/*
 * Shows either a remote image or a local SVG file in a WebView by wrapping it in a generated img
 * page. loadContent picks the path: a url starting with "http" goes to loadImageHtml, and anything
 * else is treated as a file path for loadSvgFile. loadSvgFile reads the root svg width and height,
 * sizes the image against the container, and scrolls to a computed offset once the page finishes.
 * The host sets the url, container size, zoom flag and an SvgTemplateListener; content loads in
 * onStart and again when the container height changes. Touches pass through a GestureDetector that
 * reports scrolls and single taps to the listener.
 */
package j.h.i.h.b.a.svg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melnoro.mindmaster.view.custom_view.MyWebView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import app.icons.ThemeManager;
import app.analytics3.BaseFragment2;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SvgTemplateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SvgTemplateFragment extends BaseFragment2 implements View.OnTouchListener {

    /**
     * Bundle key under which newInstance stores the url that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";

    public String url;
    /**
     * Read in onCreateView for the initial zoom settings and in onTouch on every event; set it
     * before the view is created so the first read sees it.
     */
    public boolean zoomEnabled = true;

    public FrameLayout loadingView;
    public MyWebView webView;

    /**
     * Set by the host in pixels. When either value is zero or less at load time, loadSvgFile
     * replaces both with the screen size.
     */
    public float containerWidth;
    public float containerHeight;

    /**
     * Parsed from the root svg width and height attributes. They keep their earlier values, 0 at
     * first, when the file is missing or no svg start tag is reached.
     */
    public float svgWidth;
    public float svgHeight;

    public GestureDetector gestureDetector;
    public SvgTemplateListener listener;

    /**
     * Image size scaled to fill the container while keeping the SVG aspect ratio, and used for the
     * post-load scroll. Set only when the container size is known.
     */
    public float displayWidth;
    public float displayHeight;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SvgTemplateFragment.
     */
    public static SvgTemplateFragment newInstance(String param1) {
        SvgTemplateFragment fragment = new SvgTemplateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    public SvgTemplateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist they override any url set earlier through setUrl.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_template_svg, container, false);
        loadingView = (FrameLayout) view.findViewById(R.id.frame_loading);
        webView = (MyWebView) view.findViewById(R.id.web_template_svg);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) {
                    listener.onScroll();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        // Clears cache, history and form data so the WebView starts without leftovers from earlier
        // loads.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setOnTouchListener(this);
        // Zoom follows zoomEnabled here, but both load methods later switch zoom support and
        // controls on regardless.
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // This is a static WebView setting, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(ThemeManager.loaded);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the fragment reloads the content.
        loadContent();
    }

    public final void loadContent() {
        if (url != null) {
            if (url.startsWith("http")) {
                loadImageHtml(url);
            } else {
                loadSvgFile(url);
            }
        }
    }

    public final void loadImageHtml(String url) {
        // Overview mode and a wide viewport let the page open scaled to fit and be pinch-zoomed.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        //适应屏幕
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            listener.onPageLoaded();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    }
        });
        try {
            // A raw # would start a URL fragment inside src and cut the address short; %23 keeps
            // it part of the address. # has no special meaning in the replaceAll regex.
            if (url.contains("#")) {
                url = url.replaceAll("#", "%23");
            }
            // Keep the URL inside the quoted src attribute
            url = url.replace("\"", "%22");

            String html = "<img src=\"" + url + "\" />\n";

            // Scans the space-separated user agent tokens for Chrome/. substring(7) strips that
            // prefix, so "Chrome/120.0.6099.43" gives major version 120, and above 55 the image is
            // stretched to 100%. The loop does not stop at a match, so the last matching token
            // decides.
            String[] versionInfo = webView.getSettings().getUserAgentString().split("[ ]");
            for (int i = 0; i < versionInfo.length; i++) {
                if (versionInfo[i] == null) {
                    continue;
                }
                if (!versionInfo[i].contains("Chrome/")) {
                    continue;
                }
                String chromeVersion = versionInfo[i].substring(7);
                String[] versions = chromeVersion.split("[.]");
                if (versions.length > 0 && TextUtil.parseIntSafe(versions[0]) > 55) {
                    html = "<img src=\"" + url + "\"  style=\"width:100%;height:100%\" />\n";
                }
            }

            // The html element, the body and the wrapper div all take full width and height with
            // no body margin, so a 100% image fills the view.
            String html2 = "<!DOCTYPE html>\n" +
                    "<html style=\"width:100%;height:100%\">\n" +
                    "<head>\n" +
                    "    <meta charset=\"utf-8\" />\n" +
                    "</head>\n" +
                    "<body style=\"width:100%;height:100%;margin: 0\">\n" +
                    "    <div style=\"width:100%;height:100%\">\n" +
                    html +
                    "    </div>\n" +
                    "</body>\n" +
                    "</html>";
                webView.loadData(html2, "text/html", "utf-8");
            JSHookAop.loadData(webView, html2, "text/html", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setUrl(String path) {
        url = path;
    }

    public void setListener(SvgTemplateListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early before the view exists. The WebViewClient is set before loading so its
     * callbacks apply to this page.
     */
    public final void loadSvgFile(String url) {
        if (webView == null) {
            return;
        }

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        //适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (listener != null) {
                    listener.onPageLoaded();
                }

                // The scroll is deferred through runOnUiThreadDelayed with 30 as the delay.
                runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Center horizontally, scroll vertically depending on the aspect ratio
                        int scrollX = (int) (Math.abs(displayWidth - containerWidth) / 2);
                        // r is the container aspect ratio; adding 0.001 keeps a zero height from
                        // dividing by zero.
                        float r = containerWidth / (containerHeight + 0.001f);
                        float s = Math.max(svgHeight, displayHeight);

                        int scrollY;
                        // Very wide containers (r ≥ 3) scroll to 80% of s. Example for the other
                        // branch: an SVG of 600×1200 in a 1000×800 container gives a display of
                        // 1000×2000, scrollX 0, r ≈ 1.25, s 2000, ratio max(1.67, 0.6) = 1.67 and
                        // scrollY ≈ 1333.
                        if (r >= 3) {
                            scrollY = (int) (Math.abs(s) * 0.8);
                        } else {
                            float ratio = displayHeight / svgHeight;
                            // A portrait container (r < 1) uses ratio 1, so scrollY is 40% of s.
                            if (r < 1) {
                                ratio = 1;
                            } else {
                                ratio = Math.max(ratio, svgHeight / displayHeight);
                            }
                            scrollY = (int) (Math.abs(s) * 0.4 * ratio);
                        }
                        webView.scrollTo(scrollX, scrollY);
                    }
                }, 30);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reading the dimensions is skipped when the file does not exist; the page is still built
        // below with the earlier svgWidth and svgHeight.
        File file = new File(url);
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(url)) {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(fileInputStream, getString(R.string.utf_8));
                // Stops at the first <svg> start tag, at an </svg> end tag or at the end of the
                // document. Nested elements before the root are skipped.
                while ((xmlPullParser.getEventType() != XmlPullParser.END_TAG || !"svg".equals(xmlPullParser.getName()))
                        && xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName() != null && "svg".equals(xmlPullParser.getName())) {
                        String sWidth = "";
                        String sHeight = "";
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if ("width".equals(xmlPullParser.getAttributeName(i))) {
                                sWidth = xmlPullParser.getAttributeValue(i);
                            }
                            if ("height".equals(xmlPullParser.getAttributeName(i))) {
                                sHeight = xmlPullParser.getAttributeValue(i);
                            }
                        }
                        // A missing attribute leaves its string empty before conversion.
                        svgWidth = TextUtil.parseIntSafe(sWidth);
                        svgHeight = TextUtil.parseIntSafe(sHeight);
                        // Stops after the first svg start tag, so nested svg elements are not
                        // read.
                        break;
                    }
                    xmlPullParser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }

        try {
            url = "file://" + url;

            if (url.contains("#")) {
                url = url.replaceAll("#", "%23");
            }

            if (url.contains("#")) {
                url = url.replaceAll("#", "%23");
            }
            // Keep the path inside the quoted src attribute
            url = url.replace("\"", "%22");

            String html;
            // Without a container size the image is sized to the full screen. displayWidth and
            // displayHeight stay unchanged here, and the post-load scroll uses them as they are.
            if (containerWidth <= 0f || containerHeight <= 0f) {
                containerWidth = ScreenUtils.getScreenWidth(getActivity());
                containerHeight = ScreenUtils.getScreenHeight(getActivity());
                html = "<img style='width:" + (containerWidth) + "px;" + "height:" +
                        containerHeight + "px; name=\"myframe\"' align=\"absmiddle\" frameborder=\"0\"" +
                        " scrolling=\"auto\"  onload='document.img.style.height=document.getElementById(\"page100\")'  " +
                        "src=\"" + url + "\" ></img>";
            }else {
                // ratio is height over width, and a zero svgWidth makes it Infinity or NaN under
                // float division. Portrait SVGs fill the container width and grow taller; others
                // fill its height and grow wider. An SVG of 1200×600 in a 1000×800 container gives
                // ratio 0.5 and a display of 1600×800.
                float ratio = svgHeight / svgWidth;
                if (ratio > 1) {
                    displayWidth = containerWidth;
                    displayHeight = containerWidth * ratio;
                } else {
                    displayHeight = containerHeight;
                    displayWidth = containerHeight / ratio;
                }
                // The height stays the container height unless the SVG is portrait and taller than
                // the container. The values are floats, so the CSS reads like "1200.0px".
                String heightStr = svgHeight > svgWidth ? Math.max(containerHeight, svgHeight) + "" : containerHeight + "";
                html = "<img style='width:" + (containerWidth) + "px;" + "height:" +
                        heightStr + "px;" + "' " + "name=\"myframe\" align=\"absmiddle\" frameborder=\"0\"" +
                        " scrolling=\"auto\"    " +
                        "src=\"" + url + "\" ></img>";
            }
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(webView, null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only on a real change, so repeated calls with the same height do not reload. Width
     * changes never trigger a reload, so set the width before the height.
     */
    public void setContainerHeight(int containerHeight) {
        if (this.containerHeight != containerHeight) {
            this.containerHeight = containerHeight;
            loadContent();
        }
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector, which reports scrolls and confirmed single taps to the
        // listener.
        boolean consume = gestureDetector.onTouchEvent(event);
        // With zoom off every event is consumed, so the WebView never receives touches and cannot
        // scroll or zoom.
        if (!zoomEnabled) {
            consume = true;
        }
        return consume;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }
}
