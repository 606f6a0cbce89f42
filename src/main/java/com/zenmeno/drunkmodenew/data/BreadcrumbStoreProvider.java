/*
 * A process-wide singleton that forwards saves and reads to one JsonFileBreadcrumbSource. Callers
 * pass a source on every getInstance call, but only the first is stored.
 */
package com.zenmeno.drunkmodenew.data;

import java.util.List;

/**
 * The one store of breadcrumbs in the app, in front of the source that keeps them.
 */
public class BreadcrumbStoreProvider {

    private static BreadcrumbStoreProvider instance;

    private final JsonFileBreadcrumbSource source;

    private BreadcrumbStoreProvider(JsonFileBreadcrumbSource source) {
        this.source = source;
    }

    /**
     * The source given on the first call is kept for the life of the process.
     */
    public static synchronized BreadcrumbStoreProvider getInstance(JsonFileBreadcrumbSource source) {
        // Synchronized, so two threads making the first call at once still create a single
        // instance.
        if (instance == null) {
            instance = new BreadcrumbStoreProvider(source);
        }
        return instance;
    }

    public void saveBreadcrumb(Breadcrumb breadcrumb) {
        source.addBreadcrumb(breadcrumb);
    }

    public List<Breadcrumb> getBreadcrumbs() {
        return source.readBreadcrumbs();
    }
}
