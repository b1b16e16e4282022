/*
 * Subclasses the shared main activity and, when constructed, writes this app's connection settings
 * into the static AppConfig fields.
 */
package com.zalberia.jjsbl.jmobile;

import app.ui.AppConfig;

public class MainActivity extends app.ui.MainActivity
{
    public MainActivity()
    {
        // Both hosts are set to the same encoded value.
        AppConfig.primaryHost = "bW9iaWxlYXBwLmpqc2JsLmNvLmluOjUwNDQz";
        AppConfig.secondaryHost = "bW9iaWxlYXBwLmpqc2JsLmNvLmluOjUwNDQz";
        AppConfig.useHttps = true;
        AppConfig.servicePath = "/jMobile/jMobile.Asmx/jMobile";
        AppConfig.bankCode = "JJSB";
    }
}
