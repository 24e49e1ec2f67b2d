/*
 * Lists game thumbnails from a list of Content and opens GamePlayActivity for the tapped game.
 * onCreateViewHolder inflates game_item, and MyView looks up its image view. onBindViewHolder
 * loads the thumbnail with Glide and sets a click listener that checks connectivity before passing
 * the item's content as the "link" extra.
 */
package com.rennofen.realcarsarenapro.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.rennofen.realcarsarenapro.R
import com.rennofen.realcarsarenapro.activities.GamePlayActivity
import com.rennofen.realcarsarenapro.models.Content
import com.rennofen.realcarsarenapro.singletones.Constants
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl

class GameAdapter(var context: Context, private val contentArrayList: ArrayList<Content>) : RecyclerView.Adapter<GameAdapter.MyView>() {
    inner class MyView(view: View?) : RecyclerView.ViewHolder(view!!) {
        var mImageViewGame: ImageView = itemView.findViewById(R.id.image_game)
    }

    override fun getItemCount(): Int {
        return contentArrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameAdapter.MyView {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.game_item, parent, false)
        return MyView(v)
    }

    override fun onBindViewHolder(holder: GameAdapter.MyView, position: Int) {
        // The position is read once here and captured by the click listener below, so a tap opens
        // the item bound at this moment.
        val adapterPosition = holder.adapterPosition
        try {
            Glide.with(context).asBitmap().load(GlideUrl(contentArrayList[adapterPosition].thumbnail)).into(holder.mImageViewGame)
        }catch (e : Exception){ Glide.with(context).clear(holder.mImageViewGame) }
        holder.mImageViewGame.setOnClickListener {
            // Offline taps only show a toast and start nothing.
            if(Constants.isConnectedToInternet(context)) {
                val intent = Intent(context, GamePlayActivity::class.java)
                intent.putExtra("link", contentArrayList[adapterPosition].content)
                context.startActivity(intent)
            } else Toast.makeText(context, "Please check internet", Toast.LENGTH_LONG).show()
        }
    }


}
