/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.torvolin.model;

public class CategoryModel {
}
