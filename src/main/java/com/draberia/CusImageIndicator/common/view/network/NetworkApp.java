/*
 * Creates one single-thread executor on the first request and returns that same executor to every
 * later caller.
 */
package com.draberia.CusImageIndicator.common.view.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the image loader shared by the network image pages: one background thread on which the
 * pages download their pictures in turn.
 */
public class NetworkApp {
    private static Executor imageLoader;

    /**
     * Synchronized so two first callers cannot each create an executor.
     */
    public static synchronized Executor getImageLoader() {
        if (imageLoader == null) {
            imageLoader = Executors.newSingleThreadExecutor();
        }
        return imageLoader;
    }
}
