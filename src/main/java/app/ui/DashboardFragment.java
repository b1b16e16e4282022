/*
 * Shows a dashboard page from the configured server in a WebView and refuses to load it when the
 * connection has a certificate error. The host is AppConfig.primaryHost passed through
 * ServerResolver.decodeBase64, the scheme comes from AppConfig.useHttps, and the path /jdashboard
 * is appended. An inner WebViewClient keeps every followed link inside the same WebView. On an SSL
 * error it explains the failure in a dialog whose two buttons both cancel the load.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.ServerResolver;

public class DashboardFragment extends Fragment  {

    /**
     * Package-private so the inner client can load followed links into it directly.
     */
    WebView webView;
    public DashboardFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.fragment_dashboard, container, false);
        final BankingApplication app = (BankingApplication) getActivity().getApplicationContext();

        ServerResolver resolver = new ServerResolver(app);
        // The host string is not used as written; it goes through decodeBase64 before being joined
        // into the URL.
        String server = resolver.decodeBase64(AppConfig.primaryHost);
        String protocol = "http://";
        if(AppConfig.useHttps) { protocol = "https://"; }

        webView = (WebView) rootView.findViewById(ResourceIds2._webView);
        webView.loadUrl(protocol+server+"/jdashboard");
        webView.getSettings().setJavaScriptEnabled(true);
        // From here on, link clicks and certificate failures inside the page are handled by the
        // inner client below.
        webView.setWebViewClient(new DashboardWebViewClient());
        return rootView;
    }
    
    private class DashboardWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of passing the URL to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Built from the hosting activity, so the fragment must still be attached when the
            // error arrives.
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
            String message = "";
            // Only the primary error picks the text; any code other than these four falls to the
            // generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                default:
                    message = "SSL Certificate error.";
                    break;
            }
            // Every message gets the same suffix, because neither button lets the load go ahead.
            message += " The page will not be loaded.";

            alert.setTitle("SSL Certificate Error");
            alert.setMessage(message);
            // Both buttons call cancel, so whichever one is pressed the handler never proceeds and
            // the page stays unloaded.
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final android.support.v7.app.AlertDialog dialog = alert.create();
            dialog.show();

        }
    }
}
