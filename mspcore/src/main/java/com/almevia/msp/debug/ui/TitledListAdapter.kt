/*
 * Feeds a RecyclerView one row per AdDebugItemUiState: each row is inflated from
 * titled_list_view_item, wrapped in a TitledListViewHolder and filled by its bind call. The list
 * sits in a mutable field that updateList replaces wholesale, so getItemCount and onBindViewHolder
 * always read the latest list.
 */
package com.almevia.msp.debug.ui

import ai.themsp.mspcore.R
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almevia.msp.debug.state.AdDebugItemUiState
import com.almevia.msp.util.Logger

/**
 * Adapter used in [TitledListView] to show the list of debug items
 */
internal class TitledListAdapter(private var itemList: List<AdDebugItemUiState>) :
    RecyclerView.Adapter<TitledListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitledListViewHolder {
        val convertView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.titled_list_view_item, parent, false)
        return TitledListViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: TitledListViewHolder, position: Int) {
        // A position outside the current list is only logged, so the holder keeps whatever it
        // showed before instead of throwing.
        if (position in itemList.indices) {
            val model: AdDebugItemUiState = itemList[position]
            holder.bind(model)
        } else {
            Logger.info("[Debugger] position out of bound in onBindViewHolder: $position is out of bound [0, ${itemList.size})")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: List<AdDebugItemUiState>) {
        itemList = list
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }

}
