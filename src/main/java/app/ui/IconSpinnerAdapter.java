/*
 * Spinner adapter that pairs each icon resource with the label at the same index and draws the
 * pair in a spinner_layout row.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconSpinnerAdapter extends BaseAdapter {
    int[] icons;
    String[] labels;
    LayoutInflater inflater;

    public IconSpinnerAdapter(Context applicationContext, int[] icons, String[] labels) {
        this.icons = icons;
        this.labels = labels;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // The icon array sets the row count, so labels needs at least as many entries or getView
        // throws ArrayIndexOutOfBoundsException.
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed: every position gives null here and id 0 below.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call.
        view = inflater.inflate(LayoutIds.spinner_layout, null);
        ImageView icon = (ImageView) view.findViewById(ResourceIds2.imageView);
        TextView label = (TextView) view.findViewById(ResourceIds2.textView);
        icon.setImageResource(icons[i]);
        label.setText(labels[i]);
        return view;
    }
}
