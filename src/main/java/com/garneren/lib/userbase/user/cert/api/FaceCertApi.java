/*
 * Declares the Retrofit endpoints for face-based certification: each method sends one multipart
 * POST to the absolute URL passed as its first argument and returns the server's reply as a Single
 * of ResponseV2<Object>. Every text field travels as its own RequestBody part under the name given
 * in @Part, and the face image goes as a final MultipartBody.Part that carries its own form name
 * and filename. FaceCertRequest obtains an implementation through ApiFactory, calls authCertByFace
 * and pipes the result through CertResponseTransformer, which turns the envelope into data or an
 * error. Nothing is sent until the returned Single is subscribed.
 */
package com.garneren.lib.userbase.user.cert.api;

import com.garneren.lib.net.resp.ResponseV2;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface FaceCertApi {


    /**
     * Sends an operationCode alongside the common device parts (imageType, terminalType, plat,
     * version) and the face file; unlike corQrCodeCertByFace it has no qrSerialNum part.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> qrCodeCertByFace(@Url String url,
                                                @Part("appId") RequestBody appId,
                                                @Part("operationCode") RequestBody operationCode,
                                                @Part("imageType") RequestBody imageType,
                                                @Part("terminalType") RequestBody terminalType,
                                                @Part("plat") RequestBody plat,
                                                @Part("version") RequestBody version,
                                                @Part MultipartBody.Part file);

    /**
     * The one method here without terminalType, plat and version parts; instead the caller
     * supplies identity fields plus timestamp and sign parts, which the caller must compute
     * because this interface only forwards them.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> personalFaceCertApi(@Url String url,
                                                   @Part("appId") RequestBody appId,
                                                   @Part("realName") RequestBody realName,
                                                   @Part("cardType") RequestBody cardType,
                                                   @Part("cardNo") RequestBody cardNo,
                                                   @Part("imageType") RequestBody imageType,
                                                   @Part("timestamp") RequestBody timestamp,
                                                   @Part("sign") RequestBody sign,
                                                   @Part MultipartBody.Part file);

    /**
     * Pairs the common device parts with a qrSerialNum; it differs from corQrCodeCertByFace only
     * by lacking the operationCode part.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> corFaceCertByQrCode(@Url String url,
                                                   @Part("appId") RequestBody appId,
                                                   @Part("imageType") RequestBody imageType,
                                                   @Part("terminalType") RequestBody terminalType,
                                                   @Part("plat") RequestBody plat,
                                                   @Part("version") RequestBody version,
                                                   @Part("qrSerialNum") RequestBody qrSerialNum,
                                                   @Part MultipartBody.Part file);


    /**
     * Carries a cardNo with the face image; the response type is Object, so the caller must
     * convert whatever the server returns in data.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> getCorInfoListByFace(@Url String url,
                                                    @Part("appId") RequestBody appId,
                                                    @Part("cardNo") RequestBody cardNo,
                                                    @Part("imageType") RequestBody imageType,
                                                    @Part("terminalType") RequestBody terminalType,
                                                    @Part("plat") RequestBody plat,
                                                    @Part("version") RequestBody version,
                                                    @Part MultipartBody.Part file);

    /**
     * Needs both a corId and a handlerId; both are plain RequestBody parameters, so passing them
     * in swapped order would send each value under the other's part name without any compile
     * error.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> getCorTicketByFace(@Url String url,
                                                  @Part("appId") RequestBody appId,
                                                  @Part("corId") RequestBody corId,
                                                  @Part("handlerId") RequestBody handlerId,
                                                  @Part("imageType") RequestBody imageType,
                                                  @Part("terminalType") RequestBody terminalType,
                                                  @Part("plat") RequestBody plat,
                                                  @Part("version") RequestBody version,
                                                  @Part MultipartBody.Part file);

    /**
     * Same parts as corFaceCertByQrCode except that a corId takes the place of the qrSerialNum.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> corMobileFaceCert(@Url String url,
                                                 @Part("appId") RequestBody appId,
                                                 @Part("imageType") RequestBody imageType,
                                                 @Part("terminalType") RequestBody terminalType,
                                                 @Part("plat") RequestBody plat,
                                                 @Part("version") RequestBody version,
                                                 @Part("corId") RequestBody corId,
                                                 @Part MultipartBody.Part file);

    /**
     * Parts are written in parameter order, here operationCode before the device parts and
     * qrSerialNum just before the file.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> corQrCodeCertByFace(@Url String url, @Part("appId") RequestBody appId,
                                                   @Part("operationCode") RequestBody operationCode,
                                                   @Part("imageType") RequestBody imageType,
                                                   @Part("terminalType") RequestBody terminalType,
                                                   @Part("plat") RequestBody plat,
                                                   @Part("version") RequestBody version,
                                                   @Part("qrSerialNum") RequestBody qrSerialNum,
                                                   @Part MultipartBody.Part file);


    /**
     * Identifies the user by a mobile part rather than a card number.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> getTicketByFace(@Url String url,
                                               @Part("appId") RequestBody appId,
                                               @Part("mobile") RequestBody mobile,
                                               @Part("imageType") RequestBody imageType,
                                               @Part("terminalType") RequestBody terminalType,
                                               @Part("plat") RequestBody plat,
                                               @Part("version") RequestBody version,
                                               @Part MultipartBody.Part file);

    /**
     * Sends card details plus the code under the part name operationalCode, whereas
     * qrCodeCertByFace and corQrCodeCertByFace use operationCode; the server reads each part by
     * its exact name.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> pinganFaceCertFromRegist(@Url String url,
                                                        @Part("appId") RequestBody appId,
                                                        @Part("cardNo") RequestBody cardNo,
                                                        @Part("cardType") RequestBody cardType,
                                                        @Part("realName") RequestBody realName,
                                                        @Part("plat") RequestBody plat,
                                                        @Part("version") RequestBody version,
                                                        @Part("terminalType") RequestBody terminalType,
                                                        @Part("imageType") RequestBody imageType,
                                                        @Part("operationalCode") RequestBody operationalCode,
                                                        @Part MultipartBody.Part file);

    /**
     * Called by FaceCertRequest.uploadFaceCert; appId comes after name and cardNo here, and since
     * every text argument is a RequestBody, callers must keep this exact order because the
     * compiler cannot catch a swap.
     */
    @Multipart
    @POST
    Single<ResponseV2<Object>> authCertByFace(@Url String url,
                                              @Part("imageType") RequestBody imageType,
                                              @Part("terminalType") RequestBody terminalType,
                                              @Part("plat") RequestBody plat,
                                              @Part("version") RequestBody version,
                                              @Part("name") RequestBody name,
                                              @Part("cardNo") RequestBody cardNo,
                                              @Part("appId") RequestBody appId,
                                              @Part MultipartBody.Part file);

}
