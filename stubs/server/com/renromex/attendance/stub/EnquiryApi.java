// Part of the stand-in for the app's backend server (see BackendStub).
package com.renromex.attendance.stub;

/** The backend endpoints of one area of the app, registered on the stub. */
class EnquiryApi {
    private final BackendStub stub;

    EnquiryApi(BackendStub stub) {
        this.stub = stub;
    }
}
