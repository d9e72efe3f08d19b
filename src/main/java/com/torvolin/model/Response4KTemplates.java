/*
 * Container with three empty nested classes; none has fields or methods.
 */
package com.torvolin.model;

public class Response4KTemplates {

    public static class Pivot {
    }

    public static class Templates {
    }

    public static class Data {
    }
}
