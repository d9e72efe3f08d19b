/*
 * Empty Serializable class with no fields or methods; it carries no data.
 */
package com.torvolin.model;

import java.io.Serializable;

public class VideoDetails implements Serializable {
}
