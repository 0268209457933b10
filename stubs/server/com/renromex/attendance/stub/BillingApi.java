// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

/** The backend endpoints of one area of the app, registered on the stub. */
class BillingApi {
    private final BackendStub stub;

    BillingApi(BackendStub stub) {
        this.stub = stub;
    }
}
