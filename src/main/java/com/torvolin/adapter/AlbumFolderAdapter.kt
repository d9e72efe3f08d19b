/*
 * Fills a grid with one row per album in the list it is given, showing the album name, its photo
 * count and its first photo loaded through Glide. An entry whose albumId is -1 is drawn as a
 * camera tile instead, with a fixed label, a camera icon and an empty count. Each getView call
 * inflates a fresh row and a fresh AlbumViewHolder, which is stored as the row's tag.
 */
package com.torvolin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvolin.model.GalleryAlbums
import com.torvolin.model.Sub_Model_images
import com.torvolin.videostatusmaker.R

class AlbumFolderAdapter(context: Context, albumList: ArrayList<GalleryAlbums>) :
    ArrayAdapter<GalleryAlbums>(context, R.layout.adapter_photosfolder, albumList) {
    /**
     * The same list object handed to ArrayAdapter, so getCount and getView read whatever the
     * caller has put into it.
     */
    private val albums: ArrayList<GalleryAlbums> = albumList
    private var holder = AlbumViewHolder()
    private val selectedImages = ArrayList<Sub_Model_images>();
    private var selectedCount = 0


    @androidx.annotation.NonNull
    override fun getView(position: Int, convertView: View?, @androidx.annotation.NonNull parent: ViewGroup): View {
        holder = AlbumViewHolder()
        val row: View
        // convertView is not reused, so every row is inflated anew on each call.
        row = LayoutInflater.from(context).inflate(R.layout.adapter_photosfolder, parent, false)
        holder.folderNameView = row.findViewById(R.id.tv_folder)
        holder.folderSizeView = row.findViewById(R.id.tv_folder2)
        holder.imageView = row.findViewById(R.id.iv_image)
        holder.totalCount = row.findViewById(R.id.tvTotalCount)
        row.tag = holder


        holder.folderNameView.text = albums[position].name
        holder.folderSizeView.text = "${albums[position].albumPhotos.size}"
        // An albumId of -1 marks the camera entry that the album loader puts at index 0; its name
        // is replaced by a fixed label.
        if (albums[position].albumId == -1) {
            holder.folderNameView.text = "Open Camera"
            holder.folderSizeView.text = ""
            // The camera icon is loaded without Glide's memory cache.
            val requestOptions: RequestOptions = RequestOptions()
                .skipMemoryCache(true)
            Glide.with(context).load(R.drawable.ic_camera_icon).apply(requestOptions).into(holder.imageView)


        } else {
            val requestOptions: RequestOptions = RequestOptions()
                .skipMemoryCache(true)

            // Requires at least one photo in the album, otherwise indexing 0 throws; albums built
            // by loadAlbums receive a photo when they are created.
            Glide.with(context).load(albums[position].albumPhotos[0].imagePath).apply(requestOptions).into(holder.imageView)

            if (selectedImages.size > 0) {
                selectedImages.clear()
            }
            selectedCount = 0
            if (selectedImages.size > 0) {
                for (j in albums[position].albumPhotos.indices) {
                    for (i in selectedImages.indices) {
                        if (selectedImages[i].imagePath.equals(albums[position].albumPhotos[j].imagePath)) {
                            selectedCount++
                        }
                    }
                }
            }
            if (selectedCount != 0) {
                holder.totalCount.visibility = View.VISIBLE
                holder.totalCount.text = "$selectedCount"
            } else {
                holder.totalCount.visibility = View.GONE
            }
        }

        return row
    }

    override fun getCount(): Int {
        return albums.size;
    }

    override fun getViewTypeCount(): Int {
        // BaseAdapter needs at least one view type, so an empty list still reports 1; with 5
        // albums this returns 5.
        return if (albums.size > 0) albums.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Its lateinit fields are assigned in getView before they are read; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    class AlbumViewHolder {
        lateinit var folderNameView: TextView
        lateinit var folderSizeView: TextView

        lateinit var imageView: ImageView
        lateinit var totalCount: TextView

    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

}
