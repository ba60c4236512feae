/*
 * Feeds a list of Bridge objects into RecyclerView rows, each showing the bridge's name, its
 * divorce times, a status icon and a green or gray bell for its favorites flag. The adapter keeps
 * the very list passed to its constructor, so item count, binding and getItem all read the
 * caller's current contents. Each row's ViewHolder sends clicks on the row or its bell to one
 * ClickListener with the row position, and touches on them to one TouchListener; both are set
 * after construction through the setters.
 */
package ru.cynetro.bridge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.cynetro.bridge.io.model.Bridge;

public class BridgesAdapter extends RecyclerView.Adapter<BridgesAdapter.ViewHolder> {
    /**
     * Shared with the caller rather than copied; after changing it the caller has to notify the
     * adapter so the rows match.
     */
    private ArrayList<Bridge> bridges;
    private ClickListener clickListener;
    private TouchListener touchListener;

    public BridgesAdapter(ArrayList<Bridge> bridges) {
        this.bridges = bridges;
    }

    /**
     * Gets the tapped view, which is either the whole row or its bell icon, plus that row's
     * position.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public interface TouchListener {
        boolean onTouch(View v, MotionEvent event);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_bridges, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textviewTitle.setText(bridges.get(position).getName());
        holder.textviewTime.setText(bridges.get(position).getDivorceTimes());
        int icon;
        // Open, soon closing and divorced map to the green, yellow and red icons. Any other value
        // falls back to green.
        switch (bridges.get(position).getStatus()) {
            case Bridge.BRIDGE_OPEN:
                icon = R.drawable.green_bridge;
                break;
            case Bridge.BRIDGE_SOON_CLOSE:
                icon = R.drawable.yellow_bridge;
                break;
            case Bridge.BRIDGE_DIVORCED:
                icon = R.drawable.red_bridge;
                break;
            default:
                icon = R.drawable.green_bridge;
                break;
        }
        holder.imageviewState.setImageResource(icon);

        // Both branches set an icon, so a recycled row never keeps the bell of the bridge it
        // showed before.
        int favoritesIcon;
        if (bridges.get(position).isInFavorites)
            favoritesIcon = R.drawable.green_bell;
        else
            favoritesIcon = R.drawable.gray_bell;
        holder.imageviewFavorites.setImageResource(favoritesIcon);

    }

    @Override
    public int getItemCount() {
        return bridges.size();
    }

    /**
     * Lets a listener turn the position from itemClicked into its Bridge; an out-of-range position
     * throws as ArrayList.get does.
     */
    public Bridge getItem(int position){
        return bridges.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public TextView textviewTitle;
        public TextView textviewTime;
        public ImageView imageviewState;
        public ImageView imageviewFavorites;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);

            textviewTitle = (TextView) itemView.findViewById(R.id.textViewItemName);
            // Each child view carries its holder as a tag, so code holding only the child view can
            // reach the row's fields and position through getTag.
            textviewTitle.setTag(this);
            textviewTime = (TextView) itemView.findViewById(R.id.textViewItemTime);
            textviewTime.setTag(this);
            imageviewState = (ImageView) itemView.findViewById(R.id.imageViewItemStatus);
            imageviewState.setTag(this);
            imageviewFavorites = (ImageView) itemView.findViewById(R.id.imageViewItemFavorites);
            imageviewFavorites.setTag(this);
            // The bell gets its own handlers, so a tap on it reports the bell view instead of the
            // row and the listener can tell the two apart.
            imageviewFavorites.setOnClickListener(this);
            imageviewFavorites.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchListener.onTouch(v, event);
            // Returning false leaves the event unconsumed, so the view's click handling still runs
            // and onClick fires.
            return false;
        }
    }
}
