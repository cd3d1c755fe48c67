package com.welsatec.stub;

/**
 * Stand-in server endpoints of the Operate part.
 */
class OperateRoutes {

    static void register(StubServer s) {
    }
}
