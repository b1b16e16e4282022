// Stand-in for appcompat's AlertDialog on android.app.AlertDialog. Builder: b/a(text) = setTitle/setMessage, b/a(text, listener) = positive/negative button, a() = create.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder b(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder a(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public AlertDialog a() {
            return dialog;
        }
    }
}
