/*
 * Feeds a list view with calculator history rows, each a map with "history", "result", "degrad"
 * and "datetime" strings, shown in reverse so the last stored entry appears at position 0.
 * setHistoryData replaces the adapter's own copy of the entries and triggers a rebind. getView
 * fills a recycled ViewHolder, decides whether a row shows its date header by comparing it with
 * the row above, and sets TalkBack text through bindFormula. Tapping a row passes its displayed
 * formula to the ResultListener set with setListener, and tapping the result passes the stored
 * result.
 */
package app.history;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bbkcalculator.BBKCalculatorApplication;
import com.android.bbkcalculator.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import drawable.RoundedColorDrawable;

import app.util.TalkBackUtils;
import app.util.ToastUtils;
import app.util.LogUtils;
import app.util.CalculatorUtils;
import app.util.DateUtils;
import app.util.DeformedManager;
import app.util.ReflectUtils;
import app.util.AppVersion;
import app.util.OutlineUtils;

import analytics.VcdUtils;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Entries in storage order; getView and getResult map a row position p to index size - 1 - p,
     * while getItem reads index p directly.
     */
    private ArrayList<Map<String, String>> historyItems;
    private Context context;
    private ResultListener listener;

    public HistoryAdapter(Context context) {
        historyItems = new ArrayList();
        this.context = context;
    }

    /**
     * Returns the stored "result" of the row at index, counted from the end of the list as getView
     * does, with every comma removed so the value can be reused as input; an empty list, a null
     * entry or a missing key yields an empty string.
     */
    private String getResult(int index) {
        if (historyItems != null && !historyItems.isEmpty() && index <= historyItems.size()) {
            Map<String, String> entry = historyItems.get(historyItems.size() - index - 1);
            if (entry == null) {
                return "";
            } else {
                String ans = "";
                if (entry.containsKey("result")) {
                    ans = entry.get("result");
                }


                if (!TextUtils.isEmpty(ans)) {
                    // When TalkBack is on, a non-empty result sets a TalkBackUtils flag recording
                    // that a history result was picked.
                    if (TalkBackUtils.isTalkBackEnabled()) {
                        TalkBackUtils.historyResultSelected = true;
                    }
                    // Example: "1,234.5" becomes "1234.5".
                    ans = ans.replace(",", "");
                }
                return ans;
            }
        } else {
            return "";
        }
    }

    private void onFormulaClick(HistoryAdapter.ViewHolder viewhold, View v) {
        String copyFormula;

        if (listener != null) {

            // Reads the text as displayed, then undoes the separator localization that getView
            // applied to it.
            copyFormula = viewhold.historyView.getText().toString();
            copyFormula = CalculatorUtils.normalizeSeparators(copyFormula);
            // Formulas of 200 characters or more are refused with a toast and never reach the
            // listener; this early return also skips the click report below.
            if (copyFormula.length() >= 200)
            {

                ToastUtils.showToast(this.context.getResources().getString(R.string.edit_limited));
                return;

            } else {

                listener.onSelect(copyFormula);
            }
        }
        VcdUtils.reportButtonClick("1");
    }

    private void onResultClick(int position, View v) {
        if (listener != null) {

            // The row position maps to the stored entry the same reversed way getView uses.
            String copyResult = getResult(position);
            listener.onSelect(copyResult);
        }
        VcdUtils.reportButtonClick("2");
    }

    private void bindFormula(final ViewHolder viewhold, final String date, final String formula) {
        // Accessibility data is set only while TalkBack is enabled; with it off the views are left
        // as they are.
        if (!TalkBackUtils.isTalkBackEnabled()) {
            return;
        }
        viewhold.dateView.setContentDescription(date);
        TalkBackUtils.clearTwoClickAction(viewhold.dateView);
        // The delegate makes the whole formula block one clickable node whose text is the formula
        // prefixed by TalkBackUtils, so angle mode, expression and result are announced together.
        ViewCompat.setAccessibilityDelegate(viewhold.formulaLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                String formulas = TalkBackUtils.addTalkbackFrontText(formula);
                LogUtils.logDebug("CalculatorHistoryAdapter", "HistoryLayout holder.mFormulaLayout finalString \uff1a" + formulas);
                info.setText(formulas);
                info.setContentDescription(formulas);
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(true);

            }
        });
    }

    public void setHistoryData(ArrayList<Map<String, String>> historyData) {
        // historyData must not be null, since its size is read here for the log before copying.
        LogUtils.logDebug("CalculatorHistoryAdapter", "setHistoryData historyData.size() \uff1a" + historyData.size() + ", mHistoryData.size()=" + historyItems.size());
        historyItems.clear();
        // The adapter keeps its own list, so later changes to the caller's list do not show until
        // this is called again.
        historyItems.addAll(historyData);
        notifyDataSetChanged();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the formula or result of a tapped row.
     */
    public interface ResultListener {
        void onSelect(String value);
    }

    public int getCount() {
        return historyItems != null ? historyItems.size() : 0;
    }

    public Object getItem(int position) {
        // No reversal is applied here: position 0 returns the first stored entry, which getView
        // shows as the last row.
        return historyItems != null ? historyItems.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewhold;
        // New rows are inflated and their child views cached in a ViewHolder kept as the view's
        // tag; recycled rows reuse that holder, so every per-row setting below must be applied on
        // each call.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.history_item_marveror, (ViewGroup) null);
            viewhold = new ViewHolder();
            viewhold.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            viewhold.historyView = (TextView) view.findViewById(R.id.history_expr);
            viewhold.resultView = (TextView) view.findViewById(R.id.already_result);
            viewhold.degradView = (TextView) view.findViewById(R.id.degrad);
            viewhold.dateView = (TextView) view.findViewById(R.id.tv_date);

            // The date colour comes from the application's theme colour and is set only when a row
            // is first inflated.
            viewhold.dateView.setTextColor(BBKCalculatorApplication.themeColor);
            viewhold.formulaLayout = (LinearLayout) view.findViewById(R.id.history_expr_and_already_result);
            view.setTag(viewhold);
        } else {
            view = convertView;
            viewhold = (ViewHolder) convertView.getTag();
        }
        // Corner radius and outline clipping are reapplied on every bind to both the row and its
        // result view.
        int ln_d_corner_radius = (int) this.context.getResources().getDimension(R.dimen.ln_d_corner_radius);
        OutlineUtils.applyCornerRadius(viewhold.rootLayout, ln_d_corner_radius);
        OutlineUtils.applyCornerRadius(viewhold.resultView, ln_d_corner_radius);

        // 设置outline的属性
        viewhold.rootLayout.setClipToOutline(true);
        viewhold.resultView.setClipToOutline(true);

        int resultBgColor;
        // The row and result backgrounds share one colour, picked by whether DeformedManager
        // reports the deformed mode.
        if (DeformedManager.getInstance().isDeformedEnabled()) {
            resultBgColor = this.context.getResources().getColor(R.color.io_result_background_color_marveror, this.context.getTheme());
        } else {
            resultBgColor = this.context.getResources().getColor(R.color.button_color, this.context.getTheme());
        }

        viewhold.formulaLayout.setBackground(null);
        view.setBackgroundColor(0);
        ReflectUtils.setNightMode(viewhold.historyView, 0);
        ReflectUtils.setNightMode(viewhold.resultView, 0);
        String dateString = "";
        String historyString = "";
        String resultString = "";
        String calDate = "";
        String dateDescription = "";
        String formula = "";
        String degrad = "";
        // Rows whose position is past the list end or whose entry is null keep every string empty
        // and skip the text and date setup.
        if (historyItems != null && position < historyItems.size() && historyItems.get(historyItems.size() - 1 - position) != null) {
            degrad = historyItems.get(historyItems.size() - 1 - position).get("degrad");
            if (degrad != null && !degrad.isEmpty()) {
                viewhold.degradView.setVisibility(View.VISIBLE);
                // Example: degrad "Rad" shows "Rad (" followed by angle_in_rad and ")"; any other
                // non-empty value uses angle_in_deg.
                viewhold.degradView.setText(degrad + " (" + (("Rad".equals(degrad) ? this.context.getString(R.string.angle_in_rad) : this.context.getString(R.string.angle_in_deg)) + ")"));
                // The angle label becomes the start of the TalkBack string built after this block.
                formula = viewhold.degradView.getText().toString();
            } else {
                viewhold.degradView.setVisibility(View.GONE);
            }

            historyString = historyItems.get(historyItems.size() - 1 - position).get("history");
            resultString = historyItems.get(historyItems.size() - 1 - position).get("result");
            dateString = historyItems.get(historyItems.size() - 1 - position).get("datetime");

            // calDate is the formatted day of the entry, or empty when datetime is missing or does
            // not parse.
            Date date = DateUtils.parseDate(dateString);
            calDate = null != date ? DateUtils.formatDate(date.getTime()) : "";

            viewhold.historyView.setText(CalculatorUtils.localizeSeparators(historyString));

            viewhold.resultView.setText("=" + CalculatorUtils.localizeSeparators(resultString));


            // A row from the current day reads today; otherwise it shows the formatted day or,
            // with no datetime at all, date_unknown.
            if (!TextUtils.isEmpty(dateString) && calDate.equals(DateUtils.formatCurrentDate())) {
                viewhold.dateView.setText(this.context.getResources().getString(R.string.today));
                dateDescription = this.context.getResources().getString(R.string.today);
            } else {
                viewhold.dateView.setText(TextUtils.isEmpty(dateString) ? this.context.getResources().getString(R.string.date_unknown) : calDate);
                // The spoken date is rebuilt by parsing the text just shown and formatting it for
                // the locale.
                dateDescription = DateUtils.formatLocalizedDate(DateUtils.parseDate(viewhold.dateView.getText().toString()));
            }

            //当为第一个item时，直接显示日期
            if (position == 0) {
                viewhold.dateView.setVisibility(View.VISIBLE);
            } else {
                // Position 0 always shows its header; for later rows the row above, at position -
                // 1, is stored at index size - position.
                Map<String, String> map = historyItems.get(historyItems.size() - 1 - (position - 1));
                String lastDateTime = null != map ? map.get("datetime") : null;
                Date lastDate = DateUtils.parseDate(lastDateTime);
                String lastDateString = null != lastDate ? DateUtils.formatDate(lastDate.getTime()) : "";

                // The header shows when the row above has a datetime on another day, or has none
                // while this row has one. Example: rows 3 and 4 from the same day hide the header
                // on row 4.
                if (!TextUtils.isEmpty(lastDateTime) && !lastDateString.equals(calDate)) {
                    viewhold.dateView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(lastDateTime) && !TextUtils.isEmpty(dateString)) {
                    viewhold.dateView.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise the header is hidden and nothing is spoken for the date.
                    viewhold.dateView.setVisibility(View.GONE);
                    dateDescription = "";
                }
            }
        }

        // Spoken text is angle label, localized expression, "=" and the result with localized
        // operators; it is used only by bindFormula.
        formula = formula + CalculatorUtils.localizeSeparators(historyString) + "=" + CalculatorUtils.localizeOperators(this.context, resultString);
        bindFormula(viewhold, dateDescription, formula);
        // On devices matching AppVersion.isVersion14NotFoldable, both texts use the ss12 OpenType
        // font feature.
        if (AppVersion.isVersion14NotFoldable()) {
            viewhold.historyView.setFontFeatureSettings("ss12");
            viewhold.resultView.setFontFeatureSettings("ss12");
        }

        // 设置背景颜色
        viewhold.rootLayout.setBackground(new RoundedColorDrawable(this.context, resultBgColor));
        viewhold.resultView.setBackground(new RoundedColorDrawable(this.context, resultBgColor));
        // An effectively final copy lets the lambda capture the holder.
        HistoryAdapter.ViewHolder finalViewhold = viewhold;
        // Listeners are replaced on every bind so a recycled row reports its current position and
        // text.
        viewhold.rootLayout.setOnClickListener((v) -> {
            onFormulaClick(finalViewhold, v);
        });
        viewhold.resultView.setOnClickListener((v) -> {
            onResultClick(position, v);
        });
        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static final class ViewHolder {

        private LinearLayout rootLayout;
        private LinearLayout formulaLayout;
        private TextView historyView;
        private TextView resultView;
        private TextView degradView;
        private TextView dateView;

        ViewHolder() {

        }
    }
}
