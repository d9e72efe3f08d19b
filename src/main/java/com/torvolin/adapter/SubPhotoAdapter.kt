/*
 * Shows a list of image paths as RecyclerView thumbnails, loaded through Glide as 200-pixel
 * center-cropped images with full disk caching and a cross-fade. A tap passes the tapped image and
 * its position to the SelectionListener with selected set to false, and a long press opens a
 * borderless dialog showing the whole image. onCreateViewHolder records the parent's Context in a
 * field that onBindViewHolder and the long-press handler use, so binding relies on a holder having
 * been created first.
 */
package com.torvolin.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.torvolin.utils.SquareLayout
import com.torvolin.listener.SelectionListener
import com.torvolin.model.Sub_Model_images
import com.torvolin.videostatusmaker.R

/**
 * activity may be null at construction, but the long-press dialog needs it non-null.
 */
class SubPhotoAdapter(
    private val activity: Activity?,
    private val items: ArrayList<Sub_Model_images>,private val listener: SelectionListener
) : RecyclerView.Adapter<SubPhotoAdapter.ImageViewHolder>() {

    /**
     * Null until the first onCreateViewHolder call stores the parent's Context.
     */
    private var context: Context? = null
    fun getListener():SelectionListener{
        return listener
    }
    fun getItems():ArrayList<Sub_Model_images>{
        return items
    }
    fun getActivity():Activity?{
        return activity
    }
    fun getContext():Context?{
        return context
    }
    /**
     * Using the position as the view type gives each position its own type, so RecyclerView only
     * reuses a holder for the same position it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun onBindViewHolder(@androidx.annotation.NonNull holder: ImageViewHolder, position: Int) {

        // override(200) asks for a 200 by 200 pixel target that centerCrop fills, and
        // DiskCacheStrategy.ALL caches both the source and the resized data on disk.
        Glide.with(context!!).load(items[position].imagePath).apply(RequestOptions().centerCrop().override(200)
            .diskCacheStrategy(DiskCacheStrategy.ALL))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.getImageView()!!)

        // Returning true consumes the long press, so the click listener does not also fire.
        holder.getImageView()!!.setOnLongClickListener {
            val dialog = Dialog(activity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.detailedimage)
            // A transparent window background leaves only the layout's contents visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            Glide.with(context!!).load(items[position].imagePath)
                .into(dialog.findViewById<ImageView>(R.id.bigimage))
            dialog.show()
            true
        }
        // position is captured at bind time, and items[position] is read when the tap happens.
        holder.getImageView()!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener.onItemSelected(view, items[position], position, false)
                }
            }
        })

    }

    override fun onCreateViewHolder(@androidx.annotation.NonNull parent: ViewGroup, viewType: Int): ImageViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_sub_photos, parent, false)
        return ImageViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The image view is looked up once when the holder is created and then reused for every bind.
     */
    class ImageViewHolder(@androidx.annotation.NonNull v: View) : RecyclerView.ViewHolder(v) {
        private var imageView: ImageView?

        fun getImageView(): ImageView? {
            return imageView
        }

        init {
            imageView = v.findViewById(R.id.iv_image)
            val frame: SquareLayout = v.findViewById(R.id.frame)

        }
    }
}
