package com.shentu.commonlib.serice;

import java.util.ServiceLoader;

/**
 * Finds the router that the main module registers in META-INF/services.
 */
public class STRouterUtil {

    private static STRouter router;

    public static synchronized STRouter getRouter() {
        if (router == null) {
            // The first registered implementation is cached for later calls. With none registered,
            // next() throws NoSuchElementException.
            router = ServiceLoader.load(STRouter.class).iterator().next();
        }
        return router;
    }
}
