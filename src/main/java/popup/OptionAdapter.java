/*
 * Builds popup list rows in code, each holding a name on the left and a "Premium" tag on the right
 * over a dark background. The three-argument constructor passes all-false flags and premiumUser
 * true, so it never shows the tag. The five-argument form shows the tag at a position whose flag
 * is true while premiumUser is false. getType hands back the caller's number so one click handler
 * can tell the lists apart.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrolin.videomerge.R;

/**
 * Rows of the merge screen's option popup. The type tells the screen which list was tapped; an
 * option flagged premium carries a "Premium" tag until the user is premium.
 */
public class OptionAdapter extends BaseAdapter {
    private final Context context;
    private final int type;
    private final String[] names;
    private final boolean[] premiumFlags;
    private final boolean premiumUser;

    public OptionAdapter(Context context, int type, String[] names) {
        // new boolean[names.length] is filled with false, so no option counts as premium.
        this(context, type, names, new boolean[names.length], true);
    }

    public OptionAdapter(Context context, int type, String[] names, boolean[] premiumFlags, boolean premiumUser) {
        this.context = context;
        this.type = type;
        this.names = names;
        this.premiumFlags = premiumFlags;
        this.premiumUser = premiumUser;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(12);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(Color.rgb(33, 33, 33));
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Zero width with weight 1 makes the name take all the space the tag leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView tag = new TextView(context);
            tag.setText(R.string.premium);
            tag.setTextColor(Color.BLACK);
            tag.setBackgroundColor(Color.rgb(255, 193, 7));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tag.setPadding(dp(6), dp(2), dp(6), dp(2));
            row.addView(tag);
        }
        ((TextView) row.getChildAt(0)).setText(names[position]);
        // Positions past the end of the flag array count as not premium instead of throwing: with
        // 5 names and 3 flags, positions 3 and 4 never show the tag.
        boolean locked = !premiumUser && position < premiumFlags.length && premiumFlags[position];
        // Set on every call because rows are recycled; GONE rather than INVISIBLE so a hidden tag
        // takes no room.
        row.getChildAt(1).setVisibility(locked ? View.VISIBLE : View.GONE);
        return row;
    }

    private int dp(int v) {
        // For example dp(12) at density 3 gives 36 px.
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }
}
