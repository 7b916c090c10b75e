/*
 * Inflates one item_lineup row per holder and fills it in bindItem, which the RecyclerView calls
 * again each time the holder is reused for another artist.
 */
package nl.dalravan.app.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import nl.dalravan.app_core.models.Artist
import nl.dalravan.dalravan_android.R

/**
 * A lineup row: the artist's avatar, name and genres. A tap hands the artist to onClickListener.
 */
class LineupVH(parent: ViewGroup, private val onClickListener: (Artist) -> Unit) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lineup, parent, false)) {

    private val avatarView: ImageView = itemView.findViewById(R.id.avatarView)
    private val titleView: TextView = itemView.findViewById(R.id.titleView)
    private val genreView: TextView = itemView.findViewById(R.id.genreView)

    fun bindItem(artist: Artist) {
        titleView.text = artist.name
        genreView.text = artist.genreString
        // Glide.with(itemView) ties the load to the view's lifecycle, and loading into a reused
        // ImageView replaces its earlier request.
        Glide.with(itemView).load(artist.avatar).circleCrop().into(avatarView)
        // Reset on every bind, so a recycled row reports the artist it now shows.
        itemView.setOnClickListener { onClickListener(artist) }
    }
}
