/*
 * Shows one folder's photos in a three-column grid and, when a photo is tapped, sends it to
 * PhotoCropActivity sized for the slot that SelectPhotosActivity is currently filling. The photo
 * list arrives as a serialized argument under "sub_images" and goes to SubPhotoAdapter, with this
 * fragment as its SelectionListener. A tap starts the crop screen with request code 1.
 * onActivityResult then writes the cropped file path into the current slot of
 * SelectPhotosActivity's static state and moves that activity's selectedPosition on by one.
 */
package com.torvolin.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.torvolin.AppController
import com.torvolin.activity.PhotoCropActivity
import com.torvolin.activity.SelectPhotosActivity
import com.torvolin.adapter.SubPhotoAdapter
import com.torvolin.listener.SelectionListener
import com.torvolin.model.Sub_Model_images
import com.torvolin.videostatusmaker.R

class PhotoGridFragment : Fragment(), SelectionListener {


    lateinit var imageRecyclerView: androidx.recyclerview.widget.RecyclerView
    lateinit var layoutManager: GridLayoutManager
    lateinit var folderNameView: TextView
    /**
     * Paths chosen elsewhere. Photos whose imagePath matches one of these are marked selected in
     * onViewCreated before the adapter is built.
     */
    private var selectedImages = ArrayList<Sub_Model_images>()
    private var photos = ArrayList<Sub_Model_images>()
    private var selectedCount = 0

    private var folderName = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.activity_photos, container, false)

        return rootView
    }


    private var rootView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageRecyclerView = view.findViewById(R.id.imageGrid)
        folderNameView = view.findViewById(R.id.folder_name)
        folderNameView.visibility = View.GONE
        layoutManager = GridLayoutManager(context!!, 3)
        imageRecyclerView.layoutManager = layoutManager
        // The argument list must hold at least one photo, because the folder name for the header
        // and the activity title is read from its first entry.
        photos = arguments!!.getSerializable("sub_images") as java.util.ArrayList<Sub_Model_images>
        folderName = photos[0].folderName
        folderNameView.text = folderName
        SelectPhotosActivity.titleView.setText(folderName)

        // Mark the photos that are already in the selection
        if (selectedImages.size > 0) {
            for (i in 0 until photos.size) {
                // Matching is by imagePath alone, and each matching pair adds one to
                // selectedCount.
                for (j in 0 until selectedImages.size) {
                    if (selectedImages[j].imagePath == photos[i].imagePath) {
                        photos[i].isSelected = true
                        selectedCount++

                    }
                }
            }
        }
        imageRecyclerView.adapter = SubPhotoAdapter(activity!!, photos, this)
    }

    override fun onItemSelected(
        view: View,
        model: Sub_Model_images,
        position: Int,
        selected: Boolean
    ) {

        // The crop screen opens only while selectedPosition still points at a slot in
        // imagesModels. The path and selected_list_size are saved to preferences either way.
        if (SelectPhotosActivity.selectedPosition < SelectPhotosActivity.imagesModels.size) {
            val intent = Intent(context, PhotoCropActivity::class.java)
            intent.putExtra("selected_image_path", model.imagePath)
            // The current slot's height and width are passed to PhotoCropActivity as Ints.
            intent.putExtra("height", SelectPhotosActivity.imagesModels.get(SelectPhotosActivity.selectedPosition).height.toInt())
            intent.putExtra("width", SelectPhotosActivity.imagesModels.get(SelectPhotosActivity.selectedPosition).width.toInt())
            startActivityForResult(intent, 1)
        }
        AppController.preferences
            .edit().putString("path", model.imagePath)
            .apply()

        AppController.preferences.edit().putInt("selected_list_size", selectedImages.size).apply()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the startActivityForResult call in onItemSelected. Other codes,
        // or a result that is not OK, change nothing.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // If any step throws, the steps after it are skipped and only the stack trace is
                // printed.
                try {
                    AppController.preferences.edit().putString("path", data!!.getStringExtra("FilePath"))
                        .apply()
                    (SelectPhotosActivity.imagesModels.get(SelectPhotosActivity.selectedPosition)).setImagePath(data.getStringExtra("FilePath"))
                    SelectPhotosActivity.imagesAdapter!!.notifyItemChanged(SelectPhotosActivity.selectedPosition)
                    SelectPhotosActivity.isImageUpdated = true
                    // Advancing stops at imagesModels.size. For example, with three slots and
                    // selectedPosition 2, a result moves it to 3, after which onItemSelected no
                    // longer opens the crop screen.
                    if (SelectPhotosActivity.selectedPosition < SelectPhotosActivity.imagesModels.size) {
                        SelectPhotosActivity.selectedPosition = SelectPhotosActivity.selectedPosition + 1
                    }
                    SelectPhotosActivity.imagesAdapter?.setSelectedPosition(SelectPhotosActivity.selectedPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }
}
