// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

/** The backend endpoints of one area of the app, registered on the stub. */
class FormsApi {
    private final BackendStub stub;

    FormsApi(BackendStub stub) {
        this.stub = stub;
    }
}
