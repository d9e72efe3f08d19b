/*
 * Container with four empty nested classes, none with fields or methods.
 */
package com.torvolin.model;

public class ResponseFeedBack {

    public static class Video {
    }

    public static class StaticInputs {
    }

    public static class TemplateImages {
    }

    public static class Texts {
    }
}
