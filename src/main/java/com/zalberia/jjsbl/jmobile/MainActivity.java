package com.zalberia.jjsbl.jmobile;

import app.ui.AppConfig;

public class MainActivity extends app.ui.MainActivity
{
    public MainActivity()
    {
        // Static config is set here, in the constructor, so it is in place before any lifecycle
        // callback of the shared activity runs.
        AppConfig.sessionKey = "bW9iaWxlYXBwLmpqc2JsLmNvLmluOjUwNDQz";
        AppConfig.userKey = "bW9iaWxlYXBwLmpqc2JsLmNvLmluOjUwNDQz";
        AppConfig.useEncryption = true;
        AppConfig.mobileKey = "/jMobile/jMobile.Asmx/jMobile";
        AppConfig.deviceKey = "JJSB";
    }
}
