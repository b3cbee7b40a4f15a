/*
 * Returns the analytics endpoint under NetConfig.masterApiUrl, read on each call.
 */
package app.net.url;

/**
 * 数据分析相关地址
 */
public class AnalysisUrls {

    public static String getAnalysisUrl(){
        return NetConfig.masterApiUrl+"/api/analysis/mindmaster/android";
    }
}
