/*
 * Inflates a layout that holds a title and a list of debug items, then configures the list so it
 * does not scroll vertically and draws an inset one-pixel divider between rows. The title and
 * divider come from the view's XML attributes and resources during construction, and setList later
 * hands the items to the adapter.
 */
package com.almevia.msp.debug.ui

import ai.themsp.mspcore.R
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almevia.msp.debug.state.AdDebugItemUiState

/**
 * View that shows a titled list of debug items.
 */
class TitledListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = 0
) : LinearLayout(context, attributeSet, defStyleRes) {

    private val tvTitle: TextView
    private val recyclerView: RecyclerView
    private lateinit var insetDivider: InsetDrawable
    private val adapter: TitledListAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.titled_list_view, this, true)

        tvTitle = findViewById(R.id.titled_list_view_title)
        recyclerView = findViewById(R.id.titled_list_view_recycler)
        // Returning false from canScrollVertically keeps the list from scrolling vertically.
        recyclerView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        adapter = TitledListAdapter(emptyList())
        recyclerView.adapter = adapter
        // This must run before the divider decoration is built, because it assigns the lateinit
        // insetDivider and reading it earlier would throw.
        handleCustomAttrs(attributeSet)
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(insetDivider)
        recyclerView.addItemDecoration(itemDecoration)
    }

    private fun handleCustomAttrs(attributeSet: AttributeSet?) {
        val array: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TitledListView, 0, 0)
        val title = array.getString(R.styleable.TitledListView_title)
        tvTitle.text = title

        val dividerColor = array.resources.getColor(R.color.divider_color)
        // A ColorDrawable has no height of its own; the divider is one pixel high.
        val divider = object : ColorDrawable(dividerColor) { override fun getIntrinsicHeight() = 1 }
        val insetDividerSize =
            array.resources.getDimensionPixelOffset(R.dimen.divider_inset)
        // Only the left side is inset, by divider_inset pixels, so each divider starts indented
        // and runs to the right edge.
        insetDivider = InsetDrawable(divider, insetDividerSize, 0, 0, 0)
        array.recycle()
    }

    /**
     * The adapter starts with an empty list, so no rows show until this is called.
     */
    fun setList(list: List<AdDebugItemUiState>) {
        adapter.updateList(list)
    }
}
