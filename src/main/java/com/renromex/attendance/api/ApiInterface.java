/*
 * Declares the Retrofit service for the app's backend: each method maps to one POST endpoint
 * resolved against the base URL of the Retrofit instance that creates it. Each returns a Call that
 * sends nothing until execute or enqueue runs. Every method except the two multipart uploads sends
 * a form-url-encoded body, and most take the access key as an AccessKey field. Field names are
 * sent verbatim and differ in case between endpoints, for example memberId, Member_Id, Member_ID
 * and memberid, so each must keep its exact spelling. Many endpoints share response classes,
 * MobileNumberValidationResponse most often.
 */
package com.renromex.attendance.api;

import com.renromex.attendance.api.response.AddBillResponse;
import com.renromex.attendance.api.response.AddMemberResponse;
import com.renromex.attendance.api.response.AppointmentExpDateResponse;
import com.renromex.attendance.api.response.AppointmentFieldResponse;
import com.renromex.attendance.api.response.AppointmentResponse;
import com.renromex.attendance.api.response.ApptSerVarResponse;
import com.renromex.attendance.api.response.CheckVersionResponse;
import com.renromex.attendance.api.response.CountryCodeResponse;
import com.renromex.attendance.api.response.CouponCodeResponse;
import com.renromex.attendance.api.response.DocumentResponse;
import com.renromex.attendance.api.response.EnquiryDataResponse;
import com.renromex.attendance.api.response.FormResponse;
import com.renromex.attendance.api.response.GetBookingAmountResponse;
import com.renromex.attendance.api.response.MerchandiseListResponse;
import com.renromex.attendance.api.response.MerchandiseOfferedListResponse;
import com.renromex.attendance.api.response.MobileNumberValidationResponse;
import com.renromex.attendance.api.response.ReferredByResponse;
import com.renromex.attendance.api.response.RequestTypeResponse;
import com.renromex.attendance.api.response.SerVarDetResponse;
import com.renromex.attendance.api.response.ServicesResponse;
import com.renromex.attendance.api.response.ServicesSpinnerResponse;
import com.renromex.attendance.api.response.StaffListResponse;
import com.renromex.attendance.api.response.StaffLoginResponse;
import com.renromex.attendance.api.response.TermsAndConditionsResponse;
import com.renromex.attendance.api.response.TrialClassResponse;
import com.renromex.attendance.api.response.TrialListResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiInterface {

    /**
     * This is the shape of the simplest lookups, which send only the access key; getServices,
     * getStaff, getRequestTypes, getEnquiryService and verifyPayLink follow it.
     */
    @FormUrlEncoded
    @POST("Ctrycode")
    Call<CountryCodeResponse> getcountryCode(@Field("AccessKey") String accesskey
    );

    /**
     * The caller chooses the endpoint name at run time. Retrofit percent-encodes the replacement,
     * so a value such as a/b goes out as a%2Fb and not as a nested path. Annotations, not argument
     * order, decide which values go into the path and which into the body.
     */
    @FormUrlEncoded
    @POST("{url}")
    Call<MobileNumberValidationResponse> mobileNumberValidation(@Field("AccessKey") String accesskey,
                                                                @Field("Mobile_No") String mobileNo,
                                                                @Path("url") String url, @Field("Type") String type,
                                                                @Field("ccode") String ccode
    );

    @FormUrlEncoded
    @POST("staffLogin")
    Call<StaffLoginResponse> staffLogin(@Field("AccessKey") String accesskey,
                                        @Field("email") String email,
                                        @Field("password") String password,
                                        @Field("staffId") String staffId,
                                        @Field("jobId") String jobId
    );

    @FormUrlEncoded
    @POST("versionConfiguration")
    Call<CheckVersionResponse> checkVersion(@Field("AccessKey") String accesskey,
                                            @Field("Flag") String flag
    );

    /**
     * Returns the same response class as getServicesSpinner but spells the member key memberId,
     * where the next method uses Member_Id.
     */
    @FormUrlEncoded
    @POST("Gettaxpaymentmodedropdown")
    Call<ServicesSpinnerResponse> getBillSpinner(@Field("AccessKey") String accesskey,
                                                 @Field("memberId") String memberId
    );

    @FormUrlEncoded
    @POST("Getservicebilldropdown")
    Call<ServicesSpinnerResponse> getServicesSpinner(@Field("AccessKey") String accesskey,
                                                     @Field("Service_Variation_Id") String serviceVariationId,
                                                     @Field("Member_Id") String memberId
    );

    @FormUrlEncoded
    @POST("Getservicedetail")
    Call<ServicesResponse> getServices(@Field("AccessKey") String accesskey
    );

    /**
     * Shares the Appointment_Type, Date_Time, Appoint_Mode_Type, Recurring_Repeat_Type and
     * Week_Days keys and the response class with saveAppointment.
     */
    @FormUrlEncoded
    @POST("getAppointmentExpiryDate")
    Call<AppointmentExpDateResponse> getAppointmentExpDate(@Field("AccessKey") String accesskey,
                                                           @Field("Appointment_Type") String appointmentType,
                                                           @Field("Service_Id") String serviceId,
                                                           @Field("Date_Time") String dateTime,
                                                           @Field("Appoint_Mode_Type") String appointModeType,
                                                           @Field("Recurring_Repeat_Type") String recurringRepeatType,
                                                           @Field("Week_Days") String weekDays
    );

    /**
     * Returns the generic message-bearing response rather than a dedicated class, so callers read
     * the result from that shared type.
     */
    @FormUrlEncoded
    @POST("Getserviceexpirydate")
    Call<MobileNumberValidationResponse> getExpirationDate(@Field("AccessKey") String accesskey,
                                                           @Field("Service_Variation_Id") String serviceVariationId,
                                                           @Field("Start_Date") String startDate
    );

    /**
     * Spells the country code key Ccode, while the other endpoints send ccode, and the names must
     * match the server exactly.
     */
    @FormUrlEncoded
    @POST("Getcustomerid")
    Call<AddMemberResponse> addMember(@Field("AccessKey") String accesskey,
                                      @Field("First_Name") String firstName,
                                      @Field("Ccode") String cCode,
                                      @Field("Mail") String mail,
                                      @Field("Mobile") String mobile,
                                      @Field("Gender") String gender
    );

    @FormUrlEncoded
    @POST("Stafflist")
    Call<StaffListResponse> getStaff(@Field("AccessKey") String accesskey
    );

    /**
     * Primitive fields are sent as their string form, so discountAmount 12.5 becomes "12.5" and
     * couponId 0 becomes "0". Because primitives cannot be null, these three keys are always in
     * the body.
     */
    @FormUrlEncoded
    @POST("Bookservice")
    Call<MobileNumberValidationResponse> bookService(@Field("AccessKey") String accesskey,
                                                     @Field("member_id") String memberId,
                                                     @Field("Services_Variation_ID") String servicesVariationId,
                                                     @Field("startdate") String startDate,
                                                     @Field("couponreason") String couponReason,
                                                     @Field("couponUseId") int couponUseId,
                                                     @Field("couponId") int couponId,
                                                     @Field("discountAmount") double discountAmount
    );

    /**
     * Shares AddBillResponse with saveBill but sends fixed fields instead of a map, with the
     * member key spelled Member_ID.
     */
    @FormUrlEncoded
    @POST("Billservice")
    Call<AddBillResponse> billService(@Field("AccessKey") String accesskey,
                                      @Field("Services_Variation_ID") String servicesVariationId,
                                      @Field("startdate") String startDate,
                                      @Field("Member_ID") String memberId
    );

    /**
     * This method has seventeen adjacent fields, many of them Strings, and they are bound by
     * annotation. Two String arguments passed in swapped order therefore still compile and are
     * sent under the wrong keys. memberId, billId and addBill are ints and are always sent.
     */
    @FormUrlEncoded
    @POST("addAppointment")
    Call<AppointmentExpDateResponse> saveAppointment(@Field("AccessKey") String accesskey,
                                                     @Field("Appointment_Type") String appointmentType,
                                                     @Field("Date_Time") String dateTime,
                                                     @Field("Appoint_Mode_Type") String appointModeType,
                                                     @Field("Recurring_Repeat_Type") String recurringRepeatType,
                                                     @Field("Week_Days") String weekDays,
                                                     @Field("Week_Days_Id") String weekDaysId,
                                                     @Field("Date_List") String dateList,
                                                     @Field("Member_id") int memberId,
                                                     @Field("Member_Name") String memberName,
                                                     @Field("Message") String message,
                                                     @Field("Staff_Id") String staffId,
                                                     @Field("Staff_Name") String staffName,
                                                     @Field("Appointment_Tag") String appointmentTag,
                                                     @Field("Appointment_Category") String appointmentCategory,
                                                     @Field("Service_Variation_Id") String serviceVariationId,
                                                     @Field("Billid") int billId,
                                                     @Field("Add_Bill") int addBill
    );

    /**
     * The lowercase memberid here differs from Member_Id elsewhere, and all three int values are
     * always present in the body.
     */
    @FormUrlEncoded
    @POST("getAppointmentCustomization")
    Call<AppointmentFieldResponse> getAppointmentFields(@Field("AccessKey") String accesskey,
                                                        @Field("memberid") int memberid,
                                                        @Field("BillId") int billId,
                                                        @Field("Appointment_Status") int appointmentStatus
    );

    @FormUrlEncoded
    @POST("getAppointmentServiceVariation")
    Call<ApptSerVarResponse> getApptSerVar(@Field("AccessKey") String accesskey,
                                           @Field("serviceId") String serviceId
    );

    /**
     * Mixes int identifiers with a String serviceId, so the caller must convert each value to the
     * type its parameter declares.
     */
    @FormUrlEncoded
    @POST("Getservicevariationdetail")
    Call<SerVarDetResponse> getSerVarDet(@Field("AccessKey") String accesskey,
                                         @Field("memberId") int memberId,
                                         @Field("serviceId") String serviceId,
                                         @Field("serviceVariationId") int serviceVariationId
    );

    /**
     * Paging is sent as an int Page_No here, while the merchandise endpoints pass pageNo as a
     * String.
     */
    @FormUrlEncoded
    @POST("viewAppointment")
    Call<AppointmentResponse> getAppointmentDetails(@Field("AccessKey") String accesskey,
                                                    @Field("Member_Id") String memberId,
                                                    @Field("Page_No") int pageNo,
                                                    @Field("Filter") String filter
    );

    /**
     * AccessKey is the fourth parameter, not the first, so callers must pass the key last.
     * Retrofit writes the form fields in parameter order.
     */
    @FormUrlEncoded
    @POST("Formcustomization")
    Call<FormResponse> getForms(@Field("Type") int type,
                                @Field("editId") String editId,
                                @Field("Flag") int flag,
                                @Field("AccessKey") String accesskey
    );

    /**
     * The endpoint name and the whole body come from the caller, so the map must include AccessKey
     * itself. Retrofit rejects a null map, key or value with an IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("{url}")
    Call<MobileNumberValidationResponse> saveForm(@Path("url") String url,
                                                  @FieldMap Map<String, String> fieldMap
    );

    @FormUrlEncoded
    @POST("EnquireNow")
    Call<MobileNumberValidationResponse> enquireNow(@FieldMap Map<String, String> fieldMap
    );

    /**
     * Sends only the key and a date under the Trail_Class_Date field and returns
     * TrialClassResponse.
     */
    @FormUrlEncoded
    @POST("TrailClass")
    Call<TrialClassResponse> getTrialClass(@Field("AccessKey") String accesskey,
                                           @Field("Trail_Class_Date") String Trail_Class_Date
    );

    /**
     * The bill body comes entirely from the caller's map, and it shares AddBillResponse with
     * billService.
     */
    @FormUrlEncoded
    @POST("Addbill")
    Call<AddBillResponse> saveBill(@FieldMap Map<String, String> fieldMap
    );

    @FormUrlEncoded
    @POST("Terms_And_Conditions")
    Call<TermsAndConditionsResponse> getTermsAndConditions(@Field("AccessKey") String accesskey,
                                                           @Field("Member_Id") String memberId
    );

    @FormUrlEncoded
    @POST("GetDocumentDetails")
    Call<DocumentResponse> getDocumentDetails(@Field("AccessKey") String accesskey,
                                              @Field("Member_Id") String memberId
    );

    /**
     * Sends image references as plain form strings, unlike the multipart methods below that upload
     * file content.
     */
    @FormUrlEncoded
    @POST("uploadProfile")
    Call<MobileNumberValidationResponse> uploadProfile(@Field("AccessKey") String accesskey,
                                                       @Field("memberid") String memberId,
                                                       @Field("Profile_Image") String profileImage,
                                                       @Field("Sign_Image") String signImage
    );

    /**
     * A MultipartBody.Part carries its own name and headers, so the annotation names nothing. The
     * caller builds the part, for example with MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST("appfileupload.aspx")
    Call<MobileNumberValidationResponse> sendImage(@Part MultipartBody.Part profileImage
    );

    /**
     * Posts to the same endpoint as sendImage but with two named parts. Retrofit adds form-data
     * names "name" and "fdisksts", taken from the annotations, to the RequestBody values.
     */
    @Multipart
    @POST("appfileupload.aspx")
    Call<MobileNumberValidationResponse> sendProfileImage(@Part("name") RequestBody name,
                                                          @Part("fdisksts") RequestBody fdiskStatus
    );

    @FormUrlEncoded
    @POST("Memberrequesttype")
    Call<RequestTypeResponse> getRequestTypes(@Field("AccessKey") String accesskey
    );

    /**
     * Type is an int request type sent alongside free-text Details.
     */
    @FormUrlEncoded
    @POST("Memberchangerequest")
    Call<MobileNumberValidationResponse> sendChangeRequestTypes(@Field("AccessKey") String accesskey,
                                                                @Field("Member_Id") String memberId,
                                                                @Field("Type") int type,
                                                                @Field("Details") String details
    );

    /**
     * The key string is sent exactly as written in the annotation and must match the server.
     */
    @FormUrlEncoded
    @POST("Memberreferedby")
    Call<ReferredByResponse> referredByRequest(@Field("AccessKey") String accesskey,
                                               @Field("Refferal_Name") String name
    );

    /**
     * Mobile number plus ccode is the lookup pair that getTrail, sendMobileOtp and verifyMobileOtp
     * also use.
     */
    @FormUrlEncoded
    @POST("MobilecheckingEnq")
    Call<EnquiryDataResponse> getEnquiryData(@Field("AccessKey") String accesskey,
                                             @Field("Mobile_No") String mobileNo,
                                             @Field("ccode") String ccode
    );

    /**
     * Returns the same StaffListResponse class as getStaff, so both are parsed by one model.
     */
    @FormUrlEncoded
    @POST("getEnquiryService")
    Call<StaffListResponse> getEnquiryService(@Field("AccessKey") String accesskey
    );

    @FormUrlEncoded
    @POST("getServiceFee")
    Call<GetBookingAmountResponse> getBookingAmount(@Field("AccessKey") String accesskey,
                                                    @Field("memberId") String memberId,
                                                    @Field("serviceId") String serviceId,
                                                    @Field("serviceVariationId") String serviceVariationId
    );

    @FormUrlEncoded
    @POST("sendInvoice")
    Call<MobileNumberValidationResponse> sendInvoice(@Field("AccessKey") String accesskey,
                                                     @Field("invoiceType") String invoiceType,
                                                     @Field("memberId") String memberId,
                                                     @Field("billId") String billId,
                                                     @Field("billPaidId") String billPaidId
    );

    /**
     * Returns the TrialListResponse whose TrailClass items feed TrialListAdapter.
     */
    @FormUrlEncoded
    @POST("getTrail")
    Call<TrialListResponse> getTrail(@Field("AccessKey") String accesskey,
                                     @Field("mobileNo") String mobileNo,
                                     @Field("ccode") String ccode
    );

    /**
     * TrialListAdapter.startTrial passes the TrailClass getters straight into these int
     * parameters, so the getter types must stay compatible. All five ints are always sent.
     */
    @FormUrlEncoded
    @POST("startTrail")
    Call<MobileNumberValidationResponse> startTrail(@Field("AccessKey") String accesskey,
                                                    @Field("trailId") int trailId,
                                                    @Field("typ") int typ,
                                                    @Field("memberId") int memberId,
                                                    @Field("memberName") String memberName,
                                                    @Field("staffId") int staffId,
                                                    @Field("enquiryId") int enquiryId
    );

    /**
     * Sends only a subject and a message, with no access key.
     */
    @FormUrlEncoded
    @POST("SendErrMail")
    Call<MobileNumberValidationResponse> sendErrMail(@Field("Subject") String sub,
                                                     @Field("Message") String msg
    );

    /**
     * typ is an int sent with a free-form memberDetail string and a country code.
     */
    @FormUrlEncoded
    @POST("sendPaylink")
    Call<MobileNumberValidationResponse> sendPayLink(@Field("AccessKey") String accesskey,
                                                     @Field("memberDetail") String memberDetail,
                                                     @Field("typ") int typ,
                                                     @Field("ccode") String ccode
    );

    @FormUrlEncoded
    @POST("verifyPayLink")
    Call<MobileNumberValidationResponse> verifyPayLink(@Field("AccessKey") String accesskey
    );

    /**
     * Pairs with sendMobileOtp and uses the same mobileNo and ccode keys, adding the otp entered
     * by the user.
     */
    @FormUrlEncoded
    @POST("verifyMobileOtp")
    Call<MobileNumberValidationResponse> verifyMobileOtp(@Field("AccessKey") String accesskey,
                                                         @Field("mobileNo") String mobileNo,
                                                         @Field("otp") String otp,
                                                         @Field("ccode") String ccode
    );

    @FormUrlEncoded
    @POST("sendMobileOtp")
    Call<MobileNumberValidationResponse> sendMobileOtp(@Field("AccessKey") String accesskey,
                                                       @Field("mobileNo") String mobileNo,
                                                       @Field("ccode") String ccode
    );

    /**
     * Takes explicit start and end dates. setFreezeWithExtension below instead takes a freezeId
     * and a docName.
     */
    @FormUrlEncoded
    @POST("FreezeBill")
    Call<MobileNumberValidationResponse> setFreeze(@Field("AccessKey") String accesskey,
                                                   @Field("billId") String billId,
                                                   @Field("memberId") String memberId,
                                                   @Field("freezeStartDate") String freezeStartDate,
                                                   @Field("freezeEndDate") String freezeEndDate,
                                                   @Field("freezeReason") String freezeReason
    );

    /**
     * pageNo is a String here, so the caller formats the page number itself.
     */
    @FormUrlEncoded
    @POST("merchandiseDetails")
    Call<MerchandiseListResponse> getMerchandiseDetails(@Field("AccessKey") String accesskey,
                                                        @Field("pageNo") String pageNo
    );

    @FormUrlEncoded
    @POST("addMerchandiseOffer")
    Call<MobileNumberValidationResponse> addMerchandiseOffer(@Field("AccessKey") String accesskey,
                                                             @Field("memberId") String memberId,
                                                             @Field("productId") String productId
    );

    /**
     * Lists offers for one member with the same String paging as getMerchandiseDetails.
     */
    @FormUrlEncoded
    @POST("viewMerchandiseOffer")
    Call<MerchandiseOfferedListResponse> viewMerchandiseOffer(@Field("AccessKey") String accesskey,
                                                              @Field("memberId") String memberId,
                                                              @Field("pageNo") String pageNo
    );

    /**
     * Lowercase keys name, ccode, mail and mobile differ from addMember's First_Name, Ccode, Mail
     * and Mobile.
     */
    @FormUrlEncoded
    @POST("AddSuspect")
    Call<MobileNumberValidationResponse> addSuspect(@Field("AccessKey") String accesskey,
                                                    @Field("name") String name,
                                                    @Field("ccode") String ccode,
                                                    @Field("mail") String mail,
                                                    @Field("mobile") String mobile
    );

    /**
     * pluginType is an int and is always sent, while a null String argument drops that key.
     */
    @FormUrlEncoded
    @POST("applyCouponCode")
    Call<CouponCodeResponse> applyCouponCode(@Field("AccessKey") String accesskey,
                                             @Field("serviceVariationId") String serviceVariationId,
                                             @Field("couponName") String couponName,
                                             @Field("memberId") String memberId,
                                             @Field("classoreventId") String classoreventId,
                                             @Field("pluginType") int pluginType
    );

    /**
     * couponUseId is the same int kind that bookService sends under the couponUseId key.
     */
    @FormUrlEncoded
    @POST("deleteCouponCode")
    Call<CouponCodeResponse> deleteCouponCode(@Field("AccessKey") String accesskey,
                                             @Field("couponUseId") int couponUseId
    );

    /**
     * Sends references rather than dates, including a docName string and not file content.
     */
    @FormUrlEncoded
    @POST("FreezeWithExtension")
    Call<MobileNumberValidationResponse> setFreezeWithExtension(@Field("AccessKey") String accesskey,
                                                                @Field("billId") String billId,
                                                                @Field("memberId") String memberId,
                                                                @Field("freezeId") String freezeId,
                                                                @Field("billFreezeReason") String billFreezeReason,
                                                                @Field("docName") String docName
    );

    /**
     * The referral body is the caller's map, so it must carry AccessKey and every other field
     * itself.
     */
    @FormUrlEncoded
    @POST("ReferEnquire")
    Call<MobileNumberValidationResponse> sendReferral(@FieldMap Map<String, String> fieldMap
    );
}
