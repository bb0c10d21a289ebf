/*
 * An int code, a message and three strings, app, h5 and refer. Without setters, only reflection
 * such as Gson's fills them.
 */
package com.valnonor.sdk.domain;

public class PayDataReuslt {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String app;
        private String h5;
        private String refer;

        public String getApp() { return app; }
        public String getH5() { return h5; }
        public String getRefer() { return refer; }
    }
}
