/*
 * Callback through which an image list reports a tapped image with its position and selected flag.
 */
package com.torvolin.listener

import android.view.View
import com.torvolin.model.Sub_Model_images

interface SelectionListener {
    fun onItemSelected(view: View, image: Sub_Model_images, position: Int, selected: Boolean)

}
