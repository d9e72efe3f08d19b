/*
 * Holds one photo's id, folder, current and original paths, grid position, selection flag and
 * title. It is Serializable so that lists of it can be passed through a Bundle.
 */
package com.torvolin.model

import java.io.Serializable

class Sub_Model_images : Serializable {
    var imageId: Int
    var folderName: String
    var imagePath: String

    constructor(
        id: Int,
        position: Int,
        folderName: String,
        imagePath: String,
        isSelected: Boolean,
        originalImagePath: String
    ) {
        this.position = position
        this.imageId = id
        this.folderName = folderName
        this.originalImagePath = originalImagePath
        this.imagePath = imagePath
        this.isSelected = isSelected
    }

    constructor() {
        imageId = 0
        isSelected = false
        imagePath = ""
        originalImagePath = ""
        folderName = ""
    }

    /**
     * These initializers run before either constructor body, so constructor arguments replace
     * them. Neither constructor sets title.
     */
    var position: Int = 0
    var isSelected: Boolean = false
    var originalImagePath: String = ""
    var title: String = ""
}
