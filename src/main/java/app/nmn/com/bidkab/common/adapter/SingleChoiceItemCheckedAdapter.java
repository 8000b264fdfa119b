/*
 * BaseAdapter for a ListView-style single-choice list: each row shows a name and a check mark that
 * is visible only when the matching entry in a parallel Boolean list is true. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. updateData swaps in new names and
 * refreshes the list, while the checked list stays the one given to the constructor.
 */
package app.nmn.com.bidkab.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;

import java.util.List;

public class SingleChoiceItemCheckedAdapter extends BaseAdapter {
    private List<String> singelChoiseItemList;
    /**
     * Indexed in step with the name list, so it must have at least as many entries as there are
     * names; a shorter list throws IndexOutOfBoundsException in getView.
     */
    private List<Boolean> checkedList;
    private Context context;
    private LayoutInflater layoutInflater;

    public SingleChoiceItemCheckedAdapter(List<String> singelChoiseItemList, List<Boolean> checkedList, Context context) {
        this.singelChoiseItemList = singelChoiseItemList;
        this.checkedList = checkedList;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return singelChoiseItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return singelChoiseItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its holder stored
        // in the tag; otherwise the stored holder is reused.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_single_choice_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(singelChoiseItemList.get(position));
        // The Boolean is unboxed, so a null entry throws NullPointerException.
        if (checkedList.get(position)) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so unchecked rows take no space for the check mark.
            holder.imageView.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        private TextView nameView;
        private ImageView imageView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.text_view_single_choice_item_adapter);
            imageView = (ImageView) view.findViewById(R.id.checked_single_choice_item_adapter);
        }
    }

    /**
     * Only the names are replaced; the new list must still fit the existing checked list's length,
     * or getView throws on the extra rows.
     */
    public void updateData(List<String> singelChoiseItemList) {
        this.singelChoiseItemList = singelChoiseItemList;
        notifyDataSetChanged();
    }
}
