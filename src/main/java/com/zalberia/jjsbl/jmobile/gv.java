/*
 * Application subclass that adds nothing, so all behaviour comes from BankingApplication.
 */
package com.zalberia.jjsbl.jmobile;

import app.ui.BankingApplication;

public class gv extends BankingApplication {
}
