/*
 * Lists the device's images grouped by folder in a grid, with a camera tile first, and opens a
 * photo grid for a tapped folder. On each resume it checks both storage permissions: with them it
 * calls loadAlbums, which queries MediaStore newest first, builds one GalleryAlbums per folder in
 * the shared companion list and binds a new AlbumFolderAdapter to it; without them it shows the
 * allow-access frame. The frame's button and the permission result both lead back to loadAlbums
 * once access is granted. The camera tile starts a camera-only ImagePicker, while a folder passes
 * its photo list to a PhotoGridFragment added on top through the back stack.
 */
package com.torvolin.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.dhaval2404.imagepicker.ImagePicker
import com.torvolin.adapter.AlbumFolderAdapter
import com.torvolin.model.GalleryAlbums
import com.torvolin.model.Sub_Model_images
import com.torvolin.videostatusmaker.R
import java.io.File

class AlbumFoldersFragment : Fragment() {
    private var folderAdapter: AlbumFolderAdapter? = null
    private var folderGrid: GridView? = null
    /**
     * Receives every image read by loadAlbums and is emptied at the start of each load.
     */
    private val selectedImages = ArrayList<Sub_Model_images>();
    lateinit var rootView: View
    /**
     * Assigned in onViewCreated, which runs before onResume and the permission callback read it.
     */
    lateinit var allowAccessFrame: FrameLayout
    lateinit var allowAccessButton: TextView
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestStoragePermissions.
     */
    private val permissionRequestCode = 100


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> { // Checking whether user granted the permission or not.
                // Only the first result, WRITE_EXTERNAL_STORAGE in the order requested, decides;
                // an empty array, as when the request is interrupted, shows the access frame.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums()
                } else {
                    allowAccessFrame.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * The grid is rebuilt on every resume, so returning from the settings screen or another screen
     * reloads the albums.
     */
    override fun onResume() {
        super.onResume()
        if (hasStoragePermissions()) {
            loadAlbums()
        } else {
            allowAccessFrame.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        folderGrid = view.findViewById(R.id.gv_folder)
        allowAccessFrame = view.findViewById(R.id.allowAccessFrame)
        allowAccessButton = view.findViewById(R.id.allowAccessButton)
        folderGrid!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes cachedAlbums, the same list the adapter shows, so grid
                // positions and list indices match and index 0 is the camera tile.
                if (cachedAlbums[position].albumId == -1) {
                    // Camera entry: open the image picker
                    val imagePicker = ImagePicker.with(activity!!)
                    imagePicker.cameraOnly()
                    imagePicker.galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg", "image/webp", "image/bmp"))
                    imagePicker.start()
                } else {
                    val bundle = Bundle()
                    // The album's ArrayList of Sub_Model_images travels as a Serializable
                    // argument.
                    bundle.putSerializable("sub_images", cachedAlbums[position].albumPhotos)
                    val fragmentTransaction = fragmentManager!!.beginTransaction()
                    val photoGridFragment = PhotoGridFragment()
                    photoGridFragment.arguments = bundle
                    // add keeps this fragment underneath, and addToBackStack lets Back pop the
                    // photo grid to return here.
                    fragmentTransaction.add(
                        R.id.container,
                        photoGridFragment,
                        ""
                    ) // give your fragment container id in first parameter
                    fragmentTransaction.addToBackStack(photoGridFragment.toString())
                    fragmentTransaction.commit()
                }
            }
        })

        allowAccessButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (hasStoragePermissions()) {
                    loadAlbums()
                } else {
                    requestStoragePermissions()
                }
            }
        })


    }

    /**
     * The answer arrives later in onRequestPermissionsResult; the returned value carries no
     * result.
     */
    fun requestStoragePermissions(): Boolean { // Asking user for the permissions.

        requestPermissions(
                arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ), permissionRequestCode
        )
        return true
    }

    /**
     * Rebuilds cachedAlbums from MediaStore and binds a new adapter to it, also after an
     * exception.
     */
    fun loadAlbums() {
        var imagePathQuery: Cursor? = null
        try {
            // The shared companion list and selectedImages are emptied first so repeated loads do
            // not duplicate albums or images.
            cachedAlbums.clear()
            selectedImages.clear()
            allowAccessFrame.visibility = View.GONE
            val openCamera = GalleryAlbums()
            // -1 is the marker that AlbumFolderAdapter and the grid click handler treat as the
            // camera tile.
            openCamera.albumId = -1
            openCamera.name = "CAMERA NEW"
            openCamera.coverUri = ""
            cachedAlbums.add(openCamera)

            val imageColumns = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.TITLE
            )
            // Newest first, so each album's first photo, used by the adapter as its thumbnail, is
            // its newest image, and albums appear in order of their newest image.
            val imageOrderBy = (MediaStore.Images.Media.DATE_ADDED + " DESC")
            imagePathQuery = context!!.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
                null, null, imageOrderBy
            )
            val folderPathList = ArrayList<String>()
            // A null cursor or zero rows leaves only the camera tile in the list.
            if (imagePathQuery != null && imagePathQuery.count > 0) {
                if (imagePathQuery.moveToFirst()) {
                    var imageId: String
                    var imageData: String

                    val imageIdColumnIndex: Int = imagePathQuery.getColumnIndex(MediaStore.Images.Media._ID)
                    val imageDataColumnIndex: Int = imagePathQuery.getColumnIndex(MediaStore.Images.Media.DATA)
                    do {
                        imageId = imagePathQuery.getString(imageIdColumnIndex)
                        imageData = imagePathQuery.getString(imageDataColumnIndex)
                        val subModelImage = Sub_Model_images()
                        // Albums are keyed by the parent directory's name only, so two directories
                        // with the same name in different paths share one album.
                        subModelImage.folderName = File(imageData).parentFile.name
                        subModelImage.imagePath = imageData
                        subModelImage.title = imageData
                        subModelImage.imageId = imageId.toInt()
                        // folderPathList holds the folder names already seen; for example Camera,
                        // Camera, Screenshots yields the camera tile, a Camera album with 2 photos
                        // and a Screenshots album with 1.
                        if (folderPathList.contains(subModelImage.folderName)) {
                            for (i in cachedAlbums.indices) {
                                if (cachedAlbums[i].name == subModelImage.folderName) {
                                    // Images joining an existing album take its albumId as their
                                    // position.
                                    subModelImage.position = cachedAlbums[i].albumId
                                    cachedAlbums[i].albumPhotos.add(subModelImage)
                                    selectedImages.add(subModelImage)
                                    break
                                }
                            }
                        } else {
                            val album = GalleryAlbums()
                            // A new album takes its id from its first, newest, image, so real
                            // album ids come from MediaStore _ID values rather than -1.
                            album.albumId = subModelImage.imageId
                            subModelImage.position = subModelImage.imageId
                            album.name = subModelImage.folderName
                            album.coverUri = subModelImage.imagePath
                            album.albumPhotos.add(subModelImage)
                            selectedImages.add(subModelImage)
                            cachedAlbums.add(album)
                            folderPathList.add(subModelImage.folderName)
                        }
                    } while (imagePathQuery.moveToNext())
                }
            }
        } catch (e: Exception) {
            // Any failure is logged, and albums built before it remain and are still shown by the
            // finally block.
            Log.e("IMAGE PICKER", e.toString())
        } finally {
            // Closes the cursor also when it is empty or a row failed.
            imagePathQuery?.close()
            // A new adapter is created on every load instead of notifying the old one.
            folderAdapter = AlbumFolderAdapter(context!!, cachedAlbums)
            folderGrid!!.setAdapter(folderAdapter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_device, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun hasStoragePermissions(): Boolean {
        // A detached fragment has no context, so it counts as lacking permission.
        val ctx: Context = context ?: return false

        return (ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ctx.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    }

    companion object {
        /**
         * Shared by every instance of this fragment and kept past its lifetime; loadAlbums clears
         * it before each fill.
         */
        val cachedAlbums = ArrayList<GalleryAlbums>()
    }
}
