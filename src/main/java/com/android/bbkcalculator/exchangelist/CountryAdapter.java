/*
 * Shows a list of CurrencyItem objects as two kinds of rows, picking the kind for each position
 * from whether the item's currency code is null. onCreateViewHolder inflates the header or item
 * layout for that kind, and onBindViewHolder fills it in. For item rows it also writes the checked
 * flag back into the item and sets up a click that reports the item and its current position.
 * setData and setSearchText only store values, so rows already on screen change only after the
 * caller notifies the adapter.
 */
package com.android.bbkcalculator.exchangelist;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.currency.CurrencyItem;
import app.util.SpUtils;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the currency picker. A row without a currency code is a title or letter row; the others
 * show the currency name and code, with a check mark on the currency saved as "check_position".
 * The search text, when set, is shown in the theme colour inside names and codes.
 */
public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface OnItemClickListener {
        void onItemClick(CurrencyItem item, int position);
    }

    private final Context context;
    /**
     * Raw list: every element must be a CurrencyItem, because getItem casts each one without
     * checking.
     */
    private ArrayList data;
    private String searchText = "";
    private OnItemClickListener itemClickListener;

    public CountryAdapter(Context context, ArrayList data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public void setSearchText(String searchText) {
        // Null is stored as the empty string, which highlight treats as no search.
        this.searchText = searchText == null ? "" : searchText;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private CurrencyItem getItem(int position) {
        return (CurrencyItem) data.get(position);
    }

    @Override
    public int getItemCount() {
        // Null data gives zero rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null code marks a title or letter row, so those items must leave the code unset. Every
        // other item must have a code, because onBindViewHolder calls equals on it.
        return getItem(position).getCurrencyCode() == null ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.country_list_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.country_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CurrencyItem item = getItem(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(item.getCurrencyName());
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(highlight(item.getCurrencyName()));
        itemHolder.code.setText(highlight(item.getCurrencyCode()));
        // The saved code is read again on each bind, so moving the check mark only needs a rebind.
        // With no saved value, equals(null) is false and no row is checked.
        boolean checked = item.getCurrencyCode().equals(SpUtils.getString("check_position", null));
        // This changes the item object shared with the list, not just the view.
        item.setChecked(checked);
        itemHolder.check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        itemHolder.itemView.setContentDescription(item.getCurrencyName() + " " + item.getCurrencyCode());
        itemHolder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at click time, so it stays correct after inserts or moves.
                // It can be RecyclerView.NO_POSITION while the row is being removed.
                itemClickListener.onItemClick(item, holder.getBindingAdapterPosition());
            }
        });
    }

    private CharSequence highlight(String text) {
        if (text == null || TextUtils.isEmpty(searchText)) {
            return text;
        }
        // The match ignores case and only the first match is marked. For example, with text "Euro"
        // and search "ur", start is 1 and the span covers indices 1 to 3.
        int start = text.toLowerCase(Locale.ROOT).indexOf(searchText.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return text;
        }
        // When themeColor is -1, the colour resource is used instead.
        int color = BBKCalculatorApplication.themeColor != -1 ? BBKCalculatorApplication.themeColor
                : context.getColor(R.color.country_search_highlight_color);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, start + searchText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.country_header_text);
        }
    }

    /**
     * Keeps the name, code and check views found once, so binding does not look them up again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final ImageView check;

        ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.country_name);
            code = itemView.findViewById(R.id.country_code);
            check = itemView.findViewById(R.id.country_check);
        }
    }
}
