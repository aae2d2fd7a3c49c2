/*
 * Shows a list of strings as a single-selection list in which only the row at the selected
 * position is drawn selected. A tap goes from the row view to its holder, which reports its
 * adapter position to a listener the adapter creates. That listener stores the position and
 * rebinds every row so the highlight moves. It then passes the position to the caller's
 * AdapterView listener with a null parent. setClickPosition selects programmatically and notifies
 * the caller the same way, but does not rebind.
 */
package com.lanvaria.normalwifi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.util.Dbug;

import java.util.List;

public class PolicyAdatper extends RecyclerView.Adapter<PolicyAdatper.PolicyViewHold> {
    /**
     * Held by reference, not copied, so clearData empties the caller's list; it must not be null,
     * since getItemCount reads its size.
     */
    private List<String> mDatasList;
    private Context mContext;
    /**
     * Selected row, starting at the first.
     */
    private int mPosition = 0;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Most recently created holder, replaced on each onCreateViewHolder call.
     */
    PolicyViewHold holder;


    public PolicyAdatper(Context context, List<String> datasList , AdapterView.OnItemClickListener onItemClickListener) {
        mContext = context;
        mDatasList = datasList;
        inflater = LayoutInflater.from(mContext);
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatasList.size();
    }

    @Override
    public PolicyViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_policy_dialog, parent, false);
        holder = new PolicyViewHold(view, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = holder.getLayoutPosition();
                // The position passed in by the clicked holder is what is kept as the selection.
                mPosition = position;
                Dbug.i("PolicyAdatper" , "getLayoutPosition= " + holder.getLayoutPosition());
                Dbug.i("PolicyAdatper" , "mPosition= " + mPosition);
                // Rebinding every row clears the old highlight and sets the new one.
                notifyDataSetChanged();
                if(mOnItemClickListener != null) {
                    // getItemId is not overridden, so the id passed on is RecyclerView.NO_ID.
                    mOnItemClickListener.onItemClick(null, view, mPosition,getItemId(mPosition));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PolicyViewHold holder, int position) {
        String policyKey = mDatasList.get(position);
        holder.tvPolicyName.setText(policyKey);
        // Only the selected row's text view is marked selected, which its drawable states can
        // style.
        if(position == mPosition) {
            Dbug.i("PolicyAdatper" , "position= " + position);
            holder.tvPolicyName.setSelected(true);
        } else {
            holder.tvPolicyName.setSelected(false);
        }
    }


    /**
     * Swaps in a new list and redraws; the selected position is kept, so it may now point at a
     * different string.
     */
    public void setmDatasList(List<String> datasList) {
        this.mDatasList = datasList;
        notifyDataSetChanged();
    }

    public void clearData() {
        // The RecyclerView is not notified here.
        mDatasList.clear();
    }

    /**
     * The caller's listener receives null for both the parent and the view.
     */
    public void setClickPosition(int position) {
        this.mPosition = position;
        if(mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null,null, mPosition,getItemId(mPosition));
        }
    }

    static class PolicyViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvPolicyName;
        private AdapterView.OnItemClickListener mOnItemClickListener;

        /**
         * Without a listener, taps on this holder do nothing.
         */
        public PolicyViewHold(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        public PolicyViewHold(@NonNull View itemView, AdapterView.OnItemClickListener listener) {
            super(itemView);
            mOnItemClickListener = listener;
            initView(itemView);
        }

        private void initView(View view) {
            tvPolicyName = view.findViewById(R.id.tv_policy_key);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Reports the adapter position, so the listener sees the row's place in the
                // current data.
                mOnItemClickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }
    }


}
