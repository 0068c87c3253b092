package ac;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ag.SearchEntity;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import dc.ExpandableTitleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a search card or sheet, each drawn by the provider of its kind. A group title
 * opens and closes its group; a tap on a row goes to the item click listener.
 */
public class AISearchAdapter extends BaseProviderMultiAdapter<SearchEntity> {
    private final List<BaseCardProvider> cardProviders = new ArrayList<>();
    private String searchText = "";
    private int searchFrom;

    public AISearchAdapter() {
        super(new ArrayList<>());
    }

    public void addProvider(BaseCardProvider provider) {
        cardProviders.add(provider);
        addItemProvider(provider);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        for (BaseCardProvider provider : cardProviders) {
            provider.setSearchText(searchText);
        }
    }

    public void setSearchFrom(int searchFrom) {
        this.searchFrom = searchFrom;
    }

    /** What a tapped row's listener gets with it: the keyword searched for. */
    public Object getClickExtra() {
        return searchText;
    }

    public void addItem(int position, SearchEntity entity) {
        getData().add(position, entity);
        notifyItemInserted(position);
    }

    /** Redraws the group titles, which show whether their group is open. */
    public void updateTitleState() {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i) instanceof ExpandableTitleEntity) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Opens or closes the group whose title is at the position: its items are put in after the
     * title or taken out.
     */
    public void expandOrCollapse(int position, boolean animate, boolean notify, int payload) {
        SearchEntity item = getItem(position);
        if (!(item instanceof ExpandableTitleEntity)) {
            return;
        }
        ExpandableTitleEntity title = (ExpandableTitleEntity) item;
        List<SearchEntity> children = title.getChildNode();
        if (title.isExpanded()) {
            getData().subList(position + 1, position + 1 + children.size()).clear();
            title.setExpanded(false);
            if (notify) {
                notifyItemRangeRemoved(position + 1, children.size());
            }
        } else {
            getData().addAll(position + 1, children);
            title.setExpanded(true);
            if (notify) {
                notifyItemRangeInserted(position + 1, children.size());
            }
        }
        if (notify) {
            notifyItemChanged(position, payload);
        }
    }

    /** Puts the results in, each open group followed by its items. */
    public void setEntities(List<SearchEntity> entities) {
        List<SearchEntity> rows = new ArrayList<>();
        for (SearchEntity entity : entities) {
            rows.add(entity);
            if (entity instanceof ExpandableTitleEntity && ((ExpandableTitleEntity) entity).isExpanded()) {
                rows.addAll(((ExpandableTitleEntity) entity).getChildNode());
            }
        }
        setList(rows);
    }

    @Override
    protected int getItemType(List<? extends SearchEntity> data, int position) {
        return data.get(position).getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && getOnItemClickListener() != null) {
                getOnItemClickListener().onItemClick(this, v, position);
            }
        });
        return holder;
    }
}
