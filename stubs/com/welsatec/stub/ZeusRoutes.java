package com.welsatec.stub;

/**
 * Stand-in server endpoints of the Zeus part.
 */
class ZeusRoutes {

    static void register(StubServer s) {
    }
}
