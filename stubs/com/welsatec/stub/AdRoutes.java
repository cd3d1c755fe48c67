package com.welsatec.stub;

/**
 * Stand-in server endpoints of the Ad part.
 */
class AdRoutes {

    static void register(StubServer s) {
    }
}
