package com.tencent.msdk.api;

/**
 * Stand-in for the sign-in service's app settings (the service is not rebuilt).
 */
public class MsdkBaseInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
    public String offerId;
}
