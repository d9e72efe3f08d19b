/*
 * Holds one album's id, name, cover URI and photo list. Equality compares all four fields, and the
 * hash is built from the same four fields, so equal albums hash alike.
 */
package com.torvolin.model

class GalleryAlbums {
    var albumId = 0
    var name = ""
    var coverUri = ""
    var albumPhotos =
        ArrayList<Sub_Model_images>()

    constructor()
    constructor(
        albumId: Int,
        name: String,
        coverUri: String,
        albumPhotos: java.util.ArrayList<Sub_Model_images>
    ) {
        this.albumId = albumId
        this.name = name
        this.coverUri = coverUri
        this.albumPhotos = albumPhotos
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is GalleryAlbums) {
            // The photo lists are compared element by element with Sub_Model_images.equals. That
            // class does not override it, so lists match only when they hold the same photo
            // objects in the same order.
            return (this.albumId == other.albumId &&
                    this.name == other.name && this.coverUri == other.coverUri
                    && this.albumPhotos == other.albumPhotos)
        }

        return false


    }

    override fun toString(): String {
        return "GalleryAlbums(id=$albumId, name=$name, coverUri=$coverUri, albumPhotos=$albumPhotos)"
    }

    override fun hashCode(): Int {
        var result = albumId
        result = 31 * result + name.hashCode()
        result = 31 * result + coverUri.hashCode()
        result = 31 * result + albumPhotos.hashCode()
        return result
    }
}
