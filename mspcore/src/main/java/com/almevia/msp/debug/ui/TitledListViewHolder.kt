/*
 * Looks up a debug row's text and selection icon views once, then each bind shows the item's text
 * and shows the icon only for a selected item.
 */
package com.almevia.msp.debug.ui

import ai.themsp.mspcore.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almevia.msp.debug.state.AdDebugItemUiState

internal class TitledListViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView) {

    private val tvContent: TextView = convertView.findViewById(R.id.item_text)
    private val icSelect: ImageView = convertView.findViewById(R.id.item_selected)

    init {
        icSelect.visibility = View.INVISIBLE
    }

    fun bind(model: AdDebugItemUiState) {
        tvContent.text = model.text
        icSelect.visibility = if (model.selected) View.VISIBLE else View.INVISIBLE
        // Setting the listener on each bind replaces the one from an earlier bind, so a recycled
        // row reports the item it now shows.
        convertView.setOnClickListener {
            model.onSelect(model.text)
        }
    }
}
