package wc;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the recycle-bin list adapters: the rows (dataList, indexed by adapter position), the
 * page that owns them and the listener their row buttons report to.
 */
public abstract class BaseResponse extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final List dataList;
    protected final ItemClickCallback itemClick;
    protected final ItemActionListener itemListener;

    public BaseResponse(Context context, List dataList, ItemClickCallback itemClick, ItemActionListener itemListener) {
        this.context = context;
        this.dataList = dataList;
        this.itemClick = itemClick;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
