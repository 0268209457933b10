package com.renromex.attendance.api.response;

import java.io.Serializable;

/**
 * Only read back as the optional "appointment" extra of AddDocumentActivity, which uses none of
 * its members.
 */
public class Appointment implements Serializable {
}
