/*
 * List adapter that shows each string in its own row inflated from R.layout.list_item, putting the
 * text in the label view at 12 sp.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrolin.videomerge.R;

import java.util.List;

public class TextListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> items;

    public TextListAdapter(Context context, List<String> items) {
        super(context, R.layout.list_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.list_item, parent, false);

        TextView textView = rowView.findViewById(R.id.label);
        // Reads from the list passed in, so changes to that list show on the next getView.
        textView.setText(items.get(position));
        textView.setTextSize(12.0F);

        return rowView;
    }
}
