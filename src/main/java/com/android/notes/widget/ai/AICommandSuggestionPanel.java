/*
 * Shows AI-command suggestions that match a typed command, in a two-column grid made of an
 * AI-match list, a regular-history list and a footer. matchHistoryCommand submits a MatchTask to
 * the shared executor; that task matches off the main thread and posts a MatchResultTask, which
 * calls showMatchResults back on the main thread. showMatchResults scores and sorts the matches,
 * splits them into AI and regular lists, fills both adapters and reports the count through
 * ResultCountListener. Tapping a row reports the choice and forwards its AICommand to the listener
 * from setChooseItem, and the close button calls the listener from setIAISuggestCommandPanel.
 * Adapters and the recycler exist only after onFinishInflate.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aicommand.AICommand;
import aicommand.AICommandReporter;
import aicommand.AIHistoryBean;

import com.android.notes.R;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ThreadUtils;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AICommandSuggestionPanel extends RelativeLayout {
    private AICommandChooser.OnChooseListener chooseListener;
    private VRecyclerView recyclerView;
    private f_2 fastScroller;
    private AICommandAdapter historyAdapter;
    private AICommandAdapter matchAdapter;
    private FooterAdapter footerAdapter;
    private ImageView closeButton;
    /**
     * Read by MatchTask on the worker thread to run the match.
     */
    AICommandReporter matcher = AICommandReporter.getInstance();
    private CloseListener closeListener;
    /**
     * Replaced as a whole by updateMatchData. The adapters receive whatever map this holds when
     * onFinishInflate runs.
     */
    private Map commandMatchMap = new HashMap();

    private String sessionKey;

    /**
     * Holds the non-AI matches, while aiItems holds the AI ones. Both are rebuilt on each
     * showMatchResults call.
     */
    List regularItems = new ArrayList();
    List aiItems = new ArrayList();
    /**
     * The total from the previous showMatchResults call, used to skip refreshing when that total
     * and the new one are both zero.
     */
    int itemCount;

    public AICommandSuggestionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AICommandSuggestionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reacts only when the recycler's width or right edge changes. It is registered only while the
     * panel is attached.
     */
    private View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (right - left != oldRight - oldLeft || oldRight != right) {
            fastScroller.L();
        }
    };

    /**
     * chooseListener must be set before a row is tapped. For example, with 3 history rows and 2
     * match rows, picking history row 1 reports (5, 3).
     */
    private void chooseHistoryItem(int pos) {
        // The first argument counts history and match rows together, leaving out the footer.
        AICommandReporter.reportChoose(historyAdapter.getItemCount() + matchAdapter.getItemCount(),
                matchAdapter.getItemCount() + pos);
        AICommand item = historyAdapter.getItem(pos);
        chooseListener.onChoose(item);
    }

    private static void onHistoryToggle(int pos, boolean selected) {
    }

    /**
     * Match rows come first in the concatenated list, so the position is reported unshifted. For
     * example, with 3 history rows and 2 match rows, picking match row 1 reports (5, 1).
     */
    private void chooseMatchItem(int pos) {
        AICommandReporter.reportChoose(historyAdapter.getItemCount() + matchAdapter.getItemCount(), pos);
        AICommand item = matchAdapter.getItem(pos);
        chooseListener.onChoose(item);
    }

    private static void onMatchToggle(int pos, boolean selected) {
    }

    private void setRecyclerViewFastScroller(RecyclerView recyclerView) {
        // Assigned during onFinishInflate, and layoutChangeListener reads fastScroller, so this
        // must run before the recycler reports a layout change.
        fastScroller = DisplayUtils.createFastScroller(recyclerView);
        fastScroller.k0(
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingBottom()
        );
        fastScroller.h0(getResources().getColor(R.color.theme_main_color));
        fastScroller.i0(true);
    }

    /**
     * ref reaches MatchTask as its count. If submitting the task throws, the shared executor is
     * shut down and this method calls itself again with the same arguments.
     */
    public void matchHistoryCommand(AIHistoryBean bean, Map commandMatchMap, int ref, ResultCountListener listener) {
        try {
            ThreadUtils.getExecutor().execute(new MatchTask(this, bean, commandMatchMap, ref, listener));
        } catch (Exception e) {
            LogUtils2.error("AICommandSuggestionPane", "matchAIHistoryCommand e =" + e);
            ThreadUtils.shutdownExecutor();
            matchHistoryCommand(bean, commandMatchMap, ref, listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null until onFinishInflate has run.
        if (recyclerView != null) {
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the children into this panel, and every view field below is looked up after
        // that.
        View.inflate(getContext(), R.layout.ai_command_suggestion_panel_view, this);
        TextView title = findViewById(R.id.title);
        FontUtils.applyDefaultFontToTextView(title, FontUtils.FontWeight.OOS4_W600);
        VDivider header = (VDivider) findViewById(R.id.header);
        recyclerView = (VRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The history adapter handles taps with chooseHistoryItem, and the match adapter below
        // uses chooseMatchItem.
        historyAdapter = new AICommandAdapter(getContext(), 0, recyclerView, commandMatchMap, this::chooseHistoryItem, AICommandSuggestionPanel::onHistoryToggle, sessionKey);
        matchAdapter = new AICommandAdapter(getContext(), 1, recyclerView, commandMatchMap, this::chooseMatchItem, AICommandSuggestionPanel::onMatchToggle, sessionKey);
        footerAdapter = new FooterAdapter(recyclerView, R.layout.ml_command_list_footer);
        // The footer starts at the medium height used for zero results.
        updateFooterText(0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Match rows take one of the two columns and all later rows take both. Example:
                // with 3 matches and 2 history rows, positions 0 and 1 share a row, 2 sits alone,
                // and 3, 4 and the footer at 5 each fill a row.
                if (position < matchAdapter.getItemCount()) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Offsets are added only when match rows exist. The first two positions, which
                // form the first grid row, get 7 dp on top and others 4 dp; all get 4 dp below.
                if (matchAdapter.getItemCount() > 0) {
                    if (position < 2) {
                        outRect.top = DensityUtils.dpToPx(recyclerView.getContext(), 7.0F);
                        outRect.bottom = DensityUtils.dpToPx(recyclerView.getContext(), 4.0F);
                    } else {
                        outRect.top = DensityUtils.dpToPx(recyclerView.getContext(), 4.0F);
                        outRect.bottom = DensityUtils.dpToPx(recyclerView.getContext(), 4.0F);
                    }
                }
            }
        });
        // This order fixes the positions used by the span lookup, the item offsets and the
        // reported choice positions.
        recyclerView.setAdapter(new ConcatAdapter(matchAdapter, historyAdapter, footerAdapter));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollY = AICommandSuggestionPanel.this.recyclerView.computeVerticalScrollOffset();
                // The header divider shows only once the list is scrolled away from its top.
                if (scrollY > 0) {
                    header.setAlpha(1);
                } else {
                    header.setAlpha(0);
                }
            }
        });
        footerAdapter.setEmpty(regularItems.isEmpty() && aiItems.isEmpty());
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    LogUtils2.debug("AICommandSuggestionPane", "clickCloseButton close historyCommands");
                    closeListener.onClose();
                }
            }
        });
        setRecyclerViewFastScroller(recyclerView);
    }


    /**
     * Runs on the main thread through MatchResultTask. matchData maps each matched AIHistoryBean
     * to the list of keywords it matched.
     */
    public void showMatchResults(AIHistoryBean aiHistoryBean, ResultCountListener resultCountListener, LinkedHashMap matchData) {
        regularItems.clear();
        aiItems.clear();

        Map scoreMap = new HashMap<AIHistoryBean, Double>();
        // score each command by how much of its text the matched keywords cover
        for (Object key : matchData.keySet()) {
            AIHistoryBean bean = (AIHistoryBean) key;
            AICommand item = new AICommand(bean);
            List<String> matchedKeywords = (List<String>) matchData.get(bean);
            // The score is the sum of each keyword's length divided by the command's text length.
            // For example, keywords "note" and "add" in a 14-character text give 7 / 14 = 0.5.
            double score = 0.0;
            for (String matchedKeyword : matchedKeywords) {
                // AI commands are scored against aiText and all others against text.
                String allCs = bean.isAi ? bean.aiText : bean.text;
                score += 1.0 * (matchedKeyword != null ? matchedKeyword.length() : 0)
                        / (allCs != null ? allCs.length() : 0);
            }
            scoreMap.put(bean, score);
            item.setMatchedKeywords(matchedKeywords);
            if (bean.isAi) {
                aiItems.add(item);
            } else {
                regularItems.add(item);
            }
        }

        // When both the old and new totals are zero, only the count is reported and the adapters
        // are left untouched, as for a second empty search in a row.
        if (regularItems.size() + aiItems.size() + itemCount == 0) {
            resultCountListener.onResultCount(regularItems.size() + aiItems.size());
            itemCount = regularItems.size() + aiItems.size();
            return;
        }

        // Commands that matched more keywords come first, and ties go to the higher score. For
        // example, one with 2 keywords and score 0.3 ranks above one with 1 keyword and score 0.9.
        Comparator comparator = new Comparator<AICommand>() {
            @Override
            public int compare(AICommand o1, AICommand o2) {
                AIHistoryBean bean0 = o1.getBean();
                AIHistoryBean bean1 = o2.getBean();

                int matchCount0 = ((List) matchData.get(bean0)).size();
                int matchCount1 = ((List) matchData.get(bean1)).size();
                if (matchCount0 != matchCount1) {
                    return matchCount1 - matchCount0;
                }

                Double score0 = (Double) scoreMap.getOrDefault(bean0, 0.0d);
                Double score1 = (Double) scoreMap.getOrDefault(bean1, 0.0d);

                return Double.compare(score1, score0);
            }
        };

        Collections.sort(aiItems, comparator);
        Collections.sort(regularItems, comparator);
        historyAdapter.setItems(regularItems);
        // Both adapters get the typed command's text as their keyword, even though AI rows were
        // scored against aiText.
        historyAdapter.setKeyword(aiHistoryBean.text);
        matchAdapter.setItems(aiItems);
        matchAdapter.setKeyword(aiHistoryBean.text);
        // Once the lists are filled, the footer switches out of its empty state whenever either
        // list has items.
        footerAdapter.setEmpty(regularItems.isEmpty() && aiItems.isEmpty());
        historyAdapter.notifyDataSetChanged();
        matchAdapter.notifyDataSetChanged();
        resultCountListener.onResultCount(regularItems.size() + aiItems.size());
        // Stored after reporting, so the next call can compare against it.
        itemCount = regularItems.size() + aiItems.size();
    }

    public void hidePanel() {
        if (getVisibility() == VISIBLE) {
            // Does nothing when the panel is already GONE or INVISIBLE.
            ThreadUtils.shutdownExecutor();
            setVisibility(GONE);
        }
    }

    /**
     * Before inflation, only the field changes, and the adapters pick up the map when
     * onFinishInflate creates them.
     */
    public void updateMatchData(Map map) {
        commandMatchMap = map;
        if (historyAdapter != null) {
            historyAdapter.setMatchMap(commandMatchMap);
        }
        if (matchAdapter != null) {
            matchAdapter.setMatchMap(commandMatchMap);
        }
    }

    public void updateFooterText(int resultCount) {
        // Does nothing before inflation. A count of zero selects the medium height and any other
        // count the large height.
        if (footerAdapter == null) {
            return;
        }
        if (resultCount == 0) {
            footerAdapter.setPanelHeight(BaseAICreatePanel.PANEL_HEIGHT_MEDIUM);
        } else {
            footerAdapter.setPanelHeight(BaseAICreatePanel.PANEL_HEIGHT_LARGE);
        }
    }

    public void setChooseItem(AICommandChooser.OnChooseListener listener) {
        this.chooseListener = listener;
    }

    public void setIAISuggestCommandPanel(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Receives the total number of AI and regular matches after each showMatchResults call.
     */
    public interface ResultCountListener {
        void onResultCount(int resultCount);
    }

    /**
     * Called when the close button is tapped, and only if a listener is set.
     */
    public interface CloseListener {
        public void onClose();
    }
}
