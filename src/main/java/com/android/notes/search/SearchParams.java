package com.android.notes.search;

import ag.SearchEntity;

import java.util.Comparator;
import java.util.List;

/**
 * The state of a search page: what is searched for and from where, and what the page does when
 * the user answers the AI search's guide (search again, sign in, ...).
 */
public class SearchParams {

    private final ParamHolder paramHolder = new ParamHolder();
    private final GuideListener guideListener;

    public SearchParams(GuideListener guideListener) {
        this.guideListener = guideListener;
    }

    public ParamHolder getParamHolder() {
        return paramHolder;
    }

    public void onGuideAction(int guideType) {
        guideListener.onGuideAction(guideType);
    }

    /**
     * Orders the results of one group by kind (notes, to-dos, files), keeping the ranked order
     * within each kind.
     */
    public static void sortEntities(List<SearchEntity> entities) {
        entities.sort(Comparator.comparingInt(SearchEntity::getItemType));
    }

    /** What is searched for, and from where the search was opened. */
    public static class SearchParamEntity {
        public String searchText = "";
        public int searchFrom;
    }

    public static class ParamHolder {
        private final SearchParamEntity paramEntity = new SearchParamEntity();

        public Object getParamEntity() {
            return paramEntity;
        }
    }

    public interface GuideListener {
        void onGuideAction(int guideType);
    }
}
